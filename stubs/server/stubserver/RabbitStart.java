package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavel.rabbit.MainActivity;
import com.sp.sdk.view.SPLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Await;

/**
 * Start command for Rabbit (README): starts the SDK server and the game page server stand-ins, launches
 * the web-game shell's MainActivity under Robolectric and lets it run its start (the logged-out page, SDK
 * init, the first-start permission notice confirmed as a player would, the SDK login dialog), then prints
 * the screen's texts and writes target/screenshots/rabbit.png. Run by name only (not part of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RabbitStart {

    @Test
    public void start() throws Exception {
        SdkServer sdk = SdkServer.start(RuntimeEnvironment.getApplication());
        GamePageServer pages = GamePageServer.start();
        try {
            // the player allows the phone and storage permissions the SDK asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Await.until("SDK permission notice", () -> find(ShadowDialog.getLatestDialog(), "确认并申请权限") != null);
            System.out.println("first start: the SDK's permission notice, confirmed");
            find(ShadowDialog.getLatestDialog(), "确认并申请权限").performClick();
            Await.until("SDK login dialog", () -> ShadowDialog.getLatestDialog() instanceof SPLogin
                    && ShadowDialog.getLatestDialog().isShowing());
            Screens.show(activity, "rabbit");
        } finally {
            pages.shutdown();
            sdk.shutdown();
        }
    }

    private static View find(Dialog dialog, String text) {
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
