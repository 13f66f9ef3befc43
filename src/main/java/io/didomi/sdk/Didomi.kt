package io.didomi.sdk

import android.app.Application
import android.content.SharedPreferences
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.apiEvents.ApiEventsRepository
import io.didomi.sdk.consent.model.ConsentChoices
import io.didomi.sdk.consent.model.ConsentStatus
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.LanguageUpdateFailedEvent
import io.didomi.sdk.events.LanguageUpdatedEvent
import io.didomi.sdk.events.ReadyEvent
import io.didomi.sdk.events.SyncDoneEvent
import io.didomi.sdk.events.SyncErrorEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.functionalinterfaces.DidomiCallable
import io.didomi.sdk.functionalinterfaces.DidomiEventListener
import io.didomi.sdk.lifecycle.DidomiLifecycleHandler
import io.didomi.sdk.models.UserStatus
import io.didomi.sdk.user.UserAuthWithHashParams
import io.didomi.sdk.user.UserAuthWithoutParams
import javax.inject.Inject

/**
 * <p>Manages the SDK state and allows to perform different actions.
 * To get the singular instance, please use the factory method {@link #getInstance()}</p>
 */
class Didomi private constructor() {

    var isReady = false
        private set
    var isError = false
        private set
    var isInitialized = false
        private set

    @Inject
    internal lateinit var resourcesHelper: ResourcesHelper

    @Inject
    lateinit var languagesHelper: LanguagesHelper

    @Inject
    internal lateinit var languageReceiver: LanguageReceiver

    @Inject
    internal lateinit var contextHelper: ContextHelper

    @Inject
    lateinit var countryHelper: CountryHelper

    @Inject
    internal lateinit var httpRequestHelper: HttpRequestHelper

    @Inject
    internal lateinit var connectivityHelper: ConnectivityHelper

    @Inject
    lateinit var configurationRepository: ConfigurationRepository

    @Inject
    internal lateinit var purposesTranslationsRepository: PurposesTranslationsRepository

    @Inject
    internal lateinit var vendorRepository: VendorRepository

    @Inject
    internal lateinit var consentRepository: ConsentRepository

    @Inject
    internal lateinit var syncRepository: SyncRepository

    @Inject
    internal lateinit var sharedPreferences: SharedPreferences

    @Inject
    internal lateinit var iabStorageRepository: IabStorageRepository

    @Inject
    internal lateinit var uiStateRepository: UiStateRepository

    @Inject
    internal lateinit var userRepository: UserRepository

    @Inject
    internal lateinit var navigationManager: NavigationManager

    @Inject
    internal lateinit var uiProvider: UiProvider

    @Inject
    internal lateinit var userStatusRepository: UserStatusRepository

    @Inject
    internal lateinit var remoteFilesHelper: RemoteFilesHelper

    @Inject
    lateinit var apiEventsRepository: ApiEventsRepository

    @Inject
    internal lateinit var userChoicesInfoProvider: UserChoicesInfoProvider

    @Inject
    internal lateinit var didomiInitializeParameters: DidomiInitializeParameters

    /**
     * Created lazily outside dependency injection, so setUser and setUserAgent work before
     * initialize. The same instances are handed to storeComponent, so injected code shares them.
     */
    val organizationUserRepository: OrganizationUserRepository by lazy {
        EventsRepositoryFactory.createOrganizationUserRepository()
    }

    val userAgentRepository: UserAgentRepository by lazy {
        EventsRepositoryFactory.createUserAgentRepository()
    }

    /**
     * Listeners added before initialize land here. They are passed into the component, so
     * ReadyEvent and ErrorEvent still reach them.
     */
    val eventsRepository: EventsRepository by lazy {
        EventsRepositoryFactory.createEventsRepository()
    }

    private val localPropertiesRepository: LocalPropertiesRepository by lazy {
        LocalPropertiesRepositoryFactory.createLocalPropertiesRepository()
    }

    private var isInitializeInProgress = false

    private var requestResetAtInitialize = false

    private val componentProvider = ComponentProvider

    private val lifecycleHandler = DidomiLifecycleHandler()

    private val initializationEventLock = Object()

    /**
     * Returns true whenever the stored synced user id differs from the current one, and sync then
     * sends no lastSyncDate. Stored data is wiped only when switching from one known user to
     * another non-blank one. Example: synced "a", current "b" resets and returns true. Synced
     * null, current "b" returns true without a reset. Synced "a", current null returns true
     * without a reset.
     */
    private fun handleOrganizationUserChange(): Boolean {
        val currentOrganizationUserId = organizationUserRepository.get()?.id
        val syncedOrganizationUserId = consentRepository.get().lastSyncedUserId
        val organizationUserChanged = (syncedOrganizationUserId != currentOrganizationUserId)
        if (syncedOrganizationUserId != null && organizationUserChanged && !currentOrganizationUserId.isNullOrBlank()) {
            // reset() takes the initialization lock and calls readyOrThrow through
            // resetComponents. This is reached from sync, which runs under that lock during
            // initialize; the JVM monitor is re-entrant, so that path does not deadlock.
            reset()
        }
        return organizationUserChanged
    }

    private fun preparePageViewEvent(application: Application) {
        PageViewHelper.register(
            application,
            object : PageViewHelper.Listener {
                override fun onPageView() {
                    // Prepare the page view event
                    apiEventsRepository.pageView()
                }
            }
        )
    }

    /**
     * Clears consent, user data and the UI-shown status. Callers must be ready, because
     * readyOrThrow throws otherwise.
     */
    private fun resetComponents() {
        readyOrThrow()
        consentRepository.reset()
        userChoicesInfoProvider.invalidate()

        userRepository.clear()
        uiStateRepository.setStatus(false)

        // Clearing the flag means a reset requested before ready is not applied a second time.
        requestResetAtInitialize = false
    }

    /**
     * A one-shot listener: it removes itself on the first sync success or failure. setupUI runs
     * only on success.
     */
    private fun setupUIOnSyncDone(activity: FragmentActivity?) {
        addEventListener(object : EventListener {
            override fun syncDone(event: SyncDoneEvent) {
                removeEventListener(this)
                setupUI(activity)
            }

            override fun syncError(event: SyncErrorEvent) {
                removeEventListener(this)
            }
        })
    }

    fun addEventListener(listener: EventListener) {
        eventsRepository.addEventListener(listener)
    }

    /**
     * Clear user information
     */
    fun clearUser() {
        readyOrThrow()
        // Clearing both the organization user and the last-sync values means
        // handleOrganizationUserChange sees no synced user. The next setUser therefore does not
        // trigger a reset.
        organizationUserRepository.set(null)
        userRepository.clear()
        consentRepository.updateLastSync(null, null)
        consentRepository.updateStatuses(
            sendAPIEvent = true,
            source = "external",
            eventsRepository = eventsRepository,
            apiEventsRepository = apiEventsRepository
        )
    }

