/*
 * Renders text into a QR-code Bitmap with ZXing, drawing one opaque pixel per matrix cell, and
 * loads a Bitmap from an image file path.
 */
package com.syrerix.home.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class QRCodeGenerator {
    /**
     * Returns a width by height bitmap with set modules black and the rest white, or null if ZXing
     * cannot encode the data.
     */
    public static Bitmap generateQRCode(String data, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 keeps non-ASCII text intact; the margin hint keeps a quiet zone one module
            // wide.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);

            BitMatrix bitMatrix = new MultiFormatWriter().encode(
                    data, BarcodeFormat.QR_CODE, width, height, hints);

            // Pixels are stored row by row at index y * width + x; with width 200, pixel (3, 2)
            // goes to index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride passed is width, matching the row layout of the array filled above.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.e("QRCodeGenerator", "Error generating QR code", e);
            return null;
        }
    }

    /**
     * 从本地图片文件加载位图
     *
     * @param filePath 图片文件路径
     * @return 加载的位图，如果加载失败返回 null
     */
    public static Bitmap recognizeFromFilePath(String filePath) {
        // Only decodes the image file; no QR content is read. A failed decode or any exception
        // gives null.
        try {
            // 从文件路径加载位图
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                return null;
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
