package com.syrerix.home.base;

import com.google.gson.JsonObject;
import com.syrerix.home.bean.AuthorizeBindStatusBean;
import com.syrerix.home.bean.CloudOrderBean;
import com.syrerix.home.bean.CloudPackageBean;
import com.syrerix.home.bean.CloudStorageBean;
import com.syrerix.home.bean.CloudVideoFileRecordBean;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.CommonProblemBean;
import com.syrerix.home.bean.DevServiceDaysBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceLiveBean;
import com.syrerix.home.bean.DeviceSettingBean;
import com.syrerix.home.bean.DeviceSettingDataBean;
import com.syrerix.home.bean.DeviceUnShowAdBean;
import com.syrerix.home.bean.DeviceVersionBean;
import com.syrerix.home.bean.DeviceWatchingBean;
import com.syrerix.home.bean.ErrorBean;
import com.syrerix.home.bean.FeedingRecordDayBean;
import com.syrerix.home.bean.FeedingRecordDaysBean;
import com.syrerix.home.bean.GooglePlayBean;
import com.syrerix.home.bean.LakalaPayResultBean;
import com.syrerix.home.bean.LoginBean;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.bean.PointInfoBean;
import com.syrerix.home.bean.PointsGainsSearchBean;
import com.syrerix.home.bean.PointsUseSearchBean;
import com.syrerix.home.bean.ProblemDetailBean;
import com.syrerix.home.bean.ReqFeedingBean;
import com.syrerix.home.bean.ReqOrderBean;
import com.syrerix.home.bean.ReqProInfoBean;
import com.syrerix.home.bean.ReqSetLanguageBean;
import com.syrerix.home.bean.ServerCurDateBean;
import com.syrerix.home.bean.ShareListByCodeBean;
import com.syrerix.home.bean.SubProblemReqBean;
import com.syrerix.home.bean.VersionUpdateBean;
import com.syrerix.home.bean.VideoFileSearchBean;
import com.syrerix.home.bean.WxPayResBean;

import com.syrerix.home.common.config.Config;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Each method here builds one Retrofit Call and hands it to execute along with an integer request
 * code and the class of the expected response body. No method returns a value, so every result,
 * success or failure, reaches the caller only through the OnHttpCallback passed in. No argument is
 * checked here: null or empty values go to the service call unchanged. Every Call carries the raw
 * JSON body; execute parses it into the given class. Request codes are not unique across the
 * class. 2, 3, 10, 111 and 227 are each used by more than one method, so a callback shared
 * between those requests cannot tell their results apart by code alone.
 */
public class CommonProtocol extends BaseProtocol {
    private HashMap<String, Object> params = new HashMap<String, Object>();

    public CommonProtocol() {
    }

    /**
     * 游客注销账号
     *
     * @param callback 回调接口
     * @param token    token
     * @param lang     语言
     */
    public void touristoffAccount(OnHttpCallback callback, String token, String lang) {
        // Guest deletion sends the language but no account, unlike offAccount and offEmailAccount.
        // Its code is 8.
        Call<JsonObject> call = getHttpService().touristoffAccount(token, lang);
        execute(call, callback, 8, LoginBean.class);
    }

    /**
     * email注销账号
     *
     * @param callback 回调接口
     * @param token    token
     * @param email    email
     * @param code     验证码（未传给接口）
     */
    public void offEmailAccount(OnHttpCallback callback, String token, String email, String code) {
        // Only token and email reach the service. The code is 2, the same as emailMsgCodeLogin.
        Call<JsonObject> call = getHttpService().offEmailAccount(token, email);
        execute(call, callback, 2, LoginBean.class);
    }

    /**
     * email登录
     *
     * @param callback         回调接口
     * @param token            token
     * @param emailMsgCodeBean
     * @param lang             语言
     */
    public void emailMsgCodeLogin(OnHttpCallback callback, String token, String emailMsgCodeBean,String lang) {
        Call<JsonObject> call = getHttpService().emailMsgCodeLogin(token,emailMsgCodeBean,lang);
        // Code 2 is shared with offEmailAccount, so an email login result and an email account
        // deletion result arrive under the same code.
        execute(call, callback, 2, LoginBean.class);
    }

    /**
     * 手机验证码登录
     *
     * @param callback 回调接口
     * @param token    token
     * @param phone    手机号
     * @param code     验证码
     */
    public void phoneMsgCodeLogin(OnHttpCallback callback, String token, String phone, String code) {
        Call<JsonObject> call = getHttpService().phoneMsgCodeLogin(token, phone,code);
        // Code 3 is shared with offAccount, so a callback keyed on the code cannot tell a phone
        // login result from an account deletion result.
        execute(call, callback, 3, LoginBean.class);
    }

    /**
     * 微信登录
     *
     * @param callback 回调接口
     */
    public void wxAppAuthorizeLogin(OnHttpCallback callback, String token, String code, String clientId, String lang) {
        Call<JsonObject> call = getHttpService().wxAppAuthorizeLogin(token, code, clientId, lang);
        execute(call, callback, 4, LoginBean.class);
    }

    /**
     * google登录
     *
     * @param callback     回调接口
     * @param token
     * @param code
     * @param clientId
     * @param clientSerect
     */
    public void googleLogin(OnHttpCallback callback, String token, String code, String clientId, String clientSerect) {
        Call<JsonObject> call = getHttpService().googleLogin(token, code, clientId, clientSerect);
        execute(call, callback, 12, LoginBean.class);
    }

    /**
     * facebook登录
     *
     * @param code     临时授权码
     * @param callback 回调接口
     * @param token
     */
    public void faceBookLogin(OnHttpCallback callback, String token, String code, String clientId, String redictId) {
        Call<JsonObject> call = getHttpService().faceBookLogin(token, code, clientId, redictId);
        execute(call, callback, 5, LoginBean.class);
    }

    /**
     * 发送邮箱验证码
     *
     * @param callback   回调接口
     * @param email      邮箱
     * @param reqBusCode 请求类型
     * @param token      token
     */
    public void sendEmailCode(OnHttpCallback callback, String token, String email, String reqBusCode) {
        Call<JsonObject> call = getHttpService().sendEmailCode(token, email, reqBusCode);
        execute(call, callback, 7, LoginBean.class);
    }

