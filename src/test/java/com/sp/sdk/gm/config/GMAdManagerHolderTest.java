/*
 * Checks that a reward video request fails until the SDK's own init has set up the mediation ad
 * SDK, and plays through once it has. A local SdkServer is started before the test and shut down
 * after it. The test calls getRewardVideo once before SPGameController.onCreate and once after it.
 * Each call's callbacks are recorded as strings through recorder, so each whole sequence can be
 * asserted at once.
 */
package com.sp.sdk.gm.config;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.AdvertiseConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SdkServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class GMAdManagerHolderTest {
    private SdkServer server;

    @Before
    public void setUp() {
        server = SdkServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void anAdLoadsOnlyAfterTheSdkInitInitializedTheAdSdk() {
        // Initializing GMMediationAdSdk with a null config leaves it without the SDK's ad config,
        // so the first request below must answer with error 40001 and no result.
        GMMediationAdSdk.initialize(RuntimeEnvironment.getApplication(), null); // as in a fresh process
        List<String> before = new ArrayList<>();
        SPGameController.getInstance().getRewardVideo(recorder(before));
        Await.until("load answer", () -> !before.isEmpty());
        assertEquals(Collections.singletonList("error 40001"), before);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // kept is compared by reference in the wait below. Without it, a config that an earlier
        // test left in MasterAPI would end the wait before this onCreate has loaded its own.
        AdvertiseConfig kept = MasterAPI.getInstance().getAdvertiseConfig(); // another test's, if any
        SPGameController.getInstance().onCreate(activity, null, 1, (code, msg) -> {
        });
        Await.until("SDK init with the ad config", () -> GMMediationAdSdk.configLoadSuccess()
                && MasterAPI.getInstance().getAdvertiseConfig() != kept);
        List<String> after = new ArrayList<>();
        SPGameController.getInstance().getRewardVideo(recorder(after));
        Await.until("reward video closed", () -> after.contains("close"));
        // The close comes after the result, which is why the wait is on "close" while the check is
        // on the first event, the result with code 0.
        assertEquals("result 0", after.get(0));
    }

    /**
     * Turns each callback into a short string appended to events, in arrival order; codes are kept
     * and messages dropped.
     */
    private static RewardVideoCallback recorder(List<String> events) {
        return new RewardVideoCallback() {
            @Override
            public void onResult(int code, String msg) {
                events.add("result " + code);
            }

            @Override
            public void onAdClose(String msg) {
                events.add("close");
            }

            @Override
            public void onError(int code, String msg) {
                events.add("error " + code);
            }
        };
    }
}
