// Stand-in for the Didomi SDK's internals (not the real SDK): the view model factory.
package io.didomi.sdk.common

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.didomi.sdk.ConfigurationRepository
import io.didomi.sdk.ConsentRepository
import io.didomi.sdk.ContextHelper
import io.didomi.sdk.Didomi
import io.didomi.sdk.EventsRepository
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.purpose.TVPurposesViewModel

class ViewModelsFactory private constructor(private val createModel: () -> TVPurposesViewModel) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(createModel())!!

    fun getModel(activity: FragmentActivity) = ViewModelProvider(activity, this)[TVPurposesViewModel::class.java]

    companion object {
        fun createTVPurposesViewModelFactory(
            configurationRepository: ConfigurationRepository,
            eventsRepository: EventsRepository,
            vendorRepository: VendorRepository,
            languagesHelper: LanguagesHelper,
            consentRepository: ConsentRepository,
            contextHelper: ContextHelper
        ) = ViewModelsFactory {
            TVPurposesViewModel(vendorRepository, languagesHelper, consentRepository, eventsRepository, Didomi.instance.apiEventsRepository)
        }
    }
}
