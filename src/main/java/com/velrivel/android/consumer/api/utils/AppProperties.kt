/*
 * Resolves service base URLs, app keys and feature flags from a properties file that is loaded
 * once into shared state and combined with the environment names stored in Preferences. Accessors
 * that read the file call checkProperties first, so the file loads on first use and the same
 * Properties object serves every later call. apiUri matches the stored environment name to a
 * property key, or falls back to a default. It then runs the chosen base through a format helper
 * that may append a version path and collapses doubled slashes. The other accessors return a
 * property's value, or a fixed default when the key is absent. okhttpCache builds an OkHttp disk
 * cache and does not touch the properties.
 */
package com.velrivel.android.consumer.api.utils

import android.content.Context
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.PropertiesReader
import com.google.gson.JsonObject
import java.util.Properties
import okhttp3.Cache

/**
 * A singleton, so the loaded props are shared by every caller in the process.
 */
object AppProperties {

    /**
     * Property keys holding the production and pre-production API base URLs.
     */
    private const val API_ENVIRONMENT = "api_environment"
    private const val API_PRE_PROD_API = "api_pre_prod_api"

    /**
     * Returned when no environment is stored and no property exists, or when the chosen base
     * string is empty. No version path is added to these defaults.
     */
    private const val DEFAULT_API_URL = "https://api.grocer.example"
    private const val DEFAULT_ASSET_URL = "https://asset.grocer.example"

    // A doubled slash that does not follow the scheme's ':'.
    private val DOUBLED_SLASH = Regex("(?<!:)//")

    /**
     * Assigned only by checkProperties. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why each reader calls checkProperties first.
     */
    private lateinit var props: Properties

    /**
     * API and API_ADHOC both get the "/1/" path and API_2 gets "/2/". ASSET and WORDPRESS have
     * their own branches in apiUri.
     */
    enum class VelrivelURIType {
        API,
        API_2,
        API_ADHOC,
        ASSET,
        WORDPRESS
    }

    fun okhttpCache(context: Context): Cache {
        val httpCacheDirectory = context.cacheDir
        // 10 × 1024 × 1024 = 10,485,760 bytes, the maximum size of the cache kept in the app's
        // cache directory.
        val cacheSize = 10 * 1024 * 1024 // 10 MiB
        return Cache(httpCacheDirectory, cacheSize.toLong())
    }

    /**
     * Loads only when props is still unset. Later calls with a different context reuse the first
     * result.
     */
    private fun checkProperties(context: Context?) {
        if (!this::props.isInitialized) {
            props = PropertiesReader(context).getProperties("superbear.properties")
        }
    }

