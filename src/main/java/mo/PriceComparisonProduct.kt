/*
 * Shows price comparison products as list rows. The display model wraps a product, takes its id as
 * the list id and counts as unchanged only when equal as a data class. The adapter delegate fills
 * title and price. A tap passes a small holder of the product's id and link to the callback given
 * to the factory.
 */
package mo

import android.view.View
import android.widget.TextView
import com.tippingcanoe.promodescuentos.R
import dn.AdapterDelegate
import en.ListItem
import javax.inject.Inject
import op.ImageLoader
import pricecomparison.PriceComparisonProduct

data class PriceComparisonProductDisplayModel(val product: PriceComparisonProduct) : ListItem {
    override val id get() = product.id
    /**
     * Content is the same only when the whole model, and so the wrapped product, is equal.
     */
    override fun isContentEqual(otherItem: Any?) = otherItem == this
    /**
     * A new holder is built on each read; it carries only id and url.
     */
    val dataHolder get() = DataHolder(product.id, product.url)

    data class DataHolder(val id: Long, val url: String?)
}

class PriceComparisonProductAdapterDelegate(private val onClick: (PriceComparisonProductDisplayModel.DataHolder) -> Unit) :
    AdapterDelegate(R.layout.item_price_comparison_product) {
    override fun bind(view: View, item: ListItem) {
        val product = item as PriceComparisonProductDisplayModel
        view.findViewById<TextView>(R.id.product_title).text = product.product.title
        view.findViewById<TextView>(R.id.product_price).text = product.product.price
        // The click hands over the holder of the item bound last to this view.
        view.setOnClickListener { onClick(product.dataHolder) }
    }

    class Factory @Inject constructor() {
        fun create(imageLoader: ImageLoader, useTablet: Boolean, onClick: (PriceComparisonProductDisplayModel.DataHolder) -> Unit) =
            PriceComparisonProductAdapterDelegate(onClick)
    }
}
