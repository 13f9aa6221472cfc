/*
 * On a fresh start, fills its controls from the Criteria extra. On apply, returns every control as
 * a result extra keyed by SearchBridge names. The spinner lists the ThreadSort constants in
 * declaration order, so a spinner position is also an ordinal, both when filling and when reading
 * back. On recreation the views restore their own state, so the extra is not applied again.
 */
package com.pelnono.presentation.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import base.BaseActivity
import com.pelnono.presentation.model.Criteria
import com.tippingcanoe.promodescuentos.R
import jn.SearchBridge
import zk.ThreadSort

/** The filter screen: sort, group and the list's filters, returned as the extras that SearchBridge.parseCriteria reads. */
class ThreadFilterActivity : BaseActivity(R.layout.activity_thread_filter) {
    private val sort by lazy { findViewById<Spinner>(R.id.filter_sort) }
    private val groupId by lazy { findViewById<EditText>(R.id.filter_group_id) }
    /**
     * Each box is keyed by the result extra it fills. The custom filter box has no Criteria field,
     * so it starts unchecked.
     */
    private val checks by lazy {
        mapOf(
            SearchBridge.EXTRA_HIDE_EXPIRED to R.id.filter_hide_expired, SearchBridge.EXTRA_HIDE_LOCAL to R.id.filter_hide_local,
            SearchBridge.EXTRA_HIDE_NON_LOCAL to R.id.filter_hide_non_local, SearchBridge.EXTRA_COLLAPSED to R.id.filter_collapsed,
            SearchBridge.EXTRA_CUSTOM_FILTER to R.id.filter_custom
        ).mapValues { findViewById<CheckBox>(it.value) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sort.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, ThreadSort.values().map { it.apiValue })
        val criteria = intent.getParcelableExtra<Criteria>(EXTRA_CRITERIA)
        if (savedInstanceState == null && criteria != null) {
            // A sortBy with ordinal 2 selects the third row, the one showing that constant's
            // apiValue.
            criteria.sortBy?.let { sort.setSelection(it.ordinal) }
            criteria.groupId?.let { groupId.setText(it.toString()) }
            // A null filter counts as unchecked.
            checks[SearchBridge.EXTRA_HIDE_EXPIRED]!!.isChecked = criteria.hideExpired == true
            checks[SearchBridge.EXTRA_HIDE_LOCAL]!!.isChecked = criteria.hideLocal == true
            checks[SearchBridge.EXTRA_HIDE_NON_LOCAL]!!.isChecked = criteria.hideNonLocal == true
            checks[SearchBridge.EXTRA_COLLAPSED]!!.isChecked = criteria.isCollapsed == true
        }
        findViewById<android.view.View>(R.id.filter_apply).setOnClickListener {
            val result = Intent().putExtra(SearchBridge.EXTRA_SORT, ThreadSort.values()[sort.selectedItemPosition].name)
            // A blank or non-numeric group id leaves the extra out instead of failing.
            groupId.text.toString().toLongOrNull()?.let { result.putExtra(SearchBridge.EXTRA_GROUP_ID, it) }
            // Every box is written, and unchecked ones are written as false.
            checks.forEach { (key, box) -> result.putExtra(key, box.isChecked) }
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    companion object {
        const val EXTRA_CRITERIA = "com.pelnono.presentation.extra:criteria"
    }
}
