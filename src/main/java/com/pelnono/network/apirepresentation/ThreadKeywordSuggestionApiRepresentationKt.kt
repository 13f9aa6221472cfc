/*
 * Maps the network representation onto si.ThreadKeywordSuggestion by flattening the suggested
 * settings into keyword fields, and maps an Iterable element by element into a List.
 */
package com.pelnono.network.apirepresentation

import si.ThreadKeywordSuggestion

internal fun ThreadKeywordSuggestionApiRepresentation.toData() = ThreadKeywordSuggestion(
    keywordHash = hash,
    keywordLabel = suggestedKeyword.label,
    keywordTemperature = suggestedKeyword.temperature,
    keywordIsInstant = suggestedKeyword.instantEmail,
    keywordMatchingSubscribedKeyword = subscribedKeyword?.let {
        // Takes its hash from the outer suggestion, because the subscribed part carries only an
        // id.
        ThreadKeywordSuggestion.Subscribed(
            hash = hash,
            label = it.label,
            temperature = it.temperature,
            isInstant = it.instantEmail,
            keywordId = it.id
        )
    }
)

internal fun Iterable<ThreadKeywordSuggestionApiRepresentation>.toData() = map { it.toData() }
