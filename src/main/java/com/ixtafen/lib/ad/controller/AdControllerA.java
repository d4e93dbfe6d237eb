/*
 * Decides whether each ad placement may show, using a lazily loaded config of per-placement
 * switches and interstitial pacing rules, and updates pacing state as ads are shown and closed.
 * Every check reads the config through initConfig, which parses the JSON from onGetConfigJson once
 * it is non-empty and otherwise falls back to the subclass default. Interstitial pacing shares a
 * cooldown start time, a first-show flag that picks between the first and regular cooldown, and a
 * skip counter. Banner pacing uses its own close timestamp. Pacing only advances when onAdShow and
 * onAdClose are reported.
 */
package com.ixtafen.lib.ad.controller;

import androidx.annotation.Keep;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Subclasses supply the default config and the current level; a level of -1 turns the level gate
 * off.
 */
public abstract class AdControllerA implements IAdController {

  /**
   * Set only after a non-empty JSON was parsed, even if parsing returned null, so the JSON is not
   * fetched again after that.
   */
  private boolean isInit = false;
  private CtrlConfig mDefConfig;
  private CtrlConfig mConfig;

  /**
   * Number of upcoming interstitial checks still to refuse; each refused check takes one off.
   */
  private int mInsStep = 0;
  private boolean isFirstShow = true;
  /**
   * Start of the interstitial cooldown in epoch milliseconds, so the first cooldown counts from
   * construction.
   */
  private long firstTime = System.currentTimeMillis();
  /**
   * Zero means no banner close has been recorded, which turns the banner cooldown off.
   */
  private long firstTimeBanner = 0;

  /**
   * 获取默认配置
   *
   * @return 默认配置
   */
  public abstract CtrlConfig onGetDefConfig();

  /**
   * 获取关卡数
   *
   * @return 关卡数
   */
  public abstract int onGetLevelNum();

  @Override
  public boolean onCheck() {
    // A null config counts as valid; the interstitial-video switch is not part of this check.
    CtrlConfig config = initConfig();
    // 所有广告位开关都打开时才算正常配置
    return config == null || (config.insCtrl.mSwitch && config.bannerCtrl.mSwitch
        && config.videoCtrl.mSwitch && config.splashCtrl.mSwitch && config.nativeCtrl.mSwitch);
  }

  /**
   * 获取配置
   */
  private CtrlConfig initConfig() {
    // While the JSON stays empty the default is used but the JSON is fetched again on every call,
    // so a later non-empty JSON replaces the default.
    if (!isInit) {
      String json = onGetConfigJson();
      if (json != null && !json.isEmpty()) {
        mConfig = CtrlConfig.formJson(json);
        isInit = true;
      }
    }
    // Covers both empty JSON and a parse failure; the default is built once and cached, and can
    // itself be null.
    if (mConfig == null) {
      if (mDefConfig == null) {
        mDefConfig = onGetDefConfig();
      }
      mConfig = mDefConfig;
    }
    return mConfig;
  }

