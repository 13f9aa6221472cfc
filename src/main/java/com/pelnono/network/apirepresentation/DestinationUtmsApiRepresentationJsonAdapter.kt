/*
 * Reads and writes DestinationUtmsApiRepresentation as JSON for Moshi. fromJson matches each name
 * against options by index and reads both values through one shared nullable string adapter, while
 * a bitmask records which fields appeared. When both fields are present it calls the primary
 * constructor. Otherwise it uses the synthetic defaults constructor, which it looks up by
 * reflection once and caches. toJson writes both names in a fixed order.
 */
package com.pelnono.network.apirepresentation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DestinationUtmsApiRepresentationJsonAdapter(moshi: Moshi) :
    JsonAdapter<DestinationUtmsApiRepresentation>() {
    /**
     * The index order here must match the when branches below: 0 is thread_list and 1 is referrer.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("thread_list", "referrer")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "threadList")

    @Volatile
    private var constructorRef: Constructor<DestinationUtmsApiRepresentation>? = null

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("DestinationUtmsApiRepresentation")
        append(')')
    }

    override fun fromJson(reader: JsonReader): DestinationUtmsApiRepresentation {
        var threadList: String? = null
        var referrer: String? = null
        // Each cleared bit marks a field that was read from the JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options.
            when (reader.selectName(options)) {
                0 -> {
                    threadList = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    referrer = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, meaning both fields were read. If only referrer was
        // read, the mask is -3 and the reflective path runs.
        if (mask0 == -4) {
            return DestinationUtmsApiRepresentation(
                threadList = threadList,
                referrer = referrer
            )
        }
        // Missing fields take their default values through the synthetic constructor.
        val localConstructor = constructorRef
            ?: DestinationUtmsApiRepresentation::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The set bits in the mask tell the constructor which parameters take defaults. The
        // trailing null fills the marker parameter.
        return localConstructor.newInstance(threadList, referrer, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: DestinationUtmsApiRepresentation?) {
        // A null value throws here; nullable values need nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("thread_list")
        nullableStringAdapter.toJson(writer, value.threadList)
        writer.name("referrer")
        nullableStringAdapter.toJson(writer, value.referrer)
        writer.endObject()
    }
}
