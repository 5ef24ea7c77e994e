/*
 * Robolectric tests of how AppProperties builds URLs, keys and flags. It combines the bundled
 * properties file with values written to the default SharedPreferences under the same keys that
 * Preferences reads. Most tests save preferences first and then check the resulting URL. One test
 * swaps in empty properties to show each fallback default.
 */
package com.velrivel.android.consumer.api.utils

import android.content.Context
import android.preference.PreferenceManager
import com.velrivel.android.consumer.api.utils.AppProperties.VelrivelURIType
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPropertiesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun loadProperties() {
        // The first call with a context loads the shipped superbear.properties for the process.
        AppProperties.apiBuild(context)
    }

    /**
     * commit writes synchronously, so the value is already stored when the next AppProperties call
     * reads it back.
     */
    private fun save(key: String, value: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit()
    }

    @Test
    fun okhttpCacheIsTenMiBInTheCacheDir() {
        val cache = AppProperties.okhttpCache(context)
        // 10 × 1024 × 1024 = 10485760 bytes.
        assertEquals(10L * 1024 * 1024, cache.maxSize())
        assertEquals(context.cacheDir, cache.directory)
    }

    @Test
    fun apiUriUsesTheBundledEnvironmentWhenNoneIsSaved() {
        assertEquals("https://api.grocer.example/1/", AppProperties.apiUri(context, VelrivelURIType.API))
        assertEquals("https://api.grocer.example/2/", AppProperties.apiUri(context, VelrivelURIType.API_2))
        // API_ADHOC is expected to resolve to the same version 1 base URL as API.
        assertEquals("https://api.grocer.example/1/", AppProperties.apiUri(context, VelrivelURIType.API_ADHOC))
    }

    @Test
    fun assetUriUsesTheBundledEnvironmentWhenNoneIsSaved() {
        assertEquals("https://asset.grocer.example/1/", AppProperties.apiUri(context, VelrivelURIType.ASSET))
    }

    @Test
    fun savedEnvironmentNameChoosesItsUrl() {
        save("current_api_env", "dte2")
        save("current_asset_env", "GCP-dev")
        // The saved names are looked up rather than used as text, so the mixed-case "GCP-dev"
        // still yields the lowercase gcp-dev host.
        assertEquals("https://dte2-api.grocer.example/2/", AppProperties.apiUri(context, VelrivelURIType.API_2))
        assertEquals("https://gcp-dev-asset.grocer.example/1/", AppProperties.apiUri(context, VelrivelURIType.ASSET))
    }

    @Test
    fun baseUrlKeepsTheSchemeSlashesAndFoldsOnlyTheOneBeforeTheVersionPath() {
        // Text that names no environment is itself the base URL.
        save("current_api_env", "https://custom-api.grocer.example/")
        save("current_asset_env", "https://custom-asset.grocer.example/")
        assertEquals("https://custom-api.grocer.example/2/", AppProperties.apiUri(context, VelrivelURIType.API_2))
        assertEquals("https://custom-asset.grocer.example/1/", AppProperties.apiUri(context, VelrivelURIType.ASSET))
    }

    @Test
    fun wordpressUriComesFromTheSavedStoreConfiguration() {
        save("store_configuration", """{"wordpress":{"url":"https://blog.grocer.example"}}""")
        // The expected URL is the saved url with "/wp-json/velrivel/v1/" appended.
        assertEquals("https://blog.grocer.example/wp-json/velrivel/v1/",
            AppProperties.apiUri(context, VelrivelURIType.WORDPRESS))
    }

    @Test
    fun wordpressUriFallsBackToTheDemoWithoutAWordpressUrl() {
        val demo = "https://demo.grocer.example/wp-json/velrivel/v1/"
        // The same demo URL is expected both with no saved configuration and with one whose
        // wordpress object has no url.
        assertEquals(demo, AppProperties.apiUri(context, VelrivelURIType.WORDPRESS))
        save("store_configuration", """{"wordpress":{"title":"Blog"}}""")
        assertEquals(demo, AppProperties.apiUri(context, VelrivelURIType.WORDPRESS))
    }

    @Test
    fun keysComeFromTheBundledProperties() {
        assertEquals("example-api-key", AppProperties.appKey(context, VelrivelURIType.API))
        assertEquals("example-asset-key", AppProperties.appKey(context, VelrivelURIType.ASSET))
        assertEquals("YOUR_ADHOC_APP_KEY", AppProperties.appKey(context, VelrivelURIType.API_ADHOC))
        // API_2 has no bundled key, so appKey returns null here. With empty properties, API
        // instead gives "".
        assertNull(AppProperties.appKey(context, VelrivelURIType.API_2))
        // assetKey is expected to match appKey for ASSET.
        assertEquals("example-asset-key", AppProperties.assetKey(context))
    }

    @Test
    fun getValueReadsAnyBundledKey() {
        assertEquals("https://preprod3-api.grocer.example", AppProperties.getValue(context, "api_pre_prod_api_3"))
        // getValue returns null for an absent key and does not substitute a default.
        assertNull(AppProperties.getValue(context, "no_such_key"))
        assertEquals("100", AppProperties.apiBuild(context))
    }

    @Test
    fun serviceSettingsComeFromTheBundledProperties() {
        assertEquals("UA-000000-1", AppProperties.trackerId(context))
        assertEquals("1:000000000000:android:0000000000000000", AppProperties.firebaseAppId(context))
        // The bundled value turns Firebase off, but the default with empty properties is true.
        assertFalse(AppProperties.useFirebase(context))
        assertEquals("example-firebase-api-key", AppProperties.firebaseApiKey(context))
        assertEquals("00000000-0000-0000-0000-000000000000", AppProperties.onesignalAppId(context))
        assertTrue(AppProperties.crashlyticsIsEnabled(context))
    }

    @Test
    fun splashSettingsComeFromTheBundledProperties() {
        assertEquals("splash_background", AppProperties.splashBackground(context))
        assertEquals("splash_logo", AppProperties.splashLogo(context))
        assertEquals("#FF2E7D32", AppProperties.splashColorBackgroundValue(context))
        assertTrue(AppProperties.splashColorBackground(context))
    }

    @Test
    fun storeScreenFlagsComeFromTheBundledProperties() {
        assertTrue(AppProperties.storeSelectorRequired(context))
        assertFalse(AppProperties.hideStoreTitle(context))
        assertTrue(AppProperties.hideCategoriesCount(context))
    }

    @Test
    fun nullContextReadsNoPreferencesAndTurnsFlagsOff() {
        save("current_api_env", "dte1")
        // With a null context the saved "dte1" is ignored and the bundled API URL is used.
        assertEquals("https://api.grocer.example/1/", AppProperties.apiUri(null, VelrivelURIType.API))
        // Both flags are true in the bundled file, so false here comes only from the missing
        // context.
        assertFalse(AppProperties.storeSelectorRequired(null))
        assertFalse(AppProperties.crashlyticsIsEnabled(null))
    }

    @Test
    fun missingKeysGiveTheDefaults() {
        // Reflection replaces the private static props with empty Properties, and the finally
        // block restores the shipped ones so later tests still see them.
        val field = AppProperties::class.java.getDeclaredField("props").apply { isAccessible = true }
        val shipped = field.get(null)
        field.set(null, Properties())
        try {
            // With no properties, the expected URLs carry no version path at all.
            assertEquals("https://api.grocer.example", AppProperties.apiUri(context, VelrivelURIType.API))
            assertEquals("https://asset.grocer.example", AppProperties.apiUri(context, VelrivelURIType.ASSET))
            // A saved name whose key is missing is used as the URL itself.
            save("current_api_env", "dte1")
            // The name "dte1" finds no matching key, so the text itself is returned unchanged.
            assertEquals("dte1", AppProperties.apiUri(context, VelrivelURIType.API))
            assertEquals("", AppProperties.appKey(context, VelrivelURIType.API))
            assertEquals("YOUR_ASSET_KEY", AppProperties.assetKey(context))
            assertTrue(AppProperties.useFirebase(context))
        } finally {
            field.set(null, shipped)
        }
    }
}
