/*
 * Robolectric tests that drive the feedback dialogs end to end against a local FeedbackServer.
 * Each test writes a reason tree to a temp file, points the SDK's config and submit URLs at the
 * server, opens the dialog on a fresh activity and clicks through it. The helpers advance the
 * paused main looper after each click and poll with waitFor for work that completes later, such as
 * loading reasons or sending. The launcher's reported codes collect in results, and what reached
 * the server is read back from server.submissions.
 */
package feedback.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackManager;

import localserver.FeedbackServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedbackLauncherTest {
    /**
     * Reason tree the server serves, with labels per locale. It has three top-level reasons, so
     * reason_4 stays hidden. "bug" nests the scene "level" with the subtypes "crash" and "others",
     * "suggest" has input set, and the third id is the type id the in-app panel test expects to be
     * submitted.
     */
    private static final String CONFIG = "["
            + "{\"id\":\"bug\",\"locales\":{\"en\":\"Bug\",\"fr\":\"Bogue\"},\"children\":["
            + "  {\"id\":\"level\",\"locales\":{\"en\":\"In a level\"},\"children\":["
            + "    {\"id\":\"crash\",\"locales\":{\"en\":\"Crash\"}},{\"id\":\"others\",\"locales\":{\"en\":\"Other\"}}]}]},"
            + "{\"id\":\"suggest\",\"input\":true,\"locales\":{\"en\":\"Suggestion\"}},"
            + "{\"id\":\"xd45kd8jfn661jqa\",\"locales\":{\"en\":\"Items not received\"}}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FeedbackServer server;
    private FragmentActivity activity;
    /**
     * Every int the launcher reports through its callback; the tests expect 0 after a sent
     * feedback and 1 after closing without sending.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File config = folder.newFile("feedback.json");
        Files.write(config.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        // The server knows app "app-1" and serves the config file. Both URL properties point at
        // it, and the tests expect the SDK to use them for loading reasons and for submitting.
        server = new FeedbackServer("app-1", config);
        System.setProperty("feedback.cdn.url", server.url());
        System.setProperty("feedback.api.url", server.url());
        // The manager is a singleton that outlives a single test, so its entries and its saved
        // request are cleared here. A request left over would make show() offer the recovery
        // dialog instead of the form.
        FeedbackManager.getInstance().getEntries().clear();
        FeedbackManager.getInstance().clearRequest();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 300 rounds. Each round advances the paused main looper by 100 ms and sleeps
     * 20 ms of real time, so the helper gives up after about 6 s of real time and 30 s of looper
     * time, then fails with "condition not reached".
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Opens the dialog for version "1.0" and app "app-1", then waits until the first reason button
     * is visible, which the tests take to mean the reasons have loaded.
     */
    private Dialog open() throws InterruptedException {
        FeedbackLauncher.showWithOptions(activity, "1.0", "app-1", null, results::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.feedback_reason_1).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /**
     * After the click, 500 ms of main-looper time runs so that any posted steps and animations
     * finish before the next assertion.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Searches direct children only and casts each one to TextView, so a child of another type
     * throws ClassCastException. If nothing matches, the test ends with an AssertionError.
     */
    private static View buttonWithText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (text.contentEquals(((TextView) parent.getChildAt(i)).getText())) return parent.getChildAt(i);
        }
        throw new AssertionError("no button " + text);
    }

    private static void type(Dialog dialog, String description, String contact) {
        ((EditText) dialog.findViewById(R.id.feedback_user_input)).setText(description);
        ((EditText) dialog.findViewById(R.id.feedback_contact)).setText(contact);
    }

    /** Picks a picture for the first screenshot card and waits until the card shows it. */
    private void attachShot(Dialog dialog) throws Exception {
        File image = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        click(dialog, R.id.feedback_shot_card_1);
        // Tapping the card is expected to start an image picker for a result; the shadow records
        // that intent instead of launching it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // receiveResult answers the recorded request with RESULT_OK and the file's Uri, as a
        // picker returning a choice would.
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        View close = dialog.findViewById(R.id.feedback_shot_card_1).findViewById(R.id.feedback_shot_close);
        waitFor(() -> close.getVisibility() == View.VISIBLE);
    }

    @Test
    public void feedbackGoesFromReasonThroughSceneAndSubtypeToTheServer() throws Exception {
        Dialog dialog = open();
        assertEquals("Bug", ((TextView) dialog.findViewById(R.id.feedback_reason_1)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.feedback_reason_4).getVisibility());

        // Goes from Bug to the scene "In a level" and then to the subtype "Other", whose id
        // "others" is what the server should receive.
        click(dialog, R.id.feedback_reason_1);
        buttonWithText(dialog.findViewById(R.id.feedback_scene), "In a level").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        buttonWithText(dialog.findViewById(R.id.feedback_subtype), "Other").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedback_custom_layout).getVisibility());

        // Both fields are required: an empty contact keeps the form open.
        type(dialog, "The level froze", "");
        click(dialog, R.id.feedback_submit);
        // The empty contact turns the contact text red, and no finish view has been added, so the
        // form did not advance.
        assertEquals(android.graphics.Color.RED, ((TextView) dialog.findViewById(R.id.feedback_contact_input_text)).getCurrentTextColor());
        assertEquals(null, dialog.findViewById(R.id.feedback_finish_button));

        type(dialog, "The level froze", "me@example.com");
        click(dialog, R.id.feedback_submit);
        // The sending animation keeps an exact height that differs from its width.
        View anim = dialog.findViewById(R.id.feedback_finish_anim);
        anim.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
        assertEquals(24, anim.getMeasuredHeight());
        click(dialog, R.id.feedback_finish_button);
        waitFor(() -> !results.isEmpty());

        assertEquals(List.of(0), results);
        assertFalse(dialog.isShowing());
        FeedbackServer.Submission sent = server.submissions.get(0);
        assertEquals("others", sent.fields.get("feedback_type_id"));
        assertEquals("1.0", sent.fields.get("app_version"));
        assertEquals("The level froze", sent.fields.get("feedback_desc"));
        assertEquals("me@example.com", sent.fields.get("contact"));
        // details arrives as a JSON string inside the form fields; its identifier is expected to
        // be 32 characters long.
        JSONObject details = new JSONObject(sent.fields.get("details"));
        assertEquals(activity.getPackageName(), details.getString("package_id"));
        assertEquals(32, details.getString("identifier").length());
        // After an accepted send, nothing is left to resubmit. In the refused case below,
        // canSubmit stays true.
        assertFalse(FeedbackManager.getInstance().canSubmit());
    }

    @Test
    public void refusedSubmitKeepsTheRequestAndTheRecoveryDialogRestoresIt() throws Exception {
        // With the permission granted, tapping a card goes straight to the picker without asking
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Dialog dialog = open();
        click(dialog, R.id.feedback_reason_2);
        attachShot(dialog);
        type(dialog, "More levels", "me@example.com");
        click(dialog, R.id.feedback_submit);

        // A server that knows another app refuses the token, so the submit fails.
        FeedbackServer other = new FeedbackServer("app-2", folder.newFile("none.json"));
        System.setProperty("feedback.api.url", other.url());
        try {
            click(dialog, R.id.feedback_finish_button);
            waitFor(() -> "Sending failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> dialog.findViewById(R.id.feedback_finish_button).getVisibility() == View.VISIBLE);
        } finally {
            other.stop();
        }
        // Closing after a failed send reports 1, yet the request stays stored.
        click(dialog, R.id.feedback_close);
        assertEquals(List.of(1), results);
        assertTrue(FeedbackManager.getInstance().canSubmit());

        // show() without options finds the stored request and offers a RecoveryDialog first.
        // Importing from it rebuilds the form with the text, the custom layout and the screenshot
        // card.
        FeedbackLauncher.show(activity, "1.0", "app-1");
        Dialog recovery = ShadowDialog.getLatestDialog();
        assertTrue(recovery instanceof RecoveryDialog);
        click(recovery, R.id.feedback_import);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored instanceof FeedbackDialog);
        assertEquals("More levels", ((EditText) restored.findViewById(R.id.feedback_user_input)).getText().toString());
        assertEquals(View.VISIBLE, restored.findViewById(R.id.feedback_custom_layout).getVisibility());
        assertEquals(View.VISIBLE, restored.findViewById(R.id.feedback_shot_card_1).getVisibility());
    }

    @Test
    public void inAppPanelSubmitsWithAPickedScreenshot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Dialog dialog = open();
        // The third reason replaces the main dialog with the in-app panel rather than opening a
        // form.
        click(dialog, R.id.feedback_reason_3);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof InAppFeedbackDialog);
        assertFalse(dialog.isShowing());
        click(panel, R.id.feedback_query_order);
        assertEquals("https://support.google.com/googleplay/answer/2850369", shadowOf(activity).getNextStartedActivity().getDataString());

        click(panel, R.id.feedback_continue);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.feedback_in_app).getVisibility());
        assertEquals("Purchase problem", ((TextView) panel.findViewById(R.id.feedback_title)).getText().toString());

        // Screenshots are required here.
        type(panel, "Gems missing", "me@example.com");
        click(panel, R.id.feedback_submit);
        // Without a screenshot, the submit sends nothing.
        assertTrue(server.submissions.isEmpty());

        attachShot(panel);

        // Unlike the main dialog, there is no finish step here, so this submit sends directly.
        click(panel, R.id.feedback_submit);
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of(0), results);
        FeedbackServer.Submission sent = server.submissions.get(0);
        assertEquals("xd45kd8jfn661jqa", sent.fields.get("feedback_type_id"));
        assertEquals("Gems missing", sent.fields.get("feedback_desc"));
        assertEquals(1, sent.files.size());
    }

    @Test
    public void inAppPanelCloseGoesBackToTheMainDialogOnlyBeforeContinue() throws Exception {
        // Closing before Continue returns to the main dialog, which is still showing, and reports
        // nothing. Closing after Continue dismisses both dialogs and reports 1.
        Dialog dialog = open();
        click(dialog, R.id.feedback_reason_3);
        click(ShadowDialog.getLatestDialog(), R.id.feedback_close);
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        click(dialog, R.id.feedback_reason_3);
        Dialog panel = ShadowDialog.getLatestDialog();
        click(panel, R.id.feedback_continue);
        click(panel, R.id.feedback_close);
        assertFalse(dialog.isShowing());
        assertFalse(panel.isShowing());
        assertEquals(List.of(1), results);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheStartPageLeavesWithItsScrollWrapper() throws Exception {
        // In landscape the start page sits inside a NestedScrollView. Leaving the start page must
        // remove that wrapper too, so only the page holding the indicator remains.
        Dialog dialog = open();
        ViewGroup pages = dialog.findViewById(R.id.feedback_page_parent);
        assertTrue(pages.getChildAt(0) instanceof androidx.core.widget.NestedScrollView);
        click(dialog, R.id.feedback_reason_1);
        assertEquals(1, pages.getChildCount());
        assertEquals(dialog.findViewById(R.id.feedback_indicator).getParent(), pages.getChildAt(0));
    }

    @Test
    public void deniedPermissionShowsAToastAndPicksNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Dialog dialog = open();
        click(dialog, R.id.feedback_reason_2);
        click(dialog, R.id.feedback_shot_card_1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // The grant result -1 is PackageManager.PERMISSION_DENIED, delivered through the activity
        // as the system would deliver it after a refusal.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals("Permission denied: pictures cannot be attached.", ShadowToast.getTextOfLatestToast());
        // The only started request is the platform's permission prompt, which
        // Activity.requestPermissions sends as an activity for result; no picker follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
