/*
 * The package-private contract for one HTTP exchange: setters to configure it, two send methods,
 * then readers for the status code, the headers and the normal or error body. getInputStream
 * declares no IOException, while getResponseCode, getErrorStream and getErrorMessage do.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

interface HttpConnection {

    void disconnect();

    String getErrorMessage() throws IOException;

    String getErrorHeaderField(String key);

    InputStream getErrorStream() throws IOException;

    int getIntHeaderField(String name, int Default);

    InputStream getInputStream();

    Map<String, List<String>> getHeaderFields();

    String getHeaderField(String key);

    int getResponseCode() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void setChunkLength(int length);

    void setConnectTimeout(int timeout);

    void setDoInput(boolean doInput);

    void setDoOutput(boolean doOutput);

    void setRequestProperty(String field, String newValue);

    void setUseCaches(boolean useCaches);

    /**
     * Sends with no body. A request with a payload goes through sendRequestWithBody.
     */
    void sendRequest(String url, HttpClientRequest.Method method) throws IOException;

    /**
     * Both send methods may throw IOException; chunkLength is
     * passed per call rather than through setChunkLength.
     */
    void sendRequestWithBody(
            String url,
            HttpClientRequest.Method method,
            String body,
            int chunkLength
    ) throws IOException;

}
