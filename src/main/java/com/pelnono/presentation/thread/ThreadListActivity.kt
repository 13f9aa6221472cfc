/*
 * Shows a thread list built from criteria passed in an ExplorationDefinition extra. When no
 * definition arrives, it shows a default list sorted by temperature that leaves out discussions.
 * The fragment is added only on first creation, so recreation keeps the restored fragment. New
 * intents delivered to a running instance go only to the superclass and leave the list as it is.
 */
package com.pelnono.presentation.thread

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.model.ExplorationDefinition
import com.tippingcanoe.promodescuentos.R
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import injection.Injector
import javax.inject.Inject
import zk.ThreadSort

internal class ThreadListActivity : base.BaseActivity(R.layout.activity_thread_list), HasAndroidInjector {

  @Inject
  lateinit var androidInjector: DispatchingAndroidInjector<Any>

  override fun onCreate(savedInstanceState: Bundle?) {
    Injector.inject(this)
    super.onCreate(savedInstanceState)

    // Only run this setup code the first time this activity is created.
    if (savedInstanceState == null) {
      val explorationDefinition = intent.extras?.getParcelable<ExplorationDefinition>("com.pelnono.presentation.extra:exploration_definition")

      // A missing extras bundle or a missing definition both lead to the default criteria.
      val criteria = explorationDefinition?.criteria ?: Criteria(sortBy = ThreadSort.TEMPERATURE, isDiscussion = false)
      // Show the appropriate content, according to the criteria it receives.
      supportFragmentManager.commit {
        // This uses add, not replace, so it relies on the container being empty on first creation.
        add(R.id.activity_thread_list_content, ThreadListFragment.newInstance(criteria, "main_list", false))
      }
    }


  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)

  }

  override fun androidInjector(): AndroidInjector<Any> = androidInjector
}
