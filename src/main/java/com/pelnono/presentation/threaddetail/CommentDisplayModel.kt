/*
 * Display models for the comment list of a thread. There are three kinds of entry, each a DiffItem
 * with an id: entries that hold only an id, full comment items, and gaps. Comment items and gaps
 * decide isEqualTo from their on-screen fields only. Each also carries a DataHolder with the raw
 * values, which can be both parcelled and serialized. DataHolder.Regular and DataHolder.Gap write
 * their fields to a Parcel by hand, and RegularCreator and GapCreator read them back in the same
 * order, so each writer must change together with its creator.
 */
package com.pelnono.presentation.threaddetail

import android.os.Parcel
import android.os.Parcelable
import com.pelnono.presentation.comment.Reaction
import com.pelnono.presentation.model.SortValue
import com.pelnono.presentation.thread.ThreadType
import com.pelnono.apps.android.api.content.RichContentKey
import com.tippingcanoe.promodescuentos.R
import comments.CommentStatus
import comments.ReplyTo
import diff.DiffItem
import java.io.Serializable
import markup.Content
import theme.Color
import ui.AttrColor
import ui.FormattedText
import ui.Icon
import ui.PostedDate
import ui.ResText
import ui.Text

/**
 * Each entry kind either inherits the equals-based isEqualTo below or replaces it with a
 * field-by-field check.
 */
internal sealed class CommentDisplayModel : DiffItem {
    /**
     * By default this is equals. For the data subclasses, equals covers every constructor
     * property, so for the id-only models it comes down to same class plus same id.
     */
    override fun isEqualTo(o: Any?) = this == o

    /**
     * Holds nothing but an id, so Main and Reply entries with equal ids are still told apart by
     * their class.
     */
    sealed class IdentifiedCommentModel(override val id: Long) : CommentDisplayModel() {
        data class MainIdentifiedModel(override val id: Long) : IdentifiedCommentModel(id) {
            /**
             * Prints only the kind and the id. The "Main(" prefix also starts MainCommentItem's
             * output.
             */
            override fun toString(): String = "Main(id=$id)"
        }

        data class ReplyIdentifiedModel(override val id: Long) : IdentifiedCommentModel(id) {
            override fun toString(): String = "Reply(id=$id)"
        }
    }

    /**
     * Main and Reply items share this exact property list. A new field has to be added to both
     * constructors, both toString strings and isEqualTo, or one of them silently ignores it.
     */
    sealed class CommentItemModel : CommentDisplayModel() {
        /**
         * Re-declared abstract so each data subclass must take the id through its constructor.
         */
        abstract override val id: Long

        /**
         * Kept out of isEqualTo but still part of the data-class equals and hashCode. Two items
         * can be isEqualTo yet not ==, when only their data holders differ.
         */
        abstract val dataHolder: DataHolder.Regular

        // Header
        abstract val postedDate: PostedDate
        abstract val username: Text
        /**
         * Nullable, as are userBestBadge, userReaction, replyTo and the optional texts. Null
         * compares equal only to null in isEqualTo.
         */
        abstract val userTypeIcon: Icon?
        abstract val userAvatar: Icon

        // User Ignored
        abstract val isUserIgnored: Boolean

        // Content
        abstract val content: Content

        abstract val userBestBadge: Icon?

        // Status
        abstract val status: CommentStatus

        // Likes
        abstract val canLike: Boolean
        abstract val userReaction: Reaction?

        abstract val highlightedReply: CommentItemModel?

        abstract val replyCount: Int

        /**
         * Nullable. Kept apart from dataHolder's repliedToCommentId, and only this one takes part
         * in isEqualTo.
         */
        abstract val replyTo: ReplyTo?

        abstract val showReplyText: Text?
        abstract val contentAppearance: Int
        abstract val userIgnoredText: FormattedText?
        abstract val statusText: FormattedText?

        abstract val reactions: List<ReactionModel>

        abstract val overflowIcon: Icon

        /**
         * Always present, unlike userReaction, which may be null.
         */
        abstract val selectedReaction: ReactionModel

        abstract val highlightCommentColor: Color

        /**
         * Compared like every other on-screen flag, so a change to it alone makes the item differ.
         */
        abstract val shouldHideReactionAndButton: Boolean

        abstract val replyModel: FormattedText?

        // ACTION

        abstract val canReply: Boolean

        /**
         * Has no counterpart in DataHolder.Regular. It exists only as display state.
         */
        abstract val isThreadPosterVisible: Boolean

        abstract val commentColor: Color

        abstract val isNewVisible: Boolean

