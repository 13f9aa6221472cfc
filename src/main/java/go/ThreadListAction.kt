package go

import zk.ThreadSort

/** A filter choice for the list on screen. */
sealed class ThreadListAction {
    data class Filter(val isCollapsed: Boolean?) : ThreadListAction()
    /**
     * Every field is nullable, so an Update can carry only some of these settings.
     */
    data class Update(
        val threadSort: ThreadSort?, val groupId: Long?, val isCustomFilter: Boolean?, val hideExpired: Boolean?,
        val isCollapsed: Boolean?, val hideLocal: Boolean?, val hideNonLocal: Boolean?
    ) : ThreadListAction()
}
