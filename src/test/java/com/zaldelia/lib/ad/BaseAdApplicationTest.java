/*
 * Boots the app as AllOnApp so that BaseAdApplication's startup runs before the test body. The
 * test then checks that startup reached Umeng and Adjust and registered NoOpNativeAd.INSTANCE as
 * the native ad source. AdControlTest reuses AllOnApp when it needs the SDKs started.
 */
package com.zaldelia.lib.ad;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.ixtafen.nativead.AdRegistryAccess;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseAdApplicationTest.AllOnApp.class)
public class BaseAdApplicationTest {
    /** An app that leaves every SDK switch at its default (Umeng, Adjust, ads, native ads on). */
    public static class AllOnApp extends BaseAdApplication {
    }

    @Test
    public void startsSdksAndRegistersNativeSource() {
        assertTrue(UMConfigure.CALLS.stream().anyMatch(c -> c.contains("umengkey0")));
        assertTrue(Adjust.CALLS.stream().anyMatch(c -> c.startsWith("onCreate")));
        assertSame(NoOpNativeAd.INSTANCE, AdRegistryAccess.source());
    }
}
