/*
 * Robolectric unit tests for the appkit helpers: the RC4/Base64 codec, the handler wrapper,
 * preference counters and app facts, the asset pixel reader, the network check, the logger and the
 * OAID fetcher. Each test stands alone and advances the main looper by hand where timing matters.
 */
package com.jaltalor.appkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.jaltalor.ads.AdResponse;
import com.jaltalor.game.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void rc4RoundTripsWithTheCallersKeyAndCharset() throws Exception {
        // Any key and charset the caller gives round-trip; a different key yields different text,
        // and null input gives null.
        String sealed = Rc4Codec.encryptToBase64("{\"code\":200,\"名\":1}", "secret", "UTF-8");
        assertNotEquals("{\"code\":200,\"名\":1}", sealed);
        assertEquals("{\"code\":200,\"名\":1}", Rc4Codec.decryptFromBase64(sealed, "secret", "UTF-8"));
        assertNotEquals("{\"code\":200,\"名\":1}", Rc4Codec.decryptFromBase64(sealed, "other", "UTF-8"));
        assertNull(Rc4Codec.encryptToBase64(null, "secret", "UTF-8"));
        // without a charset both ways take the default one
        assertEquals("plain", Rc4Codec.decryptFromBase64(Rc4Codec.encryptToBase64("plain", "secret", null), "secret", null));
    }

    @Test
    public void handlerQueueRunsPostsAndMessagesUntilRemoved() {
        List<String> seen = new ArrayList<>();
        // Messages go to the given lambda and posts run their own code, all on the main looper.
        HandlerQueue queue = new HandlerQueue(Looper.getMainLooper(), (Message msg) -> seen.add("what " + msg.what));
        queue.post(() -> seen.add("post"));
        queue.postDelayed(() -> seen.add("delayed"), 100);
        queue.sendEmptyDelayed(1, 50);
        queue.sendEmptyDelayed(2, 50);
        // Only message 2 is removed, so message 1 still runs at 50 ms.
        queue.removeMessages(2);
        // At 50 ms, the immediate post and message 1 have run; the 100 ms post is still waiting.
        idle(50);
        assertEquals(Arrays.asList("post", "what 1"), seen);
        idle(50);
        assertEquals(Arrays.asList("post", "what 1", "delayed"), seen);
        queue.postDelayed(() -> seen.add("late"), 10);
        queue.sendDelayed(Message.obtain(null, 3), 10);
        // As the size check shows, a null argument drops both the pending post and the pending
        // message.
        queue.removeCallbacks(null);
        idle(20);
        assertEquals(3, seen.size());
        // a posted runnable is cancelled by itself, and leaves the others
        Runnable cancelled = () -> seen.add("cancelled");
        queue.postDelayed(cancelled, 10);
        queue.postDelayed(() -> seen.add("kept"), 10);
        queue.removeCallbacks(cancelled);
        idle(20);
        assertEquals(Arrays.asList("post", "what 1", "delayed", "kept"), seen);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void appHelperKeepsCountersPrefsAndAppFacts() {
        // 41 incremented once gives 42; an unknown counter reads as 0 and an unknown string pref
        // as empty.
        AppHelper.setCounter("jl_counter", 41);
        AppHelper.incrementCounter("jl_counter");
        assertEquals(42, AppHelper.getCounter("jl_counter"));
        assertEquals(0, AppHelper.getCounter("none"));
        AppHelper.setStringPref("ufrom", "store");
        assertEquals("store", AppHelper.getStringPref("ufrom"));
        assertEquals("", AppHelper.getStringPref("none"));
        // xhdpi has density 2, so 10 dp is 20 px.
        assertEquals(20, AppHelper.dpToPx(App.getInstance(), 10f));
        assertEquals("1.0", AppHelper.getVersionName());
        assertEquals(1, AppHelper.getVersionCode());
        // fromJson2 maps access_token to accessToken and adlist to its nested ids; empty input
        // returns null.
        AdResponse rsp = AppHelper.fromJson2("{\"code\":200,\"access_token\":\"t\",\"adlist\":{\"jl1\":\"j\"}}", AdResponse.class);
        assertEquals(200, rsp.code);
        assertEquals("t", rsp.accessToken);
        assertEquals("j", rsp.adlist.jl1);
        assertNull(AppHelper.fromJson2("", AdResponse.class));
        // the cache file's name is hidden (empty here): it names the files folder, which can't be written or read
        AppHelper.writeToFile("{\"code\":200}");
        assertNull(AppHelper.readFromFile());
    }

    @Test
    public void assetPixelReaderReadsANamedImage() {
        int[] pixels = AssetPixelReader.loadPixels(App.getInstance(), "red.png");
        assertEquals(64, pixels.length);
        assertEquals(0xFFC62828, pixels[63]);
        // A missing asset gives a one-element array holding 0 rather than null.
        assertArrayEquals(new int[]{0}, AssetPixelReader.loadPixels(App.getInstance(), "missing.png"));
        // an asset that is no image decodes to null, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertArrayEquals(new int[]{0}, AssetPixelReader.loadPixels(App.getInstance(), "privacy.html"));
    }

    @Test
    public void networkCheckAsksForAServiceByItsHiddenEmptyName() {
        // The call throws NullPointerException before it can report connectivity.
        assertThrows(NullPointerException.class, () -> NetworkUtils.isNetworkConnected(App.getInstance()));
    }

    @Test
    public void fileLoggerReachesTheLogAndTheScreen() {
        int before = ShadowLog.getLogs().size();
        FileLogger.verbose("v");
        FileLogger.debug("d");
        FileLogger.info("i");
        FileLogger.warn("w");
        FileLogger.error("e");
        List<Integer> levels = new ArrayList<>();
        // Collects each log level once, in order of first use; the five calls must map to the five
        // Android levels in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(before, ShadowLog.getLogs().size())) {
            if (!levels.contains(item.type)) {
                levels.add(item.type);
            }
        }
        assertEquals(Arrays.asList(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), levels);
        // showToast both shows the text and logs it, as the second-to-last log entry.
        FileLogger.showToast("shown");
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 2).msg.contains("shown"));
    }

    @Test
    public void oaidFetcherAnswersSuccessAndFailure() throws Exception {
        // Slot 0 takes the success answer and slot 1 the failure, so the order in which the two
        // fetches finish doesn't matter.
        String[] answers = new String[2];
        CountDownLatch done = new CountDownLatch(2);
        OaidFetcher.OaidCallback callback = new OaidFetcher.OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                answers[0] = oaid;
                done.countDown();
            }

            @Override
            public void onFailure(String errorMessage) {
                answers[1] = "failed";
                done.countDown();
            }
        };
        // The first fetch runs with no OAID and must fail; the second gets oaid-1 and must
        // succeed.
        DeviceID.phoneOaid = null;
        new OaidFetcher().fetchOaid(App.getInstance(), callback);
        DeviceID.phoneOaid = "oaid-1";
        new OaidFetcher().fetchOaid(App.getInstance(), callback);
        // Waits up to 5 s because both answers may arrive later, after the calls return.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Cleared so later tests start without an OAID.
        DeviceID.phoneOaid = null;
        assertArrayEquals(new String[]{"oaid-1", "failed"}, answers);
    }
}
