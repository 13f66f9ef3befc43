// Stand-in for the Didomi SDK's internals (not the real SDK): repositories, helpers and the component.
package io.didomi.sdk

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import io.didomi.sdk.apiEvents.ApiEventsRepository
import io.didomi.sdk.consent.model.ConsentStatus
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.Event
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.ReadyEvent
import io.didomi.sdk.functionalinterfaces.DidomiCallable
import io.didomi.sdk.functionalinterfaces.DidomiEventListener
import io.didomi.sdk.models.UserStatus
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

typealias ResourcesHelper = io.didomi.sdk.utils.ResourcesHelper

// Kotlin callers (TVDialogActivity) use the getter name that Java sees.
fun Didomi.Companion.getInstance() = instance

class DidomiInitializeParameters @JvmOverloads constructor(
    val apiKey: String,
    localConfigurationPath: String? = null,
    remoteConfigurationUrl: String? = null,
    providerId: String? = null,
    disableDidomiRemoteConfig: Boolean = true,
    val languageCode: String? = null,
    val noticeId: String? = null
)

object SdkSetup {
    fun setupWithParameters(parameters: DidomiInitializeParameters) =
        require(parameters.apiKey.isNotBlank()) { "Invalid Didomi API key" }
}

object InitializationTracer {
    fun trace(step: String = "Initialization started") {
        android.util.Log.d("Didomi", step)
    }
}

// Runs the block at once on the calling thread, so initialize has finished when it returns.
object BackgroundExecutor {
    fun runOnBackgroundThread(block: () -> Unit) = block()
}

object Log {
    private var level = android.util.Log.WARN

    fun setLevel(minLevel: Int) {
        level = minLevel
    }

    fun w(message: String) {
        if (level <= android.util.Log.WARN) android.util.Log.w("Didomi", message)
    }

    fun e(message: String, throwable: Throwable? = null) {
        if (level <= android.util.Log.ERROR) android.util.Log.e("Didomi", message, throwable)
    }
}

enum class DeviceType { ConnectedTv, Mobile }

enum class ShowView { None, Vendors, SensitivePersonalInfo }

enum class LanguageUpdateResult { InvalidCode, NotEnabled, Success }

interface UserAuthParams {
    val id: String
}

class Vendor(
    val id: String,
    val name: String,
    val iabId: String? = null,
    val purposeIds: List<String> = emptyList(),
    val legIntPurposeIds: List<String> = emptyList()
)

fun Collection<Vendor>.containsVendorWithId(vendorId: String) = any { it.id == vendorId }

fun UserRepository.get() = organizationUserId

fun UserRepository.clear() {
    organizationUserId = null
    organizationUserIdAuthSid = null
    organizationUserIdAuthAlgorithm = null
    organizationUserIdAuthSalt = null
    organizationUserIdAuthDigest = null
}

interface PurposeModel {
    fun getId(): String
    fun getIabId(): String?
    fun getName(): String
    fun setName(name: String)
    fun getDescription(): String
    fun setDescription(description: String)
    fun getDescriptionLegal(): String?
    fun setDescriptionLegal(descriptionLegal: String?)
    fun getIllustrations(): List<String>?
    fun setIllustrations(illustrations: List<String>?)
    fun getNamespaces(): io.didomi.sdk.models.DataProcessingNamespaces?
}

interface PurposeItem

class ContextHelper(context: Context, parameters: DidomiInitializeParameters) {
    val packageName: String = context.packageName
    val apiKey = parameters.apiKey
    val sdkId = "didomi-stand-in"
    val sdkVersion = "stand-in"
    val deviceId: String? = null
    private val packageManager = context.packageManager

    fun isConnectedTv() = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
}

class LanguagesHelper(private val resourcesHelper: ResourcesHelper, currentLanguage: String) {
    var currentLanguage = currentLanguage
        private set

    fun getText(key: String) = resourcesHelper.getStringResourceByName(key, currentLanguage) ?: key

    fun getTranslations(key: String) = mapOf(currentLanguage to getText(key))

