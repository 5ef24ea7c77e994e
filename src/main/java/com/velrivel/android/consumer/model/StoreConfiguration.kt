package com.velrivel.android.consumer.model

import com.google.gson.JsonObject

/**
 * The store configuration the app saved, as its JSON object.
 */
class StoreConfiguration(val json: JsonObject?)
