/*
 * Builds thread rows for list adapters. Every variant wraps the same ThreadDataHolder, which
 * parseThread builds from an API JSON object. A row's identity is the holder's id. Content
 * equality needs the same concrete variant and an equal holder, so a deal switching between
 * regular and promoted counts as a change. Deals and discussions are savable; feedback threads are
 * not.
 */
package bp

import com.pelnono.presentation.thread.ThreadType
import en.ListItem
import org.json.JSONObject

/** A thread row: a deal (or voucher), a discussion or a feedback thread, regular or promoted. */
sealed class ThreadDisplayModel : ListItem {
    abstract val data: ThreadDataHolder
    override val id get() = data.id
    /**
     * The Java class must match: Deal.Regular and Deal.Promoted with equal data are not
     * content-equal.
     */
    override fun isContentEqual(otherItem: Any?) = otherItem is ThreadDisplayModel && otherItem.javaClass == javaClass && otherItem.data == data

    /** What a row shows and its actions need. vote is the viewer's: 1 up, -1 down, 0 none. */
    data class ThreadDataHolder(
        override val id: Long, val typeId: Long, val title: String, val merchantName: String?, val price: Double?,
        val nextBestPrice: Double?, val temperature: Long, val vote: Int, override val bookmarked: Boolean, val expired: Boolean,
        val pinned: Boolean, val commentCount: Long, val imageUrl: String?, override val link: String?, val voucherCode: String?,
        val posted: Long, val username: String
    ) : Deal.Base.DataHolder

    /**
     * The id and bookmarked flag that savable rows share; Deal.Base.DataHolder adds the link on
     * top.
     */
    sealed class SavableThread : ThreadDisplayModel() {
        object Base {
            interface DataHolder {
                val id: Long
                val bookmarked: Boolean
            }
        }
    }

    sealed class Deal : SavableThread() {
        object Base {
            interface DataHolder : SavableThread.Base.DataHolder {
                val link: String?
            }
        }

        data class Regular(override val data: ThreadDataHolder) : Deal()
        data class Promoted(override val data: ThreadDataHolder) : Deal()
    }

    sealed class Discussion : SavableThread() {
        data class Regular(override val data: ThreadDataHolder) : Discussion()
        data class Promoted(override val data: ThreadDataHolder) : Discussion()
    }

    sealed class Feedback : ThreadDisplayModel() {
        data class Regular(override val data: ThreadDataHolder) : Feedback()
        data class Promoted(override val data: ThreadDataHolder) : Feedback()
    }
}

/**
 * parseThread looks types up with getValue, so a type outside these four keys throws
 * NoSuchElementException. Likewise, a missing id, type or title throws JSONException, since those
 * use get*. A missing or non-numeric price gives NaN from optDouble, which parseThread turns into
 * null.
 */
private val TYPE_IDS = mapOf("deal" to ThreadType.DEAL.id, "voucher" to ThreadType.VOUCHER.id, "discussion" to ThreadType.DISCUSSION.id, "feedback" to ThreadType.FEEDBACK.id)

/** A thread of an API answer as a row's data. */
fun parseThread(json: JSONObject) = ThreadDisplayModel.ThreadDataHolder(
    json.getLong("id"), TYPE_IDS.getValue(json.getString("type")), json.getString("title"), json.optString("merchant_name").nullIfEmpty(),
    json.optDouble("price").takeUnless { it.isNaN() }, json.optDouble("next_best_price").takeUnless { it.isNaN() },
    json.optLong("temperature"), json.optInt("vote"), json.optBoolean("bookmarked"), json.optBoolean("expired"), json.optBoolean("pinned"),
    json.optLong("comment_count"), json.optString("image_url").nullIfEmpty(), json.optString("link").nullIfEmpty(),
    json.optString("voucher_code").nullIfEmpty(), json.optLong("posted"), json.optString("username")
)

/**
 * org.json's optString yields "" for a missing key and the text "null" for a JSON null, so both
 * become null here. For example, {"link": null} gives link = null.
 */
internal fun String.nullIfEmpty() = takeUnless { it.isEmpty() || it == "null" }