    fun setNewLanguage(languageCode: String): LanguageUpdateResult {
        // Any two-letter code is taken and NotEnabled is never returned, while the Didomi SDK
        // rejects languages the notice does not enable.
        if (languageCode.length != 2) return LanguageUpdateResult.InvalidCode
        currentLanguage = languageCode
        return LanguageUpdateResult.Success
    }
}

class LanguageReceiver
class CountryHelper
class HttpRequestHelper
class ConnectivityHelper
class RemoteFilesHelper

class PurposesTranslationsRepository {
    fun updatePurposesTranslations() {}
}

class UserChoicesInfoProvider {
    fun invalidate() {}
}

class IabStorageRepository {
    fun tryInitializingConsentParameters(configurationRepository: ConfigurationRepository, sharedPreferences: SharedPreferences) {}
    fun initializeParams(sharedPreferences: SharedPreferences, isConsentRequired: Boolean) {}
}

class UiStateRepository {
    fun setStatus(status: Boolean) {}
}

class ConfigurationRepository(private val parameters: DidomiInitializeParameters) {
    val requestId get() = parameters.noticeId
    val gdprAppliesGlobally = true

    fun get() = this

    fun getLanguageCode() = parameters.languageCode ?: Locale.getDefault().language
}

object ConsentRequirements {
    /**
     * GDPR always applies here, so consent is always required, while the Didomi SDK can also make
     * this depend on the user's country.
     */
    fun isConsentRequired(configurationRepository: ConfigurationRepository, countryHelper: CountryHelper) =
        configurationRepository.gdprAppliesGlobally
}

class VendorRepository {
    val purposes = listOf(
        Purpose("cookies", name = "Store and/or access information on a device", isConsent = true),
        Purpose("select_personalized_ads", name = "Use profiles to select personalised advertising", isConsent = true),
        Purpose("measure_ad_performance", name = "Measure advertising performance", isConsent = true)
    )
    /**
     * The vendors and purposes are a fixed list here, while the Didomi SDK takes them from the
     * notice configuration.
     */
    val vendors = listOf(
        Vendor("google", "Google Advertising Products", "755", purposes.map { it.getId() }),
        Vendor("nimbus", "Nimbus", null, listOf("cookies", "select_personalized_ads"))
    )

    fun getPurposeWithId(purposeId: String) = purposes.find { it.getId() == purposeId }
    fun getVendorById(vendorId: String) = vendors.find { it.id == vendorId }
    fun getIabVendorCount() = vendors.count { it.iabId != null }
    fun getNonIabVendorCount() = vendors.size - getIabVendorCount()
    fun getTotalVendorCount() = vendors.size
    fun getRequiredPurposeIds() = vendors.flatMap { it.purposeIds + it.legIntPurposeIds }.toSet()
    fun getRequiredPurposes() = getRequiredPurposeIds().mapNotNull(::getPurposeWithId).toSet()
    fun getRequiredVendorIds() = vendors.map { it.id }.toSet()
    fun getRequiredVendors() = vendors.toSet()
    fun updateVendorsTranslations() {}
}

class ConsentToken {
    val enabledPurposes = HashMap<String, Purpose>()
    val disabledPurposes = HashMap<String, Purpose>()
    val enabledLIPurposes = HashMap<String, Purpose>()
    val disabledLIPurposes = HashMap<String, Purpose>()
    val enabledVendors = HashMap<String, Vendor>()
    val disabledVendors = HashMap<String, Vendor>()
    val enabledLIVendors = HashMap<String, Vendor>()
    val disabledLIVendors = HashMap<String, Vendor>()
    var lastSyncedUserId: String? = null
    var lastSyncDate: Date? = null
    val created = Date()
    var updated = Date()

