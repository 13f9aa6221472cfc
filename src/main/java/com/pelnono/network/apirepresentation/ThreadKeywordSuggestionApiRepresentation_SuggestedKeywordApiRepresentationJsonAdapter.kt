/*
 * Converts a suggested-keyword JSON object with the keys "label", "temperature" and
 * "instant_email" to and from
 * ThreadKeywordSuggestionApiRepresentation.SuggestedKeywordApiRepresentation. It uses one delegate
 * adapter per field type, each taken from the Moshi instance when the adapter is built. Reading
 * stores each known key in a nullable local, skips unknown keys, and then requires all three
 * values before it builds the object. Writing emits the same three keys in a fixed order.
 */
package com.pelnono.network.apirepresentation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ThreadKeywordSuggestionApiRepresentation_SuggestedKeywordApiRepresentationJsonAdapter(moshi: Moshi) : JsonAdapter<ThreadKeywordSuggestionApiRepresentation.SuggestedKeywordApiRepresentation>() {
    /**
     * The order of these names fixes the indices that selectName returns: 0 for label, 1 for
     * temperature, 2 for instant_email, and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("label", "temperature", "instant_email")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "label")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "temperature")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "instantEmail")

    override fun toString(): String =
            buildString(80) {
                    append("GeneratedJsonAdapter(").append("ThreadKeywordSuggestionApiRepresentation.SuggestedKeywordApiRepresentation").append(')') }

    override fun fromJson(reader: JsonReader): ThreadKeywordSuggestionApiRepresentation.SuggestedKeywordApiRepresentation {
        var label: String? = null
        var temperature: Int? = null
        var instantEmail: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch overwrites its local, so a key that appears twice keeps its last value.
            // An explicit JSON null throws at once instead of counting as an absent key.
            when (reader.selectName(this.options)) {
                0 -> label = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("label", "label", reader)
                1 -> temperature = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("temperature", "temperature", reader)
                2 -> instantEmail = this.booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("instantEmail", "instant_email", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked only after the whole object has been read. For example,
        // {"label":"x","temperature":5} fails with a missing-property error for
        // instantEmail/instant_email.
        return ThreadKeywordSuggestionApiRepresentation.SuggestedKeywordApiRepresentation(
                label ?: throw Util.missingProperty("label", "label", reader),
                temperature ?: throw Util.missingProperty("temperature",
                "temperature", reader),
                instantEmail ?: throw Util.missingProperty("instantEmail",
                "instant_email", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ThreadKeywordSuggestionApiRepresentation.SuggestedKeywordApiRepresentation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The key spellings match the options the reader accepts, so anything written here can be
        // read back by fromJson.
        writer.beginObject()
        writer.name("label")
        this.stringAdapter.toJson(writer, value.label)

        writer.name("temperature")
        this.intAdapter.toJson(writer, value.temperature)

        writer.name("instant_email")
        this.booleanAdapter.toJson(writer, value.instantEmail)

        writer.endObject()
    }
}
