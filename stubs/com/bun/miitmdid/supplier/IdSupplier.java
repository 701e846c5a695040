// Stand-in for the MSA OAID SDK (msa_mdid, not served by Maven Central): called members only.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    void shutDown();
}
