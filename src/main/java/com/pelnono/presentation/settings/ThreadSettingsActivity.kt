/*
 * Binds each thread switch to a boolean key of AppPreferences: the switch shows the stored value,
 * and every change writes the new one. The night-mode switch stores a mode number as a string and
 * applies it at once.
 */
package com.pelnono.presentation.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import com.tippingcanoe.promodescuentos.R
import preferences.AppPreferences

/** The thread settings that AppPreferences reads, one switch each. */
class ThreadSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thread_settings)
        val settings = AppPreferences(this)
        mapOf(
            R.id.settings_show_expired_deals to (AppPreferences.SHOW_EXPIRED_DEALS to settings.isShowExpiredDeals(this)),
            R.id.settings_show_expired_discussions to (AppPreferences.SHOW_EXPIRED_DISCUSSIONS to settings.isShowExpiredDiscussions(this)),
            R.id.settings_show_local_deals to (AppPreferences.SHOW_LOCAL_DEALS to settings.isShowLocalDeals(this)),
            R.id.settings_show_nsfw_images to (AppPreferences.SHOW_NSFW_IMAGES to settings.isShowNsfwImages(this))
        ).forEach { (id, setting) ->
            findViewById<SwitchCompat>(id).apply {
                // The checked state is set before the listener is attached, so filling the switch
                // writes nothing back.
                isChecked = setting.second
                setOnCheckedChangeListener { _, checked -> settings.preferences.edit().putBoolean(setting.first, checked).apply() }
            }
        }
        findViewById<SwitchCompat>(R.id.settings_night_mode).apply {
            // Only a stored MODE_NIGHT_YES checks the switch, and any other parsed mode leaves it
            // off.
            isChecked = settings.preferences.getString(NIGHT_MODE, AppPreferences.DEFAULT_NIGHT_MODE)!!.toInt() == AppCompatDelegate.MODE_NIGHT_YES
            setOnCheckedChangeListener { _, checked ->
                val mode = if (checked) AppCompatDelegate.MODE_NIGHT_YES.toString() else AppPreferences.DEFAULT_NIGHT_MODE
                settings.preferences.edit().putString(NIGHT_MODE, mode).apply()
                // Applies the mode at once, and AppCompat recreates its running activities to
                // follow it.
                AppCompatDelegate.setDefaultNightMode(mode.toInt())
            }
        }
    }

    companion object {
        private const val NIGHT_MODE = "application_default_night_mode"
    }
}
