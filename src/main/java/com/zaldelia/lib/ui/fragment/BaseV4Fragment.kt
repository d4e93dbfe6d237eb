/*
 * Subclasses build the fragment's root view in setContentView, and onCreateView hands the
 * framework's inflater, parent and saved state straight to it.
 */
package com.zaldelia.lib.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Fragment base whose view comes from setContentView.
 */
abstract class BaseV4Fragment : Fragment() {

    abstract fun setContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    /**
     * The view from setContentView is returned unchanged, so each implementation must return a
     * fresh root that is not yet attached to any parent.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = setContentView(inflater, container, savedInstanceState)
}
