/*
 * Robolectric tests that launch MainActivity in each App.adMode (0, 1, 2) and check which views it
 * shows, the dialogs its clickable views open, the back key and what reaches the game. Each test
 * starts from TestSupport.reset() and launches through TestSupport.launch(mode). Each then
 * advances the main looper by fixed delays so that posted work runs. Lines sent to the game are
 * read back from the UnityPlayer stub's log through TestSupport.sentToGame().
 */
package com.jaltalor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.resources.AppResources;

import com.jaltalor.ads.AdKeys;
import com.petterp.floatingx.FloatingX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * App.adMode, AdManager's singleton and the stub counters are static and outlive a test, so
     * each test starts from reset()'s state, with adMode 2.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static View view(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void launchShowsTheGameWithTheOverlayInLandscape() {
        MainActivity activity = TestSupport.launch(2);
        assertTrue(App.getInstance() != null && activity.getApplication() == App.getInstance());
        // Asking for portrait must still read back as landscape: the activity keeps its
        // orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.mUnityPlayer.getParent() != null);
        assertEquals(View.VISIBLE, view(activity, AppResources.IdResources.viewGutter).getVisibility());
        assertEquals(View.GONE, view(activity, AppResources.IdResources.viewSpacer).getVisibility());
        // Runs all work posted within the next 2000 ms; only then must viewHeader hold exactly one
        // child.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1, ((ViewGroup) view(activity, AppResources.IdResources.viewHeader)).getChildCount());
    }

    @Test
    public void eachAdModeTakesItsOwnLaunchBranch() throws Exception {
        MainActivity plain = TestSupport.launch(0);
        assertEquals(View.GONE, view(plain, AppResources.IdResources.viewGutter).getVisibility());
        assertEquals(View.VISIBLE, view(plain, AppResources.IdResources.viewSpacer).getVisibility());

        // launch() only sets adMode, so without this reset the AdManager and stub state of the
        // first activity would carry into the second.
        TestSupport.reset();
        MainActivity floating = TestSupport.launch(1);
        assertEquals(View.VISIBLE, view(floating, AppResources.IdResources.viewGutter).getVisibility());
        assertNotNull(view(floating, AppResources.IdResources.viewIcon));
        // After 4000 ms mode 1 must have switched to mode 0's launch layout: viewGutter gone,
        // viewSpacer shown, viewHeader empty.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view(floating, AppResources.IdResources.viewGutter).getVisibility());
        assertEquals(View.VISIBLE, view(floating, AppResources.IdResources.viewSpacer).getVisibility());
        assertEquals(0, ((ViewGroup) view(floating, AppResources.IdResources.viewHeader)).getChildCount());
    }

    @Test
    public void skipButtonOpensTheAgeDialogAndTheGameResumes() {
        MainActivity activity = TestSupport.launch(0);
        view(activity, AppResources.IdResources.viewSpacer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView heading = dialog.findViewById(AppResources.IdResources.viewTitle);
        // The heading is stringAppName with %d replaced by 12; a string with no %d must match
        // unchanged.
        assertEquals(activity.getString(AppResources.StringResources.stringAppName).replace("%d", "12"), heading.getText().toString());
        dialog.findViewById(AppResources.IdResources.viewRoot).performClick();
        assertFalse(dialog.isShowing());
        // contains() compares whole log lines, so this looks for the exact line the stub's
        // resume() logs. The line is absent right after dismissal but present within 1000 ms, so
        // it comes from delayed posted work.
        assertFalse(TestSupport.sentToGame().contains("resume"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(TestSupport.sentToGame().contains("resume"));
    }

    @Test
    public void floatingIconOpensThePrivacyDialogAndItsLinks() {
        // Sets adMode directly instead of calling launch(), so the controller stays at hand for
        // pause() and resume().
        App.adMode = 1;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View window = FloatingX.control(AdKeys.mainFloatTag).getView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The FloatingX stub moves the window only when show or hide is called, so these checks
        // require the activity to hide it on pause and show it again on resume.
        assertEquals(content, window.getParent());
        controller.pause();
        assertEquals(null, window.getParent());
        controller.resume();
        assertEquals(content, window.getParent());

        view(activity, AppResources.IdResources.viewIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(AppResources.IdResources.viewCaption);
        Spanned spanned = (Spanned) text.getText();
        String[] links = {activity.getString(AppResources.StringResources.stringEmptyState),
                activity.getString(AppResources.StringResources.stringLoading)};
        String[] pages = {activity.getString(AppResources.StringResources.stringTitle),
                activity.getString(AppResources.StringResources.stringSave)};
        for (int i = 0; i < 2; i++) {
            // Each link is found by the first occurrence of its text, and its spans are read over
            // that first character only; links[i] pairs with the address pages[i] by index.
            int start = spanned.toString().indexOf(links[i]);
            assertTrue(start >= 0);
            ForegroundColorSpan[] colours = spanned.getSpans(start, start + 1, ForegroundColorSpan.class);
            assertEquals(activity.getColor(AppResources.ColorResources.colorLink), colours[0].getForegroundColor());
            // Robolectric records the started intent instead of launching it, so the test builds
            // WActivity from that intent and checks that its first content child loaded exactly
            // pages[i].
            spanned.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WActivity.class.getName(), intent.getComponent().getClassName());
            WActivity page = Robolectric.buildActivity(WActivity.class, intent).setup().get();
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
        }
        dialog.findViewById(AppResources.IdResources.viewRoot).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyEndsTheAppInEachMode() throws Exception {
        for (int mode = 0; mode <= 2; mode++) {
            TestSupport.reset();
            // Without clearing, a kill recorded in an earlier mode would let a later mode pass.
            ShadowProcess.clearKilledProcesses();
            MainActivity activity = TestSupport.launch(mode);
            // The back key down must be consumed (true) and must kill this process, which
            // ShadowProcess records by pid.
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue("mode " + mode, ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    @Test
    public void messagesReachTheGame() {
        MainActivity activity = TestSupport.launch(0);
        // Both calls must reach the game with no looper advance. Each logged line must equal the
        // expected text exactly, in the stub's object.method(message) form, and setData's two
        // numbers are joined by a comma with no space.
        activity.sendMsg("level-3");
        App.getInstance().setData(200, 0);
        assertTrue(TestSupport.sentToGame().contains(".(level-3)"));
        assertTrue(TestSupport.sentToGame().contains(".(200,0)"));
    }
}
