/*
 * Glide-backed list-image loading and relative posting times, each with an injectable factory that
 * creates a new instance on every create call.
 */
package op

import android.content.res.Resources
import android.text.format.DateUtils
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import javax.inject.Inject

/** Loads a list image; without a URL it shows the placeholder. */
class ImageLoader {
    fun load(url: String?, view: ImageView, @DrawableRes placeholder: Int) {
        // The placeholder shows while loading, when url is null (fallback) and when the load fails
        // (error).
        Glide.with(view).load(url).placeholder(placeholder).fallback(placeholder).error(placeholder).into(view)
    }

    class Factory @Inject constructor() {
        fun create() = ImageLoader()
    }
}

/** Posting times as "5 minutes ago". */
class DateFormatter(private val resources: Resources) {
    fun format(epochSeconds: Long): CharSequence =
        DateUtils.getRelativeTimeSpanString(epochSeconds * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)

    class Factory @Inject constructor() {
        fun create(resources: Resources) = DateFormatter(resources)
    }
}
