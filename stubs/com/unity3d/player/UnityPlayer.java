// Stand-in for the Unity engine's player view (the engine can't be had here): a plain view group in
// the game's place, with the members the host activity calls. UnitySendMessage prints each message
// the app sends back to the game and keeps it in SENT, so that a run or a test can read it.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the game, as "object|method|message". */
    public static final List<String> SENT = new ArrayList<>();

    private final IUnityPlayerLifecycleEvents lifecycleEvents;
    private boolean paused = true;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        setBackgroundColor(Color.rgb(40, 60, 90));
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "|" + method + "|" + message;
        synchronized (SENT) {
            SENT.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    public boolean injectEvent(KeyEvent event) {
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        return true;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void lowMemory() {
    }

    public void newIntent(Intent intent) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void quit() {
        paused = true;
        lifecycleEvents.onUnityPlayerQuitted();
    }
}
