/*
 * Sends a report on a thread, or through ReportCommentFragment on a comment, with a reason from a
 * list loaded from the API and an optional message. onViewCreated fills a RadioGroup with one
 * button per reason, each tagged with the reason's id. Send reads the checked button's tag and
 * posts it with the trimmed message to path(). The returned code chooses between a toast and
 * finishing, a reason error, sign-in, or an error showing the code.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelnono.apps.android.api.sync.base.Syncable.Result
import com.pelnono.presentation.signin.SignInActivity
import com.tippingcanoe.promodescuentos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import sync.ApiTask

/** The thread report: a reason from the API's list, an optional message, send. */
open class ReportThreadFragment : Fragment(R.layout.fragment_report) {
    /** Where the report goes. */
    open fun path() = "threads/${requireArguments().getLong("arg:thread_id")}/report"

    /**
     * Runs the task on Dispatchers.IO and pairs its code with its result body, which may be null.
     */
    private suspend fun call(method: String, path: String, body: JSONObject?): Pair<Int, JSONObject?> {
        val task = ApiTask(requireContext(), method, path, body)
        // The right side of to is evaluated after withContext returns, so task.result is read only
        // once execute has finished.
        return withContext(Dispatchers.IO) { task.execute() } to task.result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val reasons = view.findViewById<RadioGroup>(R.id.report_reasons)
        val error = view.findViewById<TextView>(R.id.report_error)
        viewLifecycleOwner.lifecycleScope.launch {
            // A null body or one without a reasons array leaves the group with no buttons.
            val list = call("GET", "report_reasons", null).second?.optJSONArray("reasons") ?: return@launch
            for (i in 0 until list.length()) reasons.addView(RadioButton(requireContext()).apply {
                // A generated id lets checkedRadioButtonId find the button; the tag holds the
                // reason id that send posts.
                id = View.generateViewId(); text = list.getJSONObject(i).getString("name"); tag = list.getJSONObject(i).getString("id")
            })
        }
        view.findViewById<Button>(R.id.report_send).setOnClickListener {
            // With nothing checked the id is -1, the lookup finds no view, and reason is null, so
            // the reason key is left out of the body.
            val reason = reasons.findViewById<View>(reasons.checkedRadioButtonId)?.tag
            val body = JSONObject().put("reason", reason).put("message", view.findViewById<EditText>(R.id.report_message).text.toString().trim())
            viewLifecycleOwner.lifecycleScope.launch {
                // path() is resolved on each send, so a subclass's override picks the target.
                val code = call("POST", path(), body).first
                error.text = when (code) {
                    // Success leaves the error text empty, shows a toast and finishes the
                    // activity.
                    1 -> "".also { Toast.makeText(requireContext(), R.string.report_sent, Toast.LENGTH_SHORT).show(); requireActivity().finish() }
                    Result.OFFER_VALIDATION_EXCEPTION_REASON -> getString(R.string.report_error_reason)
                    // Both auth codes open sign-in and leave the error text empty.
                    Result.AUTH_TOKEN_REQUIRED, Result.RETRY_AUTH_TOKEN_REQUIRED -> "".also { startActivity(Intent(requireContext(), SignInActivity::class.java)) }
                    else -> getString(R.string.report_error, code)
                }
            }
        }
    }
}

/** The comment report. */
class ReportCommentFragment : ReportThreadFragment() {
    /**
     * Same reasons and flow; only the target differs, built from arg:comment_id.
     */
    override fun path() = "comments/${requireArguments().getLong("arg:comment_id")}/report"
}
