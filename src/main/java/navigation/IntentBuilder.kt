package navigation

import android.content.Context
import android.content.Intent

object IntentBuilder {
    /** An intent for the class with one long extra. */
    @JvmStatic
    fun withLong(context: Context, target: Class<*>, key: String, value: Long): Intent = Intent(context, target).putExtra(key, value)
}