    /**
     * Resolves the base URL for the given type from the selected environment.
     */
    @JvmStatic
    fun apiUri(context: Context?, type: VelrivelURIType): String {
        checkProperties(context)

        return when(type) {
            VelrivelURIType.ASSET -> {
                // With no asset environment stored, the asset_environment property wins. Only when
                // that key is also missing does the next check return the default.
                if (DataHelper.isNullOrEmpty(Preferences.getCurrentAssetEnv(context)) && props.containsKey("asset_environment")) {
                    return formatAssetUrl(props.getProperty("asset_environment"), context)
                }

                if (DataHelper.isNullOrEmpty(Preferences.getCurrentAssetEnv(context))) {
                    return DEFAULT_ASSET_URL
                }

                // Each known environment name maps to its own property key. If that key is
                // missing, control falls through the remaining checks to the final return.
                if (Preferences.getCurrentAssetEnv(context) == "production") {
                    if (props.containsKey("asset_environment")) {
                        return formatAssetUrl(props.getProperty("asset_environment"), context)
                    }
                }
                if (Preferences.getCurrentAssetEnv(context) == "pre-production") {
                    if (props.containsKey("asset_pre_prod_api")) {
                        return formatAssetUrl(props.getProperty("asset_pre_prod_api"), context)
                    }
                }
                if (Preferences.getCurrentAssetEnv(context) == "dte1") {
                    if (props.containsKey("asset_dte1")) {
                        return formatAssetUrl(props.getProperty("asset_dte1"), context)
                    }
                }
                if (Preferences.getCurrentAssetEnv(context) == "dte2") {
                    if (props.containsKey("asset_dte2")) {
                        return formatAssetUrl(props.getProperty("asset_dte2"), context)
                    }
                }
                if (Preferences.getCurrentAssetEnv(context) == "fedRAMP-staging") {
                    if (props.containsKey("asset_fedRAMP-staging")){
                        return formatAssetUrl(props.getProperty("asset_fedRAMP-staging"), context)
                    }
                }
                if (Preferences.getCurrentAssetEnv(context) == "fedRAMP") {
                    if (props.containsKey("asset_fedRAMP")) {
                        return formatAssetUrl(props.getProperty("asset_fedRAMP"), context)
                    }
                }
                if (Preferences.getCurrentAssetEnv(context) == "GCP") {
                    if (props.containsKey("asset_GCP")) {
                        return formatAssetUrl(props.getProperty("asset_GCP"), context)
                    }
                }
                if (Preferences.getCurrentAssetEnv(context) == "GCP-dev") {
                    if (props.containsKey("asset_GCP-dev")) {
                        return formatAssetUrl(props.getProperty("asset_GCP-dev"), context)
                    }
                }
                if (Preferences.getCurrentAssetEnv(context) == "Ingles-Test") {
                    if (props.containsKey("asset_Ingles-Test")) {
                        return formatAssetUrl(props.getProperty("asset_Ingles-Test"), context)
                    }
                }
                return formatAssetUrl(Preferences.getCurrentAssetEnv(context), context)
            }
            VelrivelURIType.WORDPRESS -> {
                // The safe call yields null when Preferences holds no store configuration, which
                // leads to the fixed fallback below.
                val config: JsonObject? =
                    Preferences.getStoreConfiguration(context)?.json
                if (config != null && config.has("wordpress")) {
                    val wordpress = config.getAsJsonObject("wordpress")
                    if (wordpress != null && wordpress.has("url")) {
                        return "${wordpress.get("url").asString}/wp-json/velrivel/v1/"
                    }
                }

                return "https://demo.grocer.example/wp-json/velrivel/v1/"
            }
            else -> {
                // API_2 selects "/2/". API and API_ADHOC fall to "/1/". ASSET and WORDPRESS never
                // reach this branch.
                val versionPath = when(type) {
                    VelrivelURIType.API_2 -> "/2/"
                    else -> "/1/"
                }

                // Same precedence as the asset branch: with an empty stored environment, the
                // api_environment property is used if present.
                if (DataHelper.isNullOrEmpty(Preferences.getCurrentApiEnv(context)) && props.containsKey(API_ENVIRONMENT)) {
                    return formatApiUrl(props.getProperty(API_ENVIRONMENT), versionPath, context)
                }

                if (DataHelper.isNullOrEmpty(Preferences.getCurrentApiEnv(context))) {
                    // Returned as is, without versionPath.
                    return DEFAULT_API_URL
                }

                // "production" reads the same api_environment key as the empty-environment case
                // above.
                if (Preferences.getCurrentApiEnv(context) == "production") {
                    if (props.containsKey(API_ENVIRONMENT)){
                        return formatApiUrl(props.getProperty(API_ENVIRONMENT), versionPath, context)
                    }
                }
                if (Preferences.getCurrentApiEnv(context) == "pre-production") {
                    if (props.containsKey(API_PRE_PROD_API)) {
                        return formatApiUrl(props.getProperty(API_PRE_PROD_API), versionPath, context)
                    }
                }
                // The numbered pre-production environments each read their own suffixed key.
                if (Preferences.getCurrentApiEnv(context) == "pre-production-2") {
                    if (props.containsKey("api_pre_prod_api_2")) {
                        return formatApiUrl(props.getProperty("api_pre_prod_api_2"), versionPath, context)
                    }
                }
                if (Preferences.getCurrentApiEnv(context) == "pre-production-3") {
                    if (props.containsKey("api_pre_prod_api_3")) {
                        return formatApiUrl(props.getProperty("api_pre_prod_api_3"), versionPath, context)
                    }
                }
                if (Preferences.getCurrentApiEnv(context) == "dte1") {
                    if (props.containsKey("api_dte1")) {
                        return formatApiUrl(props.getProperty("api_dte1"), versionPath, context)
                    }
                }
                if (Preferences.getCurrentApiEnv(context) == "fedRAMP-staging") {
                    if (props.containsKey("api_fedRAMP-staging")) {
                        return formatApiUrl(props.getProperty("api_fedRAMP-staging"), versionPath, context)
                    }
                }
                if (Preferences.getCurrentApiEnv(context) == "fedRAMP") {
                    if (props.containsKey("api_fedRAMP")) {
                        return formatApiUrl(props.getProperty("api_fedRAMP"), versionPath, context)
                    }
                }
                if (Preferences.getCurrentApiEnv(context) == "dte2") {
                    if (props.containsKey("api_dte2")) {
                        return formatApiUrl(props.getProperty("api_dte2"), versionPath, context)
                    }
                }
                if (Preferences.getCurrentApiEnv(context) == "GCP") {
                    if (props.containsKey("api_GCP")) {
                        return formatApiUrl(props.getProperty("api_GCP"), versionPath, context)
                    }
                }
                if (Preferences.getCurrentApiEnv(context) == "GCP-dev") {
                    if (props.containsKey("api_GCP-dev")) {
                        return formatApiUrl(props.getProperty("api_GCP-dev"), versionPath, context)
                    }
                }
                if (Preferences.getCurrentApiEnv(context) == "Ingles-Test") {
                    if (props.containsKey("api_Ingles-Test")) {
                        return formatApiUrl(props.getProperty("api_Ingles-Test"), versionPath, context)
                    }
                }

                // Reached for unknown environment names, or known ones whose property is absent.
                // The environment string is then treated as a URL.
                return formatApiUrl(Preferences.getCurrentApiEnv(context), versionPath, context)
            }
        }
    }

