/*
 * Runs WebSocketCase against the SdkServer local server. The SDK config step first fills
 * Constant.WEBSOCKET_URL; the case then logs in and opens the pay socket, and the first message it
 * receives arrives as an EventBus event. The server records every request, so afterwards the test
 * reads the login body and the socket-upgrade path from it.
 */
package com.sp.sdk.aotutest.mcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.plugin.interfaces.Event;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.RecordedRequest;
import stubserver.SdkServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class WebSocketCaseTest {
    private SdkServer server;

    public static class Subscriber {
        /**
         * A copy-on-write list, because socket events are added on another thread while the test
         * thread polls and reads the list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(Event event) {
            events.add(event.getType() + "/" + event.getMsg());
        }
    }

    @Before
    public void setUp() {
        server = SdkServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Expects a non-empty list; here the last request is the socket upgrade, which is sent after
     * the login.
     */
    private static RecordedRequest last(List<RecordedRequest> requests) {
        return requests.get(requests.size() - 1);
    }

    /** Job: with no session kept the case logs in, opens the pay socket with the new session and posts the first message. */
    @Test
    public void logsInThenOpensThePaySocket() throws Exception {
        server.addAccount("demo_user", "PASSWORD_PLACEHOLDER");
        // Clearing both values forces the case to log in again and makes the wait below pass only
        // once the config step has set the address.
        Constant.sessionId = null;
        Constant.WEBSOCKET_URL = "";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's config step (domain discovery, then /sdk/config) sets the socket address
        MainController.getInstance().mGameActivity = activity;
        MasterAPI.getInstance().initSDKConfig(activity, 1, false, null);
        Await.until("the sdk config", () -> !Constant.WEBSOCKET_URL.isEmpty());
        Subscriber subscriber = new Subscriber();
        // Registered only after the config step, so the first recorded event is the socket message
        // rather than anything posted during init.
        EventBus.getDefault().register(subscriber);
        try {
            new WebSocketCase().startCase(activity);
            Await.until("the socket message", () -> !subscriber.events.isEmpty());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }

        assertEquals("webSocket/onMessage", subscriber.events.get(0));
        JSONObject login = server.requests(Constant.LOGIN).get(0);
        assertEquals("demo_user", login.getString("username"));
        RecordedRequest upgrade = last(server.recordedRequests());
        // The upgrade path carries the new session as 32 lowercase hex digits, followed by an
        // empty order_id.
        assertTrue(upgrade.getPath(), upgrade.getPath().matches("/pay/order/socket_connect\\?session_id=[0-9a-f]{32}&order_id="));
    }
}
