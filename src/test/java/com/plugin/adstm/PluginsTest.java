/*
 * Drives the ad-reporting plug-ins BdAD, GdtAD, JrttAD, KsAd and UCAD under Robolectric and checks
 * up to three outputs of each call: the lines written to the Android log, the Event objects posted
 * on the default EventBus, and, for JrttAD, the HTTP requests a local MockWebServer receives. A
 * Collector is registered on the bus before each test and removed after it, and the log helper
 * reads back what ShadowLog captured for one tag. The last test feeds raw log messages to
 * handleLogAction and reads the counters and flags it stores in the CommonUtils.PREFS preferences
 * file.
 */
package com.plugin.adstm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.plugin.interfaces.Event;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.XPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import testsupport.Await;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginsTest {

    /**
     * Subscriber that flattens every posted Event to "type/msg" in arrival order, so a test can
     * compare the whole sequence with one assertEquals.
     */
    public static class Collector {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void on(Event event) {
            events.add(event.getType() + "/" + event.getMsg());
        }
    }

    private Application app;
    /**
     * JUnit builds a new test instance for each test, so each test's list starts empty.
     */
    private final Collector bus = new Collector();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(bus);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide, so a collector left registered would keep receiving the
        // events of later tests.
        EventBus.getDefault().unregister(bus);
    }

    /**
     * Joins every message ShadowLog captured for the tag, one per line, so a single contains check
     * can match several consecutive messages.
     */
    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void baiduAndGdtReportPayAndPostTheirEvents() throws Exception {
        BdAD bd = new BdAD();
        bd.init(app);
        // An amount of 6.0 is reported as purchase_money 600 beside the order fields, that is, the
        // amount times 100.
        bd.upPay(6.0, json("{\"order_id\":\"o1\"}"));
        assertTrue(log("BaiduAction"), log("BaiduAction").contains("logAction PURCHASE {\"order_id\":\"o1\",\"purchase_money\":600"));
        // This register call leaves no REGISTER line and posts no event; the final event list
        // holds three upPay entries only.
        bd.upRegister("t", "u1", false, null);
        assertFalse(log("BaiduAction").contains("REGISTER"));

        GdtAD gdt = new GdtAD();
        gdt.init(app);
        // 6.4 gives value 600 and 6.5 gives 700, so the amount is rounded half up to a whole unit
        // before being multiplied by 100.
        gdt.upPay(6.4, json("{}"));
        gdt.upPay(6.5, json("{}"));
        String gdtLog = log("GDTAction");
        assertTrue(gdtLog, gdtLog.contains("logAction PURCHASE {\"value\":600}"));
        assertTrue(gdtLog, gdtLog.contains("logAction PURCHASE {\"value\":700}"));
        assertEquals(List.of("upPay/upPay", "upPay/upPay", "upPay/upPay"), bus.events);
    }

    @Test
    public void toutiaoReportsToAppLogAndToTheMarketBackend() throws Exception {
        // The plug-in's backend requests go to a fixed local port, so the mock server must listen
        // on exactly 18767; one 200 response is queued for each expected request, active and pay.
        MockWebServer server = LocalServer.start(18767);
        try {
            server.enqueue(new MockResponse().setResponseCode(200));
            server.enqueue(new MockResponse().setResponseCode(200));
            JrttAD jrtt = new JrttAD();
            jrtt.init(app);
            jrtt.upActive(json("{\"isUpMkt\":true}"));
            assertTrue(log("AppLog").contains("init appId=100001 channel=sp_jrtt"));
            RecordedRequest active = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/mkt/active", active.getPath());
            // The active upload completes asynchronously and then stores data_active, so waiting
            // for it makes the second upActive find the flag set; that is why only one /mkt/active
            // request arrives.
            Await.until("data_active", () -> XPreferenceUtil.getPreference(app, "data_active", false));
            jrtt.upActive(json("{\"isUpMkt\":true}"));

            // An amount of 0.5 is skipped entirely: no purchase line, no /mkt/pay request and no
            // event, since the final list holds only one upPay.
            jrtt.upPay(0, json("{\"order_id\":\"o0\",\"amount\":\"0.5\",\"isUpMkt\":true}"));
            assertFalse("amounts under 1 are not reported", log("AppLog").contains("event:purchase"));
            jrtt.upPay(0, json("{\"order_id\":\"o2\",\"amount\":\"9.99\",\"isUpMkt\":true}"));
            // 9.99 is logged as currency_amount=9, so the amount is truncated to a whole number,
            // while the backend request still carries order o2.
            assertTrue(log("AppLog").contains("event:purchase") && log("AppLog").contains("currency_amount=9"));
            RecordedRequest pay = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/mkt/pay", pay.getPath());
            assertEquals("o2", new JSONObject(pay.getBody().readUtf8()).getString("order_id"));
            // A 300 ms poll that returns null shows that no further request, here a second
            // /mkt/active, was sent.
            assertNull("active is sent once", server.takeRequest(300, TimeUnit.MILLISECONDS));
            assertEquals(List.of("upActive/upActive", "upActive/upActive", "upPay/upPay"), bus.events);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void kuaishouReportsGameDataByType() throws Exception {
        // The constructor's channel string shows up in the init line as channel=ch_k.
        KsAd ks = new KsAd("ch_k");
        ks.init(app);
        ks.upActive(null);
        ks.upGameData(json("{\"roleName\":\"r1\",\"dataType\":1}"));
        ks.upGameData(json("{\"roleName\":\"r1\",\"dataType\":2}"));
        ks.upGameData(json("{\"roleName\":\"r1\",\"dataType\":3,\"level\":\"7\"}"));
        ks.upGameData(json("{\"roleName\":\"r1\",\"dataType\":4}"));
        ks.upGameData(json("{\"roleName\":\"r1\",\"dataType\":3,\"level\":\"x\"}"));
        ks.upGameData(json("{\"dataType\":1}"));
        // Because log() joins messages with newlines, this one check pins both the content and the
        // order of the init, active, create-role, server and upgrade lines for data types 1, 2 and
        // 3.
        String ksLog = log("TurboAgent");
        assertTrue(ksLog, ksLog.contains("init appId=ks_70001 appName=SpGame channel=ch_k\nEVENT_ACTIVE\n"
                + "EVENT_GAME_CREATE_ROLE role=r1\nEVENT_GAME_SERVER type=DedicatedServer\nEVENT_GAME_UPGRADE_ROLE level=7\n"));
        // A non-numeric level is not logged as an upgrade; only four of the six game-data calls
        // post an event, so two are dropped before reaching the bus.
        assertFalse(ksLog.contains("level=x"));
        assertEquals(List.of("upActive/upActive", "upGameData/upGameData", "upGameData/upGameData",
                "upGameData/upGameData", "upGameData/upGameData"), bus.events);
    }

    @Test
    public void ucReportsThroughGism() throws Exception {
        UCAD uc = new UCAD("ch_u");
        uc.init(app);
        uc.upActive(null);
        // With an amount field, the string "6" is reported as 6.0; without one, the money argument
        // 8 is used and reported as 8.0.
        uc.upPay(6, json("{\"order_id\":\"o9\",\"amount\":\"6\"}"));
        uc.upPay(8, json("{\"order_id\":\"o10\"}")); // no amount in the data: the money argument
        uc.uplevel(null, "5");
        // Only the numeric level reaches the upgrade record, and only one uplevel event is posted;
        // upLogin posts none.
        uc.uplevel(null, "five");
        uc.upLogin("phone", "u1", true);
        assertTrue(log("UCAD").contains("UC支付已上报: o9"));
        // The records appear in the log asynchronously, so the test polls the log instead of
        // asserting right away.
        Await.until("events recorded by Gism", () -> log("TagentModel").contains("ev_ac=pay`amount=6.0`")
                && log("TagentModel").contains("ev_ac=pay`amount=8.0`")
                && log("TagentModel").contains("ev_ac=upgrade`ev_ct=biz`level=5`")
                && log("TagentModel").contains("ev_ac=LOGIN`ev_ct=custom`type=phone`username=u1`"));
        assertEquals(List.of("upActive/upActive", "upPay/upPay", "upPay/upPay", "upGameData/uplevel"), bus.events);
    }

    @Test
    public void logMessagesDriveCountersAndFlags() {
        // Every plug-in writes to this one preferences file, so counters from different plug-ins
        // are read side by side here.
        SharedPreferences sp = app.getSharedPreferences(CommonUtils.PREFS, Context.MODE_PRIVATE);
        new BdAD().handleLogAction(app, "logAction REGISTER 行为上报成功");
        new KsAd("c").handleLogAction(app, "report log success EVENT_PAY");
        new KsAd("c").handleLogAction(app, "EVENT_PAY");
        new UCAD("c").handleLogAction(app, "ev_ac=pay`success=0`");
        // Of the three pay-related messages above, exactly one is counted, and the register
        // message is counted once.
        assertEquals(1, sp.getInt("register_times", 0));
        assertEquals(1, sp.getInt("purchase_times", 0));

        GdtAD gdt = new GdtAD();
        // START_APP without the success text changes nothing; the success message both increments
        // active_times and sets active.
        gdt.handleLogAction(app, "START_APP");
        gdt.handleLogAction(app, "LogAction success START_APP");
        assertEquals(1, sp.getInt("active_times", 0));
        assertTrue(sp.getBoolean("active", false));

        // Clearing the file lets the JrttAD checks start from zero counters and unset flags.
        sp.edit().clear().commit();
        JrttAD jrtt = new JrttAD();
        jrtt.handleLogAction(app, "sender worked:success.");
        jrtt.handleLogAction(app, "sender worked:success. event:purchase");
        assertEquals(2, sp.getInt("jrtt_data_times", 0));
        // The second message matched both the success and the purchase text, yet only the counter
        // moved, so the purchase check runs only when the success check fails.
        assertFalse("checks are exclusive", sp.getBoolean("purchase", false));
        jrtt.handleLogAction(app, "event:purchase");
        assertTrue(sp.getBoolean("purchase", false));
        // A failed send resets jrtt_data_times to 0 rather than decrementing it; the default of -1
        // in the read tells a stored 0 apart from a missing key.
        jrtt.handleLogAction(app, "sender worked:false");
        assertEquals(0, sp.getInt("jrtt_data_times", -1));
    }
}
