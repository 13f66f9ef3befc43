/*
 * Keeps one shared store of four vendor sets that callers read and edit directly; reset() empties
 * all four.
 */
package io.didomi.sdk.vendors

import io.didomi.sdk.Vendor

// A singleton holding the selection state of vendors
class VendorsInfoProvider {

    companion object {
        val instance: VendorsInfoProvider = VendorsInfoProvider()
    }

    var enabledVendors: MutableSet<Vendor> = hashSetOf()
    var disabledVendors: MutableSet<Vendor> = hashSetOf()
    var enabledLegIntVendors: MutableSet<Vendor> = hashSetOf()
    var disabledLegIntVendors: MutableSet<Vendor> = hashSetOf()

    /**
     * Clears each set in place, so any reference to a set held elsewhere sees it empty too.
     */
    fun reset() {
        enabledVendors.clear()
        disabledVendors.clear()
        enabledLegIntVendors.clear()
        disabledLegIntVendors.clear()
    }
}
