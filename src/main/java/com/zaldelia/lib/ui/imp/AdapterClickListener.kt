package com.zaldelia.lib.ui.imp

/**
 * Item clicks of BaseAdapter: rows of the list get the item and its position, rows past the list
 * only the position.
 */
interface AdapterClickListener<T> {
    fun onItemClick(item: T, position: Int)

    fun onItemLongClick(item: T, position: Int)

    fun onUnKnowItemClick(position: Int)
}
