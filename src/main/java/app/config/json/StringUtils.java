/*
 * Delegates to Android TextUtils, so both null and a zero-length string count as empty.
 */
package app.config.json;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class StringUtils {
    // 判断字符串为空
    public static boolean isEmpty(@Nullable String s) {
        return TextUtils.isEmpty(s);
    }
}
