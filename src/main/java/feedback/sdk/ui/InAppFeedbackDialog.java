/*
 * Shows a non-cancelable dialog built around an existing internal FeedbackDialog controller, a
 * different type from this package's dialog. onCreate inflates its layout, creates an
 * InAppFeedbackController from this dialog and that controller, then pads and sizes the window
 * with the same margin rules as the main feedback dialog. Here the height always wraps its content
 * and there is no debug view. Dismissing the dialog releases the in-app controller.
 */
package feedback.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackDialog;
import com.ixtafen.feedback.internal.InAppFeedbackController;
import com.ixtafen.feedback.internal.FeedbackUtils;

public class InAppFeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {
   private final FeedbackDialog feedbackController;
   private InAppFeedbackController inAppController;
   private final FeedbackLauncher.DialogOptions options;

   public InAppFeedbackDialog(Context context, FeedbackDialog feedbackController, FeedbackLauncher.DialogOptions options) {
      super(context, options.styleRes);
      this.feedbackController = feedbackController;
      this.options = options;
      // Neither outside touches nor the back key close it, so it ends when code dismisses it,
      // which runs onDismiss.
      this.setCanceledOnTouchOutside(false);
      this.setCancelable(false);
      this.setOnDismissListener(this);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.feedback_in_app_dialog);
      // The controller is created before the window check, so onDismiss can release it even when
      // no window exists.
      this.inAppController = new InAppFeedbackController(this, this.feedbackController);
      Window window = this.getWindow();
      if (window == null) {
         return;
      }

      boolean tablet = FeedbackUtils.isTablet(this.getContext());
      Margins margins;
      // Tablets use the landscape margins and phones the portrait margins, whatever the
      // orientation.
      if (tablet) {
         margins = this.options.landscapeMargins;
      } else {
         margins = this.options.portraitMargins;
      }

      ViewGroup root = (ViewGroup)this.findViewById(R.id.feedback_root_layout);
      root.setPadding(FeedbackUtils.dpToPx(this.getContext(), margins.left), FeedbackUtils.dpToPx(this.getContext(), margins.top), FeedbackUtils.dpToPx(this.getContext(), margins.right), FeedbackUtils.dpToPx(this.getContext(), margins.bottom));
      ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
      // Forces the root to wrap its content vertically; -2 is WRAP_CONTENT.
      layoutParams.height = -2;
      root.setLayoutParams(layoutParams);
      int width;
      if (tablet) {
         // Width in dp is a content width plus both margins, capped: 350 with a cap of 380 on
         // tablets, 290 with a cap of 320 on phones.
         width = Math.min(380, (int)(margins.left + 350.0F + margins.right));
      } else {
         width = Math.min(320, (int)(margins.left + 290.0F + margins.right));
      }

      int layoutWidth = width;
      // In landscape, orientation 2, a 400 dp base with a 420 dp cap replaces the tablet or phone
      // width; 20 dp margins give 440, which is capped to 420.
      if (this.getContext().getResources().getConfiguration().orientation == 2) {
         layoutWidth = Math.min(420, (int)(margins.left + 400.0F + margins.right));
      }

      // The width converts from dp to pixels; the height stays WRAP_CONTENT with no landscape cap,
      // unlike the main feedback dialog.
      window.setLayout(FeedbackUtils.dpToPx(this.getContext(), layoutWidth), -2);
      // API 21 and above clear the window background; older versions use a fully transparent
      // ColorDrawable.
      if (Build.VERSION.SDK_INT >= 21) {
         window.setBackgroundDrawable(null);
      } else {
         window.setBackgroundDrawable(new ColorDrawable(0));
      }

   }

   public void onDismiss(DialogInterface dialog) {
      this.inAppController.release();
   }
}
