// Stand-in for androidx.media2.player.MediaPlayer (AndroidX media2 AAR, not served by a
// registry): prepare opens the item's URI through the content resolver and reads its duration;
// play runs the playback clock on the main looper and reports completion when it reaches the end.
// No frames are decoded.
package androidx.media2.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media2.common.MediaItem;
import androidx.media2.common.SessionPlayer;
import androidx.media2.common.UriMediaItem;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class MediaPlayer extends SessionPlayer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private MediaItem item;
    private boolean prepared;
    private long duration;
    private long position;
    private long playStart = -1;

    public MediaPlayer(Context context) {
        this.context = context;
    }

    public ListenableFuture<PlayerResult> setMediaItem(MediaItem item) {
        this.item = item;
        prepared = false;
        position = 0;
        // Every future here is already complete when returned, because each call does its work
        // first; media2 completes these calls later on its own executor.
        return result(PlayerResult.RESULT_SUCCESS);
    }

    public ListenableFuture<PlayerResult> prepare() {
        // Only UriMediaItem can be prepared here; media2 also plays file and callback media items,
        // which get RESULT_ERROR_BAD_VALUE in this stub.
        if (!(item instanceof UriMediaItem)) return result(PlayerResult.RESULT_ERROR_BAD_VALUE);
        UriMediaItem uriItem = (UriMediaItem) item;
        try (AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uriItem.getUri(), "r")) {
            if (fd == null) return result(PlayerResult.RESULT_ERROR_UNKNOWN);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, uriItem.getUri());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            duration = d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return result(PlayerResult.RESULT_ERROR_UNKNOWN);
        }
        prepared = true;
        return result(PlayerResult.RESULT_SUCCESS);
    }

    public ListenableFuture<PlayerResult> play() {
        if (!prepared) return result(PlayerResult.RESULT_ERROR_UNKNOWN);
        if (playStart < 0) {
            playStart = SystemClock.uptimeMillis();
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
        return result(PlayerResult.RESULT_SUCCESS);
    }

    public ListenableFuture<PlayerResult> pause() {
        if (playStart >= 0) {
            position = getCurrentPosition();
            playStart = -1;
            handler.removeCallbacks(completion);
        }
        return result(PlayerResult.RESULT_SUCCESS);
    }

    @Override
    public void close() {
        pause();
        super.close();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (playStart < 0) return position;
        return Math.min(duration, position + SystemClock.uptimeMillis() - playStart);
    }

    private void complete() {
        position = duration;
        playStart = -1;
        notifyPlaybackCompleted();
    }

    private ListenableFuture<PlayerResult> result(int code) {
        return Futures.immediateFuture(new PlayerResult(code, item));
    }

    public abstract static class PlayerCallback extends SessionPlayer.PlayerCallback {
    }
}
