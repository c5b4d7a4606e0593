/*
 * Builds groups of ad loaders per slot code from a stored or controller-supplied config and
 * decides which loader shows an ad when a slot is requested. loadAds fills the slots map: each
 * AdSlot holds the loaders to rotate through for display, the loaders to refresh, and optional
 * fallback loaders borrowed from another slot. showAdWithCallback rotates the display list by a
 * persisted per-slot counter, picks a loader, preloads the others and chains to later loaders
 * after 100 ms when one reports an error. A single pendingAction string, set from outside, is run
 * and cleared after failures or retries. attach or attachWithView must run before loadAds, or
 * loadAds builds nothing.
 */
package com.jaltalor.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.StringDecoder;
import com.jaltalor.appkit.AppHelper;
import com.jaltalor.appkit.FileLogger;
import com.jaltalor.appkit.HandlerQueue;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.XActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.res.R;

/**
 * 广告管理器，负责广告的加载与展示，管理代码位与广告的对应关系
 */
public class AdManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AdManager instance;

    /**
     * Set by attach, attachWithView or setActivity; while null, loadAds returns before building
     * any slot.
     */
    private Activity activity;
    private View rootView;
    /**
     * The containers stay null until attachWithView runs; the splash, banner and feed loaders get
     * whatever value these fields hold when loadAds builds them.
     */
    private FrameLayout bannerContainer;
    private FrameLayout splashContainer;
    private FrameLayout feedContainer;
    private FrameLayout rewardContainer;
    //各代码位广告id配置
    private AdResponse.AdSlotIds adConfig = new AdResponse.AdSlotIds();
    //广告是否初始化
    private boolean initialized = false;

    /**
     * Keyed by AdKeys constants; cleared and rebuilt by each loadAds call that gets past its early
     * returns, so a key is present only when its group was built.
     */
    private final Map<String, AdSlot> slots = new HashMap<>();

    private final String tag = StringDecoder.decode(new byte[] {}, "");
    /**
     * Static and created only once, together with the singleton; the delayed calls in
     * scheduleRetry, startRefreshLoop and startDelayedLoad post through it to the main looper.
     */
    private static HandlerQueue mainHandler;

    /**
     * Lazily creates the singleton and the main-looper handler inside the class lock; later calls
     * skip the lock once instance is set.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                    mainHandler = new HandlerQueue(Looper.getMainLooper());
                }
            }
        }
        return instance;
    }

    // 广告加载器组
    class AdSlot {
        /**
         * Loaders that showAdWithCallback rotates and picks from; showAd and showAllAds call
         * load() on the ones whose isReady() is true.
         */
        List<AdBase> loadingAds = new ArrayList<>();
        /**
         * Loaders that updateAds refreshes; the KP, XFTB and ZBN groups leave this empty, so
         * updateAds returns false for them.
         */
        List<AdBase> readyAds = new ArrayList<>();
        /**
         * Loaders from another group appended after the rotated list; here only the JL group gets
         * any (the QP loaders), and the same objects stay in the QP group, so their state is
         * shared.
         */
        List<AdBase> fallbackAds = new ArrayList<>();
    }

    /**
     * 初始activity
     */
    public void attach(Activity act) {
        // Replaces the static poster that every loader and the retry chains in this class use for
        // delayed calls; slots are not built here, so loadAds must still be called.
        AdBase.mainThreadPoster = new HandlerQueue(Looper.getMainLooper());
        this.activity = act;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void openXActivity() {
        if (activity instanceof MainActivity) {
            activity.startActivity(new Intent(App.getInstance(), XActivity.class));
        }
    }

    /**
     * 初始activity和广告容器
     */
    public void attachWithView(Activity act, View rootView) {
        // Same as attach, but also looks up the four containers and then builds the slots, so the
        // loaders get containers found under rootView.
        AdBase.mainThreadPoster = new HandlerQueue(Looper.getMainLooper());
        this.activity = act;
        this.rootView = rootView;
        // findViewById returns null when rootView has no view with that id, and that null is then
        // passed on to the loaders.
        bannerContainer = rootView.findViewById(R.id.viewMargin);
        splashContainer = rootView.findViewById(R.id.viewHeader);
        feedContainer = rootView.findViewById(R.id.viewPanel);
        rewardContainer = rootView.findViewById(R.id.viewToolbar);
        // Runs after the containers are set so the splash, banner and feed loaders receive them.
        loadAds();
    }

    /**
     * 加载广告
     */
    public void loadAds() {
        // Without an activity nothing is built and initialized stays false.
        if (activity == null) {
            FileLogger.info(StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        // 读取广告配置
        String adConfigStr = AppHelper.readFromFile();
        // Default source, used whenever the file is empty, unparsable or not valid.
        AdResponse adConfigRsp = AdController.adResponse;
        FileLogger.info(StringDecoder.decode(new byte[] {}, "") + adConfigRsp.adlist.toString());
        if (!TextUtils.isEmpty(adConfigStr)) {
            AdResponse rsp = AppHelper.fromJson2(adConfigStr, AdResponse.class);
            if (rsp != null && rsp.valid) {
                FileLogger.info(StringDecoder.decode(new byte[] {}, ""));
                adConfigRsp = rsp;
            }
        }

        // When neither source is valid, adConfig keeps its previous value (a default-built
        // AdSlotIds on the first call) and the slots are still rebuilt from it.
        if (adConfigRsp.valid) {
            // Skips the rebuild only after a successful build and when the new ids match the
            // stored ones, so repeated calls with an unchanged config keep the existing loaders.
            if (initialized && adConfig.isEqual(adConfigRsp.adlist)) {
                FileLogger.info(StringDecoder.decode(new byte[] {}, ""));
                return;
            }
            // The stored config is the result of check(), not adlist itself; later comparisons run
            // against this stored value.
            adConfig = adConfigRsp.adlist.check();
        }

        FileLogger.info(StringDecoder.decode(new byte[] {}, "") + adConfig.toString());
        // Old loader objects drop out of the map here; whatever state they held is not carried
        // into the new groups.
        slots.clear();

        // 创建kp广告加载器组
        if (AdSwitches.AdGateConfig.getSupported()) {
            // The KP group is only built when the gate reports support; its three loaders go into
            // readyAds only.
            AdSlot splashSlot = new AdSlot();
            slots.put(AdKeys.KP, splashSlot);
            if (AdSwitches.AdGateConfig.getSupported()) {
                // Every loader in this method gets 60 * 5 * 1000 = 300000 ms (five minutes) as its
                // third constructor argument.
                SplashAdController aci1 = new SplashAdController(AdKeys.KP, adConfig.kp1, 60 * 5 * 1000L, splashContainer);
                SplashAdController aci2 = new SplashAdController(AdKeys.KP, adConfig.kp2, 60 * 5 * 1000L, splashContainer);
                SplashAdController aci3 = new SplashAdController(AdKeys.KP, adConfig.kp3, 60 * 5 * 1000L, splashContainer);
                splashSlot.readyAds.add(aci1);
                splashSlot.readyAds.add(aci2);
                splashSlot.readyAds.add(aci3);
                // Seeds the rotation counter with the clock's millisecond value mod 100, so 0 to
                // 99; e.g. a time ending in 67 gives 67, and with three KP loaders 67 % 3 = 1, so
                // the first rotation starts at kp2.
                AppHelper.setCounter(AdKeys.KP + AdKeys.COUNTER_SUFFIX, (int) (System.currentTimeMillis() % 100));
            }
        }

        // 创建xftb广告加载器组
        if (AdSwitches.FloatingWindowConfig.getSupported()) {
            // The XFTB group exists only when the floating-window switch reports support; its two
            // loaders go into readyAds only.
            AdSlot slot = new AdSlot();
            slots.put(AdKeys.XFTB, slot);
            TemplateAdController aci1 = new TemplateAdController(AdKeys.XFTB, adConfig.xftb1, 60 * 5 * 1000L);
            TemplateAdController aci2 = new TemplateAdController(AdKeys.XFTB, adConfig.xftb2, 60 * 5 * 1000L);
            slot.readyAds.add(aci1);
            slot.readyAds.add(aci2);
            AppHelper.setCounter(AdKeys.XFTB + AdKeys.COUNTER_SUFFIX, (int) (System.currentTimeMillis() % 100));
        }

        //创建jl广告加载器组
        AdSlot jmpSlot = new AdSlot();
        // The JL group is always built, with the same three loaders in both loadingAds and
        // readyAds.
        slots.put(AdKeys.JL, jmpSlot);
        MiRewardVideoAdapter aci1 = new MiRewardVideoAdapter(AdKeys.JL, adConfig.jl1, 60 * 5 * 1000L);
        MiRewardVideoAdapter aci2 = new MiRewardVideoAdapter(AdKeys.JL, adConfig.jl2,  60 * 5 * 1000L);
        MiRewardVideoAdapter aci3 = new MiRewardVideoAdapter(AdKeys.JL, adConfig.jl3,  60 * 5 * 1000L);
        jmpSlot.loadingAds.add(aci1);
        jmpSlot.loadingAds.add(aci2);
        jmpSlot.loadingAds.add(aci3);
        jmpSlot.readyAds.add(aci1);
        jmpSlot.readyAds.add(aci2);
        jmpSlot.readyAds.add(aci3);
        AppHelper.setCounter(AdKeys.JL + AdKeys.COUNTER_SUFFIX, (int) (System.currentTimeMillis() % 100));

        //创建zbn加载器组
        if (AdSwitches.BannerAdConfig.getSupported()) {
            // The ZBN group exists only when the banner switch reports support; both loaders share
            // bannerContainer.
            AdSlot slot = new AdSlot();
            slots.put(AdKeys.ZBN, slot);
            TemplateAdSlot zbnAci1 = new TemplateAdSlot(AdKeys.ZBN, adConfig.zbn1, 60 * 5 * 1000L, bannerContainer);
            TemplateAdSlot zbnAci2 = new TemplateAdSlot(AdKeys.ZBN, adConfig.zbn2, 60 * 5 * 1000L, bannerContainer);
            slot.readyAds.add(zbnAci1);
            slot.readyAds.add(zbnAci2);
            AppHelper.setCounter(AdKeys.ZBN + AdKeys.COUNTER_SUFFIX, (int) (System.currentTimeMillis() % 100));
        }


        //创建ysdt广告加载器组
        AdSlot infoStreamSlot = new AdSlot();
        // The YSDT group is always built; its three loaders share feedContainer.
        slots.put(AdKeys.YSDT, infoStreamSlot);
        TemplateAdSlot aci4 = new TemplateAdSlot(AdKeys.YSDT, adConfig.ysdt1, 60 * 5 * 1000L, feedContainer);
        TemplateAdSlot aci5 = new TemplateAdSlot(AdKeys.YSDT, adConfig.ysdt2, 60 * 5 * 1000L, feedContainer);
        TemplateAdSlot aci6 = new TemplateAdSlot(AdKeys.YSDT, adConfig.ysdt3, 60 * 5 * 1000L, feedContainer);
        infoStreamSlot.loadingAds.add(aci4);
        infoStreamSlot.loadingAds.add(aci5);
        infoStreamSlot.loadingAds.add(aci6);
        infoStreamSlot.readyAds.add(aci4);
        infoStreamSlot.readyAds.add(aci5);
        infoStreamSlot.readyAds.add(aci6);
        AppHelper.setCounter(AdKeys.YSDT + AdKeys.COUNTER_SUFFIX, (int) (System.currentTimeMillis() % 100));

        //创建qp加载组
        AdSlot queueSlot = new AdSlot();
        slots.put(AdKeys.QP, queueSlot);
        // QP loaders pass true as the fourth argument, while the BP loaders below pass false.
        PlatformAdLoader aci8 = new PlatformAdLoader(AdKeys.QP, adConfig.qp1, 60 * 5 * 1000L, true);
        PlatformAdLoader aci9 = new PlatformAdLoader(AdKeys.QP, adConfig.qp2, 60 * 5 * 1000L, true);
        queueSlot.loadingAds.add(aci8);
        queueSlot.loadingAds.add(aci9);
        queueSlot.readyAds.add(aci8);
        queueSlot.readyAds.add(aci9);
        // The QP loaders also become JL fallbacks, so a JL request can end up on a QP loader, and
        // refreshSlotOne updates them too.
        jmpSlot.fallbackAds.add(aci8);
        jmpSlot.fallbackAds.add(aci9);
        AppHelper.setCounter(AdKeys.QP + AdKeys.COUNTER_SUFFIX, (int) (System.currentTimeMillis() % 100));

        //创建bp加载器组
        AdSlot platSlot = new AdSlot();
        // The BP group is always built with four loaders, the largest rotation in this method.
        slots.put(AdKeys.BP, platSlot);
        PlatformAdLoader aci11 = new PlatformAdLoader(AdKeys.BP, adConfig.bp1, 60 * 5 * 1000L, false);
        PlatformAdLoader aci12 = new PlatformAdLoader(AdKeys.BP, adConfig.bp2, 60 * 5 * 1000L, false);
        PlatformAdLoader aci13 = new PlatformAdLoader(AdKeys.BP, adConfig.bp3, 60 * 5 * 1000L, false);
        PlatformAdLoader aci14 = new PlatformAdLoader(AdKeys.BP, adConfig.bp4, 60 * 5 * 1000L, false);
        platSlot.loadingAds.add(aci11);
        platSlot.loadingAds.add(aci12);
        platSlot.loadingAds.add(aci13);
        platSlot.loadingAds.add(aci14);
        platSlot.readyAds.add(aci11);
        platSlot.readyAds.add(aci12);
        platSlot.readyAds.add(aci13);
        platSlot.readyAds.add(aci14);
        AppHelper.setCounter(AdKeys.BP + AdKeys.COUNTER_SUFFIX, (int) (System.currentTimeMillis() % 100));

        // Set only at the end of a full build, which lets the next call with an unchanged config
        // return early.
        initialized = true;
    }

    /**
     * 展示所有准备的广告
     */
    public void showAllAds() {
        FileLogger.info(StringDecoder.decode(new byte[] {}, ""));
        // Walks every group and calls load() on each loader whose isReady() is true, first
        // readyAds, then fallbackAds; because the QP loaders sit in two groups, one pass can call
        // load() on them twice.
        for (String key : slots.keySet()) {
            AdSlot slot = slots.get(key);
            if (slot == null)
                continue;

            for (AdBase loader : slot.readyAds) {
                if (loader == null)
                    continue;

                if (loader.isReady()) {
                    FileLogger.info(StringDecoder.decode(new byte[] {}, "") + loader.adId);
                    loader.load();
                }
            }

            for (AdBase loader : slot.fallbackAds) {
                if (loader == null)
                    continue;

                if (loader.isReady()) {
                    FileLogger.info(StringDecoder.decode(new byte[] {}, "") + loader.adId);
                    loader.load();
                }
            }
        }
    }

    /**
     * 展示指定广告
     *
     * @param key 代码位
     */
    public void showAd(String key) {
        // Only calls load() on loaders of this group whose isReady() is true and does not display
        // anything itself; an empty or unknown key does nothing.
        FileLogger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[] {}, ""), key));
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (slots.containsKey(key)) {
            AdSlot slot = slots.get(key);
            if (slot == null)
                return;

            for (AdBase loader : slot.readyAds) {
                if (loader == null)
                    continue;

                if (loader.isReady()) {
                    FileLogger.info(StringDecoder.decode(new byte[] {}, "") + loader.adId);
                    loader.load();
                }
            }

            for (AdBase loader : slot.fallbackAds) {
                if (loader == null)
                    continue;

                if (loader.isReady()) {
                    FileLogger.info(StringDecoder.decode(new byte[] {}, "") + loader.adId);
                    loader.load();
                }
            }
        }
    }

    /**
     * Shows the slot with no caller callback, so errors in showFromIndex end without calling
     * handlePendingAction from the time-limited branch.
     */
    public boolean tryShowAd(String key) {
        FileLogger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[] {}, ""), key));
        return showAdWithCallback(key, null);
    }

    /**
     * 尝试展示广告
     *
     * @param adCode 广告代码
     */
    public boolean showAdWithCallback(String adCode, AdCallback adCallback) {
        FileLogger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[] {}, ""), adCode));
        // Read before the increment below, so this request rotates by the counter value left by
        // the previous request.
        int counter = AppHelper.getCounter(adCode + AdKeys.COUNTER_SUFFIX);
        if (slots.containsKey(adCode)) {
            AdSlot slot = slots.get(adCode);
            // A group with no display loaders fails at once; the counter is not incremented in
            // that case.
            if (slot == null || slot.readyAds.isEmpty()) {
                FileLogger.info(StringDecoder.decode(new byte[] {}, "") + adCode);
                return false;
            }
            // Rotation by the counter spreads requests across the group's loaders; e.g. BP with
            // four loaders and counter 6 starts at index 6 % 4 = 2.
            List<AdBase> loaderList = rotateList(slot.readyAds, counter); //可用加载器列表
            // Copied because rotateList can return the slot's own list (negative counter), and
            // addAll below would otherwise grow slot.readyAds.
            List<AdBase> curLoaderList = new ArrayList<>(loaderList); //复制一份loaderList作为临时使用
            if (curLoaderList.isEmpty()) {
                FileLogger.info(StringDecoder.decode(new byte[] {}, "") + adCode);
                return false;
            }
            FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + curLoaderList.size());
            // Only groups with fallbacks, the JL group here, get the extra list and an up-front
            // load() on every loader whose isReady() is true.
            if (!slot.fallbackAds.isEmpty()) {
                curLoaderList.addAll(slot.fallbackAds);
                FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + curLoaderList.size());
                for (AdBase curLoader : curLoaderList) {
                    if (curLoader == null) {
                        continue;
                    }
                    if (curLoader.isReady()) {
                        curLoader.load();
                    }
                }
            }

            //累加counter
            AppHelper.incrementCounter(adCode + AdKeys.COUNTER_SUFFIX);

            // The loader picked on the direct path; it stays null when that path is not taken.
            AdBase loader = null;
            boolean useTimeLimit = true;
            // For these keys, a loader is picked and shown directly; other keys (such as KP, XFTB
            // and ZBN) go straight to showFromIndex with useTimeLimit still true.
            if (AdKeys.BP.equals(adCode)
                    || AdKeys.QP.equals(adCode)
                    || AdKeys.SPLASH.equals(adCode)
                    || AdKeys.YSDT.equals(adCode)
                    || AdKeys.LANZOU_ONE.equals(adCode)
                    || AdKeys.LANZOU_TWO.equals(adCode)
                    || AdKeys.JL.equals(adCode)
            ) {
                //找出第一个可用的广告加载器，如无，则使用第一个广告加载器
                List<AdBase> all = new ArrayList<>(curLoaderList);
                // Picks the first non-null loader where isAvailable() is true and isReady() is
                // false; that loader is taken as the one to show.
                for (AdBase aci : all) {
                    if (aci == null) {
                        continue;
                    }
                    if (aci.isAvailable() && !aci.isReady()) {
                        FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + aci.placement);
                        loader = aci;
                        break;
                    }
                }
                if (loader == null) {
                    // When none qualifies, the head of the list is taken; the list cannot be empty
                    // because curLoaderList was checked above, but its head may be null.
                    loader = all.get(0);
                    all.remove(0);
                }
                else {
                    all.remove(loader);
                }
                // Requests ads for the remaining loaders one after another, starting from the
                // first, so they can be used by later calls.
                preloadFromIndex(0, all);

                // Only an available loader is shown directly, and it gets the caller's callback
                // unwrapped, so no events are reported for it.
                if (loader != null && loader.isAvailable()) {
                    FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + loader.placement);
                    loader.showAd(adCallback);
                    return true;
                }
                // Falling through here makes showFromIndex, on an error, look for any available
                // loader instead of stepping index by index.
                useTimeLimit = false;
            }

            // Returns true once a loader at that index is asked to show; the outcome arrives later
            // through the callbacks.
            return showFromIndex(0, curLoaderList, adCallback, useTimeLimit);
        }
        else {
            FileLogger.info(String.format(Locale.getDefault(), StringDecoder.decode(new byte[] {}, ""), adCode));
            return false;
        }
    }

    /**
     * 加载某个广告
     *
     * @param adCode 广告代码
     */
    public boolean updateAds(String adCode) {
        // Calls update() on each loader in loadingAds whose isAvailable() is false and returns
        // true whenever the group has loaders, even if none needed updating.
        FileLogger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[] {}, ""), adCode));
        if (slots.containsKey(adCode)) {
            AdSlot slot = slots.get(adCode);
            if (slot == null || slot.loadingAds == null || slot.loadingAds.isEmpty()) {
                FileLogger.info(StringDecoder.decode(new byte[] {}, ""));
                return false;
            }

            for (AdBase loader : slot.loadingAds) {
                if (loader == null) {
                    continue;
                }
                if (!loader.isAvailable()) {
                    loader.update();
                }
            }

            return true;
        }
        else {
            FileLogger.info(String.format(Locale.getDefault(), StringDecoder.decode(new byte[] {}, ""), adCode));
            return false;
        }
    }

    /**
     * 尝试展示广告
     *
     * @param index     索引
     * @param loaderVec 加载器数组
     */
    private boolean showFromIndex(int index, List<AdBase> loaderVec, AdCallback adCallback, boolean useTimeLimit) {
        // Asks the loader at index to show and wraps the caller's callback to report events and
        // recover from errors; index only moves forward by one per error.
        FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + index);
        if (loaderVec == null || loaderVec.isEmpty()) {
            FileLogger.info(StringDecoder.decode(new byte[] {}, ""));
            return false;
        }

        // An index past the end returns false without calling any callback.
        if (index < loaderVec.size()) {
            AdBase loader = loaderVec.get(index);
            if (loader == null) {
                FileLogger.info(StringDecoder.decode(new byte[] {}, ""));
                return false;
            }
            loader.showAd(new AdCallback() {
                @Override
                public void onAdLoaded() {
                    FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + loader.adId + StringDecoder.decode(new byte[] {}, "") + loader.placement);
                    if (adCallback != null) {
                        adCallback.onAdLoaded();
                    }
                }

                @Override
                public void onAdError(int errCode, String errMsg) {
                    FileLogger.info(StringDecoder.decode(new byte[] {}, "") + loader.adId + StringDecoder.decode(new byte[] {}, "") + loader.placement + StringDecoder.decode(new byte[] {}, "") + errCode + StringDecoder.decode(new byte[] {}, "") + errMsg);
                    // Time-limited mode steps through the list in order; e.g. three loaders
                    // failing in turn are tried at indices 0, 1 and 2, each 100 ms after the
                    // previous error.
                    if (useTimeLimit) {
                        if (index + 1 < loaderVec.size()) {
                            // Posted instead of called directly so the next attempt starts after
                            // this error callback has returned; its return value is dropped.
                            AdBase.mainThreadPoster.postDelayed(() -> showFromIndex(index + 1, loaderVec, adCallback, useTimeLimit), 100);
                        }
                        else {
                            //记录失败时间
                            AdBase.timestamps.put(loader.adId, System.currentTimeMillis());
                            // Only the last failure in the chain is timestamped and reported, with
                            // event code 2 and the error text; the earlier failures are only
                            // logged.
                            AdController.reportEvent(loader.adId, 2, errCode + StringDecoder.decode(new byte[] {}, "") + errMsg);
                            if (adCallback != null) {
                                // Posted, so the caller's onAdError below runs first and the
                                // pending action runs on a later main-looper turn; without a
                                // caller callback the pending action is not run from this branch.
                                AdBase.mainThreadPoster.post(() -> {
                                    handlePendingAction();
                                });
                                adCallback.onAdError(errCode, errMsg);
                            }
                        }
                    }
                    else {
                        // Without the time limit, the first available loader in the list gets the
                        // caller's callback directly (no more wrapping or reporting); if none is
                        // available, the pending action is run.
                        for (AdBase other : loaderVec) {
                            if (other != null && other.isAvailable()) {
                                other.showAd(adCallback);
                                return;
                            }
                        }
                        AdBase.mainThreadPoster.post(() -> {
                            handlePendingAction();
                        });
                    }
                }

                @Override
                public void onAdShow() {
                    FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + loader.adId + StringDecoder.decode(new byte[] {}, "") + loader.placement + StringDecoder.decode(new byte[] {}, "") + loader.adType);
                    // Shows of XFTB loaders are not reported; all other shows report event code 1.
                    if (!AdKeys.XFTB.equals(loader.adId)) {
                        AdController.reportEvent(loader.adId, 1);
                    }
                    if (adCallback != null) {
                        adCallback.onAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + loader.adId + StringDecoder.decode(new byte[] {}, "") + loader.placement);
                    AdController.reportEvent(loader.adId, 3);
                    if (adCallback != null) {
                        adCallback.onAdClick();
                    }
                }

                @Override
                public void onAdClose() {
                    FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + loader.adId + StringDecoder.decode(new byte[] {}, "") + loader.placement);
                    AdController.reportEvent(loader.adId, 4);
                    if (adCallback != null) {
                        adCallback.onAdClose();
                    }
                }
            });
        }
        else {
            return false;
        }

        return true;
    }

    /**
     * Requests an ad for the loader at index and moves to the next one only when a request fails,
     * 100 ms later; a successful load ends the chain because onAdLoaded does nothing.
     */
    private boolean preloadFromIndex(int index, List<AdBase> loaderVec) {
        FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + index);
        if (loaderVec == null || loaderVec.isEmpty()) {
            FileLogger.debug(StringDecoder.decode(new byte[] {}, ""));
            return false;
        }

        if (index < loaderVec.size()) {
            AdBase loader = loaderVec.get(index);
            if (loader == null) {
                FileLogger.info(StringDecoder.decode(new byte[] {}, ""));
                return false;
            }
            // An already available loader ends the preload chain here, so loaders after it are not
            // requested on this call.
            if (loader.isAvailable()) {
                FileLogger.info(StringDecoder.decode(new byte[] {}, "") + loader.placement);
                return false;
            }
            // The false argument is passed through unchanged; only the error callback matters
            // here, since the other callbacks are empty.
            loader.requestAd(false, new AdCallback() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdError(int errCode, String errMsg) {
                    FileLogger.info(StringDecoder.decode(new byte[] {}, "") + loader.adId + StringDecoder.decode(new byte[] {}, "") + loader.placement + StringDecoder.decode(new byte[] {}, "") + errCode + StringDecoder.decode(new byte[] {}, "") + errMsg);
                    if (index + 1 < loaderVec.size()) {
                        AdBase.mainThreadPoster.postDelayed(() -> preloadFromIndex(index + 1, loaderVec), 100);
                    }
                    else {
                        //记录失败时间
                        AdBase.timestamps.put(loader.adId, System.currentTimeMillis());
                    }
                }

                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onAdClose() {

                }
            });
        }
        else {
            return false;
        }

        return true;
    }

    /**
     * Builds a new list shifted left by oldLen mod size; e.g. size 3 and oldLen 4 give indices 1,
     * 2, 0; a negative oldLen or an empty or null list returns src itself.
     */
    private List<AdBase> rotateList(List<AdBase> src, int oldLen) {
        FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + oldLen);
        if (oldLen < 0 || src == null || src.isEmpty()) {
            return src;
        }
        int selfSize = src.size();
        List<AdBase> result = new ArrayList<>();
        for (int i = 0; i < selfSize; i++) {
            result.add(src.get((i + oldLen) % selfSize));
        }

        return result;
    }

    /**
     * A single string, kept until handlePendingAction clears it; setPendingAction overwrites any
     * earlier value.
     */
    private String pendingAction;

    public void setPendingAction(String action) {
        pendingAction = action;
        FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + action);
    }

    /**
     * Routes the launch request to the KP group and drops the boolean result.
     */
    public void showLaunchAd(AdCallback adCallback) {
        showAdWithCallback(AdKeys.KP, adCallback);
    }

    /**
     * 刷新jl广告
     */
    public boolean refreshSlotOne() {
        // Calls update() on each JL loader, fallbacks included, whose isAvailable() is false, and
        // returns true if at least one was already available.
        boolean isC07Enable = false;
        if (slots.containsKey(AdKeys.JL)) {
            AdSlot slot = slots.get(AdKeys.JL);
            if (slot == null) {
                return false;
            }

            List<AdBase> all = new ArrayList<>();
            all.addAll(slot.readyAds);
            all.addAll(slot.fallbackAds);
            for (AdBase loader : all) {
                if (loader == null) {
                    continue;
                }
                if (!loader.isAvailable()) {
                    loader.update();
                }
                else {
                    isC07Enable = true;
                }
            }

            return isC07Enable;
        }
        else {
            return false;
        }
    }

    /**
     * 刷新qp广告
     */
    public boolean refreshSlotTwo() {
        // Same as refreshSlotOne for the QP group, which has no fallbacks, so only its own two
        // loaders are checked.
        boolean isC07Enable = false;
        if (slots.containsKey(AdKeys.QP)) {
            AdSlot slot = slots.get(AdKeys.QP);
            if (slot == null) {
                return false;
            }

            List<AdBase> all = new ArrayList<>();
            all.addAll(slot.readyAds);
            all.addAll(slot.fallbackAds);
            for (AdBase loader : all) {
                if (loader == null) {
                    continue;
                }
                if (!loader.isAvailable()) {
                    loader.update();
                }
                else {
                    isC07Enable = true;
                }
            }

            return isC07Enable;
        }
        else {
            return false;
        }
    }

    /**
     * The switch counter is incremented before the show attempt, whether or not an ad is shown.
     */
    public void showSlotOne() {
        FileLogger.debug(StringDecoder.decode(new byte[] {}, ""));
        AppHelper.incrementCounter(AdSwitches.JumpAdConfig.counterKey);
        tryShowAd(AdKeys.JL);
    }

    public void showSlotTwo() {
        // The QP show runs only when the switch allows it; in both cases a toast is shown.
        if (AdSwitches.RewardAdConfig.isC07Enabled()) {
            FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
            tryShowAd(AdKeys.QP);
        }
        else {
            FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
        }
    }

    public void showRewardAd() {
        // When enabled, it loads ready YSDT loaders, tries BP, and counts one more call in
        // retryCount, which scheduleRetry reads.
        if (AdSwitches.SplashAdConfig.isC03Enabled()) {
            FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
            showAd(AdKeys.YSDT);
            tryShowAd(AdKeys.BP);
            retryCount++;
        }
        else {
            FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
        }
    }

    public void showSplashAd() {
        // When enabled, it loads ready ZBN and YSDT loaders, then tries to show YSDT only.
        if (AdSwitches.InterstitialAdConfig.isC04Enabled()) {
            FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
            showAd(AdKeys.ZBN);
            showAd(AdKeys.YSDT);
            tryShowAd(AdKeys.YSDT);
        }
        else {
            FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
        }
    }

    public void showFeedAd() {
        // Loads the ready XFTB loaders before trying to show one.
        if (AdSwitches.FloatingWindowConfig.isEnabledByC08()) {
            showAd(AdKeys.XFTB);
            tryShowAd(AdKeys.XFTB);
        }
        else {
            FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
        }
    }

    public void showBannerAd() {
        // Loads the ready ZBN loaders before trying to show one.
        if (AdSwitches.BannerAdConfig.isC02Enabled()) {
            showAd(AdKeys.ZBN);
            tryShowAd(AdKeys.ZBN);
        }
        else {
            FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
        }
    }

    /**
     * Counts showRewardAd calls since the last scheduled BP show; scheduleRetry resets it.
     */
    private int retryCount = 0;

    public void scheduleRetry() {
        FileLogger.debug(StringDecoder.decode(new byte[] {}, ""));
        // Interval is the configured value plus one; e.g. value 2 gives 3, so retryCount 3 fires
        // (2 * 3 > 0 and 3 % 3 == 0), resets to 0 and shows BP 500 ms later, while 1 or 2 fall
        // through to the pending action; value 0 never fires because the product is 0.
        int adInterval = AdSwitches.SplashAdConfig.getC14Value() + 1;
        if (AdSwitches.SplashAdConfig.getC14Value() * retryCount > 0 && retryCount % adInterval == 0) {
            FileLogger.debug(StringDecoder.decode(new byte[] {}, ""));
            retryCount = 0;
            mainHandler.postDelayed(this::showDelayedAd, 500);
        }
        else if (!TextUtils.isEmpty(pendingAction)) {
            FileLogger.debug(StringDecoder.decode(new byte[] {}, ""));
            handlePendingAction();
        }
    }

    private void showDelayedAd() {
        tryShowAd(AdKeys.BP);
    }

    /**
     * Runs the first matching branch for the stored action, then clears it; the order of the
     * checks decides which action wins when the string contains more than one key.
     */
    public void handlePendingAction() {
        FileLogger.debug(StringDecoder.decode(new byte[] {}, "") + pendingAction);
        if (TextUtils.isEmpty(pendingAction)) {
            return;
        }

        // The first branch only sends a message when the current activity is a MainActivity;
        // otherwise it does nothing, and the action is still cleared.
        if (pendingAction.contains(StringDecoder.decode(new byte[] {}, ""))) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).sendMsg(StringDecoder.decode(new byte[] {}, ""));
            }
        }
        else if (pendingAction.contains(AdKeys.JL)) {
            showSlotOne();
        }
        else if (pendingAction.contains(AdKeys.BP)) {
            // The BP branch rechecks the same switch that showRewardAd uses, and does nothing when
            // it is off.
            if (AdSwitches.SplashAdConfig.isC03Enabled()) {
                tryShowAd(AdKeys.BP);
            }
        }
        else if (pendingAction.contains(AdKeys.QP)) {
            showSlotTwo();
        }
        else if (pendingAction.contains(AdKeys.ZBN)) {
            showBannerAd();
        }
        else if (pendingAction.contains(AdKeys.YSDT)) {
            showSplashAd();
        }
        // Cleared even when no branch matched; when this runs on the main thread, re-entries
        // posted from failure callbacks run after this and find nothing pending unless a new
        // action was set.
        pendingAction = "";
    }

    public void exitApp() {
        // The ad request is started and the app exits straight away in both branches, without
        // waiting for the ad's callbacks.
        if (AdSwitches.isRewardEnabled()) {
            if (AdSwitches.isBannerEnabled()) {
                tryShowAd(AdKeys.JL);
            }
            else {
                tryShowAd(AdKeys.QP);
            }

            App.getInstance().exitApp(activity);
        }
        else {
            App.getInstance().exitApp(activity);
        }
    }

    /**
     * Schedules banner and feed only once, 10 s later; nothing here posts again, so it does not
     * repeat.
     */
    public void startRefreshLoop() {
        FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
        if (AdSwitches.SplashAdConfig.isC09Enabled()) {
            showRewardAd();
        }
        mainHandler.postDelayed(this::showBannerAndFeed, 10 * 1000);
    }

    /**
     * Each call checks its own switch and shows a toast when that switch is off.
     */
    private void showBannerAndFeed() {
        //c02
        showBannerAd();
        //c08
        showFeedAd();
    }

    /**
     * Loads every ready loader first, then waits 1 s before showing, which gives those loads a
     * head start.
     */
    public void startDelayedLoad() {
        FileLogger.showToast(StringDecoder.decode(new byte[] {}, ""));
        showAllAds();
        mainHandler.postDelayed(this::loadAfterDelay, 1000);
    }

    /**
     * KP is shown only when the gate reports support, matching the condition under which loadAds
     * builds the KP group.
     */
    private void loadAfterDelay() {
        if (AdSwitches.AdGateConfig.getSupported()) {
            tryShowAd(AdKeys.KP);
        }
        if (AdSwitches.SplashAdConfig.hasC09Enabled()) {
            showRewardAd();
        }
        showBannerAd();
        showFeedAd();
    }
}
