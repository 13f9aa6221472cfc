package picture

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** Opens the image picker; the picked image comes back to the activity's onActivityResult. */
object PictureLauncher {
    /**
     * onActivityResult must check this code unless Options gives another one.
     */
    const val REQUEST_CODE_PICK = 57

    enum class ImageSource { GALLERY }

    class Options(val requestCode: Int = REQUEST_CODE_PICK)

    @Suppress("DEPRECATION", "UNUSED_PARAMETER")
    fun show(fm: FragmentManager, activity: FragmentActivity, imageSource: ImageSource, options: Options) {
        /**
         * Whatever imageSource says, this always starts ACTION_PICK for images.
         */
        activity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), options.requestCode)
    }
}
