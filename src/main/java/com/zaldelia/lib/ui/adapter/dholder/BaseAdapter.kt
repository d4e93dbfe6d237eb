/*
 * A base RecyclerView adapter over a fixed list, with two kinds of rows. getItemCount comes from
 * the overridable getListCount, so a subclass can report more rows than the list holds. Positions
 * inside the list are item rows, bound through the abstract onBindViewHolder(holder, item,
 * position). Positions past the list have no item and are bound through onBindUnKnowViewHolder.
 * Click and long-click listeners are set during binding when hasClick or hasLongClick return true,
 * and notifyViewHolder lets a subclass refresh a visible row in place.
 */
package com.zaldelia.lib.ui.adapter.dholder

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.lib.ui.imp.AdapterClickListener

abstract class BaseAdapter<T>(private val mContext: Context, private val mList: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null unless the three-argument constructor was used; it must be set whenever hasClick or
     * hasLongClick return true.
     */
    protected var mListener: AdapterClickListener<T>? = null

    constructor(context: Context, list: List<T>,listener: AdapterClickListener<T>) : this(context, list) {
        mListener = listener
    }

    protected fun getContext(): Context {
        return mContext
    }

    override fun getItemCount(): Int {
        return getListCount()
    }

    /**
     * findViewHolderForLayoutPosition gives null when that row is not laid out, and the null is
     * passed on to the hook, which returns null unless a subclass overrides it.
     */
    fun getHolderViewInfo(recyclerView: RecyclerView, position: Int): IntArray? {
        return getHolderViewInfo(recyclerView.findViewHolderForLayoutPosition(position))
    }

    protected open fun getHolderViewInfo(holder: RecyclerView.ViewHolder?): IntArray? {
        return null
    }

    /**
     * Override to give item rows their own view types; the base uses the single default type for
     * every row.
     */
    protected open fun getItemBeanType(item: T,position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getItemViewType(position: Int): Int {
        // Rows past the list (all rows of an empty list) get the default view type 0.
        return if (position < mList.size) {
            getItemBeanType(mList[position],position)
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * Override to add rows that have no item: with 3 items and a count of 4, position 3 is bound
     * through onBindUnKnowViewHolder.
     */
    protected open fun getListCount(): Int {
        return mList.size
    }

    protected open fun hasClick(): Boolean {
        return false
    }

    protected open fun hasLongClick(): Boolean {
        return false
    }

    /**
     * Return true when the subclass has updated the holder in place; holder is null when the row
     * is off screen.
     */
    protected open fun notifyViewHolder(holder: RecyclerView.ViewHolder?,item: T,position: Int): Boolean {
        return false
    }

    protected open fun notifyViewHolder(holder: RecyclerView.ViewHolder?,position: Int): Boolean {
        return false
    }

    /**
     * An in-place update is tried first, and a full rebind through notifyItemChanged happens only
     * when the matching hook returns false.
     */
    fun notifyViewHolder(recyclerView: RecyclerView,position: Int) {
        val holder = recyclerView.findViewHolderForLayoutPosition(position)
        if (position < mList.size) {
            if(!notifyViewHolder(holder,mList[position],position)){
                notifyItemChanged(position)
            }
        } else if(!notifyViewHolder(holder,position)){
            notifyItemChanged(position)
        }
    }

    abstract fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: T,position: Int)

    open fun onBindUnKnowViewHolder(viewHolder: RecyclerView.ViewHolder,position: Int) {

    }

    /**
     * Listeners are set again on every bind and replace those from the holder's previous row. The
     * lambdas capture item and position at bind time.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if(position < mList.size){
            val item = mList[position]
            if(hasClick()){
                viewHolder.itemView.setOnClickListener {
                    // With hasClick true and no listener set, a click throws NullPointerException.
                    mListener!!.onItemClick(item,position)
                }
            }
            if(hasLongClick()){
                viewHolder.itemView.setOnLongClickListener {
                    mListener!!.onItemLongClick(item,position)
                    return@setOnLongClickListener true
                }
            }
            onBindViewHolder(viewHolder,item,position)
        } else {
            // Rows with no item get only a click listener here and never a long-click one.
            if(hasClick()){
                viewHolder.itemView.setOnClickListener {
                    if(mListener != null){
                        mListener!!.onUnKnowItemClick(position)
                    } else {
                        throw NullPointerException()
                    }
                }
            }
            onBindUnKnowViewHolder(viewHolder,position)
        }
    }

}
