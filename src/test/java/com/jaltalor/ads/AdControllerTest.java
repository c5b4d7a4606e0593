/*
 * Robolectric tests for AdController's device report, event reporting and device id. Each test
 * runs from a freshly reset app, with MainActivity launched in mode 0. Because these paths fail
 * inside Rc4Codec, the tests show how far each one gets from the class at the top of the thrown
 * stack and from the state left behind.
 */
package com.jaltalor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.jaltalor.appkit.AppHelper;
import com.jaltalor.appkit.Rc4Codec;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device report, config fetch and event report stop at the RC4 key, which the code hides
 * (empty here): Rc4Codec finds no key schedule and fails before any request is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = TestSupport.launch(0);
    }

    /**
     * Requires the failure to start inside Rc4Codec itself, not in a caller, and to be a
     * NullPointerException.
     */
    private static void assertStopsAtTheHiddenKey(Throwable thrown) {
        assertTrue(thrown instanceof NullPointerException);
        assertEquals(Rc4Codec.class.getName(), thrown.getStackTrace()[0].getClassName());
    }

    @Test
    public void deviceReportWithoutOaidStopsAtTheHiddenKey() {
        // With no OAID, the report runs and fails at once on the calling thread; the device id it
        // settles on stays the same across calls.
        assertStopsAtTheHiddenKey(assertThrows(RuntimeException.class, () -> AdController.initAdConfig(activity)));
        String guid = AdController.getDeviceId();
        assertEquals(guid, AdController.getDeviceId());
    }

    @Test
    public void deviceReportAsksTheOaidServiceFirst() throws Exception {
        // With an OAID available, the report first asks the OAID service and continues later, so
        // nothing throws here.
        DeviceID.phoneOaid = "oaid-7";
        AdController.initAdConfig(activity);
        Throwable thrown = null;
        // Polls up to 250 times at 20 ms each, about 5 s, running main-looper tasks until the
        // report's posted work throws.
        for (int i = 0; i < 250 && thrown == null; i++) {
            Thread.sleep(20);
            try {
                ShadowLooper.idleMainLooper();
            } catch (RuntimeException e) {
                thrown = e;
            }
        }
        assertStopsAtTheHiddenKey(thrown);
        // The fetched OAID is saved to prefs, copied to AdSwitches and used as the device id
        // before the report fails.
        assertEquals("oaid-7", AppHelper.getStringPref(AdKeys.OAID_KEY));
        assertEquals("oaid-7", AdSwitches.oaid);
        assertEquals("oaid-7", AdController.getDeviceId());
        // with an id stored, the report goes straight on
        assertStopsAtTheHiddenKey(assertThrows(RuntimeException.class, () -> AdController.initAdConfig(activity)));
    }

    @Test
    public void eventReportOnlyLogsUnlessConfigAndC01AllowIt() {
        // Counted before any call, so the check below passes only if these calls logged something.
        int logs = ShadowLog.getLogs().size();
        AdController.reportEvent("jl", 1);
        TestSupport.validConfig();
        AdController.reportEvent("jl", 2, "no ad");
        AdController.logEvent("jl", 3, "no fill");
        AdController.logDetail("jl", 4, "m", "n");
        assertTrue(ShadowLog.getLogs().size() > logs);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("jl3no fill")));
        // Setting c01 on a valid config turns the log-only path into a real report, which then
        // stops in Rc4Codec.
        AdController.adResponse.data.c01 = 1;
        assertStopsAtTheHiddenKey(assertThrows(RuntimeException.class, () -> AdController.reportEvent("jl", 1)));
    }
}
