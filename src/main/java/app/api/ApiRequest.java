/*
 * Sends one JSON HTTP call and delivers its outcome to an optional callback. The constructor sets
 * up the HttpConnection with a JSON content type, the caller's headers and the serialized body.
 * execute then installs a listener and starts the connection on a main-looper Handler. The
 * listener reads the callback field only when a result arrives, so a callback set after execute
 * but before the reply is still used. With no callback, every outcome is dropped.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import app.config.json.ErrorInfo;
import app.net.HttpClientRequest;

/**
 * One JSON call to the SDK's server over {@link HttpConnection}: the body goes out as JSON with the
 * given headers, and the callback, on the main thread, gets the response object or an error whose
 * extras carry the HTTP status as "meta_code" and its message as "error_message".
 */
public class ApiRequest {

    public interface ResponseCallback {
        void onSuccess(JsonObject json);

        void onFailure(ErrorInfo error);
    }

    private final HttpConnection connection;
    private ResponseCallback callback;

    public ApiRequest(Context context, String url, HttpClientRequest.Method method,
                      JsonObject body, Map<String, String> headers) {
        connection = new HttpConnection(url, method);
        // Added before the caller's headers, so a caller-supplied Content-Type comes after this
        // one.
        connection.addHeader("Content-Type", "application/json; charset=utf-8");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (body != null) {
            connection.setBody(body.toString());
        }
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        connection.setResultListener(new HttpConnection.ResultListener() {
            @Override
            public void onSuccess(HttpConnection conn) {
                if (callback == null) {
                    return;
                }
                // A reply that arrives but is not successful counts as a failure, with the status
                // code as the error's code.
                if (!conn.isSuccessful()) {
                    ErrorInfo error = new ErrorInfo(conn.getStatusCode(), conn.getStatusMessage());
                    error.getExtras().put("meta_code", conn.getStatusCode());
                    error.getExtras().put("error_message", conn.getStatusMessage());
                    callback.onFailure(error);
                    return;
                }
                JsonObject json;
                try {
                    JsonElement element = JsonParser.parseString(conn.getResponseText());
                    // Text that parses but is not a JSON object, such as an array or a number,
                    // gives onSuccess(null), so callbacks must accept a null object.
                    json = element.isJsonObject() ? element.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    // Malformed JSON throws during parsing and is reported with code -1 and the
                    // parser's message.
                    callback.onFailure(new ErrorInfo(-1, "Bad response: " + e.getMessage()));
                    return;
                }
                callback.onSuccess(json);
            }

            @Override
            public void onFailure(HttpConnection conn, ErrorInfo error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
        connection.startWithHandler(new Handler(Looper.getMainLooper()));
    }
}
