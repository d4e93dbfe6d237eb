/*
 * Process-wide holder for feedback data shared between pages: the reason lists, the pending
 * FeedbackRequest, and weak references to the open main dialog and tips listener. Pages register
 * and read each other back through the package-private getters, and the weak references let a
 * collected dialog read back as null instead of being kept alive. init clears the image cache
 * directory once per process, guarded by the initialized flag.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackManager {
    private boolean initialized;
    private final List<FeedbackReason> entries = new ArrayList<>();
    private final List<FeedbackReason> unreadEntries = new ArrayList<>();
    private WeakReference<FeedbackDialog> mainPageRef;
    private FeedbackRequest currentRequest;
    private WeakReference<FeedbackTipsListener> tipsPageRef;
    String contact;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, with class initialization
     * making the lazy creation thread-safe.
     */
    private static final class SingletonHolder {
        static final FeedbackManager INSTANCE = new FeedbackManager();
    }

    public static FeedbackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Depth-first, so each directory is emptied before its own delete; delete results are ignored.
     * When listFiles returns null, only root itself is deleted.
     */
    private static void deleteRecursively(File root) {
        if (!root.exists()) return;
        File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    child.delete();
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        root.delete();
    }

    public List<FeedbackReason> getUnreadEntries() {
        return unreadEntries;
    }

    FeedbackTipsListener getTipsPage() {
        if (tipsPageRef == null) {
            return null;
        }
        return tipsPageRef.get();
    }

    void setRequest(FeedbackRequest request) {
        this.currentRequest = request;
    }

    void setMainPage(FeedbackDialog page) {
        this.mainPageRef = page == null ? null : new WeakReference<>(page);
    }

    public void clearRequest() {
        setRequest(null);
    }

    /**
     * Submitting needs at least one reason and a pending request.
     */
    public boolean canSubmit() {
        return !entries.isEmpty() && currentRequest != null;
    }

    /**
     * Runs once per instance: later calls return early even with a different context.
     */
    void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;

        File cacheDir = FeedbackUtils.getImageDir(context);
        deleteRecursively(cacheDir);
    }

    FeedbackRequest getRequest() {
        return currentRequest;
    }

    public List<FeedbackReason> getEntries() {
        return entries;
    }

    FeedbackDialog getMainPage() {
        if (mainPageRef == null) {
            return null;
        }
        return mainPageRef.get();
    }

    private FeedbackManager() {
    }
}
