/*
 * Adds buttons to a given container. addButton builds a black-text button that runs the supplied
 * callback when tapped, and addDebugButton uses it to open the AppLovin mediation debugger.
 */
package com.zaldelia.lib.ad.control

import android.graphics.Color
import android.view.ViewGroup
import android.widget.Button

import com.applovin.sdk.AppLovinSdk

object AdDebugButton {
    fun addDebugButton(viewGroup: ViewGroup) {
        addButton("ad", viewGroup) {
            AppLovinSdk.getInstance(viewGroup.context).showMediationDebugger()
        }
    }

    fun addButton(tip: String, viewGroup: ViewGroup, onClick: () -> Unit) {


        val button = Button(viewGroup.context).apply {
            text = tip
            setTextColor(Color.BLACK)
            setOnClickListener {
                onClick()
            }
        }

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        viewGroup.addView(button, ViewGroup.LayoutParams(-1, -2))
    }
}
