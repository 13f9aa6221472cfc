/*
 * Shows the message extra, if there is one, as a long toast. It then logs out on a background
 * thread and, back on the main thread, starts the launch activity in a cleared task and finishes.
 */
package com.pelnono.presentation.logout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelnono.apps.android.tools.AccountUtils

/**
 * The forced logout, opened when the server revokes the account: it shows the server's message, logs
 * out and goes to the main screen.
 */
class LogoutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(EXTRA_MESSAGE)?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        // The logout runs off the main thread and is given the application context, not this
        // activity.
        Thread {
            AccountUtils.logout(applicationContext)
            runOnUiThread {
                packageManager.getLaunchIntentForPackage(packageName)?.let {
                    // NEW_TASK together with CLEAR_TASK drops every activity in the task before
                    // the launch activity starts.
                    startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
                finish()
            }
        }.start()
    }

    companion object {
        const val EXTRA_MESSAGE = "com.tippingcanoe.promodescuentos.extra:message"

        fun start(context: Context, message: String?) {
            // NEW_TASK lets callers pass a context that is not an activity.
            context.startActivity(
                Intent(context, LogoutActivity::class.java).putExtra(EXTRA_MESSAGE, message)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
