/*
 * Hosts the policy dialogs in a DialogFragment and uses the fragment tag to choose which dialog's
 * static create builds the Dialog from the stored arguments. On saving state it lets the privacy
 * and real-name dialogs write into the outgoing Bundle. It also records that a save happened, so a
 * dismissed dialog that implements DismissListener learns whether state had already been saved.
 */
package com.ixtafen.policy.dialog.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.ixtafen.policy.dialog.ExitConfirmDialog
import com.ixtafen.policy.dialog.ExitConfirmPolicyDialog
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PrivacyPolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog

class PolicyDialogFragment : DialogFragment() {
    private var stateSaved = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = Bundle()
        arguments?.let {
            args.putAll(it)
        }
        // Saved state is merged after the arguments, so on recreation any saved key replaces the
        // argument of the same name.
        if (savedInstanceState != null) {
            args.putAll(savedInstanceState)
        }
        val context = (activity ?: requireContext())
        // Tags must match these strings exactly, and the privacy dialog is keyed
        // "PrivatePolicyDialog". Any other tag gets the default DialogFragment dialog.
        when(tag) {
            "ExitConfirmDialog"->{
                return ExitConfirmDialog.create(context, args)
            }
            "ExitConfirmPolicyDialog"->{
                return ExitConfirmPolicyDialog.create(context, args)
            }
            "HealthTipsDialog"->{
                return HealthTipsDialog.create(context, args)
            }
            "NetworkErrorDialog"->{
                return NetworkErrorDialog.create(context, args)
            }
            "PrivatePolicyDialog"->{
                return PrivacyPolicyDialog.create(context, args)
            }
            "RealNameAuthDialog"->{
                return RealNameAuthDialog.create(context, args)
            }
            "SchoolAgeDialog"->{
                return SchoolAgeDialog.create(context, args)
            }
            else-> return super.onCreateDialog(savedInstanceState)
        }
    }

    /**
     * The flag is passed before super.onDismiss so the dialog sees it while the fragment is still
     * being torn down.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (dialog is DismissListener) {
            dialog.onDismissed(stateSaved)
        }
        super.onDismiss(dialog)
    }

    /**
     * Resetting here marks the fragment as active again, so a later dismissal is reported as
     * happening without saved state.
     */
    override fun onStart() {
        super.onStart()
        stateSaved = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val dialog = dialog
        val tag = tag
        if (dialog != null && tag != null) {
            // This flag is cleared in onStart; until then it reaches DismissListener on any
            // dismissal.
            stateSaved = true
            // Only these two dialogs persist extra state; the others are rebuilt from their
            // arguments alone.
            when (tag) {
                "PrivatePolicyDialog" -> {
                    PrivacyPolicyDialog.saveState(dialog, outState)
                }
                "RealNameAuthDialog" -> {
                    RealNameAuthDialog.saveDialogState(dialog, outState)
                }
            }
        }
        super.onSaveInstanceState(outState)
    }
}
