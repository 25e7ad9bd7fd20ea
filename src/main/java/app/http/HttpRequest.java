/*
 * Runs one HTTP exchange on top of HttpClientRequest. It is configured through options and fluent
 * setters, then started once with start or startWithHandler, which run it on AppExecutors with a
 * timeout posted to a Handler, or with startSync, which runs it on the calling thread. execute
 * builds the client and applies headers. For POST or PUT it uploads a raw stream or a multipart
 * form, then reads the status and headers and streams the body into outputFile or memory. Listener
 * callbacks all go through postCallback, which drops them once finish has set canceled. State
 * moves from Init to Running, then to Finished or Failed inside the posted callbacks.
 */
package app.http;

import android.os.Handler;
import android.text.TextUtils;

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
import java.util.List;
import java.util.Map;

import app.net.HttpClientRequest;
import app.config.json.ErrorInfo;
import app.platform.AppExecutors;
import app.util.DebugCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest
{
    public enum State
    {
        Init, Running, Finished, Failed, Canceled
    }

    /**
     * Created inside execute for each run and disconnected in its finally block.
     */
    private HttpClientRequest client;
    /**
     * Set by the chosen start method; decides whether execute and callbacks run inline or go
     * through handler and the executor.
     */
    private boolean synchronous = false;
    /**
     * Volatile because finish sets it on the handler thread while execute reads it in its read and
     * write loops on an executor thread.
     */
    private volatile boolean canceled = false;
    /**
     * Queue for callbacks and the timeout in async mode; stays unset in sync mode, where
     * timeoutTask is never created.
     */
    private Handler handler;
    private Runnable timeoutTask;

    /**
     * Reset at each start; the codes used here are -1 for unexpected exceptions, -101 for a
     * repeated start, -102 for file access, -103 for a bad URL, -104 for cancel, -105 for IO
     * during transfer and -107 for timeout.
     */
    protected ErrorInfo error = null;
    protected State state = State.Init;

    // Response
    private int statusCode = -1;
    private String statusMessage = "";
    /**
     * Rebuilt in execute from the response, with multiple values for one name joined by commas.
     */
    private Map<String, String> responseHeaders = new HashMap<String, String>();
    /**
     * Stays empty when the body is written to outputFile, or if execute fails before reading.
     */
    private byte[] responseBody = new byte[]{};
    /**
     * Lazily parsed cache for getJson.
     */
    private JSONObject json = null;

    protected HttpRequestOptions options;
    protected ProgressListener progressListener;
    protected StartListener startListener;
    protected FinishListener finishListener;
    protected DataListener dataListener;

    /**
     * 监听请求开始事件
     */
    public interface StartListener
    {
        void onStart(HttpRequest request);
    }

    /**
     * 请求完成或失败的回调
     */
    public interface FinishListener
    {
        void onFinish(HttpRequest request);

        void onError(HttpRequest request, ErrorInfo error);
    }

    public interface DataListener
    {
        void onData(HttpRequest request, byte[] data, long progress, long total);
    }

    public interface ProgressListener
    {
        void onProgress(HttpRequest request, long progress);
    }

    /**
     * 创建Get请求
     *
     * @param url
     */
    public HttpRequest(String url)
    {
        this(url, HttpClientRequest.Method.GET);
    }

    /**
     * Shared by both start paths: it returns execute's error in sync mode and null in async mode,
     * where errors arrive only through onError.
     */
    private ErrorInfo startInternal() {
        error = null;

        // A request runs at most once; a second start reports -101 through fail without touching
        // the running exchange.
        if (state != State.Init) {
            error = new ErrorInfo(-101, "Connection has run!");
            fail(error);
            return error;
        }
        state = State.Running;

        if (synchronous) {
            // Run directly in the same thread
            return execute();
        }
        // The timer fires onTimeout on the handler thread while execute keeps running on the
        // executor.
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        };
        final int timeout = options.requestTimeout;
        // A timeout of zero or less schedules no timer, so the request can wait indefinitely.
        if (timeout > 0) {
            handler.postDelayed(this.timeoutTask, timeout);
        }
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                execute();
                // Removing the timer after execute returns stops a late timeout from reporting
                // failure on a request that already ended.
                handler.removeCallbacks(timeoutTask);
            }
        });
        return null;
    }

    /**
     * Checks canceled both when posting and when the wrapped runnable finally runs. A callback
     * queued before a timeout is therefore still dropped if finish ran in between.
     */
    private void postCallback(Runnable runnable)
    {
        if (canceled) {
            return;
        }
        final Runnable cb = runnable;
        runnable = new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                cb.run();
            }
        };

        // Post in the same thread if synchronous
        if (synchronous)
        {
            runnable.run();
            return;
        }

        // In async mode with no handler, the callback is silently skipped.
        if (handler != null)
        {
            handler.post(runnable);
        }
    }

    /**
     * Dropping the listeners means no callback can reach them after finish, even one already
     * queued.
     */
    private void clearListeners()
    {
        finishListener = null;
        progressListener = null;
        startListener = null;
        dataListener = null;
    }

    /**
     * Setting canceled stops the upload and download loops at their next check and blocks pending
     * callbacks. This is the only place the flag is set.
     */
    private void finish()
    {
        this.canceled = true;

        clearListeners();

        if (this.timeoutTask != null)
            handler.removeCallbacks(this.timeoutTask);
    }

    /**
     * 请求超时回调
     */
    private void onTimeout()
    {
        // Calls onError directly rather than through postCallback, since it already runs on the
        // handler thread. finish then silences every later callback, including the finish or fail
        // posted by execute.
        state = State.Failed;

        // 回调超时错误
        if (finishListener != null)
        {
            finishListener.onError(this, new ErrorInfo(-107, "Connect timeout"));
        }

        finish();
    }

    /**
     * 发出异步请求
     */
    public void start()
    {
        // new Handler() binds to the calling thread's Looper, so start must be called from a
        // thread that has one, such as the main thread.
        this.startWithHandler(new Handler());
    }

    /**
     * 发出异步请求
     *
     * @param handler 请求完成后获得回调的消息队列
     */
    public void startWithHandler(Handler handler)
    {
        this.synchronous = false;
        this.handler = handler;

        startInternal();
    }

    /**
     * 内部请求，在子线程里完成，请不要直接调用这个方法
     * 除非你已经创建了子线程
     *
     * @return 错误码
     */
    protected ErrorInfo execute()
    {
        // A request canceled before it began returns -104 without an onError callback.
        if (canceled)
        {
            error = new ErrorInfo(-104, "connection is canceled");
            return error;
        }
        // 检查URL合法性
        try
        {
            HttpClientRequest.validateUrl(options.url);
        }
        catch (Exception e)
        {
            error = new ErrorInfo(-103, "URL is invalid:" + e.getMessage());
            fail(error);
            return error;
        }

        // 检查文件上传是否存在
        if (options.inputFile != null)
        {
            // Opening the file here lets the POST and PUT branch below stream it exactly like a
            // caller-supplied input.
            try
            {
                options.input = new BufferedInputStream(new FileInputStream(options.inputFile));
            }
            catch (FileNotFoundException e)
            {
                error = new ErrorInfo(-102, "upload file not found");
                fail(error);
                return error;
            }
        }

        try
        {
            // 创建头信息请求
            if (options.params != null && options.params.size() > 0)
            {
                switch (options.method)
                {
                    case GET:
                        client = HttpClientRequest.get(options.url, options.params, true);
                        break;
                    case POST:
                        client = HttpClientRequest.post(options.url, options.params, true);
                        break;
                    case HEAD:
                        client = HttpClientRequest.head(options.url, options.params, true);
                        break;
                    case PUT:
                        client = HttpClientRequest.put(options.url, options.params, true);
                        break;
                    case DELETE:
                        client = HttpClientRequest.delete(options.url, options.params, true);
                        break;
                }
            }
            else
            {
                client = new HttpClientRequest(options.url, options.method);
            }

            client.setDoOutput(options.doOutput)
                    .setReadTimeout(options.readTimeout)
                    .setConnectTimeout(options.connectTimeout)
                    .setDoInput(options.doInput);

            // The user agent is set through its own setter, which is why the loop below skips a
            // User-Agent header.
            client.setUserAgent(options.userAgent);

            // Set request headers
            Map<String, ArrayList<String>> mapHeaders = options.headerStore.getValues();
            if (mapHeaders != null && !mapHeaders.isEmpty())
            {
                for (Map.Entry<String, ArrayList<String>> entry : mapHeaders.entrySet())
                {
                    List<String> headers = entry.getValue();
                    if (headers != null && headers.size() > 0)
                    {
                        String key = entry.getKey();
                        if (key.equalsIgnoreCase("User-Agent")) {
                            // 这个头不需要设置
                            continue;
                        }
                        // Multiple values for one header are sent joined with semicolons, for
                        // example ["a", "b"] becomes "a;b".
                        StringBuilder values = new StringBuilder(headers.get(0));
                        for (int i = 1; i < headers.size(); i++)
                        {
                            values.append(";");
                            values.append(headers.get(i));
                        }

                        client.setHeader(key, values.toString());
                    }
                }
            }

            // A raw input stream takes precedence over form parts. Multipart forms are only sent
            // for POST, so a PUT with formParams sends no body.
            if (options.method == HttpClientRequest.Method.POST
                    || options.method == HttpClientRequest.Method.PUT)
            {
                // 直接上传输入的二进制流（例如上传已经裁剪过的图片）
                if (options.input != null)
                {
                    // 用BufferedInputStream读取，增加读取速度
                    InputStream input = new BufferedInputStream(options.input, options.writeBufferSize);

                    try
                    {
                        client.openOutput();
                        BufferedOutputStream output = client.getOutputStream();

                        byte[] uploadBuffer = new byte[options.writeBufferSize];
                        int count;
                        // 循环写入文件
                        while ((count = input.read(uploadBuffer)) != -1 && !canceled)
                        {
                            output.write(uploadBuffer, 0, count);
                            final int tmp = count;
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressListener != null) {
                                        progressListener.onProgress(HttpRequest.this, tmp);
                                    }
                                }
                            });
                        }
                    }
                    catch (IOException e)
                    {
                        error = new ErrorInfo(-105, "Upload File Exception:" + e.getMessage());
                        fail(error);
                        return error;
                    }
                    finally
                    {
                        // Both the buffering wrapper and the original stream are closed, and close
                        // errors are ignored so they cannot mask the result.
                        try
                        {
                            input.close();
                            options.input.close();
                        }
                        catch (IOException ignored)
                        {

                        }
                    }
                }
                // 提交表单，包含键值对和文件上传
                else if (options.method == HttpClientRequest.Method.POST
                        && options.formParams != null && options.formParams.size() > 0)
                {
                    try
                    {
                        for (FormPart part : options.formParams)
                        {
                            if (part.isFileUpload())
                            {
                                // 设置文件上传进度回调
                                client.setUploadProgressListener(new HttpClientRequest.UploadProgressListener() {
                                    @Override
                                    public void onProgress(final long progress, final long total) {
                                        postCallback(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressListener != null) {
                                                    progressListener.onProgress(HttpRequest.this, progress);
                                                }
                                            }
                                        });
                                    }
                                });
                                InputStream partStream = part.getStream();
                                // 没有输入流时从文件读取
                                if (partStream == null)
                                {
                                    try
                                    {
                                        partStream = new BufferedInputStream(new FileInputStream(part.getFile()));
                                    }
                                    catch (FileNotFoundException e)
                                    {
                                        error = new ErrorInfo(-102, "upload file not found");
                                        fail(error);
                                        return error;
                                    }
                                }
                                client.addPart(part.getName(), part.getContentType(), part.getFileName(), partStream);
                            }
                            else
                            {
                                client.addFormField(part.getName(), part.getValue());
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        error = new ErrorInfo(-105, "Upload Multi Parts IO Exception:" + e.getMessage());
                        fail(error);
                        return error;
                    }
                }
            }

            // Checked again after the upload so a timeout during sending skips reading the
            // response.
            if (canceled)
            {
                error = new ErrorInfo(-104, "connection is canceled");
                return error;
            }

            // 获取响应数据
            statusCode = client.getCode();
            statusMessage = client.getMessage();

            // 获取Header
            Map<String, List<String>> headers = client.getHeaders();
            responseHeaders = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : headers.entrySet())
            {
                String headerName = entry.getKey();

                // Values are joined with commas, unlike request headers, which use semicolons.
                String value = TextUtils.join(",", entry.getValue());
                responseHeaders.put(headerName, value);
            }

            // 回调请求开始
            postCallback(new Runnable() {
                @Override
                public void run() {
                    if (startListener != null) {
                        startListener.onStart(HttpRequest.this);
                    }
                }
            });

            // 获取文件的输出流
            if (options.outputFile != null)
            {
                try
                {
                    // A 206 Partial Content response appends to the existing file to resume a
                    // download. Any other status deletes the file and writes it from the start.
                    if (statusCode != 206)
                    {
                        options.outputFile.delete();
                    }
                    options.output = new BufferedOutputStream(new FileOutputStream(options.outputFile, statusCode == 206));
                }
                catch (Exception e)
                {
                    error = new ErrorInfo(-102, "download file can't access");
                    fail(error);
                    return error;
                }
            }

            InputStream in = new BufferedInputStream(client.getInputStream(), options.readBufferSize);
            byte[] buffer = new byte[options.readBufferSize];
            long position = 0;
            // The total passed to onData is 0 when Content-Length is missing or unparsable, so
            // listeners must handle an unknown size.
            final long length = getContentLength();
            // 没有输出文件时，用buffer暂时存放返回数据
            ByteArrayOutputStream bo = new ByteArrayOutputStream();

            try
            {
                int size;
                while ((size = in.read(buffer)) != -1 && !canceled)
                {
                    // A fresh copy is needed because buffer is reused by the next read, while the
                    // callback may run later on the handler thread.
                    final byte[] data = new byte[size];
                    System.arraycopy(buffer, 0, data, 0, size);

                    position += size;
                    if (options.output != null)
                    {
                        options.output.write(data);
                    }
                    else
                    {
                        bo.write(data);
                    }
                    final long tmp = position;
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            if (dataListener != null) {
                                dataListener.onData(HttpRequest.this, data, tmp, length);
                            }
                        }
                    });
                }
                // If a timeout stopped the loop, responseBody holds only the bytes read so far,
                // though by then no callback is delivered.
                if (options.output == null)
                {
                    // 除非被取消，否则数据一定全部返回，现在组装成一个完成的bytes，方便外部直接获取
                    responseBody = bo.toByteArray();
                }
            }
            catch (IOException e)
            {
                error = new ErrorInfo(-105, "Get Response Data Bytes, Exception:" + e.getMessage());
                fail(error);
                return error;
            }
            finally
            {
                try
                {
                    in.close();
                    bo.close();
                    if (options.output != null)
                    {
                        options.output.flush();
                        options.output.close();
                    }
                }
                catch (IOException e)
                {

                }
            }

            // State becomes Finished only when this callback runs. After a timeout it never runs
            // and the state stays Failed.
            postCallback(new Runnable() {
                @Override
                public void run() {
                    state = State.Finished;
                    if (finishListener != null) {
                        finishListener.onFinish(HttpRequest.this);
                    }
                }
            });

            return null;
        }
        catch (Exception e)
        {
            error = new ErrorInfo(-1, "Exception:" + e.getMessage());
            fail(error);
            return error;
        }
        finally
        {
            // Runs on every exit path, including the early error returns inside the try.
            if (client != null)
            {
                client.disconnect();
            }
        }
    }

    /**
     * 发出同步请求
     */
    public void startSync()
    {
        this.synchronous = true;

        startInternal();
    }

    /**
     * 追加头信息
     *
     * @param key
     * @param value
     */
    public HttpRequest addHeader(String key, String value)
    {
        // Each value for the same key is kept and later sent joined with semicolons.
        options.headerStore.add(key, value);
        return this;
    }

    /**
     * State turns Failed only when the posted callback runs, so after finish neither the state
     * change nor onError happens.
     */
    protected void fail(final ErrorInfo error)
    {
        postCallback(new Runnable() {
            @Override
            public void run() {
                state = State.Failed;
                if (finishListener != null) {
                    finishListener.onError(HttpRequest.this, error);
                }
            }
        });
    }

    /**
     * 获取json数据，只能在请求完成后调用。
     *
     * @return response data in form of JSONObject
     */
    public JSONObject getJson()
    {
        // The parsed object is cached only when parsing succeeds, so a body that is not JSON is
        // parsed again on each call and yields null.
        if (json == null && responseBody != null)
            json = this.parseJson(responseBody);
        return json;
    }

    /**
     * 获取String类型的数据。String数据同样只能在请求完成后调用。
     * 注意：如果输出的是二进制文件，会显示乱码（例如下载一张图片）
     * @return response data in form of String
     */
    public String getText()
    {
        // Decodes with the platform default charset; empty before the body is read or when it went
        // to a file.
        return new String(responseBody);
    }

    /**
     * 获取服务器返回的数据大小，仅在请求完成后有效。
     * @return content length
     */
    public long getContentLength()
    {
        try
        {
            // A missing header gives parseLong a null, which throws, so the result falls back to
            // 0.
            return Long.parseLong(getHeader("Content-Length"));
        }
        catch (Exception ignored)
        {

        }
        return 0;
    }

    /**
     *
     * @return the error info.
     */
    public ErrorInfo getError()
    {
        return error;
    }

    /**
     * get the header with name info.
     * @param key header name
     * @return string
     */
    public String getHeader(String key)
    {
        // A plain HashMap lookup, so the key must match the case the server used.
        return responseHeaders.get(key);
    }

    /**
     * get the status message
     * @return message like "OK".
     */
    public String getMessage()
    {
        return statusMessage;
    }

    /**
     * 检查请求运行是否成功。
     * 判断请求是否返回成功的必要条件是：
     * 1、请求完成。
     * 2、无error；
     * 3、status code err with in [200, 400)
     *
     * @return true if success.
     */
    public boolean isSuccess()
    {
        // All three conditions must hold, so a finished 304 counts as success while a 404 or any
        // run with an error does not.
        boolean result = true & (this.state == State.Finished) & (error == null);
        result &= (statusCode >= 200 && statusCode < 400);

        return result;
    }

    protected JSONObject parseJson(byte[] object)
    {
        try
        {
            // Returns null when the bytes are not a valid JSON object.
            return new JSONObject(new String(object));
        }
        catch (JSONException e)
        {
            if (DebugCheck.isDebug())
            {
                e.toString();
            }
        }

        return null;
    }

    public HttpRequest setReadTimeout(int timeout)
    {
        options.setReadTimeout(timeout);

        return this;
    }

    public HttpRequest setFinishListener(FinishListener finishListener)
    {
        this.finishListener = finishListener;

        return this;
    }

    public HttpRequest setDataListener(DataListener dataListener)
    {
        this.dataListener = dataListener;

        return this;
    }

    public HttpRequest setParts(List<FormPart> parts)
    {
        options.setFormParams(parts);

        return this;
    }

    public HttpRequest setConnectTimeout(int timeout)
    {
        options.setConnectTimeout(timeout);

        return this;
    }

    public HttpRequest setBody(String body)
    {
        // Encoded with the platform default charset.
        options.setBody(body.getBytes());

        return this;
    }

    public HttpRequest setParams(Map<String, String> params)
    {
        options.setParams(params);

        return this;
    }

    public HttpRequest(String url, HttpClientRequest.Method method)
    {
        // Every constructor ends here, so options is never null for the setters.
        options = new HttpRequestOptions(url);
        options.setMethod(method);
    }
}