    /**
     * Programmatically show the Notice on top of the current Activity
     * This method can be used to show the Didomi Notice again after it has been accepted or refused by the user
     *
     * @param activity A current [FragmentActivity] where the Notice should be displayed.
     */
    fun forceShowNotice(activity: FragmentActivity?) {
        readyOrThrow()
        navigationManager.showNoticeOverride(activity)
    }

    internal fun getComponent(): Component {
        // Only logs. The component is still returned even when the SDK is not ready.
        if (!isReady) {
            Log.e("Injection Component requested while Didomi is not initialized!")
        }
        return componentProvider.getComponent()
    }

    /**
     * Get the type of the current device
     * @return [DeviceType.ConnectedTv] on a TV device, [DeviceType.Mobile] otherwise
     */
    @Throws(DidomiNotReadyException::class)
    fun getDeviceType(): DeviceType {
        readyOrThrow()
        return if (contextHelper.isConnectedTv()) DeviceType.ConnectedTv else DeviceType.Mobile
    }

    /**
     * Get the list of disabled purpose ids
     * @return A set of the disabled purpose ids
     */
    @Deprecated("use {@link #getUserStatus()} instead. The result of this method has been replaced by getUserStatus().getPurposes().getConsent().getDisabled().")
    @Throws(Exception::class)
    fun getDisabledPurposeIds(): Set<String> {
        readyOrThrow()
        return consentRepository.get().getDisabledConsentPurposeIds()
    }

    /**
     * Get the list of disabled purposes
     * @return A set of the disabled purposes
     */
    @Deprecated("use {@link #getUserStatus()} instead. The result of this method has been replaced by getUserStatus().getPurposes().getConsent().getDisabled().")
    @Throws(Exception::class)
    fun getDisabledPurposes(): Set<Purpose> {
        readyOrThrow()
        return consentRepository.get().disabledPurposes.values.toSet()
    }

    /**
     * Get the list of disabled vendor ids
     * @return A set of the disabled vendor ids
     */
    @Deprecated("use {@link #getUserStatus()} instead. The result of this method has been replaced by getUserStatus().getVendors().getConsent().getDisabled().")
    @Throws(Exception::class)
    fun getDisabledVendorIds(): Set<String> {
        readyOrThrow()
        return consentRepository.get().getDisabledConsentVendorIds()
    }

    /**
     * Get the list of disabled vendors
     * @return A set of the disabled vendors
     */
    @Deprecated("use {@link #getUserStatus()} instead. The result of this method has been replaced by getUserStatus().getVendors().getConsent().getDisabled().")
    @Throws(Exception::class)
    fun getDisabledVendors(): Set<Vendor> {
        readyOrThrow()
        return consentRepository.get().disabledVendors.values.toSet()
    }

    /**
     * Get the list of enabled purpose ids
     * @return A set of the enabled purpose ids
     */
    @Deprecated("use {@link #getUserStatus()} instead. The result of this method has been replaced by getUserStatus().getPurposes().getGlobal().getEnabled().")
    @Throws(Exception::class)
    fun getEnabledPurposeIds(): Set<String> {
        readyOrThrow()
        return consentRepository.getEnabledPurposeIds()
    }

    /**
     * Get the list of enabled purposes
     * @return A set of the enabled purposes
     */
    @Deprecated("use {@link #getUserStatus()} instead. The result of this method has been replaced by getUserStatus().getPurposes().getGlobal().getEnabled().")
    @Throws(Exception::class)
    fun getEnabledPurposes(): Set<Purpose> {
        readyOrThrow()
        // Entries the repository returns as null are dropped, so the set only holds found
        // purposes.
        return consentRepository.getEnabledPurposes().filterNotNull().toSet()
    }

    /**
     * Get the list of enabled vendor ids
     * @return A set of the enabled vendor ids
     */
    @Deprecated("use {@link #getUserStatus()} instead. The result of this method has been replaced by getUserStatus().getVendors().getConsent().getEnabled().")
    @Throws(Exception::class)
    fun getEnabledVendorIds(): Set<String> {
        readyOrThrow()
        return consentRepository.get().getEnabledConsentVendorIds()
    }

    /**
     * Get the list of enabled vendors
     * @return A set of the enabled vendors
     */
    @Deprecated("use {@link #getUserStatus()} instead. The result of this method has been replaced by getUserStatus().getVendors().getConsent().getEnabled().")
    @Throws(Exception::class)
    fun getEnabledVendors(): Set<Vendor> {
        readyOrThrow()
        return consentRepository.get().enabledVendors.values.toSet()
    }

    /**
     * Should returns true if user has at least one choice (consent or legitimate interest) different from `.unknown`
     *
     * @return `false` if all purposes and vendors have purpose and legitimate interests  `.unknown`, `true` otherwise.
     */
    @Throws(DidomiNotReadyException::class)
    fun getHasAnyStatus(): Boolean {
        readyOrThrow()
        return consentRepository.getHasAnyStatus()
    }

    /**
     * Get the number of IAB vendors
     * @return The number of IAB vendors
     */
    @Throws(Exception::class)
    fun getIabVendorCount(): Int {
        readyOrThrow()
        return vendorRepository.getIabVendorCount()
    }

    /**
     * Get JavaScript made of the query string parameters (IAB vendors and purposes) which can be used in a Web View.
     * Use this method to inject consent information into your web page:
     *     webView.evaluateJavascript(<javascript>){}
     *
     * @param extra Optional extra content for the generated JavaScript
     * @return A String that contains the JavaScript object
     */
    @JvmOverloads
    @Throws(Exception::class)
    fun getJavaScriptForWebView(extra: String? = null): String {
        readyOrThrow()
        return WebViewQueryString.getJavaScriptForWebView(
            consentRepository.get(),
            contextHelper.sdkVersion,
            userRepository.get(),
            extra
        )
    }

    /**
     * Get the number of non IAB vendors
     * @return The number of non IAB vendors
     */
    @Throws(Exception::class)
    fun getNonIabVendorCount(): Int {
        readyOrThrow()
        return vendorRepository.getNonIabVendorCount()
    }

    /**
     * Returns a Purpose based on its ID or null if it could not be found
     * @param purposeId The ID of the purpose to find
     * @return An instance of a Purpose or null if it could not be found
     */
    @Throws(Exception::class)
    fun getPurpose(purposeId: String): Purpose? {
        readyOrThrow()
        return vendorRepository.getPurposeWithId(purposeId)
    }

    /**
     * Get the query string which can be used in a Web View.
     * Use this method to inject consent information into your web page:
     *     webview.loadUrl(<url>)
     *
     * @return The query string for the Didomi data
     */
    @Throws(Exception::class)
    fun getQueryStringForWebView(): String {
        readyOrThrow()
        return WebViewQueryString.getQueryStringForWebView(
            consentRepository.get(),
            contextHelper.sdkVersion,
            userRepository.get()
        )
    }

    /**
     * Returns the list of purpose ids that are required by all the vendors
     * @return A set of purpose ids
     */
    @Throws(Exception::class)
    fun getRequiredPurposeIds(): Set<String> {
        readyOrThrow()
        return vendorRepository.getRequiredPurposeIds()
    }

