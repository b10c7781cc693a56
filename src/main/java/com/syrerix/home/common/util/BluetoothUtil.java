/*
 * Scans for nearby BLE devices, reports those whose names match known prefixes, and sends
 * credentials to a chosen device over GATT. initBluetooth must be called first, because its
 * context feeds every permission check and connectGatt. start then gets the default adapter and
 * begins a legacy LE scan, whose callback posts "event_device_bluetooth_found" through EventBus.
 * connectGatt stores the serial and PIN and opens a connection; once connected, the callback
 * discovers services and, on success, connectBluetoothGatt writes a small JSON object to the write
 * characteristic of whichever of the two service generations the device exposes.
 */
package com.syrerix.home.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BluetoothUtil {

    Context context;

    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothGatt mBluetoothGatt;

    /**
     * Stored by connectGatt for the write that happens later, inside the GATT callback.
     */
    String deviceSn;
    String devicePin;

    /**
     * First-generation service and write characteristic, which connectBluetoothGatt tries first.
     */
    String serviceId_v1 = "1CF0FE66-3ECF-4D6E-A9FC-E287AB124B96";
    String writeId_v1 = "1F80AF6E-2B71-4E35-94E5-00F854D8F16F";
    String subscribeId = "ID：1F80AF6E-2B71-4E35-94E5-00F854D8F16F";

    //二代
    String serviceId_v2 = "0000FFF9-0000-1000-8000-00805F9B34FB";
    /**
     * Second-generation service and write characteristic, used when the first-generation service
     * is absent.
     */
    String subscribeId_v2 = "0000FFF7-0000-1000-8000-00805F9B34FB";
    String writeId_v2 = "0000FFF8-0000-1000-8000-00805F9B34FB";


    /**
     * Called for every advertisement received, so the same device can be reported many times.
     */
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Android 12 (S) and later need BLUETOOTH_SCAN, earlier versions need BLUETOOTH;
            // without it the scan result is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            ExecutorManager.getInstance().request(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    // Any exception is swallowed, so a record that cannot be handled just skips
                    // that device.
                    try {
                        String name;
                        // When the device reports no name, the name is parsed from the raw scan
                        // record instead.
                        if (null != device && !TextUtils.isEmpty(device.getName())) {
                            name = device.getName();
                        } else {
                            name = Config.getBluetoothName(scanRecord);
                        }
                        // Only names beginning with one of these five prefixes pass, so "Lamp-01"
                        // matches; empty names are ignored.
                        if (!TextUtils.isEmpty(name) && (name.startsWith("XiaoFang")
                                || name.startsWith("Smart-Doorbell")
                                || name.startsWith("PotDavice")
                                || name.startsWith("Lamp")
                                || name.startsWith("PetDevice"))) {

                            LogUtil.d("TAG", "new Device name  " + name);

                            // Posted only when Config.notCentralDoubleChick() returns true; the
                            // event carries the device and the name found above.
                            if(Config.notCentralDoubleChick())
                            {
                                EventBus.getDefault().post(new AnyEventType<>("event_device_bluetooth_found", 0, 0, device, name));
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    @SuppressLint("MissingPermission")
    private void cancelDiscover() {
        if (mBluetoothAdapter != null) {
            //取消搜索
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    @SuppressLint("MissingPermission")
    private void startDiscover() {
        // Stops any scan using this callback before starting a new one, so calling start again
        // restarts the scan.
        cancelDiscover();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    public void initBluetooth(Context context) {
        this.context = context;
    }

    /**
     * Returns -1 when there is no Bluetooth adapter, -2 when Bluetooth is off and no scan starts,
     * and 0 once the scan has started.
     */
    public int start() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.e("不支持蓝牙");
            return -1;
        }
        //如果mBluetoothAdapter.isEnable()返回值为false，
        //说明蓝牙没有被打开
        if (mBluetoothAdapter.isEnabled()) {
            //开启搜索
            startDiscover();
            return 0;
        }
        return -2;
    }

    public void close() {
        cancelDiscover();
    }


    public void bind() {

    }

    public void unBind() {

    }

    /**
     * 连接被搜索到的蓝牙设备的通用属性配置协议（GATT）
     */
    @SuppressLint("MissingPermission")
    public void connectGatt(BluetoothDevice device, String deviceSn, String devicePin) {
        // Saved before connecting, because the credentials are written later, in the callback.
        this.deviceSn = deviceSn;
        this.devicePin = devicePin;

        //参数1：上下文   参数2：是否自动连接  参数3：设置监听回调
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // Needs the context from initBluetooth; connection results arrive asynchronously in
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
    }

    /**
     * 发送消息，利用BluetoothDevice获取蓝牙的连接GATT实例化
     *
     * @param gatt gatt实例
     */
    public void connectBluetoothGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            //获取服务
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceId_v1));
            // Holds 1 or 2 to pick the matching write characteristic; a device that exposes
            // neither service gets nothing written.
            int bluetoothCode = 0;
            if (service != null) {
                bluetoothCode = 1;
            } else {
                service = gatt.getService(UUID.fromString(serviceId_v2));
                bluetoothCode = 2;
                if (service == null) return;
            }

            //获取指定服务下的特征值
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(bluetoothCode == 1 ? writeId_v1 : writeId_v2));
            if (characteristic == null) return;

            // Needs BLUETOOTH_CONNECT on Android 12 (S) and later, BLUETOOTH before; without it nothing is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            //设置数据内容
            JSONObject object = new JSONObject();
            // Example: serial "A1", PIN "1234" and a stored userid "u9" give the keys s, p and u
            // with those values; userid falls back to "" when nothing is stored.
            object.put("s", deviceSn);
            object.put("p", devicePin);
            object.put("u", SharedPreUtil.getString("userid", ""));
            // setValue(String) stores the string's bytes as the characteristic value, which
            // writeCharacteristic then sends.
            characteristic.setValue(String.valueOf(object));
            //往蓝牙模块写入数据
            gatt.writeCharacteristic(characteristic);
            Log.e("TAG", "writeBluetoothGatt ---- send" + deviceSn + "----" + devicePin);
        } else {
            LogUtil.d("TAG", "-------------- 空");
        }
    }

    //蓝牙的回调  发送数据都会有回应
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e("TAG", "onCharacteristicRead ----" + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e("TAG", "onCharacteristicWrite ----" + status);
            // 发送数据时会走
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // 当设备连接成功或者中断时会走
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                //连上设备，开启搜索服务，，在onServicesDiscovered中再连续发送数据
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing on disconnect releases the client, so reconnecting needs a new
                // connectGatt call.
                gatt.close();
            }
            Log.e("TAG", "onConnectionStateChange ----" + newState);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.e("TAG", "onDescriptorWrite ----" + status);
            // A descriptor write also triggers the credential write, so the JSON can be sent again
            // on this path.
            connectBluetoothGatt(gatt);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // 设备连接成功后，开启搜索服务时触发
            Log.e("TAG", "onServicesDiscovered ----" + status);
            // The write is attempted only after discovery succeeds, since getService returns null
            // before services are known.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectBluetoothGatt(gatt);
            }
        }
    };
}
