package com.zm.common.repository.http.okhttp

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * One answer of the app server. [data] is the whole body as received; the server wraps every answer
 * in the envelope {error_code, error_message, data}, read here as [errorCode], [errorMessage] and
 * [payload] (configs.get/getArray/getErrorCode/getErrorMessage read these).
 */
class HttpResponse(val httpCode: Int, val data: String?) {
    private val envelope: JsonObject? =
        runCatching { JsonParser.parseString(data ?: "").takeIf { it.isJsonObject }?.asJsonObject }.getOrNull()

    /** The envelope's error_code; null when the body is no envelope. */
    val errorCode: Int? = envelope?.get("error_code")?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }

    /** The envelope's error_message; "" when there is none. */
    val errorMessage: String = envelope?.get("error_message")?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    /** The envelope's data; null when missing or JSON null. */
    val payload: JsonElement? = envelope?.get("data")?.takeIf { !it.isJsonNull }

    override fun toString(): String = "HttpResponse(http=$httpCode, error_code=$errorCode, error_message=$errorMessage, body=$data)"
}
