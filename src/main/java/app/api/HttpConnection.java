/*
 * Runs one HTTP request per instance and reports its progress and outcome to optional listeners.
 * Callers configure the request through the fluent setters, then call start or startWithHandler.
 * execute moves the state from Init to Running, arms a timeout on the handler and runs
 * performRequest on a new thread. performRequest builds an HttpClientRequest from the shared
 * HttpRequestOptions, sends any body or multipart parts, reads the response into memory or a file,
 * and hands every listener callback to postToCallback. The volatile canceled flag, set by cancel
 * or the timeout, stops the upload and download loops and suppresses callbacks that have not yet
 * run.
 */
package app.api;

import android.os.Handler;
import android.text.TextUtils;

import app.config.json.ErrorInfo;
import app.http.FormPart;
import app.http.HttpRequestOptions;
import app.net.HttpClientRequest;
import logging.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//定义http连接
public class HttpConnection {
    /**
     * Init lasts until execute runs, and Running lasts while the request is in flight. Finished
     * and Failed are set inside posted callbacks, so they appear only once those callbacks run.
     */
    public enum ConnectionState {
        Init,
        Running,
        Finished,
        Failed,
        Canceled
    }

    protected HttpConnection.ConnectionState state;
    /**
     * When true, execute runs the request on the caller's thread and callbacks run inline;
     * startWithHandler clears it.
     */
    private boolean synchronous;
    private HttpClientRequest request;
    protected HttpConnection.ResultListener resultListener;
    protected HttpConnection.UploadListener uploadListener;
    protected HttpConnection.DownloadListener downloadListener;
    private Handler handler;
    /**
     * Posted by execute to fire onTimeout after connectTimeout milliseconds. The worker thread
     * removes it only after performRequest returns, so the limit covers the whole request, not
     * just the connect.
     */
    private Runnable timeoutTask;
    /**
     * Volatile because cancel and the timeout set it on the handler thread while the worker thread
     * polls it in its loops.
     */
    private volatile boolean canceled;
    /**
     * Stays -1 until a response code has been read.
     */
    private int statusCode;
    private String statusMessage;
    private Map<String, String> responseHeaders;
    /**
     * Starts empty, so getResponseText returns an empty string before completion. It is filled
     * only when the body is read into memory rather than into an output file.
     */
    private byte[] responseBody;
    private JSONObject responseJson;
    protected HttpConnection.StartListener startListener;
    /**
     * Null after a successful run, otherwise the error of the last failed step; isSuccessful
     * requires it to be null.
     */
    protected ErrorInfo lastResult;
    protected HttpRequestOptions config;

    /**
     * Only records the URL and method in a fresh HttpRequestOptions; nothing is sent until start
     * or startWithHandler.
     */
    public HttpConnection(String url, HttpClientRequest.Method method) {
        this.state = HttpConnection.ConnectionState.Init;
        this.lastResult = null;
        this.synchronous = false;
        this.canceled = false;
        this.statusCode = -1;
        this.statusMessage = "";
        this.responseHeaders = new HashMap<>();
        this.responseBody = new byte[0];
        this.responseJson = null;
        this.state = HttpConnection.ConnectionState.Init;
        this.config = new HttpRequestOptions(url);
        this.config.setMethod(method);
    }

    /**
     * The canceled flag is checked twice: before posting, and again when the runnable finally
     * runs, since cancel may happen while it waits in the handler queue. With neither a handler
     * nor synchronous mode, the callback is dropped.
     */
    private void postToCallback(Runnable runnable) {
        if (!this.canceled) {
            Runnable wrappedRunnable = new Runnable() {
                public void run() {
                    if (!HttpConnection.this.canceled) {
                        runnable.run();
                    }
                }
            };
            if (this.synchronous) {
                wrappedRunnable.run();
            } else if (this.handler != null) {
                this.handler.post(wrappedRunnable);
            }

        }
    }

    /**
     * Releases the listener references so a canceled connection no longer holds them.
     */
    private void clearListeners() {
        Logger2.log("AP-AcbHttpConnection ", "cleanListener");
        this.resultListener = null;
        this.uploadListener = null;
        this.startListener = null;
        this.downloadListener = null;
    }

