/*
 * Entry point that opens the feedback flow on a FragmentActivity. showWithOptions fills in default
 * options, makes sure a FeedbackLifecycleFragment is attached to the activity, and shows a
 * FeedbackDialog. When FeedbackManager reports canSubmit, a RecoveryDialog comes first and the
 * feedback dialog opens from its button click. DialogOptions carries style, margins, debug flag
 * and extras into the dialogs.
 */
package feedback.sdk.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackManager;

import java.util.Map;
import java.util.Objects;

public final class FeedbackLauncher {
   public static void show(FragmentActivity activity, String appName, String category) {
      showWithOptions(activity, appName, category, (DialogOptions)null, (ResultCallback)null);
   }

   /**
    * Reuses an attached FeedbackLifecycleFragment, the last one found if several exist, or adds a
    * new one under the tag FeedbackLifecycle. commitNowAllowingStateLoss attaches it
    * synchronously, even after state is saved, so it is in place before this returns.
    */
   private static FeedbackLifecycleFragment getLifecycleFragment(FragmentActivity activity) {
      FragmentManager manager = activity.getSupportFragmentManager();
      FeedbackLifecycleFragment lifecycleFragment = null;
      for (Fragment fragment : manager.getFragments()) {
         if (fragment instanceof FeedbackLifecycleFragment) {
            lifecycleFragment = (FeedbackLifecycleFragment)fragment;
         }
      }

      if (lifecycleFragment == null) {
         lifecycleFragment = FeedbackLifecycleFragment.newInstance();
         manager.beginTransaction().add(lifecycleFragment, "FeedbackLifecycle").commitNowAllowingStateLoss();
      }

      return lifecycleFragment;
   }

   public static void showWithOptions(FragmentActivity activity, String appName, String category, DialogOptions options, ResultCallback callback) {
      Objects.requireNonNull(activity, "Activity must be non-null.");
      if (options == null) {
         options = new DialogOptions();
      }

      Objects.requireNonNull(appName);
      Objects.requireNonNull(category);
      if (FeedbackManager.getInstance().canSubmit()) {
         // A separate copy is needed because options is reassigned above and so cannot be captured
         // by the lambda. The lifecycle fragment is looked up at click time, not when the recovery
         // dialog opens.
         DialogOptions dialogOptions = options;
         // The feedback dialog opens after either choice in the recovery dialog
         (new RecoveryDialog(activity, options, (view) -> {
            (new FeedbackDialog(activity, appName, category, dialogOptions, getLifecycleFragment(activity), callback)).show();
         })).show();
      } else {
         (new FeedbackDialog(activity, appName, category, options, getLifecycleFragment(activity), callback)).show();
      }

   }

   public static final class DialogOptions {
      boolean debugMode;
      int styleRes;
      final Margins landscapeMargins;
      Map<String, Object> extras;
      final Margins portraitMargins;

      /**
       * Defaults are the library style, zeroed margins in both sets, debug off and no extras, so
       * getExtras returns null until extras are set.
       */
      public DialogOptions() {
         this.styleRes = R.style.FeedbackDefaultStyle;
         this.portraitMargins = new Margins();
         this.landscapeMargins = new Margins();
         this.debugMode = false;
         this.extras = null;
      }

      public Map<String, Object> getExtras() {
         return this.extras;
      }
   }

   public interface ResultCallback {
      void onResult(int result);
   }
}
