// Stand-in for the MSA OAID device-id SDK (not served by any registry): the answer listener.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