    /**
     * 发送手机验证码
     *
     * @param callback   回调接口
     * @param phone      手机号
     * @param reqBusCode 请求类型
     * @param token      token
     */
    public void sendMsgCode(OnHttpCallback callback, String token, String phone, String reqBusCode) {
        Call<JsonObject> call = getHttpService().sendMsgCode(token, phone,reqBusCode);
        execute(call, callback, 6, LoginBean.class);
    }

    /**
     * 注销账号
     *
     * @param callback 回调接口
     * @param account  账号
     * @param password 密码（未传给接口）
     * @param token    token
     */
    public void offAccount(OnHttpCallback callback, String token, String account, String password) {

        Call<JsonObject> call = getHttpService().offAccount(token, account);
        // Only token and account are sent. Code 3 is shared with phoneMsgCodeLogin.
        execute(call, callback, 3, LoginBean.class);
    }

    /**
     * 登录
     *
     * @param callback 回调接口
     * @param token
     * @param account
     */
    public void login(OnHttpCallback callback, String token, String account) {

        Call<JsonObject> call = getHttpService().login(token, account);
        execute(call, callback, 1, LoginBean.class);
    }

    /**
     * 注册
     *
     * @param callback 回调接口
     * @param token    token
     */
    public void register(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().register(token);
        // Only the token is sent. Codes 0 to 17 are mostly used by the login, account and binding
        // requests.
        execute(call, callback, 0, LoginBean.class);
    }

    /**
     * Authorize 获取绑定状态
     *
     * @param callback 回调接口
     */
    public void authorizeBindStatus(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().authorizeBindStatus(token);
        execute(call, callback, 17, AuthorizeBindStatusBean.class);
    }

    /**
     * 绑定wx
     *
     * @param callback 回调接口
     * @param phone    手机号
     * @param email    邮箱
     * @param tempCode 临时授权码
     * @param clientId  
     * @param token
     */
    public void bindWx(OnHttpCallback callback, String token, String phone, String email, String tempCode, String clientId) {
        // bindWx, wxbindEmail and bindPhone all report code 10. A callback used for more than one
        // of them must keep its own record of which request it started.
        Call<JsonObject> call = getHttpService().bindWx(token, phone, email, tempCode, clientId);
        execute(call, callback, 10, LoginBean.class);
    }

    /**
     * 绑定邮箱
     *
     * @param callback  回调接口
     * @param phone     手机号
     * @param email     邮箱
     * @param emailCode 邮箱验证码
     * @param token
     */
    public void wxbindEmail(OnHttpCallback callback, String token, String phone, String email, String emailCode) {
        // This shares code 10 with bindWx and bindPhone.
        Call<JsonObject> call = getHttpService().wxbindEmail(token, phone, email, emailCode);
        execute(call, callback, 10, LoginBean.class);
    }

    /**
     * 绑定手机号
     *
     * @param token
     * @param callback 回调接口
     * @param phone    手机号
     * @param phoneNo    手机号
     * @param isPhone    
     */
    public void bindPhone(OnHttpCallback callback, String token, String phoneNo, String phone, String isPhone) {
        // This shares code 10 with bindWx and wxbindEmail. phoneNo is forwarded before phone, the
        // reverse of their order in the doc comment above.
        Call<JsonObject> call = getHttpService().bindPhone(token, phoneNo, phone, isPhone);
        execute(call, callback, 10, LoginBean.class);
    }

    /**
     * 解绑wx
     *
     * @param callback 回调接口
     */
    public void unBindWx(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().unBindWx(token);
        execute(call, callback, 11, LoginBean.class);
    }

    /**
     * 绑定google
     *
     * @param callback         回调接口
     */
    public void bindGoogle(OnHttpCallback callback, String token, String code, String clientId, String clientSerect, String lang) {
        Call<JsonObject> call = getHttpService().bindGoogle(token, code, clientId, clientSerect, lang);
        execute(call, callback, 13, LoginBean.class);
    }

    /**
     * 解绑google
     *
     * @param callback 回调接口
     */
    public void unBindGoogle(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().unBindGoogle(token);
        execute(call, callback, 14, LoginBean.class);
    }

    /**
     * 绑定facebook
     *
     * @param callback 回调接口
     * @param code     授权码
     * @param scope    权限
     * @param clientId  id
     * @param token
     */
    public void bindFaceBook(OnHttpCallback callback, String token, String code, String scope, String clientId, String lang) {
        Call<JsonObject> call = getHttpService().bindFaceBook(token, code, scope, clientId, lang);
        execute(call, callback, 15, LoginBean.class);
    }

    /**
     * 解绑FaceBook
     *
     * @param callback 回调接口
     */
    public void unBindFaceBook(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().unBindFaceBook(token);
        execute(call, callback, 16, LoginBean.class);
    }

    /**
     * 获取视频文件信息  
     *
     * @param videoFileSearchBean 请求结构体
     * @param callback            回调接口
     * @param token
     */
    public void videoFileSearch(OnHttpCallback callback, String token, VideoFileSearchBean videoFileSearchBean) {
        Call<JsonObject> call = getHttpService().videoFileSearch(token, videoFileSearchBean);
        // Codes 200 to 207 cover video file and cloud storage requests. Only this one takes a
        // typed request bean, and the rest send strings.
        execute(call, callback, 200, CloudVideoFileRecordBean.class);
    }

    /**
     * 获取录像是否存在  
     *
     * @param callback    回调接口
     * @param token
     * @param videoFileSearchBean
     */
    public void getViewDate(OnHttpCallback callback, String token, String videoFileSearchBean) {
        Call<JsonObject> call = getHttpService().getViewDate(token, videoFileSearchBean);
        execute(call, callback, 201, CommonBean.class);
    }

    /**
     * 获取设备远程版本  
     *
     * @param callback        回调接口
     * @param videoFileSearchBean
     * @param token
     */
    public void getDevRemoteVersion(OnHttpCallback callback, String token, String videoFileSearchBean) {
        Call<JsonObject> call = getHttpService().getDevRemoteVersion(token, videoFileSearchBean);
        execute(call, callback, 202, CommonBean.class);
    }

    /**
     * 获取设备云存储信息  
     *
     * @param callback    回调接口
     * @param token
     * @param videoFileSearchBean
     */
    public void getDevCloudStorage(OnHttpCallback callback, String token, String videoFileSearchBean) {
        Call<JsonObject> call = getHttpService().getDevCloudStorage(token, videoFileSearchBean);
        execute(call, callback, 203, CloudStorageBean.class);
    }

