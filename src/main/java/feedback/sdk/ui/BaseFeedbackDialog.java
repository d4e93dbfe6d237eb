/*
 * Abstract Dialog that also implements the dismiss listener interface; its only constructor hands
 * Dialog a null Context.
 */
package feedback.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class BaseFeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {
   protected BaseFeedbackDialog() {
      super((Context)null);
   }
}
