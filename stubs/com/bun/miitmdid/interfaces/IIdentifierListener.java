package com.bun.miitmdid.interfaces;

/** Stand-in: MSA's answer (see com.bun.miitmdid.core.MdidSdkHelper). */
public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier supplier);
}
