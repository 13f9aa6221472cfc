/*
 * Reads and writes ThreadKeywordSuggestionApiRepresentation as a JSON object for Moshi. The
 * adapters for each field are taken from the Moshi instance once, at construction, and reused by
 * both fromJson and toJson. fromJson collects each known key into a nullable local, skips unknown
 * keys, and builds the object only after endObject. A required key that never appears therefore
 * fails with missingProperty, while an explicit null fails at once with unexpectedNull. toJson
 * writes all three keys in a fixed order.
 */
package com.pelnono.network.apirepresentation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ThreadKeywordSuggestionApiRepresentationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ThreadKeywordSuggestionApiRepresentation>() {
    /**
     * The order matters because selectName returns the position of the matched name, and those
     * positions are the 0, 1 and 2 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("keyword_hash",
        "suggested_configuration", "subscribed_configuration")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "hash")

    private val suggestedKeywordApiRepresentationAdapter: JsonAdapter<ThreadKeywordSuggestionApiRepresentation.SuggestedKeywordApiRepresentation>
            = moshi.adapter(ThreadKeywordSuggestionApiRepresentation.SuggestedKeywordApiRepresentation::class.java,
        emptySet(), "suggestedKeyword")

    private val nullableSubscribedKeywordApiRepresentationAdapter:
            JsonAdapter<ThreadKeywordSuggestionApiRepresentation.SubscribedKeywordApiRepresentation?> =
        moshi.adapter(ThreadKeywordSuggestionApiRepresentation.SubscribedKeywordApiRepresentation::class.java,
            emptySet(), "subscribedKeyword")

    override fun fromJson(reader: JsonReader): ThreadKeywordSuggestionApiRepresentation {
        var hash: String? = null
        var suggestedKeyword: ThreadKeywordSuggestionApiRepresentation.SuggestedKeywordApiRepresentation? = null
        var subscribedKeyword: ThreadKeywordSuggestionApiRepresentation.SubscribedKeywordApiRepresentation? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch just reassigns its local, so a key repeated in the input keeps its last
            // value.
            when (reader.selectName(options)) {
                0 -> hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "keyword_hash", reader)
                1 -> suggestedKeyword = suggestedKeywordApiRepresentationAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("suggestedKeyword", "suggested_configuration", reader)
                // The result is stored without a null check, so this key may hold null, and the
                // local also stays null if the key is absent.
                2 -> subscribedKeyword = nullableSubscribedKeywordApiRepresentationAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // For example, with
                    // {"keyword_hash":"h","x":1,"suggested_configuration":{...}}, x is skipped
                    // here and subscribedKeyword ends as null.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ThreadKeywordSuggestionApiRepresentation(
            hash = hash ?: throw Util.missingProperty("hash", "keyword_hash", reader),
            suggestedKeyword = suggestedKeyword ?: throw Util.missingProperty("suggestedKeyword",
                "suggested_configuration", reader),
            subscribedKeyword = subscribedKeyword
        )
    }

    override fun toJson(writer: JsonWriter, value: ThreadKeywordSuggestionApiRepresentation?) {
        if (value == null) {
            // A null top-level value is refused, so callers that write nullable values must wrap
            // this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("keyword_hash")
        stringAdapter.toJson(writer, value.hash)
        writer.name("suggested_configuration")
        suggestedKeywordApiRepresentationAdapter.toJson(writer, value.suggestedKeyword)
        writer.name("subscribed_configuration")
        nullableSubscribedKeywordApiRepresentationAdapter.toJson(writer, value.subscribedKeyword)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ThreadKeywordSuggestionApiRepresentation)"
    }
}
