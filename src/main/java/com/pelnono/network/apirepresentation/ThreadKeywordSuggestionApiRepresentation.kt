/*
 * Describes one keyword suggestion received as JSON and keyed by keyword_hash. The suggested
 * settings must be present, while the subscribed settings, which add a keyword_id, may be null.
 * The @Json names map snake_case keys onto the Kotlin properties, and @JsonClass lets Moshi use a
 * dedicated adapter for the class.
 */
package com.pelnono.network.apirepresentation

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ThreadKeywordSuggestionApiRepresentation(
    @Json(name = "keyword_hash")
    val hash: String,
    @Json(name = "suggested_configuration")
    val suggestedKeyword: SuggestedKeywordApiRepresentation,
    @Json(name = "subscribed_configuration")
    val subscribedKeyword: SubscribedKeywordApiRepresentation?
){
    @JsonClass(generateAdapter = true)
    data class SuggestedKeywordApiRepresentation(
        @Json(name = "label") val label: String,
        @Json(name = "temperature") val temperature: Int,
        @Json(name = "instant_email") val instantEmail: Boolean
    )

    @JsonClass(generateAdapter = true)
    data class SubscribedKeywordApiRepresentation(
        @Json(name = "keyword_id") val id: Long,
        @Json(name = "label") val label: String,
        @Json(name = "temperature") val temperature: Int,
        @Json(name = "instant_email") val instantEmail: Boolean
    )
}
