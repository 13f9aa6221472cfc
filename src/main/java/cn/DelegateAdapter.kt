/*
 * A RecyclerView adapter over ListItem rows. Each item's class picks a delegate from DelegatesMap;
 * the order of the keys gives the view type numbers, and -1 marks the trailing loading row. submit
 * diffs the old list against the new one, first by class and id, then by isContentEqual, and
 * dispatches the changes. The loading row follows showLoading only while the adapter is attached.
 */
package cn

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tippingcanoe.promodescuentos.R
import dn.DelegatesMap
import en.ListItem
import javax.inject.Inject

/** A list of items of many kinds, each shown by the delegate its class maps to, with a loading row while showLoading. */
class DelegateAdapter(private val delegates: DelegatesMap, private val showLoading: LiveData<Boolean>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type n is the key at index n, which onCreateViewHolder maps back with types[viewType].
     */
    private val types = delegates.map.keys.toList()
    var items: List<ListItem> = emptyList()
        private set
    private var loading = false
    /**
     * A null value counts as false.
     */
    private val loadingObserver = Observer<Boolean> { setLoading(it == true) }

    fun submit(newItems: List<ListItem>) {
        val old = items
        // items is swapped before the diff runs; the callback reads the two lists from old and
        // newItems.
        items = newItems
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            // The same class and id mean the same row, so a deal and a discussion that both have
            // id 5 are different rows.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                old[oldItemPosition].javaClass == newItems[newItemPosition].javaClass && old[oldItemPosition].id == newItems[newItemPosition].id
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = old[oldItemPosition].isContentEqual(newItems[newItemPosition])
        }).dispatchUpdatesTo(this)
    }

    private fun setLoading(value: Boolean) {
        // A repeated value is ignored, so the row is inserted or removed only once.
        if (value == loading) return
        loading = value
        // The loading row sits at index items.size: with 3 items it is inserted at 3 and later
        // removed from 3.
        if (value) notifyItemInserted(items.size) else notifyItemRemoved(items.size)
    }

    override fun getItemCount() = items.size + if (loading) 1 else 0

    /**
     * position equals items.size only while loading, since getItemCount adds that row only then.
     */
    override fun getItemViewType(position: Int) = if (position == items.size) -1 else types.indexOf(items[position]::class)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == -1) object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)) {}
        else delegates.map.getValue(types[viewType]).onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row has nothing to bind.
        if (position < items.size) delegates.map.getValue(items[position]::class).bind(holder.itemView, items[position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // observeForever has no lifecycle, so the observer stays until onDetachedFromRecyclerView
        // removes it.
        showLoading?.observeForever(loadingObserver)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        showLoading?.removeObserver(loadingObserver)
    }

    interface Factory<T> {
        fun create(map: DelegatesMap, showLoading: LiveData<Boolean>?): DelegateAdapter
    }

    class DefaultFactory @Inject constructor() : Factory<ListItem> {
        override fun create(map: DelegatesMap, showLoading: LiveData<Boolean>?) = DelegateAdapter(map, showLoading)
    }
}
