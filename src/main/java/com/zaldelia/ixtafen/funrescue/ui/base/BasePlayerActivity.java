/*
 * Hosts a Unity player full-screen and forwards lifecycle, configuration, memory, focus and input
 * events to it. onCreate passes the "unity" intent extra through processUnityArg, a subclass hook
 * that is the identity by default, before the player is built. It then stacks the player, a bottom
 * banner container and a transparent overlay in one FrameLayout. Subclasses reach the banner slot
 * through getBannerContainer and remove the overlay with fadeOutOverlay. The player field is
 * nulled in onDestroy, and the forwarding callbacks dereference it without a check, so they rely
 * on running between onCreate and onDestroy.
 */
package com.zaldelia.ixtafen.funrescue.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.lib.ad.IxtafenAd;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class BasePlayerActivity extends FragmentActivity implements IUnityPlayerLifecycleEvents {

	private View fadeView = null;
	private FrameLayout rootLayout = null;
	private FrameLayout bannerContainer = null;
	protected UnityPlayer unityPlayer;

	/**
	 * The field is cleared before quitting, so nothing later reuses a player that is being torn
	 * down. Any error from removeAllViews or quit is printed and swallowed, which lets onDestroy
	 * still reach super.
	 */
	private void releaseUnityPlayer() {
		UnityPlayer _unityPlayer = unityPlayer;
		unityPlayer = null;
		if (_unityPlayer != null) {
			try {
				_unityPlayer.removeAllViews();
				_unityPlayer.quit();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void addBannerContainer() {
		bannerContainer = new FrameLayout(this);
		// Full width, with the height taken from the ad module once at creation, pinned to the
		// bottom centre over the player.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, IxtafenAd.getBannerHeight(this));
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		rootLayout.addView(bannerContainer, params);
	}

	public void addOverlayView() {
		// Added last, so it sits above both the player and the banner; its colour has zero alpha.
		fadeView = new View(this);
		fadeView.setBackgroundColor(0x00000000);
		fadeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.addView(fadeView);
	}

	@SuppressLint("RestrictedApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to Unity; all others take normal dispatch, from which
		// they can reach onKeyDown or onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return unityPlayer.injectEvent(event);
		}

		return super.dispatchKeyEvent(event);
	}

	public ViewGroup getBannerContainer() {
		return bannerContainer;
	}

	protected void fadeOutOverlay() {
		if (fadeView != null) {
			// Fades over 380 ms, then removes the view and clears the field, so a call after the
			// fade has ended does nothing.
			fadeView.animate().alpha(0f)
					.setDuration(380)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							rootLayout.removeView(fadeView);
							fadeView = null;
						}
					})
					.start();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		unityPlayer.configurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which Android requires for requesting window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		String cmdLine = getIntent().getStringExtra("unity");
		cmdLine = processUnityArg(cmdLine);
		// Written back before the player is constructed, so a player reading the intent sees the
		// value returned by processUnityArg.
		getIntent().putExtra("unity", cmdLine);

		unityPlayer = new UnityPlayer(this, this);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.addView(unityPlayer);
		addBannerContainer();
		// The add order puts the player at the bottom, the banner above it and the overlay on top.
		addOverlayView();
		setContentView(rootLayout);
		// Focus moves to the player so key input is routed to it.
		unityPlayer.requestFocus();
	}

	/**
	 * Subclass hook; the default returns the argument unchanged, including null.
	 */
	protected String processUnityArg(String originArg) {
		return originArg;
	}

	@Override
	protected void onDestroy() {
		releaseUnityPlayer();
		super.onDestroy();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return unityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return unityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return unityPlayer.injectEvent(event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		unityPlayer.lowMemory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the new one, then hands it to
		// Unity.
		setIntent(intent);
		unityPlayer.newIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		unityPlayer.resume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return unityPlayer.injectEvent(event);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Only the critical running level is forwarded; other trim levels reach just the
		// superclass.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			unityPlayer.lowMemory();
		}
	}

	@Override
	public void onUnityPlayerUnloaded() {
		// Unloading the player sends the whole task to the background instead of finishing the
		// activity.
		moveTaskToBack(true);
	}

	@Override
	public void onUnityPlayerQuitted() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		unityPlayer.windowFocusChanged(hasFocus);
	}
}
