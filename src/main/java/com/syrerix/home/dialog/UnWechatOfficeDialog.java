/*
 * Offers a bundled QR image for saving to the device gallery, then opens an external app. A tap on
 * btnSaveWxQrcode turns the R.mipmap.wx_office drawable into a cached bitmap. It writes that
 * bitmap as JPEG through MediaStore on API 29 and later, or through a file under external storage
 * on earlier versions. A successful save shows a toast and calls launchWechat, which starts the
 * launcher activity named by a fixed ComponentName and dismisses the dialog whether or not that
 * start worked. A failed save only shows the saveErr toast and leaves the dialog open.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.syrerix.home.R;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UnWechatOfficeDialog extends Dialog implements View.OnClickListener {
    private final NaxViewClickListener listener;
    /**
     * An Activity, used for startActivity, resources, toasts and the content resolver.
     */
    private final Activity context;
    /**
     * Built on the first save and reused by later saves from the same dialog.
     */
    private Bitmap qrcodeBitmap = null;

    public UnWechatOfficeDialog(@NonNull Activity context, NaxViewClickListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.listener = listener;
    }

    /**
     * A BitmapDrawable hands back its own bitmap with no drawing step. Any other drawable is
     * rendered into a new ARGB_8888 bitmap of its intrinsic size. Example: a drawable reporting -1
     * by -1 gets a 1 by 1 bitmap, since createBitmap rejects zero or negative sizes.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(w <= 0 ? 1 : w, h <= 0 ? 1 : h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the canvas so the drawable fills the whole bitmap, including the 1-pixel
        // fallback.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void launchWechat() {
        try {
            Intent intent = new Intent();
            // If the target app is absent, startActivity throws ActivityNotFoundException, which
            // is caught below and shown as the NAX_text_727 toast.
            ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK opens the target app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cop);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(context, context.getString(R.string.NAX_text_727));
        }
        // Runs after both success and failure, so every save that reaches this method closes the
        // dialog.
        dismiss();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void saveAlbumGallery() {
        try {
            // Any failure while building the bitmap, such as a null drawable reaching
            // drawableToBitmap, lands in the catch below as saveErr.
            if (qrcodeBitmap == null) {
                qrcodeBitmap = drawableToBitmap(context.getDrawable(R.mipmap.wx_office));
            }
            // Q is API 29; from there on, writes to shared storage go through the MediaStore
            // content resolver instead of raw paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveViaMediaStore();
            } else {
                saveViaFileApi();
            }
        } catch (Exception e) {
            ToastUtil.show(context, context.getString(R.string.saveErr));
        }
    }

    /**
     * Writes to a saved_images folder at the external storage root, using a name of the form
     * Image-<currentTimeMillis>.jpg so repeated saves do not collide.
     */
    private void saveViaFileApi() {
        FileOutputStream fos = null;
        try {
            String externalStorageState = Environment.getExternalStorageDirectory().toString();
            File directory = new File(externalStorageState + "/saved_images");
            // The mkdirs result is ignored; if the folder cannot be made, FileOutputStream throws
            // and the catch shows saveErr.
            directory.mkdirs();
            String filename = "Image-" + System.currentTimeMillis() + ".jpg";
            File file = new File(directory, filename);
            fos = new FileOutputStream(file);
            // JPEG at quality 90 on this path.
            qrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();

            // The scan broadcast makes gallery apps index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);

            ToastUtil.show(context, context.getString(R.string.NAX_text_239));
            launchWechat();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, context.getString(R.string.saveErr));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void saveViaMediaStore() {
        OutputStream imageOut = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "Image-" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "v720");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            imageOut = context.getContentResolver().openOutputStream(uri);
            // Quality 100 here, unlike the 90 used by saveViaFileApi.
            qrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
            ToastUtil.show(context, context.getString(R.string.NAX_text_239));
            launchWechat();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, context.getString(R.string.saveErr));
        } finally {
            if (imageOut != null) {
                try {
                    imageOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivCloseDialog) {
            this.dismiss();
        }
        if (v.getId() == R.id.btnSaveWxQrcode) {
            saveAlbumGallery();
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_un_wechat_office);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View ivClose = findViewById(R.id.ivCloseDialog);
        View btnSave = findViewById(R.id.btnSaveWxQrcode);
        ivClose.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }
}
