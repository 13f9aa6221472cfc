package qj

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

/** The page now shown, as FragmentStateAdapter tags it ("f" + item id, the position by default). */
fun ViewPager2.getCurrentFragment(fragmentManager: FragmentManager): Fragment? = fragmentManager.findFragmentByTag("f$currentItem")