    /**
     * Returns the list of purposes that are required by all the vendors
     * @return A set of purposes
     */
    @Throws(Exception::class)
    fun getRequiredPurposes(): Set<Purpose> {
        readyOrThrow()
        return vendorRepository.getRequiredPurposes()
    }

    /**
     * Returns the list of vendor ids that are required by all the vendors
     * @return A set of vendor ids
     */
    @Throws(Exception::class)
    fun getRequiredVendorIds(): Set<String> {
        readyOrThrow()
        return vendorRepository.getRequiredVendorIds()
    }

    /**
     * Returns the list of vendors that are required by all the vendors
     * @return A set of vendors
     */
    @Throws(Exception::class)
    fun getRequiredVendors(): Set<Vendor> {
        readyOrThrow()
        return vendorRepository.getRequiredVendors()
    }

    /**
     * Return all the translations for a specific key
     * @param key The key of the language item to find
     * @return A map with language codes as keys and associated strings as value
     */
    @Throws(Exception::class)
    fun getText(key: String): Map<String, String> {
        readyOrThrow()
        return languagesHelper.getTranslations(key)
    }

    /**
     * Get the total number vendors (IAB + non-IAB)
     * @return The total number vendors (IAB + non-IAB)
     */
    @Throws(Exception::class)
    fun getTotalVendorCount(): Int {
        readyOrThrow()
        return vendorRepository.getTotalVendorCount()
    }

    /**
     * Return a specific translation
     * @param key The identifier of the item
     * @return The associated translation
     */
    @Throws(Exception::class)
    fun getTranslatedText(key: String): String {
        readyOrThrow()
        return languagesHelper.getText(key)
    }

    /**
     * Get the user consent status for a specific purpose
     * @param purposeId The ID of the purpose to check
     * @return Returns true if consent is granted, false if it is revoked or refused and null if the status is not known
     */
    @Deprecated("use {@link #getUserStatus()} instead. Search the purposeId in getUserStatus().getPurposes().getConsent().getEnabled() or getUserStatus().getPurposes().getConsent().getDisabled().")
    @Throws(DidomiNotReadyException::class)
    fun getUserConsentStatusForPurpose(purposeId: String): Boolean? {
        readyOrThrow()
        // When consent is not required, the stored status is not consulted at all.
        return if (!isConsentRequired()) {
            // Always return true if consent is not required
            true
        } else {
            val status = consentRepository.getConsentStatusForPurpose(purposeId)
            when (status) {
                ConsentStatus.ENABLE -> true
                ConsentStatus.DISABLE -> false
                else -> null
            }
        }
    }

    /**
     * Get the user consent status for a specific vendor
     * @param vendorId The ID of the vendor to check
     * @return Returns true if consent has been given, false if it is revoked or refused and null if the status is not known
     */
    @Deprecated("use {@link #getUserStatus()} instead. Search the vendorId in getUserStatus().getVendors().getConsent().getEnabled() or getUserStatus().getVendors().getConsent().getDisabled().")
    @Throws(Exception::class)
    fun getUserConsentStatusForVendor(vendorId: String): Boolean? {
        readyOrThrow()
        return if (!isConsentRequired()) {
            // Always return true if consent is not required
            true
        } else {
            val status = consentRepository.getConsentStatusForVendor(vendorId)
            when (status) {
                ConsentStatus.ENABLE -> true
                ConsentStatus.DISABLE -> false
                else -> null
            }
        }
    }

    /**
     * Get the user consent status for a specific vendor by looking at the consent for both the vendor and
     * its required purposes.
     * @param vendorId The ID of the vendor to check
     * @return Returns true if consent has been given, false if it is revoked or refused by the user and null if the status is not known
     */
    @Deprecated("use {@link #getUserStatus()} instead. Search the vendorId in getUserStatus().getVendors().getGlobalConsent().getEnabled() or getUserStatus().getVendors().getGlobalConsent().getDisabled().")
    @Throws(Exception::class)
    fun getUserConsentStatusForVendorAndRequiredPurposes(vendorId: String): Boolean? {
        readyOrThrow()
        return if (!isConsentRequired()) {
            // Always return true if consent is not required
            true
        } else {
            val status = consentRepository.getConsentStatusForVendorAndRequiredPurposes(vendorId)
            when (status) {
                ConsentStatus.ENABLE -> true
                ConsentStatus.DISABLE -> false
                else -> null
            }
        }
    }

    /**
     * Get the user consent status for "Legitimate Interest" for a specific purpose
     * @param purposeId The ID of the purpose to check
     * @return Returns true if legitimate interest has been granted, false if it is revoked or refused and null if the status is not known
     */
    @Deprecated("use {@link #getUserStatus()} instead. Search the purposeId in getUserStatus().getPurposes().getLegitimateInterest().getEnabled() or getUserStatus().getPurposes().getLegitimateInterest().getDisabled().")
    @Throws(Exception::class)
    fun getUserLegitimateInterestStatusForPurpose(purposeId: String): Boolean? {
        readyOrThrow()
        return if (!isConsentRequired()) {
            // Always return true if consent is not required
            true
        } else {
            val status = consentRepository.getLegitimateInterestStatusForPurpose(purposeId)
            when (status) {
                ConsentStatus.ENABLE -> true
                ConsentStatus.DISABLE -> false
                else -> null
            }
        }
    }

    /**
     * Get the user consent status for "Legitimate Interest" for a specific vendor
     * @param vendorId The ID of the vendor to check
     * @return Returns true if legitimate interest has been granted, false if it is revoked or refused and null if the status is not known
     */
    @Deprecated("use {@link #getUserStatus()} instead. Search the vendorId in getUserStatus().getVendors().getLegitimateInterest().getEnabled() or getUserStatus().getVendors().getLegitimateInterest().getDisabled().")
    @Throws(Exception::class)
    fun getUserLegitimateInterestStatusForVendor(vendorId: String): Boolean? {
        readyOrThrow()
        return if (!isConsentRequired()) {
            // Always return true if consent is not required
            true
        } else {
            val status = consentRepository.getLegitimateInterestStatusForVendor(vendorId)
            when (status) {
                ConsentStatus.ENABLE -> true
                ConsentStatus.DISABLE -> false
                else -> null
            }
        }
    }

    /**
     * Get the user consent status for "Legitimate Interest" for a specific vendor by looking at the status of both the vendor and
     * its required purposes.
     * @param vendorId The ID of the vendor to check
     * @return Returns true if legitimate interest has been granted, false otherwise
     */
    @Deprecated("use {@link #getUserStatus()} instead. Search the vendorId in getUserStatus().getVendors().getGlobalLegitimateInterest().getEnabled() or getUserStatus().getVendors().getGlobalLegitimateInterest().getDisabled().")
    @Throws(Exception::class)
    fun getUserLegitimateInterestStatusForVendorAndRequiredPurposes(vendorId: String): Boolean {
        // Unlike the other legitimate-interest getters, this one never returns null.
        readyOrThrow()

        return if (!isConsentRequired()) {
            true
        } else {

            when (consentRepository.getLegitimateInterestStatusForVendorAndRequiredPurposes(vendorId)) {
                ConsentStatus.ENABLE -> true
                ConsentStatus.DISABLE -> false
                else -> {
                    // In case of unknown status, fall back to whether the vendor is one of the required vendors
                    vendorRepository.getRequiredVendors().containsVendorWithId(vendorId)
                }
            }
        }
    }

