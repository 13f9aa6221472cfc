/*
 * Works like BannerClickedHandler: each banner data holder passed in goes straight to
 * onBannerClicked.
 */
package com.pelnono.presentation.thread

import com.pelnono.presentation.listbanner.ListBannerDisplayModel
import zo.ThreadListViewModel

internal class BannerClickedHandler2(
    private val viewModel: ThreadListViewModel
) : (ListBannerDisplayModel.DataHolder) -> Unit by viewModel::onBannerClicked
