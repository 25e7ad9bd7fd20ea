/*
 * Holds the settings for one HTTP request as public mutable fields with defaults, plus chained
 * setters that return the same object so calls can be strung together. The setters for a body,
 * form parts or params call checkState before storing, and setFormParams also switches the method
 * to POST. Headers keeps each header name mapped to a list of values and drops any Content-Length
 * header.
 */
package app.http;

import android.os.Build;
import android.text.TextUtils;

import app.net.HttpClientRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequestOptions  {



    /**
     * Defaults to GET. setFormParams overwrites it with POST, so a later setMethod call decides
     * the final method.
     */
    public HttpClientRequest.Method method = HttpClientRequest.Method.GET;
    public Headers headerStore = new Headers();
    public String url;

    public int requestTimeout = 0;
    public int readTimeout = 60 * 1000; //60s

    public int connectTimeout = 60 * 1000; //60s
    public Boolean doInput = true;
    public Boolean doOutput = true;
    /**
     * Computed once per instance during field initialization, before the constructor body runs.
     */
    public String userAgent = buildUserAgent();
    public Map<String, String> params = new HashMap<String, String>();
    public File inputFile;
    public File outputFile;
    public List<FormPart> formParams = new ArrayList<FormPart>();
    public InputStream input;
    public OutputStream output;
    public HttpClientRequest.Platform platform = HttpClientRequest.Platform.ANDROID;

    public int readBufferSize = 8192;

    public int writeBufferSize = 8192;
    public boolean useCaches = true;
    public boolean followRedirects = true;




    /**
     * Joins Build.MANUFACTURER, Build.MODEL, the release string and SDK_INT into one parenthesised
     * string.
     */
    private final String buildUserAgent() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        int sdkInt = Build.VERSION.SDK_INT;
        return "HSHttpURLConnection (" + manufacturer + " " + model + "; Android " + release + "/" + sdkInt + ")";
    }

    public HttpRequestOptions(String url) {
        this.url = url;

    }



    /**
     * Zero and negative values are ignored and the previous timeout is kept, so setReadTimeout(0)
     * leaves 60000 in place.
     */
    public HttpRequestOptions setReadTimeout(int readTimeout) {
        if (readTimeout <= 0) {
            return this;
        }
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequestOptions setOutputFile(File outputFile) {
        this.outputFile = outputFile;
        return this;
    }


    public HttpRequestOptions setMethod(HttpClientRequest.Method method) {
        this.method = method;
        return this;
    }

    /**
     * Stores the given list reference rather than a copy, and forces the method to POST.
     */
    public HttpRequestOptions setFormParams(List<FormPart> formParams) {
        checkState();
        this.method = HttpClientRequest.Method.POST;
        this.formParams = formParams;
        return this;
    }

    /**
     * Unlike setReadTimeout, zero is accepted here and only negatives are ignored, so
     * setConnectTimeout(0) stores 0.
     */
    public HttpRequestOptions setConnectTimeout(int connectTimeout) {
        if (connectTimeout < 0) {
            return this;
        }
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * A null body returns before checkState runs. Otherwise the bytes become input, replacing any
     * earlier stream.
     */
    public HttpRequestOptions setBody(byte[] body) {
        if (body == null)
            return this;
        checkState();
        input = new ByteArrayInputStream(body);
        return this;
    }

    /**
     * Replaces the whole params map. It returns void, so it cannot be chained like the setters
     * above.
     */
    public void setParams(Map<String, String> params) {
        checkState();
        this.params = params;
    }

    private void checkState() {


    }



    /**
     * This is a non-static inner class, so each Headers instance belongs to an HttpRequestOptions
     * instance.
     */
    public class Headers {
        private Map<String, ArrayList<String>> values = new HashMap<>(0);

        Headers() {
        }

        /**
         * Appends to any existing list for the name. Map keys are case-sensitive, so "Accept" and
         * "accept" are kept apart, while Content-Length is rejected in any case. Empty names and
         * null values are dropped.
         */
        public void add(String name, String value) {
            if(!TextUtils.isEmpty(name) && value != null) {
                if(!name.equalsIgnoreCase("Content-Length")) {
                    ArrayList<String> existing = this.values.get(name);
                    ArrayList<String> list;
                    if(existing != null) {
                        list = existing;
                    } else {
                        list = new ArrayList<>(1);
                    }

                    list.add(value);
                    this.values.put(name, list);
                }
            }
        }

        /**
         * Returns the stored map itself, so a caller's changes alter the headers directly.
         */
        public Map<String, ArrayList<String>> getValues() {
            return this.values;
        }

        public boolean isNullOrEmpty(Map<?, ?> map) {
            return map == null?true:map.isEmpty();
        }

        /**
         * Replaces all earlier values for the name with a one-element list, whereas add appends.
         */
        void set(String name, String value) {
            if(!TextUtils.isEmpty(name) && value != null) {
                if(!name.equalsIgnoreCase("Content-Length")) {
                    ArrayList<String> list = new ArrayList<>(1);
                    list.add(value);
                    this.values.put(name, list);
                }
            }
        }

        /**
         * A null or empty map does nothing. Each entry goes through set, so it replaces earlier
         * values and obeys the same filters.
         */
        void setAll(Map<String, String> map) {
            if(!this.isNullOrEmpty(map)) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    this.set(entry.getKey(), entry.getValue());
                }

            }
        }
    }
}
