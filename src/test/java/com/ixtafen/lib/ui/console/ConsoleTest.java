package com.ixtafen.lib.ui.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @Test
    public void moreDialogOpensTheMediationDebuggerAndTheAdInspector() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConsoleDialog dialog = new ConsoleDialog(activity);
        dialog.show();

        int shown = AppLovinSdk.DEBUGGER_SHOWN;
        dialog.findViewById(R.id.itemMax).performClick();
        assertEquals(shown + 1, AppLovinSdk.DEBUGGER_SHOWN);
        dialog.findViewById(R.id.itemAdmob).performClick();
        Dialog inspector = ShadowDialog.getLatestDialog();
        assertEquals("Ad Inspector", shadowOf((AlertDialog) inspector).getTitle().toString());
        inspector.dismiss();

        dialog.findViewById(R.id.ivClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }
}
