package com.netease.mail.dealer.fundamental.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject

/**
 * Turns org.json objects and JSON text into Gson objects for Retrofit request bodies.
 */
object JsonHelper {

    fun parseJson(json: JSONObject): JsonObject = parseJson(json.toString())

    fun parseJson(json: String): JsonObject = JsonParser().parse(json).asJsonObject
}
