/*
 * Manages a vertical RecyclerView found in a created view, and keeps its scroll position across
 * saved state. onViewCreated must run before any other member, because it assigns the lateinit
 * recyclerView and layoutManager that every other member reads. It builds a linear layout manager
 * whose smooth scrolls align the target item with the top, and it loads any saved position and
 * offset into the pending fields. saveState writes the first fully visible item and its offset
 * into a Bundle. restoreScrollPosition applies the pending values once the adapter has items, then
 * clears them.
 */
package com.pelnono.androidcommontools

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.tippingcanoe.promodescuentos.R
import scrolling.ScrollableContainer

class RecyclerViewContainerDelegate(
    private val context: Context,
    private val hasFixedSize: Boolean,
    private val flags: Int
) : ScrollableContainer {

    lateinit var layoutManager: LinearLayoutManager

    lateinit var recyclerView: RecyclerView

    /**
     * NO_POSITION means there is nothing to restore. onViewCreated fills this from the Bundle and
     * restoreScrollPosition uses it once.
     */
    private var pendingPosition = RecyclerView.NO_POSITION
    private var pendingScrollOffset = 0


    val scrollToTopAction : () -> Unit

    init {
        // Jumps to item 0 without animation, but only when item 0 is already at least partly on
        // screen; otherwise the action does nothing.
        scrollToTopAction = {
            if (isFirstItemVisible) {
                layoutManager.scrollToPosition(0)
            }
        }
    }

    /**
     * True when item 0 is the first fully visible item, however many rows show below it.
     */
    override val isAtTop: Boolean
        get() = layoutManager.findFirstCompletelyVisibleItemPosition() == 0

    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.recycler_view)

        layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun supportsPredictiveItemAnimations(): Boolean = false

            override fun smoothScrollToPosition(
                recyclerView: RecyclerView,
                state: RecyclerView.State,
                position: Int
            ) {
                // A new scroller is built on each call, so resetScroll's smooth scroll to 0 leaves
                // item 0 flush with the top.
                val scroller = object : LinearSmoothScroller(context) {
                    // Aligns the target item with the top of the list.
                    override fun getVerticalSnapPreference(): Int {
                        return SNAP_TO_START
                    }
                }
                scroller.targetPosition = position
                startSmoothScroll(scroller)
            }
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(hasFixedSize)

        // savedInstanceState is null on first creation, so the pending position stays NO_POSITION
        // and restoring does nothing.
        if (savedInstanceState != null) {
            pendingPosition =
                savedInstanceState.getInt(StateScrollToPosition, RecyclerView.NO_POSITION)
            pendingScrollOffset = savedInstanceState.getInt(StateScrollToPositionOffset, 0)
        }
    }

    fun saveState(savedState: Bundle) {
        val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        // With no fully visible item, for example an empty list, nothing is written and a later
        // restore keeps NO_POSITION.
        if (firstVisible != RecyclerView.NO_POSITION) {
            savedState.putInt(StateScrollToPosition, firstVisible)
            val firstView = layoutManager.findViewByPosition(firstVisible)
            // The offset is the distance from the list's padded leading edge to the item's leading
            // edge, in the list's own coordinates. For example, an item top of 40 with padding 16
            // gives 24, wherever the list sits in its parent.
            val offset = if (layoutManager.reverseLayout) {
                // A reversed list measures from its padded bottom edge instead: a height of 800, a
                // paddingBottom of 16 and an item bottom of 700 give 84.
                recyclerView.height - recyclerView.paddingBottom - (firstView?.bottom ?: 0)
            } else {
                (firstView?.top ?: 0) - recyclerView.paddingTop
            }
            savedState.putInt(StateScrollToPositionOffset, offset)
        }
    }

    fun restoreScrollPosition() {
        val adapter = recyclerView.adapter
        // Returning early keeps the pending values, so a later call after data arrives can still
        // apply them.
        if (adapter == null || adapter.itemCount <= 0) {
            return
        }

        // A saved position past the current item count stays pending rather than being cleared.
        if (pendingPosition != RecyclerView.NO_POSITION && pendingPosition < adapter.itemCount) {
            layoutManager.scrollToPositionWithOffset(pendingPosition, pendingScrollOffset)
            // Clearing the values stops a later call from jumping back to the old position.
            pendingPosition = RecyclerView.NO_POSITION
            pendingScrollOffset = 0
        }
    }

    /**
     * Unlike isAtTop, this is true even when item 0 is only partly visible.
     */
    override val isFirstItemVisible: Boolean
        get() = layoutManager.findFirstVisibleItemPosition() == 0

    override fun resetScroll() {
        val atThreshold = 10
        // From far down the list, the code first jumps to item 10 so the animation covers few
        // items: from 250 it jumps to 10, then smooth-scrolls to 0.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() > atThreshold) {
            layoutManager.scrollToPosition(atThreshold)
        } else if (layoutManager.findLastCompletelyVisibleItemPosition() < -atThreshold) {
            layoutManager.scrollToPosition(-atThreshold)
        }

        recyclerView.smoothScrollToPosition(0)
    }

    companion object {
        /**
         * saveState writes these Bundle keys and onViewCreated reads them, so renaming a key drops
         * any state saved under the old one.
         */
        private const val StateScrollToPosition = "state:saved_position"
        private const val StateScrollToPositionOffset = "state:saved_position_offset"
    }
}
