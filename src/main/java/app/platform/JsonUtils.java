/*
 * Reads one string field from JSON text, returning an empty string when either input is empty, the
 * text does not parse or the key is absent.
 */
package app.platform;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  public static String getJsonString(String content, String key) {
    String ret = "";
    if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(key)) {
      try {
        JSONObject jsonObject = new JSONObject(content);
        ret = jsonObject.getString(key);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return ret;
  }
}
