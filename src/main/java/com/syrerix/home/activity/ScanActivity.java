package com.syrerix.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.syrerix.home.R;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a share QR code from a picked picture with zxing. Returns RESULT_OK with the extras
 * "result_type" (1 decoded, 2 no code found) and "result_data" (the decoded text).
 */
public class ScanActivity extends BaseActivity {

    private ActivityResultLauncher<String> pickImage;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_scan;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.scan));
    }

    @Override
    public void initListener() {
        pickImage = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicked);
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        findViewById(R.id.btnPickImage).setOnClickListener(v -> pickImage.launch("image/*"));
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view, int position) {
    }

    private void onPicked(Uri uri) {
        if (uri == null) return;
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = bitmap == null ? null : decode(bitmap);
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", text == null ? 2 : 1);
        bundle.putString("result_data", text == null ? "" : text);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    /**
     * The text of the QR code in the bitmap, or null when none is found. A picture that is only
     * the code (such as a saved share code) is read again as a pure barcode when the detector
     * misses it.
     */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (NotFoundException e) {
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new MultiFormatReader().decode(binary, hints).getText();
            } catch (NotFoundException again) {
                return null;
            }
        }
    }
}
