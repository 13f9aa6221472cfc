/*
 * Gives each tab of a TabLayoutMediator the title stored at its position.
 */
package tabtitles

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** Each tab's title, by position. */
class TabTitleStrategy(private val titles: Array<String>) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // The position must be below titles.size, or the array lookup throws.
        tab.text = titles[position]
    }
}
