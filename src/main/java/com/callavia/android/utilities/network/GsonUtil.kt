/*
 * Null-tolerant readers for a Gson JsonObject. Each getter returns a type default (empty string,
 * false, zero, or an empty object or array) when the key is absent or its value cannot be
 * converted, so parsing code never has to catch exceptions. The two-argument forms at the end
 * extend the same defaults to a null object.
 */
package com.callavia.android.utilities.network

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

fun JsonObject.getString(key: String) = when {
    // A present key holding JSON null, an object or an array throws inside runCatching and falls
    // back to "". A number is converted instead, so {"n":5} read with getString("n") gives "5".
    has(key).not() -> ""
    else -> kotlin.runCatching { get(key).asString }.getOrDefault("")
}

fun JsonObject.getBoolean(key: String) = when {
    has(key).not() -> false
    else -> kotlin.runCatching { get(key).asBoolean }.getOrDefault(false)
}

fun JsonObject.getInt(key: String) = when {
    has(key).not() -> 0
    else -> kotlin.runCatching { get(key).asInt }.getOrDefault(0)
}

fun JsonObject.getLong(key: String) = when {
    has(key).not() -> 0L
    else -> kotlin.runCatching { get(key).asLong }.getOrDefault(0L)
}

fun JsonObject.getDouble(key: String) = when {
    has(key).not() -> 0.0
    else -> kotlin.runCatching { get(key).asDouble }.getOrDefault(0.0)
}

fun JsonObject.getJsonObject(key: String) = when {
    has(key).not() -> JsonObject()
    else -> kotlin.runCatching { get(key).asJsonObject }.getOrDefault(JsonObject())
}

fun JsonObject.getJsonArray(key: String) = when {
    has(key).not() -> JsonArray()
    else -> kotlin.runCatching {
        get(key).asJsonArray
    }.getOrDefault(JsonArray())
}

fun JsonObject.getStringArray(key: String): List<String> {
    val items: MutableList<String> = mutableListOf()
    // Null entries are skipped and other elements are converted with asString. A missing key, or a
    // key that is not an array, yields an empty list.
    getJsonArray(key).forEach { item ->
        when (item){
            is JsonNull -> null
            else -> {
                items.add(item.asString)
            }

        }
    }
    return items
}

/** Two-argument forms of the getters above; a null object reads as empty. */
@JvmName("getStringOf") fun getString(json: JsonObject?, key: String) = json?.getString(key) ?: ""
@JvmName("getIntOf") fun getInt(json: JsonObject?, key: String) = json?.getInt(key) ?: 0
@JvmName("getJsonObjectOf") fun getJsonObject(json: JsonObject?, key: String) = json?.getJsonObject(key) ?: JsonObject()
@JvmName("getJsonArrayOf") fun getJsonArray(json: JsonObject?, key: String) = json?.getJsonArray(key) ?: JsonArray()