    @Throws(Exception::class)
    fun getUserStatus(): UserStatus {
        readyOrThrow()
        return userStatusRepository.get()
    }

    /**
     * Get the user consent status based on the status of both vendor and purposes.
     * @param vendorId The ID of the vendor to check
     * @return Returns true if consent and legitimate interest have been granted for a vendor and all its required purposes
     */
    @Deprecated("use {@link #getUserStatus()} instead. Search the vendorId in getUserStatus().getVendors().getGlobal().getEnabled() or getUserStatus().getVendors().getGlobal().getDisabled().")
    @Throws(Exception::class)
    fun getUserStatusForVendor(vendorId: String): Boolean {
        readyOrThrow()

        // Null for an unknown id. In that case neither default below applies, and the result
        // depends only on the two status lookups.
        val vendor = vendorRepository.getVendorById(vendorId)

        var consentStatus = getUserConsentStatusForVendor(vendorId)
        // Example: status unknown and purposeIds empty gives true. Status unknown and purposeIds
        // equal to ["p1"] stays null, so the result is false.
        if (consentStatus == null && vendor?.purposeIds?.isEmpty() == true) {
            // Consider the consent status for this vendor as enabled since it does not request
            // any purpose consent
            consentStatus = true
        }

        var legitimateInterestStatus = getUserLegitimateInterestStatusForVendor(vendorId)
        if (legitimateInterestStatus == null && vendor?.legIntPurposeIds?.isEmpty() == true) {
            // Consider the legitimate interest status for this vendor as enabled since it does not request
            // any purpose legitimate interest
            legitimateInterestStatus = true
        }

        // Both parts must be exactly true. A null in either one yields false.
        return consentStatus == true && legitimateInterestStatus == true
    }

    /**
     * Returns a Vendor based on its ID or null if it could not be found
     * @param vendorId The ID of the vendor to find
     * @return An instance of a Vendor or null if it could not be found
     */
    @Throws(Exception::class)
    fun getVendor(vendorId: String): Vendor? {
        readyOrThrow()
        return vendorRepository.getVendorById(vendorId)
    }

    /**
     * Init the SDK
     *
     * @param application     An instance of the [Application] class that is used to list to lifecycle events
     * @param apiKey    The API key for the current application
     * @param localConfigurationPath  The optional configuration path to a local file
     * @param remoteConfigurationUrl  The URL of the remote configuration to use instead of the standard one
     * @param providerId  The identifier of the current provider
     * @param disableDidomiRemoteConfig If this parameter is set to `true`, Didomi remote configuration will be ignored.
     * @param languageCode  The language code to override the device language with (works only if the language is enabled in the notice configuration.
     * @param noticeId  The identifier of the notice configuration to use
     */
    //region old initialization API
    @JvmOverloads
    @Deprecated("Use {@link #initialize(Application, DidomiInitializeParameters)} instead", replaceWith = ReplaceWith("this.initialize(Application, DidomiInitializeParameters)"))
    fun initialize(
        application: Application,
        apiKey: String?,
        localConfigurationPath: String?,
        remoteConfigurationUrl: String?,
        providerId: String?,
        disableDidomiRemoteConfig: Boolean = true,
        languageCode: String? = null,
        noticeId: String? = null
    ) {
        // Only null is rejected here; an empty key is passed on.
        if (apiKey == null) {
            throw Exception("Invalid Didomi API key")
        }
        initialize(
            application = application,
            parameters = DidomiInitializeParameters(
                apiKey = apiKey,
                localConfigurationPath = localConfigurationPath,
                remoteConfigurationUrl = remoteConfigurationUrl,
                providerId = providerId,
                disableDidomiRemoteConfig = disableDidomiRemoteConfig,
                languageCode = languageCode,
                noticeId = noticeId
            )
        )
    }

    //endregion

    fun initialize(application: Application, parameters: DidomiInitializeParameters) {
        // The lock makes the in-progress check and the flag update one step, so two concurrent
        // calls cannot both start a setup. The same lock is held by onReady, onError and reset, so
        // they see a consistent state.
        synchronized(initializationEventLock) {
            if (isInitializeInProgress) {
                Log.w("Not initializing the SDK as an initialization is already in progress.")
                return
            }

            // ready() is checked first because isNoticeVisible and isPreferencesVisible call
            // readyOrThrow. On a first initialize they would throw instead of returning false.
            if (ready() && (isNoticeVisible() || isPreferencesVisible())) {
                Log.w("Not initializing the SDK as UI is already displayed. Close all UI elements before initializing again.")
                return
            }
            isError = false
            isInitializeInProgress = true
        }

        InitializationTracer.trace()

        // Set as soon as a setup is accepted, before the background work runs. It stays true even
        // if that setup later fails.
        isInitialized = true
        BackgroundExecutor.runOnBackgroundThread {
            // Set up dependency injection
            try {
                SdkSetup.setupWithParameters(parameters = parameters)

                componentProvider.storeComponent(
                    context = application.applicationContext,
                    eventListeners = eventsRepository,
                    userAgentRepository = userAgentRepository,
                    organizationUserRepository = organizationUserRepository,
                    localPropertiesRepository = localPropertiesRepository,
                    parameters = parameters,
                )

                // Fills every @Inject lateinit field. Methods that use them before this point
                // throw on access, which is why most public methods call readyOrThrow first.
                componentProvider.getComponent().inject(this)
                userChoicesInfoProvider.invalidate()

                // Setup consent parameters
                InitializationTracer.trace("SDK configuration loaded")
                iabStorageRepository.tryInitializingConsentParameters(
                    configurationRepository = configurationRepository,
                    sharedPreferences = sharedPreferences
                )
                InitializationTracer.trace("Consent parameters initialized")
            } catch (e: Exception) {
                Log.e("Unable to initialize the SDK", e)
                InitializationTracer.trace("SDK encountered an error")
                // A failed setup ends the initialization in progress. A failed re-initialize on
                // an SDK that is already ready leaves isReady and the error state untouched. Only
                // a first setup reports ErrorEvent.
                synchronized(initializationEventLock) {
                    isInitializeInProgress = false
                    if (!ready()) {
                        isError = true
                        eventsRepository.triggerEvent(ErrorEvent(e.message))
                    }
                }
                // Returning here means the ready block below never runs, so isReady stays false
                // after a failed first setup.
                return@runOnBackgroundThread
            }

            synchronized(initializationEventLock) {
                // isReady must be true before initializeParams, resetComponents and sync run.
                // isConsentRequired and resetComponents call readyOrThrow and would throw
                // otherwise.
                isReady = true
                isInitializeInProgress = false
                try {
                    // Finish initializing params as all state variables (such as purposes and permissions) should be ready
                    iabStorageRepository.initializeParams(
                        sharedPreferences = sharedPreferences,
                        isConsentRequired = isConsentRequired()
                    )

                    // Applies a reset() that was requested before the SDK became ready.
                    // resetComponents clears the request flag.
                    if (requestResetAtInitialize) {
                        resetComponents()
                    }

                    // Start sync
                    sync(true)

                    // ReadyEvent is triggered under the lock. A concurrent onReady either sees the
                    // SDK as ready and calls back directly, or registers before this event fires;
                    // it never misses both.
                    eventsRepository.triggerEvent(ReadyEvent())
                    InitializationTracer.trace("SDK is ready!")

                    preparePageViewEvent(application)
                } catch (e: Exception) {
                    Log.e("Unable to initialize the SDK", e)
                    InitializationTracer.trace("SDK encountered an error")
                }
            }
        }
    }

