/*
 * Exercises OkHttp's request methods against the local SdkServer, collecting every callback into
 * results. onSuccess also records which looper it ran on: it stores the body only when it runs on
 * the main looper. One test decrypts what postApi sent and checks the fields ParamsGenerate adds
 * to the caller's own. The other test checks that an unreachable host and an unknown page both end
 * in onFailure.
 */
package com.sp.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.AESEncryptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.RecordedRequest;
import stubserver.SdkServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class OkHttpTest {
    private Application app;
    private SdkServer server;
    /**
     * Written by the HTTP callbacks and read by the polling wait, so a CopyOnWriteArrayList is
     * used.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final OKHttpCallback<Object> callback = new OKHttpCallback<Object>() {
        @Override
        public void onSuccess(String body, Object tag) {
            // A success off the main looper stores a marker string instead of the body, so
            // answer()'s JSON parse fails and the test does too.
            results.add(Looper.myLooper() == Looper.getMainLooper() ? body : "not on the main looper");
        }

        @Override
        public void onFailure(Exception e) {
            results.add(e);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = SdkServer.start(app);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Waits for the first callback and parses it as JSON. If that callback was a failure, the
     * stored Exception makes the String cast throw.
     */
    private JSONObject answer() throws Exception {
        Await.until("an answer", () -> !results.isEmpty());
        return new JSONObject((String) results.get(0));
    }

    /** Job: ParamsGenerate + postApi: the server gets POST /1<iv> whose data decrypts to the uri and every field sent. */
    @Test
    public void postApiSendsParamsEncryptedWithTheClientKey() throws Exception {
        ParamsGenerate params = new ParamsGenerate(app);
        params.put("nickname", "玩家一号");
        OkHttp.getInstance(app).postApi(Constant.DEVICE_ACTIVE, params, callback);

        assertEquals(0, answer().getInt("status"));
        RecordedRequest request = server.recordedRequests().get(0);
        assertEquals("POST", request.getMethod());
        // The path is "/1" followed by 16 lowercase hex characters; substring(2) below takes those
        // 16 characters as the IV for decryption.
        assertTrue(request.getPath(), request.getPath().matches("/1[0-9a-f]{16}"));
        // The body is form-encoded as data=value; the prefix is stripped and the value URL-decoded
        // before it is decrypted.
        String data = URLDecoder.decode(request.getBody().readUtf8().replaceFirst("^data=", ""), "UTF-8");
        // Decrypting with the client key and the IV from the path yields JSON with the endpoint
        // under "uri" and the sent fields under "_POST".
        JSONObject payload = new JSONObject(AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), request.getPath().substring(2), data));
        assertEquals("/sdk/device_active", payload.getString("uri"));
        JSONObject fields = payload.getJSONObject("_POST");
        assertEquals(MasterAPI.getInstance().getGameParams().getGameId(), fields.getString("game_id"));
        assertEquals(MasterAPI.getInstance().getGameParams().getReferer(), fields.getString("channel"));
        assertEquals(MainSDK.getSdkBaseConfig().get("SDK_VERSION"), fields.getString("sdk_ver"));
        assertEquals("3", fields.getString("platform"));
        assertEquals(app.getPackageName(), fields.getString("app_pack"));
        assertEquals("玩家一号", fields.getString("nickname"));
        // The server's own record of the DEVICE_ACTIVE request must equal the decrypted fields
        // exactly, so client and server see the same payload.
        assertEquals(fields.toString(), server.requests(Constant.DEVICE_ACTIVE).get(0).toString());
    }

    @Test
    public void unreachableOrNon2xxGoesToOnFailure() {
        // The first call targets an address with no server on it. The second targets a path that
        // SdkServer.BASE does not serve.
        OkHttp.getInstance(app).get("http://127.0.0.1:18764/domain", new OkHttpParams(), callback);
        OkHttp.getInstance(app).post(SdkServer.BASE + "/no/such/page", new OkHttpParams(), true, callback);
        // Both failures are awaited together, and neither may land in results as a body.
        Await.until("two failures", () -> results.size() == 2);
        assertTrue(results.get(0) instanceof Exception);
        assertTrue(results.get(1) instanceof Exception);
    }
}
