/*
 * A deal or voucher form that posts a new thread or saves an edit of an existing one.
 * ThreadViewModel and GalleryViewModel are taken at activity scope, so the activity and the
 * gallery fragment it opens work with the same state and pictures. onCreate gives the view model
 * the thread id and type; onViewCreated prefills the fields, wires the buttons and, while the view
 * is started, collects the view model's state, its one-off events and the picture list. Posting
 * reads every field at click time and sends them with the gallery's URLs.
 */
package com.pelnono.apps.android.app.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.pelnono.apps.android.app.activity.PostDealThreadActivity
import com.pelnono.presentation.model.ThreadSubmissionUserPreFilledFields
import com.pelnono.presentation.signin.SignInActivity
import com.pelnono.presentation.thread.ThreadType
import com.tippingcanoe.promodescuentos.R
import injection.Injector
import javax.inject.Inject
import postdeal.DealField
import postdeal.DealFields
import postdeal.GalleryImageManagerFragment
import postdeal.GalleryViewModel
import postdeal.PostOutcome
import postdeal.ThreadViewModel
import util.IntentExtras

/** The full deal or voucher form: its fields, its pictures, and the post or the save of an edit. */
class PostDealThreadFragment : Fragment(R.layout.fragment_post_deal_thread) {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    val viewModel: ThreadViewModel by activityViewModels { viewModelFactory }
    val galleryViewModel: GalleryViewModel by activityViewModels { viewModelFactory }
    var threadTypeId = ThreadType.DEAL.id
    /**
     * Each form field's EditText; reading, filling from a loaded thread and showing errors all
     * look fields up here.
     */
    private val fieldIds = mapOf(
        DealField.TITLE to R.id.post_deal_title, DealField.LINK to R.id.post_deal_link, DealField.PRICE to R.id.post_deal_price,
        DealField.NEXT_BEST_PRICE to R.id.post_deal_next_best_price, DealField.SHIPPING to R.id.post_deal_shipping,
        DealField.VOUCHER_CODE to R.id.post_deal_voucher_code, DealField.MERCHANT to R.id.post_deal_merchant,
        DealField.DESCRIPTION to R.id.post_deal_description
    )

    /**
     * Injection comes before super.onAttach, and so before onCreate first reads the view models,
     * whose delegates need viewModelFactory.
     */
    override fun onAttach(context: Context) {
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state comes first, so a type changed after launch survives recreation; with
        // neither, the type is a deal.
        threadTypeId = (savedInstanceState ?: requireArguments()).getLong("arg:thread_type_id", ThreadType.DEAL.id)
        // A missing id reads as -1 and becomes null, a new post; any id from 0 up is an edit of
        // that thread.
        viewModel.threadId = requireArguments().getLong("arg:thread_id", -1L).takeIf { it > -1L }
        viewModel.threadTypeId = threadTypeId
    }

