/*
 * Hosts the Unity player with an overlay holding a splash image and a skip button, and runs a
 * launch sequence chosen by App.adMode. Mode 2 shows a launch ad through AdManager, mode 1 only
 * waits out the splash, and any other mode finishes at once. Each path then shows the skip button,
 * which switchToFloatingIcon swaps for the floating icon skipDelay later. Timed steps are posted
 * to uiHandler on the main looper, and splashDelay doubles as a marker that onAdFinished has run.
 * The skip button opens an exit dialog, the floating icon opens a privacy dialog whose link
 * phrases start WActivity, and back exits the app.
 */
package com.jaltalor.game;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.AppResources;

import com.StringDecoder;
import com.petterp.floatingx.FloatingX;
import com.petterp.floatingx.assist.helper.FxAppHelper;
import com.jaltalor.ads.AdCallback;
import com.jaltalor.ads.AdKeys;
import com.jaltalor.ads.AdManager;
import com.jaltalor.ads.AdSwitches;
import com.jaltalor.appkit.FileLogger;
import com.jaltalor.appkit.HandlerQueue;

public class AActivity extends UnityPlayerActivity {
    protected Dialog privacyDialog, exitDialog;
    protected ImageView splashImage;
    protected ImageView skipButton, floatingIcon;
    protected View overlayView, adSkipView;
    protected HandlerQueue uiHandler;

    // 跳过按钮与开屏图的延迟(毫秒)
    protected long skipDelay = 10000;
    /**
     * Also read by onResume: onAdFinished sets it to 0, so a zero value means the launch has
     * finished and any splash still showing must be hidden.
     */
    protected long splashDelay = 2000;

    protected boolean paused = false;
    /**
     * Set in onStop and consumed by onResume, which then re-adds overlayView to the player.
     */
    protected boolean stopped = false;
    /**
     * Guards onAdFinished so AdManager's refresh loop starts at most once, although onAdFinished
     * can run several times.
     */
    protected boolean launchFinished = false;
    protected boolean launchStarted = false;

    protected int adState = 0;

    /**
     * Shares one counter between show and result callbacks to decide whether to retry the launch
     * ad once or to end the launch.
     */
    private final AdCallback adListener = new AdCallback() {
        // Incremented on every show, error and close, not on clicks.
        private int clickCount = 0;

        // Only the first result, and only when C11 is enabled, retries by showing the launch ad
        // again with this same listener; every later result ends the launch.
        private void handleAdResult() {
            if (clickCount++ == 0 && AdSwitches.AdGateConfig.isC11Enabled()) {
                AdManager.getInstance().showLaunchAd(this);
            } else {
                AActivity.this.onAdFinished();
            }
        }

        @Override
        public void onAdError(int errorCode, String message) {
            handleAdResult();
        }

        @Override
        public void onAdClose() {
            handleAdResult();
        }

        @Override
        public void onAdShow() {
            // Trace: the first ad shows (0 to 1, nothing happens), then closes (1 to 2), which
            // ends the launch. If the first ad errors (0 to 1) and is retried, the retry's show (1
            // to 2) ends the launch at once and its close ends it again.
            if (clickCount++ > 0) {
                AActivity.this.onAdFinished();
            }
        }

        @Override public void onAdClick() {}

        @Override public void onAdReward() {}
    };

    /* 记录请求的方向，并始终强制横屏 */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The requested value is only logged; the next line replaces it, so every request,
        // portrait included, ends as landscape.
        FileLogger.info(StringDecoder.decode(new byte[]{}, "") + requestedOrientation);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main-looper handler for all delayed launch steps and for the exit dialog's delayed
        // resume.
        uiHandler = new HandlerQueue(Looper.getMainLooper());

