/*
 * Reads and writes the app's files: text caches under the external storage root, JPEG images
 * decoded from raw bytes or Base64 into per-day folders, and copies of cached images and videos
 * into the shared MediaStore gallery. The folder paths live in static Config fields that
 * initializeNaxDir fills in, so it has to run before any method that reads those fields.
 * getMediaDateFileParentPath and canSaveMediaRes add today's date to those paths to get a per-day
 * folder. The public save methods check that a folder is available and then pass the work to
 * ExecutorManager; the writers report through NaxFileToolsListener.
 */
package com.syrerix.home.common.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.ResourceEnum;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.listener.NaxFileToolsListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class FileTools {
    /**
     * sd卡主目录名称
     */
    public static final String SYS_TEMMD = "V720";

    /**
     * Middle folder under SYS_TEMMD; CACHE_FILE sits inside it, giving
     * root/SYS_TEMMD/CACHE/CACHE_FILE.
     */
    public static final String CACHE = "cache";

    public static final String CACHE_FILE = "cacheFile";


    /**
     * Builds the nested cache folder one level at a time and returns its path with a trailing
     * slash, so callers can add a file name directly.
     */
    public static String getCacheFile() {
        String sdcard = Environment.getExternalStorageDirectory().toString();
        File file1 = new File(sdcard + "/" + SYS_TEMMD);
        if (!file1.exists()) {
            // mkdir creates one level only, so each parent must exist before the next level is
            // made; that is why the three checks run in this order.
            file1.mkdir();
        }
        File file = new File(sdcard + "/" + SYS_TEMMD + "/" + CACHE);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(sdcard + "/" + SYS_TEMMD + "/" + CACHE + "/" + CACHE_FILE);
        if (!file.exists()) {
            file.mkdir();
        }

        // The result is built from the same strings as the folders above, so it names the folder
        // that was just ensured to exist.
        return sdcard + "/" + SYS_TEMMD + "/" + CACHE + "/" + CACHE_FILE + "/";
    }

    /**
     * Ensures only the top-level folder exists and returns it without a trailing slash, unlike
     * getCacheFile.
     */
    public static String getCachePath() {
        String sdcard = Environment.getExternalStorageDirectory().toString();
        File file1 = new File(sdcard + "/" + SYS_TEMMD);
        if (!file1.exists()) {
            file1.mkdir();
        }

        return sdcard + "/" + SYS_TEMMD;
    }

    /**
     * 写文件到SD卡设备中
     */
    public static void writeToSDCache(String strJSON, String filename) {
        try {
            // Nothing is written unless external storage is mounted; in that case the call returns
            // quietly and the caller gets no signal.
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                File dir = new File(FileTools.getCacheFile());
                if (!dir.exists())
                    dir.mkdirs();
                File file = new File(FileTools.getCacheFile(), filename);
                if (file.exists()) {
                    // Deleting first means the append-mode stream below starts on an empty file,
                    // so the file ends up holding only strJSON and not earlier content.
                    file.delete();
                }
                FileOutputStream stream = new FileOutputStream(file, true);
                try {
                    // getBytes uses the platform default charset, while getFileContent reads back
                    // as UTF-8.
                    stream.write(strJSON.getBytes());
                } finally {
                    stream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读文件
     */
    public static String getFileContent(File file) {

        String content = "";
        if (!file.isDirectory()) {  //检查此路径名的文件是否是一个目录(文件夹)
            // This checks only the end of the name, so any name ending in those three letters
            // passes, with or without a dot before them.
            if (file.getName().endsWith("txt")) {//文件格式为txt文件
                try {
                    InputStream instream = new FileInputStream(file);
                    try {
                        InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = "";
                        //分行读取
                        while ((line = buffreader.readLine()) != null) {
                            // readLine strips line breaks, so one is added back after every line;
                            // a one-line file "abc" comes back as "abc\n".
                            content += line + "\n";
                        }
                    } finally {
                        // Closing the FileInputStream in finally releases the file even when
                        // reading fails partway; the lines read up to that point stay in content.
                        instream.close();//关闭输入流
                    }

                } catch (Exception e) {


                }
            }
        }

        return content;
    }

    /**
     * Replaces the file with strJSON and returns true, or returns false if any step throws, for
     * example when the parent folder is missing.
     */
    public static boolean saveFile(String strJSON, File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(strJSON.getBytes());
            } finally {
                stream.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存图片到相册（适配 Android 10+ 分区存储）
     *
     * @param context   上下文
     * @param srcFile   源文件（缓存中的文件）
     * @param fileName  保存到相册的文件名（如 "IMG_123.jpg"）
     * @param listener  保存结果回调（可选）
     */
    @RequiresPermission(allOf = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public static void imageToMediaStore(Context context, File srcFile, String fileName, NaxFileToolsListener listener) {
        // All of the MediaStore work runs inside this task, so the method returns at once and the
        // result comes only through the listener.
        ExecutorManager.getInstance().request(() -> {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later the row is placed under the Pictures folder, and
                // IS_PENDING 1 hides it from other apps until the copy is done.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp");
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            }

            // insert creates the gallery row first; the stream to write the image bytes is opened
            // on the returned uri.
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                if (listener != null) {
                    listener.onNaxFileFailure("init uri is empty");
                }
                return;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(srcFile);
                outputStream = contentResolver.openOutputStream(uri);
                if (outputStream == null) {
                    if (listener != null) {
                        listener.onNaxFileFailure("outputStream uri is empty");
                    }
                    return;
                }

                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at the end of the file.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The values are cleared so that only IS_PENDING 0 goes into the update, which
                    // makes the finished item visible.
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(uri, values, null, null);
                }
                // 通知相册更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                if (listener != null) {
                    listener.onNaxFileSuccess("OK");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 删除失败的 URI
                contentResolver.delete(uri, null, null);
                if (listener != null) {
                    listener.onNaxFileFailure(e.getMessage());
                }
            } finally {
                // Both streams are closed here on every path, including the early returns above,
                // and close errors are ignored.
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (Exception ignored) {
                }
            }


        });


    }

    /**
     * 生成以当前时间命名的文件名
     **/
    public static String getFileName() {
        // Same as getFileName with an empty suffix, so the result is the time digits plus the
        // random number only.
        return getFileName("");
    }

    /**
     * 生成以当前时间命名、带后缀的文件名
     **/
    public static String getFileName(String suffix) {
        // Removes whitespace, dashes and colons from the current time text and then adds a random
        // number from 0 to 998 and the suffix. For example, a time text of "12-34 56:78", random
        // 42 and ".jpg" give "1234567842.jpg".
        Random random = new Random();
        String currentDate = Utils.getCurrentDate(true);
        currentDate = currentDate.trim();
        currentDate = currentDate.replaceAll("\\s", "");
        currentDate = currentDate.replace("-", "");
        currentDate = currentDate.replace(":", "");
        // The suffix is added to the random int inside the parentheses, so it is string
        // concatenation and not arithmetic.
        return (currentDate + "" + (random.nextInt(999) + suffix));
    }

    /**
     * 保存图片到相册
     *
     * @param context
     * @param path    图片路径
     * @return
     */
    public static boolean saveImageToGallery(Context context, String path, Bitmap bmp) {
        File appDir = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(appDir);
            boolean isSaveSuccess;
            try {
                isSaveSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            Uri uri = Uri.fromFile(appDir);
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            // The scan broadcast is sent even when compress returned false, before the result is
            // checked.
            context.sendBroadcast(intent);
            if (isSaveSuccess) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;

    }

    /**
     * 保存图片
     */
    public static void saveArrayBytePhoto(byte[] data, @Nullable String fileName, int quality, @Nullable NaxFileToolsListener listener) {
        // Resolves today's photo folder under Config.CACHE_IMG_PATH (created if missing) and
        // passes it to the five-argument overload.
        String parent = getMediaDateFileParentPath(ResourceEnum.PHOTO_PATH);
        if (TextUtils.isEmpty(parent)) {
            if (null != listener) {
                listener.onNaxFileFailure("parent dir is empty");
            }
            return;
        }
        saveArrayBytePhoto(data, parent, fileName, quality, listener);
    }

    /**
     * 保存图片到指定文件中
     *
     * @param parent   文件夹目录
     * @param data     图片的byte数组数据
     * @param fileName 文件名称
     * @param quality  图片质量(50-100)
     */
    public static void saveArrayBytePhoto(@NonNull final byte[] data, @NonNull String parent, @Nullable final String fileName, int quality, @Nullable NaxFileToolsListener listener) {
        // The check is made on today's photo folder, not on the parent argument; the write itself
        // goes to parent.
        if (TextUtils.isEmpty(getMediaDateFileParentPath(ResourceEnum.PHOTO_PATH))) {
            if (null != listener) {
                listener.onNaxFileFailure("parent dir is empty");
            }
            return;
        }
        ExecutorManager.getInstance().request(new Runnable() {
            @Override
            public void run() {
                // Runs on an ExecutorManager task, so the listener is called from that task and
                // not from the caller's thread.
                writeArrayByteIMGFile(data, parent, fileName, quality, listener);
            }
        });
    }

    /**
     * 保存图片
     */
    public static void savePhoto(@NonNull String base64IMG, @Nullable String fileName, int quality, @Nullable NaxFileToolsListener listener) {
        // Base64 version of saveArrayBytePhoto: resolves today's photo folder and passes it to the
        // five-argument savePhoto.
        String parent = getMediaDateFileParentPath(ResourceEnum.PHOTO_PATH);
        if (TextUtils.isEmpty(parent)) {
            if (null != listener) {
                listener.onNaxFileFailure("parent dir is empty");
            }
            return;
        }
        savePhoto(base64IMG, parent, fileName, quality, listener);
    }

    /**
     * 保存图片到指定文件中
     *
     * @param parent    文件夹目录
     * @param base64IMG imag64位图片内容
     * @param fileName  文件名称
     * @param quality   图片质量(50-100)
     */
    public static void savePhoto(@NonNull final String base64IMG, @NonNull String parent, @Nullable final String fileName, int quality, @Nullable NaxFileToolsListener listener) {
        if (TextUtils.isEmpty(getMediaDateFileParentPath(ResourceEnum.PHOTO_PATH))) {
            if (null != listener) {
                listener.onNaxFileFailure("parent dir is empty");
            }
            return;
        }
        ExecutorManager.getInstance().request(new Runnable() {
            @Override
            public void run() {
                // Decoding and compressing run in writeBase64IMGFile on the executor task, so
                // large images do not block the caller.
                writeBase64IMGFile(base64IMG, parent, fileName, quality, listener);
            }
        });
    }

    /**
     * 保存视频截图图片
     */
    public static void saveVideoThumbnail(byte[] data, String fileName, int quality, @Nullable NaxFileToolsListener listener) {
        // The thumbnail is written straight into Config.VideoThumbnailPath with no per-day
        // subfolder, unlike the photo methods. This path is empty if initializeNaxDir could not
        // find a storage folder.
        if (TextUtils.isEmpty(Config.VideoThumbnailPath)) {
            if (null != listener) {
                listener.onNaxFileFailure("parent dir is empty");
            }
            return;
        }
        ExecutorManager.getInstance().request(new Runnable() {
            @Override
            public void run() {
                FileTools.writeArrayByteIMGFile(data, Config.VideoThumbnailPath, fileName, quality, listener);
            }
        });
    }


    /**
     * 解析image转bitmap成JPG保存到磁盘
     *
     * @param base64IMG 图片64位内容信息
     * @param parent    文件夹目录
     * @param fileName  文件名称
     * @param quality   图片质量(50-100)
     */
    public static void writeBase64IMGFile(@NonNull String base64IMG, @NonNull String parent, @Nullable String fileName, int quality, @Nullable NaxFileToolsListener listener) {
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            // Any decoding failure, including invalid Base64 or bytes that BitmapFactory cannot
            // read (bitmap is then null), ends in the catch block and reports failure.
            byte[] imgbytes = Base64.decode(base64IMG, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);
            if (TextUtils.isEmpty(fileName)) {
                fileName = getFileName(".jpg");
            }
            File destDir = new File(parent);
            //判断该文件下是否创建了文件，若是有则删除
            try {
                // If a plain file has the name that the parent folder should have, it is deleted
                // so that mkdirs below can create the folder path. A failure here is ignored.
                File parentDir = new File(destDir.getParent());
                if (parentDir.exists() && parentDir.isFile()) {
                    parentDir.delete();
                }
            } catch (Exception ignored) {

            }
            //判断该文件下是否创建了文件夹，若是没有则创建
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            File file = new File(destDir, fileName);

            fos = new FileOutputStream(file);
            // Quality is clamped to 50 to 100: 30 becomes 50, 120 becomes 100, and 75 stays 75.
            if (quality < 50) {
                quality = 50;
            } else if (quality > 100) {
                quality = 100;
            }
            // Turning a false result from compress into an exception sends it down the same
            // failure path as the other errors.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                throw new IOException("compress failed");
            }
            if (listener != null) {
                listener.onNaxFileSuccess(file.getAbsoluteFile());
            }
        } catch (Exception e) {
            if (listener != null) {
                // Unlike the byte-array writer, failure here reports the file name (possibly the
                // generated one) and not the exception message, and success posts no refresh
                // event.
                listener.onNaxFileFailure(fileName);
            }
        } finally {
            if (bitmap != null) {
                // The decoded bitmap is used only inside this method, so it is recycled here to
                // free its pixel memory at once.
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 解析ArrayByte转bitmap成JPG保存到磁盘
     *
     * @param data     图片的byte数组数据
     * @param parent   文件夹目录
     * @param fileName 文件名称
     * @param quality  图片质量(50-100)
     */
    public static void writeArrayByteIMGFile(@NonNull byte[] data, @NonNull String parent, @Nullable String fileName, int quality, @Nullable NaxFileToolsListener listener) {
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            // Same steps as writeBase64IMGFile, except that the input is already raw image bytes
            // and no Base64 decoding is needed.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (TextUtils.isEmpty(fileName)) {
                fileName = getFileName(".jpg");
            }
            File destDir = new File(parent);
            //判断该文件下是否创建了文件，若是有则删除
            try {
                File parentDir = new File(destDir.getParent());
                if (parentDir.exists() && parentDir.isFile()) {
                    parentDir.delete();
                }
            } catch (Exception ignored) {

            }
            //判断该文件下是否创建了文件夹，若是没有则创建
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            File file = new File(destDir, fileName);
            fos = new FileOutputStream(file);
            if (quality < 50) {
                quality = 50;
            } else if (quality > 100) {
                quality = 100;
            }
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                throw new IOException("compress failed");
            }
            if (listener != null) {
                listener.onNaxFileSuccess(file.getAbsoluteFile());
            }
            // Posted only after a successful write and after the listener has been called, so
            // subscribers refresh after the file exists.
            notificationAlbumRefresh(3);
        } catch (Exception e) {
            if (listener != null) {
                listener.onNaxFileFailure(e.getMessage());
            }
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Posts an AnyEventType on the default EventBus, built from the type as text, the type itself
     * and the tag "refresh"; subscribers to that event type receive it. writeArrayByteIMGFile
     * passes 3.
     */
    public static void notificationAlbumRefresh(int resourceType) {
        EventBus.getDefault().post(new AnyEventType<>(""+resourceType, resourceType, "refresh"));
    }

    /**
     * 判断媒体资源文件是否可以存储
     */
    public static boolean canSaveMediaRes(@NonNull ResourceEnum resourceType) {
        try {
            //获取当前日期
            String date = Utils.getCurrentDate(false).trim();
            // Dashes are removed from today's date text so it can be added directly to the Config
            // paths, which end with a slash after initializeNaxDir.
            date = date.replace("-", "");
            File savePath;
            switch (resourceType) {
                case PHOTO_PATH:
                    savePath = new File(Config.CACHE_IMG_PATH + date);
                    break;
                case VIDEO_COVE_PATH:
                    savePath = new File(Config.VideoThumbnailPath + date);
                    break;
                case VIDEO_SD_DOWNLOAD_PATH:
                    savePath = new File(Config.DOWNLOAD_VIDEO_PATH + date);
                    break;
                case VIDEO_PATH:
                    savePath = new File(Config.VideoSavePath + date);
                    break;
                default:
                    // Any other resource type uses the storage root with no date folder.
                    savePath = new File(Config.SdRootPath);
                    break;
            }
            //不存在
            if (!savePath.exists()) {
                return true;
            }
            //目录内文件数少于50时可存储
            if (savePath.isDirectory()) {
                // The limit counts every entry, subfolders included: 49 entries returns true, 50
                // returns false.
                return savePath.listFiles().length < 50;
            }
            // Reached when the path exists but is a plain file, which cannot hold media.
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取媒体资源文件按天创建文件夹的父级目录
     */
    public static String getMediaDateFileParentPath(@NonNull ResourceEnum resourceType) {
        File savePath = null;
        try {
            //获取当前日期
            String date = Utils.getCurrentDate(false).trim();
            date = date.replace("-", "");
            switch (resourceType) {
                case PHOTO_PATH:
                    savePath = new File(Config.CACHE_IMG_PATH + date);
                    break;
                case VIDEO_COVE_PATH:
                    savePath = new File(Config.VideoThumbnailPath + date);
                    break;
                case VIDEO_SD_DOWNLOAD_PATH:
                    savePath = new File(Config.DOWNLOAD_VIDEO_PATH + date);
                    break;
                case VIDEO_PATH:
                    savePath = new File(Config.VideoSavePath + date);
                    break;
                default:
                    savePath = new File(Config.SdRootPath);
                    break;
            }
            //不存在则创建
            if (!savePath.exists()) {
                // The mkdirs result is not checked, so the path is returned even if the folder
                // could not be created.
                savePath.mkdirs();
            }
        } catch (Exception ignored) {
        }
        return savePath.getAbsolutePath();
    }

    /**
     * 初始Nax的本地文件夹
     */
    public static void initializeNaxDir(Context context) {
        try {
            File appDir = context.getExternalFilesDir(null);
            if (appDir != null) {
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }

                String dir = appDir.getAbsolutePath();
                Config.SdRootPath = appDir.getAbsolutePath();
                // Each path ends with a slash so that the other methods can add a date or a file
                // name directly.
                Config.CACHE_IMG_PATH = dir + "/images/";
                Config.DOWNLOAD_VIDEO_PATH = dir + "/downloadVideo/";
                Config.VideoSavePath = dir + "/video/";
                Config.VideoThumbnailPath = dir + "/VideoThumbnailPath/";
                Config.PictureSavePath = dir + "/screenshot/";

            } else {
                // When no external files folder is available, every path is set to an empty
                // string; the TextUtils.isEmpty checks in the save methods rely on this.
                Config.SdRootPath = "";
                Config.CACHE_IMG_PATH = "";
                Config.DOWNLOAD_VIDEO_PATH = "";
                Config.VideoSavePath = "";
                Config.VideoThumbnailPath = "";
                Config.PictureSavePath = "";
            }


        } catch (Exception e) {
            // Any exception sets the same empty paths, so the fields never keep a mix of old and
            // new values.
            Config.SdRootPath = "";
            Config.CACHE_IMG_PATH = "";
            Config.DOWNLOAD_VIDEO_PATH = "";
            Config.VideoSavePath = "";
            Config.VideoThumbnailPath = "";
            Config.PictureSavePath = "";
        }
    }

    /**
     * 保存视频到相册（适配 Android 10+ 分区存储）
     *
     * @param context  上下文
     * @param srcFile  源文件（缓存中的文件）
     * @param fileName 保存到相册的文件名（如 "VID_123.mp4"）
     * @param listener 保存结果回调（可选）
     */
    @RequiresPermission(allOf = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public static void videoToMediaStore(Context context, File srcFile, String fileName, NaxFileToolsListener listener) {
        // Video version of imageToMediaStore: same insert, pending flag, copy and cleanup steps,
        // but with the video collection, the Movies folder, video/mp4 and a 4 KB buffer.
        ExecutorManager.getInstance().request(() -> {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/MyApp");
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            }

            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                if (listener != null) {
                    listener.onNaxFileFailure("init uri is empty");
                }
                return;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(srcFile);
                outputStream = contentResolver.openOutputStream(uri);
                if (outputStream == null) {
                    if (listener != null) {
                        listener.onNaxFileFailure("outputStream uri is empty");
                    }
                    return;
                }

                byte[] buffer = new byte[4096];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    // Clearing IS_PENDING only after the full copy means the video is never
                    // visible to other apps while only partly written.
                    contentResolver.update(uri, values, null, null);
                }
                // 通知相册更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                if (listener != null) {
                    listener.onNaxFileSuccess("OK");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 删除失败的 URI
                contentResolver.delete(uri, null, null);
                if (listener != null) {
                    listener.onNaxFileFailure(e.getMessage());
                }
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (Exception ignored) {
                }
            }


        });


    }

    /**
     * 将 Uri 转换为 File（Android 10+ 分区存储适用）
     */
    public static File uriToFile(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // A random UUID in the name means repeated calls never overwrite each other. The .jpg
        // extension is fixed whatever the source type is.
        String fileName = "temp_" + UUID.randomUUID().toString() + ".jpg"; // 临时文件
        File outputDir = new File(Config.PictureSavePath); // 文件存储在截图目录
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        File outputFile = new File(Config.PictureSavePath, fileName);

        // try-with-resources closes both streams on success and on failure, so no finally block is
        // needed.
        try (
                InputStream inputStream = contentResolver.openInputStream(uri);
                OutputStream outputStream = new FileOutputStream(outputFile)
        ) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            Log.d("TAG", "Uri 转 File 成功，路径：" + outputFile.getAbsolutePath());
            return outputFile;
        } catch (IOException e) {
            Log.e("TAG", "Uri 转 File 失败：", e);
            // Returning null on failure means callers must check the result before using the file,
            // which may be left partly written.
            return null;
        }
    }
}
