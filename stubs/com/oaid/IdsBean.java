package com.oaid;

/** Stand-in: the device's advertising ids from MSA (see IdsHelper). */
public class IdsBean {
    private final String oaid;
    private final String vaid;
    private final String aaid;

    public IdsBean(String oaid, String vaid, String aaid) {
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }

    @Override
    public String toString() {
        return "oaid=" + oaid + ", vaid=" + vaid + ", aaid=" + aaid;
    }
}
