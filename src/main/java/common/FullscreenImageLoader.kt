package common

import android.view.View
import com.bumptech.glide.Glide
import com.pelnono.apps.android.app.activity.FullscreenImageActivity

/** Loads the image URL into the fullscreen screen's image view, as a gif when the screen says so. */
class FullscreenImageLoader(private val activity: FullscreenImageActivity, private val url: String) : (View) -> Unit {

    override fun invoke(view: View) {
        // Glide is bound to the activity, so the request follows its lifecycle.
        val glide = Glide.with(activity)
        (if (activity.isGif) glide.asGif().load(url) else glide.load(url)).into(activity.imageView)
    }
}
