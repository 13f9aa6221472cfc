package tracking

import com.pelnono.analytics.model.OcularContext
import org.json.JSONObject

/** A screen's analytics properties, sent as its OcularContext. */
class TrackingProperties {
    private val properties = LinkedHashMap<String, Any>()

    /**
     * Value comes before key. A repeated key replaces its value but keeps its first position.
     */
    fun put(value: Any, key: String) = apply { properties[key] = value }

    /**
     * The properties are serialized as one JSON object string, in insertion order.
     */
    fun toOcularContext() = OcularContext(JSONObject(properties).toString())
}