    /**
     * 获取视频录像空间大小  
     *
     * @param callback    回调接口
     * @param token
     * @param deviceCodeSpaceBean
     */
    public void videoFileSpaceSize(OnHttpCallback callback, String token, String deviceCodeSpaceBean) {
        Call<JsonObject> call = getHttpService().videoFileSpaceSize(token, deviceCodeSpaceBean);
        execute(call, callback, 204, CommonBean.class);
    }

    /**
     *  查看用户分配的服务器
     *
     * @param callback  接口回调
     * @param token
     */
    public void getUserDevService(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().getUserDevService(token);
        execute(call, callback, 205, CommonBean.class);
    }

    /**
     *  获取设备可用的云存储服务
     *
     * @param callback   回调接口
     */
    public void getDevSerList(OnHttpCallback callback, String token, String devCode) {
        Call<JsonObject> call = getHttpService().getDevSerList(token, devCode);
        execute(call, callback, 206, CommonBean.class);
    }

    /**
     *  获取用户的云存储服务
     *
     * @param callback       回调接口
     */
    public void getUserService(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().getUserService(token);
        execute(call, callback, 207, CommonBean.class);
    }

    /**
     * 设置时区
     *
     * @param callback        回调接口
     * @param rawOffSet
     * @param token
     */
    public void setTimeZone(OnHttpCallback callback, String token, int rawOffSet) {
        // rawOffSet is forwarded as an int with no range check here. Codes 170 to 177 cover the
        // general settings and CID requests.
        Call<JsonObject> call = getHttpService().setTimeZone(token, rawOffSet);
        execute(call, callback, 170, CommonBean.class);
    }

    /**
     * 设置语言
     *
     * @param callback        回调接口
     * @param token
     * @param devCodeLangBean
     * @param langBean        未传给接口
     */
    public void setLangage(OnHttpCallback callback, String token, String devCodeLangBean, ReqSetLanguageBean langBean) {
        Call<JsonObject> call = getHttpService().setLangage(token, devCodeLangBean);
        execute(call, callback, 171, CommonBean.class);
    }

    /**
     * 发送反馈
     *
     * @param token
     * @param subProblemReqBean
     */
    public void sendFeedback(OnHttpCallback callback, String token, SubProblemReqBean subProblemReqBean) {
        Call<JsonObject> call = getHttpService().sendFeedback(token, subProblemReqBean);
        execute(call, callback, 172, CommonBean.class);
    }

    /**
     * 上传
     *
     * @param callback      回调接口
     * @param token         token
     * @param multipartBody
     */
    public void uploadFile(OnHttpCallback callback, String token, String multipartBody) {
        Call<JsonObject> call = getHttpService().uploadFile(token, multipartBody);
        execute(call, callback, 173, CommonBean.class);
    }

    /**
     * 重命名
     *
     * @param callback   回调接口
     * @param renameBean reName bean
     */
    public void reName(OnHttpCallback callback, String token, String renameBean) {
        Call<JsonObject> call = getHttpService().reName(token, renameBean);
        execute(call, callback, 174, CommonBean.class);
    }

    /**
     * 设置cid
     *
     * @param callback 回调接口
     * @param params1  cid
     * @param token
     */
    public void setCID(OnHttpCallback callback, String token, String params1) {
        Call<JsonObject> call = getHttpService().setCID(token, params1);
        execute(call, callback, 175, CommonBean.class);
    }

    /**
     * 验证订阅CGI  
     *
     * @param callback 回调接口
     * @param token
     */
    public void checkSubCgi(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().checkSubCgi(token);
        execute(call, callback, 176, CommonBean.class);
    }

    /**
     * 删除cid
     *
     * @param callback 回调接口
     * @param params1  cid
     * @param token
     */
    public void delCID(OnHttpCallback callback, String token, String params1) {
        Call<JsonObject> call = getHttpService().delCID(token, params1);
        execute(call, callback, 177, CommonBean.class);
    }

    /**
     * Code 9 sits among the login and binding codes even though the response parses as
     * DeviceLiveBean. params1 and params2 are forwarded in order.
     */
    public void apiServerGetTarConf(OnHttpCallback callback, String token, String params1, String params2) {
        Call<JsonObject> call = getHttpService().apiServerGetTarConf(token, params1, params2);
        execute(call, callback, 9, DeviceLiveBean.class);
    }

    /**
     * 获取设备列表  
     *
     * @param callback 回调接口
     * @param token
     * @param params1  类型
     */
    public void getDevicesListByType(OnHttpCallback callback, String token, String params1) {
        // The method is named by type, but the service call is getDevicesList, with the type
        // carried in params1. Code 101 starts the device group, 101 to 120.
        Call<JsonObject> call = getHttpService().getDevicesList(token, params1);
        execute(call, callback, 101, DeviceListBean.class);
    }

    /**
     * 取消分享  
     *
     * @param callback 回调接口
     * @param params1
     * @param token
     */
    public void cancelShare(OnHttpCallback callback, String token, String params1) {

        Call<JsonObject> call = getHttpService().cancelShare(token, params1);
        execute(call, callback, 151, CommonBean.class);
    }

    /**
     * 获取分享列表  
     *
     * @param callback 回调接口
     * @param token    
     */
    public void getShareList(OnHttpCallback callback, String token) {

        Call<JsonObject> call = getHttpService().getShareList(token);
        execute(call, callback, 153, CommonBean.class);
    }

    /**
     * 通过id取到分享码  
     *
     * @param callback      接口返回
     * @param codeByMagBean
     * @param token
     */
    public void getShareListByCode(OnHttpCallback callback, String token, String codeByMagBean) {
        Call<JsonObject> call = getHttpService().getShareListByCode(token, codeByMagBean);
        execute(call, callback, 152, ShareListByCodeBean.class);
    }

    /**
     * 获取分享码  
     *
     * @param callback   回调接口
     * @param token      
     * @param shareCount 分享次数
     * @param shareId    分享码
     */
    public void getShareCode(OnHttpCallback callback, String token, String shareCount, String shareId) {

        Call<JsonObject> call = getHttpService().getShareCode(token, shareCount, shareId);
        execute(call, callback, 150, CommonBean.class);
    }

    /**
     * 通过分享码查询设备是否有效  
     *
     * @param callback  回调接口
     * @param shareCode 分享码
     */
    public void shareDevices(OnHttpCallback callback, String token, String shareCode) {

        Call<JsonObject> call = getHttpService().shareDevices(token, shareCode);
        execute(call, callback, 154, CommonBean.class);
    }

