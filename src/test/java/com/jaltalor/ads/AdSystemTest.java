/*
 * End-to-end Robolectric tests of the ad flow. Each test resets state, launches MainActivity in an
 * ad mode, then drives the main looper's clock so timed loads, shows and closes happen in order.
 * StandIn's shown ad is closed, clicked, rewarded or failed by hand, and its failNextLoads counter
 * makes loads fail. TestSupport counts the ads with a given label on screen and lists what was
 * sent to the game. Feature flags on the config from TestSupport.validConfig switch behaviours on
 * one test at a time.
 */
package com.jaltalor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import app.resources.AppResources;

import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.TestSupport;
import com.jaltalor.game.XActivity;
import com.petterp.floatingx.FloatingX;
import com.xiaomi.ad.mediation.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {
    /**
     * Labels by which TestSupport finds each kind of ad on screen.
     */
    private static final String SPLASH = "Splash ad";
    private static final String VIDEO = "Video ad";
    private static final String INTERSTITIAL = "Interstitial ad";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Runs main-looper tasks due within the given time and advances the clock that far; idle(0)
     * runs only what is due now.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Starts the full ad path and lets its launch ad show and close. */
    private static MainActivity launchPastSplash() {
        // Mode 2 is the full ad flow; 5000 ms covers the launch ad's show and close, as the first
        // test's 2000 + 3000 ms shows.
        MainActivity activity = TestSupport.launch(2);
        idle(5000);
        return activity;
    }

    private static View view(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void launchAdShowsInItsContainerThenTheLaunchFinishes() {
        AdResponse.FeatureFlags flags = TestSupport.validConfig();
        // Together, c09 and c03 make the refresh loop show a half-screen interstitial once the
        // launch ends.
        flags.c09 = 1;
        flags.c03 = 1;
        MainActivity activity = TestSupport.launch(2);
        idle(2000);
        assertEquals(1, TestSupport.onScreen(activity, SPLASH));
        // While the launch ad shows, it sits in viewHeader and viewSpacer stays hidden.
        assertEquals(1, ((ViewGroup) view(activity, AppResources.IdResources.viewHeader)).getChildCount());
        assertEquals(View.GONE, view(activity, AppResources.IdResources.viewSpacer).getVisibility());
        // By 5000 ms in total, the launch ad has closed and the layout has switched back.
        idle(3000);
        assertEquals(0, TestSupport.onScreen(activity, SPLASH));
        assertEquals(View.GONE, view(activity, AppResources.IdResources.viewGutter).getVisibility());
        assertEquals(View.VISIBLE, view(activity, AppResources.IdResources.viewSpacer).getVisibility());
        // startRefreshLoop: c09 and c03 show a BP interstitial
        assertEquals(1, TestSupport.onScreen(activity, INTERSTITIAL));
    }

    @Test
    public void failedLaunchAdGetsASecondTryOnlyWithC11() throws Exception {
        // Every load tried at launch fails, so no launch ad appears, yet the spacer is back by
        // 2300 ms.
        StandIn.failNextLoads = 3;
        MainActivity noRetry = TestSupport.launch(2);
        idle(2300);
        assertEquals(0, TestSupport.onScreen(noRetry, SPLASH));
        assertEquals(View.VISIBLE, view(noRetry, AppResources.IdResources.viewSpacer).getVisibility());

        TestSupport.reset();
        // With c11, a second round of loads follows the three failures, and its ad is on screen by
        // 2300 ms.
        TestSupport.validConfig().c11 = 1;
        StandIn.failNextLoads = 3;
        MainActivity retry = TestSupport.launch(2);
        idle(2300);
        assertEquals(1, TestSupport.onScreen(retry, SPLASH));
        assertEquals(View.VISIBLE, view(retry, AppResources.IdResources.viewSpacer).getVisibility());
    }

    @Test
    @Config(instrumentedPackages = "com.jaltalor.ads") // its clock follows the looper's
    public void rewardVideoRewardsTheGameAndClosingRunsTheRetry() {
        MainActivity activity = launchPastSplash();
        // Slot one shows a reward video here.
        AdManager.getInstance().showSlotOne();
        idle(0);
        assertEquals(1, TestSupport.onScreen(activity, VIDEO));
        // the refresh after the load timeout leaves the video on screen alone
        idle(31000);
        AdManager.getInstance().refreshSlotOne();
        assertEquals(1, TestSupport.onScreen(activity, VIDEO));
        // Rewarding sends the game key 200 with value 0.
        StandIn.shown.reward();
        assertTrue(TestSupport.sentToGame().contains(".(200,0)"));
        // Queued before the close; after the close, the game receives an empty message, checked
        // below.
        AdManager.getInstance().setPendingAction(AdKeys.QP);
        StandIn.shown.close();
        idle(0);
        assertEquals(0, TestSupport.onScreen(activity, VIDEO));
        assertTrue(TestSupport.sentToGame().contains(".()"));
        // the loader preloaded beside the first one shows at once
        AdManager.getInstance().tryShowAd(AdKeys.JL);
        assertEquals(1, TestSupport.onScreen(activity, VIDEO));
    }

    @Test
    public void rewardVideoErrorSwitchesToXActivityAndAClickBringsMainBack() {
        MainActivity activity = launchPastSplash();
        AdManager.getInstance().showSlotOne();
        idle(0);
        StandIn.Shown first = StandIn.shown;
        // An error from the shown video starts XActivity and hands the slot to another loader.
        first.error();
        idle(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XActivity.class.getName(), next.getComponent().getClassName());
        // the next available loader takes over
        assertNotSame(first, StandIn.shown);
        assertEquals(1, TestSupport.onScreen(activity, VIDEO));

        // Creating XActivity from that intent sets needsMainActivity.
        Robolectric.buildActivity(XActivity.class, next).setup();
        assertTrue(App.getInstance().needsMainActivity);
        // A click while the flag is set clears it and, within 500 ms, starts MainActivity from the
        // application.
        StandIn.shown.click();
        idle(500);
        assertFalse(App.getInstance().needsMainActivity);
        Intent back = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void failedVideoLoadsFallToTheNextLoaderAndTheQpFallback() {
        MainActivity activity = launchPastSplash();
        // All three loads fail, so nothing shows; the next showSlotOne falls back to a QP
        // interstitial at once.
        StandIn.failNextLoads = 3;
        AdManager.getInstance().showSlotOne();
        idle(300);
        assertEquals(0, TestSupport.onScreen(activity, VIDEO));
        AdManager.getInstance().showSlotOne();
        assertEquals(1, TestSupport.onScreen(activity, INTERSTITIAL));
    }

    @Test
    public void interstitialsShowFullOrHalfScreen() {
        MainActivity activity = launchPastSplash();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        AdManager.getInstance().showSlotTwo();
        idle(0);
        // Without a valid config, slot two shows nothing.
        assertEquals(0, TestSupport.onScreen(activity, INTERSTITIAL));

        AdResponse.FeatureFlags flags = TestSupport.validConfig();
        // c07 makes slot two full-screen, as wide as the display.
        flags.c07 = 1;
        AdManager.getInstance().showSlotTwo();
        idle(0);
        assertEquals(width, TestSupport.showing(activity, INTERSTITIAL).get(0).getLayoutParams().width);
        StandIn.shown.close();
        idle(0);

        // scheduleRetry shows a delayed BP on every (c14 + 1)th closed ad of showRewardAd
        flags.c03 = 1;
        flags.c14 = 1;
        for (int round = 1; round <= 2; round++) {
            AdManager.getInstance().showRewardAd();
            idle(0);
            // Each of these ads is a half-screen interstitial, for example 540 px wide on a 1080
            // px screen.
            assertEquals(width / 2, TestSupport.showing(activity, INTERSTITIAL).get(0).getLayoutParams().width);
            StandIn.shown.close();
            idle(0);
        }
        // With c14 at 1, the second close is the (1 + 1)th, so a BP is scheduled; it is not up yet
        // but appears within 500 ms.
        assertEquals(0, TestSupport.onScreen(activity, INTERSTITIAL));
        idle(500);
        assertEquals(1, TestSupport.onScreen(activity, INTERSTITIAL));
    }

    @Test
    public void exitShowsAnAdBeforeTheAppEnds() {
        MainActivity activity = launchPastSplash();
        AdResponse.FeatureFlags flags = TestSupport.validConfig();
        flags.c12 = 1;
        flags.c13 = 1;
        ShadowProcess.clearKilledProcesses();
        // Back with c12 and c13 set kills the process, yet a video still appears once the looper
        // runs, since ShadowProcess only records the kill.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        idle(0);
        assertEquals(1, TestSupport.onScreen(activity, VIDEO));

        StandIn.shown.close();
        // With c13 off, exitApp shows an interstitial instead of a video.
        flags.c13 = 0;
        AdManager.getInstance().exitApp();
        idle(0);
        assertEquals(1, TestSupport.onScreen(activity, INTERSTITIAL));
    }

    @Test
    public void templateAdsLoadIntoTheirPlacesButNeverShow() {
        MainActivity activity = launchPastSplash();
        AdResponse.FeatureFlags flags = TestSupport.validConfig();
        // These flags let the splash, banner and feed calls load template ads.
        flags.c02 = 1;
        flags.c04 = 1;
        flags.c08 = 1;
        AdManager.getInstance().setPendingAction(AdKeys.YSDT);
        AdManager.getInstance().showSplashAd();
        AdManager.getInstance().showBannerAd();
        AdManager.getInstance().showFeedAd();
        idle(1000);
        // The extra floating window is attached to the activity's content view.
        View extraWindow = FloatingX.control(AdKeys.extraFloatTag).getView();
        assertEquals(activity.findViewById(android.R.id.content), extraWindow.getParent());
        // a loaded template is dropped: TemplateAdSlot tests its text against a hidden (here empty) string
        assertEquals(0, TestSupport.onScreen(activity, "Ad"));
        // The pending YSDT action still ends with an empty message to the game.
        assertTrue(TestSupport.sentToGame().contains(".()"));
        // Pausing the activity detaches the floating window.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertNull(extraWindow.getParent());
    }

    @Test
    public void switchesGateEachShowMethod() {
        MainActivity activity = launchPastSplash();
        AdResponse.FeatureFlags flags = TestSupport.validConfig();
        flags.c12 = 1;
        flags.c15 = 1;
        assertTrue(AdSwitches.isRewardEnabled());
        assertFalse(AdSwitches.isSplashDisabled());
        // Marking the config invalid turns the reward switch off, while the cached prefs keep
        // their defaults until written below.
        AdController.adResponse.valid = false;
        assertFalse(AdSwitches.isRewardEnabled());
        assertFalse(AdSwitches.isAdSwitchCachedOff());
        assertTrue(AdSwitches.isAdEnabledPref());
        // Writes the shared prefs that the switches read, named after the package.
        App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), 0).edit()
                .putBoolean(AdKeys.adEnabledKey, false).putBoolean(AdKeys.cachedOffKey, true).apply();
        assertFalse(AdSwitches.isAdEnabledPref());
        assertTrue(AdSwitches.isAdSwitchCachedOff());

        int toasts = ShadowToast.shownToastCount();
        AdManager.getInstance().showSlotTwo();
        AdManager.getInstance().showRewardAd();
        AdManager.getInstance().showSplashAd();
        AdManager.getInstance().showFeedAd();
        AdManager.getInstance().showBannerAd();
        idle(1000);
        // Each of the five show calls is blocked by the switches and shows one toast instead of an
        // ad.
        assertEquals(toasts + 5, ShadowToast.shownToastCount());
        assertEquals(0, TestSupport.onScreen(activity, INTERSTITIAL));

        // startDelayedLoad shows the launch ad a second later
        AdManager.getInstance().startDelayedLoad();
        idle(1000);
        assertEquals(1, TestSupport.onScreen(activity, SPLASH));
    }

    @Test
    public void slotRules() {
        MainActivity activity = TestSupport.launch(2);
        // the next loader after an error
        StandIn.failNextLoads = 1;
        // After one failed load, nothing shows at 2000 ms, and the next loader's ad appears by
        // 2100 ms.
        idle(2000);
        assertEquals(0, TestSupport.onScreen(activity, SPLASH));
        idle(100);
        assertEquals(1, TestSupport.onScreen(activity, SPLASH));
        // showAllAds resets the loaders that are showing
        AdManager.getInstance().showAllAds();
        assertEquals(0, TestSupport.onScreen(activity, SPLASH));

        AdManager manager = AdManager.getInstance();
        // An unknown key and refresh calls made right after showAllAds return false; once the
        // looper runs, they return true.
        assertFalse(manager.updateAds("none"));
        assertFalse(manager.refreshSlotOne());
        assertFalse(manager.refreshSlotTwo());
        idle(0);
        assertTrue(manager.refreshSlotOne());
        assertTrue(manager.refreshSlotTwo());
        assertTrue(manager.updateAds(AdKeys.BP));
        idle(0);
        manager.tryShowAd(AdKeys.BP);
        assertEquals(1, TestSupport.onScreen(activity, INTERSTITIAL));

        int sent = TestSupport.sentToGame().size();
        // handlePendingAction consumes the action, so two calls send only one message.
        manager.setPendingAction(AdKeys.ZBN);
        manager.handlePendingAction();
        manager.handlePendingAction();
        assertEquals(sent + 1, TestSupport.sentToGame().size());
    }

    @Test
    public void showRules() {
        // reward switch off: every (interval + 1)th count
        assertTrue(AdBase.shouldShowAd(3, 2, 0));
        // Interval 2 gives a show at count 3, the (2 + 1)th, but not at 2 or 0; interval 0 gives
        // none at count 3.
        assertFalse(AdBase.shouldShowAd(2, 2, 0));
        assertFalse(AdBase.shouldShowAd(0, 2, 0));
        assertFalse(AdBase.shouldShowAd(3, 0, 0));
        // reward switch on with an extra interval: first at the extra count, then every (interval + 1)
        TestSupport.validConfig().c12 = 1;
        // With extra 2, the first show is at count 2, then every 3 counts: 5 passes, 3 does not.
        assertTrue(AdBase.shouldShowAd(2, 2, 2));
        assertTrue(AdBase.shouldShowAd(5, 2, 2));
        assertFalse(AdBase.shouldShowAd(3, 2, 2));

        AdResponse.AdSlotIds ids = new AdResponse.AdSlotIds();
        ids.jl1 = "jl-own";
        ids.kp1 = null;
        // check() keeps ids that are set and fills null ones with the defaults.
        ids.check();
        assertEquals("jl-own", ids.jl1);
        assertEquals(AdConstants.DEFAULT_KEY_PRIMARY_ONE, ids.kp1);
        AdResponse.AdSlotIds other = new AdResponse.AdSlotIds();
        // A fresh object differs until its ids match after check().
        assertFalse(ids.isEqual(other));
        other.jl1 = "jl-own";
        assertTrue(ids.isEqual(other.check()));
    }
}
