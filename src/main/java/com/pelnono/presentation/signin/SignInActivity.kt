/*
 * On a tap, posts the typed user name to the login endpoint on a background thread. It saves the
 * returned user and token pair as the account and finishes with RESULT_OK. A SyncableException
 * keeps the screen open and shows an error toast.
 */
package com.pelnono.presentation.signin

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelnono.apps.android.api.exception.SyncableException
import com.pelnono.apps.android.tools.AccountUtils
import com.tippingcanoe.promodescuentos.R
import org.json.JSONObject
import sync.SyncManager

/**
 * Stand-in for the sign-in service, which is not rebuilt here: a user name and a button. The API
 * (the stand-in in stubs/) issues that user's token, which is saved as the account; RESULT_OK.
 */
class SignInActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        val usernameField = findViewById<EditText>(R.id.sign_in_username)
        findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            val username = usernameField.text.toString()
            // The request runs off the main thread, and the outcome goes back through
            // runOnUiThread because the toast and finish must run there.
            Thread {
                val signedIn = try {
                    signIn(username)
                    true
                } catch (e: SyncableException) {
                    false
                }
                runOnUiThread {
                    if (signedIn) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        Toast.makeText(this, R.string.sign_in_error, Toast.LENGTH_LONG).show()
                    }
                }
            }.start()
        }
    }

    private fun signIn(username: String) {
        // The answer must hold a user object with id and username, plus both token strings. The
        // optional fields are read with optString, so a missing one does not fail the sign-in.
        val answer = SyncManager.getInstance(this).request("POST", "login", JSONObject().put("username", username), null, null)
        val user = answer.getJSONObject("user")
        AccountUtils.saveAccount(
            this, user.getLong("id"), user.getString("username"), user.optString("title"), false, null,
            user.optString("email"), user.optString("avatar_url"), user.optString("description"),
            answer.getString("access_token"), answer.getString("access_token_secret"), true, true, true, true, false
        )
    }
}