    /**
     * 分享绑定设备  
     *
     * @param callback    接口回调
     * @param shareMagBean
     * @param devId
     * @param seq
     * @param token
     */
    public void shareDevicesByAccountByMag(OnHttpCallback callback, String token, String devId, String seq, String shareMagBean) {
        Call<JsonObject> call = getHttpService().shareDevicesByAccountByMag(token, devId, seq, shareMagBean);
        execute(call, callback, 157, CommonBean.class);
    }

    /**
     * 分享绑定设备  
     *
     * @param callback  接口回调
     * @param macId
     */
    public void shareDevicesByMag(OnHttpCallback callback, String token, String macId) {
        Call<JsonObject> call = getHttpService().shareDevicesByMag(token, macId);
        execute(call, callback, 158, CommonBean.class);
    }

    /**
     * 更改版本  
     *
     * @param callback 接口回调
     * @param params1  mac ID
     * @param version  版本
     * @param token
     */
    public void mdfDevVersion(OnHttpCallback callback, String token, String params1, String version) {

        Call<JsonObject> call = getHttpService().mdfDevVersion(token, params1, version);
        execute(call, callback, 155, CommonBean.class);
    }

    /**
     * 取消更新
     *
     * @param callback 接口回调
     * @param token
     * @param params1
     */
    public void cancelUpdate(OnHttpCallback callback, String token, String params1) {

        Call<JsonObject> call = getHttpService().cancelUpdate(token, params1);
        execute(call, callback, 156, CommonBean.class);
    }


    /**
     * 解绑设备  
     *
     * @param devCode
     * @param callback    接口回调
     * @param token
     */
    public void unbindDevices(OnHttpCallback callback, String token, String devCode) {
        Call<JsonObject> call = getHttpService().unbindDevices(token, devCode);
        execute(call, callback, 102, CommonBean.class);
    }

    /**
     * 重命名设备  
     *
     * @param devCode  设备码
     * @param devName  修改后的名称
     * @param callback 接口回调
     * @param token
     */
    public void reNameDevice(OnHttpCallback callback, String token, String devCode, String devName) {
        Call<JsonObject> call = getHttpService().reNameDevice(token, devCode, devName);
        execute(call, callback, 103, CommonBean.class);
    }

    /**
     * 获取设备信息
     *
     * @param callback  回调接口
     * @param queryCode
     */
    public void getDeviceByCode(OnHttpCallback callback, String token, String queryCode) {
        Call<JsonObject> call = getHttpService().getDeviceByCode(token, queryCode);
        execute(call, callback, 104, DeviceSettingDataBean.class);
    }

    /**
     * 查询回看时间CGI  
     *
     * @param callback      接口回调
     * @param getViewTimeBean
     * @param token
     */
    public void getLiveViewCfg(OnHttpCallback callback, String token, String getViewTimeBean, String version) {
        // version is forwarded as the third argument. Code 105 is distinct from getA9VideoConf's
        // 113, although both parse into DeviceLiveBean.
        Call<JsonObject> call = getHttpService().getLiveViewCfg(token, getViewTimeBean, version);
        execute(call, callback, 105, DeviceLiveBean.class);
    }


    /**
     * A9查询录像本机是否存在  
     *
     * @param callback      回调接口
     * @param getViewTimeBean
     * @param token
     */
    public void getA9VideoConf(OnHttpCallback callback, String token, String getViewTimeBean) {
        Call<JsonObject> call = getHttpService().getA9VideoConf(token, getViewTimeBean);
        execute(call, callback, 113, DeviceLiveBean.class);
    }

    /**
     * 获取 设备 最新版本 CGI
     *
     * @param callback  回调接口
     * @param deviceMac Mac_ID
     */
    public void getNewVersion(OnHttpCallback callback,String token, String deviceMac) {

        Call<JsonObject> call = getHttpService().getNewVersion(token,deviceMac);
        execute(call, callback, 107, DeviceVersionBean.class);
    }

    /**
     * 设备设置list query  
     *
     * @param callback 接口回调
     * @param token    token
     * @param queryCode 设备码
     */
    public void getSettingList(OnHttpCallback callback, String token, String queryCode) {
        Call<JsonObject> call = getHttpService().getSettingList(token, queryCode);
        execute(call, callback, 108, DeviceSettingBean.class);
    }

    /**
     * 设备设置list query  
     *
     * @param callback    接口回调
     * @param modifyArray 设置界面获取到Array
     * @param devCode     设备码
     * @param token       
     */
    public void getSettingListByType(OnHttpCallback callback, String token, String devCode, List<String> modifyArray) {

        // The list is passed to the service as given, so an empty or null list is not
        // short-circuited here.
        Call<JsonObject> call = getHttpService().getSettingListByType(token, devCode, modifyArray);
        execute(call, callback, 110, CommonBean.class);
    }

    /**
     * 设备基础设置修改  
     *
     * @param callback    接口回调
     * @param alertSetBean
     * @param token       
     */
    public void alertSettingModify(OnHttpCallback callback, String token, String alertSetBean, int width, String type) {

        // width is an int sent next to the string body and type. Code 112 is distinct from
        // paramSettingModify's 111.
        Call<JsonObject> call = getHttpService().alertSettingModify(token, alertSetBean, width, type);
        execute(call, callback, 112, CommonBean.class);
    }

    /**
     * 设置模式修改接口1-7  
     *
     * @param callback 接口回调
     * @param token    token
     */
    public void paramSettingModify(OnHttpCallback callback, String token, String paramSetBean, int width, String type, String macId) {
        // This six-argument overload shares request code 111 with the five-argument
        // paramSettingModify further down. The compiler tells the two apart by arity and by the
        // int width, but a callback receiving 111 cannot.
        Call<JsonObject> call = getHttpService().paramSettingModify(token, paramSetBean, width, type, macId);
        execute(call, callback, 111, CommonBean.class);
    }


    /**
     * Setting Modify  单个接口
     *
     * @param callback          接口回调
     * @param type              类型
     * @param key               键
     * @param value             值
     * @param value1            
     * @param devCode           设备码
     * @param token             
     */
    public void settingModify(OnHttpCallback callback, String token, String type, String key, String value, boolean isDB, String value1, String value2, String devCode) {
        // isDB is the only boolean among the values. value, value1 and value2 are forwarded in
        // that order before devCode.
        Call<JsonObject> call = getHttpService().settingModify(token, type, key, value, isDB, value1, value2, devCode);
        execute(call, callback, 109, CommonBean.class);
    }

