/*
 * Wraps one shared OkHttpClient in a lazily created singleton and offers asynchronous GET, file
 * download and multipart file upload calls. Each call reports back through an OnHttpCallback
 * tagged with a request code that the caller chooses. Every call is enqueued, so the callbacks run
 * on OkHttp's worker threads rather than on the caller's thread. GET passes the parsed JSON object
 * to onSuccess, download passes the written File and reports percentages through onProgress, and
 * the uploads pass the string form of the reply's data field. Media uploads also delete the
 * uploaded file afterwards when its path lies under a cache directory.
 */
package com.syrerix.home.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class OkHttp3Manager {

    private final OkHttpClient client;

    public final MediaType FORM_CONTENT_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Base address: GET falls back to it when url is empty, and the upload endpoints append their
     * paths to it directly with no separator added.
     */
    private final String SERVER_IP = Config.HOME_URL;

    private final String TAG = OkHttp3Manager.class.getSimpleName();

    /**
     * Callback contract shared by all requests; code is the caller's request tag echoed back, not
     * an HTTP status, and onProgress is only invoked by download.
     */
    public interface OnHttpCallback<T> {

        void onError(int code, String errorMsg);

        void onSuccess(int code, T data);

        void onProgress(int progress);
    }

    private OkHttp3Manager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS) // 连接超时
                .writeTimeout(60, TimeUnit.SECONDS)//上传超时
                .readTimeout(60, TimeUnit.SECONDS)//下载超时
                .build();
    }

    /**
     * 删除缓存目录下的文件
     */
    private void deleteCacheFile(File file) {
        // Removes a temporary upload file once its request ends; only paths containing "/cache"
        // are deleted, so files from other locations survive, and any exception is swallowed.
        try {
            if (file == null) return;
            if (file.getPath().contains("/cache")) {
                Log.e(TAG, "delete file：" + file.delete());
            } else {
                Log.e(TAG, "uploading files does not require deletion");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built client to
     * other threads.
     */
    private static volatile OkHttp3Manager mInstance;

    /**
     * 获取单例
     */
    public static OkHttp3Manager getInstance() {
        // The unlocked check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two threads that both saw null from building two clients.
        if (mInstance == null) {
            synchronized (OkHttp3Manager.class) {
                if (mInstance == null) {
                    mInstance = new OkHttp3Manager();
                }
            }
        }
        return mInstance;
    }

    /**
     * get请求
     *
     * @param code     请求标记,用于区分不同业务请求
     * @param listener 请求回调
     */
    public void GET(String url, Map<String, Object> params, String token, final int code, final OnHttpCallback listener) {
        // An empty or null url falls back to the base address, so params alone can query the
        // server root.
        if (TextUtils.isEmpty(url)) {
            url = SERVER_IP;
        }
        // Appends params as a query string in the map's iteration order, joining entries with &
        // after the initial ?; for example, base .../api with {a=1, b=x} becomes .../api?a=1&b=x.
        // Keys and values are written in their toString form as given, so callers must encode them
        // beforehand if needed.
        if (params != null && !params.isEmpty()) {
            url += "?";
            StringBuilder sb = new StringBuilder(url);
            boolean first = true;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!first) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
                first = false;
            }
            url = sb.toString();
        }

        // The token goes into the Authorization header unchanged; OkHttp rejects a null header
        // value, so token must be non-null.
        Request request = new Request.Builder()
                .header("Authorization", token)
                .url(url)
                .get()
                .build();
        // Effectively final copy of the rebuilt url, so the anonymous callback can log it.
        String finalUrl = url;
        client.newCall(request).enqueue(new Callback() {
            // 该方法运行在子线程,非主线程,如果需要更新ui,需要用handler跳转至主线程
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(code, "server error：" + e.getMessage());
                }

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // string() reads the whole body and closes it, so the response needs no separate
                // close here.
                String result = response.body().string();
                Log.i(Config.X_SMART_HOME_TAG + "_okhttp", "url: " + finalUrl);
                Log.i(Config.X_SMART_HOME_TAG + "_okhttp", "result: " + result);
                // A non-2xx status or an empty body is reported as an error before any parsing is
                // tried.
                if (!response.isSuccessful() || TextUtils.isEmpty(result)) {
                    if (listener != null) {
                        listener.onError(code, "服务器异常");
                    }
                    return;
                }

                // Only a JSON object reply counts as success; a JSON array or other text throws
                // JSONException and becomes an error.
                try {
                    JSONObject object = new JSONObject(result);
                    if (listener != null) {
                        listener.onSuccess(code, object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(code, "服务器异常");
                    }
                }

            }

        });
    }

    public void download(String url, final int code, final String fileDirectory, final String fileName, final OnHttpCallback listener) {
        Request quest = new Request.Builder().url(url).build();
        client.newCall(quest).enqueue(new Callback() {


            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                if (listener != null) {
                    listener.onError(code, "error:" + e.getMessage());
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Copies 2048 bytes at a time, so large files are never held in memory whole.
                    byte[] buff = new byte[2048];
                    File fileDir = new File(fileDirectory);
                    // Missing parent directories of fileDirectory are created before the output
                    // file is opened.
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    File file = new File(fileDir, fileName);
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        // contentLength() is -1 when the server sends no length, which is why
                        // progress is only reported when total is positive.
                        long total = response.body().contentLength();
                        long sumLen = 0L;
                        fos = new FileOutputStream(file);
                        int b;
                        while ((b = is.read(buff)) != -1) {
                            fos.write(buff, 0, b);
                            sumLen += b;
                            // Percentage of bytes written so far; for example, after 4096 bytes of
                            // an 8192-byte body, 4096 / 8192 * 100 gives 50.
                            int progress = (int) (sumLen * 1.0f / total * 100);
                            if (listener != null && total > 0) {
                                listener.onProgress(progress);
                            }
                        }
                        fos.flush();
                        // onSuccess comes only after the full stream has been written and flushed,
                        // and the streams are closed afterwards in finally.
                        if (listener != null) {
                            listener.onSuccess(code, file);
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onError(code, "error:" + e.getMessage());
                        }
                    } finally {
                        // Both streams are closed whatever happened, and errors while closing are
                        // ignored so they cannot replace the earlier callback.
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // On a non-2xx status the body is never read, so the response is closed here
                    // and the HTTP status code is passed as the error text.
                    response.close();
                    if (listener != null) {
                        listener.onError(code, "error:" + response.code());
                    }
                }
            }
        });
    }


    /**
     * 获取OkhttpClient
     */
    public OkHttpClient getOkHttpClient() {
        // Exposes the shared client so that other code can reuse its timeouts and connection pool.
        return client;
    }


    /**
     * 音频上传
     */
    public void uploadAudio(Context context, int code, String authorization, File filePath, OnHttpCallback listener) {
        // 上传文件
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Sends the whole file as a single form part named file, carrying the file's own name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), filePath);
        builder.addFormDataPart("file", filePath.getName(), fileBody);

        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .header("Authorization", authorization)
                .url(SERVER_IP + "app/api/ossFile/uploadAudio")
                .post(body)
                .build();

        // Unlike the other methods, this callback calls listener and context without null checks,
        // so both must be non-null.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                listener.onError(code, "server error：" + e.getMessage());

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String result = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        // The server wraps its reply in a JSON envelope: code 200 means success
                        // with the payload in data, and any other code carries its text in
                        // message; getInt and getString throw JSONException when these fields are
                        // absent, which falls to the catch.
                        final int code1 = object.getInt("code");
                        if (code1 == 200) {
                            final Object ossUrl = object.get("data");
                            // data is turned into a string by concatenation, so a URL string
                            // passes as is while a JSON null becomes the text null.
                            listener.onSuccess(code, ossUrl + "");
                        } else {
                            listener.onError(code, object.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(code, context.getString(R.string.saveErr));

                    }
                } else {
                    listener.onError(code, context.getString(R.string.saveErr));

                }
            }

        });
    }


    /**
     * 图片上传
     */
    public void uploadMedia(Context context, int code, String authorization, File filePath, OnHttpCallback listener) {
        // A null file is reported as an error at once, and nothing is sent.
        if (filePath == null) {
            if (listener != null) {
                listener.onError(code, "file is empty");
            }
            return;
        }
        Log.e(TAG, "上传图片路径：" + filePath.getPath() + "上传图片大小：" + filePath.length());
        // 上传文件
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), filePath);
        builder.addFormDataPart("file", filePath.getName(), fileBody);

        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .header("Authorization", authorization)
                .url(SERVER_IP + "app/api/DFSFdfsFile/uploadFile")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.i(Config.X_SMART_HOME_TAG + "_okhttp", e.getMessage());
                if (listener != null) {
                    listener.onError(code, "server error：" + e.getMessage());
                }
                // The file is deleted after a failed send too, so no cache copy is left behind.
                deleteCacheFile(filePath);

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String result = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        final int code1 = object.getInt("code");
                        if (code1 == 200) {
                            final Object ossUrl = object.get("data");
                            if (listener != null) {
                                listener.onSuccess(code, ossUrl + "");
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(code, object.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(code, context.getString(R.string.saveErr));
                        }

                    }
                } else {
                    if (listener != null) {
                        listener.onError(code, context.getString(R.string.saveErr));
                    }
                }
                // Runs after every reply, parsed or not, so a cached file is removed whether the
                // upload succeeded or not.
                deleteCacheFile(filePath);

            }

        });
    }


}
