/*
 * Delegates that bind the one banner layout for each ListBannerDisplayModel kind. The base show
 * method sets the image, icon, title and description, hiding each absent part. It also hides the
 * close, info and products views and sets or clears the click. Each subclass then reveals its own
 * extras. The regular and icon-and-title banners pick tablet or smartphone images by useTablet.
 * The price-comparison banner fills a horizontal product carousel through its own DelegateAdapter.
 * Each delegate has an injectable Factory that takes the callbacks.
 */
package co

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.DelegateAdapter
import com.pelnono.presentation.listbanner.ListBannerDisplayModel
import com.pelnono.presentation.listbanner.ListBannerDisplayModel.DataHolder
import com.tippingcanoe.promodescuentos.R
import display.DisplayText
import display.ImageUrl
import dn.AdapterDelegate
import dn.DelegatesMap
import en.ListItem
import javax.inject.Inject
import mo.PriceComparisonProductAdapterDelegate
import mo.PriceComparisonProductDisplayModel
import op.DateFormatter
import op.ImageLoader

/**
 * Callbacks receive the banner's DataHolder, not the display model.
 */
typealias BannerAction = (DataHolder) -> Unit

/** Binds a list banner (R.layout.item_list_banner); the parts a kind lacks stay hidden. */
abstract class ListBannerAdapterDelegate(private val imageLoader: ImageLoader) : AdapterDelegate(R.layout.item_list_banner) {
    /**
     * Every part is reset on each call, so a reused view keeps nothing from the banner it showed
     * before.
     */
    protected fun show(view: View, image: ImageUrl?, icon: ImageUrl?, title: DisplayText?, description: CharSequence?, onClick: (() -> Unit)?) {
        fun picture(id: Int, url: ImageUrl?) = view.findViewById<ImageView>(id).apply {
            // A null URL hides the image and skips loading; otherwise the loader gets
            // ic_banner_placeholder along with the URL.
            visibility = if (url == null) View.GONE else View.VISIBLE
            if (url != null) imageLoader.load(url.url, this, R.drawable.ic_banner_placeholder)
        }
        fun text(id: Int, value: CharSequence?) = view.findViewById<TextView>(id).apply {
            text = value
            // Only null hides the text; an empty string still leaves the view visible.
            visibility = if (value == null) View.GONE else View.VISIBLE
        }
        picture(R.id.banner_image, image)
        picture(R.id.banner_icon, icon)
        text(R.id.banner_title, title?.text)
        text(R.id.banner_description, description)
        // Close, info and products start hidden here; the regular and price-comparison delegates
        // show them again after calling show.
        for (id in intArrayOf(R.id.banner_close, R.id.banner_info, R.id.banner_products)) view.findViewById<View>(id).visibility = View.GONE
        // A null onClick clears the listener and makes the view unclickable, so the banner takes
        // no taps.
        view.setOnClickListener(onClick?.let { { _: View -> it() } })
        view.isClickable = onClick != null
    }
}

class ListBannerRegularAdapterDelegate(
    private val onClick: BannerAction, private val onClose: BannerAction, imageLoader: ImageLoader, private val useTablet: Boolean
) : ListBannerAdapterDelegate(imageLoader) {
    override fun bind(view: View, item: ListItem) {
        val banner = item as ListBannerDisplayModel.Regular
        // Both images come from the same size class, chosen by useTablet; this kind has no title
        // or description.
        show(view, if (useTablet) banner.backgroundImageTabletUrl else banner.backgroundImageSmartphoneUrl,
            if (useTablet) banner.foregroundImageTabletUrl else banner.foregroundImageSmartphoneUrl, null, null) { onClick(banner.dataHolder) }
        view.findViewById<View>(R.id.banner_close).apply {
            // The close button shows only for banners that can be hidden, but its handler is set
            // either way.
            visibility = if (banner.canBeHidden) View.VISIBLE else View.GONE
            setOnClickListener { onClose(banner.dataHolder) }
        }
    }

    /**
     * The factory takes the values only the caller has: the callbacks, the image loader and the
     * tablet flag.
     */
    class Factory @Inject constructor() {
        fun create(onClick: BannerAction, onClose: BannerAction, imageLoader: ImageLoader, useTablet: Boolean): AdapterDelegate =
            ListBannerRegularAdapterDelegate(onClick, onClose, imageLoader, useTablet)
    }
}

