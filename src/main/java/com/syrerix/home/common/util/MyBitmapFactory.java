/*
 * Converts between Base64 text and Bitmap images, decoding through BitmapFactory and encoding by
 * JPEG compression.
 */
package com.syrerix.home.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class MyBitmapFactory {
    public static Bitmap base64ToBitmap(String base64Data) {
        // Null or empty input becomes a single space, so Base64.decode never receives null.
        base64Data = TextUtils.isEmpty(base64Data) ? " " : base64Data;
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String bitmapToBase64(Bitmap bitmap, int scal) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // scal is the JPEG quality, 0 to 100, given to compress.
        bitmap.compress(Bitmap.CompressFormat.JPEG, scal, baos);

        byte[] bitmapBytes = baos.toByteArray();
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }
}