    /**
     * 二次密码修改接口
     *
     * @param callback 接口回调
     * @param token    token
     * @param params1  请求参数
     * @param params2  请求参数
     * @param params3  请求参数
     */
    public void paramSettingModify(OnHttpCallback callback, String token, String params1, String params2, String params3) {

        // This uses the same code 111 as the six-argument overload above. params1, params2 and
        // params3 are forwarded in that order.
        Call<JsonObject> call = getHttpService().paramSettingModify(token, params1, params2, params3);
        execute(call, callback, 111, CommonBean.class);
    }

    /**
     * 发送设定CGI  
     * 接口名  api/mqtt/sendSetting
     *
     * @param callback    接口回调
     * @param alertSetBean
     * @param token       
     */
    public void apiMqttSendSetting(OnHttpCallback callback, String token, String alertSetBean, String mac) {

        Call<JsonObject> call = getHttpService().apiMqttSendSetting(token, alertSetBean, mac);
        execute(call, callback, 114, CommonBean.class);
    }

    /**
     * mqtt是否在线CGI  
     * 接口名  api/mqtt/isOnLine
     *
     * @param callback 接口回调
     * @param token    token
     * @param mac      deivce id
     */
    public void apiMqttIsOnLine(OnHttpCallback callback, String token, String alertSetBean, String mac) {

        Call<JsonObject> call = getHttpService().apiMqttIsOnLine(token, alertSetBean, mac);
        execute(call, callback, 115, CommonBean.class);
    }

    /**
     * 正在观看CGI  
     * 接口名  api/server/watching
     *
     * @param callback     接口回调
     * @param token        token
     * @param alertSetBean 请求参数
     * @param mac
     */
    public void apiServerWatching(OnHttpCallback callback, String token, String alertSetBean, String mac) {

        Call<JsonObject> call = getHttpService().apiServerWatching(token, alertSetBean, mac);
        execute(call, callback, 106, DeviceWatchingBean.class);
    }

    /**
     * 产品信息查询
     *
     * @param productInfoBean 请求参数
     * @param token           token
     * @param callback        回调接口
     */
    public void productInfoSearch(OnHttpCallback callback, String token, ReqProInfoBean productInfoBean) {
        Call<JsonObject> call = getHttpService().productInfoSearch(token, productInfoBean);
        execute(call, callback, 310, CloudPackageBean.class);
    }

    /**
     * 创建订单
     *
     * @param callback         回调接口
     * @param token            token
     * @param createOrderParam 参数
     */
    public void createGoogleOrder(OnHttpCallback callback, String token, String createOrderParam, String lang) {
        Call<JsonObject> call = getHttpService().createGoogleOrder(token, createOrderParam, lang);
        execute(call, callback, 307, CommonBean.class);
    }

    /**
     * 订单订阅通知
     *
     * @param callback       回调接口
     * @param token          token
     * @param googlePalyBean 参数
     */
    public void googlePalyNotify(OnHttpCallback callback, String token, GooglePlayBean googlePalyBean) {
        Call<JsonObject> call = getHttpService().googlePalyNotify(token, googlePalyBean);
        execute(call, callback, 306, CommonBean.class);
    }

    /**
     * PayPal商品查询
     *
     * @param callback 回调接口
     * @param params1  
     * @param token    token
     */
    public void getPayPalInfo(OnHttpCallback callback, String token, String params1, String lang) {
        Call<JsonObject> call = getHttpService().getPayPalInfo(token, params1, lang);
        execute(call, callback, 305, CommonBean.class);
    }

    /**
     * PayPal支付
     *
     * @param callback 回调接口
     * @param orderId  订单id
     * @param token    token
     */
    public void reGetPayPalInfo(OnHttpCallback callback, String token, String orderId) {
        Call<JsonObject> call = getHttpService().reGetPayPalInfo(token, orderId);
        // Payment codes pair each reGet method with its get method: 300 and 301 for Alipay, 302
        // and 303 for WeChat, 304 and 305 for PayPal. Orders and Google Play use 306 to 314.
        execute(call, callback, 304, CommonBean.class);
    }


    /**
     * 获取微信支付信息
     *
     * @param callback 回调接口
     * @param params1  
     * @param token    token
     */
    public void getWxPayInfo(OnHttpCallback callback, String token, String params1, boolean params2, String lang) {
        // params2 is a boolean forwarded as is. The response parses as WxPayResBean, while the
        // Alipay request of the same shape uses CommonBean.
        Call<JsonObject> call = getHttpService().getWxPayInfo(token, params1, params2, lang);
        execute(call, callback, 303, WxPayResBean.class);
    }

    /**
     * 调用微信支付接口
     *
     * @param callback 回调接口
     * @param orderId  订单id
     * @param token    token
     */
    public void reGetWxPayInfo(OnHttpCallback callback, String token, String orderId) {
        Call<JsonObject> call = getHttpService().reGetWxPayInfo(token, orderId);
        execute(call, callback, 302, CommonBean.class);
    }

    /**
     * ALiPay 支付接口
     *
     * @param callback 回调接口
     * @param params1  paramsType
     * @param token    token
     */
    public void getAliPayInfo(OnHttpCallback callback, String token, String params1, boolean params2, String lang) {
        // This has the same argument shape as getWxPayInfo, but the result parses as CommonBean.
        Call<JsonObject> call = getHttpService().getAliPayInfo(token, params1, params2, lang);
        execute(call, callback, 301, CommonBean.class);
    }

    /**
     * ALiPay 支付接口
     *
     * @param callback 回调接口
     * @param orderId  订单id
     * @param token    token
     */
    public void reGetAlPayInfo(OnHttpCallback callback, String token, String orderId) {
        Call<JsonObject> call = getHttpService().reGetAlPayInfo(token, orderId);
        execute(call, callback, 300, CommonBean.class);
    }

    /**
     * 谷歌订单回调
     *
     * @param googleBackBean 谷歌对象
     * @param callback       回调接口
     */
    public void purchasesSubscriptionsGet(OnHttpCallback callback, String token, GooglePlayBean googleBackBean) {
        Call<JsonObject> call = getHttpService().purchasesSubscriptionsGet(token, googleBackBean);
        execute(call, callback, 308, CommonBean.class);
    }

