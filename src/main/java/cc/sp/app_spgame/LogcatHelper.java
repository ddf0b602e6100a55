// SKELETON
package cc.sp.app_spgame;

import android.content.Context;

/**
 * Captures the app's logcat output to a file for the demo.
 */
public class LogcatHelper {
    private static LogcatHelper instance;

    private LogcatHelper(Context context) {
    }

    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    public void start() {
    }
}