    /**
     * Hide the Notice if it is visible.
     */
    fun hideNotice() {
        readyOrThrow()
        navigationManager.hideNotice()
    }

    /**
     * Programmatically hide the Preferences
     */
    fun hidePreferences() {
        readyOrThrow()
        navigationManager.hidePreferences()
    }

    /**
     * Should return true if a consent choice is required from the user according to the
     * authorities (European Union rules or local rules based on country/US state) or the Didomi configuration.
     *
     * @return `false` if IAB standard tells not to apply, `true` otherwise.
     * @throws DidomiNotReadyException This method can only be called after Didomi has been initialized and is ready (isReady == true).
     */
    @Throws(DidomiNotReadyException::class)
    fun isConsentRequired(): Boolean {
        readyOrThrow()
        return ConsentRequirements.isConsentRequired(configurationRepository, countryHelper)
    }

    /**
     * Returns `true` when an initialize call is in progress.
     */
    internal fun isInitializeInProgress(): Boolean = isInitializeInProgress

    /**
     * Should return true if the Notice UI is visible
     *
     * @return A boolean (`true` if the Notice UI is visible, `false` otherwise)
     * @throws DidomiNotReadyException This method can only be called after Didomi has been initialized and is ready (isReady == true).
     */
    @Throws(DidomiNotReadyException::class)
    fun isNoticeVisible(): Boolean {
        readyOrThrow()
        return uiProvider.isNoticeVisible()
    }

    /**
     * Should return true if the Preferences UI is visible
     *
     * @return A boolean (`true` if the Preferences UI is visible, `false` otherwise)
     */
    @Throws(Exception::class)
    fun isPreferencesVisible(): Boolean {
        readyOrThrow()
        return uiProvider.isPreferencesVisible()
    }

    /**
     * Should return true when user status contains "unknown" vendor or purpose consent values
     * @return Returns true when one of the purposes or one or the vendors of global consent in Purposes and Vendors status is in unknown status.
     */
    @Throws(Exception::class)
    fun isUserConsentStatusPartial(): Boolean {
        readyOrThrow()
        return consentRepository.isUserConsentStatusPartial()
    }

    /**
     * Should return true when user status contains "unknown" vendor or purpose legitimate interests values
     * @return Returns true when one of the purposes or one or the vendors of global legitimate interest is in unknown status.
     */
    @Throws(Exception::class)
    fun isUserLegitimateInterestStatusPartial(): Boolean {
        readyOrThrow()
        return consentRepository.isUserLegitimateInterestStatusPartial()
    }

    /**
     * Should return true if the user consent status is partial meaning the purposes and vendors
     * may be missing some responses about consents and legitimate interests.
     *
     * @return A boolean (`true` if the consent status is partial, `false` otherwise)
     */
    @Throws(Exception::class)
    fun isUserStatusPartial(): Boolean {
        readyOrThrow()
        return consentRepository.isUserStatusPartial()
    }

    /**
     * Register an error event
     *
     * @param callback The closure to be called if an error occurs
     */
    fun onError(callback: DidomiCallable) {
        // The decision is made under the lock, but the callback runs outside it. A slow or
        // re-entrant callback therefore cannot block initialization.
        val callNow = synchronized(initializationEventLock) {
            // An error is reported right away only when no new initialize is running. During a
            // retry the callback waits for the next ErrorEvent instead.
            if (!isInitializeInProgress && isError) {
                true
            } else {
                eventsRepository.addEventListener(ErrorCallbackListener(callback))
                false
            }
        }

        if (callNow) {
            callback.call()
        }
    }

    /**
     * Register a ready event
     *
     * @param callback The closure to be called then the SDK is ready
     */
    @Throws(Exception::class)
    fun onReady(callback: DidomiCallable) {
        val callNow = synchronized(initializationEventLock) {
            // Same pattern as onError. If the SDK is already ready and idle, the callback runs
            // immediately. Otherwise it waits for ReadyEvent, including during a re-initialize of
            // a ready SDK.
            if (!isInitializeInProgress && ready()) {
                true
            } else {
                eventsRepository.addEventListener(ReadyCallbackListener(callback))
                false
            }
        }

        if (callNow) {
            callback.call()
        }
    }

    /**
     * Is the SDK ready
     * @return Returns `true` if the SDK is ready meaning configuration has been loaded, `false` otherwise
     */
    @Throws(Exception::class)
    fun ready(): Boolean {
        return isReady
    }

    /**
     * Throw if the SDK is not ready.
     * @exception `DidomiNotReadyException` if the SDK is not ready.
     */
    fun readyOrThrow() {
        if (!ready()) {
            throw DidomiNotReadyException()
        }
    }

    fun removeEventListener(listener: DidomiEventListener) {
        eventsRepository.removeEventListener(listener)
    }

    /**
     * Before the SDK is ready, the reset is only recorded and applied at the end of initialize.
     * Taking the lock keeps the isReady check from racing with the moment initialize sets it.
     */
    fun reset() {
        synchronized(initializationEventLock) {
            if (isReady) {
                resetComponents()
            } else {
                requestResetAtInitialize = true
            }
        }
    }

    /**
     * @param key Property Name
     * @param value Property Value
     */
    fun setLocalProperty(key: String, value: Any?) {
        // Works before initialize, because the repository is created lazily outside the injected
        // component.
        localPropertiesRepository.setProperty(key, value)
    }

    fun setLogLevel(minLevel: Int) {
        Log.setLevel(minLevel)
    }

    /**
     * Used to track whether an initialization call is in progress.
     * @param isInitializeInProgress The in-progress status. Should be set to `true` when calling the initialize functions and `false` on a failed or success callback.
     */
    internal fun setInitializeInProgress(isInitializeInProgress: Boolean) {
        this.isInitializeInProgress = isInitializeInProgress
    }

    /**
     * Set the user
     * @param userAuthParams list of parameters to authenticate your user
     * @param activity The activity hosting the UI
     */
    @JvmOverloads
    fun setUser(
        userAuthParams: UserAuthParams,
        activity: FragmentActivity? = null
    ) {
        // The user is stored even if the SDK is not ready. The initial sync uses it then.
        organizationUserRepository.set(userAuthParams)
        syncIfRequired(activity)
    }

