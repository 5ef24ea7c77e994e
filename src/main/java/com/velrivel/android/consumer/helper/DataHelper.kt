/*
 * Reports whether a string is null or has no characters, using Kotlin's isNullOrEmpty.
 */
package com.velrivel.android.consumer.helper

object DataHelper {

    fun isNullOrEmpty(value: String?): Boolean {
        return value.isNullOrEmpty()
    }
}
