/*
 * Keeps debug counters as small text files in one directory, each holding a single decimal number,
 * next to append-only log files. Callers read a count, add to it and write the result back; reads
 * and writes lock on the class. Until init sets the directory, every read yields 0 and every write
 * is dropped.
 */
package com.elsavia.tagent.monitor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Debug counters kept in files under files/gism_monitor: events recorded (on_event.log), events
 * saved to the store (save_file.log), events read for upload (get_file.log), plus log lines.
 * Does nothing (counts 0) before init.
 */
public class MonitorStats {

    private static File dir;

    /**
     * Must run before any counter works; the result of mkdirs is ignored, so a directory that
     * could not be made shows up only as later writes ending in the caught IOException.
     */
    public static synchronized void init(Context context) {
        dir = new File(context.getFilesDir(), "gism_monitor");
        dir.mkdirs();
    }

    public static int getEventCount() {
        return readCount("on_event.log");
    }

    public static int getSaveCount() {
        return readCount("save_file.log");
    }

    public static int getReadCount() {
        return readCount("get_file.log");
    }

    public static synchronized void writeLine(String file, String line) {
        write(file, line + "\n", true);
    }

    public static synchronized void writeCount(String file, int count) {
        write(file, String.valueOf(count), false);
    }

    /**
     * Only the first line is read; a file holding " 42" yields 42, while a missing file, an empty
     * file or text that is not a number yields 0.
     */
    private static synchronized int readCount(String file) {
        if (dir == null) {
            return 0;
        }
        File f = new File(dir, file);
        if (!f.isFile()) {
            return 0;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * With append true the text goes at the end (log lines); with false the file is replaced, so a
     * count file holds only the latest number. Not synchronized itself, but both callers hold the
     * class lock.
     */
    private static void write(String file, String text, boolean append) {
        if (dir == null) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, file), append), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            // debug counters only
        }
    }
}
