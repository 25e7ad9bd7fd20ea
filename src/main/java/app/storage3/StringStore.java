package app.storage3;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps one string (the SDK's device id) in a file of its own, apart from the SDK preferences, so
 * the value can be recovered when the preferences lose it.
 */
public class StringStore {

    private static final String FILE_NAME = "ap_string_store";

    private static File getFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Replaces the stored string. A failed write leaves the earlier value.
     *
     * @param context Application context
     * @param value   value to keep
     */
    public static void save(Context context, String value) {
        try (FileOutputStream out = new FileOutputStream(getFile(context))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /**
     * @param context Application context
     * @return the stored string, or an empty string when nothing could be read.
     */
    public static String load(Context context) {
        File file = getFile(context);
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
