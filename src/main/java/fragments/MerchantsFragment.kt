/*
 * Fetches the merchants once per view on Dispatchers.IO in the view's lifecycle scope and lists
 * their names. A tap sets RESULT_OK on the calling activity with that merchant's id and name under
 * the two extras below, then finishes it. Any result code other than 1 leaves the list with no
 * adapter and nothing to tap.
 */
package fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sync.ApiTask

/** The merchants from the API; a tap returns RESULT_OK with the merchant's id and name. */
class MerchantsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).apply { id = android.R.id.list }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as ListView
        viewLifecycleOwner.lifecycleScope.launch {
            // The task gets the application context rather than the activity.
            val task = ApiTask(requireContext().applicationContext, "GET", "merchants", null)
            // Stops on any code other than 1, so the list stays empty.
            if (withContext(Dispatchers.IO) { task.execute() } != 1) return@launch
            // Kept as whole objects in the same order as the name list, so a tapped position reads
            // the matching id.
            val merchants = task.result.getJSONArray("merchants").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, merchants.map { it.getString("name") })
            list.setOnItemClickListener { _, _, position, _ ->
                val merchant = merchants[position]
                requireActivity().setResult(
                    Activity.RESULT_OK, Intent().putExtra(EXTRA_MERCHANT_ID, merchant.getLong("id")).putExtra(EXTRA_MERCHANT_NAME, merchant.getString("name"))
                )
                // Finishes only after setResult, so the caller receives the id and name.
                requireActivity().finish()
            }
        }
    }

    companion object {
        /**
         * Keys that callers use to read the chosen merchant from the result intent.
         */
        const val EXTRA_MERCHANT_ID = "com.tippingcanoe.promodescuentos.extra:merchant_id"
        const val EXTRA_MERCHANT_NAME = "com.tippingcanoe.promodescuentos.extra:merchant_name"
    }
}
