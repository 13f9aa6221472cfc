package appinfo

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pelnono.apps.android.tools.AccountUtils
import javax.inject.Inject
import javax.inject.Singleton

/** What the app knows of its session: whether someone is signed in, kept up to date with the account. */
@Singleton
class AppInstanceInfoCache @Inject constructor(private val application: Application) {
    private val authenticated = MutableLiveData(AccountUtils.isLoggedIn(application))
    val isAuthenticated: LiveData<Boolean> = authenticated
    private val accountListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        authenticated.postValue(AccountUtils.isLoggedIn(application))
    }

    init {
        application.getSharedPreferences("account_preferences", 0).registerOnSharedPreferenceChangeListener(accountListener)
    }
}
