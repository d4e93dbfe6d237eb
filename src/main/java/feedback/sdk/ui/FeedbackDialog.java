/*
 * Shows the main feedback dialog. The constructor fixes its theme and makes it non-cancelable.
 * onCreate inflates the layout, pads and sizes the window from the chosen Margins and the screen
 * orientation, and hands itself to an internal FeedbackDialog controller that drives the content.
 * The dialog listens to its own dismissal and destroys that controller then.
 */
package feedback.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackUtils;

public final class FeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {
   private final String appName;
   private final String category;
   private com.ixtafen.feedback.internal.FeedbackDialog controller;
   private final FeedbackLifecycleFragment lifecycleFragment;
   private final FeedbackLauncher.DialogOptions options;
   private final FeedbackLauncher.ResultCallback resultCallback;

   FeedbackDialog(Context context, String appName, String category, FeedbackLauncher.DialogOptions options, FeedbackLifecycleFragment lifecycleFragment, FeedbackLauncher.ResultCallback resultCallback) {
      super(context, options.styleRes);
      this.options = options;
      this.appName = appName;
      this.category = category;
      this.lifecycleFragment = lifecycleFragment;
      this.resultCallback = resultCallback;
      // Neither outside touches nor the back key close it, so it ends when code dismisses it,
      // which then runs onDismiss.
      this.setCanceledOnTouchOutside(false);
      this.setCancelable(false);
      this.setOnDismissListener(this);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.feedback_dialog);
      Window window = this.getWindow();
      // Without a window the method stops here, before the controller is created and the window is
      // sized.
      if (window == null) {
         return;
      }

      boolean tablet = FeedbackUtils.isTablet(this.getContext());
      Margins margins;
      // Margins are chosen by device type, not orientation: tablets use the landscape set, phones
      // the portrait set.
      if (tablet) {
         margins = this.options.landscapeMargins;
      } else {
         margins = this.options.portraitMargins;
      }

      ViewGroup root = (ViewGroup)this.findViewById(R.id.feedback_root_layout);
      // Each side's margin, given in dp, becomes the root layout's padding in pixels.
      root.setPadding(FeedbackUtils.dpToPx(this.getContext(), margins.left), FeedbackUtils.dpToPx(this.getContext(), margins.top), FeedbackUtils.dpToPx(this.getContext(), margins.right), FeedbackUtils.dpToPx(this.getContext(), margins.bottom));
      int width;
      // Width in dp is a content width plus both horizontal margins, capped; a phone with 16 dp
      // margins gives 16 + 290 + 16 = 322, capped to 320.
      if (tablet) {
         width = Math.min(380, (int)(margins.left + 350.0F + margins.right));
      } else {
         width = Math.min(320, (int)(margins.left + 290.0F + margins.right));
      }

      int orientation = this.getContext().getResources().getConfiguration().orientation;
      // -2 is WRAP_CONTENT; in portrait the height stays that way.
      int height = -2;
      boolean fitsScreen;
      // Orientation 2 is landscape: the width is recomputed with a 400 dp base and a 420 dp cap,
      // replacing the tablet or phone value.
      if (orientation == 2) {
         width = Math.min(420, (int)(margins.left + 400.0F + margins.right));
         int screenHeight = FeedbackUtils.getScreenHeight(window);
         int maxHeight = FeedbackUtils.dpToPx(this.getContext(), 420.0F);
         // In landscape the height is capped when the screen is taller than the limit
         if (screenHeight > maxHeight) {
            height = maxHeight;
         }

         // fitsScreen is true only in landscape when the screen height is at most the 420 dp limit
         // in pixels, in which case the height stays WRAP_CONTENT.
         fitsScreen = screenHeight <= maxHeight;
      } else {
         fitsScreen = false;
      }

      this.controller = new com.ixtafen.feedback.internal.FeedbackDialog(this, this.appName, this.category, this.lifecycleFragment, this.options, this.resultCallback, fitsScreen);
      window.setLayout(FeedbackUtils.dpToPx(this.getContext(), width), height);
      // API 21 and above clear the window background; older versions get a fully transparent
      // ColorDrawable instead.
      if (Build.VERSION.SDK_INT >= 21) {
         window.setBackgroundDrawable(null);
      } else {
         window.setBackgroundDrawable(new ColorDrawable(0));
      }

      // In debug mode the debug view gets a border drawable and is made visible.
      if (this.options.debugMode) {
         View debugView = this.findViewById(R.id.feedback_debug_view);
         debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
         debugView.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Destroys the controller created in onCreate when the dialog goes away.
    */
   public void onDismiss(DialogInterface dialog) {
      this.controller.destroy();
   }
}
