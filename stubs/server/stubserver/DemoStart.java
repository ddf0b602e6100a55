package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Await;

/**
 * Start command of the SDK demo screen (README, "Start the programs"): starts the SDK server
 * stand-in, launches cc.sp.app_spgame.MasterActivity and lets it run its start (SDK init), then
 * prints the screen and writes target/screenshots/demo.png. On a first start the SDK's permission
 * notice is on top and the init waits for it: that is shown as it is (demo.png); then the notice is
 * confirmed as a person would, the init ends with the role fields filled (demo-ready.png).
 * Not a test: names ending in "Start" are left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkServer server = SdkServer.start(app);
        try {
            // the person answers "allow" when the system asks for storage
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
            TextView roleName = activity.findViewById(com.sp.sdkmake.R.id.name);
            Await.until("the demo's start", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    || roleName.length() > 0);
            Screens.show(activity, "demo");
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
                notice.findViewById(XResourceUtil.getId(activity, "btn_ok")).performClick();
                Await.until("SDK init", () -> roleName.length() > 0);
                Screens.show(activity, "demo-ready");
            }
        } finally {
            server.shutdown();
        }
    }
}
