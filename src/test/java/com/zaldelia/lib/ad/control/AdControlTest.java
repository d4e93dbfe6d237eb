/*
 * Covers ad startup and the on/off gate for ads. The first test boots AllOnApp and builds
 * AdScreen. It checks that MAX reports itself initialised and that the screen's onAdInitialized
 * ran. It then checks that the debug button opens a status dialog. The second test shows
 * isAdEnabled turning false when either the subscription flag or the remove-banner flag is set.
 */
package com.zaldelia.lib.ad.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.zaldelia.lib.ad.BaseAdApplicationTest;
import com.zaldelia.lib.ad.config.AdConfig;
import com.zaldelia.lib.ad.ui.EWBaseAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdControlTest {
    /**
     * A plain activity built per test instance, used only as a Context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A screen on the ad base screen, which starts MAX once created. */
    public static class AdScreen extends EWBaseAdActivity {
        /**
         * Set by onAdInitialized so the test can see the callback reached this screen.
         */
        boolean told;

        @Override
        public void onAdInitialized() {
            told = true;
        }

        @Override
        public int getLayoutId() {
            // A platform layout, so the screen needs no app resources.
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    @Config(application = BaseAdApplicationTest.AllOnApp.class) // preload on
    public void maxInitThenDebugButtonOpensMediationDebugger() {
        // initCallback runs before the screen is built and release runs at the end, bracketing the
        // screen's startup.
        AdInitializer.initCallback();
        AdScreen screen = Robolectric.buildActivity(AdScreen.class).setup().get();
        // Initialisation finishes through posted work, so the looper is drained before checking
        // the flag and callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLovinSdk.isSdkInitialized());
        assertTrue(screen.told);
        assertEquals("max", AppLovinSdk.getInstance(activity).getMediationProvider());

        FrameLayout box = new FrameLayout(activity);
        // The button is added as the box's first child, labelled "ad".
        AdDebugButton.INSTANCE.addDebugButton(box);
        Button button = (Button) box.getChildAt(0);
        assertEquals("ad", button.getText().toString());
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.contains("SDK initialized: true"));
        AdInitializer.release();
    }

    @Test
    public void subscriptionOrRemovedBannerTurnsAdsOff() {
        // AdConfig is given the application before any of its values is read or set.
        AdConfig.Companion.setApplication(RuntimeEnvironment.getApplication());
        assertTrue(AdSubscriptionGate.INSTANCE.isAdEnabled());
        AdConfig.IS_SUBSCRIBE.setValue(true);
        assertFalse(AdSubscriptionGate.INSTANCE.isAdEnabled());
        AdConfig.IS_SUBSCRIBE.setValue(false);
        // Subscription is switched back off first, so the false result comes from the
        // remove-banner flag alone.
        AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.setValue(true);
        assertFalse(AdSubscriptionGate.INSTANCE.isAdEnabled());
    }
}
