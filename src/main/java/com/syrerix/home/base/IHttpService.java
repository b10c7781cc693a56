/*
 * Declares the Retrofit contract for the app's backend: each method pairs an HTTP verb and a
 * relative path with a Call<JsonObject>, and Retrofit builds the request from the annotations once
 * an instance is created from this interface. Most methods send the session token as the
 * Authorization header and scalar inputs as URL query parameters, while searches, feedback, Google
 * Play checks and error logs send a request bean as the body. Every response arrives as an untyped
 * JsonObject, so callers read fields by name. The int TYPE_ constants are distinct codes grouped
 * by numeric range, and the methods here do not take them as arguments.
 */
package com.syrerix.home.base;

import com.google.gson.JsonObject;
import com.syrerix.home.bean.ErrorBean;
import com.syrerix.home.bean.GooglePlayBean;
import com.syrerix.home.bean.ReqFeedingBean;
import com.syrerix.home.bean.ReqOrderBean;
import com.syrerix.home.bean.ReqProInfoBean;
import com.syrerix.home.bean.SubProblemReqBean;
import com.syrerix.home.bean.VideoFileSearchBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IHttpService {

    String HOST_URL = "https://api.service.example/";

    String PAY_URL = "https://pay.service.example/";

    String AD_URL = "https://stats.service.example/";

    String ERR_URL = "http://log.service.example/";


    /**
     * Interface fields are implicitly public static final, so these codes are compile-time
     * constants and can serve as switch labels. Across the whole interface no two codes share a
     * value, so such a switch never has clashing cases.
     */
    int TYPE_REGISTER = 0;
    int TYPE_LOGIN = 1;
    int TYPE_emailMsgCodeLogin = 2;
    int TYPE_phoneMsgCodeLogin = 3;
    int TYPE_wxAppAuthorizeLogin = 4;
    int TYPE_faceBookLogin = 5;
    int TYPE_sendMsgCode = 6;
    int TYPE_sendEmailCode = 7;
    int TYPE_offAccount = 8;
    int TYPE_apiServerGetTarConf = 9;
    int TYPE_bindWx = 10;
    int TYPE_unBindWx = 11;
    int TYPE_googleLogin = 12;
    int TYPE_bindGoogle = 13;
    int TYPE_unBindGoogle = 14;
    int TYPE_bindFaceBook = 15;
    int TYPE_unBindFaceBook = 16;
    int TYPE_authorizeBindStatus = 17;

    /**
     * Device, settings, MQTT and ad codes sit in the 101 to 120 band, clear of the 0 to 17 account
     * band above.
     */
    int TYPE_getDevicesListByType = 101;
    int TYPE_unbindDevices = 102;
    int TYPE_reNameDevice = 103;
    int TYPE_getDeviceByCode = 104;
    int TYPE_getLiveViewCfg = 105;
    int TYPE_ApiServerWatching = 106;
    int TYPE_getNewVersion = 107;
    int TYPE_getSettingList = 108;
    int TYPE_settingModify = 109;
    int TYPE_getSettingListByType = 110;
    int TYPE_ParamSettingModify = 111;
    int TYPE_AlertSettingModify = 112;
    int TYPE_getA9VideoConf = 113;
    int TYPE_ApiMqttSendSetting = 114;
    int TYPE_ApiMqttIsOnLine = 115;
    int TYPE_ApiDeviceIsOnLine = 116;
    int TYPE_ApiAppOpenRecord = 117;
    int TYPE_ApiAdReq = 118;
    int TYPE_ApiAdShow = 119;
    int TYPE_getSettingByUser = 120;


    /**
     * Video-file and device-service codes use 200 to 207.
     */
    int TYPE_videoFileSearch = 200;
    int TYPE_getViewDate = 201;
    int TYPE_getDevRemoteVersion = 202;
    int TYPE_getDevCloudStorage = 203;
    int TYPE_VideoFileSpaceSize = 204;
    int TYPE_getUserDevService = 205;
    int TYPE_getDevSerList = 206;
    int TYPE_getUserService = 207;

    /**
     * These three are negative, so they cannot collide with the positive 220 to 222 codes. For
     * example, TYPE_delVideoFile is -222 while TYPE_getUnReadNum is 222.
     */
    int TYPE_delVideoFile = -222;
    int TYPE_apiUnifiedMessage = -220;
    int TYPE_removeAlert = -221;

    int TYPE_getDevUnReadNum = 221;
    int TYPE_getUnReadNum = 222;
    int TYPE_getAllUnReadNum = 223;
    int TYPE_readBydev = 224;
    int TYPE_readRecord = 225;
    int TYPE_searchA9 = 226;
    int TYPE_getDevServiceDays = 227;
    int TYPE_AlertRecordSearchUnRead = 228;
    int TYPE_AlertRecordAllRead = 229;
    int TYPE_alertRecordRemoveAlert = 230;
    int TYPE_alertRecordAnswerRecord = 231;
    int TYPE_setDevTime = 232;
    int TYPE_getDevTime = 233;
    int TYPE_delDevTime = 234;
    int TYPE_getCurDate = 235;
    int TYPE_feederfRecordSearch = 236;
    int TYPE_getPointNumByDays = 237;
    int TYPE_getUploadNum = 238;
    int TYPE_getRecordYYYYMMdd = 239;
    /**
     * This is declared after 239 but its value is 220, which sits just below TYPE_getDevUnReadNum
     * at 221. That places it at the start of the 220 to 239 alert and record band.
     */
    int TYPE_AlertRecordSearch = 220;


    /**
     * User-setting, upload and push-ID codes take 170 to 177, which lies between the 150s sharing
     * band and the 200s.
     */
    int TYPE_setTimeZone = 170;
    int TYPE_setLangage = 171;
    int TYPE_sendFeedback = 172;
    int TYPE_uploadFile = 173;
    int TYPE_reName = 174;
    int TYPE_setCID = 175;
    int TYPE_checkSubCgi = 176;
    int TYPE_delCID = 177;


    /**
     * Sharing and firmware-update codes use 150 to 158.
     */
    int TYPE_getShareCode = 150;
    int TYPE_cancelShare = 151;
    int TYPE_getShareListByCode = 152;
    int TYPE_getShareList = 153;
    int TYPE_shareDevices = 154;
    int TYPE_mdfDevVersion = 155;
    int TYPE_cancelUpdate = 156;
    int TYPE_shareDevicesByAccountByMag = 157;
    int TYPE_shareDevicesByMag = 158;


    /**
     * Media transfer codes are declared out of numeric order; their values still cover 350 to 353
     * without gaps.
     */
    int TYPE_downloadMediaPicture = 351;
    int TYPE_downloadMediaVideo = 350;
    int TYPE_uploadMediaPicture = 353;
    int TYPE_downloadMediaShare = 352;


    /**
     * Declared in descending order from 260 to 250, then 261 and 262, with 264 next and no 263 in
     * this interface.
     */
    int TYPE_appVersionGetNewVersion = 260;
    int TYPE_signInsByUserId = 259;
    int TYPE_PointsSignIn = 258;
    int TYPE_getPointInfo = 257;
    int TYPE_PointsGainsSearch = 256;
    int TYPE_PointsUseSearch = 255;
    int TYPE_usePoint = 254;
    int TYPE_ProblemCourseById = 253;
    int TYPE_getMenuByLanguageName = 252;
    int TYPE_uniAdNotify = 251;
    int TYPE_getRefreshDate = 250;
    int TYPE_getAllVersion = 261;
    int TYPE_getSysNotice = 262;
    int TYPE_getUnShowAdBatch = 264;


    /**
     * Payment request codes use 300 to 314, with each re-fetch code one below its matching fetch
     * code, for example 300 and 301.
     */
    int TYPE_reGetAlPayInfo = 300;
    int TYPE_getAliPayInfo = 301;
    int TYPE_reGetWxPayInfo = 302;
    int TYPE_getWxPayInfo = 303;
    int TYPE_reGetPayPalInfo = 304;
    int TYPE_getPayPalInfo = 305;
    int TYPE_googlePalyNotify = 306;
    int TYPE_createGoogleOrder = 307;
    int TYPE_purchasesSubscriptionsGet = 308;
    int TYPE_purchasesProductsGet = 309;
    int TYPE_productInfoSearch = 310;
    int TYPE_sysOrderSearch = 311;
    int TYPE_lakalaCreateOrder = 312;
    int TYPE_lakalaNotify = 313;
    int TYPE_sysOrderByIdSearch = 314;


    /**
     * Google Play purchase outcome codes take 360 to 364. The three specific failure reasons
     * follow the generic failure code at 361.
     */
    int TYPE_googlePaySuccess = 360;
    int TYPE_googlePayFailed = 361;
    int TYPE_googlePayFailed_USER_CANCELED = 362;
    int TYPE_googlePayFailed_ITEM_ALREADY_OWNED = 363;
    int TYPE_googlePayFailed_TIME_OUT = 364;


    /**
     * 365 to 367 are not assigned in this interface, so this SKU-query group starts at 368.
     */
    int TYPE_googlePaySearchSkuDetailsSuccess = 368;
    int TYPE_googlePaySearchSkuDetailsFailed = 369;
    int TYPE_googlePayQueryProductParamsHistory = 370;


    /**
     * In each pair the success code is the lower, odd value and the failure code is one higher.
     * For example, the pay pair is 371 and 372, and the login pair is 375 and 376.
     */
    int TYPE_wxPayResultFail = 372;
    int TYPE_wxPayResultSuccess = 371;
    int TYPE_wxShareResultFail = 374;
    int TYPE_wxShareResultSuccess = 373;
    int TYPE_wxLoginResultFail = 376;
    int TYPE_wxLoginResultSuccess = 375;

    /**
     * 377 is the highest positive code in the interface.
     */
    int TYPE_payResultSuccess = 377;


    /**
     * The account to close goes in the query string, and the token goes in the header.
     */
    @POST("app/api/ApiAppUser/touristoffAccount")
    Call<JsonObject> touristoffAccount(@Header("Authorization") String token, @Query("account") String account);

    /**
     * The method is named login, but it posts to the touristLogin path, sending both the token
     * header and the app query value.
     */
    @POST("app/api/ApiAppUser/touristLogin")
    Call<JsonObject> login(@Header("Authorization") String token, @Query("app") String app);

    /**
     * Of the tourist calls here, only this one sends no Authorization header.
     */
    @POST("app/api/ApiAppUser/touristRegister")
    Call<JsonObject> register(@Query("app") String app);

    /**
     * Like the phone variant below, it sends no Authorization header. The identity and the msgCode
     * travel together as query parameters.
     */
    @POST("app/api/ApiAppUser/emailMsgCodeLogin")
    Call<JsonObject> emailMsgCodeLogin(@Query("email") String email, @Query("msgCode") String msgCode, @Query("app") String app);

    @POST("app/api/ApiAppUser/phoneMsgCodeLogin")
    Call<JsonObject> phoneMsgCodeLogin(@Query("phone") String phone, @Query("msgCode") String msgCode, @Query("app") String app);

    /**
     * WeChat login sends openId, unionId and accessToken under those query keys.
     */
    @POST("app/api/ApiAppUser/wxAuthorizeLogin")
    Call<JsonObject> wxAppAuthorizeLogin(@Query("openId") String openId, @Query("unionId") String unionId, @Query("accessToken") String accessToken, @Query("app") String app);

    /**
     * The third Java parameter is named token, but it is sent under the query key account, not
     * accessToken as in the WeChat variant.
     */
    @POST("app/api/ApiAppUser/faceBookLogin")
    Call<JsonObject> faceBookLogin(@Query("openId") String openId, @Query("unionId") String unionId, @Query("account") String token, @Query("app") String app);

    /**
     * It has the same shape as faceBookLogin: the third argument goes out as account.
     */
    @POST("app/api/ApiAppUser/googleLogin")
    Call<JsonObject> googleLogin(@Query("openId") String openId, @Query("unionId") String unionId, @Query("account") String token, @Query("app") String app);

    /**
     * msgCodeType is passed through as a string, and this interface does not fix its allowed
     * values.
     */
    @POST("app/api/ApiAppUser/sendMsgCode")
    Call<JsonObject> sendMsgCode(@Query("phone") String phone, @Query("msgCodeType") String msgCodeType, @Query("app") String app);

    /**
     * The Java parameter is named phone, but the annotation sends its value under the query key
     * email.
     */
    @POST("app/api/ApiAppUser/sendEmailCode")
    Call<JsonObject> sendEmailCode(@Query("email") String phone, @Query("msgCodeType") String msgCodeType, @Query("app") String app);

    /**
     * No Authorization header is sent, so the phone and msgCode pair alone identify the account in
     * this request.
     */
    @POST("app/api/ApiAppUser/offAccount")
    Call<JsonObject> offAccount(@Query("phone") String phone, @Query("msgCode") String msgCode);

    /**
     * The bind calls for WeChat, Google and Facebook share the same five query keys and differ
     * only in path. None of them carries an Authorization header.
     */
    @POST("app/api/ApiAppUser/bindWx")
    Call<JsonObject> bindWx(@Query("openId") String openId, @Query("unionId") String unionId, @Query("accessToken") String accessToken, @Query("phone") String phone, @Query("app") String app);

    /**
     * Each unbind call sends only the app value, with no token header.
     */
    @POST("app/api/ApiAppUser/unBindWx")
    Call<JsonObject> unBindWx(@Query("app") String app);

    @POST("app/api/ApiAppUser/bindGoogle")
    Call<JsonObject> bindGoogle(@Query("openId") String openId, @Query("unionId") String unionId, @Query("accessToken") String accessToken, @Query("phone") String phone, @Query("app") String app);

    @POST("app/api/ApiAppUser/unBindGoogle")
    Call<JsonObject> unBindGoogle(@Query("app") String app);

    @POST("app/api/ApiAppUser/bindFaceBook")
    Call<JsonObject> bindFaceBook(@Query("openId") String openId, @Query("unionId") String unionId, @Query("accessToken") String accessToken, @Query("phone") String phone, @Query("app") String app);

    @POST("app/api/ApiAppUser/unBindFaceBook")
    Call<JsonObject> unBindFaceBook(@Query("app") String app);

    /**
     * unionIdKey is forwarded unchanged alongside the phone and msgCode.
     */
    @POST("app/api/ApiAppUser/bindPhone")
    Call<JsonObject> bindPhone(@Query("phone") String phone, @Query("msgCode") String msgCode, @Query("unionIdKey") String unionIdKey, @Query("app") String app);

    /**
     * As in sendEmailCode, the parameter named phone is sent under the key email.
     */
    @POST("app/api/ApiAppUser/wxbindEmail")
    Call<JsonObject> wxbindEmail(@Query("email") String phone, @Query("msgCode") String msgCode, @Query("unionIdKey") String unionIdKey, @Query("app") String app);

    @POST("app/api/ApiAppUser/offEmailAccount")
    Call<JsonObject> offEmailAccount(@Query("email") String email, @Query("msgCode") String msgCode);

    /**
     * Only the token is sent, so the server must work out the user from the header.
     */
    @POST("app/api/ApiAppUser/authorizeBindStatus")
    Call<JsonObject> authorizeBindStatus(@Header("Authorization") String token);


    /**
     * A GET, so devicesType travels in the URL.
     */
    @GET("app/api/ApiSysDevices/getDevicesList")
    Call<JsonObject> getDevicesList(@Header("Authorization") String token, @Query("devicesType") String devicesType);

    /**
     * Devices are identified here by devicesId, while most device calls below use devicesCode.
     */
    @POST("app/api/ApiSysDevices/unbindDevices")
    Call<JsonObject> unbindDevices(@Header("Authorization") String token, @Query("devicesId") String devicesId);

    @POST("app/api/ApiSysDevices/reNameDevice")
    Call<JsonObject> reNameDevice(@Header("Authorization") String token, @Query("devicesCode") String devicesCode, @Query("newName") String newName);

    @GET("app/api/ApiSysDevices/getDeviceByCode")
    Call<JsonObject> getDeviceByCode(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    /**
     * This sends both userId and devicesCode along with the token.
     */
    @GET("app/api/ApiServer/getLiveViewCfg")
    Call<JsonObject> getLiveViewCfg(@Header("Authorization") String token, @Query("userId") String userId, @Query("devicesCode") String devicesCode);

    /**
     * clientId and target are passed through as strings.
     */
    @GET("app/api/ApiServer/getTarConf")
    Call<JsonObject> apiServerGetTarConf(@Header("Authorization") String token, @Query("clientId") String clientId, @Query("target") String target);

    /**
     * Both pwd and devicesCode travel as query parameters on a POST that has no body.
     */
    @POST("app/api/ApiServer/watching")
    Call<JsonObject> apiServerWatching(@Header("Authorization") String token, @Query("pwd") String pwd, @Query("devicesCode") String devicesCode);

    @GET("app/api/SysDevicesVersion/getNewVersion")
    Call<JsonObject> getNewVersion(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    @GET("app/api/ApiSysDevicesAlertSetting/getSettingList")
    Call<JsonObject> getSettingList(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    /**
     * isAlert is a boolean here and is written as true or false, while the overloads below send an
     * int. Any String argument passed as null is left out, so only the fields the caller sets
     * reach the server.
     */
    @POST("app/api/ApiSysDevicesAlertSetting/modify")
    Call<JsonObject> settingModify(@Header("Authorization") String token,
                                   @Query("id") String id,
                                   @Query("devicesCode") String devicesCode,
                                   @Query("isEnable") String isEnable,
                                   @Query("isAlert") boolean isAlert,
                                   @Query("settingQuency") String settingQuency,
                                   @Query("settingUnit") String settingUnit,
                                   @Query("settingParam") String settingParam);

    /**
     * This overload and the next one post to the same path. Java picks between them by argument
     * count: five arguments choose this one, four Strings choose the next.
     */
    @POST("app/api/ApiSysDevicesAlertSetting/modify")
    Call<JsonObject> paramSettingModify(@Header("Authorization") String token,
                                        @Query("id") String id,
                                        @Query("isAlert") int isAlert,
                                        @Query("settingParam") String settingParam,
                                        @Query("devicesCode") String devicesCode);

    /**
     * The Java parameter order is settingParam, then id, then devicesCode, which differs from the
     * overload above. Callers must follow the declared order, because the types alone will not
     * catch a swap.
     */
    @POST("app/api/ApiSysDevicesAlertSetting/modify")
    Call<JsonObject> paramSettingModify(@Header("Authorization") String token,
                                        @Query("settingParam") String settingParam,
                                        @Query("id") String id,
                                        @Query("devicesCode") String devicesCode);

    /**
     * Its int isAlert sets it apart from the four-String paramSettingModify, and it carries no
     * settingParam.
     */
    @POST("app/api/ApiSysDevicesAlertSetting/modify")
    Call<JsonObject> alertSettingModify(@Header("Authorization") String token,
                                        @Query("id") String id,
                                        @Query("isAlert") int isAlert,
                                        @Query("devicesCode") String devicesCode);

    @GET("app/api/ApiServer/getA9VideoConf")
    Call<JsonObject> getA9VideoConf(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    @POST("app/api/ApiSysDevicesAlertSetting/getSettingListByType")
    Call<JsonObject> getSettingListByType(@Header("Authorization") String token, @Query("devicesCode") String devicesCode, @Query("list") List<String> types);

    /**
     * The parameter named type is sent under the key settingType.
     */
    @GET("app/api/ApiSysDevicesAlertSetting/getSetting")
    Call<JsonObject> getSettingByUser(@Header("Authorization") String token, @Query("devicesCode") String devicesCode, @Query("settingType") String type);

    /**
     * The JSON text is URL-encoded into the query string, not sent as a body, so its size is
     * limited by URL length.
     */
    @POST("app/api/ApiMqtt/sendSetting")
    Call<JsonObject> apiMqttSendSetting(@Header("Authorization") String token, @Query("devicesCode") String devicesCode, @Query("json") String json);

    @POST("app/api/ApiMqtt/mqttIsOnline")
    Call<JsonObject> apiMqttIsOnLine(@Header("Authorization") String token, @Query("devicesCode") String devicesCode, @Query("json") String json);

    /**
     * It shares the VideoFileSearchBean body with the search calls below.
     */
    @POST("app/api/ApiUnifiedMessage/unifiedList")
    Call<JsonObject> apiUnifiedMessage(@Header("Authorization") String token,
                                       @Body VideoFileSearchBean body
    );

    @POST("app/api/ApiAlertRecord/answerRecord")
    Call<JsonObject> alertRecordAnswerRecord(@Header("Authorization") String token,
                                             @Query("id") String id
    );

    /**
     * This and alertRecordRemoveAlert post to the same path with the same id parameter, so either
     * method produces the same request.
     */
    @POST("app/api/ApiAlertRecord/removeAlert")
    Call<JsonObject> removeAlert(@Header("Authorization") String token,
                                 @Query("id") String id
    );

    @POST("app/api/ApiAlertRecord/removeAlert")
    Call<JsonObject> alertRecordRemoveAlert(@Header("Authorization") String token,
                                            @Query("id") String id
    );

    /**
     * The bean is serialized by the converter set on the Retrofit instance and sent as the request
     * body.
     */
    @POST("app/api/ApiVideoFile/search")
    Call<JsonObject> videoFileSearch(@Header("Authorization") String token,
                                     @Body VideoFileSearchBean body
    );

    @POST("app/api/ApiAlertRecord/search")
    Call<JsonObject> alertRecordSearch(@Header("Authorization") String token,
                                       @Body VideoFileSearchBean body
    );

    /**
     * It uses the same bean type as search, at a different path.
     */
    @POST("app/api/ApiAlertRecord/searchUnRead")
    Call<JsonObject> alertRecordSearchUnRead(@Header("Authorization") String token,
                                             @Body VideoFileSearchBean body
    );

    @POST("app/api/ApiAlertRecord/allRead")
    Call<JsonObject> alertRecordAllRead(@Header("Authorization") String token,
                                        @Body VideoFileSearchBean body
    );

    /**
     * A GET with devicesCode only.
     */
    @GET("app/api/ApiVideoFile/getViewDate")
    Call<JsonObject> getViewDate(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    @GET("app/api/ApiSysDevices/getDevRemoteVersion")
    Call<JsonObject> getDevRemoteVersion(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    // The Host header overrides the target host for the cloud storage server.
    @GET("app/api/ApiCloudStorageServer/getDevCloudStorage")
    Call<JsonObject> getDevCloudStorage(@Header("Host") String host, @Query("devicesCode") String devicesCode);

    /**
     * The method name differs from the path, which ends in getUseSize.
     */
    @GET("app/api/ApiVideoFileSpace/getUseSize")
    Call<JsonObject> videoFileSpaceSize(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    /**
     * Only the token is sent, and no device filter.
     */
    @GET("app/api/ApiSysDevicesService/getUserDevService")
    Call<JsonObject> getUserDevService(@Header("Authorization") String token);

    @GET("app/api/ApiSysDevicesService/getDevSerList")
    Call<JsonObject> getDevSerList(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    /**
     * Named getDevService, but it calls the getDevServiceDays path.
     */
    @GET("app/api/ApiSysDevicesService/getDevServiceDays")
    Call<JsonObject> getDevService(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    // Served by the user service endpoint, filtered by device code.
    @GET("app/api/ApiSysDevicesService/getUserService")
    Call<JsonObject> getDevServiceDays(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    /**
     * The same path as getDevServiceDays above, but sent without devicesCode.
     */
    @GET("app/api/ApiSysDevicesService/getUserService")
    Call<JsonObject> getUserService(@Header("Authorization") String token);

    /**
     * The file is identified by uuid, not by id.
     */
    @POST("app/api/ApiVideoFile/del")
    Call<JsonObject> delVideoFile(@Header("Authorization") String token,
                                  @Query("uuid") String uuid
    );

    /**
     * The unread count is filtered by device.
     */
    @GET("app/api/ApiAlertRecord/getDevUnReadNum")
    Call<JsonObject> getDevUnReadNum(@Header("Authorization") String token,
                                     @Query("devicesCode") String devicesCode
    );

    /**
     * This and getAllUnReadNum differ only in path, and both send just the token.
     */
    @GET("app/api/ApiAlertRecord/getUnReadNum")
    Call<JsonObject> getUnReadNum(@Header("Authorization") String token
    );

    @GET("app/api/ApiAlertRecord/getAllUnReadNum")
    Call<JsonObject> getAllUnReadNum(@Header("Authorization") String token
    );

    /**
     * A GET carrying devicesCode.
     */
    @GET("app/api/ApiAlertRecord/readBydev")
    Call<JsonObject> readBydev(@Header("Authorization") String token,
                               @Query("devicesCode") String devicesCode
    );

    /**
     * A single record is identified by id.
     */
    @POST("app/api/ApiAlertRecord/readRecord")
    Call<JsonObject> readRecord(@Header("Authorization") String token,
                                @Query("id") String id

    );

    /**
     * The VideoFileSearchBean body is reused at the searchA9 path.
     */
    @POST("app/api/ApiAlertRecord/searchA9")
    Call<JsonObject> searchA9(@Header("Authorization") String token,
                              @Body VideoFileSearchBean body
    );

    /**
     * The feedback content travels as a SubProblemReqBean body.
     */
    @POST("app/api/ApiAppFeedback/sendFeedback")
    Call<JsonObject> sendFeedback(@Header("Authorization") String token,
                                  @Body SubProblemReqBean body
    );

    /**
     * file is a plain String query value; no multipart part is declared, so only that string
     * reaches the server.
     */
    @POST("app/api/DFSFdfsFile/uploadFile")
    Call<JsonObject> uploadFile(@Header("Authorization") String token, @Query("file") String file);

    /**
     * Renaming the user is declared as a GET, with newName in the query string.
     */
    @GET("app/api/ApiAppUser/reName")
    Call<JsonObject> reName(@Header("Authorization") String token, @Query("newName") String newName);


    /**
     * The int is written as decimal text, so 8 becomes clientTiem=8 and -5 becomes clientTiem=-5.
     */
    @POST("app/api/ApiAppUser/setTimeZone")
    Call<JsonObject> setTimeZone(@Header("Authorization") String token, @Query("clientTiem") int clientTiem);

    @POST("app/api/ApiAppUser/setLangage")
    Call<JsonObject> setLangage(@Header("Authorization") String token, @Query("langage") String langage);

    /**
     * The method name drops the ByMag suffix that the path has. isMdf is sent as a string.
     */
    @GET("app/api/ApiSysDevices/getShareCodeByMag")
    Call<JsonObject> getShareCode(@Header("Authorization") String token, @Query("devicesId") String devicesId, @Query("isMdf") String isMdf);

    /**
     * Shares are cancelled by their id.
     */
    @POST("app/api/ApiSysDevices/cancelShare")
    Call<JsonObject> cancelShare(@Header("Authorization") String token, @Query("id") String id);

    @GET("app/api/ApiSysDevices/getShareListByCode")
    Call<JsonObject> getShareListByCode(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    @GET("app/api/ApiSysDevices/getShareList")
    Call<JsonObject> getShareList(@Header("Authorization") String token);

    /**
     * This and shareDevicesByMag both send only a shareCode, at different paths.
     */
    @POST("app/api/ApiSysDevices/shareDevices")
    Call<JsonObject> shareDevices(@Header("Authorization") String token, @Query("shareCode") String shareCode);

    /**
     * The recipient is given by phone, the device by devicesId.
     */
    @POST("app/api/ApiSysDevices/shareDevicesByAccountByMag")
    Call<JsonObject> shareDevicesByAccountByMag(@Header("Authorization") String token, @Query("devicesId") String devicesId, @Query("phone") String phone, @Query("isMdf") String isMdf);

    @POST("app/api/ApiSysDevices/shareDevicesByMag")
    Call<JsonObject> shareDevicesByMag(@Header("Authorization") String token, @Query("shareCode") String shareCode);

    /**
     * versionId chooses the target firmware for the device given by devicesCode.
     */
    @POST("app/api/SysDevicesVersion/mdfDevVersion")
    Call<JsonObject> mdfDevVersion(@Header("Authorization") String token, @Query("devicesCode") String devicesCode, @Query("versionId") String versionId);


    /**
     * name, version and platform are sent together so the server can compare them.
     */
    @GET("app/api/ApiAppVersion/getNewVersion")
    Call<JsonObject> appVersionGetNewVersion(@Header("Authorization") String token, @Query("name") String name, @Query("version") String version, @Query("platform") String platform);


    /**
     * Only the token is sent.
     */
    @GET("app/api/ApiSysDevicesAlertSetting/checkSubCgi")
    Call<JsonObject> checkSubCgi(@Header("Authorization") String token);

    @POST("app/api/SysDevicesVersion/cancelUpdate")
    Call<JsonObject> cancelUpdate(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    /**
     * Setting and deleting the push cid are both GET calls.
     */
    @GET("app/api/UniPush/setCID")
    Call<JsonObject> setCID(@Header("Authorization") String token, @Query("cid") String cid);

    @GET("app/api/UniPush/delCID")
    Call<JsonObject> delCID(@Header("Authorization") String token, @Query("cid") String cid);

    /**
     * date is a free-form string; this interface does not fix its format.
     */
    @GET("app/api/ApiFeederfRecord/getUploadNum")
    Call<JsonObject> getUploadNum(@Header("Authorization") String token,
                                  @Query("devicesCode") String devicesCode,
                                  @Query("date") String date
    );

    /**
     * The method name suggests a date format, but the call simply posts a VideoFileSearchBean to
     * ApiT1UseRecord/search.
     */
    @POST("app/api/ApiT1UseRecord/search")
    Call<JsonObject> getRecordYYYYMMdd(@Header("Authorization") String token,
                                       @Body VideoFileSearchBean body
    );

    @POST("app/api/ApiFeederfRecord/search")
    Call<JsonObject> feederfRecordSearch(@Header("Authorization") String token,
                                         @Body VideoFileSearchBean body
    );

    /**
     * It takes a ReqFeedingBean body rather than the shared search bean.
     */
    @POST("app/api/ApiFeederfRecord/getPointNumByDays")
    Call<JsonObject> getPointNumByDays(@Header("Authorization") String token,
                                       @Body ReqFeedingBean bean
    );

    @GET("app/api/ApiAppUser/getCurDate")
    Call<JsonObject> getCurDate(@Header("Authorization") String token);

    /**
     * Setting, getting and deleting device time all use POST with only devicesCode.
     */
    @POST("app/api/ApiSysDevices/setDevTime")
    Call<JsonObject> setDevTime(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    @POST("app/api/ApiSysDevices/getDevTime")
    Call<JsonObject> getDevTime(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    @POST("app/api/ApiSysDevices/delDevTime")
    Call<JsonObject> delDevTime(@Header("Authorization") String token, @Query("devicesCode") String devicesCode);

    @GET("app/api/ApiAppUser/getRefreshDate")
    Call<JsonObject> getRefreshDate(@Header("Authorization") String token);

    /**
     * languageName and app are both sent.
     */
    @GET("app/api/ApiProblemMenu/getMenuByLanguageName")
    Call<JsonObject> getMenuByLanguageName(@Header("Authorization") String token,
                                           @Query("languageName") String languageName,
                                           @Query("app") String app);

    @GET("app/api/ApiProblemCourse/getById")
    Call<JsonObject> problemCourseById(@Header("Authorization") String token,
                                       @Query("id") String id
    );

    /**
     * The device key here is devId, unlike the devicesCode used elsewhere.
     */
    @POST("app/api/ApiAppUserPointsItem/usePoint")
    Call<JsonObject> usePoint(@Header("Authorization") String token, @Query("itemId") String itemId, @Query("devId") String devId);

    /**
     * The uses and gains searches share the VideoFileSearchBean body.
     */
    @POST("app/api/ApiAppUserPointsUse/search")
    Call<JsonObject> pointsUseSearch(@Header("Authorization") String token,
                                     @Body VideoFileSearchBean body
    );

    @POST("app/api/ApiAppUserPointsGains/search")
    Call<JsonObject> pointsGainsSearch(@Header("Authorization") String token,
                                       @Body VideoFileSearchBean body
    );

    @GET("app/api/ApiAppUserPoints/getPointInfo")
    Call<JsonObject> getPointInfo(@Header("Authorization") String token
    );

    /**
     * The query key uses the snake-case name user_id.
     */
    @GET("app/api/ApiAppUserPoints/uniAdNotify")
    Call<JsonObject> uniAdNotify(@Header("Authorization") String token, @Query("user_id") String user_id);

    @POST("app/api/ApiAppUserPoints/signIn")
    Call<JsonObject> pointsSignIn(@Header("Authorization") String token
    );

    /**
     * This path has no app/api/ prefix, so it resolves directly under the base URL. pageNum and
     * pageSize are passed as strings.
     */
    @GET("ApiAppUserSignIns/getByUserId")
    Call<JsonObject> signInsByUserId(@Header("Authorization") String token,
                                     @Query("pageNum") String pageNum,
                                     @Query("pageSize") String pageSize
    );

    @GET("app/api/ApiAppUser/getAllVersion")
    Call<JsonObject> getAllVersion(@Header("Authorization") String token);

    @GET("app/api/ApiAppUser/getSysNotice")
    Call<JsonObject> getSysNotice(@Header("Authorization") String token);

    @GET("app/api/ApiAgentHaveBatch/getUnShowAdBatch")
    Call<JsonObject> getUnShowAdBatch(@Header("Authorization") String token);

    /**
     * Alipay and WeChat order creation both send isPeriod as true or false. The re-fetch calls
     * instead take an existing orderId.
     */
    @GET("app/api/payApi/getAliPayInfo")
    Call<JsonObject> getAliPayInfo(@Header("Authorization") String token, @Query("productId") String productId, @Query("isPeriod") boolean isPeriod, @Query("devicesCode") String devicesCode);

    @GET("app/api/payApi/reGetAlPayInfo")
    Call<JsonObject> reGetAlPayInfo(@Header("Authorization") String token, @Query("orderId") String orderId);

    @GET("app/api/payApi/getWxPayInfo")
    Call<JsonObject> getWxPayInfo(@Header("Authorization") String token, @Query("productId") String productId, @Query("isPeriod") boolean isPeriod, @Query("devicesCode") String devicesCode);

    @GET("app/api/payApi/reGetWxPayInfo")
    Call<JsonObject> reGetWxPayInfo(@Header("Authorization") String token, @Query("orderId") String orderId);

    /**
     * The PayPal variant has no isPeriod flag.
     */
    @GET("app/api/payApi/getPayPalInfo")
    Call<JsonObject> getPayPalInfo(@Header("Authorization") String token, @Query("productId") String productId, @Query("devicesCode") String devicesCode);

    @GET("app/api/payApi/reGetPayPalInfo")
    Call<JsonObject> reGetPayPalInfo(@Header("Authorization") String token, @Query("orderId") String orderId);


    /**
     * Creating a Google order is a GET with productId and devicesCode.
     */
    @GET("app/api/payApi/createGoogleOrder")
    Call<JsonObject> createGoogleOrder(@Header("Authorization") String token, @Query("productId") String productId, @Query("devicesCode") String devicesCode);

    /**
     * The same GooglePlayBean body type is posted to three payApi paths.
     */
    @POST("app/api/payApi/googlePalyNotify")
    Call<JsonObject> googlePalyNotify(@Header("Authorization") String token, @Body GooglePlayBean body);

    @POST("app/api/payApi/purchasesSubscriptionsGet")
    Call<JsonObject> purchasesSubscriptionsGet(@Header("Authorization") String token, @Body GooglePlayBean body);

    @POST("app/api/payApi/purchasesProductsGet")
    Call<JsonObject> purchasesProductsGet(@Header("Authorization") String token, @Body GooglePlayBean body);

    /**
     * The product search takes a ReqProInfoBean body.
     */
    @POST("app/api/ApiProductInfo/search")
    Call<JsonObject> productInfoSearch(@Header("Authorization") String token, @Body ReqProInfoBean body);

    /**
     * The order search takes a ReqOrderBean body.
     */
    @POST("app/api/ApiSysOrder/search")
    Call<JsonObject> sysOrderSearch(@Header("Authorization") String token, @Body ReqOrderBean body);

    @POST("app/api/payApi/lakalaCreateOrder")
    Call<JsonObject> lakalaCreateOrder(@Header("Authorization") String token, @Query("productId") String productId, @Query("devicesCode") String devicesCode);

    /**
     * Only the token is sent, with no body or query parameters.
     */
    @POST("app/api/payApi/lakalaNotify")
    Call<JsonObject> lakalaNotify(@Header("Authorization") String token);

    /**
     * AdReq and AdShow send the same adId and platform pair under the bg/Ad/ prefix.
     */
    @POST("bg/Ad/AdReq")
    Call<JsonObject> AdReq(@Header("Authorization") String token, @Query("adId") String adId, @Query("platform") String platform);

    @POST("bg/Ad/AdShow")
    Call<JsonObject> AdShow(@Header("Authorization") String token, @Query("adId") String adId, @Query("platform") String platform);

    /**
     * Only the token is sent.
     */
    @POST("bg/Ad/AppOpenRecord")
    Call<JsonObject> AppOpenRecord(@Header("Authorization") String token);

    /**
     * The ErrorBean is sent as the body under the err/ path prefix.
     */
    @POST("err/api/ApiAppErrLog/save")
    Call<JsonObject> setError(@Header("Authorization") String token, @Body ErrorBean body);


}
