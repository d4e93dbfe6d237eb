// Stand-in for androidx.media2.common.SessionPlayer (AndroidX media2 AAR, not served by a
// registry): the player contract with its callbacks, called on the executor each was registered
// with.
package androidx.media2.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class SessionPlayer {
    private final Map<PlayerCallback, Executor> callbacks = new LinkedHashMap<>();

    public void registerPlayerCallback(Executor executor, PlayerCallback callback) {
        synchronized (callbacks) {
            // Registering the same callback again replaces its executor here, while media2 ignores
            // the repeat and keeps the first; null arguments are accepted here, where media2
            // throws.
            callbacks.put(callback, executor);
        }
    }

    public void unregisterPlayerCallback(PlayerCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void close() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    protected void notifyPlaybackCompleted() {
        Map<PlayerCallback, Executor> copy;
        synchronized (callbacks) {
            copy = new LinkedHashMap<>(callbacks);
        }
        for (Map.Entry<PlayerCallback, Executor> e : copy.entrySet()) {
            e.getValue().execute(() -> e.getKey().onPlaybackCompleted(this));
        }
    }

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract static class PlayerCallback {
        public void onPlaybackCompleted(SessionPlayer player) {
        }
    }

    public static class PlayerResult {
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_ERROR_UNKNOWN = -1;
        public static final int RESULT_ERROR_BAD_VALUE = -3;

        private final int resultCode;
        private final MediaItem item;

        public PlayerResult(int resultCode, MediaItem item) {
            this.resultCode = resultCode;
            this.item = item;
        }

        public int getResultCode() {
            return resultCode;
        }

        public MediaItem getMediaItem() {
            return item;
        }
    }
}