    /**
     * 谷歌一次性订单回调
     *
     * @param googleBackBean 谷歌对象
     * @param callback       回调接口
     * @param token          token
     */
    public void purchasesProductsGet(OnHttpCallback callback, String token, GooglePlayBean googleBackBean) {
        Call<JsonObject> call = getHttpService().purchasesProductsGet(token, googleBackBean);
        execute(call, callback, 309, CommonBean.class);
    }

    /**
     * 系统 订单查询
     *
     * @param orderBean 请求参数
     * @param token     token
     * @param callback  回调接口
     */
    public void sysOrderSearch(OnHttpCallback callback, String token, ReqOrderBean orderBean) {
        Call<JsonObject> call = getHttpService().sysOrderSearch(token, orderBean);
        execute(call, callback, 311, CloudOrderBean.class);
    }

    /**
     * 拉卡拉创建订单
     *
     * @param wxCloudOrderBean 请求参数
     * @param token            token
     * @param callback         接口回调
     */
    public void lakalaCreateOrder(OnHttpCallback callback, String token, String wxCloudOrderBean, String lang) {
        Call<JsonObject> call = getHttpService().lakalaCreateOrder(token, wxCloudOrderBean, lang);
        execute(call, callback, 312, LakalaPayResultBean.class);
    }

    /**
     * 拉卡拉接口
     *
     * @param callback 接口回调
     * @param token    token
     */
    public void lakalaNotify(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().lakalaNotify(token);
        execute(call, callback, 313, CommonBean.class);
    }


    /**
     * 系统 指定订单
     *
     * @param callback  回调接口
     * @param orderBean 请求参数
     * @param token     token
     */
    public void sysOrderByIdSearch(OnHttpCallback callback, String token, ReqOrderBean orderBean) {
        // This calls the same sysOrderSearch endpoint with the same ReqOrderBean as sysOrderSearch
        // above. Only the request code differs, 314 here and 311 there. That code is all that lets
        // a callback handle the two results separately.
        Call<JsonObject> call = getHttpService().sysOrderSearch(token, orderBean);
        execute(call, callback, 314, CloudOrderBean.class);
    }

    /**
     * 产品信息 AD
     *
     * @param callback     接口回调
     * @param params1      uuid
     * @param androidAD 传送类型
     */
    public void AdReq(OnHttpCallback callback, String token, String params1, String androidAD) {
        // This request goes through getHttpServiceAd rather than getHttpService. AdReq, AdShow and
        // AppOpenRecord all pass the same argument to it, so change the three together. Codes 117
        // to 119 belong to this group.
        Call<JsonObject> call = getHttpServiceAd("").AdReq(token, params1, androidAD);
        execute(call, callback, 118, CommonBean.class);
    }

    /**
     * 产品信息 AD
     *
     * @param callback           接口回调
     * @param androidADShowBodyBean 传送类型
     */
    public void AdShow(OnHttpCallback callback, String token, String androidADShowBodyBean, String sns) {
        // This uses the same ad client and argument as AdReq. The body string and sns are
        // forwarded in that order.
        Call<JsonObject> call = getHttpServiceAd("").AdShow(token, androidADShowBodyBean, sns);
        execute(call, callback, 119, CommonBean.class);
    }

    /**
     * appOpen 曝光
     *
     * @param token
     * @param callback 回调接口
     */
    public void AppOpenRecord(OnHttpCallback callback, String token) {
        // This uses the same ad client as AdReq and AdShow, and only the token is sent.
        Call<JsonObject> call = getHttpServiceAd("").AppOpenRecord(token);
        execute(call, callback, 117, CommonBean.class);
    }

    /**
     * BrightCallback 点击 和曝光
     *  @param brightCallBackBean 关键字 参数
     * @param callback   回调接口
     * @param token
     */
    public void uniAdNotify(OnHttpCallback callback, String token, String brightCallBackBean) {
        // Unlike the other ad requests, this one uses the default getHttpService client. Its code,
        // 251, sits in the help and system range, not with 117 to 119.
        Call<JsonObject> call = getHttpService().uniAdNotify(token, brightCallBackBean);
        execute(call, callback, 251, CommonBean.class);
    }

    /**
     * 上报错误日志
     *
     * @param callback  回调接口
     * @param token     token
     * @param errorBean 错误信息
     */
    public void setError(OnHttpCallback callback, String token, ErrorBean errorBean) {
        // This is the only request here sent to an explicitly given host: the error log goes
        // through getHttpServiceAd with a fixed log base URL. Its code, 10000, lies well outside
        // the ranges the other requests use.
        Call<JsonObject> call = getHttpServiceAd(Config.ERROR_LOG_URL).setError(token, errorBean);
        execute(call, callback, 10000, CommonBean.class);
    }


    /**
     * 获取常见问题信息
     *
     * @param callback 回调接口
     * @param token    token
     * @param lang     请求参数
     */
    public void getMenuByLanguageName(OnHttpCallback callback, String token, String lang, String longHuo) {
        Call<JsonObject> call = getHttpService().getMenuByLanguageName(token, lang, longHuo);
        // longHuo is forwarded after lang, and the result parses into CommonProblemBean.
        execute(call, callback, 252, CommonProblemBean.class);
    }

    /**
     * 获取问题信息详情
     *
     * @param callback  回调接口
     * @param token     token
     * @param problemId 问题ID
     */
    public void problemCourseById(OnHttpCallback callback, String token, String problemId) {
        Call<JsonObject> call = getHttpService().problemCourseById(token, problemId);
        execute(call, callback, 253, ProblemDetailBean.class);
    }

    /**
     * 获取系统信息目录
     *
     * @param callback 回调接口
     * @param token    token
     */
    public void getRefreshDate(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().getRefreshDate(token);
        // The result parses into DeviceVersionBean, the same class getNewVersion uses under code
        // 107.
        execute(call, callback, 250, DeviceVersionBean.class);
    }

    /**
     * 系统通知
     *
     * @param callback    回调接口
     * @param token       token
     */
    public void getSysNotice(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().getSysNotice(token);
        execute(call, callback, 262, CommonBean.class);
    }

    /**
     * 获取所有的版本
     *
     * @param callback 回调接口
     * @param token    token
     */
    public void getAllVersion(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().getAllVersion(token);
        execute(call, callback, 261, CommonBean.class);
    }

