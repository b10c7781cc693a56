/*
 * Fills in a media item's cover image and duration text for one grid cell. execute runs on a fresh
 * single-thread executor. It looks for a saved cover file named after the media id, otherwise
 * grabs the video's first sync frame, and reads the duration. It then posts to the main looper,
 * where Glide loads the file or the grabbed bitmap into the view and the bean records which one
 * was used. The fields coverFile and defaultThumbnail carry the worker's results into the
 * main-thread step.
 */
package com.syrerix.home.presenter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syrerix.home.adapter.AssNineGridViewWrapper;
import com.syrerix.home.bean.DeviceMediaBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.util.ImageCompressor;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取视频第一张图片（没有封面时）并设置本地图片，获取视频的时长
 */
public class GetVideoThumbnailTask {

    private final String videoPath;
    private final DeviceMediaBean deviceMediaBean;
    private final AssNineGridViewWrapper imageView;
    /**
     * Not final because execute may replace it with a grabbed, possibly rotated, frame; if
     * grabbing fails, the bitmap passed to the constructor is the one shown.
     */
    private Bitmap defaultThumbnail;
    private File coverFile;

    public GetVideoThumbnailTask(DeviceMediaBean deviceMediaBean, String videoPath, AssNineGridViewWrapper imageView, Bitmap defaultThumbnail) {
        this.deviceMediaBean = deviceMediaBean;
        this.videoPath = videoPath;
        this.imageView = imageView;
        this.defaultThumbnail = defaultThumbnail;
    }

    /**
     * Rounds to whole seconds: a remainder above 500 ms rounds up and exactly 500 rounds down. For
     * example, 3,725,600 ms gives 3726 s, which formats as "01:02:06", while 59,400 ms gives
     * "00:59".
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(long durationMs) {
        long durationSeconds = durationMs / 1000;
        long milliseconds = durationMs % 1000;
        // 四舍五入处理
        if (milliseconds > 500) {
            durationSeconds += 1;
        }
        long hours = durationSeconds / 3600;
        long minutes = (durationSeconds % 3600) / 60;
        long seconds = durationSeconds % 60;

        // Hours above 99 use unpadded %d, so 100 hours shows as "100:00:00"; from 1 to 99 hours
        // the hour is padded to two digits.
        if (hours > 99) {
            // 超过99小时，显示完整的时分秒
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else if (hours > 0) {
            // 小于等于99小时，显示完整的时分秒，小时为两位数
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            // 小于1小时，只显示分和秒
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    private Bitmap getVideoCover(DeviceMediaBean deviceMediaBean) {
        try {
            return deviceMediaBean.getBitmap();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks in Config.VideoThumbnailPath for a jpg named after the text before the first dot of
     * the id, so "clip.mp4" maps to "clip.jpg" and "a.b.mp4" to "a.jpg"; returns null when that
     * file does not exist.
     */
    private File getVideoCoverFile(DeviceMediaBean deviceMediaBean) {
        String id = deviceMediaBean.getId();
        String[] split = id.split("\\.");
        String s = "";
        if (split.length > 1) {
            s = split[0];
        }
        File videoThumbnailPathDir = new File(Config.VideoThumbnailPath, s + ".jpg");
        if (videoThumbnailPathDir.exists()) {
            return videoThumbnailPathDir;
        } else {
            return null;
        }
    }

    public void execute() {
        // A new executor is created on each call; the shutdown below still lets the submitted task
        // finish, after which its thread ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> {
            MediaMetadataRetriever mmr = null;
            long duration = 0;

            try {
                coverFile = getVideoCoverFile(deviceMediaBean);
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoPath);
                // A frame is decoded only when no saved cover exists, so a saved file takes
                // precedence over a decoded frame.
                if (coverFile == null || !coverFile.exists()) {
                    Bitmap frameAtTime = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frameAtTime != null) {
                        defaultThumbnail = frameAtTime; // Store the first frame as default thumbnail
                        // Frames from video paths that ConfigDevice.isPotDeviceName accepts are
                        // turned by ImageCompressor.rotateBitmap90 before display.
                        if (ConfigDevice.isPotDeviceName(videoPath)){
                            defaultThumbnail = ImageCompressor.rotateBitmap90(defaultThumbnail);
                        }
                    }
                }

                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration key yields 0; an exception earlier in the try also leaves
                // duration at 0, which formats as "00:00".
                duration = durationStr != null ? Long.parseLong(durationStr) : 0;
                Log.e(Config.X_SMART_HOME_TAG, "开始获取视频地址和封面  时长" + duration);
            } catch (Exception e) {
                Log.e(Config.X_SMART_HOME_TAG, "开始获取视频地址和封面  获取失败" + videoPath);
                Log.e(Config.X_SMART_HOME_TAG, "error : " + e.getMessage());
            } finally {
                // Released in finally so the retriever is freed on both the success and failure
                // paths; a failure while releasing is swallowed.
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            deviceMediaBean.setTimes(formatDuration(duration));

            // Glide's into(view) has to run on the main thread, so the loading and the bean
            // updates are posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (coverFile != null && coverFile.exists()) {
                        Glide.with(imageView.getContext())
                                .load(coverFile)
                                .apply(new RequestOptions().override(360, 270).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(imageView);
                        // With a saved cover, the bean keeps the file's absolute path via
                        // setBase64IMG; otherwise it keeps the bitmap, which may still be the
                        // constructor's default.
                        deviceMediaBean.setBase64IMG(coverFile.getAbsolutePath());
                    } else {
                        Glide.with(imageView.getContext())
                                .load(defaultThumbnail)
                                .apply(new RequestOptions().override(360, 270).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(imageView);
                        deviceMediaBean.setBitmap(defaultThumbnail);
                    }
                } catch (Exception e) {
                    // ignore
                }
            });
        });

        executorService.shutdown();
    }
}
