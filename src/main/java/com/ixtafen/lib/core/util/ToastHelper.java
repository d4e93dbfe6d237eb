/*
 * Shows long toasts with a custom layout and offers an uncached class-presence test. showToast
 * builds one TextView and one Toast from the app context on first use and reuses both afterwards,
 * changing only the text; with no app context it does nothing.
 */
package com.ixtafen.lib.core.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.R;

@SuppressWarnings("unused")
public class ToastHelper {
    private static TextView view;
    private static Toast toast;

    @SuppressWarnings("unchecked")
    public static <T> Class<T> loadClass(String name) {
        // Any exception, not only ClassNotFoundException, yields null; the cast is unchecked, so a
        // wrong T is not caught here.
        try {
            return (Class<T>) Class.forName(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static void showToast(String text) {
        Context context = IxtafenSdk2.getAppContext();
        if (context == null) {
            return;
        }
        if (ToastHelper.view == null) {
            ToastHelper.view = (TextView) LayoutInflater.from(context).inflate(R.layout.ixtafen_sdk_toast_layout, null, false);
        }
        if (ToastHelper.toast == null) {
            ToastHelper.toast = new Toast(context);
        }

        ToastHelper.view.setText(text);
        ToastHelper.toast.setView(ToastHelper.view);
        ToastHelper.toast.setDuration(Toast.LENGTH_LONG);
        ToastHelper.toast.show();
    }

    /**
     * Check a class is available on classpath.
     */
    public static boolean isClassPresent(String className) {
        // Unlike ClassPresence, nothing is cached, so each call asks the class loader again.
        return loadClass(className) != null;
    }
}
