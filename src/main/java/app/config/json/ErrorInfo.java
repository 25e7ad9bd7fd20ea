/*
 * Holds an error code and message, plus an optional map of extra key/value data, and renders them
 * as one text block for logging. The extras map is created lazily by getExtras or supplied by the
 * three-argument constructor. toString prints extras only when such a map exists and is non-empty.
 */
package app.config.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ErrorInfo {
    // 错误码
    private int code;

    // 错误描述
    private String message;

    // 附加数据
    private Map<String, Object> extras;


    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The map is created on the first call and kept, so entries added through the returned
     * reference show up in toString.
     */
    public Map<String, Object> getExtras() {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        return extras;
    }

    @Override
    public String toString() {
        // Example: code 404, message "x" and one extra a=1 gives ErrorCode:[404] ErrorMessage:[x],
        // then a new line with Key:[a]--->[1].
        StringBuilder strBuilder = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", code, message));
        if (extras != null && !extras.isEmpty()) {
            Iterator<Entry<String, Object>> iterator = extras.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                strBuilder.append("\nKey:[").append(entry.getKey()).append("]--->[").append(entry.getValue()).append("]");
            }
        }
        return strBuilder.toString();
    }

    /**
     * The given map is kept by reference; passing null leaves creation to getExtras.
     */
    public ErrorInfo(int code, String message, Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }
}
