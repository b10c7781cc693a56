/*
 * Shows one cloud-storage order passed in through the launching Intent and lets the user pay for
 * it or buy the same package again. The order bean drives every view through setOrderData and
 * formatOrdState. For an unpaid order, a one-second Timer posts to a main-looper Handler that
 * refreshes a 30-minute countdown. A payment goes from the button to the payment-way dialog and
 * then to resPayment, which either starts a Google Play purchase directly or sends a PayPresenter
 * request whose response arrives in onHttpSuccess by code. Outcomes come back through
 * onPurchasesUpdated, onAliPayResult, EventBus or a server order lookup, and are reported to the
 * caller with setResult(21) on one shared Intent.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.R;
import com.syrerix.home.bean.AliPayResult;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CloudOrderBean;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.LakalaPayResultBean;
import com.syrerix.home.bean.ReqOrderBean;
import com.syrerix.home.bean.ReqOrderConditionBean;
import com.syrerix.home.bean.WxPayResBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.AliPayUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.SyrerixGooglePay;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.dialog.CloudPkgPaymentDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.PayPresenter;
import com.syrerix.home.wxapi.WxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 云存储订单详情
 */
public class CloudOrderDetailsActivity extends BaseActivity implements View.OnClickListener, SyrerixGooglePay.SyrerixGooglePayListener, AliPayUtil.AlipayCallback {

    private TextView tvTitle;// 标题
    private CloudOrderBean.DataBean.ListItemBean myOrderData;// 订单信息

    private ImageView ivOrdStatus;// 订单状态图标
    private TextView tvOrdStatus;// 订单状态
    private TextView tvOrdAmountHint;// 付款金额提示
    private TextView tvOrdPayAmount;// 付款金额
    private TextView tvOrdPayTimeHint;// 付款时间显示

    private TextView tvOrdPkg;// 套餐
    private TextView tvOrdDeviceId;// 设备id
    private TextView tvOrdCycledays;// 循环天数
    private TextView tvOrdRecordingMethod;// 录像方式
    private TextView tvOrdServiceDuration;// 服务时长

    private ImageView ivOrdNumberCopy;// 点击复制订单编号
    private TextView tvOrdNumber;// 订单编号
    private TextView tvOrdType;// 订单类型
    private TextView tvOrdTime;// 下单时间
    private TextView tvOrdAmount;// 订单金额
    private Button btnOrdOperate;// 再次购买（待支付信息下：立即支付）

    private CloudPkgPaymentDialog paymentDialog;// 支付方式选择弹框
    private DevicePresenter devicePresenter;// 用于调用Mqtt发送消息
    private Timer timer;// 计时器
    private TextView tvOrderDetailTitle;// 订单详情标题

    private final int MESSAGE_TYPE_UPDATE_ORDER_COUNT = 1;

    /**
     * Single result Intent reused by every setResult call, so extras such as buy_again, pay_now,
     * status and position build up on it across payments.
     */
    private Intent intent = new Intent();

    private final int PAY_TYPE_REPURCHASE = 1; //再次购买
    private final int PAY_TYPE_PAY_NOW = 2; //立即付款

    //支付类型，1是再次购买，2是立即付款
    private int PAY_TYPE;
    /**
     * Index read from the launching Intent and sent back unchanged with the pay-now result.
     */
    private int position;

    /**
     * Set once onStop has cancelled a running timer; onResume then recomputes the countdown and
     * restarts the timer. Nothing sets it back to false.
     */
    private boolean isStopTimer = false;

    /**
     * Set when the Lakala pay page is opened; the next onResume clears it and asks the server for
     * the order's status.
     */
    private boolean isGoToPay = false;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_cloud_order_details;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

        Intent intent = getIntent();

        // Defaults to 0 when the caller sends no position.
        position = intent.getIntExtra("position",0);
        myOrderData = (CloudOrderBean.DataBean.ListItemBean) intent.getSerializableExtra("order");
        presenter = new PayPresenter(this);
        // setOrderData writes into the views, so it relies on initViews having already looked them
        // up.
        setOrderData();

        buildDialog();