    /**
     * Set the user
     * @param organizationUserId The unhashed identifier for your user
     * @param activity The activity hosting the UI
     */
    @JvmOverloads
    fun setUser(organizationUserId: String, activity: FragmentActivity? = null) = setUser(
        UserAuthWithoutParams(organizationUserId),
        activity
    )

    /**
     * Set the user
     * @param organizationUserId The unhashed identifier for your user
     * @param organizationUserIdAuthAlgorithm The algorithm that was used to produce the hash (e.g.,
     * `sha512`)
     * @param organizationUserIdAuthSid The identifier of the key that was used to compute the hash
     * @param organizationUserIdAuthSalt The base64-encoded salt that was used to compute the hashed
     * authID value
     * @param organizationUserIdAuthDigest The hex-encoded digest that was used to compute the hashed
     * authID value.
     *
     * Note: do not compute the hash on-device, but rather on your server.
     */
    @Deprecated(
        "Use {@link #setUser(UserAuthParams)} instead",
        replaceWith = ReplaceWith("setUser(UserAuthWithHashParams(id = organizationUserId, algorithm = organizationUserIdAuthAlgorithm, secretId = organizationUserIdAuthSid, digest = organizationUserIdAuthDigest, salt = organizationUserIdAuthSalt, expiration = null))")
    )
    fun setUser(
        organizationUserId: String,
        organizationUserIdAuthAlgorithm: String,
        organizationUserIdAuthSid: String,
        organizationUserIdAuthSalt: String?,
        organizationUserIdAuthDigest: String
    ) {
        setUser(
            UserAuthWithHashParams(
                id = organizationUserId,
                algorithm = organizationUserIdAuthAlgorithm,
                secretId = organizationUserIdAuthSid,
                digest = organizationUserIdAuthDigest,
                salt = organizationUserIdAuthSalt
            ),
            activity = null
        )
    }

    /**
     * This method allows the customer to overwrite the `android` used in the
     * 'User-Agent' header.
     *
     * @param name This is the customer app name.
     * @param version This is the customer app version. It can be '1.0.0'.
     */
    fun setUserAgent(name: String, version: String) {
        userAgentRepository.set(name, version)
    }

    /**
     * Set all purposes and vendors to agree.
     * @return Returns true if the status has been changed
     */
    fun setUserAgreeToAll(): Boolean {
        return setUserStatus(
            purposesConsentStatus = true,
            purposesLIStatus = true,
            vendorsConsentStatus = true,
            vendorsLIStatus = true
        )
    }

    /**
     * Set all purposes and vendors to disagree.
     * @return Returns true if the status has been changed
     */
    fun setUserDisagreeToAll(): Boolean {
        return setUserStatus(
            purposesConsentStatus = false,
            purposesLIStatus = false,
            vendorsConsentStatus = false,
            vendorsLIStatus = false
        )
    }

    /**
     * Apply all purposes and vendors consent/legitimate interest status directly from the given IDs.
     * @param enabledPurposeIds A set of purpose IDs with GDPR consent
     * @param disabledPurposeIds A set of purpose IDs without GDPR consent
     * @param enabledLegitimatePurposeIds A set of purpose IDs with GDPR legitimate interest
     * @param disabledLegitimatePurposeIds A set of purpose IDs without GDPR legitimate interest
     * @param enabledVendorIds A set of vendor IDs with consent
     * @param disabledVendorIds A set of vendor IDs without consent
     * @param enabledLegIntVendorIds A set of vendor IDs with legitimate interest
     * @param disabledLegIntVendorIds A set of vendor IDs without legitimate interest
     * @return Returns true if the status has been changed
     */
    @Deprecated(
        "Use {@link #setUserStatus(Set, Set, Set, Set, Set, Set, Set, Set)} instead",
        replaceWith = ReplaceWith("setUserStatus(enabledPurposeIds, disabledPurposeIds, enabledLegitimatePurposeIds, disabledLegitimatePurposeIds, enabledVendorIds, disabledVendorIds, enabledLegIntVendorIds, disabledLegIntVendorIds)")
    )
    fun setUserConsentStatus(
        enabledPurposeIds: Set<String>,
        disabledPurposeIds: Set<String>,
        enabledLegitimatePurposeIds: Set<String>,
        disabledLegitimatePurposeIds: Set<String>,
        enabledVendorIds: Set<String>,
        disabledVendorIds: Set<String>,
        enabledLegIntVendorIds: Set<String>,
        disabledLegIntVendorIds: Set<String>
    ): Boolean {
        return setUserStatus(
            enabledConsentPurposeIds = enabledPurposeIds,
            disabledConsentPurposeIds = disabledPurposeIds,
            enabledLIPurposeIds = enabledLegitimatePurposeIds,
            disabledLIPurposeIds = disabledLegitimatePurposeIds,
            enabledConsentVendorIds = enabledVendorIds,
            disabledConsentVendorIds = disabledVendorIds,
            enabledLIVendorIds = enabledLegIntVendorIds,
            disabledLIVendorIds = disabledLegIntVendorIds
        )
    }

    /**
     * Apply all purposes and vendors consent/legitimate interest status.
     * @param enabledPurposes A set of purposes with consent
     * @param disabledPurposes A set of purposes without consent
     * @param enabledLegitimatePurposes A set of purposes with legitimate interest
     * @param disabledLegitimatePurposes A set of purposes without legitimate interest
     * @param enabledVendors A set of vendors with consent
     * @param disabledVendors A set of vendors without consent
     * @param enabledLegIntVendors A set of vendors with legitimate interest
     * @param disabledLegIntVendors A set of vendors without legitimate interest
     * @return Returns true if the status has been changed
     */
    @Throws(DidomiNotReadyException::class)
    @Deprecated(
        "Use {@link #setUserStatusFromObjects(Set, Set, Set, Set, Set, Set, Set, Set)} instead",
        replaceWith = ReplaceWith("setUserStatusFromObjects(enabledPurposes, disabledPurposes, enabledLegitimatePurposes, disabledLegitimatePurposes, enabledVendors, disabledVendors, enabledLegIntVendors, disabledLegIntVendors")
    )
    fun setUserConsentStatusFromObjects(
        enabledPurposes: Set<Purpose>,
        disabledPurposes: Set<Purpose>,
        enabledLegitimatePurposes: Set<Purpose>,
        disabledLegitimatePurposes: Set<Purpose>,
        enabledVendors: Set<Vendor>,
        disabledVendors: Set<Vendor>,
        enabledLegIntVendors: Set<Vendor>,
        disabledLegIntVendors: Set<Vendor>
    ): Boolean {
        readyOrThrow()
        return consentRepository.updateEntities(
            enabledPurposes = enabledPurposes,
            disabledPurposes = disabledPurposes,
            enabledLegitimatePurposes = enabledLegitimatePurposes,
            disabledLegitimatePurposes = disabledLegitimatePurposes,
            enabledVendors = enabledVendors,
            disabledVendors = disabledVendors,
            enabledLegitimateVendors = enabledLegIntVendors,
            disabledLegitimateVendors = disabledLegIntVendors,
            sendAPIEvent = true,
            source = "external",
            apiEventsRepository = apiEventsRepository,
            eventsRepository = eventsRepository
        )
    }