class ListBannerIconAndTitleAdapterDelegate(
    private val onClick: BannerAction, imageLoader: ImageLoader, private val useTablet: Boolean, private val dateFormatter: DateFormatter
) : ListBannerAdapterDelegate(imageLoader) {
    override fun bind(view: View, item: ListItem) {
        val banner = item as ListBannerDisplayModel.IconAndTitle
        // The description slot shows the countdown date formatted from its epoch seconds, and
        // stays hidden when there is no countdown.
        show(view, if (useTablet) banner.backgroundImageTabletUrl else banner.backgroundImageSmartphoneUrl, banner.iconUrl,
            banner.title, banner.countdownDate?.let { dateFormatter.format(it.epochSeconds) }) { onClick(banner.dataHolder) }
    }

    class Factory @Inject constructor() {
        fun create(onClick: BannerAction, imageLoader: ImageLoader, useTablet: Boolean, dateFormatter: DateFormatter): AdapterDelegate =
            ListBannerIconAndTitleAdapterDelegate(onClick, imageLoader, useTablet, dateFormatter)
    }
}

/** A title with the partner's logo, an info button and a carousel of products. */
class ListBannerPriceComparisonAdapterDelegate(
    private val adapterFactory: DelegateAdapter.Factory<ListItem>, private val productDelegate: PriceComparisonProductAdapterDelegate,
    private val onShown: BannerAction, private val onInfo: BannerAction, imageLoader: ImageLoader
) : ListBannerAdapterDelegate(imageLoader) {
    override fun bind(view: View, item: ListItem) {
        val banner = item as ListBannerDisplayModel.PriceComparison
        // There is no background image; the partner logo, when present, takes the icon slot.
        show(view, null, banner.title.partnerLogoUrl?.let { ImageUrl(it) }, DisplayText(banner.title.text), null, null)
        view.findViewById<View>(R.id.banner_info).apply {
            // The info button shows only when the data has an information modal.
            visibility = if (banner.dataHolder.informationModal != null) View.VISIBLE else View.GONE
            setOnClickListener { onInfo(banner.dataHolder) }
        }
        view.findViewById<RecyclerView>(R.id.banner_products).apply {
            visibility = View.VISIBLE
            // A new layout manager and adapter are made on every bind, so no product carries over
            // from an earlier banner. The adapter has no loading row and maps only product models
            // to productDelegate.
            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = adapterFactory.create(DelegatesMap(mapOf(PriceComparisonProductDisplayModel::class to productDelegate)), null)
                .apply { submit(banner.products.map { PriceComparisonProductDisplayModel(it) }) }
        }
        // onShown fires on every bind, so a banner that is bound again reports again.
        onShown(banner.dataHolder)
    }

    class Factory @Inject constructor() {
        fun create(
            adapterFactory: DelegateAdapter.Factory<ListItem>, productDelegate: PriceComparisonProductAdapterDelegate,
            onShown: BannerAction, onInfo: BannerAction, imageLoader: ImageLoader
        ): AdapterDelegate = ListBannerPriceComparisonAdapterDelegate(adapterFactory, productDelegate, onShown, onInfo, imageLoader)
    }
}

class ListBannerIconTitleAndDescriptionAdapterDelegate(imageLoader: ImageLoader) : ListBannerAdapterDelegate(imageLoader) {
    override fun bind(view: View, item: ListItem) {
        val banner = item as ListBannerDisplayModel.IconTitleAndDescription
        show(view, null, banner.iconUrl, banner.title, banner.description.text, null)
    }

    class Factory @Inject constructor() {
        fun create(imageLoader: ImageLoader): AdapterDelegate = ListBannerIconTitleAndDescriptionAdapterDelegate(imageLoader)
    }
}