    /**
     * 获取更新信息
     *
     * @param callback    回调接口
     * @param terminal    APP唯一标识
     * @param versionName APP版本号    APP
     * @param token       token
     */
    public void appVersionGetNewVersion(OnHttpCallback callback, String token, String terminal, String versionName, String versionNextStep) {
        Call<JsonObject> call = getHttpService().appVersionGetNewVersion(token, terminal, versionName, versionNextStep);
            // versionNextStep is forwarded as the last argument. Code 260 starts the app version
            // and points group, 254 to 262.
            execute(call, callback, 260, VersionUpdateBean.class);
    }

    /**
     * 签到接口
     *
     * @param callback 回调接口
     * @param token    token
     */
    public void pointsSignIn(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().pointsSignIn(token);
        execute(call, callback, 258, CommonBean.class);
    }

    /**
     * 积分签到
     *
     * @param callback 回调接口
     * @param userId   用户id
     * @param token    token
     */
    public void signInsByUserId(OnHttpCallback callback, String token, String userId, String lang) {
        Call<JsonObject> call = getHttpService().signInsByUserId(token, userId, lang);
        execute(call, callback, 259, CommonBean.class);
    }

    /**
     * 积分信息
     *
     * @param callback 回调接口
     * @param token    token
     */
    public void getPointInfo(OnHttpCallback callback, String token) {
        Call<JsonObject> call = getHttpService().getPointInfo(token);
        execute(call, callback, 257, PointInfoBean.class);
    }

    /**
     * 获取积分
     *
     * @param callback           回调接口
     * @param pointsUseSearchBean 请求对象
     * @param token              token
     */
    public void pointsGainsSearch(OnHttpCallback callback, String token, VideoFileSearchBean pointsUseSearchBean) {
        // The points queries take a VideoFileSearchBean as their request body, whatever the
        // parameter name says. The same bean type is also the body for the message, feeding and
        // video searches, so a field change there affects all of them.
        Call<JsonObject> call = getHttpService().pointsGainsSearch(token, pointsUseSearchBean);
        execute(call, callback, 256, PointsGainsSearchBean.class);
    }

    /**
     * 使用积分
     *
     * @param callback 回调接口
     * @param token    token
     */
    public void pointsUseSearch(OnHttpCallback callback, String token, VideoFileSearchBean pointsUseSearchBean) {
        Call<JsonObject> call = getHttpService().pointsUseSearch(token, pointsUseSearchBean);
        // This takes the same VideoFileSearchBean body as pointsGainsSearch. Its code is 255, one
        // below the gains query's 256.
        execute(call, callback, 255, PointsUseSearchBean.class);
    }

    /**
     * 通过id使用积分
     *
     * @param callback 回调接口
     * @param token    token
     * @param needs    抵扣的积分
     * @param pointId  要增加的积分id
     */
    public void usePoint(OnHttpCallback callback, String token, String needs, String pointId) {
        Call<JsonObject> call = getHttpService().usePoint(token, needs, pointId);
        execute(call, callback, 254, CommonBean.class);
    }

    /**
     * 获取用户设备设置信息
     *
     * @param callback    回调接口
     * @param devCode     查询变量类型
     * @param getAllByArr 设备数组
     */
    public void getSettingByUser(OnHttpCallback callback, String token, String devCode, String getAllByArr) {
        Call<JsonObject> call = getHttpService().getSettingByUser(token, devCode, getAllByArr);
        execute(call, callback, 120, DeviceSettingDataBean.class);
    }

    /**
     * 获取广告
     *
     * @param callback 回调接口
     * @param token    token
     */
    public void getUnShowAdBatch(OnHttpCallback callback, String token) {

        Call<JsonObject> call = getHttpService().getUnShowAdBatch(token);
        execute(call, callback, 264, DeviceUnShowAdBean.class);
    }


    /**
     * 获取总的未读消息
     *
     * @param callback 回调接口
     * @param token    token
     */
    public void getAllUnReadNum(OnHttpCallback callback, String token) {

        Call<JsonObject> call = getHttpService().getAllUnReadNum(token);
        execute(call, callback, 223, CommonBean.class);
    }

    /**
     * 获取单个设备未读消息
     *
     * @param callback 回调接口
     * @param token    token
     * @param mac      设备mac
     */
    public void getDevUnReadNum(OnHttpCallback callback, String token, String mac) {

        Call<JsonObject> call = getHttpService().getDevUnReadNum(token, mac);
        execute(call, callback, 221, CommonBean.class);
    }

    /**
     * 按照设备获取未读消息
     *
     * @param callback 回调接口
     * @param token    token
     */
    public void getUnReadNum(OnHttpCallback callback, String token) {

        Call<JsonObject> call = getHttpService().getUnReadNum(token);
        execute(call, callback, 222, CommonBean.class);
    }

    /**
     * 删除消息
     *
     * @param callback 回调接口
     * @param token    token
     * @param id       消息id
     */
    public void delVideoFile(OnHttpCallback callback, String token, String id) {

        Call<JsonObject> call = getHttpService().delVideoFile(token, id);
        // The negative code keeps this delete result apart from getUnReadNum, which uses 222.
        // removeAlert uses -221 and apiUnifiedMessage uses -220, pairing the same way with
        // getDevUnReadNum's 221 and alertRecordSearch's 220.
        execute(call, callback, -222, CommonBean.class);
    }

    /**
     * 查看历史消息
     *
     * @param callback 回调接口
     * @param token    token
     * @param mac      设备mac地址
     */
    public void readBydev(OnHttpCallback callback, String token, String mac) {

        Call<JsonObject> call = getHttpService().readBydev(token, mac);
        execute(call, callback, 224, CommonBean.class);
    }

    /**
     * 将mac地址的消息设为全部已读
     *
     * @param callback 回调接口
     * @param token    token
     * @param id       mac地址
     */
    public void readRecord(OnHttpCallback callback, String token, String id) {

        Call<JsonObject> call = getHttpService().readRecord(token, id);
        execute(call, callback, 225, CommonBean.class);
    }

    /**
     * 查看消息预报警
     *
     * @param callback           回调接口
     * @param token              token
     * @param videoFileSearchBean 查询条件
     */
    public void searchA9(OnHttpCallback callback, String token, VideoFileSearchBean videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().searchA9(token, videoFileSearchBean);
        execute(call, callback, 226, CommonBean.class);
    }

