package io.didomi.sdk.utils

import android.content.res.Configuration
import android.content.res.Resources
import io.didomi.sdk.ContextHelper
import java.util.Locale

/**
 * This helper allows to get a string from XML resources for a given language iso code,
 * by changing locale of Resources instance
 */
class ResourcesHelper(
    private val baseResources: Resources,
    contextHelper: ContextHelper,
    language: String?
) {

    private val packageName = contextHelper.packageName
    private lateinit var resources: Resources
    private var language: String? = null

    init {
        updateResources(language)
    }

    private fun updateResources(language: String?) {
        val configuration = Configuration(baseResources.configuration)
        if (language == null || language.isEmpty()) {
            configuration.locale = Locale.getDefault()
        } else {
            configuration.locale = Locale(language)
        }
        // Reload resources with modified configuration
        resources = Resources(baseResources.assets, baseResources.displayMetrics, configuration)
        this.language = configuration.locale.language
    }

    /**
     * Get a string resource value by its resource name (without prefix)
     */
    fun getStringResourceByName(resourceName: String?, language: String?): String? {
        if (language != this.language) {
            updateResources(language)
        }
        val name = String.format("didomi_%s", resourceName)
        val id: Int = resources.getIdentifier(name, "string", packageName)
        return if (id != 0) {
            resources.getString(id)
        } else null
    }
}
