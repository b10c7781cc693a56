/*
 * Shrinks an image file into a JPEG in the app cache directory and reports the new file, or a
 * failure, to a NaxFileToolsListener. The full compressToCacheFile overload drives the pipeline.
 * First, decodeSampledBitmap reads the image bounds, asks calculateInSampleSize for a power-of-two
 * step and decodes at reduced size. Next, rotateBitmapIfRequired turns the pixels to match the
 * EXIF orientation tag. Finally, the result is written at the given JPEG quality and the bitmaps
 * it created are recycled. The short overload runs that pipeline on an ExecutorManager worker with
 * a 1024 by 1024 limit and quality 80, while rotateBitmap90 is a standalone helper that rotates a
 * bitmap and recycles its input.
 */
package com.syrerix.home.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.syrerix.home.common.listener.NaxFileToolsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
    private static final String TAG = "ImageCompressor";
    // 默认压缩参数
    private static final int DEFAULT_MAX_WIDTH = 1024;
    private static final int DEFAULT_MAX_HEIGHT = 1024;
    private static final int DEFAULT_QUALITY = 80;
    /**
     * 计算采样率（性能优化）
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options,
            int reqWidth,
            int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only an image larger than the limit in either dimension is sampled; a smaller one keeps
        // a step of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算最大可能的inSampleSize值
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // The step doubles while halving both sides still meets the request, so it ends as
                // the largest power of two that keeps both decoded sides at or above the limit.
                // For 4000x3000 with 1024x1024, the halves are 2000 and 1500: step 1 passes and
                // becomes 2, then 750 fails, so 2 is returned and the bitmap decodes at 2000x1500.
                // No later step scales further, so the output can exceed maxWidth by maxHeight.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 压缩图片文件（使用默认参数）
     * @param context Context用于获取缓存目录
     * @param sourceFile 源图片文件
     * @param listener 完成回调
     */
    public static void compressToCacheFile(final Context context,
                                           final File sourceFile,
                                           final NaxFileToolsListener listener) {
        // The pipeline, including the listener callbacks, runs on the thread that ExecutorManager
        // supplies, not on the caller's thread.
        ExecutorManager.getInstance().request(new Runnable() {
            @Override
            public void run() {
                compressToCacheFile(context,sourceFile,DEFAULT_MAX_WIDTH,DEFAULT_MAX_HEIGHT,DEFAULT_QUALITY,listener);
            }
        });
    }

    /**
     * 解码缩放后的Bitmap
     */
    private static Bitmap decodeSampledBitmap(File sourceFile,
                                              int maxWidth,
                                              int maxHeight) throws OutOfMemoryError {
        // 第一次解析：只获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, and
        // calculateInSampleSize needs those sizes before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
        // 第二次解析：按采样率解析
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 减少内存占用
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The decode returns null when the file can't be read as an image; the caller's catch
        // blocks turn that into a failure callback.
        return BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
    }
    /**
     * 图片旋转90度
     * @param bitmap 原始Bitmap
     * @return 旋转后的Bitmap
     */
    public static Bitmap rotateBitmap90(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // 创建旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        // 应用旋转矩阵创建新的Bitmap
        Bitmap rotatedBitmap = Bitmap.createBitmap(
                bitmap,
                0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix,
                true
        );

        // 回收原始Bitmap节省内存
        bitmap.recycle();

        // The caller's bitmap has already been recycled at this point, so only the returned bitmap
        // may be used afterwards.
        return rotatedBitmap;
    }
    /**
     * 检查EXIF并校正图片方向
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Bitmap rotateBitmapIfRequired(Bitmap bitmap, String filePath) {
        // Only an IOException from reading the tag is absorbed here, and it returns the bitmap
        // unrotated.
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
            );

            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                // Undefined, normal and flipped orientations return the very same instance, and
                // the caller relies on that identity to decide what to recycle.
                default:
                    return bitmap;
            }

            // A new bitmap is returned here, and the input is left for the caller to recycle.
            return Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            Log.w(TAG, "读取Exif信息失败", e);
            return bitmap;
        }
    }

    /**
     * 压缩图片文件
     * @param context Context用于获取缓存目录
     * @param sourceFile 源图片文件
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @param quality JPEG压缩质量 (0-100)
     * @param listener 完成回调
     */
    public static void compressToCacheFile(Context context,
                                                  File sourceFile,
                                                  int maxWidth,
                                                  int maxHeight,
                                                  int quality,
                                                  NaxFileToolsListener listener) {
        File destFile;

        try {
            // 1. 创建目标文件
            File cacheDir = context.getCacheDir();
            // The millisecond timestamp gives each output its own name; this method never deletes
            // earlier outputs from the cache directory.
            String fileName = "compressed_" + System.currentTimeMillis() + ".jpg";
            destFile = new File(cacheDir, fileName);

            // 2. 解码并缩放Bitmap
            Bitmap decodedBitmap = decodeSampledBitmap(sourceFile, maxWidth, maxHeight);

            // 3. 检查并校正方向
            Bitmap correctedBitmap = rotateBitmapIfRequired(decodedBitmap, sourceFile.getAbsolutePath());
            // This is an identity comparison. A different instance means the decoded bitmap was
            // replaced and can be freed now, while the finally block frees the bitmap that
            // remains.
            if (correctedBitmap != decodedBitmap) {
                decodedBitmap.recycle();
            }

            try {
                // 4. 压缩到目标文件
                try (FileOutputStream fos = new FileOutputStream(destFile)) {
                    // A null bitmap from a failed decode throws here and lands in the inner catch,
                    // which reports the failure.
                    correctedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();

                    // Sizes are logged in whole kilobytes, so a 1536-byte file logs as 1KB.
                    Log.d(TAG, "压缩完成: 原始大小=" + sourceFile.length()/1024 + "KB, 压缩后=" + destFile.length()/1024 + "KB");
                    if (listener != null){
                        listener.onNaxFileSuccess(destFile);
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    if (listener != null){
                        listener.onNaxFileFailure(null);
                    }
                }
            } finally {
                // 5. 资源释放
                if (correctedBitmap != null) {
                    correctedBitmap.recycle();
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "图片压缩失败", e);
            if (listener != null){
                listener.onNaxFileFailure(null);
            }
        }
    }
}
