/*
 * Moshi model for destination UTM data; both JSON fields are optional and default to null.
 */
package com.pelnono.network.apirepresentation

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DestinationUtmsApiRepresentation(
    @Json(name = "thread_list")
    val threadList: String? = null,
    @Json(name = "referrer")
    val referrer: String? = null
)
