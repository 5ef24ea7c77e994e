/*
 * Reads saved environment names and the saved store configuration from the default
 * SharedPreferences through one string lookup that tolerates a null context. The environment
 * getters turn a missing value into an empty string, and the configuration getter turns one into
 * null.
 */
package com.velrivel.android.consumer.utils

import android.content.Context
import android.preference.PreferenceManager
import com.velrivel.android.consumer.model.StoreConfiguration
import com.google.gson.JsonParser

/**
 * The user's choices that the app saved in its default SharedPreferences.
 */
object Preferences {

    private const val CURRENT_API_ENV = "current_api_env"
    private const val CURRENT_ASSET_ENV = "current_asset_env"
    private const val STORE_CONFIGURATION = "store_configuration"

    /**
     * A null context is handled like an absent key: it gives null instead of throwing.
     */
    private fun getString(context: Context?, key: String): String? {
        if (context == null) return null
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)
    }

    fun getCurrentApiEnv(context: Context?): String {
        return getString(context, CURRENT_API_ENV) ?: ""
    }

    fun getCurrentAssetEnv(context: Context?): String {
        return getString(context, CURRENT_ASSET_ENV) ?: ""
    }

    /**
     * The store configuration saved as a JSON text, or null when none is saved.
     */
    fun getStoreConfiguration(context: Context?): StoreConfiguration? {
        // The saved text must be one JSON object, such as {"wordpress":{"url":...}}, because
        // asJsonObject is applied to whatever is parsed.
        val json = getString(context, STORE_CONFIGURATION) ?: return null
        return StoreConfiguration(JsonParser.parseString(json).asJsonObject)
    }
}