    fun getEnabledConsentPurposeIds() = enabledPurposes.keys.toSet()
    fun getDisabledConsentPurposeIds() = disabledPurposes.keys.toSet()
    fun getEnabledLIPurposeIds() = enabledLIPurposes.keys.toSet()
    fun getDisabledLIPurposeIds() = disabledLIPurposes.keys.toSet()
    fun getEnabledConsentVendorIds() = enabledVendors.keys.toSet()
    fun getDisabledConsentVendorIds() = disabledVendors.keys.toSet()
    fun getEnabledLIVendorIds() = enabledLIVendors.keys.toSet()
    fun getDisabledLIVendorIds() = disabledLIVendors.keys.toSet()
}

class ConsentStatusUpdate(
    val enabledConsentPurposeIds: Set<String>,
    val disabledConsentPurposeIds: Set<String>,
    val enabledLIPurposeIds: Set<String>,
    val disabledLIPurposeIds: Set<String>,
    val enabledConsentVendorIds: Set<String>,
    val disabledConsentVendorIds: Set<String>,
    val enabledLIVendorIds: Set<String>,
    val disabledLIVendorIds: Set<String>,
    val sendApiEvent: Boolean,
    val source: String
)

// Keeps the user's choices in memory and their ids in the shared preferences.
class ConsentRepository(private val sharedPreferences: SharedPreferences, private val vendorRepository: VendorRepository) {
    private val token = ConsentToken()

    init {
        purposeGroups().forEach { (key, map) -> stored(key).forEach { id -> vendorRepository.getPurposeWithId(id)?.let { map[id] = it } } }
        vendorGroups().forEach { (key, map) -> stored(key).forEach { id -> vendorRepository.getVendorById(id)?.let { map[id] = it } } }
    }

    private fun stored(key: String) = sharedPreferences.getStringSet(key, null).orEmpty()

    private fun purposeGroups() = mapOf(
        "didomi_purposes_enabled" to token.enabledPurposes, "didomi_purposes_disabled" to token.disabledPurposes,
        "didomi_purposes_li_enabled" to token.enabledLIPurposes, "didomi_purposes_li_disabled" to token.disabledLIPurposes
    )

    private fun vendorGroups() = mapOf(
        "didomi_vendors_enabled" to token.enabledVendors, "didomi_vendors_disabled" to token.disabledVendors,
        "didomi_vendors_li_enabled" to token.enabledLIVendors, "didomi_vendors_li_disabled" to token.disabledLIVendors
    )

    private fun groups() = purposeGroups().values + vendorGroups().values

    private fun save() {
        val editor = sharedPreferences.edit()
        purposeGroups().forEach { (key, map) -> editor.putStringSet(key, HashSet(map.keys)) }
        vendorGroups().forEach { (key, map) -> editor.putStringSet(key, HashSet(map.keys)) }
        editor.apply()
    }

    private fun <T> move(items: Set<T>, into: MutableMap<String, T>, from: MutableMap<String, T>, id: (T) -> String) =
        items.forEach {
            into[id(it)] = it
            from.remove(id(it))
        }

    private fun status(id: String, enabled: Map<String, *>, disabled: Map<String, *>) = when (id) {
        in enabled -> ConsentStatus.ENABLE
        in disabled -> ConsentStatus.DISABLE
        else -> ConsentStatus.UNKNOWN
    }

    private fun combine(statuses: List<ConsentStatus>) = when {
        ConsentStatus.DISABLE in statuses -> ConsentStatus.DISABLE
        statuses.all { it == ConsentStatus.ENABLE } -> ConsentStatus.ENABLE
        else -> ConsentStatus.UNKNOWN
    }

    fun get() = token

    fun getConsentStatusForPurpose(purposeId: String) = status(purposeId, token.enabledPurposes, token.disabledPurposes)
    fun getConsentStatusForVendor(vendorId: String) = status(vendorId, token.enabledVendors, token.disabledVendors)
    fun getLegitimateInterestStatusForPurpose(purposeId: String) = status(purposeId, token.enabledLIPurposes, token.disabledLIPurposes)
    fun getLegitimateInterestStatusForVendor(vendorId: String) = status(vendorId, token.enabledLIVendors, token.disabledLIVendors)

    fun getConsentStatusForVendorAndRequiredPurposes(vendorId: String) = combine(
        listOf(getConsentStatusForVendor(vendorId)) +
            vendorRepository.getVendorById(vendorId)?.purposeIds.orEmpty().map(::getConsentStatusForPurpose)
    )