    @Throws(DidomiNotReadyException::class)
    @Deprecated(
        "This internal function should not be used, use {@link #setUserStatus(Set, Set, Set, Set, Set, Set, Set, Set)} instead",
        replaceWith = ReplaceWith("setUserStatus(enabledPurposeIds, disabledPurposeIds, enabledLegitimatePurposeIds, disabledLegitimatePurposeIds, enabledVendorIds, disabledVendorIds, enabledLegIntVendorIds, disabledLegIntVendorIds)")
    )
    fun setUserStatus(
        enabledConsentPurposeIds: Set<String>,
        disabledConsentPurposeIds: Set<String>,
        enabledLIPurposeIds: Set<String>,
        disabledLIPurposeIds: Set<String>,
        enabledConsentVendorIds: Set<String>,
        disabledConsentVendorIds: Set<String>,
        enabledLIVendorIds: Set<String>,
        disabledLIVendorIds: Set<String>,
        sendAPIEvent: Boolean
    ): Boolean {
        readyOrThrow()

        // The sendAPIEvent flag is passed through as given, while the eight-set overload always
        // sends the event.
        val consentStatusUpdate = ConsentStatusUpdate(
            enabledConsentPurposeIds = enabledConsentPurposeIds,
            disabledConsentPurposeIds = disabledConsentPurposeIds,
            enabledLIPurposeIds = enabledLIPurposeIds,
            disabledLIPurposeIds =disabledLIPurposeIds,
            enabledConsentVendorIds = enabledConsentVendorIds,
            disabledConsentVendorIds = disabledConsentVendorIds,
            enabledLIVendorIds = enabledLIVendorIds,
            disabledLIVendorIds = disabledLIVendorIds,
            sendApiEvent = sendAPIEvent,
            source = "external"
        )

        return consentRepository.update(
            consentStatusUpdate = consentStatusUpdate,
            apiEventsRepository = apiEventsRepository,
            eventsRepository = eventsRepository
        )
    }

