/*
 * Bridges a Unity game to the ad SDK. It decides whether an interstitial, video, banner or native
 * ad may be shown, picks the item from PushPoolManager, and hands it to AdController. Results
 * reach the game through UnityPlayer.UnitySendMessage, sent to the game object name passed in as
 * callbackName. One lazily built main-looper Handler runs the delayed startup work, the readiness
 * checks and the show calls, so the playing flags in DataCenter are read and written on the UI
 * thread. Static lists also hold cross-promotion entries, which are filtered, rotated, served as
 * JSON or opened in a browser or the Play Store.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ADAdvanceConfig;
import com.games.gp.sdks.ad.models.FilterFlag;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushSelectResult;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.exit.ExitMoreDialog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class AdSDKApi {
    /**
     * Only written here, never read in this class.
     */
    public static boolean isSendLog = true;
    /**
     * Activity given to initAd. GetContext drops it once it reports destroyed and then falls back
     * to other activities.
     */
    private static Activity mContext = null;
    /**
     * Handler message codes. GetHandler's handleMessage maps each code to its static method.
     */
    private static final int MSG_SEND_CLICK_LOG_DELAY = 4;
    private static final int MSG_LOAD_DATAS = 6;
    /**
     * Cache for GPSDK.getUid(). It stays empty until the SDK returns a non-empty id, so getUid
     * keeps asking until then.
     */
    private static String uid = "";
    /**
     * Guard that makes initAd run its body once per process, even if it is called again with
     * another activity.
     */
    private static boolean isInitialized = false;
    /**
     * Cross-promotion entries replaced by SetInnerPushDatas and read by CallPushEvent and
     * GetPushData.
     */
    private static List<GameShowData> innerPushDatas = new ArrayList<GameShowData>();
    /**
     * Append-only list filled by addPushData. The app wall is offered while it has any entry.
     */
    public static List<GameShowData> allPushDatas = new ArrayList<GameShowData>();
    /**
     * Template and base amount for the wall reward tip. Both are set together by
     * setRewardTipTemplate.
     */
    public static String mGMGWallRewardTipFormat = "";
    public static int mGMGWallRwardBasicNum = 0;
    /**
     * Id of the last entry GetPushData returned in one-at-a-time mode. The next call resumes after
     * it; 0 until one is returned.
     */
    private static int curPushDataId = 0;
    /**
     * One-shot flag. SendShellClickLogDelay sends the "shell_show" result once while this is true,
     * then clears it.
     */
    public static boolean needSendShellShowLog = false;
    /**
     * Created on first use by GetHandler. Use GetHandler rather than this field directly.
     */
    private static Handler mHandler = null;

    /**
     * Opens the first inner entry whose id equals pushId and logs the click with its source.
     * Nothing happens if no entry matches.
     */
    public static void CallPushEvent(int pushId, int from) {
        for (int n = 0; n < AdSDKApi.innerPushDatas.size(); n++) {
            GameShowData data = AdSDKApi.innerPushDatas.get(n);
            if (data.id == pushId) {
                if (data.downloadUrl.startsWith("http")) {
                    Tools.callWebBrowser(Global.gameContext, data.downloadUrl);
                    AdLogManager.sendNotAdLog("gp_promote_click", from, "web");
                } else {
                    Tools.startIntent(Global.gameContext, Uri.parse("market://details?id=" + data.downloadUrl), "com.android.vending");
                    AdLogManager.sendNotAdLog("gp_promote_click", from, "gp");
                }
                return;
            }
        }
    }

    /**
     * Builds the callback that relays ad outcomes to Unity. The payload always carries _type, the
     * type that was requested, not the type reported by the ad. A video request served by an
     * interstitial fallback therefore still reports the video value to the game.
     */
    private static AdResultCallback CreateNewAdResultCallback(final PushType _type, final String callbackName) {
        return new AdResultCallback() {
            @Override
            public void OnSuccess(int type) {
                Logger.e("OnSuccess " + type + ", " + callbackName + ", " + _type);
                // Clears only the playing flag that matches the type the ad layer reports. The
                // flag doShowLogic checks then no longer blocks the next show of that kind.
                if (type == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (type == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnSuccess", "" + _type.value);
                // Runs after every successful outcome, whatever its type, so banners and natives
                // also add to the success counter.
                checkIsVideoLiker();
            }

            @Override
            public void OnFail(int type) {
                if (type == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (type == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnFail", "" + _type.value);
            }


            @Override
            public void OnNoData(int type) {
                if (type == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (type == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnNoData", "" + _type.value);
            }

            @Override
            public void OnLimit(int type) {
                if (type == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (type == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnLimit", "" + _type.value);
            }

            @Override
            public void OnCD(float value, int type) {
                if (type == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (type == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }
                // The payload is "<type value>_<value>", which gives the game the remaining wait
                // along with the ad type.
                UnityPlayer.UnitySendMessage(callbackName, "OnCD", _type.value + "_" + value);
            }

            // No flag is cleared here, because this outcome means another ad of the same kind is
            // still on screen.
            @Override
            public void OnPlaying(int type) {
                UnityPlayer.UnitySendMessage(callbackName, "OnPlaying", "" + _type.value);
            }

            @Override
            public void OnVIPSkip(int type) {
                if (type == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (type == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnVIPSkip", "" + _type.value);
            }

            @Override
            public void OnSkip(int type) {
                if (type == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (type == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnSkip", "" + _type.value);
            }

            // Always clears the video flag, whatever was requested. The payload is "3_" followed
            // by the reward amount.
            @Override
            public void OnGMGWallReward(float reward) {
                DataCenter.setIsVideoPlaying(false);
                UnityPlayer.UnitySendMessage(callbackName, "OnGMGWallReward", "3_" + reward);
            }
        };
    }

    // 初始化广告SDK
    public static void initAd(Activity context) {
        // The flag is set before any work is queued, so a second call, even a concurrent one,
        // returns at once.
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        Logger.i("initAd");
        AdSDKApi.mContext = context;


        // Work is posted with a 1 ms delay so it runs on the main looper after the current call
        // returns. It starts the shell log retry loop and asks for a data load only while the
        // pools are empty.
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetHandler().sendEmptyMessage(MSG_SEND_CLICK_LOG_DELAY);
                if (!PushPoolManager.checkHasData(PushType.Null)) {
                    // 没有广告数据时加载数据
                    GetHandler().sendEmptyMessage(MSG_LOAD_DATAS);
                }
            }
        }, 1);
    }

    // 重新加载数据
    public static void LoadData() {
        Logger.d("===>LoadData<===");
        // Drops any queued load message, so a load already requested by initAd does not run a
        // second time.
        GetHandler().removeMessages(MSG_LOAD_DATAS);
        // 加载配置数据等
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().loadNetData();
            }
        }).start();
        // 广告数据
        MobiGame.LoadGameInfo();
    }

    // 纯数据检测是否有视频要播放
    public static void isVideoReadyT(final String callbackName) {
        Logger.e("call isVideoAdReadyT:" + callbackName);
        // Runs on the main looper, so the game receives OnResult asynchronously. It answers "1"
        // only when an unrestricted video pick finds an item; any exception answers "0".
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.e("call isVideoAdReady");
                    PushSelectResult result = PushPoolManager.findNextPushItem(PushType.Video, ChannelType.Null);
                    boolean isReady = result != null && result.mPushItem != null;
                    Logger.e("游戏检测是否可以立即展示广告：" + isReady);
                    UnityPlayer.UnitySendMessage(callbackName, "OnResult", isReady ? "1" : "0");
                } catch (Exception e) {
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage(callbackName, "OnResult", "0");
                }
            }
        });
    }

    // 根据配置数据检测指定位置是否可以展示广告
    public static void isAdReadyT(final int _position, final String callbackName) {
        Logger.e("游戏请求在位置[" + _position + "] 展示广告");
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FilterFlag flag = FilterFlag.可以展示广告;
                    PushType pushType = PushType.Null;
                    ChannelType signChannel = ChannelType.Null;

                    // 检测是否为VIP
                    if (IsVip()) {
                        flag = FilterFlag.VIP用户;
                    } else {
                        // 获取高级选项配置
                        ADAdvanceConfig advanceConfig = PushPoolManager.findAdvanceConfig(_position);
                        Logger.e("位置(" + _position + ") 的高级选项配置为: " + advanceConfig);

                        if (advanceConfig == ADAdvanceConfig.NOT_FOUND) {
                            flag = FilterFlag.缺少高级选项配置;
                            pushType = PushType.Null;
                        } else {
                            pushType = advanceConfig.getPushType();
                            signChannel = advanceConfig.getSignChannel();

                            // 检测播放上限
                            if (advanceConfig.maxPlayTimeOneDay > 0 && PushController.getAdPlayedTimesToDayAtPosition(_position) >= advanceConfig.maxPlayTimeOneDay) {
                                flag = FilterFlag.达到播放上限;
                            } else {
                                // 判断指定渠道的广告是否加载完毕
                                if (signChannel != ChannelType.Null && !PushPoolManager.checkChannelCanPlay(signChannel, pushType)) {
                                    Logger.d("在位置(" + _position + ") 希望播放[" + advanceConfig.getSignChannel() + ", " + advanceConfig.getPushType() + "]，但是没有准备好，按正常逻辑执行");
                                    // 重置指定广告为null 重新正常逻辑
                                    signChannel = ChannelType.Null;
                                    // Negative positions are video slots and the others are
                                    // interstitial slots, so the fallback type follows the sign of
                                    // the position.
                                    pushType = _position >= 0 ? PushType.AD : PushType.Video;
                                }

                                // 判断该广告类型是否已有加载做好的广告可以播放
                                if (!PushPoolManager.checkIsPushTypeHasReady(pushType)) {
                                    // 如果该广告类型没有准备好，则重置为游戏默认广告类型
                                    pushType = _position >= 0 ? PushType.AD : PushType.Video;
                                    Logger.e("在位置 " + _position + " [" + pushType + "] 类型广告没有准备好，重置为游戏默认广告类型");
                                }

                                // 判断是否有游戏广告数据可以参与检测
                                if (!PushPoolManager.checkHasData(pushType)) {
                                    pushType = PushType.Null;
                                    flag = FilterFlag.无广告配置数据;
                                }
                            }
                        }
                    }

                    boolean canShow = flag == FilterFlag.可以展示广告;
                    UnityPlayer.UnitySendMessage(callbackName, "OnResult", canShow ? "1" : "0");
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage(callbackName, "OnResult", "0");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns an empty string on every call.
     */
    public static String getVideoPosInfo() {
        return "";
    }

    // 展示广告
    // position >= 0 为插屏广告位置，position < 0 为视频广告位置
    public static void ShowWithCallbackName(final int position, final String callbackName) {
        final AdResultCallback callback = CreateNewAdResultCallback(position >= 0 ? PushType.AD : PushType.Video, callbackName);
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                Show(position, callback);
            }
        });
    }

    /**
     * Swallows any exception from the selection logic. In that case no callback fires and the
     * request is not logged to analytics.
     */
    public static void Show(int position, AdResultCallback callback) {
        try {
            doShowLogic(position, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 展示横幅广告
    public static void ShowBanner(final int position, final boolean keepLast, String callbackName) {
        ShowBanner(position, keepLast, CreateNewAdResultCallback(PushType.Banner, callbackName));
    }

    // 展示横幅广告
    public static void ShowBanner(final int position, final boolean keepLast, final AdResultCallback callback) {

        // The request is counted before any check, so it is logged even when the banner is then
        // refused.
        FirebaseAnalystics.Send("BannerRequest", "");

        // 检测是否为VIP
        if (IsVip()) {
            Logger.d("check is vip");
            // vip
            if (callback != null) {
                callback.OnVIPSkip(PushType.Banner.value);
            }
            return;
        }

        // 判断该广告类型是否有数据
        if (!PushPoolManager.checkHasData(PushType.Banner)) {
            Logger.d("check has no data");
            if (callback != null) {
                callback.OnNoData(PushType.Banner.value);
            }
            return;
        }

        // 判断该广告类型是否有加载完毕的广告可以播放
        if (!PushPoolManager.checkIsPushTypeHasReady(PushType.Banner)) {
            Logger.d("check has no ready");
            if (callback != null) {
                callback.OnFail(PushType.Banner.value);
            }
            return;
        }

        // 选取下一个可展示的广告
        PushSelectResult result = PushPoolManager.findNextPushItem(PushType.Banner, ChannelType.Null);
        // result is dereferenced without a null check, so findNextPushItem is expected to return a
        // result object even when it finds no item.
        if (result.mPushItem == null) {
            Logger.d("check has no push item");
            if (callback != null) {
                callback.OnFail(PushType.Banner.value);
            }
            return;
        }

        final PushAdConfig config = new PushAdConfig();
        config.callback = callback;
        config.position = position;
        config.realAdType = PushType.Banner;
        // keepLast travels in the generic flag field of PushAdConfig for AdController to read.
        config.flag = keepLast;
        config.mItem = result.mPushItem;
        // The pick happens now, but the display is posted 1 ms later on the main looper, so the
        // caller returns before the banner appears.
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showBanner(config);
            }
        }, 1);

    }

    // 隐藏Banner广告
    public static void HideBanner() {
        BannerManager.HideBanner();
    }

    // 恢复Banner广告
    public static void ResumeBanner() {
        BannerManager.ResumeBanner();
    }

    public static void HideNative() {
        NativeManager.HideNative();
    }

    // Banner广告是否已展示
    public static boolean HasBannerShow() {
        return BannerManager.isBannerShown();
    }

    // position 未使用，转调不带位置的版本
    public static void ShowNative(int position, int xOfLeftBottom, int yOfLeftBottom, int height, int bgColor, String callbackName) {
        ShowNative(xOfLeftBottom, yOfLeftBottom, height, bgColor, callbackName);
    }

    // 以左下角坐标和高度展示原生广告
    public static void ShowNative(int xOfLeftBottom, int yOfLeftBottom, int height, int bgColor, String callbackName) {
        // Holds the outcome label for the finally block. Any early return overwrites it. An
        // exception after the default is set still reports "play".
        String requestState = "play";
        AdResultCallback callback = CreateNewAdResultCallback(PushType.Native, callbackName);
        // Unlike the banner path, the checks below run on the caller's thread and only the display
        // is posted.
        Logger.e("ShowNative>>>" + xOfLeftBottom + ", " + yOfLeftBottom + ", " + height);
        try {
            if (IsVip()) {
                if (callback != null) {
                    callback.OnVIPSkip(PushType.Native.value);
                }
                requestState = "vip";
                return;
            }
            // 判断该广告类型是否有数据
            if (!PushPoolManager.checkHasData(PushType.Native)) {
                if (callback != null) {
                    callback.OnFail(PushType.Native.value);
                }
                requestState = "no_data";
                return;
            }

            // 判断该广告类型是否有加载完毕的广告可以播放
            if (!PushPoolManager.checkIsPushTypeHasReady(PushType.Native)) {
                if (callback != null) {
                    callback.OnFail(PushType.Native.value);
                }
                requestState = "no_ready";
                return;
            }

            PushSelectResult result = PushPoolManager.findNextPushItem(PushType.Native, ChannelType.Null);
            if (result.mPushItem == null) {
                if (callback != null) {
                    callback.OnFail(PushType.Native.value);
                }
                requestState = "no_ready";
                return;
            }
            final PushAdConfig config = new PushAdConfig();
            config.callback = callback;
            // Natives carry no real slot, so a fixed -10000 is passed. Being negative, it reads as
            // a video-style position to any code that checks the sign.
            config.position = -10000;
            config.bgColor = bgColor;
            config.xOfLeftBottom = xOfLeftBottom;
            config.yOfLeftBottom = yOfLeftBottom;
            config.height = height;
            config.realAdType = PushType.Native;
            config.mItem = result.mPushItem;
            GetHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdController.getInstance().showNative(config);
                }
            }, 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FirebaseAnalystics.Send("NativeRequest", requestState);
        }
    }

    // 判定游戏是否是VIP用户
    public static boolean IsVip() {
        // VIP state is stored as an int flag in shared preferences. It defaults to not VIP and
        // survives restarts until SetIsVip changes it.
        return DataCenter.GetIntFromSp("is_ad_vip", 0) == 1;
    }

    // 设定游戏VIP状态
    public static void SetIsVip(boolean isVip) {
        DataCenter.SetIntToSp("is_ad_vip", isVip ? 1 : 0);
    }

    // 按位置筛选并展示广告：
    // 根据VIP状态、高级选项配置、播放上限、CD和概率确定广告类型，
    // 视频位置没有可用广告时，在允许的情况下转为AD展示，
    // 同类型广告正在播放时不重复展示，最后回调游戏并上报请求结果
    private static void doShowLogic(final int position, final AdResultCallback callback) {
        Logger.e("游戏请求在位置[" + position + "] 展示广告");
        // The type reported on a refusal follows the sign of the position, even if a fallback
        // later changed pushType.
        int adType = position >= 0 ? PushType.AD.value : PushType.Video.value;

        FilterFlag flag = FilterFlag.可以展示广告;

        PushType pushType = PushType.Null;
        ChannelType signChannel = ChannelType.Null;

        // 检测是否为VIP
        ADAdvanceConfig advanceConfig = null;
        // VIP only blocks interstitial positions here. VIP users asking for a video go on to
        // selection, though showAd still refuses them if the pick turns out to be an interstitial.
        if (IsVip() && position >= 0) {
            flag = FilterFlag.VIP用户;
        } else {
            // 获取高级选项配置
            advanceConfig = PushPoolManager.findAdvanceConfig(position);
            Logger.e("位置(" + position + ") 的高级选项配置为: " + advanceConfig);

            // An interstitial slot with no config is refused. A video slot with no config goes to
            // plain video selection with no limit, CD or rate checks.
            if (advanceConfig == ADAdvanceConfig.NOT_FOUND) {
                if (position >= 0) {
                    flag = FilterFlag.缺少高级选项配置;
                    pushType = PushType.Null;
                } else {
                    pushType = PushType.Video;
                }
            } else {
                pushType = advanceConfig.getPushType();
                signChannel = advanceConfig.getSignChannel();

                // 检测播放上限
                if (advanceConfig.maxPlayTimeOneDay > 0 && PushController.getAdPlayedTimesToDayAtPosition(position) >= advanceConfig.maxPlayTimeOneDay) {
                    flag = FilterFlag.达到播放上限;
                } else {
                    if (pushType == PushType.AD) {
                        // The CD wait applies only when a video slot is configured to play an
                        // interstitial and its config enables CD.
                        if (position < 0 && advanceConfig.useCd && PushController.getNextRevert2AdTimeRemain() > 0) {
                            flag = FilterFlag.在CD等待中;
                        } else if (new Random().nextInt(1000) >= advanceConfig.mPushRate) {
                            flag = FilterFlag.概率跳过;
                        }
                    }

                    if (flag == FilterFlag.可以展示广告) {
                        // 判断指定渠道的广告是否加载完毕
                        if (signChannel != ChannelType.Null && !PushPoolManager.checkChannelCanPlay(signChannel, pushType)) {
                            Logger.d("在位置(" + position + ") 希望播放[" + advanceConfig.getSignChannel() + ", " + advanceConfig.getPushType() + "]，但是没有准备好，按正常逻辑执行");
                            // 重置指定广告为null 重新正常逻辑
                            signChannel = ChannelType.Null;
                            pushType = position >= 0 ? PushType.AD : PushType.Video;
                        }

                        // 判断该广告类型是否已有加载做好的广告可以播放
                        if (!PushPoolManager.checkIsPushTypeHasReady(pushType)) {
                            // 如果该广告类型没有准备好，则重置为游戏默认广告类型
                            pushType = position >= 0 ? PushType.AD : PushType.Video;
                            Logger.e("在位置 " + position + " [" + pushType + "] 类型广告没有准备好，重置为游戏默认广告类型");
                        }

                        // 判断是否有游戏广告数据可以参与检测
                        if (!PushPoolManager.checkHasData(pushType)) {
                            pushType = PushType.Null;
                            flag = FilterFlag.无广告配置数据;
                        }
                    }
                }
            }
        }

        Logger.e("位置(" + position + ")在高级选项检测后 [" + pushType + ", " + signChannel + ", " + flag + "]");
        PushSelectResult result = null;
        boolean canAutoConvertVideoToAd = false;
        // 可以展示或是视频位置时，选取具体要展示的广告
        if (flag == FilterFlag.可以展示广告 || position < 0) {
            result = PushPoolManager.findNextPushItem(pushType, signChannel);
            // If a video slot finds nothing and auto-conversion is not allowed, the player gets a
            // toast and the request fails with no interstitial attempt.
            if (result.mPushItem == null && position < 0 && !PushController.canAutoConvertVideoToAD()) {
                GPSDK.showToastT("The AD is in preparation");
                flag = FilterFlag.没有准备好的广告;
            } else {
                // Fallback for video slots: if no video is loaded, any interstitial is tried. On
                // success pushType becomes AD, so the playing check below tests the interstitial
                // flag.
                if (result.mPushItem == null && position < 0) {// 视频保底机制启动，尝试使用AD
                    result = PushPoolManager.findNextPushItem(PushType.AD, ChannelType.Null);
                    if (result.mPushItem != null) {
                        pushType = PushType.AD;
                        canAutoConvertVideoToAd = true;
                    }
                }
                if (result.mPushItem == null) {
                    flag = FilterFlag.没有准备好的广告;
                    pushType = PushType.Null;
                } else {
                    // 有广告数据可以展示
                    flag = FilterFlag.可以展示广告;
                }
            }
        }

        // 同类型广告正在播放时不重复展示
        if (pushType != PushType.Null) {
            boolean hasPlaying = (pushType == PushType.AD && DataCenter.getIsADPlaying()) || (pushType == PushType.Video && DataCenter.getIsVideoPlaying());
            if (hasPlaying) {
                pushType = PushType.Null;
                flag = FilterFlag.有同类型广告在播放中;
            }
        }

        Logger.e("位置(" + position + ")最后筛选结果为 [" + pushType + ", " + signChannel + ", " + flag + "]");

        // 根据筛选结果回调游戏或展示广告
        String msg = "";
        // Every flag has exactly one branch, and each branch sets the analytics label. Only the
        // showable branch starts an ad; each other branch fires one callback.
        switch (flag) {
            case 可以展示广告: {
                msg = "play";
                PushAdConfig showConfig = new PushAdConfig();
                showConfig.callback = callback;
                showConfig.position = position;
                showConfig.mItem = result.mPushItem;
                // 高级选项配置了转换且本次展示符合转换目标时，记录转换成功
                if (!canAutoConvertVideoToAd && advanceConfig != null) {
                    if ((advanceConfig.getRealPushType() != PushType.Null || advanceConfig.getRealSignChannel() != ChannelType.Null) && (advanceConfig.getRealPushType() == PushType.Null || advanceConfig.getRealPushType() == showConfig.mItem.mUnitType) && (advanceConfig.getRealSignChannel() == ChannelType.Null || advanceConfig.getRealSignChannel() == showConfig.mItem.mChannel)) {
                        advanceConfig.setConvertSuccess();
                    }
                }

                // The unit type of the picked item, not pushType, decides between the interstitial
                // and video players.
                if (showConfig.mItem.mUnitType == PushType.AD) {
                    showAd(showConfig);
                    // Each kind of video-to-interstitial switch stamps its own time in
                    // PushController and logs "swith_screenad". An interstitial slot that ends up
                    // playing a video logs "swith_videoad".
                    if (canAutoConvertVideoToAd) {
                        PushController.setLastVideoAutoConvertToADTime();
                        msg = "swith_screenad";
                    } else if (position < 0 && showConfig.mItem.mPoolType == PushType.AD) {
                        PushController.setLastVideoToAdTime();
                        msg = "swith_screenad";
                    }
                } else {
                    showVideo(showConfig);
                    if (position >= 0 && showConfig.mItem.mPoolType == PushType.Video) {
                        msg = "swith_videoad";
                    }
                }
                break;
            }
            case 没有准备好的广告:
                msg = "no_ready";
                if (callback != null) {
                    callback.OnFail(adType);
                }
                break;
            case VIP用户:
                msg = "vip";
                if (callback != null) {
                    callback.OnVIPSkip(adType);
                }
                break;
            case 缺少高级选项配置:
                msg = "no_advance";
                if (callback != null) {
                    callback.OnFail(adType);
                }
                break;
            case 在CD等待中:
                msg = "cding";
                if (callback != null) {
                    // The remaining time is divided by 1000 before it is passed to the callback,
                    // so the game gets the wait in seconds.
                    callback.OnCD(PushController.getNextRevert2AdTimeRemain() / 1000, adType);
                }
                break;
            case 有同类型广告在播放中:
                msg = "playing";
                if (callback != null) {
                    callback.OnPlaying(adType);
                }
                break;
            case 达到播放上限:
                msg = "limit";
                if (callback != null) {
                    callback.OnLimit(adType);
                }
                break;
            case 无广告配置数据:
                msg = "no_data";
                if (callback != null) {
                    callback.OnFail(adType);
                }
                break;
            case 概率跳过:
                msg = "no_rate";
                if (callback != null) {
                    callback.OnFail(adType);
                }
                break;
        }

        // Position 0 is never logged. Negative positions log VideoRequest and positive positions
        // log ScreenAdRequest with the outcome label.
        if (position != 0) {
            String adKind = position >= 0 ? "ScreenAd" : "Video";
            FirebaseAnalystics.Send(adKind + "Request", msg);
        }
    }

    /**
     * VIP is checked again here, so an interstitial reached from a video slot is still refused for
     * VIP users with OnVIPSkip.
     */
    private static void showAd(final PushAdConfig config) {
        if (IsVip()) {
            // vip
            if (config.callback != null) {
                config.callback.OnVIPSkip(PushType.AD.value);
            }
            return;
        }
        // The real type is set just before the 1 ms post, so AdController always sees the player
        // actually used, even after a video-to-interstitial fallback.
        config.realAdType = PushType.AD;
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showAd(config);
            }
        }, 1);
    }

    private static void showVideo(final PushAdConfig config) {
        config.realAdType = PushType.Video;
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showVideo(config);
            }
        }, 1);
    }

    private static Handler GetHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so every post and message in this class runs on the UI
            // thread whichever thread made the call.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SEND_CLICK_LOG_DELAY:
                            SendShellClickLogDelay();
                            break;
                        case MSG_LOAD_DATAS:
                            LoadData();
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        return mHandler;
    }

    // 获取图标已就绪且本机未安装的内推数据，onlyOne 为 true 时轮换返回一条
    public static List<GameShowData> GetPushData(boolean onlyOne, int position) {
        // Returns null, not an empty list, when there is no inner data. The request log below is
        // sent only when data exists.
        if (innerPushDatas == null || innerPushDatas.size() == 0) {
            Logger.i("没有内推数据");
            return null;
        }

        List<GameShowData> responseDatas = null;
        List<GameShowData> tmpDatas = new ArrayList<>();

        AdLogManager.sendNotAdLog("gp_promote_request", position, "");
        for (int i = 0; i < innerPushDatas.size(); i++) {
            GameShowData tmpItem = innerPushDatas.get(i);
            // An entry is offered only when its icon is loaded and its package is not installed on
            // this device.
            if (!tmpItem.IsLogoReady) {
                // 图标没准备好，跳过
            } else if (Tools.isInstall(GetContext(), tmpItem.packageName)) {
                Logger.i(Tools.getRealPackageName(tmpItem.packageName) + " 本机已经安装，不需要推送");
            } else {
                tmpDatas.add(tmpItem);
            }
        }

        if (tmpDatas.size() == 0) {
            Logger.i("没有可推广的内推数据");
        } else {
            // Rotates through eligible entries. With eligible ids [5, 8, 9], a last id of 8
            // returns 9, a last id of 9 wraps to 5, and a last id not in the list returns 5.
            // Entries dropped by the filter are skipped over.
            if (onlyOne) { // 取上次返回数据的下一条
                GameShowData nextData = null;
                List<GameShowData> datas = new ArrayList<>();
                boolean findCurrent = false;
                for (int i = 0; i < tmpDatas.size(); i++) {
                    GameShowData tmpItem = tmpDatas.get(i);
                    if (findCurrent) {
                        nextData = tmpItem;
                        break;
                    } else if (tmpItem.id == curPushDataId) {
                        findCurrent = true;
                    }
                }
                if (nextData == null && tmpDatas.size() > 0) {
                    nextData = tmpDatas.get(0);
                }
                if (nextData != null) {
                    curPushDataId = nextData.id;
                }
                datas.add(nextData);
                return datas;
            } else {
                responseDatas = tmpDatas;
            }
        }
        // Reached with null when nothing was eligible, or with the full filtered list when onlyOne
        // is false.
        return responseDatas;
    }

    /**
     * A null list becomes "[]", so the game always gets a valid JSON array.
     */
    public static String GetPushDataJson(boolean onlyOne, int position) {
        List<GameShowData> dataList = GetPushData(onlyOne, position);
        JSONArray array = new JSONArray();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                GameShowData item = dataList.get(i);
                array.put(item.toJson());
            }
        }
        return array.toString();
    }

    /**
     * Falls back in order: the activity from initAd if it is not destroyed, then
     * SDKMainActivity.mainAct, then Global.gameContext cast to Activity. A throw from isDestroyed
     * is swallowed, and the method moves on to the fallbacks without clearing mContext.
     */
    public static Activity GetContext() {
        if (AdSDKApi.mContext != null) {
            try {
                if (!AdSDKApi.mContext.isDestroyed()) {
                    return AdSDKApi.mContext;
                }
                AdSDKApi.mContext = null;
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        if (SDKMainActivity.mainAct != null) {
            return SDKMainActivity.mainAct;
        }
        return (Activity) Global.gameContext;
    }

    public static void SendGamePromotionLog(int position, String id) {
        AdLogManager.sendNotAdLog("gp_promote_show", position, id);
    }

    /**
     * Driven by MSG_SEND_CLICK_LOG_DELAY. It re-posts itself every 5000 ms until a uid exists.
     * Then it sends the result once on a worker thread and clears the flag, so later messages
     * return at once.
     */
    private static void SendShellClickLogDelay() {
        if (!needSendShellShowLog) {
            return;
        }
        if ("".equals(getUid())) { // uid 没就绪，就等待后再发一次
            GetHandler().sendEmptyMessageDelayed(MSG_SEND_CLICK_LOG_DELAY, 5000);
        } else {
            // Removes any extra queued retries so the result is sent only once.
            GetHandler().removeMessages(MSG_SEND_CLICK_LOG_DELAY);
            if (needSendShellShowLog) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ADNet.getInstance().SendAdResult("shell_show", PushType.Null, 0, "");
                    }
                }).start();
            }
            needSendShellShowLog = false;
        }
    }

    private static String getUid() {
        if (!"".equals(uid)) {
            return uid;
        }
        AdSDKApi.uid = GPSDK.getUid();
        Logger.e("uid = " + AdSDKApi.uid);
        return uid;
    }

    /**
     * A null or empty list is ignored and the previous entries stay. Otherwise the contents are
     * replaced in place, keeping the same list object.
     */
    public static void SetInnerPushDatas(List<GameShowData> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        AdSDKApi.innerPushDatas.clear();
        AdSDKApi.innerPushDatas.addAll(dataList);
    }

    public static void addPushData(final GameShowData data) {
        Logger.d("addPushData=>" + data.icon);
        allPushDatas.add(data);
    }

    public static List<GameShowData> getAllPushDatas() {
        return allPushDatas;
    }

    public static void showAppWall() {
        // Posted to the main looper because the dialog must be built and shown on the UI thread.
        // It uses whatever GetContext returns at that moment.
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                ExitMoreDialog mobiDialog = new ExitMoreDialog(GetContext(), null);
                mobiDialog.show();
                Analystics.Send("GMGWall", "click", "");
            }
        });
    }

    public static boolean canAppWallShow() {
        List<GameShowData> data = getAllPushDatas();
        return data != null && data.size() > 0;
    }

    /**
     * Counts successful ads in preferences. If the third or a later success lands within
     * 86,400,000 ms (24 hours) of the first recorded entry, VideoLike is sent, only once, guarded
     * by a stored flag. Any failure, such as a missing first entry time, is caught and only
     * printed.
     */
    private static void checkIsVideoLiker() {
        try {
            Date now = new Date();
            Date firstTime = DataCenter.getFirstEnterTime();
            long subTime = now.getTime() - firstTime.getTime();
            boolean isNew = subTime <= 24 * 60 * 60 * 1000;
            int curTimes = DataCenter.GetIntFromSp("video_success_times__", 0);
            curTimes += 1;
            DataCenter.SetIntToSp("video_success_times__", curTimes);

            if (isNew && curTimes >= 3) {
                if (DataCenter.GetIntFromSp("__VideoLike__Send__", 0) != 1) {
                    DataCenter.SetIntToSp("__VideoLike__Send__", 1);
                    FirebaseAnalystics.Send("VideoLike", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hasAdType and isLimit give opposite answers to the same pool check. isLimit does not use
     * position.
     */
    public static boolean hasAdType(int type) {
        return PushPoolManager.checkTodayHasAdToPlayForType(PushType.Parse(type));
    }

    public static boolean isLimit(int position, int type) {
        return !PushPoolManager.checkTodayHasAdToPlayForType(PushType.Parse(type));
    }

    public static int getBannerHeight() {
        // Reports 0 while no banner is shown, so the game does not reserve space for a hidden
        // banner.
        return !BannerManager.isBannerShown ? 0 : BannerManager.bannerHeight;
    }

    public static void setRewardTipTemplate(String template, int basicValue) {
        Logger.d("setRewardTipTemplate:" + template + " , " + basicValue);
        mGMGWallRewardTipFormat = template;
        mGMGWallRwardBasicNum = basicValue;
    }

    public static boolean getIsAlreadyGDPR() {
        // Defaults to false until setIsAlreadyGDPR stores 1. No call here ever resets it.
        return DataCenter.GetIntFromSp("confirm_gdpr_status___", 0) == 1;
    }

    public static void setIsAlreadyGDPR() {
        DataCenter.SetIntToSp("confirm_gdpr_status___", 1);
    }

    public static boolean getGDPRStatus() {
        // Defaults to true when nothing has been stored yet. It turns false only after
        // setGDPRStatus(false).
        return DataCenter.GetIntFromSp("gdpr_status___", 1) == 1;
    }

    public static void setGDPRStatus(boolean status) {
        DataCenter.SetIntToSp("gdpr_status___", status ? 1 : 0);
    }

    public static void logMessage(String msg) {
        Logger.e(msg);
    }
}
