/*
 * Keeps the selected bottom destination as a BottomItem. A navigation tap is turned into an item,
 * and show() puts the matching fragment into main_content and records that item. The item is saved
 * in the instance state and read back on recreation, where the fragment manager restores the
 * fragment itself. The settings listener only raises a flag, and onResume consumes it by showing
 * the current item again with a new fragment.
 */
package com.pelnono.apps.android.presentation

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnono.presentation.home.MainViewPagerFragment
import com.pelnono.presentation.search.SearchActivity
import com.tippingcanoe.promodescuentos.R
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import injection.Injector
import javax.inject.Inject
import notifications.NotificationsFragment

/**
 * The app's start: the bottom navigation and the screen of its selected destination. Home shows the
 * home tabs, and again once the app's settings change, so the lists follow them.
 */
class MainActivity : AppCompatActivity(), HasAndroidInjector {
    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private var bottomItem: BottomItem = BottomItem.Home(null, null, null)
    private var settingsChanged = false
    /**
     * Changes can arrive while the activity is stopped, so the listener only sets the flag and
     * onResume acts on it.
     */
    private val settingsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> settingsChanged = true }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, which restores saved fragments, so the injector is
        // ready when they attach.
        Injector.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A saved item replaces the default Home(null, null, null).
        savedInstanceState?.getParcelable<BottomItem>(STATE_BOTTOM_ITEM)?.let { bottomItem = it }
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnItemSelectedListener { show(destination(it.itemId)) }
        // After recreation the restored fragment already fills main_content, so only a fresh start
        // calls show().
        if (savedInstanceState == null) show(bottomItem)
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(settingsListener)
    }

    override fun onResume() {
        super.onResume()
        if (settingsChanged) {
            settingsChanged = false
            show(bottomItem)
        }
    }

    override fun onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(settingsListener)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_BOTTOM_ITEM, bottomItem)
    }

    private fun destination(itemId: Int): BottomItem? = when (itemId) {
        R.id.bottom_item_home -> BottomItem.Home(null, null, null)
        // Inbox and Profile open on tab 0 with no tracking string, and the cast gives the null its
        // String type.
        R.id.bottom_item_inbox -> BottomItem.Inbox(0, null as String?)
        R.id.bottom_item_notifications -> BottomItem.Notifications.NOTIFICATIONS
        R.id.bottom_item_profile -> BottomItem.Profile(0, null as String?)
        R.id.bottom_item_search -> BottomItem.Search.SEARCH
        else -> null
    }

    /** Shows the destination's screen; a destination without one yet stays unselected. */
    private fun show(item: BottomItem?): Boolean {
        // Search returns false after launching SearchActivity, so the bar keeps its previous
        // selection and bottomItem stays as it was. An unknown id arrives as null and also returns
        // false.
        val fragment = when (item) {
            is BottomItem.Home -> MainViewPagerFragment().apply {
                // Home(2, null, null) gives arg:time_frame null and arg:selected_tab 2, while a
                // null tab leaves that key out.
                arguments = bundleOf("arg:time_frame" to item.timeFrame).apply { item.tabPosition?.let { putInt("arg:selected_tab", it) } }
            }
            BottomItem.Notifications.NOTIFICATIONS -> NotificationsFragment()
            is BottomItem.Inbox -> InboxViewPagerFragment().apply { arguments = bundleOf("arg:selected_tab" to item.selectedTabIndex) }
            is BottomItem.Profile -> AuthenticatedUserProfileViewPagerFragment().apply { arguments = bundleOf("arg:selected_tab" to item.selectedTabIndex) }
            BottomItem.Search.SEARCH -> return false.also { startActivity(Intent(this, SearchActivity::class.java)) }
            else -> return false
        }
        supportFragmentManager.commit { replace(R.id.main_content, fragment) }
        // The item is recorded only once a fragment is committed, so saved state and a settings
        // refresh show the last real destination.
        bottomItem = item
        return true
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    companion object {
        private const val STATE_BOTTOM_ITEM = "state:bottom_item"

        @JvmStatic
        fun start(context: Context) = context.startActivity(Intent(context, MainActivity::class.java))
    }
}
