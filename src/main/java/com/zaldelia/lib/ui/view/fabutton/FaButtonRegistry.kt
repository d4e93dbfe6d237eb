/*
 * Holds FaButton instances in a list that addButton appends to, duplicates included.
 */
package com.zaldelia.lib.ui.view.fabutton

internal class FaButtonRegistry {

    private val buttons = ArrayList<FaButton>()
    fun addButton(listener: FaButton) {
        buttons.add(listener)
    }
}
