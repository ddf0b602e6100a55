package com.elsavia.tagent;

import android.content.Context;
import android.util.Base64;

import com.elsavia.tool.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted on-disk event queue: one record a line, each record the AES-encrypted (Base64) text of
 * the event lines of one flush. Records over the configured maximum drop the oldest.
 */
public class FileStore {

    /**
     * Receives the store's own events (records dropped for room).
     */
    public interface FileStoreListener {
        void recordEvent(String event, HashMap<String, String> property);
    }

    /**
     * The data format of the store: AES/ECB/PKCS5 with a key derived (MD5) from the provider's
     * secret, Base64 without line breaks.
     */
    public static class Encryptor {
        private final SecretKeySpec key;

        Encryptor(String secret) {
            byte[] digest;
            try {
                // String.valueOf turns a null secret into "null", so a key is always built. The
                // 16-byte MD5 digest makes an AES-128 key.
                digest = MessageDigest.getInstance("MD5").digest(String.valueOf(secret).getBytes(StandardCharsets.UTF_8));
            } catch (GeneralSecurityException e) {
                // Every Java platform is required to provide MD5.
                throw new IllegalStateException(e);
            }
            key = new SecretKeySpec(digest, "AES");
        }

        /**
         * @return the encrypted text, or "" when encryption fails
         */
        public String encrypt(String text) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // NO_WRAP keeps each record on one line; a line break inside one would split it
                // into several records.
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                // Callers get "" rather than an exception.
                return "";
            }
        }

        /**
         * @return the plain text, or null when the record cannot be read
         */
        public String decrypt(String record) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                return new String(cipher.doFinal(Base64.decode(record, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * null until set, and until then save returns false and readAll returns nothing.
     */
    ConfigData.FileConfig fileConfig;
    FileStoreListener listener;
    Encryptor encryptor;
    private final Context context;
    /** Records the last readAll read; removeRead drops them. */
    private int readRecords;

    public FileStore(Context context, TagentProvider provider) {
        this.context = context;
        // The key is fixed here; records written under another store key decrypt to null.
        this.encryptor = new Encryptor(provider.getStoreKey());
    }

    /**
     * Appends one encrypted record.
     *
     * @return false when there is no file config yet or the file cannot be read or written
     */
    public synchronized boolean save(byte[] data) {
        // Every save reads and rewrites the whole file, so its cost grows with the number of
        // records.
        File file = file();
        if (file == null) {
            return false;
        }
        int dropped = 0;
        try {
            List<String> records = records(file);
            // Stored as given; a newline inside data would be read back as several records.
            records.add(new String(data, StandardCharsets.UTF_8));
            // With maxRecords 500 and 500 records stored, adding one drops the oldest, so dropped
            // is 1.
            while (fileConfig.maxRecords > 0 && records.size() > fileConfig.maxRecords) {
                records.remove(0);
                dropped++;
            }
            write(file, records);
        } catch (IOException e) {
            LogUtils.log("FileStore", "save failed: " + e);
            return false;
        }
        // Reported only after the write succeeded, and called while this store's lock is held.
        if (dropped > 0 && listener != null) {
            HashMap<String, String> property = new HashMap<>();
            property.put("ev_ct", "monitor");
            property.put("cnt", String.valueOf(dropped));
            listener.recordEvent("file_drop", property);
        }
        return true;
    }

    /**
     * @return the event lines of every stored record (unreadable records give none)
     */
    public synchronized List<String> readAll() {
        List<String> lines = new ArrayList<>();
        // Reset first, so a read that fails leaves removeRead nothing to remove.
        readRecords = 0;
        File file = file();
        if (file == null || !file.isFile()) {
            return lines;
        }
        List<String> records;
        try {
            records = records(file);
        } catch (IOException e) {
            LogUtils.log("FileStore", "read failed: " + e);
            return lines;
        }
        for (String record : records) {
            // A record that cannot be decrypted gives no lines but still counts in readRecords, so
            // removeRead drops it too.
            String plain = encryptor.decrypt(record);
            if (plain == null) {
                continue;
            }
            // Empty lines, including a trailing one, give no event line.
            for (String line : plain.split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        // Counts records, not event lines.
        readRecords = records.size();
        return lines;
    }

    /**
     * Removes the records the last readAll read (they were sent).
     */
    synchronized boolean removeRead() {
        File file = file();
        // Without a successful readAll since the last removal, the file is left as it is.
        if (file == null || readRecords == 0) {
            return false;
        }
        try {
            List<String> records = records(file);
            // save appends, so records added since readAll are at the end and stay. Math.min
            // covers a file now shorter than the count.
            write(file, new ArrayList<>(records.subList(Math.min(readRecords, records.size()), records.size())));
            // Reset only on success; after a failure the same records are removed by the next
            // call.
            readRecords = 0;
            return true;
        } catch (IOException e) {
            LogUtils.log("FileStore", "remove failed: " + e);
            return false;
        }
    }

    private File file() {
        // The name is relative to the app's files directory.
        return fileConfig == null ? null : new File(context.getFilesDir(), fileConfig.fileName);
    }

    private static List<String> records(File file) throws IOException {
        List<String> records = new ArrayList<>();
        // A missing file counts as an empty store.
        if (!file.exists()) {
            return records;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are not records, so they never count toward maxRecords or
                // readRecords.
                if (!line.isEmpty()) {
                    records.add(line);
                }
            }
        }
        return records;
    }

    private static void write(File file, List<String> records) throws IOException {
        // Opened without append, so the file is truncated and holds exactly these records.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (String record : records) {
                writer.write(record);
                writer.write('\n');
            }
        }
    }
}