    /**
     * Asset URLs always take the "/1/" path whatever the URI type. An empty base returns the
     * default before trimming, so a blank but non-empty string is trimmed to "" and still gets the
     * suffix.
     */
    private fun formatAssetUrl(baseUrl: String, context: Context?): String {
        if (baseUrl.isEmpty()) {
            return DEFAULT_ASSET_URL
        }

        var url = baseUrl.trim()

        // The suffix depends only on whether api_version is non-empty, not on its value.
        url += if (apiVersion(context).isNotEmpty()) "/1/" else ""
        // Removes the doubled slash created when the base already ends in "/", but keeps the
        // scheme's "://".
        url = url.replace(DOUBLED_SLASH, "/")

        return url
    }

    /**
     * Same steps as formatAssetUrl, but with the caller's versionPath ("/1/" or "/2/").
     */
    private fun formatApiUrl(baseUrl: String, versionPath: String, context: Context?): String {
        if (baseUrl.isEmpty()) {
            return DEFAULT_API_URL
        }

        var url = baseUrl.trim()

        // The "/1/" or "/2/" path is appended only when the api_version property is non-empty.
        url += if (apiVersion(context).isNotEmpty()) versionPath else ""
        url = url.replace(DOUBLED_SLASH, "/")

        return url
    }

    @JvmStatic
    fun appKey(context: Context?, type: VelrivelURIType): String? {
        checkProperties(context)

        return when(type) {
            VelrivelURIType.ASSET -> {
                if (props.containsKey("asset_key")) props.getProperty("asset_key") else ""
            }
            VelrivelURIType.API -> {
                if (props.containsKey("api_key")) props.getProperty("api_key") else ""
            }
            VelrivelURIType.API_ADHOC -> {
                "YOUR_ADHOC_APP_KEY"
            }
            else -> null
        }
    }

    /**
     * Get value of given key.
     */
    fun getValue(context: Context?, key: String): String? {
        // Unlike the typed accessors below, an absent key gives null rather than "".
        checkProperties(context)

        return if (props.containsKey(key)) {
            props.getProperty(key)
        } else null
    }

    /**
     * The API used by the mobile application (api version).
     */

    private fun apiVersion(context: Context?): String {
        // The value matters only for emptiness. An absent key gives "", which drops the version
        // path from both format helpers.
        checkProperties(context)

        return if (props.containsKey("api_version")) {
            props.getProperty("api_version")
        } else ""
    }

    /**
     * Get api build
     */
    @JvmStatic
    fun apiBuild(context: Context?): String {
        checkProperties(context)

        return if (props.containsKey("api_build")) {
            props.getProperty("api_build")
        } else ""
    }

