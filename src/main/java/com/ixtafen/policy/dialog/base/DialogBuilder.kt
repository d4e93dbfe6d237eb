/*
 * Gathers dialog arguments in a Bundle and shows the dialog in one of two ways: as a
 * PolicyDialogFragment for a FragmentActivity, or otherwise as a plain Dialog from createDialog.
 */
package com.ixtafen.policy.dialog.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

abstract class DialogBuilder(protected val context: Context) {
    protected val args = Bundle()
    abstract fun getTag(): String

    fun putArgs(bundle: Bundle): DialogBuilder {
        args.putAll(bundle)
        return this
    }

    fun create(): Dialog {
        return createDialog(args)
    }

    abstract fun createDialog(args: Bundle): Dialog

    fun show() {
        if (context is FragmentActivity) {
            val f = PolicyDialogFragment()
            f.arguments = args
            // getTag must return a name that PolicyDialogFragment recognises, and onDialogShown
            // runs only on this branch.
            f.show(context.supportFragmentManager, getTag())
            onDialogShown()
        } else {
            create().show()
        }
    }

    abstract fun onDialogShown()
}
