/*
 * Static bridge between the Unity game and native services. Most methods post onto the bound
 * MainActivity's UI thread and then call analytics trackers, the ad module, billing or system
 * intents. Replies go back through sendMsgToUnity as JSON strings, each carrying an onlyTag, to
 * the NativeBridgeManager object's OnReceiveMessage. Shared static state is the activity, the
 * current level index and an A/B flag string. Ad calls also set area_id, scene_id and pos as
 * global event properties.
 */
package com.zaldelia.ixtafen.funrescue.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.brain.cat.R;
import com.ixtafen.lib.ad.AdListener;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.billing.Billing;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.videoad.VideoAd;
import com.zaldelia.ixtafen.funrescue.MainApplication;
import com.zaldelia.ixtafen.funrescue.config.AppConfig;
import com.zaldelia.ixtafen.funrescue.ui.activity.MainActivity;
import com.zaldelia.lib.ad.config.AdConfig;
import com.zaldelia.lib.ad.control.AdChannelHelper;
import com.zaldelia.lib.ad.control.AdSubscriptionGate;
import com.zaldelia.utils.AppInfoUtils;
import com.zaldelia.utils.ClickUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.RateUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityBridge {
	/**
	 * Set by bindMainActivity. Most methods dereference it without a check, so binding must happen
	 * before any of them is called.
	 */
	private static MainActivity mMainActivity;
	/**
	 * Holds the second id passed to setCurrentLevelInfo.
	 */
	private static int curPlayIndex;
	/**
	 * Written by setAbTestFlag; getAbTestFlag does not read it.
	 */
	private static String abTestFlag = "";

	public UnityBridge() {
	}

	/**
	 * Reads params as key, value, key, value: i advances once in the body and once in the header.
	 * So ("buy", "code", "noads", "x") yields {"onlyTag":"buy","code":"noads"}, and the unpaired
	 * "x" is dropped. Keys come from toString. On a JSONException the error is printed and the
	 * object built so far is returned.
	 */
	public static String getJsonData(String onlyTag, Object... params) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("onlyTag", onlyTag);
			for (int i = 0; i + 1 < params.length; i++) {
				jsonObject.put(params[i].toString(), params[i + 1]);
				i++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Logs on the calling thread, then sends a bare "test" message from the UI thread.
	 */
	public static void test() {
		LogUtils.log("UnityBridgeUtils1111");
		mMainActivity.runOnUiThread(
				() -> {
					LogUtils.log("UnityBridgeUtils222");
					sendMsgToUnity("test");
				});
	}

	public static void bindMainActivity(MainActivity mainActivity) {
		mMainActivity = mainActivity;
	}

	/**
	 * Only levelId2 is stored; levelId1 is ignored.
	 */
	public static void setCurrentLevelInfo(int levelId1, int levelId2) {
		curPlayIndex = levelId2;
	}

	public static int getCurrentLevelIndex() {
		return curPlayIndex;
	}

	/**
	 * Returns WindowUiHelper's UI flags as they are; no height is measured here.
	 */
	public static int getSafeHeight() {
		int uiFlag = WindowUiHelper.INSTANCE.getUiFlags();
		return uiFlag;
	}

	/**
	 * Wraps eventId in a new Throwable so Crashlytics records it as a non-fatal exception with
	 * that message.
	 */
	public static void sendLogException(String eventId) {
		mMainActivity.runOnUiThread(
				() -> {
					FirebaseCrashlytics.getInstance().recordException(new Throwable(eventId));
				});
	}

	public static void setAbTestFlag(String flag) {
		abTestFlag = flag;
	}

	/**
	 * Reads the remote config value for key, with "a" as the default.
	 */
	public static String getAbTestFlag(String key) {
		String flag = IxtafenConfig.getConfig(key, "a");
		return flag;
	}

	public static void adjust(String eventId) {
		mMainActivity.runOnUiThread(
				() -> {
					EventTracker.logAdjustEvent(eventId);
				});
	}

	/**
	 * The bundle carries exactly one key/value pair.
	 */
	public static void firebaseEvent(String eventId, String key, String value) {
		mMainActivity.runOnUiThread(
				() -> {
					Bundle bundle = new Bundle();
					bundle.putString(key, value);
					EventTracker.logFirebaseEvent(mMainActivity, eventId, bundle);
				});
	}

	public static void umeng(String event) {
		mMainActivity.runOnUiThread(
				() -> {
					EventTracker.logUmengEvent(mMainActivity, event, null);
				});
	}

	public static void umeng(String event, String key, String value) {
		mMainActivity.runOnUiThread(
				() -> {
					Map<String, Object> map = new HashMap<>();
					map.put(key, value);
					EventTracker.logUmengEvent(mMainActivity, event, map);
				});
	}

	/**
	 * params is a flat comma list of alternating keys and values. For example, "area_id,3,pos,top"
	 * becomes {area_id=3, pos=top} and also sets both as global properties; an odd trailing item
	 * is dropped. The same map is logged to both the Yifan and Umeng trackers.
	 */
	public static void yifanEvent(String eventId, String params) {
		mMainActivity.runOnUiThread(
				() -> {
					String[] split = params.split(",");
					Map<String, Object> map = new HashMap<>();
					String value;
					for (int i = 0; i + 1 < split.length; i += 2) {
						String key = split[i];
						value = split[i + 1];
						map.put(key, value);
						if ("area_id".equals(key)) {
							EventTracker.setGlobalProperty("area_id", value);
						} else if ("scene_id".equals(key)) {
							EventTracker.setGlobalProperty("scene_id", value);
						} else if ("pos".equals(key)) {
							EventTracker.setGlobalProperty("pos", value);
						}
					}
					EventTracker.logYifanEvent(eventId, map);
					EventTracker.logUmengEvent(mMainActivity, eventId, map);
				});
	}

	/**
	 * Each call returns a fresh mutable map, so every showVideo callback can add its own fields
	 * without touching another's.
	 */
	private static Map<String, Object> getEventMap(String areaId, String sceneId, String pos) {
		Map<String, Object> map = new HashMap<>();
		map.put("area_id", areaId);
		map.put("scene_id", sceneId);
		map.put("pos", pos);
		return map;
	}

	/**
	 * The JSON is built inside the posted runnable, on the UI thread, just before the message is
	 * sent.
	 */
	public static void sendMsgToUnity(String onlyTag, Object... params) {
		mMainActivity.runOnUiThread(
				() -> {
					String jsonStr = getJsonData(onlyTag, params);
					UnityPlayer.UnitySendMessage("NativeBridgeManager", "OnReceiveMessage", jsonStr);
				});
	}

	public static void sendMsgToUnity(String onlyTag) {
		mMainActivity.runOnUiThread(
				() -> {
					String jsonStr = getJsonData(onlyTag);
					UnityPlayer.UnitySendMessage("NativeBridgeManager", "OnReceiveMessage", jsonStr);
				});
	}

	/**
	 * Runs on the caller's thread and returns "" if the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getAppVersionName() {
		String version = "";
		try {
			PackageManager pm = mMainActivity.getPackageManager();
			PackageInfo mainActivityInfo = pm.getPackageInfo(mMainActivity.getPackageName(), 0);
			version = mainActivityInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static void buyInAppProduct(String code) {
		mMainActivity.runOnUiThread(
				() -> {
					// Nothing reaches Unity unless the result reports success; then every product
					// in every purchase sends a key_buy_inapp_success message with its code.
					Billing.purchase(mMainActivity, code, (billingResult, purchaseInfos) -> {
						if (billingResult.isSuccess) {
							for (PurchaseInfo purchaseInfo : purchaseInfos) {
								for (ProductConfig productConfig : purchaseInfo.getProductList()) {
									sendMsgToUnity("key_buy_inapp_success", "key_inapp_code", productConfig.getCode());

									// Buying "noads" also sets the remove-banner flag read by
									// isShowBanner and isRemoveAd, and tells Unity "remove_ad".
									if ("noads".equals(productConfig.getCode())) {
										AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.setValue(true);
										sendMsgToUnity("remove_ad");
									}
								}
							}
						}
					});
				});
	}

	/**
	 * Runs on the calling thread, not the UI thread. An empty product list sends nothing.
	 * Otherwise Unity gets "inapp_info", whose info value is the code/price array serialized to a
	 * string. A JSONException drops the message.
	 */
	public static void getInAppInfo() {
		Billing.queryProducts("inapp-consumable", new EasyCallBack<List<ProductInfo>>() {
			@Override
			public void callback(BillingEasyResult result, List<ProductInfo> data) {
				if (!data.isEmpty()) {
					JSONArray jsonArray = new JSONArray();
					try {
						for (ProductInfo productInfo : data) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("code", productInfo.getCode());
							jsonObject.put("price", productInfo.getPrice());
							jsonArray.put(jsonObject);
						}
						sendMsgToUnity("inapp_info", "info", jsonArray.toString());
					} catch (JSONException ignored) {

					}
				}
			}
		});
	}

	public static void showBanner(String areaId, String sceneId, String pos) {
		mMainActivity.runOnUiThread(
				() -> {
					// The request is logged and the three global properties are set before the
					// banner is resized and shown.
					Map<String, Object> map = new HashMap<>();
					map.put("area_id", areaId);
					map.put("scene_id", sceneId);
					map.put("pos", pos);

					EventTracker.logUmengEvent(mMainActivity, "showBanner", map);
					EventTracker.setGlobalProperty("area_id", areaId);
					EventTracker.setGlobalProperty("scene_id", sceneId);
					EventTracker.setGlobalProperty("pos", pos);
					// the container was sized at create, before consent let the ad module report a height
					mMainActivity.getBannerContainer().getLayoutParams().height = IxtafenAd.getBannerHeight(mMainActivity);
					IxtafenAd.showBanner(mMainActivity, mMainActivity.getBannerContainer());
				});
	}

	public static void closeBanner() {
		mMainActivity.runOnUiThread(
				() -> {
					IxtafenAd.hideBanner(mMainActivity);
				});
	}

	/**
	 * Tells the bound activity that the app is ready, on the UI thread.
	 */
	public static void onGameShowResult() {
		mMainActivity.runOnUiThread(
				() -> {
					mMainActivity.onAppReady();
				});
	}

	/**
	 * Runs on the caller's thread, unlike most methods here.
	 */
	public static int getBannerHeight() {
		return IxtafenAd.getBannerHeight(mMainActivity);
	}

	public static boolean isDebug() {
		return AppConfig.INSTANCE.isDebug();
	}

	/**
	 * Sets the global properties first. When the ad module has a video, its impression, click and
	 * reward callbacks become ad_show, ad_click and ad_rewarded messages under onlyTag.
	 */
	public static void showVideo(String onlyTag, String adId, String areaId, String sceneId, String pos) {
		mMainActivity.runOnUiThread(
				() -> {
					EventTracker.setGlobalProperty("area_id", areaId);
					EventTracker.setGlobalProperty("scene_id", sceneId);
					EventTracker.setGlobalProperty("pos", pos);

					if (IxtafenAd.hasVideo(mMainActivity)) {
						IxtafenAd.showVideo(mMainActivity, new SceneInfo.Builder().setAdId(adId).build(), new AdListener<AdInfo>() {
							@Override
							public void onImpression(AdInfo adInfo) {
								UnityBridge.sendMsgToUnity(onlyTag, "ad_event", "ad_show");
							}

							@Override
							public void onClick(AdInfo adInfo) {
								UnityBridge.sendMsgToUnity(onlyTag, "ad_event", "ad_click");
							}

							@Override
							public void onReward(AdInfo adInfo) {
								UnityBridge.sendMsgToUnity(onlyTag, "ad_event", "ad_rewarded");
							}
						});
					}
					// 获取不到就展示一个 polyfill
					else {
						// The fallback reports ad_show to Unity at once and logs ad_show and
						// ad_call itself, marked with ad_type ixtafen_video_polyfill.
						UnityBridge.sendMsgToUnity(onlyTag, "ad_event", "ad_show");

						Map<String, Object> map = getEventMap(areaId, sceneId, pos);
						map.put("adEvent", "AdShow");
						map.put("ad_id", adId);
						map.put("ad_type", "ixtafen_video_polyfill");
						EventTracker.logYifanEvent("ad_show", map);
						EventTracker.logYifanEvent("ad_call", map);
						EventTracker.logUmengEvent(mMainActivity, "showVideo", map);

						VideoAd.showVideoAd(mMainActivity, new VideoAd.VideoAdListener() {
							@Override
							public void onAdClick() {
								UnityBridge.sendMsgToUnity(onlyTag, "ad_event", "ad_click");

								Map<String, Object> map = getEventMap(areaId, sceneId, pos);
								map.put("adEvent", "AdClick");
								map.put("ad_id", adId);
								map.put("ad_type", "ixtafen_video_polyfill");
								EventTracker.logYifanEvent("ad_click", map);
								EventTracker.logUmengEvent(mMainActivity, "showVideo", map);
							}

							@Override
							public void onClose() {
								// Closing the fallback always reports ad_rewarded and logs ad_ok;
								// this path has no separate reward callback.
								UnityBridge.sendMsgToUnity(onlyTag, "ad_event", "ad_rewarded");

								Map<String, Object> map = getEventMap(areaId, sceneId, pos);
								map.put("adEvent", "AdReward");
								map.put("ad_id", adId);
								map.put("ad_type", "ixtafen_video_polyfill");
								EventTracker.logYifanEvent("ad_ok", map);
								EventTracker.logUmengEvent(mMainActivity, "showVideo", map);
							}
						});
					}
				});
	}

	/**
	 * Always true; showVideo handles the no-video case with its fallback.
	 */
	public static boolean hasVideo() {
		return true;
	}

	public static void showInterstitial(String onlyTag, String areaId, String sceneId, String pos) {
		// The subscription gate is checked on the calling thread. When it is disabled, the method
		// returns before anything is posted or logged.
		if (!AdSubscriptionGate.INSTANCE.isAdEnabled()) {
			return;
		}

		mMainActivity.runOnUiThread(
				() -> {
					EventTracker.setGlobalProperty("area_id", areaId);
					EventTracker.setGlobalProperty("scene_id", sceneId);
					EventTracker.setGlobalProperty("pos", pos);

					// Unity gets interstitial_show only when the ad module reports that it showed
					// an interstitial.
					if (IxtafenAd.showInterstitial(mMainActivity)) {
						Map<String, Object> map = new HashMap<>();
						map.put("area_id", areaId);
						map.put("scene_id", sceneId);
						map.put("pos", pos);

						EventTracker.logUmengEvent(mMainActivity, "showInterstitial", map);
						sendMsgToUnity(onlyTag, "ad_event", "interstitial_show");
					}
				});
	}

	public static void showRate() {
		mMainActivity.runOnUiThread(
				() -> {
					RateUtils.openMarket(mMainActivity, mMainActivity.getPackageName());
				});
	}

	public static void showFeedback() {
		mMainActivity.runOnUiThread(
				() -> {
					// The subject line packs the app name, app version, manufacturer and OS
					// version.
					String feedback = "(App name:" + mMainActivity.getString(R.string.app_name) + " " + AppInfoUtils.getAppVersion() + ")," +
							"Hardware: " + AppInfoUtils.getManufacturer() + "," +
							"System version:" + AppInfoUtils.getOsVersion();

					Intent intent = new Intent(Intent.ACTION_SENDTO);
					//固定模板 "mailto:" 表示这是电子邮件
					intent.setData(Uri.parse("mailto:"));
					//收件人
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mMainActivity.getString(R.string.feedback_email)});
					//主题头
					intent.putExtra(Intent.EXTRA_SUBJECT, feedback);
					// If no app can handle mailto, the exception is swallowed and nothing else
					// happens.
					try {
						mMainActivity.startActivity(intent);
					} catch (Exception ignore) {
					}
				});
	}

	public static void clickBack() {
		mMainActivity.runOnUiThread(
				() -> {
					// A tap that ClickUtils.isRepeated does not count as a repeat for id -1 within
					// 3000 ms shows the exit tip. A repeat finishes the activity and initialises
					// AdChannelHelper again with the store channel.
					if (!ClickUtils.isRepeated(-1, 3000)) {
						Toast.makeText(mMainActivity, R.string.app_click_exit_tip, Toast.LENGTH_SHORT).show();
					} else {
						mMainActivity.finish();
						AdChannelHelper.INSTANCE.init(MainApplication.INSTANCE.getStoreChannel());
					}
				});
	}

	public static void showProductDialog() {
		mMainActivity.runOnUiThread(
				() -> {

				});
	}

	public static boolean isShowBanner() {
		// False once the remove-banner flag is set; otherwise the ad controller decides, using an
		// empty SceneInfo.
		return !AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.<Boolean>getValue() && MainApplication.Companion.getAdController().canShowBanner(new SceneInfo());
	}

	public static boolean isRemoveAd() {
		return AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue();
	}

	/**
	 * Shown as a long toast on the UI thread.
	 */
	public static void showToast(String msg) {
		mMainActivity.runOnUiThread(
				() -> {
					Toast.makeText(mMainActivity, msg, Toast.LENGTH_LONG).show();
				});
	}
}
