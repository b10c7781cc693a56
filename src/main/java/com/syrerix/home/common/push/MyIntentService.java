/*
 * Handles callbacks from the push SDK's GTIntentService, and most of them only log.
 * onReceiveClientId stores the client id in the shared static Config.CID and posts it on the
 * default EventBus. onReceiveMessageData decodes the payload as JSON into a WebSocketBean and
 * passes it to startAlarmNotification. That method saves the device code and type to shared
 * preferences, builds a PendingIntent that opens MessageActivity with a DeviceDataBean extra,
 * chooses the title and body by device kind, and posts the notification.
 */
package com.syrerix.home.common.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.syrerix.home.R;
import com.syrerix.home.activity.MessageActivity;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.NotificationUtils;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 继承 GTIntentService 接收来⾃推送服务器的消息.
 */
public class MyIntentService extends GTIntentService {
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.d(TAG, "通知到达，只有个推通道下发的通知会回调此方法 == " + gtNotificationMessage.getContent());
    }

    /**
     * 通知点击，只有个推通道下发的通知会回调此方法
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.d(TAG, "通知点击，只有个推通道下发的通知会回调此方法 == " + gtNotificationMessage.getContent());
    }

    /**
     * 接收cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Config.CID is shared static state. Code that wants the id as soon as it arrives can
        // listen for the event_onReceiveClientId event, which carries the same string.
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        //赋值CID
        Config.CID = clientid;
        EventBus.getDefault().post(new AnyEventType<String>("event_onReceiveClientId", 0, clientid));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.d(TAG, "各种事件处理回执 == " + gtCmdMessage.getAction());
    }

    /**
     * 接收透传消息数据，解析后发送告警通知。
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        super.onReceiveMessageData(context, gtTransmitMessage);
        byte[] payloadBytes;
        payloadBytes = gtTransmitMessage.getPayload();
        // Decoded with the platform default charset, which is UTF-8 on Android. A null payload
        // throws here, and this method has no catch of its own.
        String payload = new String(payloadBytes);
        Log.d(Config.X_SMART_HOME_TAG, "receiver payload = " + payload);
        // If the payload does not parse into a bean, startAlarmNotification's outer catch logs
        // the error and no notification is sent.
        WebSocketBean webSocketBean = GsonUtil.get().fromJson(payload, WebSocketBean.class);
        // An empty payload makes fromJson return null. That null fails on the first getter inside
        // startAlarmNotification and is logged by its outer catch. Malformed JSON instead throws
        // from fromJson itself, before that try is reached.
        startAlarmNotification(webSocketBean, context);
    }

    /**
     * 离线上线状态回调
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Log.d(TAG, "离线上线通知 == ");
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {
        super.onReceiveServicePid(context, i);
    }


    /**
     * Posts one alarm notification for the bean. The title and body start as the bean's own title
     * and text, or as the messageLog_stay string when either is empty, and the inner block may
     * then replace them according to the device kind.
     */
    public void startAlarmNotification(WebSocketBean webSocketBean, Context context) {
        try {
            DeviceListBean.DeviceDataBean deviceModel = new DeviceListBean.DeviceDataBean();
            deviceModel.setDevicesCode(webSocketBean.getDevicesCode());
            deviceModel.setDevicesType(webSocketBean.getDevType());
            deviceModel.setDevicesName(webSocketBean.getDevicesName());
            Log.d(Config.X_SMART_HOME_TAG, "receiver payload = " + webSocketBean.toString());
            Intent intent;
            intent = new Intent(context, MessageActivity.class);
            intent.putExtra("device", deviceModel);
            // Saved before the notification is built, so these preferences hold the latest alarm's
            // device even if posting fails afterwards.
            SharedPreUtil.saveString(context, "notification_dev_code", webSocketBean.getDevicesCode());
            SharedPreUtil.saveString(context, "notification_dev_type", webSocketBean.getDevType());
            // Request code 2 is the same for every alarm and Android does not compare extras when it
            // matches PendingIntents: FLAG_UPDATE_CURRENT puts this alarm's device in the one slot.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            NotificationUtils notificationUtils = new NotificationUtils(context, 1);
            // getResources() belongs to the service itself, not to the context argument.
            String title = TextUtils.isEmpty(webSocketBean.getTitle()) ? getResources().getString(R.string.messageLog_stay) : webSocketBean.getTitle();
            String content = TextUtils.isEmpty(webSocketBean.getText()) ? getResources().getString(R.string.messageLog_stay) : webSocketBean.getText();

            // An exception here leaves title and content as they stood when it was thrown, and the
            // notification is still sent. For example, if formatting the pot timestamp fails, the
            // title has already been replaced while the content keeps its default.
            try {
                // A null type becomes an empty string before isPotDevice sees it.
                String devicesType = TextUtils.isEmpty(webSocketBean.getDevType()) ? "" : webSocketBean.getDevType();
                if (ConfigDevice.isPotDevice(devicesType)) {
                    title = String.format(getResources().getString(R.string.NAX_text_765), webSocketBean.getDevicesName());
                    String timeStr = Utils.transformTimestampToDate(webSocketBean.getCreateTime(), 2);
                    content = timeStr + " " + getResources().getString(R.string.NAX_text_766);
                } else {
                    // Non-pot devices take the nested data title and fill view_video_ap_30 with
                    // its device name, but only when data exists; otherwise the earlier defaults
                    // stay.
                    if (webSocketBean.getData() != null) {
                        title = webSocketBean.getData().getTitle();
                        content = String.format(getResources().getString(R.string.view_video_ap_30), webSocketBean.getData().getDevicesName());
                    }
                }
            } catch (Exception e) {
            }

            // Any exception before or during sending is caught and logged by the outer catch, so
            // no notification appears.
            notificationUtils.setContentIntent(pendingIntent).sendNotificationCompat(2, title, content, R.drawable.push, 1);
        } catch (Exception ex) {
            Log.e(Config.X_SMART_HOME_TAG, "startAlarmNotification failed", ex);
        }
    }
}
