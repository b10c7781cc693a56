/*
 * Downloads a URL into a local file on OkHttp's background threads and reports the result through
 * OnDownloadListener. get() lazily creates one shared instance that holds a single OkHttpClient.
 * download() enqueues the request, and its callback streams the response body into
 * destFileDir/destFileName. Network errors, non-2xx responses and file errors all end in
 * onDownloadFailed.
 */
package com.syrerix.home.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {


    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    /**
     * Creates the shared instance on the first call. The constructor is public, so other code can
     * still build separate instances, each with its own client.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param destFileDir 下载到本地的目录
     * @param destFileName 下载到本地的文件名
     */
    public void download(final String url, final String destFileDir, final String destFileName , final OnDownloadListener listener) {
        Request request;

        Request.Builder bu = new Request.Builder().url(url);
        request = bu.build();

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, not the caller's
        // thread, so listener code that touches views has to switch threads itself.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null){
                    listener.onDownloadFailed(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                // The directory is created before the status check, so it exists even when the
                // response turns out unsuccessful. If mkdirs fails, the FileOutputStream below
                // throws and the failure is reported.
                File file = new File(destFileDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file1 = new File(file, destFileName);

                try {
                    // A non-2xx status becomes an IOException so it goes through the same catch
                    // and reaches onDownloadFailed; a 404, for example, is reported as "Unexpected
                    // code 404".
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response.code());
                    }
                    is = response.body().byteStream();
                    long total = response.body().contentLength();

                    // An existing file with the same name is truncated and overwritten. The loop
                    // copies up to 2048 bytes per read until read returns -1.
                    fos = new FileOutputStream(file1);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成
                    if (listener != null){
                        // Success is reported only after the whole body has been written and
                        // flushed.
                        listener.onDownloadSuccess(file1);
                    }
                } catch (Exception e) {
                    if (listener != null){
                        listener.onDownloadFailed(e);
                    }
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close. Errors from close are dropped.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }



    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File destFileName);

        /**
         * @param progress
         * 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }

}
