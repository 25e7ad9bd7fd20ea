/*
 * Gives callers the http-request library's request through a verb enum, static factories and
 * setters that return this subclass, so calls can chain. A factory first adds the params to the
 * URL and optionally escapes it, then the constructor starts the request. Setters then configure
 * the connection, form or part calls write the body, and getCode, getHeaders or getInputStream
 * read the response. Connection flags such as setDoOutput must be set before anything connects,
 * since HttpURLConnection rejects them once connected.
 */
package app.net;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The low-level request that app.http.HttpRequest and app.api.HttpConnection run on: one
 * HttpURLConnection, built on the http-request library, under the member names those callers use.
 */
public class HttpClientRequest extends HttpRequest {

    /**
     * Each constant's name() is handed to the superclass as the verb, so its spelling is what goes
     * on the wire.
     */
    public enum Method {
        GET, POST, HEAD, PUT, DELETE
    }

    public enum Platform {
        ANDROID
    }

    public interface UploadProgressListener {
        void onProgress(long progress, long total);
    }

    public HttpClientRequest(String url, Method method) {
        super(url, method.name());
    }

    /**
     * Throws when the URL cannot be parsed.
     */
    public static void validateUrl(String url) throws IOException {
        // The parsed URL is thrown away; only whether a MalformedURLException, which is an
        // IOException, is thrown matters.
        new URL(url);
    }

    /**
     * The params go to the query string; encode escapes the resulting URL.
     */
    private static HttpClientRequest create(String url, Map<String, String> params, boolean encode,
                                            Method method) {
        String full = append(url, params);
        return new HttpClientRequest(encode ? encode(full) : full, method);
    }

    public static HttpClientRequest get(String url, Map<String, String> params, boolean encode) {
        return create(url, params, encode, Method.GET);
    }

    public static HttpClientRequest post(String url, Map<String, String> params, boolean encode) {
        return create(url, params, encode, Method.POST);
    }

    public static HttpClientRequest head(String url, Map<String, String> params, boolean encode) {
        return create(url, params, encode, Method.HEAD);
    }

    public static HttpClientRequest put(String url, Map<String, String> params, boolean encode) {
        return create(url, params, encode, Method.PUT);
    }

    public static HttpClientRequest delete(String url, Map<String, String> params, boolean encode) {
        return create(url, params, encode, Method.DELETE);
    }

    public HttpClientRequest setDoOutput(Boolean doOutput) {
        // Acts on the connection directly rather than on stored state, so it must run before the
        // request connects.
        getConnection().setDoOutput(doOutput);
        return this;
    }

    public HttpClientRequest setDoInput(Boolean doInput) {
        getConnection().setDoInput(doInput);
        return this;
    }

    public HttpClientRequest setReadTimeout(int timeout) {
        readTimeout(timeout);
        return this;
    }

    public HttpClientRequest setConnectTimeout(int timeout) {
        connectTimeout(timeout);
        return this;
    }

    public HttpClientRequest setFollowRedirects(boolean follow) {
        // Sets this connection only, not the process-wide HttpURLConnection default.
        getConnection().setInstanceFollowRedirects(follow);
        return this;
    }

    public HttpClientRequest setUserAgent(String userAgent) {
        userAgent(userAgent);
        return this;
    }

    public HttpClientRequest setHeader(String name, String value) {
        header(name, value);
        return this;
    }

    @Override
    public HttpClientRequest openOutput() throws IOException {
        super.openOutput();
        return this;
    }

    /**
     * The request body stream. Each write goes straight to the connection's body, so nothing
     * waits in a buffer when the response is read.
     */
    public BufferedOutputStream getOutputStream() {
        // Each write copies just the slice it was given and passes it to send, e.g. write(b, 2, 3)
        // sends b[2], b[3] and b[4].
        final OutputStream sink = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                try {
                    send(Arrays.copyOfRange(b, off, off + len));
                } catch (HttpRequestException e) {
                    // send wraps IOException in the unchecked HttpRequestException; unwrapping
                    // lets the caller see the IOException that OutputStream declares.
                    throw e.getCause();
                }
            }
        };
        // Overriding both write methods skips BufferedOutputStream's own buffer, so it never
        // fills, and flush or close only reach the sink, whose inherited versions do nothing.
        return new BufferedOutputStream(sink) {
            @Override
            public void write(int b) throws IOException {
                sink.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                sink.write(b, off, len);
            }
        };
    }

    public HttpClientRequest setUploadProgressListener(final UploadProgressListener listener) {
        progress(new UploadProgress() {
            @Override
            public void onUpload(long uploaded, long total) {
                listener.onProgress(uploaded, total);
            }
        });
        return this;
    }

    public HttpClientRequest addPart(String name, String contentType, String fileName, InputStream stream)
            throws IOException {
        // addPart takes the content type before the file name while part takes the file name
        // first, so the two are swapped here.
        part(name, fileName, contentType, stream);
        return this;
    }

    public HttpClientRequest addFormField(String name, String value) throws IOException {
        form(name, value);
        return this;
    }

    public int getCode() {
        // code() closes the request output first, so calling this ends any body still being
        // written.
        return code();
    }

    public String getMessage() {
        return message();
    }

    public Map<String, List<String>> getHeaders() {
        return headers();
    }

    public InputStream getInputStream() {
        // stream() gives the error stream instead of the input stream when the response code is
        // 400 or above.
        return stream();
    }
}
