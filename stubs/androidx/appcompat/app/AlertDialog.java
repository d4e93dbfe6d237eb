// Stand-in for androidx.appcompat.app.AlertDialog (AndroidX appcompat AAR, not served by a
// registry): the platform AlertDialog (which lays out its custom view and shows in a window), with
// a Builder that hands what it is given to the dialog it creates.
package androidx.appcompat.app;

import android.content.Context;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private View view;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, themeResId);
            if (view != null) {
                dialog.setView(view);
            }
            return dialog;
        }
    }
}
