/*
 * Notified on dismissal with whether instance state was saved first.
 */
package com.ixtafen.policy.dialog.base

interface DismissListener {
    fun onDismissed(stateSaved: Boolean)
}
