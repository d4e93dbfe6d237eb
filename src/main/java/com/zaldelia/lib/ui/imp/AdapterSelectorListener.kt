package com.zaldelia.lib.ui.imp

/**
 * Selection changes of BaseSelectorAdapter: the new and the old selected position (-1 for none)
 * and the newly selected item.
 */
interface AdapterSelectorListener<T> : AdapterClickListener<T> {
    fun onSelectChange(newPos: Int, oldPos: Int, item: T)
}
