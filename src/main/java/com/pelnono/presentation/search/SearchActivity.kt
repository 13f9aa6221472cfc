/*
 * Runs the search screen. It hooks the SearchView to the system searchable configuration and
 * forwards every text change and submission to a SearchSuggestionsViewModel scoped to this
 * activity. On first creation it fills the query from a custom intent extra and adds the
 * suggestions fragment. After recreation the fragment manager restores that fragment instead.
 * Later intents are handled in onNewIntent: a standard search query is submitted through the view,
 * while the custom extra is set in the view and confirmed on the view model.
 */
package com.pelnono.presentation.search

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import com.tippingcanoe.promodescuentos.R
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import injection.Injector
import javax.inject.Inject
import suggestions.SearchSuggestionsFragment
import suggestions.SearchSuggestionsViewModel

/**
 * Hosts the [SearchView] and the [SearchSuggestionsFragment].
 */
internal class SearchActivity : base.BaseActivity(R.layout.activity_search), HasAndroidInjector {
  @Inject
  lateinit var androidInjector: DispatchingAndroidInjector<Any>

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  private  lateinit var searchView: SearchView

  /**
   * Exposes the [SearchSuggestionsViewModel] scoped to this activity.
   */
  private val searchSuggestionsViewModel: SearchSuggestionsViewModel by viewModels { viewModelFactory }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Injection runs before super.onCreate, so viewModelFactory is set before the viewModels
    // delegate or restored fragments can need it.
    Injector.inject(this)
    super.onCreate(savedInstanceState)

    val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
    searchView = findViewById<SearchView>(R.id.search_view).apply {
      setSearchableInfo(searchManager.getSearchableInfo(componentName))
      // The imeOptions attribute has no effect in the layout, so the flag is set here.
      imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI
      setOnQueryTextListener(object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
          searchSuggestionsViewModel.onQueryConfirmed(query)
          return true
        }

        override fun onQueryTextChange(query: String): Boolean {
          searchSuggestionsViewModel.submitNewQuery(query)
          return true
        }
      })
    }

    // Only perform full setup the first time we are created.
    if (savedInstanceState == null) {
      val extraInitialQuery = intent.extras?.getString("com.pelnono.presentation.extra:query")
      // With submit false this only fills the text, and the listener set above still passes the
      // new text to submitNewQuery.
      if (extraInitialQuery != null) searchView.setQuery(extraInitialQuery, false)
      val fragment = SearchSuggestionsFragment()
      supportFragmentManager.commit {
        replace(R.id.activity_search_content, fragment)
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    val query = intent.extras?.getString(SearchManager.QUERY)
    // An empty QUERY counts as missing, so the custom extra is checked instead.
    if (!query.isNullOrEmpty()) {
      // Submitting through the view calls onQueryTextSubmit, which then calls onQueryConfirmed.
      searchView.setQuery(query, true)
    } else {
      val extraQuery = intent.extras?.getString("com.pelnono.presentation.extra:query")

      if (extraQuery != null) {
        searchView.setQuery(extraQuery, false)
        // Confirmed here because setQuery with false does not submit, and an empty extra string
        // still reaches onQueryConfirmed.
        searchSuggestionsViewModel.onQueryConfirmed(extraQuery)
      }
    }
  }

  override fun androidInjector(): AndroidInjector<Any> = androidInjector
}
