// Stand-in for the Didomi SDK's internals (not the real SDK).
package io.didomi.sdk.vendors

interface OnVendorsListener {
    fun onVendorLeftClicked()
    fun onVendorsDismissed()
}
