/*
 * Shows a privacy-policy dialog that can only be left through its buttons or the back key,
 * reporting each choice to a listener whose methods do nothing by default. The dialog's view is
 * inflated from a layout, an optional cancel button is revealed, and the footer HTML is turned
 * into clickable text. In that text, each link span is swapped for a SafeURLSpan, and a
 * placeholder link host is rewritten to the app's package name. The shown dialog and its root view
 * are returned together, so callers can dismiss it or reach its widgets.
 */
package com.ixtafen.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

@SuppressWarnings("unused")
public class PrivatePolicyDialog {

    /**
     * From API 24 on, the flags overload is used with legacy mode; older releases only have the
     * one-argument form, which behaves the same.
     */
    private static CharSequence toSpanned(String html) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static Pair<AlertDialog, View> showPolicyDialog(Activity activity, PolicyListener listener, boolean canCancelable) {
        // A null listener is replaced by a no-op instance, so the handlers below never need a null
        // check.
        final PolicyListener callback = listener == null ? new PolicyListener() : listener;

        final View view = activity.getLayoutInflater().inflate(R.layout.ewc_dialog_private_policy, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.EwcPrivateDialog)
                .setView(view)
                .create();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both key down and key up, so the dialog never closes on
                // back. The callback fires once per press, on the down event only.
                boolean res = keyCode == KeyEvent.KEYCODE_BACK;
                if (res && event.getAction() == KeyEvent.ACTION_DOWN) {
                    callback.onBackPressed();
                }
                return res;
            }
        });
        // Together with the key listener, this leaves the buttons as the only way the dialog
        // itself closes.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.EwcDialogAnimation;
        view.findViewById(R.id.ewc_pp_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept dismisses before notifying, so the listener runs with the dialog already
                // closing.
                dialog.dismiss();
                callback.onAccept();
            }
        });

        // The cancel button stays hidden unless it is requested. Its handler only notifies the
        // listener and does not dismiss, so closing on cancel is left to the caller through the
        // returned dialog.
        if (canCancelable) {
            View cancel = view.findViewById(R.id.ewc_pp_cancel);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCancel();
                }
            });
        }

        TextView footer = view.findViewById(R.id.ewc_pp_footer);
        // Without LinkMovementMethod the spans would be drawn but taps on them would do nothing.
        footer.setMovementMethod(LinkMovementMethod.getInstance());
        String footerStr = activity.getResources().getString(R.string.ewc_pp_footer);
        // The placeholder host is replaced before parsing, so the links inside the HTML point at
        // this app's own package name.
        footerStr = footerStr.replaceAll("ew://ixtafen.com", "ew://" + activity.getPackageName());
        // The cast relies on Html.fromHtml returning a SpannableStringBuilder, which is what makes
        // the in-place span swap below possible.
        SpannableStringBuilder footerText = (SpannableStringBuilder) toSpanned(footerStr);
        // Spans are collected before the loop, so replacing them while iterating does not disturb
        // the array.
        URLSpan[] spans = footerText.getSpans(0, footerText.length(), URLSpan.class);
        for (URLSpan span : spans) {
            replaceUrlSpan(footerText, span);
        }
        footer.setText(footerText);

        dialog.show();
        return Pair.create(dialog, view);
    }

    /**
     * Puts a SafeURLSpan with the same URL over the same range and with the same flags, then
     * removes the original, so only the new span handles clicks.
     */
    private static void replaceUrlSpan(SpannableStringBuilder spanned, URLSpan span) {
        int start = spanned.getSpanStart(span);
        int end = spanned.getSpanEnd(span);
        int flags = spanned.getSpanFlags(span);
        spanned.setSpan(new SafeURLSpan(span.getURL()), start, end, flags);
        spanned.removeSpan(span);
    }

    /**
     * Every method is an empty default, so callers override only the events they care about.
     */
    public static class PolicyListener {
        public void onAccept() {}

        public void onCancel() {}

        public void onBackPressed() {}
    }
}
