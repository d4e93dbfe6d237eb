/*
 * Drives the feedback dialog's page flow: it swaps the start, main and finish pages inside one
 * container and loads feedback reasons in the background when none are cached. The constructor
 * registers this dialog and a request with the FeedbackManager singleton, reusing a saved request
 * so a recreated dialog can reopen the main page for the saved reason. Pages are inflated by
 * showPage, and arguments for the main page are stored per layout id for getExtra to return. The
 * destroyed flag, set by destroy, lets the background load drop its result once the dialog is
 * gone.
 */
package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;

import androidx.collection.ArrayMap;

import android.app.Dialog;
import feedback.sdk.ui.FeedbackLauncher;
import feedback.sdk.ui.FeedbackLifecycleFragment;

import com.ixtafen.android.feedback.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class FeedbackDialog implements View.OnClickListener {

    /**
     * Read only by configureFinishPage: when true the finish page fills the container instead of
     * copying the previous page's height.
     */
    private final boolean fullScreen;
    private final Dialog dialog;
    private final FrameLayout pageContainer;
    final FeedbackLifecycleFragment feedbackSession;

    final FeedbackSubmitter state;
    final List<String> pendingItems;
    /**
     * Page arguments keyed by layout resource id; showMainPage stores under the main layout id, so
     * getExtra with that id returns its array.
     */
    private final Map<Integer, Object> pageArgs = new ArrayMap<>();

    /**
     * Passed to state.complete by destroy; InAppFeedbackController sets it to false when the user
     * continues to in-app feedback.
     */
    boolean showStart = true;
    /**
     * Volatile because loadHistory reads it on a background thread while destroy writes it.
     */
    private volatile boolean destroyed;
    /**
     * Null until the first showPage; showPage compares its layout id to skip showing the same page
     * twice.
     */
    private ViewHolder<?> currentPage = null;

    public FeedbackDialog(Dialog dialog, String channelId, String appId, FeedbackLifecycleFragment feedbackSession, FeedbackLauncher.DialogOptions options,
                          FeedbackLauncher.ResultCallback callback, boolean fullScreen) {
        this.dialog = dialog;
        this.feedbackSession = feedbackSession;
        this.fullScreen = fullScreen;
        this.pendingItems = FeedbackUtils.getLanguageCodes(dialog.getContext());
        this.pageContainer = findView(R.id.feedback_page_parent);

        FeedbackManager manager = FeedbackManager.getInstance();
        manager.init(dialog.getContext());
        manager.setMainPage(this);

        FeedbackRequest savedRequest = manager.getRequest();
        FeedbackRequest request = savedRequest;
        // Reusing the manager's saved request keeps what was selected before; only when none
        // exists is a fresh one built.
        if (request == null) request = new FeedbackRequest(dialog.getContext(), appId, channelId, null);
        manager.setRequest(request);

        state = new FeedbackSubmitter(callback, options, appId, request);
        findView(R.id.feedback_close).setOnClickListener(this);

        //没有缓存的条目时在后台加载
        if (manager.getEntries().isEmpty()) {
            // The old pending task is cancelled first, so state.pendingTask holds only this new
            // load.
            state.cancelPending();
            state.pendingTask = state.executor.submitTask(this::loadHistory);
        }

        //恢复页面
        boolean isRestored = false;
        // The restored main page gets the entry whose id matches the saved type id. If none
        // matches, the start page is shown.
        if (savedRequest != null && !manager.getEntries().isEmpty()) {
            String typeId = savedRequest.getTypeId();
            if (typeId != null) {
                isRestored = true;

                boolean isSelected = false;
                List<FeedbackReason> entries = manager.getEntries();
                for (FeedbackReason entry : entries) {
                    if (typeId.equals(entry.getId())) {
                        showMainPage(entry, true, entry.isInput());
                        isSelected = true;
                        break;
                    }
                }
                if (!isSelected) showStartPage();
            }
        }
        if (!isRestored) showStartPage();
    }

    private void onItemsLoaded(List<FeedbackReason> items) {
        // The shared list is refilled even if the dialog is destroyed, so the next dialog finds
        // entries and skips loading.
        List<FeedbackReason> list = FeedbackManager.getInstance().getEntries();
        list.clear();
        list.addAll(items);

        //界面已销毁
        if (destroyed) return;
        //数据加载成功但还没有显示页面
        if (currentPage == null) return;
        // The page on screen rebuilds itself from the newly filled list.
        currentPage.reset();
    }

    private void loadHistory() {
        try {
            // Checked before and after the blocking fetch, because destroy can run while the
            // request is in flight.
            if (destroyed) return;
            List<FeedbackReason> items = FeedbackApi.fetchReasons(state.httpClient, state.appId);
            state.pendingTask = null;

            //界面已销毁
            if (destroyed) return;
            // onItemsLoaded touches views, so it runs on the main thread.
            state.executor.runOnMainThread(() -> onItemsLoaded(items));
        } catch (IOException e) {
            // On failure the entries stay empty, so the next constructed dialog starts another
            // load.
            e.printStackTrace();
        }
    }

    private void onFinishButtonClick() {
        if (!(currentPage instanceof FeedbackFinishPage)) return;
        FeedbackFinishPage finishPage = ((FeedbackFinishPage) this.currentPage);
        // The false flag marks a submit from this dialog; the in-app controller passes true.
        state.startSubmit(finishPage.getFinishButton(), finishPage.getAnimView(), this::dismiss, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        T r = this.dialog.findViewById(id);
        // Fails at once with a message when the id is not in the dialog's layout.
        Objects.requireNonNull(r, "View is null");
        return r;
    }

    @SuppressWarnings("unchecked")
    private <T extends ViewHolder<? extends View>> void showPage(int layoutRes, Consumer<T> applying) {
        //noinspection unchecked
        T holder;
        // If the requested layout is already current, nothing is inflated and applying is not run;
        // showMainPage then only updates pageArgs.
        if (this.currentPage == null || this.currentPage.getLayoutId() != layoutRes) {
            boolean isStart = layoutRes == R.layout.feedback_page_start;
            holder = FeedbackUtils.inflateLayout(dialog.getLayoutInflater(), pageContainer, layoutRes, isStart);
        } else return;
        if (applying != null) applying.accept(holder);

        ViewHolder<?> oldPage = this.currentPage;
        this.currentPage = holder;
        // oldPage is null on the first page shown.
        FeedbackUtils.transitionViews(oldPage, holder, pageContainer);
    }

    private void configureFinishPage(FeedbackFinishPage page) {
        page.getFinishButton().setOnClickListener(FeedbackDialog.this);
        // Runs before showPage replaces currentPage, so currentPage is still the outgoing page; a
        // start page 400 px high gives a finish page of 540 px.
        if (fullScreen) {
            ViewGroup.LayoutParams params = page.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            page.setLayoutParams(params);
        } else if (currentPage instanceof FeedbackMainPage) {
            ViewGroup.LayoutParams params = page.getLayoutParams();
            params.height = ((FeedbackMainPage) currentPage).getHeight();
            page.setLayoutParams(params);
        } else if (currentPage instanceof FeedbackStartPage) {
            ViewGroup.LayoutParams params = page.getLayoutParams();
            params.height = (int) (((FeedbackStartPage) currentPage).getHeight() * 1.35f);
            page.setLayoutParams(params);
        }
    }

    public void destroy() {
        // Set before completing so a running loadHistory drops its result.
        this.destroyed = true;
        this.state.complete(this.showStart);
    }

    void show() {
        this.dialog.show();
    }

    @SuppressWarnings("unchecked")
    <T> T getExtra(int extraId) {
        return (T) this.pageArgs.get(extraId);
    }

    void dismiss() {
        this.dialog.dismiss();
    }

    void hide() {
        this.dialog.hide();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.feedback_close) {
            this.dismiss();
        } else if (viewId == R.id.feedback_finish_button) {
            onFinishButtonClick();
        }
    }

    void showFinishPage() {
        showPage(FeedbackFinishPage.getPageLayout(), (FeedbackFinishPage page) -> configureFinishPage(page));
    }

    void showMainPage(FeedbackReason type, boolean resetContact, boolean distinct) {
        int layout = FeedbackMainPage.getPageLayout();
        // Array order is type, resetContact, distinct.
        this.pageArgs.put(layout, new Object[]{type, resetContact, distinct});

        showPage(layout, null);
    }

    void showStartPage() {
        showPage(FeedbackStartPage.getPageLayout(), null);
    }
}