        abstract val childrenIsNewVisible: Boolean

        /**
         * A value object. Its data-class equals compares startText, startColor and endColor.
         */
        abstract val isNewAnimation: IsNewAnimationModel

        // Compares everything shown on screen; the data holder is left out.
        override fun isEqualTo(o: Any?): Boolean {
            // Identity shortcut, so an item is always equal to itself without walking the fields.
            if (this === o) return true
            // Because the runtime class must match, a MainCommentItem never equals a
            // ReplyCommentItem, even with identical fields. A null o also returns false here,
            // since o?.javaClass is null.
            if (javaClass != o?.javaClass) return false
            // The class check above guarantees this cast succeeds.
            o as CommentItemModel
            // Each check returns at the first differing field, so the order only affects speed,
            // never the result.
            if (id != o.id) return false
            if (postedDate != o.postedDate) return false
            if (username != o.username) return false
            if (userTypeIcon != o.userTypeIcon) return false
            if (userAvatar != o.userAvatar) return false
            if (isUserIgnored != o.isUserIgnored) return false
            if (content != o.content) return false
            if (userBestBadge != o.userBestBadge) return false
            if (status != o.status) return false
            if (canLike != o.canLike) return false
            if (userReaction != o.userReaction) return false
            // Uses the nested item's data-class equals, not isEqualTo. Here a change that exists
            // only in the nested item's dataHolder does count as a difference.
            if (highlightedReply != o.highlightedReply) return false
            if (replyCount != o.replyCount) return false
            if (replyTo != o.replyTo) return false
            if (showReplyText != o.showReplyText) return false
            if (contentAppearance != o.contentAppearance) return false
            if (userIgnoredText != o.userIgnoredText) return false
            if (statusText != o.statusText) return false
            // List equality compares element by element in order. The same reactions in a new
            // order therefore count as a change.
            if (reactions != o.reactions) return false
            if (overflowIcon != o.overflowIcon) return false
            if (selectedReaction != o.selectedReaction) return false
            if (highlightCommentColor != o.highlightCommentColor) return false
            if (shouldHideReactionAndButton != o.shouldHideReactionAndButton) return false
            if (replyModel != o.replyModel) return false
            if (canReply != o.canReply) return false
            if (isThreadPosterVisible != o.isThreadPosterVisible) return false
            if (commentColor != o.commentColor) return false
            if (isNewVisible != o.isNewVisible) return false
            if (childrenIsNewVisible != o.childrenIsNewVisible) return false
            if (isNewAnimation != o.isNewAnimation) return false
            return true
        }

        /**
         * The data-class equals and hashCode come from these constructor properties, dataHolder
         * included. The toString is written by hand below.
         */
        data class MainCommentItem(
            override val id: Long,
            override val dataHolder: DataHolder.Regular,
            override val postedDate: PostedDate,
            override val username: Text,
            override val userTypeIcon: Icon?,
            override val userAvatar: Icon,
            override val isUserIgnored: Boolean,
            override val content: Content,
            override val userBestBadge: Icon?,
            override val status: CommentStatus,
            override val canLike: Boolean,
            override val userReaction: Reaction?,
            override val highlightedReply: CommentItemModel?,
            override val replyCount: Int,
            override val replyTo: ReplyTo?,
            override val showReplyText: Text?,
            override val contentAppearance: Int,
            override val userIgnoredText: FormattedText?,
            override val statusText: FormattedText?,
            override val reactions: List<ReactionModel>,
            override val overflowIcon: Icon,
            override val selectedReaction: ReactionModel,
            override val highlightCommentColor: Color,
            override val shouldHideReactionAndButton: Boolean,
            override val replyModel: FormattedText?,
            override val canReply: Boolean,
            override val isThreadPosterVisible: Boolean,
            override val commentColor: Color,
            override val isNewVisible: Boolean,
            override val childrenIsNewVisible: Boolean,
            override val isNewAnimation: IsNewAnimationModel
        ) : CommentItemModel() {
            // Lists every constructor property in constructor order under the prefix "Main". Any
            // property added to the class must be added here by hand.
            override fun toString(): String = "Main(id=$id, dataHolder=$dataHolder, postedDate=$postedDate, " +
                "username=$username, userTypeIcon=$userTypeIcon, userAvatar=$userAvatar, " +
                "isUserIgnored=$isUserIgnored, content=$content, userBestBadge=$userBestBadge, " +
                "status=$status, canLike=$canLike, userReaction=$userReaction, " +
                "highlightedReply=$highlightedReply, replyCount=$replyCount, replyTo=$replyTo, " +
                "showReplyText=$showReplyText, contentAppearance=$contentAppearance, " +
                "userIgnoredText=$userIgnoredText, statusText=$statusText, reactions=$reactions, " +
                "overflowIcon=$overflowIcon, selectedReaction=$selectedReaction, " +
                "highlightCommentColor=$highlightCommentColor, " +
                "shouldHideReactionAndButton=$shouldHideReactionAndButton, replyModel=$replyModel, " +
                "canReply=$canReply, isThreadPosterVisible=$isThreadPosterVisible, " +
                "commentColor=$commentColor, isNewVisible=$isNewVisible, " +
                "childrenIsNewVisible=$childrenIsNewVisible, isNewAnimation=$isNewAnimation)"
        }

