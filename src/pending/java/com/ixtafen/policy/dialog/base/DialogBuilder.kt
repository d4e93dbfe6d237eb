package com.ixtafen.policy.dialog.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

internal abstract class DialogBuilder(private val context: Context) {
    private val args = Bundle()
    abstract fun getTag(): String

    fun putArgs(bundle: Bundle): DialogBuilder {
        args.putAll(bundle)
        return this
    }

    protected fun getArgs(): Bundle {
        return args
    }

    fun create(): Dialog {
        return createDialog(args)
    }

    abstract fun createDialog(args: Bundle): Dialog

    /**
     * With a FragmentActivity the dialog is hosted by PolicyDialogFragment, which rebuilds it from
     * args and getTag() after recreation; onDialogShown() runs only on that path.
     */
    fun show3() {
        if (context is FragmentActivity) {
            val f = PolicyDialogFragment()
            f.arguments = args
            f.show(context.supportFragmentManager, getTag())
            onDialogShown()
        } else {
            create().show()
        }
    }

    abstract fun onDialogShown()

    protected fun getContext(): Context {
        return context
    }
}
