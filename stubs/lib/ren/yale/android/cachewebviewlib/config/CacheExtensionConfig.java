package ren.yale.android.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Small working replacement for the CacheWebView library (ren.yale): the file extensions of the
 * static resources that are cached (a default set, changed with add/remove).
 */
public class CacheExtensionConfig {
    private static final String[] DEFAULTS = {
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "woff", "woff2", "ttf", "otf", "eot", "mp3", "ogg", "wav", "mp4"
    };
    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig() {
        for (String extension : DEFAULTS) {
            extensions.add(extension);
        }
    }

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(normalize(extension));
        return this;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        extensions.remove(normalize(extension));
        return this;
    }

    public boolean canCache(String extension) {
        return extension != null && extensions.contains(normalize(extension));
    }

    private static String normalize(String extension) {
        String e = extension == null ? "" : extension.trim().toLowerCase(Locale.ROOT);
        return e.startsWith(".") ? e.substring(1) : e;
    }
}
