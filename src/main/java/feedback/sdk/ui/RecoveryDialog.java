/*
 * Non-cancelable dialog with two buttons, shown by the launcher before the feedback dialog when
 * FeedbackManager reports canSubmit. Either button closes the dialog and then calls the listener
 * given to the constructor; the recreate button first clears the request in FeedbackManager.
 * Padding and window width follow the same margin rules as the other dialogs, but without a
 * landscape width.
 */
package feedback.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackManager;
import com.ixtafen.feedback.internal.FeedbackUtils;

public final class RecoveryDialog extends Dialog implements View.OnClickListener {
   private final FeedbackLauncher.DialogOptions options;
   private final View.OnClickListener clickListener;

   RecoveryDialog(Context context, FeedbackLauncher.DialogOptions options, View.OnClickListener clickListener) {
      super(context, options.styleRes);
      this.options = options;
      this.clickListener = clickListener;
      // Neither outside touches nor the back key close it, so a button press is what normally
      // closes it.
      this.setCanceledOnTouchOutside(false);
      this.setCancelable(false);
   }

   public void dismiss() {
      super.dismiss();
   }

   public void onClick(View view) {
      // Only the recreate button clears the request; the import button goes straight to
      // dismissing.
      if (view.getId() == R.id.feedback_recreate) {
         FeedbackManager.getInstance().clearRequest();
      }

      // Dismissing first closes this dialog before the listener opens the next one.
      this.dismiss();
      this.clickListener.onClick(view);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.feedback_recovery_dialog);
      boolean tablet = FeedbackUtils.isTablet(this.getContext());
      Margins margins;
      if (tablet) {
         margins = this.options.landscapeMargins;
      } else {
         margins = this.options.portraitMargins;
      }

      ViewGroup root = (ViewGroup)this.findViewById(R.id.feedback_root_layout);
      root.setPadding(FeedbackUtils.dpToPx(this.getContext(), margins.left), FeedbackUtils.dpToPx(this.getContext(), margins.top), FeedbackUtils.dpToPx(this.getContext(), margins.right), FeedbackUtils.dpToPx(this.getContext(), margins.bottom));
      // Both buttons route to onClick and are wired before the window check, so they are set even
      // without a window.
      this.findViewById(R.id.feedback_recreate).setOnClickListener(this);
      this.findViewById(R.id.feedback_import).setOnClickListener(this);
      Window window = this.getWindow();
      if (window == null) {
         return;
      }

      int width;
      // Width in dp: tablets use 350 plus margins capped at 380, phones 290 plus margins capped at
      // 320. There is no landscape override here.
      if (tablet) {
         width = Math.min(380, (int)(margins.left + 350.0F + margins.right));
      } else {
         width = Math.min(320, (int)(margins.left + 290.0F + margins.right));
      }

      // The width converts from dp to pixels, and the height wraps its content, since -2 is
      // WRAP_CONTENT.
      window.setLayout(FeedbackUtils.dpToPx(this.getContext(), width), -2);
      // API 21 and above clear the window background; older versions use a fully transparent
      // ColorDrawable.
      if (Build.VERSION.SDK_INT >= 21) {
         window.setBackgroundDrawable(null);
      } else {
         window.setBackgroundDrawable(new ColorDrawable(0));
      }

      // Debug mode gives the debug view its border drawable and makes it visible.
      if (this.options.debugMode) {
         View debugView = this.findViewById(R.id.feedback_debug_view);
         debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
         debugView.setVisibility(View.VISIBLE);
      }

   }
}
