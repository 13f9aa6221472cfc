package message

import com.google.android.material.snackbar.Snackbar

/** A message shown at the bottom of a screen until dismissed. */
class MessageBar(private val snackbar: Snackbar) {
    /**
     * Dismissing is the only operation offered on the wrapped Snackbar.
     */
    fun dismiss() = snackbar.dismiss()
}
