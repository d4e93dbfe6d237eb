/*
 * Drives one feedback submission from the dialog. startSubmit shows the loading animation and
 * queues submit on the single worker thread. submit calls FeedbackApi.submitFeedback and posts the
 * success or failure UI back to the main thread. complete ends the session and passes result to
 * the callback; result stays 1 unless a send succeeds, which sets it to 0. pendingTask holds the
 * queued submission so cancelPending can interrupt it.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import feedback.sdk.ui.FeedbackLauncher;

import com.ixtafen.android.feedback.R;
import com.ixtafen.android.telemetry.DeviceIdentifier;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;

public class FeedbackSubmitter {
    final FeedbackLauncher.ResultCallback callback;
    final String appId;
    final FeedbackRequest config;
    final TaskExecutor executor = new TaskExecutor();
    /**
     * Holds at most four bitmaps; a fifth put drops the earliest inserted one.
     */
    final Map<String, Bitmap> imageCache = FeedbackUtils.createLruMap(4);
    public final FeedbackLauncher.DialogOptions item;
    // 1 until the feedback was sent, then 0
    public int result = 1;
    final HttpClient httpClient = new HttpClient();
    Future<?> pendingTask;

    public FeedbackSubmitter(FeedbackLauncher.ResultCallback callback, FeedbackLauncher.DialogOptions item, String appId, FeedbackRequest config) {
        this.callback = callback;
        this.item = item;
        this.appId = appId;
        this.config = config;
        // The dialog's extras are copied into the request once, at construction.
        this.config.setExtraParams(item.getExtras());
    }

    /**
     * Runs on the worker thread. On success it clears the manager's stored request and plays the
     * success animation before onSuccess. On false or IOException it shows the failure state and a
     * toast, and 1200 ms later it shows the cancel button again and hides the animation.
     */
    private void submit(boolean includeDetails, Context context, FeedbackAnimView animView, Runnable onSuccess, Button cancelBtn) {
        try {
            if (FeedbackApi.submitFeedback(httpClient, config, includeDetails, DeviceIdentifier.getIdentifier(context).id)) {
                result = 0;
                FeedbackManager.getInstance().clearRequest();
                executor.runOnMainThread(() -> finishAfterDelay(animView, onSuccess));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        executor.runOnMainThread(() -> {
            animView.showFailure();
            Toast.makeText(context, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
        });
        executor.runOnMainThreadDelayed(1200, () -> {
            cancelBtn.setVisibility(View.VISIBLE);
            animView.setVisibility(View.INVISIBLE);
        });
    }

    private void finishAfterDelay(FeedbackAnimView animView, Runnable onFinish) {
        animView.showSuccess();
        executor.runOnMainThreadDelayed(1300, onFinish);
    }

    /**
     * With false, only the pending task is cancelled and the worker stays usable. With true, the
     * worker is shut down and the callback receives the result field, not this parameter.
     */
    public void complete(boolean result) {
        cancelPending();

        if (!result) {
            return;
        }

        executor.shutdownWorker();

        // The stored request is kept only with a type id, details included, and a description or
        // at least one attachment. Otherwise it is cleared.
        if (config.getTypeId() == null || (!config.isIncludeDetails() || (config.getDescription() == null && config.getAttachments().isEmpty()))) {
            FeedbackManager.getInstance().setRequest(null);
        }
        if (callback != null) {
            callback.onResult(this.result);
        }
    }

    /**
     * Adds the attachment unless one of the same name is there already, which gives false.
     */
    boolean addAttachment(FeedbackRequest.Attachment attachment) {
        for (FeedbackRequest.Attachment image : config.getAttachments()) {
            if (image.name.equals(attachment.name)) return false;
        }
        return config.getAttachments().add(attachment);
    }

    void cancelPending() {
        Future<?> task = this.pendingTask;
        if (task != null) {
            this.pendingTask = null;
            task.cancel(true);
        }
    }

    /**
     * Changes views, so it runs on the main thread. The type id is read before the task is queued,
     * and when it is null the manager's stored request is cleared at once.
     */
    void startSubmit(Button cancelBtn, FeedbackAnimView animView, Runnable onFinish, boolean includeDetails) {
        cancelBtn.setVisibility(View.INVISIBLE);
        animView.setVisibility(View.VISIBLE);
        animView.showLoading();
        // submit uses the application context for the device id and the toast, not the view's own
        // context.
        Context ctx = animView.getContext().getApplicationContext();
        boolean shouldReset = config.getTypeId() == null;
        pendingTask = executor.submitTask(() -> submit(includeDetails, ctx, animView, onFinish, cancelBtn));
        if (shouldReset) {
            FeedbackManager.getInstance().setRequest(null);
        }
    }
}
