/*
 * Holds one purpose's text, IAB id, namespaces and flags, filled by Gson from the SerializedName
 * fields, while Gson by default skips the Transient flags, type and category, which are set later
 * through the setters. Derived predicates such as isLegitimateInterestOnly combine the consent,
 * essential and legitimate-interest flags. The class implements Parcelable by writing fields in a
 * fixed order in writeToParcel and reading them back in that same order in PurposeCreator, so both
 * must change together. Equality and copy come from the data class and cover only constructor
 * parameters.
 */
package io.didomi.sdk

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.didomi.sdk.models.DataProcessingNamespaces
import io.didomi.sdk.purpose.common.model.PurposeCategory

/**
 * A Purpose
 * @property id Id of the purpose
 * @property iabId Optional id of the corresponding purpose in the IAB TCF standard
 */
data class Purpose @JvmOverloads constructor(
    @SerializedName("id")
    private val id: String,
    @SerializedName("iabId")
    private val iabId: String? = null,
    @SerializedName("name")
    private var name: String = "",
    @SerializedName("description")
    private var description: String = "",
    @SerializedName("descriptionLegal")
    private var descriptionLegal: String? = null,
    @SerializedName("illustrations")
    private var illustrations: List<String>? = null,
    @Transient
    private var isConsent: Boolean = false,
    @Transient
    private var isEssential: Boolean = false,
    @Transient
    private var isLegitimateInterest: Boolean = false,
    @Transient
    private var isSpecialFeature: Boolean = false,
    @Transient
    private val type: String? = null,
    @SerializedName("namespaces")
    private val namespaces: DataProcessingNamespaces? = null
) : PurposeModel, Parcelable, PurposeItem {

    /**
     * Set only through setCategory; as a body property it is left out of equals, hashCode and
     * copy, and writeToParcel does not write it, so it is null after a parcel round trip.
     */
    @Transient
    private var category: PurposeCategory? = null

    fun getCategory(): PurposeCategory? {
        return category
    }

    override fun getDescription(): String {
        return description
    }

    override fun getDescriptionLegal(): String? {
        return descriptionLegal
    }

    override fun getIabId(): String? {
        return iabId
    }

    override fun getId(): String {
        return id
    }

    override fun getIllustrations(): List<String>? {
        return illustrations
    }

    override fun getName(): String {
        return name
    }

    internal fun getType(): String? {
        return type
    }

    fun isConsent(): Boolean {
        return isConsent
    }

    /**
     * True only for a consent purpose that is not essential, e.g. consent true and essential true
     * gives false.
     */
    fun isConsentNotEssential(): Boolean {
        return isConsent && !isEssential
    }

    fun isEssential(): Boolean {
        return isEssential
    }

    fun isLegitimateInterest(): Boolean {
        return isLegitimateInterest
    }

    fun isLegitimateInterestNotEssential(): Boolean {
        return isLegitimateInterest && !isEssential
    }

    /**
     * Adds that consent is unset: legitimate interest true, essential false and consent true gives
     * false.
     */
    fun isLegitimateInterestOnly(): Boolean {
        return isLegitimateInterestNotEssential() && !isConsent
    }

    fun isSpecialFeature(): Boolean {
        return isSpecialFeature
    }

    fun setCategory(category: PurposeCategory?) {
        this.category = category
    }

    fun setConsent(isConsent: Boolean) {
        this.isConsent = isConsent
    }

    override fun setDescription(description: String) {
        this.description = description
    }

    override fun setDescriptionLegal(descriptionLegal: String?) {
        this.descriptionLegal = descriptionLegal
    }

    fun setEssential(isEssential: Boolean) {
        this.isEssential = isEssential
    }

    override fun setIllustrations(illustrations: List<String>?) {
        this.illustrations = illustrations
    }

    fun setLegitimateInterest(isLegitimateInterest: Boolean) {
        this.isLegitimateInterest = isLegitimateInterest
    }

    override fun setName(name: String) {
        this.name = name
    }

    fun setSpecialFeature(isSpecialFeature: Boolean) {
        this.isSpecialFeature = isSpecialFeature
    }

    override fun getNamespaces(): DataProcessingNamespaces? {
        return namespaces
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go out as 1 or 0 ints; the field order here is the order PurposeCreator reads them
     * back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(iabId)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(descriptionLegal)
        dest.writeStringList(illustrations)
        dest.writeInt(if (isConsent) 1 else 0)
        dest.writeInt(if (isEssential) 1 else 0)
        dest.writeInt(if (isLegitimateInterest) 1 else 0)
        dest.writeInt(if (isSpecialFeature) 1 else 0)
        dest.writeString(type)
        // A 0 or 1 marker precedes namespaces so the reader knows whether a namespaces payload
        // follows.
        if (namespaces == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            namespaces.writeToParcel(dest, flags)
        }
    }

    companion object {
        const val personalDataType = "personalDataType"

        /**
         * JvmField exposes CREATOR as a static field, where the Android Parcelable machinery looks
         * it up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Purpose> = PurposeCreator()
    }

    class PurposeCreator : Parcelable.Creator<Purpose> {
        /**
         * Reads each value in the order writeToParcel wrote it; id, name and description are
         * asserted non-null, so a parcel with null there throws NullPointerException, and any
         * nonzero int reads back as true.
         */
        override fun createFromParcel(source: Parcel) = Purpose(
            source.readString()!!,
            source.readString(),
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.createStringArrayList(),
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readString(),
            if (source.readInt() == 0) null else DataProcessingNamespaces.CREATOR.createFromParcel(source)
        )

        override fun newArray(size: Int): Array<Purpose?> {
            return arrayOfNulls(size)
        }
    }
}