        paymentDialog = new CloudPkgPaymentDialog(mContext);
        paymentDialog.setOnClickListener(new CloudPkgPaymentDialog.OnClickListener() {
            @Override
            public void onClick(String payWay) {
                resPayment(payWay);
            }
        });

        // The Google Play helper is a singleton; registering this activity as its listener routes
        // purchase results to onPurchasesUpdated.
        SyrerixGooglePay.getInstance().init(mContext);
        SyrerixGooglePay.getInstance().setSyrerixGooglePayListener(this);

        // Both product types are queried, matching the "subs" or "inapp" choice made from getIsSub
        // when paying.
        SyrerixGooglePay.getInstance().queryOldOrder("subs");
        SyrerixGooglePay.getInstance().queryOldOrder("inapp");

    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        initViews();
    }

    @Override
    public void onAliPayResult(AliPayResult payResult) {
        // Only the result status "9000" gets NAX_text_148, and any other status gets NAX_text_147.
        // Either way the caller is told through setIntentBuyAgain.
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
            showToast(getString(R.string.NAX_text_148));
        } else {
            showToast(getString(R.string.NAX_text_147));
        }
        setIntentBuyAgain();
    }

    /**
     * 处理返回、支付/再次购买、复制订单编号的点击
     *
     * @param view
     * @param position
     */
    @Override
    public void onClick(View view, int position) {
        // The three checks are separate ifs, but each compares against a different view id, so at
        // most one branch runs per click.
        if (view.getId() == R.id.ll_back) {
            finish();
        }

        // State "0" is the unpaid state here (see formatOrdState and orderCountdown) and takes the
        // pay-now path; every other state, including unknown ones, takes buy-again.
        if (view.getId() == R.id.btn_ord_operate) {
            // 判断订单状态：待支付显示立即支付，其他状态显示再次购买；
            if (myOrderData.getState().equals("0")) {
                // 立即支付
                payNow();
            } else {
                // 再次购买
                buyAgain();
            }

        }

        if (view.getId() == R.id.iv_ord_number_copy) {
            showToast(getString(R.string.NAX_text_94));
            // Copies the order id, the same value shown in tvOrdNumber.
            Utils.copy(myOrderData.getId(), mContext);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHttpError(int whar, String msg, Object retObj) {
        super.onHttpError(whar, msg, retObj);
        // Loading is hidden on every error, so a spinner started in resPayment or
        // sysOrderByIdSearch does not stay up; a null message gets no toast.
        hideLoading();
        if (msg != null) {
            showToast(msg);
        }
    }

    @Override
    public void onHttpSuccess(int what, Message m) {
        super.onHttpSuccess(what, m);
        hideLoading();
        // 301 and 303 follow the aliPay and wechatPay requests in resPayment, 307 follows
        // createGoogleOrder, and 314 follows sysOrderByIdSearch. For 312 the response bean is kept
        // because its order id is what the later status lookup searches for.
        switch (what) {
            case 303:
                WxPayResBean wxPayResBean = (WxPayResBean) m.obj;
                WxUtil.pay(CloudOrderDetailsActivity.this, wxPayResBean.getData());
                break;
            case 301:
                CommonBean aliPayResBean = (CommonBean) m.obj;
                AliPayUtil.pay(CloudOrderDetailsActivity.this, aliPayResBean.getData() + "", this);
                break;
            case 312://拉卡拉
               // The status lookup is deferred to onResume, which runs when the user comes back
               // from the web page.
               isGoToPay = true;
                lakalaPayResultBean = (LakalaPayResultBean) m.obj;
                WebViewActivity.start(mContext,"",lakalaPayResultBean.getData().getPayUrl());
                break;
            case 307:
                createGoogleOrderResult((CommonBean) m.obj);
                break;
            case 314:
                sysOrderByIdSearchResult((CloudOrderBean) m.obj);
                break;
        }
    }

    /**
     * 对订单进行查询 得出订单最新的支付状态http接口结果
     *
     * @param cloudOrderBean
     */
    private void sysOrderByIdSearchResult(CloudOrderBean cloudOrderBean) {
        if (cloudOrderBean.getData().getList() == null||cloudOrderBean.getData().getList().isEmpty()){
            //如果为空，则查询不到订单的支付结果，按失败处理
            showToast(getString(R.string.NAX_text_147));
        }else{
            // Results are appended to the field list, which is never cleared. Once any lookup has
            // returned a row, every later lookup ends in setIntentBuyAgain even if it finds
            // nothing.
            list.addAll(cloudOrderBean.getData().getList());
            // Only the first row is checked. For example, a first row with state "6" counts as
            // paid and triggers the MQTT refresh for that row's devicesCode, while state "3" falls
            // into the else branch.
            String state = cloudOrderBean.getData().getList().get(0).getState();
                if (state.equals("1") || state.equals("2") || state.equals("6")) { //支付成功
                    showToast(getString(R.string.NAX_text_148));
                    sendCloudStorageMessage(cloudOrderBean.getData().getList().get(0).getDevicesCode());
                }else{   //其他支付状态。表示支付失败
                    showToast(getString(R.string.NAX_text_147));
                }
        }

        if (!list.isEmpty()) {
            setIntentBuyAgain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPurchasesUpdated(JSONObject info) {
        // The work touches views, so it is posted to the UI thread; TimerTask serves only as the
        // Runnable here and is never scheduled on a Timer.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideLoading();
                switch (info.getIntValue("code")) {
                    // Code 360 gets NAX_text_148, codes 361 to 364 get NAX_text_147, and any other
                    // code only hides loading and is logged.
                    case 360:
                        showToast(getString(R.string.NAX_text_148));
                        // 谷歌支付成功
                        if (PAY_TYPE == PAY_TYPE_PAY_NOW) {
                            // 将订单修改成 已支付
                            myOrderData.setState("2");
                            // For pay-now, the order is marked paid on this screen's copy instead
                            // of being re-queried, and then re-rendered; the caller receives
                            // pay_now=ok, status 2 and the original position. For buy-again, the
                            // new order from createGoogleOrder is looked up on the server instead.
                            sendCloudStorageMessage(myOrderData.getDevicesCode());
                            setOrderData();
                            intent.putExtra("pay_now", "ok");
                            intent.putExtra("status","2");
                            intent.putExtra("position",position);
                            setResult(21, intent);
                        } else {
                            sysOrderByIdSearch();
                        }
                        break;
                    case 361:
                    case 362:
                    case 363:
                    case 364:
                        showToast(getString(R.string.NAX_text_147));
                        // After these codes, only buy-again orders are looked up; a pay-now order
                        // keeps its current state on screen.
                        if (PAY_TYPE == PAY_TYPE_REPURCHASE) {
                            sysOrderByIdSearch();
                        }
                        break;
                }
                Log.i(SyrerixGooglePay.class.getSimpleName(), info.toString());
            }
        });

    }

    /**
     * 创建谷歌订单回调
     *
     * @param paymentBean
     */
    private void createGoogleOrderResult(CommonBean paymentBean) {
        // Two JSON libraries are in use: fastjson builds the purchase request passed to
        // SyrerixGooglePay.pay, while org.json parses productInfo.
        JSONObject json = new JSONObject();
        if (lakalaPayResultBean == null){
            lakalaPayResultBean = new LakalaPayResultBean();
        }
        // The server's new order id is stored in the Lakala bean because sysOrderByIdSearch reads
        // the order id from there, whichever payment way produced it.
        lakalaPayResultBean.setData(new LakalaPayResultBean.DataBean());
        lakalaPayResultBean.getData().setOrderId("" + paymentBean.getData());
        try {
            // getString throws if goodsID is missing, which lands in the catch and ends with
            // loading hidden and a toast instead of a purchase.
            org.json.JSONObject info = new org.json.JSONObject(myOrderData.getProductInfo());
            json.put("productId", info.getString("goodsID"));
            json.put("productType", myOrderData.getIsSub().equals("1") ? "subs" : "inapp");
            // The new server order id becomes the developer payload, so the purchase is tied to
            // the repurchase order and not to the one on screen.
            json.put("developerPayload", paymentBean.getData() + "");
            json.put("offerIdToken", "");
            Log.i(SyrerixGooglePay.class.getSimpleName(), json.toString());
            SyrerixGooglePay.getInstance().pay(json);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            showToast(getString(R.string.NAX_text_147));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // orderCountdown may already start a timer when the state is "0"; the startTimer call
        // after it cancels that one, so only one timer runs.
        if(isStopTimer){
            orderCountdown();
            startTimer();
        }
        // The flag is cleared before the lookup so that a second resume does not query again.
        if (isGoToPay){
            isGoToPay = false;
            sysOrderByIdSearch();
        }
    }

    /**
     * 打开activity初始化视图界面
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {

        findViewById(R.id.ll_back).setOnClickListener(this);

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.selectorder_orderInfor);

        ivOrdStatus = findViewById(R.id.iv_ord_status);
        tvOrdStatus = findViewById(R.id.tv_ord_status);
        tvOrdAmountHint = findViewById(R.id.tv_ord_amount_hint);
        tvOrdPayAmount = findViewById(R.id.tv_ord_pay_amount);
        tvOrdPayTimeHint = findViewById(R.id.tv_ord_pay_time_hint);

        tvOrdPkg = findViewById(R.id.tv_ord_pkg);
        tvOrdDeviceId = findViewById(R.id.tv_ord_device_id);
        tvOrdCycledays = findViewById(R.id.tv_ord_cycle_days);
        tvOrdRecordingMethod = findViewById(R.id.tv_ord_recording_method);
        tvOrdServiceDuration = findViewById(R.id.tv_ord_service_duration);

        tvOrdNumber = findViewById(R.id.tv_ord_number);
        tvOrdType = findViewById(R.id.tv_ord_type);
        tvOrdTime = findViewById(R.id.tv_ord_time);
        tvOrdAmount = findViewById(R.id.tv_ord_amount);
        btnOrdOperate = findViewById(R.id.btn_ord_operate);
        btnOrdOperate.setOnClickListener(this);
        ivOrdNumberCopy = findViewById(R.id.iv_ord_number_copy);
        ivOrdNumberCopy.setOnClickListener(this);

        tvOrderDetailTitle = findViewById(R.id.tvOrderDetailTitle);
        // The title is two strings joined by a space.
        tvOrderDetailTitle.setText(getString(R.string.historyOrder_orderForm) + " " + getString(R.string.record_recordT));

    }

    /**
     * 订单信息设置
     */
    @SuppressLint("SetTextI18n")
    private void setOrderData() {
        // 付款金额
        tvOrdPayAmount.setText(" " + myOrderData.getOrderAmount());

        // 设备ID
        tvOrdDeviceId.setText(myOrderData.getDevicesId());

        // 订单编号
        tvOrdNumber.setText(myOrderData.getId());

        // 订单类型
        tvOrdType.setText(myOrderData.getOrderType());

        // 下单时间
        tvOrdTime.setText(Utils.transformTimestampToDate(myOrderData.getCreateTime(), 0));

        // 订单金额
        tvOrdAmount.setText(" " + myOrderData.getOrderAmount());

        // productName holds a JSON object with name, desc and titleText. A missing key or a
        // non-JSON value throws and leaves that field and later fields with their previous text.
        // For example, without desc, tvOrdPkg and tvOrdCycledays are set, but tvOrdRecordingMethod
        // and tvOrdServiceDuration are not.
        try {
            org.json.JSONObject data = new org.json.JSONObject(myOrderData.getProductName());
            tvOrdPkg.setText(data.getString("name"));
            tvOrdCycledays.setText(data.getString("name"));
            tvOrdRecordingMethod.setText(data.getString("desc"));
            tvOrdServiceDuration.setText(data.getString("titleText"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // formatOrdState also sets the icon, colours and button as a side effect of producing the
        // label.
        tvOrdStatus.setText(formatOrdState((myOrderData.getState())));

        // Only unpaid orders start the countdown; after a pay-now success sets state "2", this
        // call starts nothing.
        if (myOrderData.getState().equals("0")) {
            orderCountdown();
        }

    }

    /**
     * Any previous timer is cancelled first, so repeated calls never leave two timers ticking.
     * Ticks start after one second and repeat every second; they only post a message, because
     * Timer runs on its own thread and the Handler runs orderCountdown on the main thread.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MESSAGE_TYPE_UPDATE_ORDER_COUNT);
            }
        }, 1000, 1000);
    }

    private void orderCountdown() {
        // Timestamps are treated as milliseconds: their difference is divided by 1000 before being
        // compared with 30 * 60 = 1800 seconds.
        if (myOrderData.getState().equals("0")) {
            long timeSplit = Utils.getCurrentTimestamp() - myOrderData.getCreateTime();
            timeSplit = (timeSplit / 1000);
            // Example: a difference of 755000 ms gives 755 s, and 1800 - 755 = 1045 s remain. That
            // is shown as 17:25 (1045 / 60 = 17, 1045 % 60 = 25), with each part zero-padded below
            // 10.
            if (timeSplit < 30 * 60) { // 检测是否已经到了支付倒计时
                //（非30分钟内 显示订单取消）
                timeSplit = 30 * 60 - timeSplit;
                // 显示倒计时读数
                String time = new StringBuilder().append((timeSplit / 60) >= 10 ? (timeSplit / 60) + "" : "0" + (timeSplit / 60))
                        .append(":")
                        .append((timeSplit % 60) >= 10 ? (timeSplit % 60) + "" : "0" + (timeSplit % 60))
                        .toString();
                String strHint = getString(R.string.NAX_text_138);
                String substring = strHint;
                // The last character of the hint text is dropped before it is appended; an empty
                // hint is used as is, so substring never runs on an empty string.
                if (!TextUtils.isEmpty(strHint)){
                    substring = strHint.substring(0, strHint.length() - 1);
                }
                // The countdown text is also kept on the order bean.
                myOrderData.setCountdown(time + " " + substring);
                tvOrdPayTimeHint.setText(myOrderData.getCountdown());
            } else {
                // 显示已取消
                myOrderData.setState("3");
                // Once 1800 s have passed, the order is marked state "3" only on this screen's
                // copy; later ticks skip both branches because the state is no longer "0".
                tvOrdPayTimeHint.setText("");
                tvOrdStatus.setText(formatOrdState((myOrderData.getState())));
            }
        }
        // A timer is started on the first countdown of an unpaid order. After expiry the state is
        // "3" and no new timer is started, though a running one keeps ticking.
        if (timer == null && myOrderData.getState().equals("0")) {
            startTimer();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The timer stops while the activity is not visible, and isStopTimer records that a
        // restart is needed.
        if (timer != null) {
            timer.cancel();
            timer = null;
            isStopTimer = true;
        }
    }

    //再次购买
    private void buyAgain() {
        // PAY_TYPE decides how resPayment and onPurchasesUpdated treat the chosen way, so it is
        // set before the dialog can call back.
        PAY_TYPE = PAY_TYPE_REPURCHASE;
        paymentDialog.show();
    }

    //立即购买
    private void payNow() {
        PAY_TYPE = PAY_TYPE_PAY_NOW;
        paymentDialog.show();
    }


    /**
     * 按所选支付方式发起支付
     *
     * @param id 支付方式
     */
    private void resPayment(String id) {

        // Despite the variable name, this is the order's product id; the Ali, WeChat and
        // createGoogleOrder requests all send it together with the devices code.
        String orderId = myOrderData.getProductId();
        switch (id) {
            case "googlePay":
                try {
                    // Pay-now buys against the existing order, uses its id as the developer
                    // payload and makes no server call. Buy-again only checks goodsID here; the
                    // purchase itself starts in createGoogleOrderResult once the server has
                    // created a new order (response 307).
                    if (PAY_TYPE == PAY_TYPE_PAY_NOW) {
                        JSONObject json = new JSONObject();
                        org.json.JSONObject info = new org.json.JSONObject(myOrderData.getProductInfo());
                        // A missing goodsID ends with NAX_text_144 before loading is shown, so
                        // there is nothing to hide.
                        if (!info.has("goodsID")){
                            showToast(getString(R.string.NAX_text_144));
                            return;
                        }
                        json.put("productId", info.getString("goodsID"));
                        json.put("productType", myOrderData.getIsSub().equals("1") ? "subs" : "inapp");
                        json.put("developerPayload", myOrderData.getId());
                        json.put("offerIdToken", "");
                        showLoading();
                        SyrerixGooglePay.getInstance().pay(json);
                    } else {
                        org.json.JSONObject info = new org.json.JSONObject(myOrderData.getProductInfo());
                        if (!info.has("goodsID")){
                            showToast(getString(R.string.NAX_text_144));
                            return;
                        }
                        SyrerixGooglePay.getInstance().queryOldOrder("subs");
                        SyrerixGooglePay.getInstance().queryOldOrder("inapp");
                        showLoading();
                        presenter.createGoogleOrder(Config.getToken(), orderId, myOrderData.getDevicesCode());
                    }
                } catch (Exception e) {
                    // A parse failure of productInfo also ends with NAX_text_144.
                    hideLoading();
                    showToast(getString(R.string.NAX_text_144));
                    e.printStackTrace();
                }
                break;
            // The Ali and WeChat requests pass false as the third argument for both pay types, and
            // their results come back as response 301 or 303. A payWay not listed here does
            // nothing.
            case "aliPay":
                showLoading();
                presenter.getAliPayInfo(Config.getToken(), orderId, false,myOrderData.getDevicesCode());
                break;
            case "wechatPay":
                showLoading();
                presenter.getWxPayInfo(Config.getToken(), orderId, false,myOrderData.getDevicesCode());
                break;
        }
    }

    /**
     * 格式化 订单状态
     *
     * @param status
     * @return
     */
    private String formatOrdState(String status) {
        // The button defaults to NAX_text_93 and is replaced only for state "0". An unknown state
        // returns "" and leaves the icon and colours unchanged.
        String strStatus = "";
        btnOrdOperate.setText(getString(R.string.NAX_text_93));
        switch (status) {
            case "0":
                strStatus = getString(R.string.NAX_text_143);
                ivOrdStatus.setImageResource(R.mipmap.ord_cloud_status1);
                tvOrdPayTimeHint.setText("");
                tvOrdStatus.setTextColor(Color.RED);
                tvOrdAmountHint.setTextColor(Color.rgb(51, 51, 51));
                tvOrdPayAmount.setTextColor(Color.rgb(51, 51, 51));
                btnOrdOperate.setText(getString(R.string.NAX_text_137));

                // For unpaid orders, the button shows only when orderType contains "googlePlay";
                // for every other state, its visibility is left as it was.
                if (myOrderData.getOrderType().contains("googlePlay")) {
                    btnOrdOperate.setVisibility(View.VISIBLE);
                } else {
                    btnOrdOperate.setVisibility(View.GONE);
                }
                break;
            // States 3 and 4 share one label, and 5 to 7 share another; states 1 to 4 use the same
            // blue colours and status icon.
            case "3":
            case "4":
                strStatus = getString(R.string.NAX_text_268);
                ivOrdStatus.setImageResource(R.mipmap.ord_cloud_status2);
                tvOrdPayTimeHint.setText("");
                tvOrdStatus.setTextColor(Color.rgb(35, 110, 255));
                tvOrdPayAmount.setTextColor(Color.rgb(35, 110, 255));
                tvOrdPayTimeHint.setTextColor(Color.rgb(35, 110, 255));
                break;
            case "2":
                strStatus = getString(R.string.historyOrder_done);
                ivOrdStatus.setImageResource(R.mipmap.ord_cloud_status2);
                tvOrdPayTimeHint.setText("");
                tvOrdStatus.setTextColor(Color.rgb(35, 110, 255));
                tvOrdPayAmount.setTextColor(Color.rgb(35, 110, 255));
                tvOrdPayTimeHint.setTextColor(Color.rgb(35, 110, 255));
                break;
            case "1":
                strStatus = getString(R.string.NAX_text_267);
                ivOrdStatus.setImageResource(R.mipmap.ord_cloud_status2);
                tvOrdPayTimeHint.setText("");
                tvOrdStatus.setTextColor(Color.rgb(35, 110, 255));
                tvOrdPayAmount.setTextColor(Color.rgb(35, 110, 255));
                tvOrdPayTimeHint.setTextColor(Color.rgb(35, 110, 255));
                break;
            case "5":
            case "6":
            case "7":
                strStatus = getString(R.string.historyOrder_refunded);
                ivOrdStatus.setImageResource(R.mipmap.ord_cloud_status3);
                tvOrdPayTimeHint.setText("");
                tvOrdStatus.setTextColor(Color.rgb(253, 204, 84));
                tvOrdPayTimeHint.setTextColor(Color.rgb(253, 204, 84));
                tvOrdPayAmount.setTextColor(Color.rgb(253, 204, 84));
                break;
        }
        return strStatus;
    }


    /**
     * 通知云存储 刷新 列表
     *
     * @param deviceid
     */
    private void sendCloudStorageMessage(String deviceid) {
        // Loading is shown here but is not hidden in this method.
        showLoading();
        if (devicePresenter == null) {
            // The presenter is created on first use and reused afterwards.
            devicePresenter = new DevicePresenter(this);
        }
        MQTTTools.sendCommand221(devicePresenter, deviceid, 1);
    }

    /**
     * 创建intent，告知前一个界面再次购买成功
     */
    private void setIntentBuyAgain(){
        // Callers run this after both the success and the failure messages, so buy_again=ok is
        // sent whether or not the payment went through.
        intent.putExtra("buy_again","ok");
        setResult(21,intent);
    }

    /**
     * Rows returned to sysOrderByIdSearchResult; entries are only ever appended.
     */
    List<CloudOrderBean.DataBean.ListItemBean> list = new ArrayList<>();

    @Override
    public void EventBus(AnyEventType anyEventType) {
        super.EventBus(anyEventType);
        // Events without an object are ignored before the code is checked.
        if (anyEventType.getObj() == null) {
            return;
        }
        switch (anyEventType.getCode()) {

            // Code 371 shows NAX_text_148 and sends the MQTT refresh for this order's device,
            // while 372 only shows NAX_text_147; both report back through setIntentBuyAgain.
            case 371:

                showToast(getString(R.string.NAX_text_148));
                sendCloudStorageMessage(myOrderData.getDevicesCode());
                setIntentBuyAgain();
                break;
            case 372:
                showToast(getString(R.string.NAX_text_147));
                setIntentBuyAgain();
                break;
        }

    }

    private PayPresenter presenter;
    private ReqOrderBean reqOrderBean;
    private ReqOrderConditionBean conditionBean;
    /**
     * Holds the order id used by both lookup methods and is set by a Lakala response or by
     * createGoogleOrderResult. It starts null, so a lookup needs one of those to have run first.
     */
    LakalaPayResultBean lakalaPayResultBean;

    /**
     * The request object is built once with page 1 and size 2 and then reused; only the id in its
     * condition changes per call. The response arrives as code 314.
     */
    private void sysOrderByIdSearch() {
        //查询支付订单的状态
        if (reqOrderBean == null) {
            reqOrderBean = new ReqOrderBean();
            reqOrderBean.setPageNum(1);
            reqOrderBean.setPageSize(2);
            conditionBean = new ReqOrderConditionBean();
        }
        conditionBean.setId(lakalaPayResultBean.getData().getOrderId()
        );
        reqOrderBean.setCondition(conditionBean);

        showLoading();
        presenter.sysOrderByIdSearch(Config.getToken(), reqOrderBean);
    }

    /**
     * Builds the same request as sysOrderByIdSearch from the same stored order id.
     */
    private void sysWxOrAliOrderByIdSearch() {
        if (reqOrderBean == null) {
            reqOrderBean = new ReqOrderBean();
            reqOrderBean.setPageNum(1);
            reqOrderBean.setPageSize(2);
            conditionBean = new ReqOrderConditionBean();
        }
        conditionBean.setId(lakalaPayResultBean.getData().getOrderId());
        reqOrderBean.setCondition(conditionBean);

        showLoading();
        presenter.sysOrderByIdSearch(Config.getToken(), reqOrderBean);
    }

    /**
     * Bound to the main looper so that countdown ticks from the Timer thread update the views on
     * the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_TYPE_UPDATE_ORDER_COUNT) {
                orderCountdown();
            }
        }
    };


}
