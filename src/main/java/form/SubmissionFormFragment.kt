/*
 * Drives the form from SubmissionFormViewModel, which it shares with the activity along with
 * GalleryViewModel. The state's step picks the visible section, busy disables submit, and error
 * marks one field. Clicks only call the view model (showStep, post), and the results come back as
 * one-off events that exit, show a toast or open sign-in. Field text is read from the views only
 * when posting and when deciding whether leaving needs a confirmation.
 */
package form

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.pelnono.presentation.signin.SignInActivity
import com.pelnono.presentation.thread.ThreadType
import com.tippingcanoe.promodescuentos.R
import injection.Injector
import javax.inject.Inject
import postdeal.DealField
import postdeal.DealFields
import postdeal.GalleryViewModel
import postdeal.PostOutcome
import steps.SubmissionStep
import util.IntentExtras
import viewmodel.SubmissionFormViewModel

/** The multi-step form: the essentials (link, title, code or price), then the details (merchant, description), then the post. */
class SubmissionFormFragment : Fragment(R.layout.fragment_submission_form) {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Both view models are created with viewModelFactory on their first read, so the injection in
     * onAttach must come before that.
     */
    val viewModel: SubmissionFormViewModel by activityViewModels { viewModelFactory }
    val galleryViewModel: GalleryViewModel by activityViewModels { viewModelFactory }
    /**
     * Each field's EditText; used to read values, set errors and spot unsaved input.
     */
    private val fieldIds = mapOf(
        DealField.LINK to R.id.submission_form_link, DealField.TITLE to R.id.submission_form_title,
        DealField.VOUCHER_CODE to R.id.submission_form_voucher_code, DealField.PRICE to R.id.submission_form_price,
        DealField.MERCHANT to R.id.submission_form_merchant, DealField.DESCRIPTION to R.id.submission_form_description
    )

    override fun onAttach(context: Context) {
        Injector.inject(this)
        super.onAttach(context)
    }

    /**
     * getValue throws for a field missing from fieldIds, and requireView throws once the view is
     * gone.
     */
    private fun text(field: DealField) = requireView().findViewById<EditText>(fieldIds.getValue(field)).text.toString()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the VOUCHER type counts; a missing or any other type shows the price field.
        val voucher = @Suppress("DEPRECATION") requireArguments().getParcelable<ThreadType>("arg:thread_type") == ThreadType.VOUCHER
        // Only on first creation; after recreation the EditText keeps what the user had typed.
        if (savedInstanceState == null) view.findViewById<EditText>(R.id.submission_form_link).setText(requireArguments().getString("arg:shared_link"))
        view.findViewById<View>(if (voucher) R.id.submission_form_price else R.id.submission_form_voucher_code).visibility = View.GONE
        val essentials = view.findViewById<View>(R.id.submission_form_essentials)
        val details = view.findViewById<View>(R.id.submission_form_details)
        val submit = view.findViewById<View>(R.id.submission_form_submit)
        // Steps change only through the view model; visibility then follows from the state
        // collected below.
        view.findViewById<View>(R.id.submission_form_next).setOnClickListener { viewModel.showStep(SubmissionStep.DETAILS_STEP) }
        view.findViewById<View>(R.id.submission_form_back).setOnClickListener { viewModel.showStep(SubmissionStep.ESSENTIALS_STEP) }
        submit.setOnClickListener {
            // Reads every field and the gallery's image urls at the moment of the click.
            viewModel.post(voucher, DealFields(title = text(DealField.TITLE), link = text(DealField.LINK), price = text(DealField.PRICE),
                voucherCode = text(DealField.VOUCHER_CODE), merchant = text(DealField.MERCHANT), description = text(DealField.DESCRIPTION),
                images = galleryViewModel.images.value.map { it.url }))
        }
        IntentExtras.collectWithLifecycle(viewLifecycleOwner, Lifecycle.State.STARTED, viewModel.state) { state ->
            essentials.visibility = if (state.step == SubmissionStep.ESSENTIALS_STEP) View.VISIBLE else View.GONE
            // A step other than these two hides both sections.
            details.visibility = if (state.step == SubmissionStep.DETAILS_STEP) View.VISIBLE else View.GONE
            submit.isEnabled = !state.busy
            // Sets the error on the one field that state.error names and clears it on all others,
            // so a corrected field loses its message.
            fieldIds.forEach { (field, id) -> view.findViewById<EditText>(id).error = if (state.error == field) getString(field.error) else null }
        }
        IntentExtras.collectWithLifecycle(viewLifecycleOwner, Lifecycle.State.STARTED, viewModel.events) { event ->
            when (event) {
                is SubmissionFormViewModel.Exit -> if (event.confirm && fieldIds.keys.any { text(it).isNotBlank() }) {
                    // Confirms only when the event asks for it and some field has non-blank text;
                    // otherwise the activity finishes at once.
                    AlertDialog.Builder(requireContext()).setMessage(R.string.submission_form_discard)
                        .setPositiveButton(R.string.submission_form_discard_yes) { _, _ -> requireActivity().finish() }
                        .setNegativeButton(android.R.string.cancel, null).show()
                } else requireActivity().finish()
                is PostOutcome.Posted -> {
                    Toast.makeText(requireContext(), R.string.post_deal_posted, Toast.LENGTH_SHORT).show()
                    requireActivity().finish()
                }
                // The form stays open behind the sign-in screen.
                PostOutcome.SignIn -> startActivity(Intent(requireContext(), SignInActivity::class.java))
                is PostOutcome.Failed -> Toast.makeText(requireContext(), getString(R.string.post_deal_error, event.code), Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