    public void getCurDate(OnHttpCallback callback, String token) {

        Call<JsonObject> call = getHttpService().getCurDate(token);
        // Code 235 follows the device-time group of 232 to 234. The result parses into
        // ServerCurDateBean.
        execute(call, callback, 235, ServerCurDateBean.class);
    }

    /**
     * 远程门铃，摄像机同步时间
     *
     * @param callback
     * @param token
     * @param mac
     */
    public void setDevTime(OnHttpCallback callback, String token, String mac) {

        Call<JsonObject> call = getHttpService().setDevTime(token, mac);
        execute(call, callback, 232, CommonBean.class);
    }

    public void getDevTime(OnHttpCallback callback, String token, String mac) {

        // setDevTime, getDevTime and delDevTime each send only the token and mac, under codes 232,
        // 233 and 234.
        Call<JsonObject> call = getHttpService().getDevTime(token, mac);
        execute(call, callback, 233, CommonBean.class);
    }

    public void delDevTime(OnHttpCallback callback, String token, String mac) {

        Call<JsonObject> call = getHttpService().delDevTime(token, mac);
        execute(call, callback, 234, CommonBean.class);
    }



    public void getUploadNum(OnHttpCallback callback, String token, String month,String year) {

        Call<JsonObject> call = getHttpService().getUploadNum(token, month,year);
        // month comes before year, both as strings, and they are forwarded in that order.
        execute(call, callback, 238, FeedingRecordDaysBean.class);
    }

    public void getRecordYYYYMMdd(OnHttpCallback callback, String token, VideoFileSearchBean videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().getRecordYYYYMMdd(token, videoFileSearchBean);
        // Feeding record requests use codes 236 to 239. The two day-level queries take a
        // VideoFileSearchBean, and getPointNumByDays takes a ReqFeedingBean.
        execute(call, callback, 239, FeedingRecordDayBean.class);
    }

    public void getPointNumByDays(OnHttpCallback callback, String token,ReqFeedingBean reqFeedingBean) {

        Call<JsonObject> call = getHttpService().getPointNumByDays(token, reqFeedingBean);
        execute(call, callback, 237, FeedingRecordDaysBean.class);
    }

    public void feederfRecordSearch(OnHttpCallback callback, String token, VideoFileSearchBean videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().feederfRecordSearch(token, videoFileSearchBean);
        execute(call, callback, 236, FeedingRecordDayBean.class);
    }

    /**
     * 消息中心右上角一键将所有消息设为已读
     * @param callback
     * @param token
     * @param videoFileSearchBean
     */
    public void alertRecordAllRead(OnHttpCallback callback, String token, VideoFileSearchBean videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().alertRecordAllRead(token, videoFileSearchBean);
        // Marking everything read still parses a MessageRecordBean, under code 229.
        execute(call, callback, 229, MessageRecordBean.class);
    }

    public void alertRecordSearch(OnHttpCallback callback, String token, VideoFileSearchBean videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().alertRecordSearch(token, videoFileSearchBean);
        execute(call, callback, 220, MessageRecordBean.class);
    }

    /**
     * This overload lets the caller choose the request code, so the same unread query can be
     * issued from several places and each result routed by its own code. The overload below fixes
     * the code at 228. Here the code comes after the body, the reverse of alertRecordAnswerRecord.
     */
    public void alertRecordSearchUnRead(OnHttpCallback callback, String token, VideoFileSearchBean videoFileSearchBean,int code) {

        Call<JsonObject> call = getHttpService().alertRecordSearchUnRead(token, videoFileSearchBean);
        execute(call, callback, code, MessageRecordBean.class);
    }

    public void alertRecordSearchUnRead(OnHttpCallback callback, String token, VideoFileSearchBean videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().alertRecordSearchUnRead(token, videoFileSearchBean);
        // The default code for this query is 228. Use the four-argument overload when one callback
        // needs to tell several of these requests apart.
        execute(call, callback, 228, MessageRecordBean.class);
    }

    public void removeAlert(OnHttpCallback callback, String token, String videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().removeAlert(token, videoFileSearchBean);
        // -221 is distinct from getDevUnReadNum's 221. alertRecordRemoveAlert below calls a
        // different endpoint and uses 230.
        execute(call, callback, -221, CommonBean.class);
    }

    public void alertRecordRemoveAlert(OnHttpCallback callback, String token, String videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().alertRecordRemoveAlert(token, videoFileSearchBean);
        execute(call, callback, 230, CommonBean.class);
    }

    /**
     * 未处理消息点击处理消息变成已处理
     * @param callback
     * @param token
     * @param videoFileSearchBean
     * @param code
     */
    public void alertRecordAnswerRecord(OnHttpCallback callback, String token, int code, String videoFileSearchBean) {

        // The caller-supplied code replaces the default 231 used by the three-argument overload
        // below. The int comes before the body here, unlike alertRecordSearchUnRead, where it
        // comes last.
        Call<JsonObject> call = getHttpService().alertRecordAnswerRecord(token, videoFileSearchBean);
        execute(call, callback, code, CommonBean.class);
    }

    public void alertRecordAnswerRecord(OnHttpCallback callback, String token, String videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().alertRecordAnswerRecord(token, videoFileSearchBean);
        // The default code for this endpoint is 231.
        execute(call, callback, 231, CommonBean.class);
    }

    public void getDevService(OnHttpCallback callback, String token, String videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().getDevService(token, videoFileSearchBean);
        // getDevService and getDevServiceDays both use code 227 and parse into DevServiceDaysBean.
        // A shared callback therefore receives identical-looking results from two endpoints.
        execute(call, callback, 227, DevServiceDaysBean.class);
    }

    public void getDevServiceDays(OnHttpCallback callback, String token, String videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().getDevServiceDays(token, videoFileSearchBean);
        // This uses the same code and response class as getDevService above.
        execute(call, callback, 227, DevServiceDaysBean.class);
    }

    /**
     * 聊天记录
     *
     * @param callback
     */
    public void apiUnifiedMessage(OnHttpCallback callback, String token, VideoFileSearchBean videoFileSearchBean) {

        Call<JsonObject> call = getHttpService().apiUnifiedMessage(token, videoFileSearchBean);
        // -220 is distinct from the 220 used by alertRecordSearch, although both parse into
        // MessageRecordBean.
        execute(call, callback, -220, MessageRecordBean.class);
    }
}