    fun getLegitimateInterestStatusForVendorAndRequiredPurposes(vendorId: String) = combine(
        listOf(getLegitimateInterestStatusForVendor(vendorId)) +
            vendorRepository.getVendorById(vendorId)?.legIntPurposeIds.orEmpty().map(::getLegitimateInterestStatusForPurpose)
    )

    fun isUserConsentStatusPartial() =
        vendorRepository.purposes.any { it.isConsent() && getConsentStatusForPurpose(it.getId()) == ConsentStatus.UNKNOWN } ||
            vendorRepository.vendors.any { it.purposeIds.isNotEmpty() && getConsentStatusForVendor(it.id) == ConsentStatus.UNKNOWN }

    fun isUserLegitimateInterestStatusPartial() =
        vendorRepository.purposes.any { it.isLegitimateInterest() && getLegitimateInterestStatusForPurpose(it.getId()) == ConsentStatus.UNKNOWN } ||
            vendorRepository.vendors.any { it.legIntPurposeIds.isNotEmpty() && getLegitimateInterestStatusForVendor(it.id) == ConsentStatus.UNKNOWN }

    fun isUserStatusPartial() = isUserConsentStatusPartial() || isUserLegitimateInterestStatusPartial()

    fun shouldConsentBeCollected() = isUserStatusPartial()

    fun getHasAnyStatus() = groups().any { it.isNotEmpty() }

    fun getEnabledPurposeIds() = token.getEnabledConsentPurposeIds() + token.getEnabledLIPurposeIds()

    fun getEnabledPurposes() = getEnabledPurposeIds().map(vendorRepository::getPurposeWithId)

    // No IAB TCF strings are made by this stand-in.
    fun getConsentString(): String? = null

    fun getAdditionalConsent(): String? = null

    fun reset() {
        groups().forEach { it.clear() }
        save()
    }

    fun updateLastSync(lastSyncDate: Date?, lastSyncedUserId: String?) {
        token.lastSyncDate = lastSyncDate
        token.lastSyncedUserId = lastSyncedUserId
    }

    fun updateStatuses(sendAPIEvent: Boolean, source: String, eventsRepository: EventsRepository, apiEventsRepository: ApiEventsRepository) {}

    fun updateEntities(
        enabledPurposes: Set<Purpose>,
        disabledPurposes: Set<Purpose>,
        enabledLegitimatePurposes: Set<Purpose>,
        disabledLegitimatePurposes: Set<Purpose>,
        enabledVendors: Set<Vendor>,
        disabledVendors: Set<Vendor>,
        enabledLegitimateVendors: Set<Vendor>,
        disabledLegitimateVendors: Set<Vendor>,
        sendAPIEvent: Boolean,
        source: String,
        apiEventsRepository: ApiEventsRepository,
        eventsRepository: EventsRepository
    ): Boolean {
        val before = groups().map { it.keys.toSet() }
        move(enabledPurposes, token.enabledPurposes, token.disabledPurposes) { it.getId() }
        move(disabledPurposes, token.disabledPurposes, token.enabledPurposes) { it.getId() }
        move(enabledLegitimatePurposes, token.enabledLIPurposes, token.disabledLIPurposes) { it.getId() }
        move(disabledLegitimatePurposes, token.disabledLIPurposes, token.enabledLIPurposes) { it.getId() }
        move(enabledVendors, token.enabledVendors, token.disabledVendors) { it.id }
        move(disabledVendors, token.disabledVendors, token.enabledVendors) { it.id }
        move(enabledLegitimateVendors, token.enabledLIVendors, token.disabledLIVendors) { it.id }
        move(disabledLegitimateVendors, token.disabledLIVendors, token.enabledLIVendors) { it.id }
        if (before == groups().map { it.keys.toSet() }) return false
        token.updated = Date()
        save()
        return true
    }

