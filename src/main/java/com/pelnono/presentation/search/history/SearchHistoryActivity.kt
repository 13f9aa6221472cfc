/*
 * Hosts the search history screen. It injects dependencies before super.onCreate and then, on
 * first creation only, places a SearchHistoryFragment in the content container. After recreation
 * the fragment manager restores that fragment rather than adding a second one.
 */
package com.pelnono.presentation.search.history

import android.os.Bundle
import androidx.fragment.app.commit
import com.tippingcanoe.promodescuentos.R
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import history.SearchHistoryFragment
import dagger.android.HasAndroidInjector
import injection.Injector
import javax.inject.Inject

/**
 * Hosts the [SearchHistoryFragment].
 */
internal class SearchHistoryActivity : base.BaseActivity(R.layout.activity_search_history), HasAndroidInjector {
  @Inject
  lateinit var androidInjector: DispatchingAndroidInjector<Any>

  override fun onCreate(savedInstanceState: Bundle?) {
    Injector.inject(this)
    super.onCreate(savedInstanceState)

    // Only run this setup code the first time the activity is created.
    if (savedInstanceState == null) {
      val searchHistoryFragment = SearchHistoryFragment()
      supportFragmentManager.commit {
        replace(R.id.activity_search_history_content, searchHistoryFragment)
      }
    }
  }

  /**
   * Fragments hosted here get their dependencies from this injector.
   */
  override fun androidInjector(): AndroidInjector<Any> = androidInjector
}
