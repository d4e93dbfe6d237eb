/*
 * Boots the game's main screen with privacy consent given, then checks two SDK entry points. The
 * rate dialog must appear as a showing RateDialog once the main looper has run its queued work.
 * The admin entry must start an intent aimed at the console activity class, and the package
 * manager must be able to resolve that intent.
 */
package com.ixtafen.lib.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixtafen.dialog.rate.RateDialog;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.PrefsStore;
import com.zaldelia.ixtafen.funrescue.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// Native graphics gives the app's start a sandbox of its own: IxtafenSdk.init starts the SDK modules
// once per sandbox, which other modules' tests do themselves with their own settings.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IxtafenSdkTest {

    @Test
    public void rateDialogAndConsoleOpenFromTheGameScreen() {
        // Prefs and consent are set before MainActivity is built, so its create-start-resume pass
        // runs with both already in place.
        PrefsStore.init(RuntimeEnvironment.getApplication());
        IxtafenSdk2.setPrivacyAgreed(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        IxtafenSdk.showRateDialog(activity, false);
        // Running the main looper's queued work before looking up the latest dialog lets anything
        // showRateDialog posted take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        IxtafenSdk.showAdminActivity(activity);
        Intent console = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixtafen.lib.ui.console.IIxtafenConsoleActivity", console.getComponent().getClassName());
        // Resolving checks that the console activity is declared for this app, not just named in
        // the intent.
        assertTrue(activity.getPackageManager().resolveActivity(console, 0) != null);
    }
}
