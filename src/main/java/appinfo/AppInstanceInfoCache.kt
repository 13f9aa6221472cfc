package appinfo

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pelnono.apps.android.tools.AccountUtils
import javax.inject.Inject
import model.UserSession
import zk.UserState
import javax.inject.Singleton

/** What the app knows of its session: whether someone is signed in, kept up to date with the account, and the inbox's counts. */
@Singleton
class AppInstanceInfoCache @Inject constructor(private val application: Application) {
    private val authenticated = MutableLiveData(AccountUtils.isLoggedIn(application))
    val isAuthenticated: LiveData<Boolean> = authenticated

    /** The signed-in user (Loaded with their id) or Anonymous, kept up to date with the account. */
    private val user = MutableLiveData(userState())
    val userState: LiveData<UserState?> = user

    /** The session as it is now. */
    fun getSession() = UserSession(userState().userId())

    /**
     * Loaded needs both a stored id above -1 and a signed-in account; if either is missing, the
     * state is Anonymous.
     */
    private fun userState(): UserState = AccountUtils.getUserIdSafe(application).let { if (it > -1 && AccountUtils.isLoggedIn(application)) UserState.Loaded(it) else UserState.Anonymous }

    /** The inbox's unread counts, by tab: deal alerts, then conversations; set as the inbox loads them. */
    val inboxCount = MutableLiveData(intArrayOf(0, 0))
    /**
     * A change to any key in account_preferences recomputes both values. postValue lets the update
     * come from any thread.
     */
    private val accountListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        authenticated.postValue(AccountUtils.isLoggedIn(application))
        user.postValue(userState())
    }

    /**
     * SharedPreferences holds listeners only weakly, so this one is kept in a field to stay
     * registered. It is never unregistered.
     */
    init {
        application.getSharedPreferences("account_preferences", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(accountListener)
    }
}
