/*
 * Inflates layoutRes against parent without attaching it and hands the result to
 * RecyclerView.ViewHolder as itemView; setItemViewSize then replaces that view's layout width and
 * height.
 */
package com.zaldelia.lib.ui.adapter.dholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseCompatHolder(context: Context,parent: ViewGroup,layoutRes: Int) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutRes,parent,false)) {

    fun setItemViewSize(width: Int,height: Int) {
        val layoutParams = itemView.layoutParams as ViewGroup.LayoutParams
        layoutParams.width = width
        layoutParams.height = height
        itemView.layoutParams = layoutParams
    }

}
