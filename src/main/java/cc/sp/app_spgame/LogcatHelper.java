package cc.sp.app_spgame;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.sp.sdk.plugin.AdSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Captures the app's logcat output to a file for the demo: a background thread reads this process's
 * device log (the logcat program) into files/logcat/logcat-yyyyMMdd.log and hands every line to the
 * attribution plug-ins (AdSystem.handleLogAction), which count their successful reports from those
 * lines. Where the device has no logcat, start() logs why and returns: the app goes on without it.
 */
public class LogcatHelper {
    /**
     * Set once by getInstance and never cleared, so the helper lives as long as the process.
     */
    private static final String TAG = "LogcatHelper";
    private static LogcatHelper instance;

    private final Context mContext;
    private Thread mReader;

    private LogcatHelper(Context context) {
        // The application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    /**
     * Starts the capture; while it runs, a second call does nothing.
     */
    public synchronized void start() {
        // A reader whose log has ended is no longer alive, so a call after that starts a new
        // capture.
        if (mReader != null && mReader.isAlive()) {
            return;
        }
        List<String> command = new ArrayList<>(Arrays.asList("logcat", "-v", "time"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // only this process: lines of an earlier run still in the buffer are not counted again
            command.add("--pid=" + Process.myPid());
        }
        final java.lang.Process logcat;
        try {
            // Error output of logcat is merged into the stream read, so its messages are written
            // and handed on like log lines.
            logcat = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException | SecurityException e) {
            // An IOException here means the program could not be run, for example where the device
            // has no logcat.
            Log.w(TAG, "log capture not started: " + e.getMessage());
            return;
        }
        // The date is taken once per start, so a capture running past midnight keeps writing to
        // the file of the day it began.
        final File file = new File(new File(mContext.getFilesDir(), "logcat"),
                "logcat-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    capture(mContext, logcat.getInputStream(), file);
                } finally {
                    // Ends the logcat process however reading stops, including an exception thrown
                    // by a plug-in.
                    logcat.destroy();
                }
            }
        }, TAG);
        // A daemon thread, so the capture never keeps the process from exiting.
        mReader.setDaemon(true);
        mReader.start();
    }

    /**
     * Appends each log line to the file and hands it to the plug-ins, until the log ends.
     */
    static void capture(Context context, InputStream log, File file) {
        // If the directory cannot be made, opening the file throws and the capture logs that and
        // stops.
        file.getParentFile().mkdirs();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(log, StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.write(line);
                out.write('\n');
                // Flushed on every line so the file stays current if the process is killed.
                out.flush();
                // Runs after the line is written; a runtime exception from here is not caught and
                // ends the capture.
                AdSystem.getInstance().handleLogAction(context, line);
            }
        } catch (IOException e) {
            Log.w(TAG, "log capture stopped: " + e.getMessage());
        }
    }
}
