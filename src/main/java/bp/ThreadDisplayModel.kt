package bp

import en.ListItem

/** A thread row: a deal (or voucher), a discussion or a feedback thread, regular or promoted. */
sealed class ThreadDisplayModel : ListItem {
    abstract val data: ThreadDataHolder
    override val id get() = data.id
    override fun isContentEqual(otherItem: Any?) = otherItem is ThreadDisplayModel && otherItem.javaClass == javaClass && otherItem.data == data

    /** What a row shows and its actions need. vote is the viewer's: 1 up, -1 down, 0 none. */
    data class ThreadDataHolder(
        override val id: Long, val typeId: Long, val title: String, val merchantName: String?, val price: Double?,
        val nextBestPrice: Double?, val temperature: Long, val vote: Int, override val bookmarked: Boolean, val expired: Boolean,
        val pinned: Boolean, val commentCount: Long, val imageUrl: String?, override val link: String?, val voucherCode: String?,
        val posted: Long, val username: String
    ) : Deal.Base.DataHolder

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
