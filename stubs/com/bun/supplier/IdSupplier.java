// Stand-in for the MSA OAID device-id SDK (not served by any registry): the identifiers it hands over.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