    /**
     * Setting canceled makes the worker's loops exit at their next check and turns later
     * postToCallback calls into no-ops. Removing the timeout task keeps onTimeout from firing
     * after a cancel.
     */
    private void cancelAndCleanup() {
        this.canceled = true;
        this.clearListeners();
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }

    }

    /**
     * Runs on the handler thread when the request outlives connectTimeout. It calls onFailure
     * directly with -107, because a callback posted through notifyFailure would be suppressed by
     * the cancelAndCleanup that follows. The worker thread is not interrupted; it stops at its
     * next canceled check.
     */
    private void onTimeout() {
        this.state = HttpConnection.ConnectionState.Failed;
        if (this.resultListener != null) {
            this.resultListener.onFailure(this, new ErrorInfo(-107, "Connect timeout"));
        }
        this.cancelAndCleanup();
    }

    /**
     * A connection runs at most once: any state other than Init yields error -101. In asynchronous
     * mode the timeout is armed before the worker thread starts, and the method returns null at
     * once, so errors then arrive only through the result listener.
     */
    private ErrorInfo execute() {
        this.lastResult = null;
        if (this.state != HttpConnection.ConnectionState.Init) {
            this.lastResult = new ErrorInfo(-101, "Connection has run!");
            this.notifyFailure(this.lastResult);
            return this.lastResult;
        } else {
            this.state = HttpConnection.ConnectionState.Running;
            if (this.synchronous) {
                return this.performRequest();
            } else {
                this.timeoutTask = new Runnable() {
                    public void run() {
                        HttpConnection.this.onTimeout();
                    }
                };
                this.handler.postDelayed(this.timeoutTask, this.config.connectTimeout);
                (new Thread(new Runnable() {
                    public void run() {
                        HttpConnection.this.performRequest();
                        // Removes the timeout once the request ends, whether it succeeded or
                        // failed.
                        HttpConnection.this.handler.removeCallbacks(HttpConnection.this.timeoutTask);
                    }
                })).start();
                return null;
            }
        }
    }

    /**
     * The handler decides which thread runs every callback and the timeout.
     */
    public void startWithHandler(Handler handler) {
        this.synchronous = false;
        this.handler = handler;
        this.execute();
    }

    /**
     * Error codes are -104 for canceled, -103 for a bad URL, -102 for a file that can't be opened,
     * -105 for an IO failure while uploading or reading the body, and -1 for any other exception.
     * Returns null on success. Each failure except cancellation is also reported through
     * notifyFailure.
     */
    protected ErrorInfo performRequest() {
        if (this.canceled) {
            this.lastResult = new ErrorInfo(-104, "connection is canceled");
            return this.lastResult;
        }

        try {
            HttpClientRequest.validateUrl(this.config.url);
        } catch (Exception urlException) {
            this.lastResult = new ErrorInfo(-103, "URL is invalid:" + urlException.getMessage());
            this.notifyFailure(this.lastResult);
            return this.lastResult;
        }

        if (this.config.inputFile != null) {
            try {
                // The opened file replaces any input stream already set on the options and is sent
                // as the raw body below.
                this.config.input = new BufferedInputStream(new FileInputStream(this.config.inputFile));
            } catch (FileNotFoundException fileException) {
                this.lastResult = new ErrorInfo(-102, "upload file not found");
                this.notifyFailure(this.lastResult);
                return this.lastResult;
            }
        }

        try {
            // Cases follow the declaration order of HttpClientRequest.Method, so reordering that enum
            // changes which builder is used. Any other ordinal leaves request null, and the next
            // line's exception is reported as -1.
            switch(this.config.method.ordinal()) {
                case 0:
                    this.request = HttpClientRequest.get(this.config.url, this.config.params, true);
                    break;
                case 1:
                    this.request = HttpClientRequest.post(this.config.url, this.config.params, true);
                    break;
                case 2:
                    this.request = HttpClientRequest.head(this.config.url, this.config.params, true);
                    break;
                case 3:
                    this.request = HttpClientRequest.put(this.config.url, this.config.params, true);
                    break;
                case 4:
                    this.request = HttpClientRequest.delete(this.config.url, this.config.params, true);
            }

            this.request.setConnectTimeout(this.config.connectTimeout).setReadTimeout(this.config.readTimeout).useCaches(this.config.useCaches);
            this.request.setFollowRedirects(this.config.followRedirects);
            // Several values for one header are joined with semicolons, so values a and b are sent
            // as a;b. Names with no values are skipped.
            Map<String, ArrayList<String>> headerMap = this.config.headerStore.getValues();
            if (headerMap != null && !headerMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : headerMap.entrySet()) {
                    List<String> values = entry.getValue();
                    if (values != null && values.size() > 0) {
                        String headerName = entry.getKey();
                        // The user agent is not copied from the configured headers
                        if (!headerName.equalsIgnoreCase("User-Agent")) {
                            StringBuilder headString = new StringBuilder(values.get(0));

                            for(int index = 1; index < values.size(); ++index) {
                                headString.append(";");
                                headString.append(values.get(index));
                            }

                            this.request.setHeader(headerName, headString.toString());
                        }
                    }
                }
            }

            // Only POST and PUT send a body. A raw input stream takes precedence; multipart parts
            // are used only for POST, and only when no input is set.
            if (this.config.method == HttpClientRequest.Method.POST || this.config.method == HttpClientRequest.Method.PUT) {
                if (this.config.input != null) {
                    InputStream uploadInput = new BufferedInputStream(this.config.input, this.config.writeBufferSize);

                    try {
                        this.request.openOutput();
                        BufferedOutputStream bodyStream = this.request.getOutputStream();
                        byte[] uploadBuffer = new byte[this.config.writeBufferSize];

                        int readCount;
                        // The read happens before the canceled check, so a chunk read after cancel
                        // is dropped and the loop ends.
                        while((readCount = uploadInput.read(uploadBuffer)) != -1 && !this.canceled) {
                            bodyStream.write(uploadBuffer, 0, readCount);
                            final int chunkSize = readCount;
                            // Reports the size of this chunk only, not a running total; chunkSize
                            // is a final copy so the anonymous runnable can capture it.
                            this.postToCallback(new Runnable() {
                                public void run() {
                                    if (HttpConnection.this.uploadListener != null) {
                                        HttpConnection.this.uploadListener.onUploadProgress(HttpConnection.this, chunkSize);
                                    }

                                }
                            });
                        }
                    } catch (IOException uploadException) {
                        this.lastResult = new ErrorInfo(-105, "Upload File Exception:" + uploadException.getMessage());
                        this.notifyFailure(this.lastResult);
                        return this.lastResult;
                    } finally {
                        // Both the buffering wrapper and the original stream are closed; close
                        // errors are ignored.
                        try {
                            uploadInput.close();
                            this.config.input.close();
                        } catch (IOException closeException) {
                            ;
                        }
                    }
                } else if (this.config.method == HttpClientRequest.Method.POST && this.config.formParams != null && this.config.formParams.size() > 0) {
                    try {
                        Iterator<FormPart> partIterator = this.config.formParams.iterator();

                        while(partIterator.hasNext()) {
                            FormPart uploadPart = partIterator.next();
                            // Each file part sets the request's progress listener again, and the
                            // bytes value it receives is forwarded unchanged to uploadListener.
                            if (uploadPart.isFileUpload()) {
                                this.request.setUploadProgressListener(new HttpClientRequest.UploadProgressListener() {
                                    public void onProgress(final long bytes, final long totalBytes) {
                                        HttpConnection.this.postToCallback(new Runnable() {
                                            public void run() {
                                                if (HttpConnection.this.uploadListener != null) {
                                                    HttpConnection.this.uploadListener.onUploadProgress(HttpConnection.this, bytes);
                                                }

                                            }
                                        });
                                    }
                                });
                                // A part's stream is used when present; otherwise its file is
                                // opened.
                                InputStream uploadStream = uploadPart.getStream();
                                if (uploadStream == null) {
                                    try {
                                        uploadStream = new BufferedInputStream(new FileInputStream(uploadPart.getFile()));
                                    } catch (FileNotFoundException fileException) {
                                        this.lastResult = new ErrorInfo(-102, "upload file not found");
                                        this.notifyFailure(this.lastResult);
                                        return this.lastResult;
                                    }
                                }

                                this.request.addPart(uploadPart.getName(), uploadPart.getContentType(), uploadPart.getFileName(), uploadStream);
                            } else {
                                // Parts that are not file uploads become plain form fields.
                                this.request.addFormField(uploadPart.getName(), uploadPart.getValue());
                            }
                        }
                    } catch (IOException partException) {
                        this.lastResult = new ErrorInfo(-105, "Upload Multi Parts IO Exception:" + partException.getMessage());
                        this.notifyFailure(this.lastResult);
                        return this.lastResult;
                    }
                }
            }

            // Checked before reading the status, so a canceled upload does not go on to fetch the
            // response.
            if (this.canceled) {
                this.lastResult = new ErrorInfo(-104, "connection is canceled");
                return this.lastResult;
            }

            this.statusCode = this.request.getCode();
            this.statusMessage = this.request.getMessage();

            // Several values of one header are joined with commas into a single string.
            Map<String, List<String>> headerFields = this.request.getHeaders();
            this.responseHeaders = new HashMap<>();

            for (Map.Entry<String, List<String>> headerEntry : headerFields.entrySet()) {
                String joinedValue = TextUtils.join(",", headerEntry.getValue());
                this.responseHeaders.put(headerEntry.getKey(), joinedValue);
            }

            // onStart fires after the status and headers are known but before any body data is
            // read.
            this.postToCallback(new Runnable() {
                public void run() {
                    if (HttpConnection.this.startListener != null) {
                        HttpConnection.this.startListener.onStart(HttpConnection.this);
                    }

                }
            });
            if (this.config.outputFile != null) {
                try {
                    // Any status other than 206 starts the file over, so a 200 response replaces
                    // earlier content.
                    if (this.statusCode != 206) {
                        this.config.outputFile.delete();
                    }

                    // A partial response (206) is appended to the existing file
                    FileOutputStream fileOutput = new FileOutputStream(this.config.outputFile, this.statusCode == 206);
                    this.config.output = new BufferedOutputStream(fileOutput);
                } catch (Exception fileException) {
                    this.lastResult = new ErrorInfo(-102, "download file can't access");
                    this.notifyFailure(this.lastResult);
                    return this.lastResult;
                }
            }

            InputStream responseStream = new BufferedInputStream(this.request.getInputStream(), this.config.readBufferSize);
            byte[] buffer = new byte[this.config.readBufferSize];
            // 0 when the Content-Length header is missing or not a number; it is passed to the
            // download listener as the expected total.
            final long contentLength = this.getContentLength();
            long totalLength = 0L;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try {
                int readCount;
                while((readCount = responseStream.read(buffer)) != -1 && !this.canceled) {
                    // Each chunk is copied into its own array because the next read reuses buffer,
                    // while the posted callback may run later on the handler thread.
                    final byte[] data = new byte[readCount];
                    System.arraycopy(buffer, 0, data, 0, readCount);
                    // Running total including this chunk: after chunks of 4096 and 1000 bytes the
                    // listener sees 4096, then 5096.
                    final long newTotalLength = totalLength + readCount;
                    if (this.config.output != null) {
                        this.config.output.write(data);
                    } else {
                        byteArrayOutputStream.write(data);
                    }

                    this.postToCallback(new Runnable() {
                        public void run() {
                            if (HttpConnection.this.downloadListener != null) {
                                HttpConnection.this.downloadListener.onDownloadData(HttpConnection.this, data, newTotalLength, contentLength);
                            }

                        }
                    });
                    totalLength = newTotalLength;
                }

                // With an output file the body stays on disk and responseBody keeps its previous
                // value.
                if (this.config.output == null) {
                    this.responseBody = byteArrayOutputStream.toByteArray();
                }
            } catch (IOException readException) {
                this.lastResult = new ErrorInfo(-105, "Get Response Data Bytes, Exception:" + readException.getMessage());
                this.notifyFailure(this.lastResult);
                return this.lastResult;
            } finally {
                // Flushing and closing the file output here writes the downloaded bytes out on
                // both success and failure; close errors are ignored.
                try {
                    responseStream.close();
                    byteArrayOutputStream.close();
                    if (this.config.output != null) {
                        this.config.output.flush();
                        this.config.output.close();
                    }
                } catch (IOException closeException) {
                    ;
                }

            }

            // Finished is set inside the callback, so if the connection is canceled before it
            // runs, the state never becomes Finished and isSuccessful stays false.
            this.postToCallback(new Runnable() {
                public void run() {
                    HttpConnection.this.state = HttpConnection.ConnectionState.Finished;
                    if (HttpConnection.this.resultListener != null) {
                        HttpConnection.this.resultListener.onSuccess(HttpConnection.this);
                    }

                }
            });
            return null;
        } catch (Exception exception) {
            // Any exception not handled above, checked or runtime, is reported with code -1.
            this.lastResult = new ErrorInfo(-1, "Exception:" + exception.getMessage());
            this.notifyFailure(this.lastResult);
            return this.lastResult;
        } finally {
            // Once the request has been built, it is disconnected on every exit path, including
            // the early returns.
            if (this.request != null) {
                this.request.disconnect();
            }

        }
    }

    /**
     * Values added under the same name are sent joined by semicolons; a User-Agent added here is
     * never sent.
     */
    public HttpConnection addHeader(String name, String value) {
        this.config.headerStore.add(name, value);
        return this;
    }

    /**
     * Failed is set inside the posted runnable, so a canceled connection keeps its Canceled state.
     */
    protected void notifyFailure(final ErrorInfo errorInfo) {
        this.postToCallback(new Runnable() {
            public void run() {
                HttpConnection.this.state = HttpConnection.ConnectionState.Failed;
                if (HttpConnection.this.resultListener != null) {
                    HttpConnection.this.resultListener.onFailure(HttpConnection.this, errorInfo);
                }

            }
        });
    }

    /**
     * Can be called at any time: it marks the state Canceled, makes the worker stop at its next
     * check and silences pending callbacks.
     */
    public void cancel() {
        Logger2.log("AP-AcbHttpConnection ", "cancel has been invoked");
        this.state = HttpConnection.ConnectionState.Canceled;
        this.cancelAndCleanup();
    }

    /**
     * Decodes with the platform default charset; empty when the body was written to an output
     * file.
     */
    public String getResponseText() {
        return new String(this.responseBody);
    }

    /**
     * Returns 0 when the header is missing, since parseLong(null) throws and the exception is
     * swallowed, and also when the value is not a number.
     */
    public long getContentLength() {
        long ret = 0L;

        try {
            ret = Long.parseLong(this.getHeader("Content-Length"));
        } catch (Exception parseException) {
            ;
        }

        return ret;
    }

    /**
     * Keys are the response header names as stored in a HashMap, so the lookup is case-sensitive;
     * returns null before a response has been read.
     */
    public String getHeader(String name) {
        return this.responseHeaders.get(name);
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public String getUrl() {
        return this.config.url;
    }

    public boolean isSuccessful() {
        // Requires the Finished state, no recorded error and a status from 200 to 399, so a 304
        // counts as success but a 404 does not. The non-short-circuit & evaluates all three tests.
        return this.state == HttpConnection.ConnectionState.Finished & this.lastResult == null & this.statusCode >= 200 & this.statusCode < 400;
    }

    public HttpConnection setResultListener(HttpConnection.ResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    public HttpConnection setDownloadListener(HttpConnection.DownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    public HttpConnection setMultipartParts(List<FormPart> parts) {
        this.config.setFormParams(parts);
        return this;
    }

    /**
     * Encodes the string with the platform default charset.
     */
    public HttpConnection setBody(String body) {
        this.config.setBody(body.getBytes());
        return this;
    }

    public HttpConnection setParams(Map<String, String> params) {
        this.config.setParams(params);
        return this;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so start must be called from a thread
     * that has one, and callbacks then run on that thread.
     */
    public void start() {
        this.startWithHandler(new Handler());
    }

    public interface UploadListener {
        /**
         * bytes is a chunk size for a raw input body, and for multipart uploads it is the value
         * reported by the request's progress listener.
         */
        void onUploadProgress(HttpConnection connection, long bytes);
    }

    public interface DownloadListener {
        /**
         * data holds only this chunk, receivedLength is the running total, and contentLength is 0
         * if unknown.
         */
        void onDownloadData(HttpConnection connection, byte[] data, long receivedLength, long contentLength);
    }

    public interface StartListener {
        void onStart(HttpConnection connection);
    }

    /**
     * onFailure comes either directly from the timeout on the handler thread or through a posted
     * callback.
     */
    public interface ResultListener {
        void onSuccess(HttpConnection connection);

        void onFailure(HttpConnection connection, ErrorInfo error);
    }
}
