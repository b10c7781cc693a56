/*
 * Shows four status rows about Bluetooth and location readiness and reports taps on them to an
 * ITipDialogListener. onCreate binds every clickable view to this dialog and then calls upData.
 * upData turns a row gray when its condition holds, and blue with an action text when it does not.
 * It closes the dialog once all four conditions hold. onClick dismisses and calls clickCancel for
 * the close icon and the left text; for the other views it only forwards a page number and leaves
 * the dialog open, and upData is public so it can be run again to re-check.
 */
package com.syrerix.home.dialog;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;

public class TipHomePermissionDialog extends AlertDialog implements View.OnClickListener {
    String name = "";
    /**
     * Optional; every callback in onClick is skipped while it is null.
     */
    private ITipDialogListener mListener;
    private TextView tv_home_found_1;
    private TextView tv_home_found_2;
    private TextView tv_home_found_3;
    private TextView tv_home_found_4;
    /**
     * Set from BluetoothAdapter.getDefaultAdapter in onCreate and null on devices without
     * Bluetooth, which upData treats as not enabled.
     */
    private BluetoothAdapter bluetoothAdapter;
    Context context;

    /**
     * clickRight carries 1 to 4 for the matching status row and 0 for the right-hand text.
     */
    public interface ITipDialogListener {
        void clickRight(int page);

        void clickCancel();
    }

    protected TipHomePermissionDialog(Context context, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public TipHomePermissionDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TipHomePermissionDialog(Context context, String name) {
        super(context);
        this.name = name;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed before the listener runs, so clickCancel sees it already closed.
        if (id == R.id.iv_home_cancel || id == R.id.tv_home_device_show_left) {
            this.dismiss();
            if (mListener != null) {
                mListener.clickCancel();
            }
        } else if (id == R.id.tv_home_device_found_1) {
            if (mListener != null) {
                mListener.clickRight(1);
            }
        } else if (id == R.id.tv_home_device_found_2) {
            if (mListener != null) {
                mListener.clickRight(2);
            }
        } else if (id == R.id.tv_home_device_found_3) {
            if (mListener != null) {
                mListener.clickRight(3);
            }
        } else if (id == R.id.tv_home_device_found_4) {
            if (mListener != null) {
                mListener.clickRight(4);
            }
        } else if (id == R.id.tv_home_device_show_right) {
            if (mListener != null) {
                mListener.clickRight(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_permission);
        ImageView iv_home_cancel = (ImageView) findViewById(R.id.iv_home_cancel);
        tv_home_found_1 = (TextView) findViewById(R.id.tv_home_device_found_1);
        tv_home_found_2 = (TextView) findViewById(R.id.tv_home_device_found_2);
        tv_home_found_3 = (TextView) findViewById(R.id.tv_home_device_found_3);
        tv_home_found_4 = (TextView) findViewById(R.id.tv_home_device_found_4);
        TextView tv_home_device_show_left = (TextView) findViewById(R.id.tv_home_device_show_left);
        TextView tv_home_device_show_right = (TextView) findViewById(R.id.tv_home_device_show_right);
        iv_home_cancel.setOnClickListener(this);
        tv_home_found_1.setOnClickListener(this);
        tv_home_found_2.setOnClickListener(this);
        tv_home_found_3.setOnClickListener(this);
        tv_home_found_4.setOnClickListener(this);
        tv_home_device_show_left.setOnClickListener(this);
        tv_home_device_show_right.setOnClickListener(this);
        // Must be assigned before upData, whose row-2 check and final check read it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Initial refresh; if every condition already holds, the dialog dismisses itself right
        // after being created.
        upData();

    }

    public void setListener(ITipDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Needs the row views that onCreate assigns, so it cannot run before the dialog is created.
     * Example: Config.checkBluetooth and Config.checkLocation true and the adapter enabled, but
     * neither GPS nor network provider on, gives rows 1 to 3 gray and row 4 blue with
     * R.string.index_open, and no dismiss.
     */
    public void upData() {
        if (Config.checkBluetooth(context)) {
            tv_home_found_1.setText(R.string.indexDiscoverBlueAuthority);
            tv_home_found_1.setTextColor(this.getContext().getResources().getColor(R.color.darker_gray));
        } else {
            tv_home_found_1.setText(R.string.indexDiscoverBlueGoAuthority);
            tv_home_found_1.setTextColor(this.getContext().getResources().getColor(R.color.blue));
        }
        // A null adapter falls into the else branch, so row 2 shows index_open instead of failing.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            tv_home_found_2.setText(R.string.indexDiscoverBlueOpen);
            tv_home_found_2.setTextColor(this.getContext().getResources().getColor(R.color.darker_gray));
        } else {
            tv_home_found_2.setText(R.string.index_open);
            tv_home_found_2.setTextColor(this.getContext().getResources().getColor(R.color.blue));
        }
        if (Config.checkLocation(context)) {
            tv_home_found_3.setText(R.string.indexDiscoverBlueAuthority);
            tv_home_found_3.setTextColor(this.getContext().getResources().getColor(R.color.darker_gray));
        } else {
            tv_home_found_3.setText(R.string.indexDiscoverBlueGoAuthority);
            tv_home_found_3.setTextColor(this.getContext().getResources().getColor(R.color.blue));
        }
        // Either provider counts; GPS off with network location on still marks row 4 as satisfied.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            tv_home_found_4.setText(R.string.indexDiscoverBlueOpen);
            tv_home_found_4.setTextColor(this.getContext().getResources().getColor(R.color.darker_gray));
        } else {
            tv_home_found_4.setText(R.string.index_open);
            tv_home_found_4.setTextColor(this.getContext().getResources().getColor(R.color.blue));
        }
        // Re-evaluates all four conditions instead of reusing the row results, and dismisses only
        // when every one is true.
        if (Config.checkBluetooth(context) && bluetoothAdapter != null && bluetoothAdapter.isEnabled() && Config.checkLocation(context) && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            this.dismiss();
        }
    }
}