        /**
         * Same shape as MainCommentItem. It is a separate class so the javaClass check in
         * isEqualTo keeps replies and main comments apart.
         */
        data class ReplyCommentItem(
            override val id: Long,
            override val dataHolder: DataHolder.Regular,
            override val postedDate: PostedDate,
            override val username: Text,
            override val userTypeIcon: Icon?,
            override val userAvatar: Icon,
            override val isUserIgnored: Boolean,
            override val content: Content,
            override val userBestBadge: Icon?,
            override val status: CommentStatus,
            override val canLike: Boolean,
            override val userReaction: Reaction?,
            override val highlightedReply: CommentItemModel?,
            override val replyCount: Int,
            override val replyTo: ReplyTo?,
            override val showReplyText: Text?,
            override val contentAppearance: Int,
            override val userIgnoredText: FormattedText?,
            override val statusText: FormattedText?,
            override val reactions: List<ReactionModel>,
            override val overflowIcon: Icon,
            override val selectedReaction: ReactionModel,
            override val highlightCommentColor: Color,
            override val shouldHideReactionAndButton: Boolean,
            override val replyModel: FormattedText?,
            override val canReply: Boolean,
            override val isThreadPosterVisible: Boolean,
            override val commentColor: Color,
            override val isNewVisible: Boolean,
            override val childrenIsNewVisible: Boolean,
            override val isNewAnimation: IsNewAnimationModel
        ) : CommentItemModel() {
            // Matches MainCommentItem's string except for the "Reply" prefix. Keep both in sync
            // when fields change.
            override fun toString(): String = "Reply(id=$id, dataHolder=$dataHolder, postedDate=$postedDate, " +
                "username=$username, userTypeIcon=$userTypeIcon, userAvatar=$userAvatar, " +
                "isUserIgnored=$isUserIgnored, content=$content, userBestBadge=$userBestBadge, " +
                "status=$status, canLike=$canLike, userReaction=$userReaction, " +
                "highlightedReply=$highlightedReply, replyCount=$replyCount, replyTo=$replyTo, " +
                "showReplyText=$showReplyText, contentAppearance=$contentAppearance, " +
                "userIgnoredText=$userIgnoredText, statusText=$statusText, reactions=$reactions, " +
                "overflowIcon=$overflowIcon, selectedReaction=$selectedReaction, " +
                "highlightCommentColor=$highlightCommentColor, " +
                "shouldHideReactionAndButton=$shouldHideReactionAndButton, replyModel=$replyModel, " +
                "canReply=$canReply, isThreadPosterVisible=$isThreadPosterVisible, " +
                "commentColor=$commentColor, isNewVisible=$isNewVisible, " +
                "childrenIsNewVisible=$childrenIsNewVisible, isNewAnimation=$isNewAnimation)"
        }
    }

    /**
     * A gap entry. Each subclass fixes every display field from constants, so only id and
     * dataHolder vary between two gaps of one kind.
     */
    sealed class GapCommentModel : CommentDisplayModel() {
        /**
         * True for the default and both top variants, false for the two bottom variants.
         */
        abstract val isLoading: Boolean

        /**
         * The top text and color slots are filled only by the bottom variants. The bottom slots
         * are filled only by the top variants.
         */
        abstract val textOrNull: Text?
        abstract val colorOrNull: Color?

        abstract val dataHolder: DataHolder.Gap

        /**
         * False only for LoadingTopGapModel and ErrorTopGapModel.
         */
        abstract val isNewVisible: Boolean

        abstract val textOrNullBottom: Text?
        abstract val colorOrNullBottom: Color?

        val gapText: Text = ResText(R.string.gap_comment_text)

