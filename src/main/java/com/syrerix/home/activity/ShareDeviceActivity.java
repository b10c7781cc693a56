/*
 * Shows a QR code for sharing one device and lets the user share it through the system or save it
 * to the gallery. On the first window focus change, and again on each switch toggle, getShareCode
 * sends the stored token, the device id from the intent and a "1"/"0" flag to the presenter.
 * onHttpSuccess for type 150 turns the returned data into a 300x300 QR bitmap with a 30x30 logo
 * drawn in its centre and keeps the result in mergeBitmap. The share and save buttons both act on
 * mergeBitmap, so they have nothing to use until that reply arrives. Saving goes through
 * MediaStore on Android 10 and later, and through the file API after a runtime storage permission
 * below that.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.syrerix.home.R;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceBean;
import com.syrerix.home.common.util.QRCodeGenerator;
import com.syrerix.home.common.util.ShareUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.presenter.DevicePresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareDeviceActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = ShareDeviceActivity.class.getSimpleName();

    /**
     * Preference key for the switch state: initView reads it (default true) and every toggle
     * writes it, so the choice survives between visits.
     */
    private final String SHARE_ALLOW_SETTING_PARAMETERS = "share_allow_setting_parameters";

    private Button shareB, saveB;
    private MySwitch mySwitch;
    private ImageView ivShareQrcode;
    private DevicePresenter presenter;
    /**
     * Overwritten in initView from the saved preference, then sent as "1" when true and "0" when
     * false in getShareCode.
     */
    private boolean isCheckbox = true;
    private DeviceBean deviceBean;
    /**
     * tocket is read from preferences in initData; devicesId stays "" when the intent carries no
     * deviceBean.
     */
    private String tocket, devicesId = "";
    /**
     * QR code with the logo on top; null until the first successful type 150 reply, and the bitmap
     * that both share and save use.
     */
    private Bitmap mergeBitmap;
    /**
     * Plain QR code; the share button tests it for null, but it is always set together with
     * mergeBitmap.
     */
    private Bitmap qrBitmap;
    /**
     * Request code matched in onRequestPermissionsResult so that a granted permission resumes the
     * save.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;//保存相册

    /**
     * 保存照片到本地
     */
    private void saveAlbumGallery() {
        // Guards a tap on save before any share code has arrived.
        if (mergeBitmap == null) {
            showToast(getString(R.string.historyOrder_noContent));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及更高版本通过 MediaStore 保存
            saveViaMediaStore();
        } else {
            // 低版本直接写文件
            saveViaFileApi();
        }
    }


    /**
     * Pre-Android 10 path, reached only with storage permission: writes a quality 90 JPEG named
     * Image-<current millis>.jpg into saved_images under the external storage root, then
     * broadcasts a media scan so the gallery lists it.
     */
    private void saveViaFileApi() {
        FileOutputStream fos = null;
        try {
            //首先取得我们的SD卡路径
            String rootDir = Environment.getExternalStorageDirectory().toString();
            //新建一个文件夹
            File appDir = new File(rootDir + "/saved_images");
            // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream
            // constructor throws and the catch shows the saveErr toast.
            appDir.mkdirs();
            String fileName = "Image-" + System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            //使用IO流把Bitmap对象以.jpg保存图片
            fos = new FileOutputStream(file);
            //把Bitmap以JPEG写入文件
            mergeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            //刷新下
            fos.flush();

            //保存图片后发送广播通知更新数据库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            getActivity().sendBroadcast(intent);
            showToast(getString(R.string.NAX_text_239));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.saveErr));
        } finally {
            // The close is in finally so the stream is released even when compress or the
            // broadcast throws; a failing close is ignored.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }


    /**
     * Android 10+ path, no storage permission needed: inserts a MediaStore row with display name,
     * JPEG MIME type and relative path Pictures/v720, then writes a quality 100 JPEG into the
     * returned content URI. Any exception shows the saveErr toast.
     */
    @RequiresApi(value = Build.VERSION_CODES.Q)
    private void saveViaMediaStore() {
        OutputStream outputStream = null;
        try {
            ContentValues values = new ContentValues();
            String fileName = "Image-" + System.currentTimeMillis() + ".jpg";

            // 文件名
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // 类型（MIME）
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // 存放路径 Pictures/v720
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + File.separator + "v720");
            //生成一个Uri对象，这个对象表示的是一个内容提供者的Uri，
            Uri imageUri = getActivity().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            //拿到一个输出流outputStream,将图片写入到该路径中
            outputStream = getActivity().getContentResolver()
                    .openOutputStream(imageUri);
            mergeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            showToast(getString(R.string.NAX_text_239));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.saveErr));
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Launches with request code 1 and puts the device in the "deviceBean" extra, which initView
     * reads back.
     */
    public static void start(Activity activity, DeviceBean bean) {
        Intent intent = new Intent();
        intent.putExtra("deviceBean", bean);
        intent.setClass(activity, ShareDeviceActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }


    @Override
    public void initData() {
        tocket = SharedPreUtil.getString("tocket", "");
        buildDialog();
        // getShareCode also creates a presenter if this one is still null.
        presenter = new DevicePresenter(ShareDeviceActivity.this);
    }


    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        shareB = findViewById(R.id.btn_share);
        shareB.setOnClickListener(this);

        saveB = findViewById(R.id.btn_save);
        saveB.setOnClickListener(this);

        mySwitch = findViewById(R.id.mySwitch);
        mySwitch.setOnClickListener(this);
        // Restores the last saved switch state so the first request uses it.
        isCheckbox = SharedPreUtil.getBoolean(getContext(), SHARE_ALLOW_SETTING_PARAMETERS, true);
        mySwitch.setChecked(isCheckbox);
        ivShareQrcode = findView(R.id.iv_share_qrcode);
        setColorBar(R.color.white);
        findViewById(R.id.closeWebview).setOnClickListener(this);
        // If the extra is missing, devicesId stays "" and the share code request is sent with an
        // empty id.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("deviceBean");
        if (deviceBean != null) {
            devicesId = deviceBean.getDeviceId();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_share_device;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view, int position) {
        switch (view.getId()) {
            case R.id.closeWebview:
                finish();
                break;
            case R.id.btn_share: {
                if (qrBitmap != null) {
                    // Shares the merged image, not qrBitmap, with an empty string as the first
                    // argument.
                    ShareUtil.shareBitmapBySystem("", mergeBitmap, mContext);//分享二维码并merge logo
                } else {
                    showToast("分享二维码为空");
                }

                break;
            }
            case R.id.btn_save: {
                // Android 10 and later save directly; lower versions must hold
                // WRITE_EXTERNAL_STORAGE first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10 及更高版本无需存储权限
                    saveAlbumGallery();
                } else {
                    // 低版本需先申请存储权限
                    if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission
                            .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The request is asynchronous; saving resumes only if
                        // onRequestPermissionsResult sees a grant.
                        ActivityCompat.requestPermissions(mContext, new String[]{android.Manifest
                                .permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        //结果在 onRequestPermissionsResult 中处理
                    } else {
                        /**
                         * 保存图片
                         */
                        saveAlbumGallery();
                    }
                }

                break;
            }
            case R.id.mySwitch:
                // The click listener is on the switch itself, so the state is flipped by hand,
                // re-read, saved, and a new share code is requested so the QR code matches the new
                // flag.
                mySwitch.toggle();
                isCheckbox = mySwitch.isChecked();
                SharedPreUtil.saveBoolean(getContext(), SHARE_ALLOW_SETTING_PARAMETERS, isCheckbox);
                getShareCode();
                break;
        }

    }

    @Override
    public void onHttpError(int type, String msg, Object obj) {
        super.onHttpError(type, msg, obj);
        // Ends the loading shown by getShareCode; the error message is toasted only when it is
        // non-empty.
        hideLoading();
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    @Override
    public void onHttpSuccess(int type, Message msg) {
        super.onHttpSuccess(type, msg);
        if (type == 150) {//获取分享码
            hideLoading();
            CommonBean bean = (CommonBean) msg.obj;
            // Null data leaves any earlier bitmaps and image untouched; otherwise the data is
            // turned into a string by appending "".
            if (bean.getData() != null) {
                // 生成包含此信息的二维码
                // Generate QR code
                qrBitmap = QRCodeGenerator.generateQRCode(bean.getData() + "", 300, 300);
                // Load logo bitmap
                Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                // Scale logo bitmap
                Bitmap scaledLogoBitmap = Bitmap.createScaledBitmap(logoBitmap.copy(Bitmap.Config.ARGB_8888, true), 30, 30, true);
                // Create a new bitmap with the same width and height as the original bitmap
                mergeBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                // Create a canvas and draw the original bitmap onto the new bitmap
                Canvas canvas = new Canvas(mergeBitmap);
                canvas.drawBitmap(qrBitmap, 0, 0, null);
                // Draw the scaled logo bitmap onto the new bitmap
                canvas.drawBitmap(scaledLogoBitmap, (300 - 30) / 2, (300 - 30) / 2, null);

                Glide.with(getContext()).load(mergeBitmap).into(ivShareQrcode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array, such as from a cancelled request, is handled as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //同意开启存储权限
                    saveAlbumGallery();
                } else {
                    // Permission Denied
                    //拒绝了权限申请
                    ToastUtil.show(getApplication(), getString(R.string.index_doPermission));
                }

                break;
            }
        }
    }

    /**
     * Counts handled focus changes so that only the first one starts a fetch.
     */
    private int windowFocusChangedCount = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first call whatever hasFocus is, so the share code is loaded once the window
        // is first shown.
        if (windowFocusChangedCount == 0) {
            windowFocusChangedCount++;
            getShareCode();
        }
    }

    private void getShareCode() {
        if (presenter == null) {
            presenter = new DevicePresenter(ShareDeviceActivity.this);
        }
        showLoading();
        // The flag argument follows the switch: "1" when on, "0" when off.
        presenter.getShareCode(tocket, TextUtils.isEmpty(devicesId) ? "" : devicesId, isCheckbox ? "1" : "0");
    }
}
