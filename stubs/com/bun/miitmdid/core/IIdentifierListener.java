// Stand-in for the MSA OAID SDK (msa_mdid, not served by Maven Central): called members only.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier idSupplier);
}
