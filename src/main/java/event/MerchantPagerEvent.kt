/*
 * Events of a merchant pager; MerchantChanged carries the new merchant id, which may be null.
 */
package event

sealed class MerchantPagerEvent {
    data class MerchantChanged(val merchantId: Long?, val historyItemNeeded: Boolean) : MerchantPagerEvent()
}
