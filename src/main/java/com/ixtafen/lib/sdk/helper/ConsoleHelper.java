/*
 * Static pass-through that initialises the console library with the given Android context.
 */
package com.ixtafen.lib.sdk.helper;

import android.content.Context;

import com.ixtafen.lib.console.IxtafenConsole;

public class ConsoleHelper {
    public static void initConsole(Context context) {
        IxtafenConsole.init(context);
    }
}
