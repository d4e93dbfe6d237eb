/*
 * Inflates the subclass's layout resource, given by getLayoutId, as the fragment's content view
 * without attaching it to the container.
 */
package com.zaldelia.lib.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * BaseV4CompatFragment for support v4.
 */
abstract class BaseV4CompatFragment : BaseV4Fragment() {

    /**
     * Throws if the inflater is null.
     */
    override fun setContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater!!.inflate(getLayoutId(), container, false)

    abstract fun getLayoutId() : Int

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
