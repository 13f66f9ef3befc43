// Stand-in for the Didomi SDK's internals (not the real SDK): the TV preferences view model.
package io.didomi.sdk.purpose

import androidx.lifecycle.ViewModel
import io.didomi.sdk.ConsentRepository
import io.didomi.sdk.Didomi
import io.didomi.sdk.EventsRepository
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.apiEvents.ApiEventsRepository
import io.didomi.sdk.consent.model.ConsentStatus
import io.didomi.sdk.vendors.VendorsInfoProvider

interface OnPurposesListener {
    fun onPurposeLeftClicked()
    fun onPurposesDismissed()
}

class TVPurposesViewModel(
    vendorRepository: VendorRepository,
    private val languagesHelper: LanguagesHelper,
    private val consentRepository: ConsentRepository,
    private val eventsRepository: EventsRepository,
    private val apiEventsRepository: ApiEventsRepository
) : ViewModel() {
    val showWhenConsentIsMissing = false
    val purposes = vendorRepository.purposes
    val vendors = vendorRepository.vendors
    val enabledPurposes = purposes.filter { consentRepository.getConsentStatusForPurpose(it.getId()) == ConsentStatus.ENABLE }.toMutableSet()
    private val vendorsInfo = VendorsInfoProvider.instance

    init {
        vendorsInfo.reset()
        vendors.forEach {
            when (consentRepository.getConsentStatusForVendor(it.id)) {
                ConsentStatus.ENABLE -> vendorsInfo.enabledVendors.add(it)
                ConsentStatus.DISABLE -> vendorsInfo.disabledVendors.add(it)
                else -> Unit
            }
        }
    }

    fun getAgreeButtonLabel() = languagesHelper.getText("agree_to_all")
    fun getDisagreeButtonLabel() = languagesHelper.getText("disagree_to_all")
    fun getSaveButtonLabel() = languagesHelper.getText("save")
    fun getDataUsageInfoLabel() = languagesHelper.getText("data_usage_info")
    fun getVendorsViewLabel() = languagesHelper.getText("our_partners")

    fun onDataUsageInfoTabSelected() {}
    fun onPartnersTabSelected() {}

    fun setPurposeEnabled(purpose: Purpose, enabled: Boolean) {
        if (enabled) enabledPurposes.add(purpose) else enabledPurposes.remove(purpose)
    }

    fun isVendorEnabled(vendor: Vendor) = vendor in vendorsInfo.enabledVendors

    fun setVendorEnabled(vendor: Vendor, enabled: Boolean) {
        (if (enabled) vendorsInfo.enabledVendors else vendorsInfo.disabledVendors).add(vendor)
        (if (enabled) vendorsInfo.disabledVendors else vendorsInfo.enabledVendors).remove(vendor)
    }

    fun onAgreeAllButtonClicked() = updateAll(true)

    fun onDisagreeAllButtonClicked() = updateAll(false)

    fun onSaveButtonClicked() {
        consentRepository.updateEntities(
            enabledPurposes, purposes.toSet() - enabledPurposes, emptySet(), emptySet(),
            vendorsInfo.enabledVendors, vendorsInfo.disabledVendors, emptySet(), emptySet(),
            true, "click", apiEventsRepository, eventsRepository
        )
        Didomi.instance.hidePreferences()
    }

    private fun updateAll(status: Boolean) {
        consentRepository.update(status, status, status, status, "click", apiEventsRepository, eventsRepository)
        Didomi.instance.hidePreferences()
    }
}