        // Compares everything shown on screen; the data holder is left out.
        override fun isEqualTo(o: Any?): Boolean {
            // Identity shortcut before the field-by-field comparison.
            if (this === o) return true
            // A class mismatch, such as a loading gap turning into an error gap, always counts as
            // a difference, as does a null o.
            if (javaClass != o?.javaClass) return false
            o as GapCommentModel
            // All fields after the id are set from the same constants for a given class. They can
            // differ only if those constant objects compare unequal.
            if (id != o.id) return false
            // gapText is built from one resource for every gap, whatever its kind.
            if (gapText != o.gapText) return false
            if (isLoading != o.isLoading) return false
            if (textOrNull != o.textOrNull) return false
            if (colorOrNull != o.colorOrNull) return false
            if (isNewVisible != o.isNewVisible) return false
            if (textOrNullBottom != o.textOrNullBottom) return false
            if (colorOrNullBottom != o.colorOrNullBottom) return false
            return true
        }

        /**
         * Only id and dataHolder are constructor properties, so data-class equals ignores the body
         * properties below. That matches the fact that they never vary.
         */
        data class DefaultGapModel(
            override val id: Long,
            override val dataHolder: DataHolder.Gap
        ) : GapCommentModel() {
            /**
             * The default gap starts in the loading state with no text in either slot and
             * isNewVisible on.
             */
            override val isLoading: Boolean = true
            override val textOrNull: Text? = null
            override val colorOrNull: Color? = null
            override val isNewVisible: Boolean = true
            override val textOrNullBottom: Text? = null
            override val colorOrNullBottom: Color? = null

            override fun toString(): String = "Default(id=$id, dataHolder=$dataHolder)"
        }

        /**
         * Puts the loading text in the top slot with a medium-emphasis color, and leaves isLoading
         * false.
         */
        data class LoadingBottomGapModel(
            override val id: Long,
            override val dataHolder: DataHolder.Gap
        ) : GapCommentModel() {
            override val isLoading: Boolean = false
            override val textOrNull: Text = ResText(R.string.gap_comment_loading)
            override val colorOrNull: Color = AttrColor(R.attr.colorMediumEmphasis)
            override val isNewVisible: Boolean = true
            override val textOrNullBottom: Text? = null
            override val colorOrNullBottom: Color? = null

            override fun toString(): String = "LoadingBottom(id=$id, dataHolder=$dataHolder)"
        }

        /**
         * The mirror of LoadingBottomGapModel. The same text and color go in the bottom slot,
         * isLoading stays true and isNewVisible is off.
         */
        data class LoadingTopGapModel(
            override val id: Long,
            override val dataHolder: DataHolder.Gap
        ) : GapCommentModel() {
            override val isLoading: Boolean = true
            override val textOrNull: Text? = null
            override val colorOrNull: Color? = null
            /**
             * One of only two gap kinds that hide the new marker. ErrorTopGapModel is the other.
             */
            override val isNewVisible: Boolean = false
            override val textOrNullBottom: Text = ResText(R.string.gap_comment_loading)
            override val colorOrNullBottom: Color = AttrColor(R.attr.colorMediumEmphasis)

            override fun toString(): String = "LoadingTop(id=$id, dataHolder=$dataHolder)"
        }

        /**
         * Same layout as LoadingBottomGapModel, but with the error text and the colorError
         * attribute.
         */
        data class ErrorBottomGapModel(
            override val id: Long,
            override val dataHolder: DataHolder.Gap
        ) : GapCommentModel() {
            override val isLoading: Boolean = false
            override val textOrNull: Text = ResText(R.string.gap_comment_error)
            override val colorOrNull: Color = AttrColor(R.attr.colorError)
            override val isNewVisible: Boolean = true
            override val textOrNullBottom: Text? = null
            override val colorOrNullBottom: Color? = null

            override fun toString(): String = "ErrorBottom(id=$id, dataHolder=$dataHolder)"
        }

        /**
         * Same layout as LoadingTopGapModel, but with the error text and color in the bottom slot.
         */
        data class ErrorTopGapModel(
            override val id: Long,
            override val dataHolder: DataHolder.Gap
        ) : GapCommentModel() {
            override val isLoading: Boolean = true
            override val textOrNull: Text? = null
            override val colorOrNull: Color? = null
            override val isNewVisible: Boolean = false
            override val textOrNullBottom: Text = ResText(R.string.gap_comment_error)
            override val colorOrNullBottom: Color = AttrColor(R.attr.colorError)

            override fun toString(): String = "ErrorTop(id=$id, dataHolder=$dataHolder)"
        }
    }

