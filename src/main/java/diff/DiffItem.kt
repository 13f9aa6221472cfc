package diff

import en.ListItem

/** A row for DiffUtil: id says whether two rows are the same item, isEqualTo whether its content changed. */
interface DiffItem : ListItem {
    fun isEqualTo(o: Any?): Boolean

    /**
     * Content equality defers entirely to isEqualTo.
     */
    override fun isContentEqual(otherItem: Any?) = isEqualTo(otherItem)
}
