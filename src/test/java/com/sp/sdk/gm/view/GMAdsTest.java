package com.sp.sdk.gm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.AdvertiseConfig;
import com.sp.sdk.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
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
    public void rewardVideoReportsTheRewardThenTheClose() {
        List<String> events = new ArrayList<>();
        SPGameController.getInstance().getRewardVideo(new RewardVideoCallback() {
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
        });
        Await.until("reward video closed", () -> events.size() == 2);
        assertEquals(Arrays.asList("result 0 视频观看完成", "close 广告页面已关闭"), events);
    }

    @Test
    public void bannerShowsInItsWindowAtThePercentOfTheScreenHeight() {
        BannerFloatManager.getInstance(activity).clean(); // a manager kept from another test's activity
        SPGameController.getInstance().getBanner(50);
        GMBanner banner = BannerFloatManager.getInstance(activity).floatLayout;
        Await.until("banner in its container", () -> ((ViewGroup) banner.getView()).getChildCount() == 1);
        assertTrue(banner.isAttachedToWindow());
        int height = CommonUtil.getHeightMetrics(activity);
        assertEquals(height * 50 / 100, ((WindowManager.LayoutParams) banner.getLayoutParams()).y);

        // outside 0..100 the banner goes to the bottom
        SPGameController.getInstance().getBanner(101);
        GMBanner bottom = BannerFloatManager.getInstance(activity).floatLayout;
        assertEquals(height, ((WindowManager.LayoutParams) bottom.getLayoutParams()).y);
    }

    @Test
    public void fullScreenVideoIsShownAndClosed() {
        ShadowLog.clear();
        SPGameController.getInstance().getFullScreenVideo();
        Await.until("full video closed", () -> logged("onFullVideoAdClosed"));
        assertTrue(logged("onFullVideoAdShow"));
    }

    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("CSJSDK").stream().anyMatch(item -> msg.equals(item.msg));
    }
}