    /**
     * getValue throws for a field missing from fieldIds.
     */
    private fun text(field: DealField) = requireView().findViewById<EditText>(fieldIds.getValue(field)).text.toString()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val prefilled = @Suppress("DEPRECATION") requireArguments().getParcelable<ThreadSubmissionUserPreFilledFields>("arg:pre-filled_fields")
        // Only on first creation, so text restored after recreation is not overwritten.
        if (savedInstanceState == null && prefilled != null) {
            view.findViewById<EditText>(R.id.post_deal_link).setText(prefilled.url)
            view.findViewById<EditText>(R.id.post_deal_voucher_code).setText(prefilled.voucherCode)
            @Suppress("UNCHECKED_CAST")
            galleryViewModel.addUrls((prefilled.imageList as List<String>?).orEmpty())
        }
        // Applies the type's field visibility now that the view exists.
        onThreadTypeChanged()
        val submit = view.findViewById<Button>(R.id.post_deal_submit)
        val images = view.findViewById<Button>(R.id.post_deal_images)
        submit.setOnClickListener {
            // Fields hidden for the current type are still read and sent with whatever they hold.
            viewModel.post(DealFields(text(DealField.TITLE), text(DealField.LINK), text(DealField.PRICE), text(DealField.NEXT_BEST_PRICE),
                text(DealField.SHIPPING), text(DealField.VOUCHER_CODE), text(DealField.MERCHANT), text(DealField.DESCRIPTION),
                galleryViewModel.images.value.map { it.url }))
        }
        view.findViewById<View>(R.id.post_deal_add_picture).setOnClickListener { (requireActivity() as PostDealThreadActivity).pickImage() }
        images.setOnClickListener { (requireActivity() as PostDealThreadActivity).showGalleryFragment(GalleryImageManagerFragment()) }
        // Starts true on recreation, so a loaded thread never overwrites restored edits; otherwise
        // it fills the form once.
        var filled = savedInstanceState != null
        val owner = viewLifecycleOwner
        IntentExtras.collectWithLifecycle(owner, Lifecycle.State.STARTED, viewModel.state) { state ->
            submit.isEnabled = !state.busy
            if (state.loaded != null && !filled) {
                filled = true
                val loaded = state.loaded
                // zip pairs by position, so this list must follow the order of DealField.values().
                listOf(loaded.title, loaded.link, loaded.price, loaded.nextBestPrice, loaded.shipping, loaded.voucherCode, loaded.merchant, loaded.description)
                    .zip(DealField.values()).forEach { (value, field) -> view.findViewById<EditText>(fieldIds.getValue(field)).setText(value) }
                // Replaces any pictures with exactly the loaded thread's.
                galleryViewModel.reset()
                galleryViewModel.addUrls(loaded.images)
            }
            // Only the field named by state.error shows its message; every other field's error is
            // cleared.
            fieldIds.forEach { (field, id) -> view.findViewById<EditText>(id).error = if (state.error == field) getString(field.error) else null }
        }
        IntentExtras.collectWithLifecycle(owner, Lifecycle.State.STARTED, viewModel.events) { event ->
            when (event) {
                // A post closes the activity through its navigation action, a needed sign-in opens
                // that screen, and a failure shows its code in a toast.
                ThreadViewModel.OPEN_GALLERY -> (requireActivity() as PostDealThreadActivity).showGalleryFragment(GalleryImageManagerFragment())
                is PostOutcome.Posted -> {
                    Toast.makeText(requireContext(), R.string.post_deal_posted, Toast.LENGTH_SHORT).show()
                    (requireActivity() as BaseActivity).onNavigationAction(PostDealThreadActivity.NAVIGATION_ACTION_CLOSE)
                }
                PostOutcome.SignIn -> startActivity(Intent(requireContext(), SignInActivity::class.java))
                is PostOutcome.Failed -> Toast.makeText(requireContext(), getString(R.string.post_deal_error, event.code), Toast.LENGTH_LONG).show()
            }
        }
        IntentExtras.collectWithLifecycle(owner, Lifecycle.State.STARTED, galleryViewModel.images) {
            // The images button shows how many pictures the gallery holds.
            images.text = getString(R.string.post_deal_images, it.size)
        }
    }

    /** A deal has prices, a voucher its code. */
    fun onThreadTypeChanged() {
        // Set even when there is no view, so the view model has the type before the form exists.
        viewModel.threadTypeId = threadTypeId
        val voucher = threadTypeId == ThreadType.VOUCHER.id
        val view = view ?: return
        view.findViewById<View>(R.id.post_deal_voucher_code).visibility = if (voucher) View.VISIBLE else View.GONE
        listOf(R.id.post_deal_price, R.id.post_deal_next_best_price, R.id.post_deal_shipping)
            .forEach { view.findViewById<View>(it).visibility = if (voucher) View.GONE else View.VISIBLE }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the key that onCreate reads, so recreation keeps the current type.
        outState.putLong("arg:thread_type_id", threadTypeId)
    }
}
