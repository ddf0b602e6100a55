/*
 * Drives SPGameController's reward video, banner and full-screen video against the local SdkServer
 * after a real SDK init. setUp builds an activity, runs onCreate and waits for the ad config, so
 * every test starts with the mediation SDK ready. Each test makes one ad call and then waits for
 * its callbacks, window changes or log lines. The reward test also uses reflection on
 * GMRewardVideo's private fields to hand its listener an unverified reward directly, without
 * loading an ad.
 */
package com.sp.sdk.gm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.AdvertiseConfig;
import com.sp.sdk.utils.CommonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.SdkServer;
import testsupport.Await;

/** The game's ad calls (SPGameController) after the SDK init: reward video, banner, full-screen video. */
@RunWith(RobolectricTestRunner.class)
public class GMAdsTest {
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkServer.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Compared by reference below: a config left in MasterAPI by an earlier test must not end
        // the wait before this onCreate loads its own.
        AdvertiseConfig kept = MasterAPI.getInstance().getAdvertiseConfig(); // another test's, if any
        SPGameController.getInstance().onCreate(activity, null, 1, (code, msg) -> {
        });
        Await.until("SDK init with the ad config", () -> GMMediationAdSdk.configLoadSuccess()
                && MasterAPI.getInstance().getAdvertiseConfig() != kept);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void rewardVideoReportsTheRewardThenTheClose() throws Exception {
        List<String> events = new ArrayList<>();
        RewardVideoCallback recorder = new RewardVideoCallback() {
            @Override
            public void onResult(int code, String msg) {
                events.add("result " + code + " " + msg);
            }

            @Override
            public void onAdClose(String msg) {
                events.add("close " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }
        };
        SPGameController.getInstance().getRewardVideo(recorder);
        Await.until("reward video closed", () -> events.size() == 2);
        // Exact order and text: first the result with code 0 and its message, then the close with
        // its message.
        assertEquals(Arrays.asList("result 0 视频观看完成", "close 广告页面已关闭"), events);

        // a reward that the ad network does not verify is not reported as earned
        events.clear();
        // A fresh GMRewardVideo is wired by hand: its callback field gets the same recorder and
        // initListener builds mGMRewardedAdListener, so onRewardVerify can be called directly.
        GMRewardVideo video = new GMRewardVideo(activity);
        field("rewardVideoCallback").set(video, recorder);
        video.initListener();
        ((GMRewardedAdListener) field("mGMRewardedAdListener").get(video)).onRewardVerify(new RewardItem(false, new HashMap<>()));
        // An empty list shows that neither onResult nor onError fired for the reward built with
        // false.
        assertEquals("[]", events.toString());
    }

    /**
     * Looks up a declared field of GMRewardVideo by name and makes it accessible. A renamed field
     * shows up here as NoSuchFieldException.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = GMRewardVideo.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void bannerShowsInItsWindowAtThePercentOfTheScreenHeight() {
        BannerFloatManager.getInstance(activity).clean(); // a manager kept from another test's activity
        // 50 is a percent of the screen height and sets the banner's vertical position.
        SPGameController.getInstance().getBanner(50);
        GMBanner banner = BannerFloatManager.getInstance(activity).floatLayout;
        // The ad view reaches the banner's container only after loading, so the wait is on that
        // single child before attachment and position are checked.
        Await.until("banner in its container", () -> ((ViewGroup) banner.getView()).getChildCount() == 1);
        assertTrue(banner.isAttachedToWindow());
        int height = CommonUtil.getHeightMetrics(activity);
        // Worked example: with a screen height of 1920 pixels, 50 gives y = 1920 * 50 / 100 = 960;
        // integer division drops any fraction.
        assertEquals(height * 50 / 100, ((WindowManager.LayoutParams) banner.getLayoutParams()).y);

        // outside 0..100 the banner goes to the bottom
        SPGameController.getInstance().getBanner(101);
        GMBanner bottom = BannerFloatManager.getInstance(activity).floatLayout;
        // 101 is outside 0..100, so y is the full screen height rather than 101 percent of it.
        assertEquals(height, ((WindowManager.LayoutParams) bottom.getLayoutParams()).y);
        // the new banner takes the first one's place in the window, and clean() takes it away
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.isAttachedToWindow());
        assertTrue(bottom.isAttachedToWindow());
        BannerFloatManager.getInstance(activity).clean();
        // Idled again so the removal done by clean() has happened before the last check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bottom.isAttachedToWindow());
    }

    @Test
    public void fullScreenVideoIsShownAndClosed() {
        // Clearing the log first keeps CSJSDK lines from earlier tests from matching the checks
        // below.
        ShadowLog.clear();
        SPGameController.getInstance().getFullScreenVideo();
        Await.until("full video closed", () -> logged("onFullVideoAdClosed"));
        assertTrue(logged("onFullVideoAdShow"));
    }

    /**
     * True if any message logged under the CSJSDK tag equals msg exactly.
     */
    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("CSJSDK").stream().anyMatch(item -> msg.equals(item.msg));
    }
}