  @Override
  public boolean canShowBanner(SceneInfo info) {
    if (info.isMustBe()) return true;

    CtrlConfig config = initConfig();
    if (config != null) {
      if (!config.bannerCtrl.mSwitch) {
        IxtafenLog.logAdInfo("【canShowBanner】该广告位已被关闭");
        return false;
      }
      // Example: cdTimeOnClose 30 and a close 10 s ago give 30000 - 10000 = 20000 ms left, so this
      // refuses and logs 20 seconds.
      long cd = config.cdTimeOnClose * 1000L;
      long usedCd = System.currentTimeMillis() - firstTimeBanner;
      long cdCd = cd - usedCd;
      if (firstTimeBanner > 0 && cdCd > 0) {
        IxtafenLog.logAdInfo("【canShowBanner】banner前面被关闭，如今CD剩余" + (cdCd / 1000) + "秒");
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean canShowInterstitial(SceneInfo info) {
    if (info.isMustBe()) return true;

    initConfig();
    CtrlConfig config = initConfig();
    if (config == null) return true;
    if (!config.insCtrl.mSwitch) {
      IxtafenLog.logAdInfo("【canShowInterstitial】该广告位已被关闭");
      return false;
    }

    int level = onGetLevelNum();
    // Example: offset 1 blocks level 0 and allows level 1 onward.
    if (level > -1 && level < config.insCtrl.offset) {
      IxtafenLog.logAdInfo("【canShowInterstitial】关卡数限制:" + level + "/" + config.insCtrl.offset);
      return false;
    }

    // Skip counts are used up before the cooldown is even looked at.
    if (mInsStep <= 0) {
      // Whole seconds since firstTime; returning true does not restart the cooldown, only an
      // interstitial close does.
      long cd = (System.currentTimeMillis() - firstTime) / 1000;
      long need = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
      if (cd >= need) {
        // After the first allowed interstitial, later checks use cdTime instead of firstCdTime.
        isFirstShow = false;
        return true;
      } else {
        IxtafenLog.logAdInfo("【canShowInterstitial】插屏CD剩余:" + (need - cd) + "秒");
        // Example: firstCdTime 30 with 25 s elapsed logs 5 seconds left and records an ad_call
        // event flagged cd.
        EventTracker.logAdEvent(new AdEventInfo.Builder("ad_call").setAdType("interstitial").setFlags("cd").build());
        return false;
      }
    } else {
      mInsStep--;
      IxtafenLog.logAdInfo("【canShowInterstitial】剩余免广告次数:" + mInsStep);
      return false;
    }
  }

  @Override
  public boolean canShowInterstitialVideo(SceneInfo info) {
    if (info.isMustBe()) return true;

    CtrlConfig config = initConfig();
    if (config != null && !config.insVideoCtrl.mSwitch) {
      IxtafenLog.logAdInfo("【canShowInterstitialVideo】该广告位已被关闭");
      return false;
    }
    // Delegating also applies the level, skip-count and cooldown rules, so this check can use up
    // one skip count.
    return canShowInterstitial(info);
  }

  @Override
  public boolean canShowVideo(SceneInfo info) {
    if (info.isMustBe()) return true;

    CtrlConfig config = initConfig();
    if (config != null && !config.videoCtrl.mSwitch) {
      IxtafenLog.logAdInfo("【canShowVideo】该广告位已被关闭");
      return false;
    }
    return true;
  }

  @Override
  public boolean canShowNative(SceneInfo info) {
    if (info.isMustBe()) return true;

    CtrlConfig config = initConfig();
    if (config != null && !config.nativeCtrl.mSwitch) {
      IxtafenLog.logAdInfo("【canShowNative】该广告位已被关闭");
      return false;
    }
    return true;
  }

  @Override
  public boolean canShowSplash(SceneInfo info) {
    // Unlike the other checks, a mustBe scene does not bypass the splash switch.
    CtrlConfig config = initConfig();
    if (config != null && !config.splashCtrl.mSwitch) {
      IxtafenLog.logAdInfo("【canShowSplash】该广告位已被关闭");
      return false;
    }
    return true;
  }

  @Override
  public boolean canCloseBanner() {
    CtrlConfig config = initConfig();
    // Closing is allowed only when a close cooldown is configured, matching the timestamp recorded
    // in onAdClose.
    return config != null && config.cdTimeOnClose > 0;
  }

  @Override
  public void onAdShow(AdInfo info) {
    if (info.getType().equals("interstitial") || "interstitial_video".equals(info.getType())) {
      // 插屏展示后，按配置跳过接下来的若干次插屏
      if (mInsStep == 0) {
        CtrlConfig config = initConfig();
        if (config == null) return;
        if (config.insCtrl.step > 0) {
          mInsStep = config.insCtrl.step;
        }
      }
    }
  }

  @Override
  public void onAdClose(AdInfo info) {
    if ("interstitial".equals(info.getType()) || "interstitial_video".equals(info.getType())) {
      // Restarts the interstitial cooldown at the moment the ad is closed.
      firstTime = System.currentTimeMillis();
      // Reads the cached config without loading it, only to log the cooldown.
      CtrlConfig config = mConfig;
      if (config != null) {
        long timeCd = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
        IxtafenLog.logAdInfo("看了插屏，CD重置为" + timeCd + "秒");
      }
    } else if ("video".equals(info.getType())) {
      CtrlConfig config = mConfig;
      if (config != null) {
        long timeCd = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
        long timeAf = config.insCtrl.afVideoTime;
        long timeUsed = System.currentTimeMillis() - firstTime;
        // Shift the interstitial CD start so at least afVideoTime seconds remain after a rewarded
        // video. Example: cdTime 60, afVideoTime 20, 50s since last close: min(50000, 40000) =
        // 40000, so firstTime = now - 40s and 20s remain. If afVideoTime exceeds the CD, firstTime
        // moves ahead so that afVideoTime seconds remain.
        long timeEdit = Math.min(timeUsed, 1000L * (timeCd - timeAf));
        // When cdTime is at least afVideoTime the lower bound is 0, so the start is never set
        // later than now; otherwise the negative bound places it in the future.
        long time10Cd = Math.max(Math.min(0, 1000L * (timeCd - timeAf)), timeEdit);
        firstTime = System.currentTimeMillis() - time10Cd;
        if (config.insCtrl.afVideoTime > 0) {
          IxtafenLog.logAdInfo("看了激励视频，免插屏" + config.insCtrl.afVideoTime + "秒");
        }
        if (config.insCtrl.afVideoStep > 0) {
          // Overwrites any skip count left from an earlier interstitial.
          mInsStep = config.insCtrl.afVideoStep;
          IxtafenLog.logAdInfo("看了激励视频，免插屏" + config.insCtrl.afVideoStep + "个");
        }
      }
    } else if ("banner".equals(info.getType())) {
      CtrlConfig config = initConfig();
      // Recording only when a cooldown is configured keeps firstTimeBanner at 0 otherwise, which
      // disables the check in canShowBanner.
      if (config != null && config.cdTimeOnClose > 0) {
        firstTimeBanner = System.currentTimeMillis();
      }
    }
  }

  @Override
  public String onGetExplain() {
    // A valid config gives a summary of the interstitial rules; otherwise it lists each placement
    // switch. A null config yields null in both branches.
    if (onCheck()) {
      CtrlConfig config = initConfig();
      return config == null ? null : "第" + config.insCtrl.offset + "关起,cd" + config.insCtrl.cdTime + "秒"
        + ",间隔" + config.insCtrl.step + "关" + ",看激励免插屏" + config.insCtrl.afVideoTime + "秒";
    }
    CtrlConfig config = initConfig();
    return config == null ? null :
      String.format(Locale.getDefault(), "激励:%b,插屏:%b,banner:%b,开屏:%b,原生:%b"
          , config.videoCtrl.mSwitch, config.insCtrl.mSwitch, config.bannerCtrl.mSwitch
          , config.splashCtrl.mSwitch, config.nativeCtrl.mSwitch);
  }

  @Override
  public String onGetConfigJson() {
    // The value stored under this key is the JSON that initConfig parses; null when nothing is
    // stored.
    return IxtafenConfig.getConfig("IxtafenAdConfigA", null);
  }

  /**
   * Keep stops code shrinking from renaming or removing these fields, so the JSON keys still
   * match.
   */
  @Keep
  public static class CtrlConfig {
    public InsCtrl insCtrl = new InsCtrl();
    public InsVideoCtrl insVideoCtrl = new InsVideoCtrl();
    public VideoCtrl videoCtrl = new VideoCtrl();
    public BannerCtrl bannerCtrl = new BannerCtrl();
    public SplashCtrl splashCtrl = new SplashCtrl();
    public NativeCtrl nativeCtrl = new NativeCtrl();
    /**
     * banner被关闭后的cd时间
     */
    public int cdTimeOnClose = 0;

    /**
     * Returns null on any parse error, so initConfig falls back to the default config. Fields
     * missing from the JSON keep their initializers here.
     */
    public static CtrlConfig formJson(String json) {
      try {
        return GsonHolder.getGson().fromJson(json, CtrlConfig.class);
      } catch (Exception e) {
        return null;
      }
    }

    @Keep
    public static class InsCtrl {
      /**
       * The JSON key is switch, which cannot be a Java field name, so it maps onto mSwitch.
       */
      @SerializedName("switch")
      public boolean mSwitch = true;// 开关
      /**
       * 首次插屏cd(秒)
       */
      public int firstCdTime = 30;
      /**
       * 插屏cd(秒)
       */
      public int cdTime = 60;
      /**
       * 间隔（几关一次）
       */
      public int step = 0;
      /**
       * 前几关不显示
       */
      public int offset = 1;
      /**
       * 看激励视频后免插屏时间(秒)
       */
      public int afVideoTime = 0;
      /**
       * 看激励视频后免插屏次数
       */
      public int afVideoStep = 0;
    }

    /**
     * This switch is checked only by canShowInterstitialVideo, which then applies the InsCtrl
     * rules as well.
     */
    @Keep
    public static class InsVideoCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
    }

    @Keep
    public static class VideoCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
    }


    @Keep
    public static class BannerCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
    }


    @Keep
    public static class SplashCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
    }


    @Keep
    public static class NativeCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
    }
  }
}
