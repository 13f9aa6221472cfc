/*
 * Turns a comment's API JSON into a main comment row and draws such rows and the gap row in a
 * list. mainComment fills the display model with fixed defaults around the JSON's id, user id,
 * username, content, posted time and likes. CommentAdapterDelegate reads the username, date,
 * content and selected reaction back out into three text views. GapCommentAdapterDelegate shows
 * the gap's text and optional state, and hands taps to its callback.
 */
package com.pelnono.presentation.threaddetail

import android.view.View
import android.widget.TextView
import com.pelnono.apps.android.api.content.RichContentKey
import com.pelnono.presentation.comment.Reaction
import com.pelnono.presentation.model.SortValue
import com.pelnono.presentation.thread.ThreadType
import com.pelnono.presentation.threaddetail.CommentDisplayModel.CommentItemModel.MainCommentItem
import com.pelnono.presentation.threaddetail.CommentDisplayModel.GapCommentModel
import com.tippingcanoe.promodescuentos.R
import comments.CommentStatus
import display.DisplayDate
import display.DisplayText
import display.ImageUrl
import dn.AdapterDelegate
import en.ListItem
import markup.Content
import op.DateFormatter
import org.json.JSONObject
import ui.AttrColor
import ui.ResText

/** A comment of the API as a main comment row: its author, time, text and likes; the viewer's actions are not offered. */
internal fun mainComment(json: JSONObject, threadId: Long, threadType: ThreadType): MainCommentItem {
    // id, username and content here, and user_id and posted below, are required: getLong and
    // getString throw JSONException when one is missing, while optInt gives likes 0.
    val id = json.getLong("id")
    val username = json.getString("username")
    val likes = json.optInt("likes")
    val content = json.getString("content")
    // The like reaction shows the count as its text, e.g. 12 likes becomes "12". It is both the
    // only reaction in the list and the selected one, so bind prints it.
    val like = CommentDisplayModel.ReactionModel(
        Reaction.LIKE, DisplayText(likes.toString()), AttrColor(R.attr.colorMediumEmphasis), null, ResText(R.string.comment_like)
    )
    // The rich-content key carries only the comment id as its objectId; the other holder fields
    // are fixed defaults.
    val holder = CommentDisplayModel.DataHolder.Regular(
        threadId, id, SortValue.OLDEST, threadType, false, json.getLong("user_id"), false, null, "", likes, false, 0, null, username,
        false, false, content, RichContentKey().apply { objectId = id }, false, null, false
    )
    val primaryColor = AttrColor(android.R.attr.textColorPrimary)
    return MainCommentItem(
        id, holder, DisplayDate(json.getLong("posted")), DisplayText(username), null, ImageUrl(null), false, Content(content), null,
        CommentStatus.ACTIVE, false, null, null, 0, null, null, 0, null, null, listOf(like), ImageUrl(null), like, primaryColor, false, null,
        false, false, primaryColor, false, false, CommentDisplayModel.IsNewAnimationModel(ResText(R.string.comment_new), primaryColor, primaryColor)
    )
}

/** A main comment row (R.layout.item_comment). */
internal class CommentAdapterDelegate(private val dateFormatter: DateFormatter) : AdapterDelegate(R.layout.item_comment) {
    override fun bind(view: View, item: ListItem) {
        val comment = item as MainCommentItem
        val context = view.context
        // The header joins the resolved username with the posted time, formatted from epoch
        // seconds, through R.string.comment_header.
        view.findViewById<TextView>(R.id.comment_header).text =
            context.getString(R.string.comment_header, comment.username.resolve(context), dateFormatter.format(comment.postedDate.epochSeconds))
        view.findViewById<TextView>(R.id.comment_content).apply {
            text = comment.content.text
            setTextColor(comment.commentColor.resolve(context))
        }
        view.findViewById<TextView>(R.id.comment_reaction).apply {
            val reaction = comment.selectedReaction
            // When countText is null, null itself is passed as the second format argument.
            text = context.getString(R.string.comment_reaction, reaction.reactionText.resolve(context), reaction.countText?.resolve(context))
            setTextColor(reaction.reactionColor.resolve(context))
        }
    }
}

/** The gap below the loaded comments (R.layout.item_comment_gap): a tap loads the next page. */
internal class GapCommentAdapterDelegate(private val onClicked: (GapCommentModel) -> Unit) : AdapterDelegate(R.layout.item_comment_gap) {
    override fun bind(view: View, item: ListItem) {
        val gap = item as GapCommentModel
        view.findViewById<TextView>(R.id.gap_comment_text).text = gap.gapText.resolve(view.context)
        view.findViewById<TextView>(R.id.gap_comment_state).apply {
            // The state line is hidden when the gap has no text. Its color is set only when one is
            // given; otherwise the view keeps the color it already had.
            visibility = if (gap.textOrNull == null) View.GONE else View.VISIBLE
            text = gap.textOrNull?.resolve(context)
            gap.colorOrNull?.let { setTextColor(it.resolve(context)) }
        }
        // The listener is set again on each bind, so a recycled row reports the gap it now shows.
        view.setOnClickListener { onClicked(gap) }
    }
}
