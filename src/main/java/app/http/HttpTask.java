/*
 * Runs one HTTP request through HttpClientRequest and reports its progress and outcome to
 * listeners. execute stores a Handler, and startRequest moves the task from Init to Running. It
 * posts a timeout runnable on the handler and runs doRequest on AppExecutors. doRequest builds the
 * request, adds headers, and uploads a raw stream or multipart form. It then reads the status and
 * headers and streams the body into a file or into memory. Callbacks pass through postToCallback,
 * and the volatile cancelled flag, set by cancel or by the timeout, makes it drop any callback not
 * yet run and stops the worker's read and write loops.
 */
package app.http;

import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.net.HttpClientRequest;
import app.platform.AppExecutors;
import app.config.json.ErrorInfo;

public class HttpTask {
    protected HttpRequestOptions config;
    private HttpClientRequest request;
    /**
     * Init is the only state that startRequest accepts. Running is set there, Finished only by the
     * success callback, Failed by notifyFailure or onTimeout, and Canceled by cancel.
     */
    public enum RequestState {
        Init, Running, Finished, Failed, Canceled
    }

    /**
     * 开始事件回调接口
     */
    public interface StartListener{
        void onStart(HttpTask task);
    }
    /**
     * 进度事件回调接口
     */
    public interface ProgressListener{
        /**
         * For a raw stream upload, progress is the size of the chunk just written, not a running
         * total. For multipart uploads, it is the uploaded value passed by the request's upload
         * listener.
         */
        void onProgress(HttpTask task,long progress);
    }

    /**
     * 块回调事件,下载大响应时可用
     */
    public interface ChunkListener {
        /**
         * data is a fresh copy of the bytes from one read. downloaded is the running total
         * including this chunk. total comes from getContentLength, so it is 0 when the server
         * sends no usable Content-Length.
         */
        void onChunk(HttpTask task, byte[] data, long downloaded,
                     long total);
    }

    /**
     * 结果事件回调接口
     */
    public interface ResultListener{
        void onSuccess(HttpTask task);
        void onFailure(HttpTask task,ErrorInfo error);
    }

    protected StartListener startListener;
    protected ProgressListener progressListener;
    protected ChunkListener chunkListener ;
    protected ResultListener resultListener;
    private Handler handler;
    private boolean synchronous = false;
    /**
     * It is volatile because cancel and onTimeout write it on the calling or handler thread, while
     * the executor thread reads it inside the upload and download loops.
     */
    private volatile boolean cancelled = false;
    private Runnable timeoutTask;

