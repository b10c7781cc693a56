/*
 * Prepares images and videos for sharing through the system chooser. Bitmaps can be turned into
 * PNG bytes, written to a temporary JPEG file, or read back from a file as Base64. Every share
 * method turns a file into a content URI through the app's FileProvider authority and hands it to
 * the private share method, which sends one ACTION_SEND intent carrying text and the stream.
 */
package com.syrerix.home.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtil {


    /**
     * 将bitmap转换成byte[]
     */
    public static byte[] bmpToByteArray(final Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 80 here. Recycling comes after
        // compressing, when the bytes are already in the stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type; "img" at 12345 ms gives
        // "img12345", and a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    public static String encodeImageToBase64(File imageFile) {
        // The buffer is sized to the file length and filled by a single read; an IOException makes
        // the method return null. Base64.DEFAULT wraps the output across lines.
        byte[] imageData = new byte[(int) imageFile.length()];
        FileInputStream fileInputStreamReader = null;

        try {
            fileInputStreamReader = new FileInputStream(imageFile);
            fileInputStreamReader.read(imageData);
            fileInputStreamReader.close();
            return Base64.encodeToString(imageData, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStreamReader != null) {
                try {
                    fileInputStreamReader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public static File saveBitmapToTempFile(Bitmap bitmapImage) {
        FileOutputStream fileOutputStream = null;
        File file = null;
        try {
            // With no directory given, the file goes to the default temp directory under a unique
            // name starting with share_image. The file is returned even if the write failed, and
            // null only if creation failed.
            file = File.createTempFile("share_image", ".jpg");
            fileOutputStream = new FileOutputStream(file);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI. The intent is
     * wrapped in a chooser so the user picks the target.
     */
    private static void share(String text, Context mContext, Uri imageUri, String imageType){
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType(imageType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(intent, "Share image using"));
    }
    public static void shareBitmapBySystem(String text,Bitmap bitmap, Context mContext) {
        // The file must lie under a path configured for this provider authority, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(
                mContext,
                "com.syrerix.home.common.util.HomeFileProvider",
                saveBitmapToTempFile(bitmap));
        share(text,mContext,imageUri,"image/jpeg");
    }

    public static void shareVideoBySystem(String text,File videoFile, Context mContext) {
        Uri imageUri = FileProvider.getUriForFile(
                mContext,
                "com.syrerix.home.common.util.HomeFileProvider",
                videoFile);
        // The wildcard MIME type lets any app that accepts video be offered.
        share(text,mContext,imageUri,"video/*");
    }

    public static void shareBitmapBySystem(String text,File bitmapFile, Context mContext) {
        Uri imageUri = FileProvider.getUriForFile(
                mContext,
                "com.syrerix.home.common.util.HomeFileProvider",
                bitmapFile);
        share(text,mContext,imageUri,"image/jpeg");
    }

}
