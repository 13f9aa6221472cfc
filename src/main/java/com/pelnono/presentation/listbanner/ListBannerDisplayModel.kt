package com.pelnono.presentation.listbanner

import android.os.Parcel
import android.os.Parcelable
import com.pelnono.presentation.model.Destination
import display.DisplayDate
import display.ImageUrl
import display.DisplayText
import en.ListItem
import pricecomparison.PriceComparisonProduct
import pricecomparison.PriceComparisonTitle

/**
 * Each subtype's content check in isContentEqual compares fields chosen by hand, not its generated
 * equals.
 */
sealed class ListBannerDisplayModel : ListItem {

    /**
     * A holder for the data shared amongst all ListBanner items.
     *
     * @property hash the hash of the banner
     * @property analyticsIdentifier the identifier used to track interactions with a list banner
     * @property destination the destination of this list banner
     * @property bannerShownTrackingPixelUrl the tracking pixel URL for when a banner is shown to the user
     * @property informationModal the model of the information modal, if any
     */
    data class DataHolder(
        val hash: String,
        val analyticsIdentifier: String?,
        val destination: Destination?,
        val bannerShownTrackingPixelUrl: String?,
        val informationModal: PriceComparison.InformationModalModel?
    )

    /**
     * Model for a banner that can display different images.
     *
     * @property backgroundImageSmartphoneUrl the URL of the image background to be displayed on a smartphone device
     * @property backgroundImageTabletUrl the URL of the image background to be displayed on a tablet device
     * @property foregroundImageSmartphoneUrl the URL of the image to be displayed over the background on a smartphone
     * one
     * @property foregroundImageTabletUrl the URL of the image to be displayed over the background on a tablet one
     * @property canBeHidden whether the item can be hidden from the list
     */
    data class Regular(
        override val id: Long,
        val dataHolder: DataHolder,
        val canBeHidden: Boolean,
        val backgroundImageSmartphoneUrl: ImageUrl,
        val backgroundImageTabletUrl: ImageUrl,
        val foregroundImageSmartphoneUrl: ImageUrl?,
        val foregroundImageTabletUrl: ImageUrl?
    ) : ListBannerDisplayModel()

    /**
     * Model of a banner with an icon and a title, that can also embed an end date.
     *
     * @property backgroundImageSmartphoneUrl the URL of the image background to be displayed on a smartphone device
     * @property backgroundImageTabletUrl the URL of the image background to be displayed on a tablet device
     * @property iconUrl the URL of the icon
     * @property title the title of the banner
     * @property countdownDate the end date for the banner, if any
     */
    data class IconAndTitle(
        override val id: Long,
        val dataHolder: DataHolder,
        val backgroundImageSmartphoneUrl: ImageUrl,
        val backgroundImageTabletUrl: ImageUrl,
        val iconUrl: ImageUrl,
        val title: DisplayText,
        val countdownDate: DisplayDate?
    ) : ListBannerDisplayModel()

    /**
     * Model of a price comparison banner.
     *
     * @property title the title of the banner
     * @property products the list of products for the comparison
     */
    data class PriceComparison(
        override val id: Long,
        val dataHolder: DataHolder,
        val title: PriceComparisonTitle,
        val products: List<PriceComparisonProduct>
    ) : ListBannerDisplayModel() {

        /**
         * The model of an information modal.
         *
         * @param title the title of the modal
         * @param partnerLogoUri the URL of the partner's logo
         * @param content the content of the modal
         */
        data class InformationModalModel(
            val title: String,
            val partnerLogoUri: String,
            val content: String
        ) : Parcelable {

            // region Parcelable implementation
            override fun describeContents() = 0

            /**
             * Fields are written in constructor order; createFromParcel must read them back in
             * that same order.
             */
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(title)
                out.writeString(partnerLogoUri)
                out.writeString(content)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<InformationModalModel> {
                    // Each read is asserted non-null because writeToParcel only ever writes the
                    // three non-null properties.
                    override fun createFromParcel(parcel: Parcel) = InformationModalModel(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                    )

                    // Nullable elements are required because the platform fills the array after
                    // creating it.
                    override fun newArray(size: Int) = arrayOfNulls<InformationModalModel?>(size)
                }
            }
            // endregion

        }

    }

    /**
     * The id is compared here while dataHolder is never compared, so a change only to the hash,
     * destination, tracking URL or modal counts as equal content.
     */
    data class IconTitleAndDescription(
        override val id: Long,
        val dataHolder: DataHolder,
        val iconUrl: ImageUrl,
        val title: DisplayText,
        val description: DisplayText
    ) : ListBannerDisplayModel()

    override fun isContentEqual(otherItem: Any?): Boolean {
        if (this === otherItem) return true
        // A null or foreign item is never equal, so the caller must treat it as changed content.
        if (otherItem !is ListBannerDisplayModel) return false
        // Two items with the same content but different ids are not equal, so the id check runs
        // before any subtype fields.
        if (id != otherItem.id) return false
        when (this) {
            is Regular -> {
                when (otherItem) {
                    // Equal ids across different subtypes still differ, since a Regular cannot
                    // redraw an IconAndTitle.
                    !is Regular -> return false
                    else -> {
                        if (canBeHidden != otherItem.canBeHidden) return false
                        if (backgroundImageSmartphoneUrl != otherItem.backgroundImageSmartphoneUrl) return false
                        if (backgroundImageTabletUrl != otherItem.backgroundImageTabletUrl) return false
                        if (foregroundImageSmartphoneUrl != otherItem.foregroundImageSmartphoneUrl) return false
                        if (foregroundImageTabletUrl != otherItem.foregroundImageTabletUrl) return false
                    }
                }
            }
            is IconAndTitle -> {
                when (otherItem) {
                    !is IconAndTitle -> return false
                    else -> {
                        if (backgroundImageSmartphoneUrl != otherItem.backgroundImageSmartphoneUrl) return false
                        if (backgroundImageTabletUrl != otherItem.backgroundImageTabletUrl) return false
                        if (iconUrl != otherItem.iconUrl) return false
                        if (title != otherItem.title) return false
                        if (countdownDate != otherItem.countdownDate) return false
                    }
                }
            }
            is PriceComparison -> {
                when (otherItem) {
                    !is PriceComparison -> return false
                    else -> {
                        if (title != otherItem.title) return false
                        // This relies on List equality, so the same products in a different order
                        // count as a change.
                        if (products != otherItem.products) return false
                    }
                }
            }
            is IconTitleAndDescription -> {
                if (otherItem !is IconTitleAndDescription || iconUrl != otherItem.iconUrl || title != otherItem.title
                    || description != otherItem.description) return false
            }
        }
        // Reached only when the subtypes match and every listed field is equal.
        return true
    }

}
