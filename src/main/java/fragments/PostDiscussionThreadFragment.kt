/*
 * Creates or edits a discussion or feedback thread from a title and a description. When
 * arg:thread_id holds an id, the fields are prefilled from the API on a first creation. Submit
 * builds the JSON body and passes it with that id to saveThread. The outcome then closes the
 * activity, opens sign-in, shows a toast with the code, or flags the title.
 * PostFeedbackThreadFragment adds no code, so the type posted depends only on arg:thread_type_id.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelnono.presentation.signin.SignInActivity
import com.pelnono.presentation.thread.ThreadType
import com.tippingcanoe.promodescuentos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import postdeal.DealField
import postdeal.PostOutcome
import postdeal.saveThread
import sync.ApiTask

/** The discussion form (thread type 3, in the group arg:group) and, as PostFeedbackThreadFragment, the feedback form (4). */
open class PostDiscussionThreadFragment : Fragment(R.layout.fragment_post_discussion_thread) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // -1 or less, including the default when the arg is missing, becomes null, meaning a new
        // thread; 0 and above are kept as an id.
        val threadId = args.getLong("arg:thread_id", -1L).takeIf { it > -1L }
        // -1 means no group; it is checked only when submitting.
        val groupId = args.getLong("arg:group", -1L)
        val title = view.findViewById<EditText>(R.id.post_discussion_title)
        val description = view.findViewById<EditText>(R.id.post_discussion_description)
        val submit = view.findViewById<Button>(R.id.post_discussion_submit)
        // Prefills only on a first creation, so text restored by the EditTexts after recreation
        // isn't overwritten.
        if (threadId != null && savedInstanceState == null) viewLifecycleOwner.lifecycleScope.launch {
            val task = ApiTask(requireContext(), "GET", "threads/$threadId", null)
            // On any code other than 1 the fields stay as they are.
            if (withContext(Dispatchers.IO) { task.execute() } == 1) {
                title.setText(task.result.optString("title"))
                description.setText(task.result.optString("description"))
            }
        }
        submit.setOnClickListener {
            // Posts "feedback" only when arg:thread_type_id equals ThreadType.FEEDBACK.id; any
            // other value, including a missing arg read as 0, posts "discussion".
            val body = JSONObject().put("type", if (args.getLong("arg:thread_type_id") == ThreadType.FEEDBACK.id) "feedback" else "discussion")
                .put("title", title.text.toString().trim()).put("description", description.text.toString().trim())
            // A group of 7 is sent as group_ids [7]; with no group the key is left out.
            if (groupId > -1L) body.put("group_ids", JSONArray().put(groupId))
            // Disabled until saveThread returns, so repeated taps can't post twice; it is enabled
            // again whatever the outcome.
            submit.isEnabled = false
            viewLifecycleOwner.lifecycleScope.launch {
                val outcome = saveThread(requireContext(), threadId, body)
                submit.isEnabled = true
                // Set only for an Invalid outcome on the title and cleared for every other
                // outcome. An Invalid outcome on another field shows nothing.
                title.error = if (outcome == PostOutcome.Invalid(DealField.TITLE)) getString(R.string.post_discussion_error_title) else null
                when (outcome) {
                    is PostOutcome.Posted -> requireActivity().run { setResult(android.app.Activity.RESULT_OK); finish() }
                    PostOutcome.SignIn -> startActivity(Intent(requireContext(), SignInActivity::class.java))
                    is PostOutcome.Failed -> Toast.makeText(requireContext(), getString(R.string.post_deal_error, outcome.code), Toast.LENGTH_LONG).show()
                    is PostOutcome.Invalid -> {}
                }
            }
        }
    }
}

/**
 * Same form and flow; whether it posts feedback comes from arg:thread_type_id, not from this
 * class.
 */
class PostFeedbackThreadFragment : PostDiscussionThreadFragment()
