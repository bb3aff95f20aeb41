package com.bun.miitmdid.interfaces;

/** Stand-in: the ids that MSA gives (see com.bun.miitmdid.core.MdidSdkHelper). */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
