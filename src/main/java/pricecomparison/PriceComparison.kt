/*
 * Plain data holders for a price comparison's title, with an optional partner logo, and for its
 * products.
 */
package pricecomparison

data class PriceComparisonTitle(val text: String, val partnerLogoUrl: String?)

data class PriceComparisonProduct(val id: Long, val title: String, val price: String, val url: String?)