    fun update(consentStatusUpdate: ConsentStatusUpdate, apiEventsRepository: ApiEventsRepository, eventsRepository: EventsRepository) =
        with(consentStatusUpdate) {
            updateEntities(
                purposes(enabledConsentPurposeIds), purposes(disabledConsentPurposeIds),
                purposes(enabledLIPurposeIds), purposes(disabledLIPurposeIds),
                vendors(enabledConsentVendorIds), vendors(disabledConsentVendorIds),
                vendors(enabledLIVendorIds), vendors(disabledLIVendorIds),
                sendApiEvent, source, apiEventsRepository, eventsRepository
            )
        }

    private fun purposes(ids: Set<String>) = ids.mapNotNull(vendorRepository::getPurposeWithId).toSet()

    private fun vendors(ids: Set<String>) = ids.mapNotNull(vendorRepository::getVendorById).toSet()

    fun update(
        purposesConsentStatus: Boolean,
        purposesLIStatus: Boolean,
        vendorsConsentStatus: Boolean,
        vendorsLIStatus: Boolean,
        source: String,
        apiEventsRepository: ApiEventsRepository,
        eventsRepository: EventsRepository
    ): Boolean {
        val purposes = vendorRepository.purposes.filter { it.isConsent() }.toSet()
        val liPurposes = vendorRepository.purposes.filter { it.isLegitimateInterest() }.toSet()
        val vendors = vendorRepository.vendors.filter { it.purposeIds.isNotEmpty() }.toSet()
        val liVendors = vendorRepository.vendors.filter { it.legIntPurposeIds.isNotEmpty() }.toSet()
        return updateEntities(
            purposes.takeIf { purposesConsentStatus }.orEmpty(), purposes.takeUnless { purposesConsentStatus }.orEmpty(),
            liPurposes.takeIf { purposesLIStatus }.orEmpty(), liPurposes.takeUnless { purposesLIStatus }.orEmpty(),
            vendors.takeIf { vendorsConsentStatus }.orEmpty(), vendors.takeUnless { vendorsConsentStatus }.orEmpty(),
            liVendors.takeIf { vendorsLIStatus }.orEmpty(), liVendors.takeUnless { vendorsLIStatus }.orEmpty(),
            true, source, apiEventsRepository, eventsRepository
        )
    }
}

class UserStatusRepository(private val consentRepository: ConsentRepository) {
    fun get() = with(consentRepository.get()) {
        UserStatus(getEnabledConsentPurposeIds(), getDisabledConsentPurposeIds(), getEnabledConsentVendorIds(), getDisabledConsentVendorIds())
    }
}

object WebViewQueryString {
    fun getQueryStringForWebView(token: ConsentToken, sdkVersion: String, user: String?) =
        "didomi_purposes=" + token.getEnabledConsentPurposeIds().joinToString(",") +
            "&didomi_vendors=" + token.getEnabledConsentVendorIds().joinToString(",") +
            "&didomi_sdk=" + sdkVersion + user?.let { "&didomi_user=$it" }.orEmpty()

    fun getJavaScriptForWebView(token: ConsentToken, sdkVersion: String, user: String?, extra: String?) =
        "window.didomiQueryString = '" + getQueryStringForWebView(token, sdkVersion, user) + "';" + extra.orEmpty()
}

class SyncRequest(
    val configurationId: String?,
    val lastSyncDate: Date?,
    val deviceId: String?,
    val userAgent: String?,
    val languageCode: String,
    val sdkApiKey: String,
    val sdkId: String,
    val sdkVersion: String,
    val user: String?,
    val created: Date,
    val updated: Date,
    val purposes: io.didomi.sdk.consent.model.ConsentChoices,
    val purposesLI: io.didomi.sdk.consent.model.ConsentChoices,
    val vendors: io.didomi.sdk.consent.model.ConsentChoices,
    val vendorsLI: io.didomi.sdk.consent.model.ConsentChoices,
    val consentString: String?,
    val additionalConsent: String?
)

// There is no consent server to sync with.
class SyncRepository {
    fun isAllowedToSync() = false
    fun sync(request: SyncRequest) {}
    fun startSync(request: SyncRequest) {}
}