        // AdManager is given the activity before setupOverlay attaches to it.
        AdManager.getInstance().setActivity(this);
        setupOverlay();
    }

    private void setupOverlay() {
        // Inflated without a parent and added to the Unity player further down; its three child
        // views are looked up by id.
        overlayView = LayoutInflater.from(getApplicationContext()).inflate(AppResources.LayoutResources.layoutItemRow, null);

        // Mode 2 hands the overlay itself to AdManager, while other modes attach only the
        // activity.
        if (App.adMode == 2) {
            AdManager.getInstance().attachWithView(this, overlayView);
        } else {
            AdManager.getInstance().attach(this);
        }

        adSkipView = overlayView.findViewById(AppResources.IdResources.viewToolbar);
        splashImage = overlayView.findViewById(AppResources.IdResources.viewGutter);
        skipButton = overlayView.findViewById(AppResources.IdResources.viewSpacer);

        skipButton.setImageResource(AppResources.DrawableResources.drawableIconSecondary);
        splashImage.setImageResource(AppResources.DrawableResources.drawableIconPrimary);

        skipButton.setOnClickListener(this::onExitClick);
        mUnityPlayer.addViewToPlayer(overlayView, false);

        if (App.adMode == 2) {
            configureFloatingWindow();

            splashImage.setVisibility(View.VISIBLE);
            if (AdSwitches.AdGateConfig.getSupported()) {
                // After splashDelay (2000 ms) the launch ad is shown if AdGateConfig supports it;
                // otherwise the launch finishes without an ad.
                uiHandler.postDelayed(this::showLaunchAd, splashDelay);
            } else {
                uiHandler.postDelayed(this::onAdFinished, splashDelay);
            }
        } else if (App.adMode == 1) {
            configureFloatingWindow();

            splashImage.setVisibility(View.VISIBLE);

            // Mode 1 shows no ad. After 4000 ms (splashDelay plus 2000) the splash is hidden and
            // the skip button shown, without calling onAdFinished, so the refresh loop is not
            // started on this path.
            uiHandler.postDelayed(this::onDelayElapsed, splashDelay + 2000);
        } else {
            // Any other mode finishes at once, which also starts the refresh loop.
            onAdFinished();
            hideFloatingIcon();
        }
    }

    private void onExitClick(View v) {
        showExitDialog();
    }

    private void showLaunchAd() {
        // Results arrive in adListener, which chooses between a retry and onAdFinished.
        AdManager.getInstance().showLaunchAd(adListener);
        FileLogger.verbose(StringDecoder.decode(new byte[]{}, ""));
    }

    private void onDelayElapsed() {
        splashImage.setVisibility(View.GONE);

        showSkipButton();
    }

    /**
     * Installed under mainFloatTag only in modes 1 and 2; showFloatingIcon and hideFloatingWindows
     * check isInstalled before touching it.
     */
    private void configureFloatingWindow() {
        // 配置浮窗
        FloatingX.install(FxAppHelper.builder()
                .setContext(getApplicationContext())
                .setTag(AdKeys.mainFloatTag)
                .oQoOQOo(false)
                .setGravity(AdSwitches.FloatingWindowLayout.floatingWindowLayoutMode)
                .setOffsetY(AdSwitches.FloatingWindowLayout.getFloatingMarginPx())
                .setLayout(AppResources.LayoutResources.layoutFloating)
                .Qo0oOO0()
                .setMargins(0.0F, 0.0F, 0.0F, 0.0F)
                .build());
    }

    /**
     * Runs on every resume, looking up the icon view and setting its click listener again each
     * time.
     */
    private void showFloatingIcon() {
        // 只在广告模式时显示
        if (App.adMode != 1 && App.adMode != 2) return;

        if (FloatingX.isInstalled(AdKeys.mainFloatTag)) {
            View v = FloatingX.control(AdKeys.mainFloatTag).getView();
            if (v != null) {
                v.setVisibility(View.VISIBLE);

                floatingIcon = v.findViewById(AppResources.IdResources.viewIcon);
                floatingIcon.setOnClickListener(this::onFloatingIconClick);
            }
            FloatingX.control(AdKeys.mainFloatTag).show(this);
        }
    }

    private void onFloatingIconClick(View v) {
        showPrivacyDialog();
    }

    /**
     * Each of the two tags is hidden only if a window is installed under it.
     */
    private void hideFloatingWindows() {
        if (App.adMode != 1 && App.adMode != 2) return;

        if (FloatingX.isInstalled(AdKeys.mainFloatTag)) {
            FloatingX.control(AdKeys.mainFloatTag).hide(this);
        }

        if (FloatingX.isInstalled(AdKeys.extraFloatTag)) {
            FloatingX.control(AdKeys.extraFloatTag).hide(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLogger.info(StringDecoder.decode(new byte[]{}, ""));

        // After onStop the overlay is removed and added again; removing it first keeps the same
        // view from being added twice.
        if (stopped) {
            mUnityPlayer.removeViewFromPlayer(overlayView);
            mUnityPlayer.addViewToPlayer(overlayView, false);
            stopped = false;
        }

        // A splashDelay of 0 means onAdFinished already ran, so a splash left visible is hidden.
        if (splashImage != null && splashDelay == 0 && splashImage.getVisibility() == View.VISIBLE) {
            splashImage.setVisibility(View.GONE);
        }

        onResumeHook();
        showFloatingIcon();
        paused = false;
    }

    @Override
    protected void onPause() {
        FileLogger.info(StringDecoder.decode(new byte[]{}, ""));
        super.onPause();

        onPauseHook();
        hideFloatingWindows();
        paused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogger.info(StringDecoder.decode(new byte[]{}, ""));

        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacks(null);

        // 清理弹窗
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // Dialogs still on screen are dismissed so neither stays attached to the destroyed
        // activity.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back's ACTION_DOWN is handled, and it is consumed by returning true; its ACTION_UP
        // and all other keys go to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            FileLogger.error(StringDecoder.decode(new byte[]{}, ""));

            // The exit route depends on adMode: AdManager in mode 2, App in mode 1, otherwise the
            // process is killed outright.
            if (App.adMode == 2) {
                AdManager.getInstance().exitApp();
            } else if (App.adMode == 1) {
                App.getInstance().exitApp(this);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showPrivacyDialog() {
        // Returning early keeps repeated icon clicks from stacking dialogs; a dismissed dialog is
        // replaced by a new one.
        if (privacyDialog != null && privacyDialog.isShowing()) return;

        privacyDialog = new Dialog(this, AppResources.StyleResources.styleDialog);
        // Not cancelable, so back or outside touches leave it open; only the OK button closes it.
        privacyDialog.setCancelable(false);
        privacyDialog.setContentView(AppResources.LayoutResources.layoutDialog);

        TextView contentText = privacyDialog.findViewById(AppResources.IdResources.viewCaption);
        Button okButton = privacyDialog.findViewById(AppResources.IdResources.viewRoot);

        String privacyText = getResources().getString(AppResources.StringResources.stringAlertTitle);
        String linkText1 = getResources().getString(AppResources.StringResources.stringEmptyState);
        String linkText2 = getResources().getString(AppResources.StringResources.stringLoading);

        // Positions come from the first read of the text and are applied to the second; both reads
        // use the same string resource, so the positions match.
        int pos1 = privacyText.indexOf(linkText1);
        int pos2 = privacyText.indexOf(linkText2);

        SpannableString styledText = new SpannableString(getResources().getString(AppResources.StringResources.stringAlertTitle));

        // Each link phrase gets a color span and a LinkSpan over the same range; for example, a
        // phrase at index 10 with length 4 covers 10 to 14, end exclusive.
        styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, AppResources.ColorResources.colorLink)), pos1, pos1 + linkText1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new LinkSpan(getResources().getString(AppResources.StringResources.stringTitle)), pos1, pos1 + linkText1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, AppResources.ColorResources.colorLink)), pos2, pos2 + linkText2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new LinkSpan(getResources().getString(AppResources.StringResources.stringSave)), pos2, pos2 + linkText2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        contentText.setText(styledText);
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it,
        // LinkSpan.onClick never fires.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        okButton.setOnClickListener(this::dismissPrivacyDialog);
        privacyDialog.show();
        okButton.requestFocus();
    }

    private void dismissPrivacyDialog(View v) {
        privacyDialog.dismiss();
    }

    private void showExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) return;

        exitDialog = new Dialog(this, AppResources.StyleResources.styleDialog);
        exitDialog.setCancelable(false);
        exitDialog.setContentView(AppResources.LayoutResources.layoutMainScreen);

        TextView headingText = exitDialog.findViewById(AppResources.IdResources.viewTitle);
        // The heading resource is a format string filled with the number 12.
        headingText.setText(String.format(getResources().getString(AppResources.StringResources.stringAppName), 12));

        Button okButton = exitDialog.findViewById(AppResources.IdResources.viewRoot);
        okButton.setOnClickListener(this::dismissExitDialog);
        exitDialog.show();
        okButton.requestFocus();

        // One second after the dialog opens, the Unity player is resumed, whether or not the
        // dialog is still showing.
        uiHandler.postDelayed(this::resumeUnity, 1000);
    }

    private void dismissExitDialog(View v) {
        exitDialog.dismiss();
    }

    private void resumeUnity() {
        mUnityPlayer.resume();
    }

    /**
     * Can run more than once, since adListener may call it twice. Each call hides the splash and
     * shows the skip button again, but only the first starts the refresh loop.
     */
    protected void onAdFinished() {
        // 隐藏开屏图
        splashDelay = 0;
        splashImage.setVisibility(View.GONE);

        // 显示跳过按钮
        showSkipButton();

        // 只执行一次后续逻辑
        if (!launchFinished) {
            launchFinished = true;

            AdManager.getInstance().startRefreshLoop();
        }
    }

    private void showSkipButton() {
        // Each call posts its own switchToFloatingIcon, so after skipDelay (10 s) the button is
        // swapped for the floating icon; repeated calls post repeated swaps.
        skipButton.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(this::switchToFloatingIcon, skipDelay);
    }

    /**
     * An inner class so that onClick can start WActivity from this activity, passing linkTarget as
     * a string extra.
     */
    class LinkSpan extends ClickableSpan {
        String linkTarget;

        public LinkSpan(String target) {
            linkTarget = target;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(AActivity.this, WActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), linkTarget);
            startActivity(intent);
        }

        /**
         * The empty override drops ClickableSpan's default link color and underline, leaving the
         * ForegroundColorSpan set beside it to color the phrase.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    // 隐藏浮窗图标
    protected void hideFloatingIcon() {
        // floatingIcon is assigned only in showFloatingIcon, so before the first resume this does
        // nothing.
        if (floatingIcon != null) {
            floatingIcon.setVisibility(View.GONE);
        }
    }

    // 隐藏跳过按钮并显示浮窗图标
    protected void switchToFloatingIcon() {
        if (skipButton != null) {
            skipButton.setVisibility(View.GONE);
        }
        // floatingIcon stays null until showFloatingIcon finds the installed window's view.
        if (floatingIcon != null) {
            floatingIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty hooks for subclasses: onPause calls onPauseHook after super.onPause, and onResume
     * calls onResumeHook before showing the floating icon.
     */
    protected void onPauseHook() {}

    protected void onResumeHook() {}
}
