/*
 * Reads typed values from a Gson JsonObject that may be null, falling back to a caller-supplied
 * default when the receiver is null, the key is empty or absent, or conversion throws;
 * addAllProperties writes a string map into one. Each getter guards first, checks has(key),
 * converts inside a try and prints any Throwable.
 */
package com.lib.base.util.ktx

import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.lib.base.util.JsonUtils2

/**
 * A failure midway leaves the entries already added in place, and a key already present in the
 * object is overwritten by addProperty.
 */
fun JsonObject.addAllProperties(sets: Map<String, String>?) {
    if (sets == null) {
        return
    }
    try {
        sets.entries.forEach {
            this.addProperty(it.key, it.value)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

fun JsonObject?.getBoolean(key: String, defValue: Boolean = false): Boolean {
    var value = defValue
    if (this == null || this.isJsonNull || this.isJsonArray || TextUtils.isEmpty(key)) {
        return value
    }
    try {
        if (this.has(key)) {
            // If the Gson accessor throws for the stored value, the catch keeps defValue, so a
            // present but unconvertible key reads the same as a missing one.
            value = this.get(key).asBoolean
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return value
}

fun JsonObject?.getDouble(key: String, defValue: Double = 0.0): Double {
    var value = defValue
    if (this == null || this.isJsonNull || this.isJsonArray || TextUtils.isEmpty(key)) {
        return value
    }
    try {
        if (this.has(key)) {
            value = this.get(key).asDouble
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return value
}

fun JsonObject?.getFloat(key: String, defValue: Float = 0f): Float {
    var value = defValue
    if (this == null || this.isJsonNull || this.isJsonArray || TextUtils.isEmpty(key)) {
        return value
    }
    try {
        if (this.has(key)) {
            value = this.get(key).asFloat
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return value
}

fun JsonObject?.getInt(key: String, defValue: Int = 0): Int {
    var value = defValue
    if (this == null || this.isJsonNull || this.isJsonArray || TextUtils.isEmpty(key)) {
        return value
    }
    try {
        if (this.has(key)) {
            value = this.get(key).asInt
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return value
}

fun JsonObject?.getJsonObject(key: String, defValue: JsonObject? = null): JsonObject? {
    var value = defValue
    if (this == null || this.isJsonNull || this.isJsonArray || TextUtils.isEmpty(key)) {
        return value
    }
    try {
        if (this.has(key)) {
            val element: JsonElement = this.get(key)
            // A JSON null or array value keeps defValue without an exception; a primitive still
            // reaches asJsonObject, which throws and is caught.
            if (!element.isJsonNull && !element.isJsonArray) {
                value = element.asJsonObject
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return value
}

fun JsonObject?.getLong(key: String, defValue: Long = 0): Long {
    var value = defValue
    if (this == null || this.isJsonNull || this.isJsonArray || TextUtils.isEmpty(key)) {
        return value
    }
    try {
        if (this.has(key)) {
            value = this.get(key).asLong
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return value
}

fun JsonObject?.getString(key: String, defValue: String? = ""): String? {
    var value = defValue
    if (this == null || this.isJsonNull || this.isJsonArray || TextUtils.isEmpty(key)) {
        return value
    }
    try {
        if (this.has(key)) {
            // A number or boolean is returned as its text, e.g. 5 becomes "5".
            value = this.get(key).asString
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return value
}

fun JsonObject?.getStringArray(key: String, defValue: Array<String>? = null): Array<String>? {
    var value = defValue
    // This guard has no isJsonArray check; a value under key that is not an array makes
    // asJsonArray throw, leaving defValue.
    if (this == null || this.isJsonNull || TextUtils.isEmpty(key)) {
        return value
    }
    try {
        if (this.has(key)) {
            val list = ArrayList<String>()
            // Each element is stored as its JSON text from toString, so ["a",1] yields "a" with
            // its quotes kept, and 1.
            this.get(key).asJsonArray.forEachIndexed { index, jsonElement ->
                list.add(index, jsonElement.toString())
            }
            value = list.toTypedArray()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return value
}

private fun JsonObject?.hasPresentKey(key: String): Boolean {
    if (this == null || this.isJsonNull || this.isJsonArray || TextUtils.isEmpty(key)) {
        return false
    }
    return this.has(key)
}

/**
 * A null or malformed string is passed on as is; JsonUtils2 decides what comes back.
 */
fun String?.parseJsonObject(): JsonObject? = JsonUtils2.fromJson(this, JsonObject::class.java)
