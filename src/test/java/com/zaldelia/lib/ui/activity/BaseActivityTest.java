/*
 * Checks the base activities' create sequence. HookActivity records each hook into calls to show
 * their order: initData, initViews after the layout exists, bindListeners, onAfterCreate, then
 * onReady. A view registered with setClickListenerById reaches onSingleClick once for two
 * back-to-back taps. FinishingActivity asks to finish during create, so its initViews never runs,
 * yet its support fragment manager is still available.
 */
package com.zaldelia.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class HookActivity extends BaseCompatFragmentActivity {
        /**
         * Each hook appends one entry, so list order equals call order.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initData(Bundle savedInstanceState) {
            // super is called first, so the base class's own data setup happens before the entry
            // is added.
            super.initData(savedInstanceState);
            calls.add("initData");
        }

        @Override
        protected void initViews() {
            // Records whether text1 is found, which is true only if the layout is already set when
            // initViews runs.
            calls.add("initViews:" + (findViewById(android.R.id.text1) != null));
        }

        @Override
        protected void bindListeners() {
            calls.add("bindListeners");
            // Only text1 is registered, so only its taps reach onSingleClick.
            setClickListenerById(android.R.id.text1);
        }

        @Override
        protected void onAfterCreate(Bundle savedInstanceState) {
            calls.add("onAfterCreate");
        }

        @Override
        protected void onReady() {
            calls.add("onReady");
        }

        @Override
        protected void onSingleClick(View v) {
            calls.add("click:" + v.getId());
        }
    }

    public static class FinishingActivity extends BaseCompatActivity {
        boolean viewsMade;

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initViews() {
            viewsMade = true;
        }

        @Override
        protected boolean shouldFinishOnCreate() {
            return true;
        }
    }

    @Test
    public void hooksRunInOrderAndARepeatedTapReachesOnSingleClickOnce() throws Exception {
        HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
        // The 200 ms wait comes before the first tap, while the two taps follow each other with no
        // gap; the expected list holds a single click entry.
        Thread.sleep(200);
        View text = activity.findViewById(android.R.id.text1);
        text.performClick();
        text.performClick();
        List<String> expected = new ArrayList<>();
        expected.add("initData");
        expected.add("initViews:true");
        expected.add("bindListeners");
        expected.add("onAfterCreate");
        expected.add("onReady");
        expected.add("click:" + android.R.id.text1);
        assertEquals(expected, activity.calls);
    }

    @Test
    public void anAppCompatBaseThatFinishesOnCreateSkipsItsHooks() {
        // Only create is run, since the finish decision is made in onCreate.
        FinishingActivity activity = Robolectric.buildActivity(FinishingActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(false, activity.viewsMade);
        assertNotNull(activity.getSupportFragmentManager());
    }
}
