/*
 * Builds JSON command payloads for a device and sends them through
 * DevicePresenter.apiMqttSendSetting. Each sendCommand method fills a JSONObject with a "code"
 * field equal to its number plus any fields it takes, then hands it to sendMQTT together with the
 * device serial sn. Errors inside these methods are caught and logged, not thrown to the caller.
 * Map arguments go through formatParams, which copies the entries and then empties the caller's
 * map, while JSONObject arguments are changed in place. builder and unregister only set and clear
 * the static view and presenter fields, and each send method uses the presenter it is given.
 */
package com.syrerix.home.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.syrerix.home.base.BaseView;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.Map;

import org.json.JSONObject;

public class MQTTTools {
    private static DevicePresenter presenter;
    private static BaseView baseView;



    /**
     * 保存命令使用的View和presenter
     * @param view 实现命令的View
     * @param presenter 实现命令请求的presenter
     */
    public static void builder(BaseView view, DevicePresenter presenter) {
        MQTTTools.baseView = view;
        MQTTTools.presenter = presenter;
    }

    /**
     * 格式化参数
     * @param params 命令内容map
     * @return 格式化后的json
     */
    private static JSONObject formatParams(Map<String,Object> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty map gives an empty object, to which the caller adds only the code.
            if (params!=null&&!params.isEmpty()){
                for (Map.Entry<String, Object> objectEntry : params.entrySet()) {
                    jsonObject.put(objectEntry.getKey(), objectEntry.getValue());
                }
                // Clearing happens only after every entry is copied. If a put throws midway, the
                // map is left intact and the partly filled object is still returned.
                params.clear();
            }
        }  catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }

        return jsonObject;

    }

    /**
     * 202
     */
    public static void sendCommand202(DevicePresenter presenter, String sn, Map<String,Object> params) {

        try {
            JSONObject jsonObject=formatParams(params);
            // The code is added after the map entries, so a map key named code is overwritten by
            // 202.
            jsonObject.put("code",202);
            // 调用外部方法发送数据
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 204
     */
    public static void sendCommand204(DevicePresenter presenter, String sn, String s, String p) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",204);
            // s and p are stored as given; a null value leaves its key out, because JSONObject.put
            // with null removes the name.
            jsonObject.put("s",s);
            jsonObject.put("p",p);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 217
     */
    public static void sendCommand217(DevicePresenter presenter, String sn) {
        try {
            JSONObject jsonObject=new JSONObject();
            // Only the code is carried, so the device receives {"code":217}.
            jsonObject.put("code",217);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 221
     */
    public static void sendCommand221(DevicePresenter presenter, String sn, int type) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",221);
            // type is sent unchanged under cloudStorage; this method enforces no range.
            jsonObject.put("cloudStorage",type);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 225
     */
    public static void sendCommand225(DevicePresenter presenter, String sn, int type) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",225);
            // type is sent unchanged under cloudStorageReco, with no range check.
            jsonObject.put("cloudStorageReco",type);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 233
     */
    public static void sendCommand233(DevicePresenter presenter, String sn) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",233);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 244
     */
    public static void sendCommand244(DevicePresenter presenter, String sn) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",244);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 248
     */
    public static void sendCommand248(DevicePresenter presenter, String sn, int type) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",248);
            // type goes unchanged into callStatus.
            jsonObject.put("callStatus",type);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 249
     */
    public static void sendCommand249(DevicePresenter presenter, String sn) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",249);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 250
     */
    public static void sendCommand250(DevicePresenter presenter, String sn, int code) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",250);
            // The int parameter named code goes into camcode, so the top-level code field stays
            // 250.
            jsonObject.put("camcode",code);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 251
     */
    public static void sendCommand251(DevicePresenter presenter, String sn, int num) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",251);
            // The feed count is clamped to 1..10: 0 or a negative value becomes 1, 15 becomes 10,
            // and 4 stays 4.
            if (num<1)num=1;
            if (num>10)num=10;
            jsonObject.put("feed",num);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 252
     */
    public static void sendCommand252(DevicePresenter presenter, String sn,JSONObject params) {
        try {
            // The code is written into the caller's JSONObject, so the object keeps code 252 after
            // the call and any existing code is replaced. A null params throws a
            // NullPointerException, which the catch logs.
            params.put("code",252);
            sendMQTT(presenter,sn, params);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 253
     */
    public static void sendCommand253(DevicePresenter presenter, String sn, JSONObject params) {
        try {
            // This is the same in-place update as sendCommand252, using 253.
            params.put("code",253);
            sendMQTT(presenter,sn, params);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 255
     */
    public static void sendCommand255(DevicePresenter presenter, String sn) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",255);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 256
     */
    public static void sendCommand256(DevicePresenter presenter, String sn,Map<String,Object> params) {
        try {
            // This works like sendCommand202: the map is emptied, and any code key in it gives way
            // to 256.
            JSONObject jsonObject=formatParams(params);
            jsonObject.put("code",256);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 257
     */
    public static void sendCommand257(DevicePresenter presenter, String sn,Map<String,Object> params) {
        try {
            // The map is emptied here, and any code key it held is replaced by 257.
            JSONObject jsonObject=formatParams(params);
            jsonObject.put("code",257);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 258
     */
    public static void sendCommand258(DevicePresenter presenter, String sn,Map<String,Object> params) {
        try {
            // The map is emptied here, and any code key it held is replaced by 258.
            JSONObject jsonObject=formatParams(params);
            jsonObject.put("code",258);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }

    /**
     * 299
     */
    public static void sendCommand299(DevicePresenter presenter, String sn) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",299);
            sendMQTT(presenter,sn, jsonObject);
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG+"MQTTTools",e.getMessage());
        }
    }



    /**
     * 发送数据
     * @param param 命令内容json
     */
    private static void sendMQTT(DevicePresenter presenter, String sn, JSONObject param) {
        String params=param.toString();
        Log.i(Config.X_SMART_HOME_TAG+"MQTTTools","MQTT params: "+params);
        // An empty token and an empty sn are each replaced by "android", and an empty payload
        // string by "{}". A null presenter throws back into the caller's catch.
        presenter.apiMqttSendSetting(TextUtils.isEmpty(Config.getToken())?"android": Config.getToken(), TextUtils.isEmpty(sn)?"android":sn, TextUtils.isEmpty(params)?"{}":params);
    }

    public static void unregister() {
        // This drops the references stored by builder, so this class no longer holds the view or
        // the presenter.
        baseView=null;
        presenter=null;
    }
}