    /**
     * Raw values behind a display entry. commentId is the one key both kinds share, and each
     * kind's parcel layout must match its creator exactly.
     */
    sealed class DataHolder : Parcelable, Serializable {
        abstract val commentId: Long
        /**
         * Read back by RegularCreator, which expects the fields in the exact order writeToParcel
         * emits them.
         */
        data class Regular(
            val threadId: Long,
            override val commentId: Long,
            val sortValue: SortValue?,
            val threadType: ThreadType,
            val canReply: Boolean,
            val userId: Long,
            val hasProfileUserTypeBanner: Boolean,
            val parentCommentId: Long?,
            val permalink: String,
            val likes: Int,
            val isEditable: Boolean,
            val flags: Int,
            val userReaction: Reaction?,
            val username: String,
            val isUserIgnored: Boolean,
            val seeLikers: Boolean,
            val content: String,
            val contentKey: RichContentKey,
            val canReport: Boolean,
            val repliedToCommentId: Long?,
            val canIgnore: Boolean
        ) : DataHolder() {

            /**
             * Zero means the parcel holds no file descriptors.
             */
            override fun describeContents(): Int = 0

            /**
             * Writes one slot per field in constructor order. Booleans are written as an int of 1
             * or 0, and the creator treats any nonzero int as true.
             */
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeLong(this.threadId)
                out.writeLong(this.commentId)
                // Each nullable field is preceded by an int presence flag. For example, a null
                // value writes only 0, while a present one writes 1 and then the value. The
                // creator reads the flag first to decide whether to read further.
                if (this.sortValue == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    // The value writes itself inline rather than through writeParcelable, so no
                    // class name goes into the parcel. The creator therefore calls
                    // SortValue.CREATOR directly.
                    this.sortValue.writeToParcel(out, flags)
                }
                // Written inline with no presence flag, because threadType is never null.
                this.threadType.writeToParcel(out, flags)
                out.writeInt(if (this.canReply) 1 else 0)
                out.writeLong(this.userId)
                out.writeInt(if (this.hasProfileUserTypeBanner) 1 else 0)
                if (this.parentCommentId == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    out.writeLong(this.parentCommentId)
                }
                // Written without a presence flag. The creator asserts the string back to non-null
                // with !!.
                out.writeString(this.permalink)
                out.writeInt(this.likes)
                out.writeInt(if (this.isEditable) 1 else 0)
                // this.flags is the data field. The bare flags parameter is the one passed on to
                // the nested writers.
                out.writeInt(this.flags)
                // let without a safe call also runs for null, so the null branch still writes the
                // 0 flag.
                this.userReaction.let {
                    if (it == null) {
                        out.writeInt(0)
                    } else {
                        out.writeInt(1)
                        it.writeToParcel(out, flags)
                    }
                }
                out.writeString(this.username)
                out.writeInt(if (this.isUserIgnored) 1 else 0)
                out.writeInt(if (this.seeLikers) 1 else 0)
                out.writeString(this.content)
                // Unlike sortValue, this goes through writeParcelable, which records the class.
                // The creator reads it with readParcelable and Regular's class loader.
                out.writeParcelable(this.contentKey, flags)
                out.writeInt(if (this.canReport) 1 else 0)
                if (this.repliedToCommentId == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    out.writeLong(this.repliedToCommentId)
                }
                // Last slot. A new field must be appended at the same position here and in
                // RegularCreator.
                out.writeInt(if (this.canIgnore) 1 else 0)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Regular> = RegularCreator
            }
        }

        /**
         * sortValue is non-null here, so the gap layout is just two longs followed by the inline
         * SortValue, with no presence flags.
         */
        data class Gap(
            val threadId: Long,
            override val commentId: Long,
            val sortValue: SortValue
        ) : DataHolder() {

            override fun describeContents(): Int = 0

            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeLong(this.threadId)
                out.writeLong(this.commentId)
                // Same inline form as in Regular, matched by SortValue.CREATOR in GapCreator.
                this.sortValue.writeToParcel(out, flags)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Gap> = GapCreator
            }
        }
    }

    /**
     * Compared inside the reactions list by data-class equality over all five fields. Only
     * reactionColor and reactionText are always present.
     */
    data class ReactionModel(
        val reaction: Reaction?,
        val countText: Text?,
        val reactionColor: Color,
        val reactionIcon: Icon?,
        val reactionText: Text
    )

    data class IsNewAnimationModel(
        val startText: Text,
        val startColor: Color,
        val endColor: Color
    ) {
        /**
         * Labels startText as "text" in the output. The property name is unchanged.
         */
        override fun toString(): String =
            "IsNewAnimationModel(text=$startText, startColor=$startColor, endColor=$endColor)"
    }
}
