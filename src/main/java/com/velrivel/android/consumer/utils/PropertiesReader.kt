/*
 * Loads an asset file into a fresh Properties on each call; a null context throws at the !!, and
 * use closes the stream.
 */
package com.velrivel.android.consumer.utils

import android.content.Context
import java.util.Properties

class PropertiesReader(private val context: Context?) {

    /**
     * Loads the named file from the app's assets.
     */
    fun getProperties(fileName: String): Properties {
        val properties = Properties()
        context!!.assets.open(fileName).use { properties.load(it) }
        return properties
    }
}
