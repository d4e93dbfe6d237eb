/*
 * Headless fragment that lets the feedback UI pick an image. It owns a helper holding two
 * activity-result launchers: one asks for a storage or media permission, the other opens a content
 * picker. A request first asks for the permission; a grant opens the picker with the MIME type and
 * sends the chosen Uri to the caller's callback, while a denial runs the caller's onDenied. The
 * helper is set in onCreate and cleared in onDestroy.
 */
package feedback.sdk.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class FeedbackLifecycleFragment extends Fragment {
   private ImagePickerHelper imagePicker;

   static FeedbackLifecycleFragment newInstance() {
      FeedbackLifecycleFragment fragment = new FeedbackLifecycleFragment();
      fragment.setArguments(new Bundle());
      return fragment;
   }

   /**
    * Returns false without doing anything when the helper is absent, before onCreate or after
    * onDestroy. Otherwise it starts the permission request and returns true, which does not mean
    * an image was picked.
    */
   public boolean launchPicker(String permission, String mimeType, ActivityResultCallback<Uri> callback, Runnable onDenied) {
      ImagePickerHelper picker = this.imagePicker;
      if (picker == null) {
         return false;
      } else {
         picker.requestImage(permission, mimeType, callback, onDenied);
         return true;
      }
   }

   public boolean pickImage(ActivityResultCallback<Uri> callback, Runnable onDenied) {
      // Above API 32 image access uses READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE
      return Build.VERSION.SDK_INT > 32 ? this.launchPicker("android.permission.READ_MEDIA_IMAGES", "image/*", callback, onDenied) : this.launchPicker("android.permission.READ_EXTERNAL_STORAGE", "image/*", callback, onDenied);
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A helper left from an earlier onCreate is unregistered before a fresh one replaces it, so
      // no stale launchers stay registered.
      ImagePickerHelper picker = this.imagePicker;
      if (picker != null) {
         picker.unregister();
         this.imagePicker = null;
      }

      this.imagePicker = new ImagePickerHelper(this);
   }

   public void onDestroy() {
      ImagePickerHelper picker = this.imagePicker;
      if (picker != null) {
         picker.unregister();
      }

      // Clearing the field makes later launchPicker calls return false.
      this.imagePicker = null;
      super.onDestroy();
   }

   /**
    * Chains the two launchers. requestImage stores the caller's callback and a permission
    * consumer. The permission result reaches that consumer through dispatchPermissionResult, and a
    * grant launches the picker, whose Uri comes back through onActivityResult. Each new request
    * overwrites the stored callbacks, so only the latest request's callbacks run.
    */
   private static class ImagePickerHelper implements ActivityResultCallback<Uri> {
      ActivityResultCallback<Uri> resultCallback;
      Consumer<Boolean> permissionCallback;
      private final ActivityResultLauncher<String> permissionLauncher;
      private final ActivityResultLauncher<String> pickLauncher;

      public ImagePickerHelper(Fragment fragment) {
         // Permission results go through dispatchPermissionResult; picker results go to this
         // helper's onActivityResult.
         this.permissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> this.dispatchPermissionResult(granted));
         this.pickLauncher = fragment.registerForActivityResult(new ActivityResultContracts.GetContent(), this);
      }

      private void onPermissionResult(String mimeType, Runnable onDenied, Boolean granted) {
         if (granted) {
            this.pickLauncher.launch(mimeType);
         } else {
            if (onDenied == null) {
               return;
            }

            onDenied.run();
         }

      }

      private void unregister() {
         this.permissionLauncher.unregister();
         this.pickLauncher.unregister();
      }

      private void dispatchPermissionResult(Boolean granted) {
         Consumer<Boolean> callback = this.permissionCallback;
         // A permission result arriving before any requestImage call on this helper is dropped.
         if (callback == null) {
            return;
         }

         callback.accept(granted);
      }

      public void requestImage(String permission, String mimeType, ActivityResultCallback<Uri> callback, Runnable onDenied) {
         Objects.requireNonNull(permission);
         Objects.requireNonNull(mimeType);
         Objects.requireNonNull(callback);
         this.resultCallback = callback;
         // The consumer captures this request's MIME type and onDenied so the later permission
         // result is handled with them.
         this.permissionCallback = (granted) -> {
            this.onPermissionResult(mimeType, onDenied, granted);
         };
         this.permissionLauncher.launch(permission);
      }

      @Override
      public void onActivityResult(Uri uri) {
         this.resultCallback.onActivityResult(uri);
      }
   }
}
