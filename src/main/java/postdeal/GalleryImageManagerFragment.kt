/*
 * Lists the gallery images held by the activity-scoped GalleryViewModel and rebuilds one TextView
 * row per image on each emission; tapping a row removes that image. It also collects up presses,
 * which pop this fragment off the back stack and retitle the host activity. Each start calls
 * onShown so the view model publishes the page state again.
 */
package postdeal

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.pelnono.apps.android.app.activity.PostDealThreadActivity
import com.tippingcanoe.promodescuentos.R
import injection.Injector
import javax.inject.Inject
import util.IntentExtras

/** The deal's images: each row names one, and a tap takes it out. */
class GalleryImageManagerFragment : Fragment(R.layout.fragment_gallery_image_manager) {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * activityViewModels shares one instance with the host activity and its other fragments.
     */
    val viewModel: GalleryViewModel by activityViewModels { viewModelFactory }

    override fun onAttach(context: Context) {
        // Injecting first makes viewModelFactory ready before the lazy viewModel is first read.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.gallery_images)
        IntentExtras.collectWithLifecycle(viewLifecycleOwner, Lifecycle.State.STARTED, viewModel.images) { images ->
            list.removeAllViews()
            images.forEach { image ->
                list.addView(TextView(requireContext()).apply {
                    text = image.name
                    // The padding is 32 raw pixels on each side, not dp.
                    setPadding(32, 32, 32, 32)
                    // remove subtracts the image from the state flow, which emits a new list and
                    // so rebuilds these rows.
                    setOnClickListener { viewModel.remove(image) }
                })
            }
            view.findViewById<View>(R.id.gallery_empty).visibility = if (images.isEmpty()) View.VISIBLE else View.GONE
        }
        IntentExtras.collectWithLifecycle(viewLifecycleOwner, Lifecycle.State.STARTED, viewModel.upPresses) {
            // The pop happens first, then the host's title is updated, if the host is a
            // PostDealThreadActivity.
            parentFragmentManager.popBackStack()
            (requireActivity() as? PostDealThreadActivity)?.updateTitle()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including a return from the background, so the state is
        // emitted again each time.
        viewModel.onShown()
    }
}
