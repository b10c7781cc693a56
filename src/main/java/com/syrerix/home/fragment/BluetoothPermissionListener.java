/*
 * Handles the two buttons of the Bluetooth tip dialog shown by MainFragment, working directly on
 * that fragment's package-visible fields: tipHomeCommonDialog, bluetoothAdapter, launcher and
 * mActivity. Cancel just cancels the dialog. The right button asks the system to switch Bluetooth
 * on when the Bluetooth check passes and the adapter is off. Otherwise it requests the runtime
 * Bluetooth permissions with request code 13, the code that MainFragment.checkPermissionsResult
 * answers by opening the add-device flow.
 */
package com.syrerix.home.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.dialog.TipHomeCommonDialog;

class BluetoothPermissionListener implements TipHomeCommonDialog.ITipDialogListener {
    final MainFragment mainFragment;

    BluetoothPermissionListener(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    @Override
    public void clickCancel(String tagWhat) {
        mainFragment.tipHomeCommonDialog.cancel();
    }

    @Override
    public void clickRight(String tagWhat) {

        if (Config.checkBluetooth(mainFragment.mActivity)) {
            // Nothing happens when there is no adapter or it is already on. The enable request is
            // launched only if some activity can resolve it; otherwise a toast is shown.
            if (mainFragment.bluetoothAdapter != null && !mainFragment.bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (mainFragment.mActivity != null && intent.resolveActivity(mainFragment.mActivity.getPackageManager()) != null) {
                    mainFragment.launcher.launch(intent);
                } else {
                    mainFragment.showToast(mainFragment.getString(R.string.NAX_text_755));
                }
            }
        } else {

            String[] permissions;
            // From Android 12 (S), Bluetooth uses separate scan and connect runtime permissions;
            // earlier versions use the BLUETOOTH and BLUETOOTH_ADMIN pair.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions = new String[]{
                        android.Manifest.permission.BLUETOOTH_SCAN,
                        android.Manifest.permission.BLUETOOTH_CONNECT

                };
            } else {
                permissions = new String[]{
                        android.Manifest.permission.BLUETOOTH,
                        android.Manifest.permission.BLUETOOTH_ADMIN};
            }
            ActivityCompat.requestPermissions(
                    mainFragment.mActivity,
                    permissions,
                    13);
        }
    }
}
