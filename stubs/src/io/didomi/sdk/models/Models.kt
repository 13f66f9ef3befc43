// Stand-in for the Didomi SDK's internals (not the real SDK).
package io.didomi.sdk.models

import android.os.Parcel
import android.os.Parcelable

class UserStatus(
    val enabledPurposeIds: Set<String>,
    val disabledPurposeIds: Set<String>,
    val enabledVendorIds: Set<String>,
    val disabledVendorIds: Set<String>
)

class DataProcessingNamespaces : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DataProcessingNamespaces> {
            override fun createFromParcel(source: Parcel) = DataProcessingNamespaces()
            override fun newArray(size: Int) = arrayOfNulls<DataProcessingNamespaces>(size)
        }
    }
}
