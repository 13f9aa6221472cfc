/*
 * Reads and writes the subscribed keyword settings as a JSON object whose keys keyword_id, label,
 * temperature and instant_email are all required. One adapter per field type is taken from Moshi
 * at construction. fromJson fills a nullable local for each key and skips unknown keys. An
 * explicit null throws unexpectedNull at once, and after endObject any key that never appeared
 * throws missingProperty. toJson writes the four keys in the same order and refuses a null value.
 */
package com.pelnono.network.apirepresentation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ThreadKeywordSuggestionApiRepresentation_SubscribedKeywordApiRepresentationJsonAdapter(
    moshi: Moshi
) :
    JsonAdapter<ThreadKeywordSuggestionApiRepresentation.SubscribedKeywordApiRepresentation>() {
    /**
     * Indexes 0 to 3 here match the branches in fromJson, so reordering one without the other
     * would assign values to the wrong fields.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("keyword_id", "label", "temperature", "instant_email")

    private val longAdapter: JsonAdapter<Long> =
            moshi.adapter(Long::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "label")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, emptySet(), "temperature")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "instantEmail")

    override fun fromJson(reader: JsonReader):
            ThreadKeywordSuggestionApiRepresentation.SubscribedKeywordApiRepresentation {
        var id: Long? = null
        var label: String? = null
        var temperature: Int? = null
        var instantEmail: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Each branch reassigns its local, so a repeated key keeps the last value.
                0 -> id = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "keyword_id", reader)
                1 -> label = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("label", "label", reader)
                2 -> temperature = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("temperature", "temperature", reader)
                3 -> instantEmail = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("instantEmail", "instant_email", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole nested object or array, so unknown structured
                    // fields are tolerated too.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"keyword_id":7,"label":"a","temperature":2} arrives here with instantEmail
        // still null, so missingProperty is thrown for instantEmail. Adding "instant_email":true
        // yields an object with id 7.
        return ThreadKeywordSuggestionApiRepresentation.SubscribedKeywordApiRepresentation(
                id = id ?: throw Util.missingProperty("id", "keyword_id", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                temperature = temperature ?:
                    throw Util.missingProperty("temperature", "temperature", reader),
                instantEmail = instantEmail ?:
                    throw Util.missingProperty("instantEmail", "instant_email", reader)
            )
    }

    override fun toJson(writer: JsonWriter,
        value: ThreadKeywordSuggestionApiRepresentation.SubscribedKeywordApiRepresentation?) {
        if (value == null) {
            // A nullSafe() wrapper deals with null before this adapter is reached, as the message
            // says.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("keyword_id")
        longAdapter.toJson(writer, value.id)
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.name("temperature")
        intAdapter.toJson(writer, value.temperature)
        writer.name("instant_email")
        booleanAdapter.toJson(writer, value.instantEmail)
        writer.endObject()
    }

    override fun toString(): String =
            "GeneratedJsonAdapter(ThreadKeywordSuggestionApiRepresentation.SubscribedKeywordApiRepresentation)"
}
