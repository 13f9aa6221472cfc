package launchers

import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import appinfo.AppInstanceInfoCache
import com.pelnono.presentation.signin.SignInActivity
import android.content.Intent
import threadcreation.ThreadCreationContract
import threadcreation.ThreadCreationRequest

/**
 * The thread-type chooser for this fragment; a choice goes to onResult. Posting needs an account, so a
 * signed-out user is asked to sign in first.
 */
fun Fragment.registerThreadCreationLauncher(
    cache: AppInstanceInfoCache, onResult: (Bundle?) -> Unit
): ActivityResultLauncher<Pair<ThreadCreationRequest, Bundle?>> {
    // Register while the fragment is being created, before it starts. A cancelled chooser gives a
    // null bundle, which never reaches onResult.
    val chooser = registerForActivityResult(ThreadCreationContract()) { bundle -> if (bundle != null) onResult(bundle) }
    return object : ActivityResultLauncher<Pair<ThreadCreationRequest, Bundle?>>() {
        override fun launch(input: Pair<ThreadCreationRequest, Bundle?>, options: androidx.core.app.ActivityOptionsCompat?) {
            // When not authenticated, or with no value yet, the sign-in screen opens and the input
            // is dropped.
            if (cache.isAuthenticated.value == true) chooser.launch(input, options)
            else startActivity(Intent(requireContext(), SignInActivity::class.java))
        }

        /**
         * Unregistering and the contract both go to the chooser.
         */
        override fun unregister() = chooser.unregister()
        override fun getContract() = chooser.contract
    }
}