    /**
     * Cancellation is checked twice: once before posting and again when the runnable runs, so
     * callbacks already queued when cancel happens are dropped. In asynchronous mode with a null
     * handler, the action is silently discarded.
     */
    private void postToCallback(final Runnable action) {
        if (cancelled) {
            return;
        }
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                action.run();
            }
        };
        if (synchronous) {
            guarded.run();
        } else if (handler != null) {
            handler.post(guarded);
        }
    }

    private void clearListeners() {
        resultListener = null;
        progressListener = null;
        startListener = null;
        chunkListener = null;
    }

    /**
     * The flag is set before anything else so the worker's loops see it as early as possible.
     * handler is dereferenced only when timeoutTask exists, and timeoutTask is created only on the
     * asynchronous path, after execute has stored the handler.
     */
    private void cancelInternal() {
        cancelled = true;
        clearListeners();
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Runs on the handler thread once readTimeout milliseconds have passed since start, and this
     * limit covers the whole request, not only reads. The listener is called directly rather than
     * through postToCallback. cancelInternal then suppresses every later callback from the worker.
     */
    private void onTimeout() {
        state = RequestState.Failed;
        if (resultListener != null) {
            resultListener.onFailure(this,
                    new ErrorInfo(-107, "Connect timeout"));
        }
        cancelInternal();
    }

    /**
     * A second start on the same task fails with -101 and notifies the listener. The asynchronous
     * path returns null at once, and errors from the worker reach the caller only through the
     * ResultListener and getError.
     */
    private ErrorInfo startRequest() {
        error = null;
        if (state != RequestState.Init) {
            error = new ErrorInfo(-101, "Connection has run!");
            notifyFailure(error);
            return error;
        }
        state = RequestState.Running;
        if (synchronous) {
            return doRequest();
        }
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        };
        handler.postDelayed(timeoutTask, config.readTimeout);
        // The timer is removed after doRequest returns, whether the request succeeded or failed,
        // so a finished request does not later report a timeout.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                doRequest();
                handler.removeCallbacks(timeoutTask);
            }
        });
        return null;
    }

    /**
     * state becomes Failed on the callback thread, just before the listener runs. If the task is
     * already cancelled, neither happens.
     */
    protected void notifyFailure(final ErrorInfo error) {
        postToCallback(new Runnable() {
            @Override
            public void run() {
                state = RequestState.Failed;
                if (resultListener != null) {
                    resultListener.onFailure(HttpTask.this, error);
                }
            }
        });
    }

    public void cancel() {
        state = RequestState.Canceled;
        cancelInternal();
    }
    protected RequestState state = RequestState.Init;

    /**
     * statusCode stays -1 until the response status has been read, and headers is replaced by a
     * new map at that point.
     */
    private int statusCode = -1;
    private String statusMessage = "";
    private Map<String, String> headers = new HashMap<>();
    protected ErrorInfo error = null;
    /**
     * responseBytes stays empty for file downloads and until an in-memory download's read loop
     * ends.
     */
    private byte[] responseBytes = new byte[0];
    private JSONObject jsonBody = null;

    public HttpTask(String url) {
        this(url, HttpClientRequest.Method.GET);
    }

    public HttpTask(String url, HttpClientRequest.Method method) {
        state = RequestState.Init;
        config = new HttpRequestOptions(url);
        config.setMethod(method);
    }

    /**
     * A missing header makes parseLong throw, as does a non-numeric value, and both cases return
     * 0. "1024" gives 1024. The lookup uses the exact key "Content-Length", because headers is a
     * HashMap.
     */
    public long getContentLength() {
        long length = 0;
        try {
            length = Long.parseLong(getHeader("Content-Length"));
        } catch (Exception e) {
        }
        return length;
    }


    public ErrorInfo getError() {
        return error;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public int getStatusCode() {
        return statusCode;
    }


    public String getUrl() {
        return config.url;
    }

    /**
     * Finished is set only when the success callback runs, so this returns false until then.
     * Statuses 200 to 399 count as success. For example, 304 passes and 404 fails.
     */
    public boolean isSuccess() {
        boolean success = true & (state == RequestState.Finished) & (error == null);
        success &= statusCode >= 200 && statusCode < 400;
        return success;
    }

    /**
     * 设置连接超时时间
     */
    public HttpTask setConnectTimeout(int connectTimeout) {
        config.setConnectTimeout(connectTimeout);
        return this;
    }

    /**
     * 设置结果监听
     */
    public HttpTask setResultListener(ResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    /**
     * 设置要下载的文件
     */
    public HttpTask setDownloadFile(File file) {
        config.setOutputFile(file);
        return this;
    }

    /**
     * 设置请求头
     */
    public HttpTask setHeaders(Map<String, String> headers) {
        // Headers are added to those already stored, not swapped in. Several values for one key
        // are later joined into one header line.
        config.headerStore.addAll(headers);
        return this;
    }

    /**
     * 设置读取超时时间
     */
    public HttpTask setReadTimeout(int readTimeout) {
        config.setReadTimeout(readTimeout);
        return this;
    }

    /**
     * h must be non-null, because startRequest posts the timeout on it and every callback is
     * delivered through it.
     */
    public void execute(Handler h) {
        synchronous = false;
        handler = h;
        startRequest();
    }

    /**
     * Runs on the executor thread in asynchronous mode. It returns null on success, or the
     * ErrorInfo it also stores in error. Codes -102 to -105 mark file, URL, IO and cancel
     * failures, and -1 marks any other exception.
     */
    protected ErrorInfo doRequest() {
        // Cancelled before starting: the error is stored and returned, but no failure callback is
        // sent.
        if (cancelled) {
            error = new ErrorInfo(-104, "connection is canceled");
            return error;
        }

        try {
            HttpClientRequest.checkUrl(config.url);
        } catch (Exception e) {
            error = new ErrorInfo(-103, "URL is invalid:" + e.getMessage());
            notifyFailure(error);
            return error;
        }
        //if upload file ,set input to inputFile
        if (config.inputFile != null) {
            try {
                config.input = new BufferedInputStream(new FileInputStream(config.inputFile));
            } catch (FileNotFoundException e) {
                error = new ErrorInfo(-102, "upload file not found");
                notifyFailure(error);
                return error;
            }
        }
        try {
            // When config.params is empty, the plain constructor is used instead of the method
            // factories.
            if (config.params != null && config.params.size() > 0) {
                switch (config.method) {
                    case GET:
                        request = HttpClientRequest.get(config.url, config.params, true);
                        break;
                    case HEAD:
                        request = HttpClientRequest.head(config.url, config.params, true);
                        break;
                    case POST:
                        request = HttpClientRequest.post(config.url, config.params, true);
                        break;
                    case PUT:
                        request = HttpClientRequest.put(config.url, config.params, true);
                        break;
                    case DELETE:
                        request = HttpClientRequest.delete(config.url, config.params, true);
                        break;
                }
            } else {
                request = new HttpClientRequest(config.url, config.method);
            }
            request
                    .doOutput(config.doOutput)
                    .readTimeout(config.readTimeout)
                    .connectTimeout(config.connectTimeout)
                    .doInput(config.doInput);
            //add platform header
            request.platform(config.platform);
            // Several values for one key are joined with ";", so ["a","b"] becomes "a;b".
            // User-Agent is skipped in any letter case, and request.platform above is the only
            // other header the request gets from this code.
            Map<String, ArrayList<String>> headerMap = config.headerStore.getAll();
            if (headerMap != null && !headerMap.isEmpty()) {
                Iterator<Map.Entry<String, ArrayList<String>>> it = headerMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ArrayList<String>> entry = it.next();

                    List<String> values = entry.getValue();
                    if (values != null && values.size() > 0) {
                        String key = entry.getKey();
                        if(key.equalsIgnoreCase("User-Agent"))continue;
                        StringBuilder stringBuilder = new StringBuilder(values.get(0));
                        for (int i = 1; i < values.size(); i++) {
                            stringBuilder.append(";");
                            stringBuilder.append(values.get(i));
                        }
                        request.header(key, stringBuilder.toString());
                    }
                }
            }
            //if has a input stream, write input to output
            if (config.method == HttpClientRequest.Method.POST
                    || config.method == HttpClientRequest.Method.PUT) {
                //upload Files
                if (config.input != null) {
                    InputStream inputStream = new BufferedInputStream(config.input, config.writeBufferSize);

                    int readSize;
                    try {
                        request.openOutput();
                        BufferedOutputStream connectionOutput = request.outputStream();
                        byte[] bytes = new byte[config.writeBufferSize];
                        while ((readSize = inputStream.read(bytes)) != -1) {
                            // The check happens after a read, so a chunk read at the moment of
                            // cancellation is discarded instead of sent.
                            if (cancelled) break;
                            connectionOutput.write(bytes, 0, readSize);
                            final int count = readSize;
                            // Each report carries only that chunk's size. With an 8192-byte
                            // buffer, a 20000-byte file reports 8192, 8192 and 3616.
                            postToCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressListener != null) {
                                        progressListener.onProgress(HttpTask.this, count);
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        error = new ErrorInfo(-105, "Upload File Exception:" + e.getMessage());
                        notifyFailure(error);
                        return error;
                    } finally {
                        try {
                            inputStream.close();
                            // Both the buffering wrapper and the original stream are closed, so
                            // config.input cannot be sent again.
                            config.input.close();
                        } catch (IOException e) {
                            //close stream error
                        }
                    }
                }
                //upload Multi Parts Data
                else if (config.method == HttpClientRequest.Method.POST && config.formParams != null && config.formParams.size() > 0) {
                    try {
                        // Plain fields go to formPart. Each file part registers a progress
                        // listener and then sends its own stream, or opens its file when it has no
                        // stream.
                        for (FormPart part : config.formParams) {
                            if (part.isFileUpload()) {
                                request.uploadProgress(new HttpClientRequest.UploadProgressListener() {
                                    @Override
                                    public void onProgress(final long uploaded,final long total) {
                                        postToCallback(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressListener != null) {
                                                    progressListener.onProgress(HttpTask.this, uploaded);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                request.formPart(part.getName(), part.getValue());
                                continue;
                            }
                            InputStream inputStream = part.getStream();
                            if (inputStream == null) {
                                try {
                                    inputStream = new BufferedInputStream(new FileInputStream(part.getFile()));
                                } catch (FileNotFoundException e) {
                                    error = new ErrorInfo(-102, "upload file not found");
                                    notifyFailure(error);
                                    return error;
                                }
                            }
                            request.filePart(part.getName(), part.getContentType(), part.getFileName(), inputStream);
                        }
                    } catch (IOException e) {
                        error = new ErrorInfo(-105, "Upload Multi Parts IO Exception:" + e.getMessage());
                        notifyFailure(error);
                        return error;
                    }
                }
            }
            // Cancelled during upload: the response is not read, and -104 is returned without a
            // callback.
            if(cancelled){
                error = new ErrorInfo(-104, "connection is canceled");
                return error;
            }
            statusCode = request.code();
            statusMessage = request.message();
            //get response header
            Map<String, List<String>> resHeaders = request.headers();
            //put the headers into memory
            headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : resHeaders.entrySet()) {
                // Repeated response headers are joined with ",". Keys keep the server's letter
                // case, so getHeader needs that exact case.
                String values = TextUtils.join(",", header.getValue());
                headers.put(header.getKey(), values);
            }
            // invoke start callback
            postToCallback(new Runnable() {
                @Override
                public void run() {
                    if (startListener != null) {
                        startListener.onStart(HttpTask.this);
                    }
                }
            });

            //if output is not null, download the response to file
            if (config.outputFile != null) {
                try {
                    // 206 Partial Content appends to the existing file, which resumes it. Any
                    // other status deletes the file and writes it again from the start. So 200
                    // overwrites, and 206 adds after the bytes already there.
                    if (statusCode != HttpURLConnection.HTTP_PARTIAL) {
                        //the old file will should be deleted
                        config.outputFile.delete();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(config.outputFile,
                            statusCode == HttpURLConnection.HTTP_PARTIAL);
                    config.output = new BufferedOutputStream(fileOutputStream);
                } catch (Exception e) {
                    //unable to access the file
                    error = new ErrorInfo(-102, "download file can't access");
                    notifyFailure(error);
                    return error;
                }
            }
            final InputStream responseDataStream = new BufferedInputStream(request.stream(),
                    config.readBufferSize);
            //createa byte buffer for read stream data
            byte[] buffer = new byte[config.readBufferSize];
            int readBytes;
            final long contentLength = getContentLength();
            long totalBytesRead = 0;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                // The loop ends at end of stream or on cancellation. A chunk read just as
                // cancellation happens is not stored.
                while ((readBytes = responseDataStream.read(buffer)) != -1 && !cancelled) {
                    // A copy is needed because buffer is reused by the next read, while the chunk
                    // callback may run later on the handler thread.
                    final byte[] chBuf = new byte[readBytes];
                    System.arraycopy(buffer, 0, chBuf, 0, readBytes);
                    final long newTotal = totalBytesRead + chBuf.length;
                    //if output is not null, write the stream to the file stream
                    if (config.output != null) {
                        config.output.write(chBuf);
                    } else {
                        //not download request
                        byteArrayOutputStream.write(chBuf);
                    }
                    postToCallback(new Runnable() {
                        @Override
                        public void run() {
                            if (chunkListener != null) {
                                chunkListener.onChunk(HttpTask.this, chBuf, newTotal, contentLength);
                            }
                        }
                    });
                    totalBytesRead = newTotal;
                }
                // If cancellation stopped the loop, responseBytes holds only the bytes read so
                // far. The success callback below is suppressed in that case.
                if (config.output == null) {
                    responseBytes = byteArrayOutputStream.toByteArray();
                }

            } catch (IOException e) {
                error = new ErrorInfo(-105, "Get Response Data Bytes, Exception:" + e.getMessage());
                notifyFailure(error);
                return error;
            } finally {
                // Flushing before closing makes sure a download file holds every buffered byte.
                // Close errors are ignored so that a completed read still counts as success.
                try {
                    responseDataStream.close();
                    byteArrayOutputStream.close();
                    if (config.output != null) {
                        config.output.flush();
                        config.output.close();
                    }
                } catch (IOException e) {
                }
            }
            //success done ~!!!
            postToCallback(new Runnable() {
                @Override
                public void run() {
                    state = RequestState.Finished;
                    //notify Success
                    if (resultListener != null) {
                        resultListener.onSuccess(HttpTask.this);
                    }
                }
            });
            return null;
        } catch (Exception e) {
            // Any exception not handled above, including a failed status or headers read, ends
            // here with code -1.
            error = new ErrorInfo(-1, "Exception:" + e.getMessage());
            notifyFailure(error);
            return error;
        } finally {
            // The connection is closed on every exit path, including the early returns inside the
            // try.
            try {
                if (request != null) {
                    request.disconnect();
                }
            } catch (Exception e) {
            }
        }
    }
}
