/*
 * Shows an image and a label for a device, chosen from prefixes and model markers in the device
 * name, with a cancel control and a right-side action. updateDeviceInfo fills the views. The views
 * exist only after onCreate, so the call from the constructor returns early and the call at the
 * end of onCreate does the work.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;

public class TipHomeDeviceDialog extends AlertDialog implements View.OnClickListener {


    private ITipDialogListener mListener;
    private TextView tv_device_name;
    private ImageView iv_p;
    String name;

    Context context;

    public TipHomeDeviceDialog(Context context, String name) {
        super(context);
        this.name = name;
        this.context = context;
        updateDeviceInfo();
    }

    /**
     * The label is fixed for pet devices, and the image is chosen by a case-insensitive search of
     * the name; for example, "petdevice-w9" becomes "PETDEVICE-W9" and selects the W9 image. Names
     * without W10, W8 or W9 get the W1 image.
     */
    private void setPetDeviceInfo(String name) {
        tv_device_name.setText(context.getString(R.string.NAX_text_308));
        Log.i(Config.X_SMART_HOME_TAG, name);
        // W10 is tested before W8 and W9. None of these markers contains another, so the order
        // only matters for names that carry more than one marker.
        if (name.toUpperCase().contains("W10")) {
            iv_p.setImageResource(R.mipmap.nax_device_w10);
        } else if (name.toUpperCase().contains("W8")) {
            iv_p.setImageResource(R.mipmap.nax_device_w8);
        } else if (name.toUpperCase().contains("W9")) {
            iv_p.setImageResource(R.mipmap.nax_device_w9);
        } else {
            iv_p.setImageResource(R.mipmap.nax_device_w1);
        }

    }

    /**
     * Each guard returns silently, so a null or empty name leaves the layout's defaults. The
     * prefix checks are case-sensitive, and a name matching no prefix also leaves the views
     * unchanged.
     */
    private void updateDeviceInfo() {
        if (iv_p == null) {
            return;
        }
        if (tv_device_name == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.startsWith("XiaoFang")) {
            iv_p.setImageResource(R.mipmap.nax_device_x10);
            tv_device_name.setText(context.getString(R.string.NAX_text_306));
        } else if (name.startsWith("Smart-Doorbell")) {
            iv_p.setImageResource(R.mipmap.nax_device_h5);
            tv_device_name.setText(context.getString(R.string.NAX_text_306));
        } else if (name.startsWith("PotDavice") || name.startsWith("PetDevice")) {
            setPetDeviceInfo(name);

        } else if (name.startsWith("Lamp")) {
            iv_p.setImageResource(R.mipmap.nax_device_t1);
            // Unlike the other branches, the lamp label is the device name itself rather than a
            // string resource.
            tv_device_name.setText(name);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses before calling the listener, so the callback runs while the dialog is already
        // closing.
        if (id == R.id.iv_home_cancel) {
            dismiss();
            if (mListener != null) mListener.clickCancel();
        } else if (id == R.id.tv_home_device_show_right) {
            dismiss();
            if (mListener != null) mListener.clickRight();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_device);
        setContentView(R.layout.dialog_home_device);
        TextView tv_cancel = (TextView) findViewById(R.id.iv_home_cancel);
        TextView tv_right = (TextView) findViewById(R.id.tv_home_device_show_right);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        iv_p = (ImageView) findViewById(R.id.iv_p);

        tv_cancel.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        updateDeviceInfo();
    }

    /**
     * Can be called before or after show, because the listener is read only at click time.
     */
    public void setListener(ITipDialogListener listener) {
        mListener = listener;
    }

    public interface ITipDialogListener {
        void clickCancel();

        void clickRight();
    }
}
