/*
 * A full-screen activity that plays one bundled video ad with a seconds countdown, showing the
 * close button when playback completes. showVideoAd reads the video list from assets at most once,
 * stores the listener in a static field and starts the activity; onCreate plays the first entry of
 * the shared list, marks it watched and re-sorts the list for the next show. The countdown follows
 * the lifecycle: onPause stops player and timer, onResume restarts both, and startPlayback defers
 * to onResume while paused.
 */
package com.ixtafen.videoad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media2.common.SessionPlayer;
import androidx.media2.common.UriMediaItem;
import androidx.media2.player.MediaPlayer;
import androidx.media2.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoAd extends Activity {
    /**
     * Static so showVideoAd can hand it to the activity instance; cleared on close and in
     * onDestroy.
     */
    private static VideoAdListener listener;

    /**
     * Set on the first show attempt that finds the list empty, so the asset config is read at most
     * once even if it yields no videos.
     */
    private static boolean loaded;
    private static final List<VideoEntry> videoList = new ArrayList<>();

    /**
     * Milliseconds left to play: the video duration at first, or 30000 when it is unknown, then
     * recomputed on each countdown tick.
     */
    private long remainingMillis;
    private boolean paused;
    private MediaPlayer player;
    private TextView countdownView;
    private VideoEntry currentVideo;
    private MediaPlayer.PlayerCallback playerListener;
    private CountDownTimer countDownTimer;

    private void startPlayback() {
        if (paused) {
            // onResume starts playback and the countdown once the activity is visible again.
            return;
        }
        player.play();
        // Rounds to the nearest second, so 14500 ms shows 15s and 14400 ms shows 14s.
        long seconds = Math.round(remainingMillis / 1000f);
        countdownView.setText(seconds + "s");
        startCountDown();
    }

    /**
     * Reports the close once and clears the listener so a later close or destroy cannot report to
     * it again, then ends the activity.
     */
    private void onCloseClicked(View v) {
        if (listener != null) {
            listener.onClose();
            listener = null;
        }

        finish();
    }

    private void onVideoClicked(View v) {
        //redirect to google play
        if (TextUtils.isEmpty(currentVideo.customLink)) {
            // Without a custom link the store intent gets no referrer, so utm_content falls back
            // to this app's package name.
            startActivity(IntentUtils.buildPlayStoreIntent(this, currentVideo.packageName, null));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentVideo.customLink)));
        }

        if (listener != null) {
            listener.onAdClick();
        }
    }

    /**
     * An empty parse result, from bad JSON or no matching asset files, keeps the previous list
     * instead of clearing it.
     */
    public static void updateVideoList(Context context, String jsonStr) {
        List<VideoEntry> list = VideoEntry.parseVideos(context, jsonStr);
        if (!list.isEmpty()) {
            videoList.clear();
            videoList.addAll(list);
        } else {
            Log.w("VideoAd", "config has no valid video");
        }
    }

    public static void showVideoAd(Context context, VideoAdListener listener) {
        if (!loaded && videoList.isEmpty()) {
            loaded = true;

            // An IO error here leaves the list empty, so no activity starts and later calls will
            // not retry the read.
            try (InputStream is = context.getAssets().open("videoad/videoad.json")) {
                updateVideoList(context, IntentUtils.readStream(is));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // With no videos the call does nothing and the listener is neither stored nor called.
        if (!videoList.isEmpty()) {
            VideoAd.listener = listener;
            // NEW_TASK is needed because the given context need not be an activity.
            context.startActivity(new Intent(context, VideoAd.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static list can be empty if the activity starts without showVideoAd having filled
        // it.
        if (videoList.isEmpty()) {
            Log.w("VideoAd", "showVideo failed because has no valid video");
            finish();
            return;
        }
        currentVideo = videoList.get(0);

        setContentView(R.layout.activity_video_ad);

        // Marking before the sort sets weight to -1, so the sort moves this entry behind any entry
        // with a higher weight for the next show.
        currentVideo.markWatched();

        Collections.sort(videoList); //order by weight, ties in random order

        VideoView videoView = findViewById(R.id.video_view);
        player = new MediaPlayer(this);
        videoView.setPlayer(player);

        countdownView = findViewById(R.id.countdown);
        View closeButton = findViewById(R.id.close_button);

        closeButton.setOnClickListener(this::onCloseClicked);
        videoView.setOnClickListener(this::onVideoClicked);

        // The file name becomes the last path segment, which is what VideoContentProvider uses to
        // open a file under the videoad assets folder.
        String urlStr = "content://" + getPackageName() + ".video.provider/videoad/" + currentVideo.fileName;
        Uri uri = Uri.parse(urlStr);
        UriMediaItem item = new UriMediaItem.Builder(uri).build();

        //确定video的尺寸,以便控制布局
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.parse(urlStr));
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // A missing or unparsable duration gives 0, which becomes a 30 second countdown below.
        int videoLength = IntentUtils.parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        remainingMillis = videoLength == 0 ? 30000 : videoLength;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        // Width and height form a ratio such as 1280:720, so the view keeps the video's shape.
        layoutParams.dimensionRatio = (width + ":" + height);
        videoView.setLayoutParams(layoutParams);

        player.setMediaItem(item);
        // Playback and the countdown start only once preparation finishes, run on the main thread.
        player.prepare().addListener(this::startPlayback, MainThreadExecutor.instance);

        // On completion the countdown is hidden and stopped and the close button is made visible.
        playerListener = new MediaPlayer.PlayerCallback() {
            @Override
            public void onPlaybackCompleted(SessionPlayer mp) {
                super.onPlaybackCompleted(mp);
                closeButton.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
                cancelCountDown();
            }
        };
        player.registerPlayerCallback(MainThreadExecutor.instance, playerListener);
    }

    /**
     * Any running timer is cancelled first so two never tick together. The new timer runs for the
     * current remainingMillis, each one-second tick recomputes it from the player's duration and
     * position, and onFinish does nothing because the completion callback handles the end.
     */
    void startCountDown() {
        cancelCountDown();

        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //这样计算比millis更准
                remainingMillis = player.getDuration() - player.getCurrentPosition();
                long seconds = Math.round(remainingMillis / 1000f);
                countdownView.setText(seconds + "s");
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        //disable it
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared even when close was never tapped, so no event reaches the caller after the
        // activity is gone.
        listener = null;
        // player is null when onCreate returned early for an empty list.
        if (player != null) {
            player.unregisterPlayerCallback(playerListener);
            player.close();
        }
        cancelCountDown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
        // Makes startPlayback wait and tells onResume to restart; because it is first set here,
        // the first onResume after creation does nothing.
        paused = true;
        cancelCountDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            player.play();
            paused = false;
            startCountDown();
        }
    }

    /**
     * Does nothing when no timer exists; nulling the field lets startCountDown, onPause and
     * onDestroy all call this repeatedly.
     */
    void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public interface VideoAdListener {
        void onClose();

        void onAdClick();
    }
}
