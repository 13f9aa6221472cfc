package com.pelnono.presentation.exploration

/** What a two-tab exploration list shows; it picks the tab titles, the pages' sorts and the first tab. */
enum class ListType {
    /**
     * ThreadsFromMerchant alone makes a MultiList filterable, whatever its origin page.
     */
    DealsFromGroupCategories, DealsFromSingleGroup, DealsFromUserSubscriptions,
    DiscussionsFromGroupCategories, DiscussionsFromSingleGroup, ThreadsFromMerchant, ThreadsFromUser
}

/** The screen a list was opened from. */
enum class OriginPage {
    ORIGIN_PAGE_WHEREABOUTS_SEARCH
}
