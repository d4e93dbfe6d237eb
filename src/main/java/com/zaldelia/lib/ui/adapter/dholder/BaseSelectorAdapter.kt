/*
 * Adds one selected position to BaseAdapter, starting at -1 for none. Clicking an item row makes
 * its position the selected one and reports the new position, the previous one and the item to the
 * AdapterSelectorListener.
 */
package com.zaldelia.lib.ui.adapter.dholder

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.lib.ui.imp.AdapterSelectorListener

abstract class BaseSelectorAdapter<T>(context: Context, list: List<T>, listener: AdapterSelectorListener<T>) : BaseAdapter<T>(context, list,listener) {

    private var mSelectPosition = -1

    fun getSelectPosition(): Int {
        return mSelectPosition
    }

    /**
     * Only select = true stores the position; a false call leaves the stored selection as it is.
     */
    open fun selectChange(recyclerView: RecyclerView,mSelectPosition: Int,select: Boolean) {
        if (select) {
            this.mSelectPosition = mSelectPosition
        }
    }

    protected open fun setDefaultSelect(position: Int) {
        mSelectPosition = position
    }

    /**
     * This runs after BaseAdapter sets its own click listener, so it replaces that listener for
     * item rows.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: T,position: Int) {
        viewHolder.itemView.setOnClickListener {
            val temp = mSelectPosition
            mSelectPosition = position
            (mListener as AdapterSelectorListener<T>).onSelectChange(mSelectPosition,temp,item)
        }
    }
}
