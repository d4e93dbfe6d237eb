/*
 * Wraps another TransformationMethod so displayed text is first transformed by the wrapped method,
 * if one is set, and then run through EmojiCompat, while focus changes are forwarded to the
 * wrapped method.
 */
package app.emoji.transform;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
   private final TransformationMethod transformation;

   EmojiTransformationMethod(TransformationMethod transformationMethod) {
      this.transformation = transformationMethod;
   }

   public TransformationMethod getWrappedTransformation() {
      return this.transformation;
   }

   public CharSequence getTransformation(CharSequence charSequence, View view) {
      // In edit mode the text comes back untouched, skipping both the wrapped method and
      // EmojiCompat.
      if (view.isInEditMode()) {
         return charSequence;
      } else {
         TransformationMethod transformationMethod = this.transformation;
         if (transformationMethod != null) {
            charSequence = transformationMethod.getTransformation(charSequence, view);
         }

         // Emoji processing runs only for non-null text once EmojiCompat's load state is 1, its
         // succeeded state; otherwise the wrapped result passes through as is.
         if (charSequence != null && EmojiCompat.get().getLoadState() == 1) {
            charSequence = EmojiCompat.get().process(charSequence);
         }

         return charSequence;
      }
   }

   public void onFocusChanged(View view, CharSequence charSequence, boolean z, int i, Rect rect) {
      TransformationMethod transformationMethod = this.transformation;
      if (transformationMethod != null) {
         transformationMethod.onFocusChanged(view, charSequence, z, i, rect);
      }
   }
}
