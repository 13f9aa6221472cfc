/*
 * Adapts a list banner click into a call to the view model's onBannerClicked, bound when the
 * handler is constructed.
 */
package com.pelnono.presentation.thread

import com.pelnono.presentation.listbanner.ListBannerDisplayModel
import zo.ThreadListViewModel

internal class BannerClickedHandler(
    private val viewModel: ThreadListViewModel
) : (ListBannerDisplayModel.DataHolder) -> Unit by viewModel::onBannerClicked