class EventsRepository {
    private val listeners = CopyOnWriteArrayList<DidomiEventListener>()

    fun addEventListener(listener: DidomiEventListener) {
        listeners.add(listener)
    }

    fun removeEventListener(listener: DidomiEventListener) {
        listeners.remove(listener)
    }

    fun triggerEvent(event: Event) = listeners.forEach { it.onEvent(event) }
}

class ReadyCallbackListener(private val callback: DidomiCallable) : EventListener {
    override fun ready(event: ReadyEvent) = callback.call()
}

class ErrorCallbackListener(private val callback: DidomiCallable) : EventListener {
    override fun error(event: ErrorEvent) = callback.call()
}

class OrganizationUserRepository {
    private var user: UserAuthParams? = null

    fun get() = user

    fun set(user: UserAuthParams?) {
        this.user = user
    }
}

class UserAgentRepository {
    private var userAgent: String? = null

    fun get() = userAgent

    fun set(name: String, version: String) {
        userAgent = "$name/$version"
    }
}

class LocalPropertiesRepository {
    private val properties = HashMap<String, Any?>()

    fun setProperty(key: String, value: Any?) {
        properties[key] = value
    }
}

object EventsRepositoryFactory {
    fun createEventsRepository() = EventsRepository()
    fun createOrganizationUserRepository() = OrganizationUserRepository()
    fun createUserAgentRepository() = UserAgentRepository()
}

object LocalPropertiesRepositoryFactory {
    fun createLocalPropertiesRepository() = LocalPropertiesRepository()
}

object PageViewHelper {
    interface Listener {
        fun onPageView()
    }

    fun register(application: Application, listener: Listener) {}
}

class Component(private val context: Context, private val parameters: DidomiInitializeParameters) {
    fun inject(didomi: Didomi) {
        val contextHelper = ContextHelper(context, parameters)
        val configurationRepository = ConfigurationRepository(parameters)
        val resourcesHelper = ResourcesHelper(context.resources, contextHelper, configurationRepository.getLanguageCode())
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val vendorRepository = VendorRepository()
        val consentRepository = ConsentRepository(sharedPreferences, vendorRepository)
        val uiProvider = UiProvider(context as Application)
        didomi.resourcesHelper = resourcesHelper
        didomi.languagesHelper = LanguagesHelper(resourcesHelper, configurationRepository.getLanguageCode())
        didomi.languageReceiver = LanguageReceiver()
        didomi.contextHelper = contextHelper
        didomi.countryHelper = CountryHelper()
        didomi.httpRequestHelper = HttpRequestHelper()
        didomi.connectivityHelper = ConnectivityHelper()
        didomi.configurationRepository = configurationRepository
        didomi.purposesTranslationsRepository = PurposesTranslationsRepository()
        didomi.vendorRepository = vendorRepository
        didomi.consentRepository = consentRepository
        didomi.syncRepository = SyncRepository()
        didomi.sharedPreferences = sharedPreferences
        didomi.iabStorageRepository = IabStorageRepository()
        didomi.uiStateRepository = UiStateRepository()
        didomi.userRepository = UserRepository()
        didomi.navigationManager = NavigationManager(uiProvider)
        didomi.uiProvider = uiProvider
        didomi.userStatusRepository = UserStatusRepository(consentRepository)
        didomi.remoteFilesHelper = RemoteFilesHelper()
        didomi.apiEventsRepository = ApiEventsRepository()
        didomi.userChoicesInfoProvider = UserChoicesInfoProvider()
        didomi.didomiInitializeParameters = parameters
    }
}

object ComponentProvider {
    private var component: Component? = null

    fun storeComponent(
        context: Context,
        eventListeners: EventsRepository,
        userAgentRepository: UserAgentRepository,
        organizationUserRepository: OrganizationUserRepository,
        localPropertiesRepository: LocalPropertiesRepository,
        parameters: DidomiInitializeParameters
    ) {
        component = Component(context, parameters)
    }

    fun getComponent() = component!!
}
