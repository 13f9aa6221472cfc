/*
 * Shows the check made before posting and draws its state. The user types or is handed a link,
 * picks the deal or voucher tab and presses the button. The button passes the trimmed link and tab
 * choice to ThreadSubmissionCheckViewModel.onContinue. Each state the view model reports then
 * shows or hides the matching thread row, sets the message, and sets the button's label and
 * whether it is enabled.
 */
package submissioncheck

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import ap.ThreadRowDelegate
import com.google.android.material.tabs.TabLayout
import com.tippingcanoe.promodescuentos.R
import injection.Injector
import javax.inject.Inject
import op.DateFormatter
import op.ImageLoader

/** The link to check, the deal or voucher tab, the thread already posted with the link, and the button to go on. */
class ThreadSubmissionCheckFragment : Fragment(R.layout.fragment_thread_submission_check) {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Scoped to the activity, so the activity sees the same state and events.
     */
    val viewModel: ThreadSubmissionCheckViewModel by activityViewModels { viewModelFactory }

    override fun onAttach(context: Context) {
        // Injected before super.onAttach so viewModelFactory is set before viewModel is first
        // read.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tabs = view.findViewById<TabLayout>(R.id.thread_submission_check_tabs)
        tabs.addTab(tabs.newTab().setText(R.string.thread_submission_check_deal))
        // The voucher tab is added already selected when the argument asks for it.
        tabs.addTab(tabs.newTab().setText(R.string.thread_submission_check_voucher), requireArguments().getBoolean("arg:should_start_on_voucher_tab"))
        val link = view.findViewById<EditText>(R.id.thread_submission_check_link)
        val message = view.findViewById<TextView>(R.id.thread_submission_check_message)
        val thread = view.findViewById<View>(R.id.thread_submission_check_thread)
        val button = view.findViewById<Button>(R.id.thread_submission_check_continue)
        // Tab position 1 is the voucher tab; spaces around the link are dropped.
        val proceed = { viewModel.onContinue(link.text.toString().trim(), tabs.selectedTabPosition == 1) }
        button.setOnClickListener { proceed() }
        val row = ThreadRowDelegate(1, {}, viewModel::onThreadClicked, viewModel::onThreadClicked, null, null, null, null, {}, ImageLoader(), DateFormatter(resources))
        viewModel.state.observe(viewLifecycleOwner) { state ->
            thread.visibility = if (state is CheckState.Found) View.VISIBLE else View.GONE
            if (state is CheckState.Found) row.bindThread(thread, state.thread)
            message.text = when (state) {
                is CheckState.Found -> getString(R.string.thread_submission_check_found)
                is CheckState.Error -> getString(R.string.thread_submission_check_error, state.code)
                else -> null
            }
            // Disabled only while a check runs, so presses cannot start another check meanwhile.
            button.isEnabled = state != CheckState.Checking
            // After a match, pressing again with the same link reaches the form, since onContinue
            // skips the check for a link already shown.
            button.setText(if (state is CheckState.Found) R.string.thread_submission_check_post_anyway else R.string.thread_submission_check_continue)
        }
        // A shared link is checked at once.
        if (savedInstanceState == null) requireArguments().getString("arg:shared_link")?.let {
            // Only on first creation; a recreated fragment keeps the view model's earlier state
            // instead of checking again.
            link.setText(it)
            proceed()
        }
    }
}
