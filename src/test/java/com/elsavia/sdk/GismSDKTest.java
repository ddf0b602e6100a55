/*
 * Checks end to end that the SDK, once initialised with an app config, turns lifecycle and
 * business events into one JSON upload. A device id written into secure settings gives a known
 * value, which is then expected both from the oaid callback and in the upload header. A mock web
 * server on a fixed local port captures the request, so the upload is only seen if the SDK posts
 * to that port. Events are recorded through the static API in launch, pay, register, custom,
 * upgrade and exit order. The body's event array is then searched for each event's
 * backtick-separated key=value line.
 */
package com.elsavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.elsavia.sdk.event.CustomGismEvent;
import com.elsavia.sdk.event.PayGismEvent;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GismSDKTest {

    @Test
    public void eventsRecordedAfterInitReachTheUploadEndpoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds ANDROID_ID with a known value; the oaid and the did header field are both compared
        // against it below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        MockWebServer server = LocalServer.start(18767);
        // A single 200 is queued for the one upload this test waits for.
        server.enqueue(new MockResponse().setResponseCode(200));
        try {
            GismSDK.init(GismConfig.newBuilder(app).appID("uc_1").appName("Game").appChannel("ch_a").build());
            String[] oaid = new String[1];
            // The assertion right after this call reads the array, so the callback must already
            // have run when getOaid returns.
            GismSDK.getOaid(id -> oaid[0] = id);
            assertEquals("dev-42", oaid[0]);

            GismSDK.onLaunchApp();
            // The casts are needed because the shared builder methods used before them return a
            // type without moneyType or build for this event; the cast restores the event's own
            // builder.
            GismSDK.onEvent(((PayGismEvent.Builder) GismEventBuilder.onPayEvent().isPaySuccess(true)
                    .payAmount(6f).payChannelName("ch_a").putKeyValue("order_id", "o1")).moneyType("RMB").build());
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType("def").build());
            GismSDK.onEvent(((CustomGismEvent.Builder) GismEventBuilder.onCustomEvent().action("LOGIN")
                    .putKeyValue("username", "u1")).build());
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent().level(3).build());
            // The request is awaited only after exit, and the exit event is expected inside it, so
            // all six events must arrive in the same upload.
            GismSDK.onExitApp();

            // takeRequest returns null if nothing arrives within 10 seconds, and assertNotNull
            // turns that into a named failure.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("upload expected", request);
            assertEquals("/gism/upload", request.getPath());
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            JSONObject header = body.getJSONObject("header");
            assertEquals("uc_1", header.getString("appid"));
            assertEquals("ch_a", header.getString("channel"));
            assertEquals("dev-42", header.getString("did"));
            assertTrue(header.has("sign"));
            // The whole array is matched as text, so each expected line only has to appear as a
            // substring. Key order within a line does matter: after ev_ac the keys run
            // alphabetically, e.g. amount, currency, ev_ct, order_id, pay_channel, success, with
            // ev_vl last.
            String events = body.getJSONArray("events").toString();
            for (String part : new String[]{"ev_ac=launch`ev_ct=app`first=1`ev_vl=1`",
                    "ev_ac=pay`amount=6.0`currency=RMB`ev_ct=biz`order_id=o1`pay_channel=ch_a`success=1`ev_vl=1`",
                    "ev_ac=register`ev_ct=biz`success=1`type=def`", "ev_ac=LOGIN`ev_ct=custom`username=u1`",
                    "ev_ac=upgrade`ev_ct=biz`level=3`", "ev_ac=exit`"}) {
                assertTrue(part + " in " + events, events.contains(part));
            }
        } finally {
            // Shut down in finally so the fixed port is released even when an assertion fails;
            // TagentManagerTest binds the same port.
            server.shutdown();
        }
    }
}
