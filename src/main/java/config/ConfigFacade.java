package config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The framework's config: the YAML asset that the Application names in getConfigFileName(), read
 * once at start. Each getter walks the nested maps along its path, given as keys or as one dotted
 * string, and returns its default when a key is missing or holds another type.
 */
public final class ConfigFacade {
    private static final String TAG = "ConfigFacade";
    private static Map<?, ?> root = Collections.emptyMap();

    private ConfigFacade() {
    }

    /**
     * Reads the named asset; a missing or unreadable file leaves every getter at its default.
     */
    public static synchronized void init(Context context, String fileName) {
        root = Collections.emptyMap();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
            if (data instanceof Map) {
                root = (Map<?, ?>) data;
            }
        } catch (Exception e) {
            Log.w(TAG, "config " + fileName + " not read", e);
        }
    }

    private static synchronized Object find(String... path) {
        Object node = root;
        for (String segment : path) {
            // "a.b" and ("a", "b") name the same value
            for (String key : segment.split("\\.")) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(key);
            }
        }
        return node;
    }

    public static int getInt(int defaultValue, String... path) {
        Object value = find(path);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static boolean getBoolean(boolean defaultValue, String... path) {
        Object value = find(path);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static String getStringValue(String defaultValue, String... path) {
        Object value = find(path);
        return value instanceof String ? (String) value : defaultValue;
    }
}