    /**
     * Start displaying the Notice and Preferences UI using *activity* as the parent and in the correct thread.
     *
     * This method must be called **every time** the parent activity is created (when using a dialog UI)
     *
     * @param activity A current [FragmentActivity] where the notice is added
     */
    //region Present the UI
    fun setupUI(activity: FragmentActivity?) {
        if (activity == null) {
            Log.w("Activity passed to setupUI is null")
            return
        }

        // A call off the main thread is logged but still registers the activity.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("IMPORTANT: you are calling the setupUI method from a thread other than the main thread. This method must be called from the main thread to prevent unexpected issues.")
        }
        lifecycleHandler.addActivity(activity)
    }

    @Throws(DidomiNotReadyException::class)
    fun shouldConsentBeCollected(): Boolean {
        readyOrThrow()
        return consentRepository.shouldConsentBeCollected()
    }

    /**
     * Programmatically show the Notice on top of the current Activity
     *
     * @param activity A current [FragmentActivity] where the Notice should be displayed.
     */
    fun showNotice(activity: FragmentActivity?) {
        readyOrThrow()
        navigationManager.showNotice(activity)
    }

    /**
     * Programmatically show the Preferences on top of the current Activity
     *
     * @param activity A current [FragmentActivity] where the Notice should be displayed.
     * @param view The default view to attach to the PreferencesActivity (optional)
     */
    @JvmOverloads
    fun showPreferences(activity: FragmentActivity?, view: String? = null) {
        readyOrThrow()
        // VIEW_PURPOSES, null and any unknown string all map to ShowView.None.
        val showType = when (view) {
            Didomi.VIEW_VENDORS -> {
                ShowView.Vendors
            }
            Didomi.VIEW_SPI -> {
                ShowView.SensitivePersonalInfo
            }
            else -> {
                ShowView.None
            }
        }
        navigationManager.showPreferences(activity, showType)
    }

    //endregion
    /**
     * Synchronize the consent choices with the remote server
     *
     * @param blocking Run the synchronization on the calling thread and wait for it to finish
     * @param activity An optional [FragmentActivity] to call the [setupUI] method once the sync is done. For more info, see [setupUI].
     * @return `true` if a synchronization was started, `false` otherwise
     */
    //region Sync
    @Throws(DidomiNotReadyException::class)
    fun sync(blocking: Boolean, activity: FragmentActivity? = null): Boolean {
        // Returns false without touching any repository when sync is not allowed. Past this point,
        // the injected fields must already be set.
        if (!syncRepository.isAllowedToSync()) {
            return false
        }

        // Must run before the request is built. It may reset consent, and the fields read below
        // then reflect the cleared state.
        val organizationUserHasChanged = handleOrganizationUserChange()

        // Prepare the synchronization parameters
        val params = SyncRequest(
            configurationId = configurationRepository.get().requestId,
            lastSyncDate = if (organizationUserHasChanged) null else consentRepository.get().lastSyncDate, // force full sync if the user has changed
            deviceId = contextHelper.deviceId,
            userAgent = userAgentRepository.get(),
            languageCode = configurationRepository.getLanguageCode(),
            sdkApiKey = contextHelper.apiKey,
            sdkId = contextHelper.sdkId,
            sdkVersion = contextHelper.sdkVersion,
            user = userRepository.get(),
            created = consentRepository.get().created,
            updated = consentRepository.get().updated,
            purposes = ConsentChoices(
                consentRepository.get().getEnabledConsentPurposeIds(),
                consentRepository.get().getDisabledConsentPurposeIds()
            ),
            purposesLI = ConsentChoices(
                consentRepository.get().getEnabledLIPurposeIds(),
                consentRepository.get().getDisabledLIPurposeIds()
            ),
            vendors = ConsentChoices(consentRepository.get().getEnabledConsentVendorIds(), consentRepository.get().getDisabledConsentVendorIds()),
            vendorsLI = ConsentChoices(consentRepository.get().getEnabledLIVendorIds(), consentRepository.get().getDisabledLIVendorIds()),
            consentString = consentRepository.getConsentString(),
            additionalConsent = consentRepository.getAdditionalConsent()
        )

        // Register a UI setup for when the sync is done
        if (activity != null) {
            // Registered before the sync starts, so a blocking sync that finishes inside
            // syncRepository.sync still reaches this listener.
            setupUIOnSyncDone(activity)
        }

        if (blocking) {
            // Call the synchronous synchronization logic
            syncRepository.sync(params)
        } else {
            syncRepository.startSync(params)
        }

        return true
    }

    /**
     * Does nothing before the SDK is ready. A user set early is picked up by the sync(true) at the
     * end of initialize.
     */
    fun syncIfRequired(activity: FragmentActivity? = null) {
        if (ready()) {
            sync(false, activity)
        }
    }

    /**
     * @param languageCode language code to override the device language with (works only if the language is enabled in the notice configuration
     */
    fun updateSelectedLanguage(languageCode: String) {
        readyOrThrow()
        // Runs off the calling thread. The result arrives only as LanguageUpdatedEvent or
        // LanguageUpdateFailedEvent.
        BackgroundExecutor.runOnBackgroundThread {
            val result = languagesHelper.setNewLanguage(languageCode)
            val event = when (result) {
                LanguageUpdateResult.InvalidCode -> {
                    LanguageUpdateFailedEvent("Language code $languageCode is not valid")
                }
                LanguageUpdateResult.NotEnabled -> {
                    LanguageUpdateFailedEvent("Language code $languageCode is not enabled in the SDK")
                }
                LanguageUpdateResult.Success -> {
                    // Translations are refreshed before the event fires, so listeners reading
                    // purposes or vendors get the new language.
                    purposesTranslationsRepository.updatePurposesTranslations()
                    vendorRepository.updateVendorsTranslations()
                    LanguageUpdatedEvent(languagesHelper.currentLanguage)
                }
            }
            eventsRepository.triggerEvent(event)
        }
    }

    /**
     * Register for events for the Didomi SDK (for example, when the user consents to Ad Partners).
     * @param listener The implementation of [DidomiEventListener]
     */
    fun addEventListener(listener: DidomiEventListener) {
        eventsRepository.addEventListener(listener)
    }

    /**
     * @param enabledConsentPurposeIds A set of purpose IDs with consent
     * @param disabledConsentPurposeIds A set of purpose IDs without consent
     * @param enabledLIPurposeIds A set of purpose IDs with legitimate interest
     * @param disabledLIPurposeIds A set of purpose IDs without legitimate interest
     * @param enabledConsentVendorIds A set of vendor IDs with consent
     * @param disabledConsentVendorIds A set of vendor IDs without consent
     * @param enabledLIVendorIds A set of vendor IDs with legitimate interest
     * @param disabledLIVendorIds A set of vendor IDs without legitimate interest
     * @return Returns true if the status has been changed
     */
    @Throws(DidomiNotReadyException::class)
    fun setUserStatus(
        enabledConsentPurposeIds: Set<String>,
        disabledConsentPurposeIds: Set<String>,
        enabledLIPurposeIds: Set<String>,
        disabledLIPurposeIds: Set<String>,
        enabledConsentVendorIds: Set<String>,
        disabledConsentVendorIds: Set<String>,
        enabledLIVendorIds: Set<String>,
        disabledLIVendorIds: Set<String>
    ): Boolean {
        readyOrThrow()

        val consentStatusUpdate = ConsentStatusUpdate(
            enabledConsentPurposeIds = enabledConsentPurposeIds,
            enabledLIPurposeIds = enabledLIPurposeIds,
            enabledConsentVendorIds = enabledConsentVendorIds,
            enabledLIVendorIds = enabledLIVendorIds,
            disabledConsentPurposeIds = disabledConsentPurposeIds,
            disabledLIPurposeIds = disabledLIPurposeIds,
            disabledConsentVendorIds = disabledConsentVendorIds,
            disabledLIVendorIds = disabledLIVendorIds,
            sendApiEvent = true,
            source = "external"
        )

        return consentRepository.update(
            consentStatusUpdate = consentStatusUpdate,
            apiEventsRepository = apiEventsRepository,
            eventsRepository = eventsRepository
        )
    }

    /**
     * Set all client consent in one function call.
     * @param purposesConsentStatus true if user agrees to all information storage/access of all purposes
     * @param purposesLIStatus true if user agrees to all personalization of all purposes
     * @param vendorsConsentStatus true if user agrees to all vendors personalization
     * @param vendorsLIStatus true if user agrees to all vendors legitimate interest
     * @return Returns true if the status has been changed
     */
    fun setUserStatus(
        purposesConsentStatus: Boolean,
        purposesLIStatus: Boolean,
        vendorsConsentStatus: Boolean,
        vendorsLIStatus: Boolean,
    ): Boolean {
        readyOrThrow()

        // Applies one boolean to every purpose or vendor in each of the four groups.
        // setUserAgreeToAll and setUserDisagreeToAll call this.
        return consentRepository.update(purposesConsentStatus, purposesLIStatus, vendorsConsentStatus, vendorsLIStatus, source = "external", apiEventsRepository = apiEventsRepository, eventsRepository = eventsRepository)
    }

    /**
     * Set the user consent statuses from existing objects.
     * @param enabledConsentPurposes A set of purposes with consent
     * @param disabledConsentPurposes A set of purposes without consent
     * @param enabledLIPurposes A set of purposes with legitimate interest
     * @param disabledLIPurposes A set of purposes without legitimate interest
     * @param enabledConsentVendors A set of vendors with consent
     * @param disabledConsentVendors A set of vendors without consent
     * @param enabledLIVendors A set of vendors with legitimate interest
     * @param disabledLIVendors A set of vendors without legitimate interest
     * @param sendAPIEvent send notice consent api
     * @return Returns true if the status has been changed
     */
    @JvmOverloads
    @Throws(DidomiNotReadyException::class)
    @Deprecated("This internal function should not be used, use {@link #setUserStatus(Set, Set, Set, Set, Set, Set, Set, Set)} instead")
    fun setUserStatusFromObjects(
        enabledConsentPurposes: Set<Purpose>,
        disabledConsentPurposes: Set<Purpose>,
        enabledLIPurposes: Set<Purpose>,
        disabledLIPurposes: Set<Purpose>,
        enabledConsentVendors: Set<Vendor>,
        disabledConsentVendors: Set<Vendor>,
        enabledLIVendors: Set<Vendor>,
        disabledLIVendors: Set<Vendor>,
        sendAPIEvent: Boolean = true
    ): Boolean {
        readyOrThrow()

        return consentRepository.updateEntities(
            enabledPurposes = enabledConsentPurposes,
            disabledPurposes = disabledConsentPurposes,
            enabledLegitimatePurposes = enabledLIPurposes,
            disabledLegitimatePurposes = disabledLIPurposes,
            enabledVendors = enabledConsentVendors,
            disabledVendors = disabledConsentVendors,
            enabledLegitimateVendors = enabledLIVendors,
            disabledLegitimateVendors = disabledLIVendors,
            sendAPIEvent = sendAPIEvent,
            source = "external",
            apiEventsRepository = apiEventsRepository,
            eventsRepository = eventsRepository
        )
    }

    companion object {
        const val VIEW_PURPOSES = "purposes"

        const val VIEW_VENDORS = "vendors"

        const val VIEW_SPI = "spi"

        private var currentInstance: Didomi? = null

        /**
         * Clear the singleton instance of Didomi
         */
        @JvmStatic
        fun clearInstance() {
            // The old instance keeps running any background initialization it started.
            currentInstance = null
        }

        /**
         * Get the singular instance of [Didomi]
         * @return An instance of the [Didomi] class that can be used to call external API methods
         */
        @JvmStatic
        val instance: Didomi
            get() {
                // Not synchronized: the instance is created on first access. After clearInstance,
                // the next access builds a fresh instance that is not initialized, so its
                // listeners and user are not carried over.
                if (currentInstance == null) {
                    currentInstance = Didomi()
                }
                return currentInstance as Didomi
            }
    }
}