    /**
     * The analytics tracker ID.
     */
    fun trackerId(context: Context?): String {
        checkProperties(context)

        return if (props.containsKey("analytics_id")) {
            props.getProperty("analytics_id")
        } else ""
    }

    @JvmStatic
    fun firebaseAppId(context: Context?): String {
        checkProperties(context)

        return if (props.containsKey("firebase_app_id")) {
            props.getProperty("firebase_app_id")
        } else {
            ""
        }
    }

    @JvmStatic
    fun useFirebase(context: Context?): Boolean {
        checkProperties(context)

        return if (props.containsKey("use_firebase")) {
            // String.toBoolean is true only for "true", ignoring case, so any other value gives
            // false. An absent key defaults to true.
            props.getProperty("use_firebase").toBoolean()
        } else {
            true
        }
    }

    fun firebaseApiKey(context: Context?): String {
        checkProperties(context)

        // Reads the key exactly as spelled here. An absent key gives "".
        return if (props.containsKey("firebas_api_key")) {
            props.getProperty("firebas_api_key")
        } else {
            ""
        }
    }

    @JvmStatic
    fun splashBackground(context: Context?): String {
        checkProperties(context)

        return if (props.containsKey("splash_background")) {
            props.getProperty("splash_background")
        } else ""
    }

    @JvmStatic
    fun splashLogo(context: Context?): String {
        checkProperties(context)

        return if (props.containsKey("splash_logo")) {
            props.getProperty("splash_logo")
        } else ""
    }

    @JvmStatic
    fun splashColorBackgroundValue(context: Context?): String {
        checkProperties(context)

        return if (props.containsKey("color_background_value")) {
            props.getProperty("color_background_value")
        } else ""
    }

    @JvmStatic
    fun splashColorBackground(context: Context?): Boolean {
        checkProperties(context)

        // An absent key gives false, so the color background is off unless set to "true".
        return if (props.containsKey("color_background")) {
            props.getProperty("color_background").toBoolean()
        } else false
    }

    @JvmStatic
    fun storeSelectorRequired(context: Context?): Boolean {
        // A null context returns false without loading the properties.
        var result = false

        if (context != null) {
            checkProperties(context)

            if (props.containsKey("store_selector")) {
                // An absent key keeps the false default, and any value other than "true" gives
                // false.
                result = props.getProperty("store_selector").toBoolean()
            }
        }

        return result
    }

    @JvmStatic
    fun hideStoreTitle(context: Context?): Boolean {
        var result = false

        // Same null-context rule as storeSelectorRequired: with no context the properties are
        // never loaded.
        if (context != null) {
            checkProperties(context)

            if (props.containsKey("hideStoreTitle")) {
                result = props.getProperty("hideStoreTitle").toBoolean()
            }
        }

        return result
    }

    fun hideCategoriesCount(context: Context?): Boolean {
        var result = false

        // Same null-context rule: with no context the result is false.
        if (context != null) {
            checkProperties(context)

            if (props.containsKey("hideCategoriesCount")) {
                result = props.getProperty("hideCategoriesCount").toBoolean()
            }
        }

        return result
    }

    @JvmStatic
    fun assetKey(context: Context?): String {
        checkProperties(context)

        val key = if (props.containsKey("asset_key")) {
            props.getProperty("asset_key")
        } else ""

        // An absent key and an empty value both yield the placeholder string, so callers never
        // receive "".
        return if (key.isEmpty()) "YOUR_ASSET_KEY"
        else key
    }
    
    @JvmStatic
    fun onesignalAppId(context: Context?): String {
        checkProperties(context)

        return if (props.containsKey("ONESIGNAL_APP_ID")) {
            // Strips every double-quote character. For example, a stored value of "\"abc\""
            // becomes abc.
            props.getProperty("ONESIGNAL_APP_ID").replace(Regex("\""), "")
        } else ""
    }

    @JvmStatic
    fun crashlyticsIsEnabled(context: Context?): Boolean {
        // Crashlytics counts as disabled for a null context, an absent key, or any value other
        // than "true".
        var result = false

        if (context != null) {
            checkProperties(context)

            if (props.containsKey("is_crashlytics_enabled")) {
                result = props.getProperty("is_crashlytics_enabled").toBoolean()
            }
        }

        return result
    }

}
