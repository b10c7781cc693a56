/*
 * Runs a screen where the user picks a 7-day or 30-day cloud storage package for the device passed
 * in the intent, agrees to the terms and pays by WeChat, Alipay or Google Play. The first window
 * focus fetches the package list from the server through PayPresenter. Outside China, only
 * packages with a Google product id are kept, and their Play prices are fetched and merged in
 * before display. A payment click opens the agreement dialog, then the payment dialog. It then
 * runs a server check that the device supports the chosen package type, then the channel's payment
 * flow. Every success path opens the order list and sends an MQTT command to the device.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.syrerix.home.R;
import com.syrerix.home.adapter.CloudPackageAdapter;
import com.syrerix.home.bean.AliPayResult;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CloudOrderBean;
import com.syrerix.home.bean.CloudPackageBean;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DevServiceDaysBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.ReqProInfoBean;
import com.syrerix.home.bean.ReqProInfoConditionBean;
import com.syrerix.home.bean.WxPayResBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.AliPayUtil;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.SyrerixGooglePay;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.common.view.CustomClickableCloudSpan;
import com.syrerix.home.dialog.CloudAgreementDialog;
import com.syrerix.home.dialog.CloudPkgPaymentDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.PayPresenter;
import com.syrerix.home.presenter.SettingPresenter;
import com.syrerix.home.wxapi.WxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CloudStoragePurchaseActivity extends BaseActivity implements SyrerixGooglePay.SyrerixGooglePayListener, SyrerixGooglePay.SyrerixGoogleProductListener, AliPayUtil.AlipayCallback {

    /**
     * Device read from the "device" intent extra in initView; its devicesCode is sent with every
     * product, service check and payment request.
     */
    private DeviceListBean.DeviceDataBean deviceBean;
    private LinearLayout ll7Day, ll30Day;
    private ImageView ivCheckbox, ivIndicator30Day, ivIndicator7Day;
    private Button btnPayment;
    private TextView tvProtocol;

    /**
     * Holds 1 for the 7-day tab or 2 for the 30-day tab, the same values as TYPE_7DAYS and
     * TYPE_30DAYS, and starts on the 7-day tab.
     */
    private int packageType = 1;//套餐类型：7 30天
    private CloudPackageAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Index into packageList of the highlighted package; reqPayment and the Google order step read
     * the package at this index.
     */
    private int selectPosition = 0;

    private CloudAgreementDialog agreementDialog;//云存协议弹窗

    private final int TYPE_7DAYS = 1;
    private final int TYPE_30DAYS = 2;

    private PayPresenter payPresenter;
    private SettingPresenter settingPresenter;

    private final SysLanguageHelper sysLanguageHelper = new SysLanguageHelper();

    /**
     * Per-tab caches filled by the product response. Outside China, queryGoogleProductPrice
     * replaces them with the Google-only subset, which then receives Play prices.
     */
    private List<CloudPackageBean.DataBean.PackageBean> temp7DaysList = new ArrayList<>();
    private List<CloudPackageBean.DataBean.PackageBean> temp30DaysList = new ArrayList<>();

    /**
     * The same list object is handed to CloudPackageAdapter, so it is only cleared and refilled in
     * place, never reassigned.
     */
    private final List<CloudPackageBean.DataBean.PackageBean> packageList = new ArrayList<>();
    private CloudPkgPaymentDialog paymentDialog;
    /**
     * Payment channel chosen in the payment dialog, kept until the device service check answers
     * (response 227) and reqPayment uses it.
     */
    private String mPayType;

    /**
     * One condition object is reused and overwritten on each product request.
     */
    private final ReqProInfoConditionBean mConditionBean = new ReqProInfoConditionBean();

    private CloudPackageBean cloudPackageBean;

    /**
     * Set from Play callback 370; addData copies it onto every package it shows.
     */
    private boolean isDiscount = false;

    /**
     * Counts handled window-focus events, so the product list is requested only on the first gain
     * of focus.
     */
    private int resFocusCount = 0;

    private DevicePresenter devicePresenter;

    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Switching tabs resets the selection to the first item and refills packageList from that
        // tab's cache, or fetches from the server when the cache is empty. Clicking the tab
        // already shown returns at once.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;

            //查看云服务订单记录
            case R.id.iv_bar_right:
                goToOrderDetail(false);
                break;

            case R.id.ll_7day:
                if (packageType == 1) return;

                packageType = TYPE_7DAYS;
                selectPosition = 0;

                ll7Day.setBackgroundResource(R.drawable.purchase_cloud_bg4_1);
                ll30Day.setBackgroundResource(R.drawable.purchase_cloud_bg4);

                ivIndicator7Day.setVisibility(View.VISIBLE);
                ivIndicator30Day.setVisibility(View.INVISIBLE);

                if (temp7DaysList != null && !temp7DaysList.isEmpty()) {
                    addData(temp7DaysList);
                    adapter.notifyDataSetChanged();
                } else {
                    getProductInfo();
                }
                break;

            case R.id.ll_30day:
                if (packageType == 2) return;

                packageType = TYPE_30DAYS;
                selectPosition = 0;

                ll30Day.setBackgroundResource(R.drawable.purchase_cloud_bg4_1);
                ll7Day.setBackgroundResource(R.drawable.purchase_cloud_bg4);

                ivIndicator30Day.setVisibility(View.VISIBLE);
                ivIndicator7Day.setVisibility(View.INVISIBLE);

                if (temp30DaysList != null && !temp30DaysList.isEmpty()) {
                    addData(temp30DaysList);
                    adapter.notifyDataSetChanged();
                } else {
                    getProductInfo();
                }
                break;

            case R.id.ivCheckbox:
                if (ivCheckbox.isSelected()) {
                    ivCheckbox.setSelected(false);
                    ivCheckbox.setImageResource(R.mipmap.checkbox_off);
                } else {
                    ivCheckbox.setSelected(true);
                    ivCheckbox.setImageResource(R.mipmap.yes);
                }
                break;

            case R.id.btnPayment:
                // The payment path needs a non-empty list and a ticked agreement box. Otherwise
                // the agreement dialog opens instead, and its confirm action ticks the box and
                // opens the payment dialog itself.
                if (packageList == null || packageList.isEmpty()) {
                    showToast(getString(R.string.NAX_text_144));
                    return;
                }
                if (!ivCheckbox.isSelected()) {
                    agreementDialog.show();
                    return;
                }

                paymentDialog.show();
                break;

            case R.id.ivToHelpCenter:
            case R.id.tvToHelpCenter:
                Intent intent = new Intent(mContext, HelpFeedbackActivity.class);
                intent.putExtra("app", "云储常见问题");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void EventBus(AnyEventType event) {
        super.EventBus(event);
        // Events without a payload are ignored before the code is checked.
        if (event.getObj() == null) {
            return;
        }

        switch (event.getCode()) {

            // 371 is handled like a completed payment; 372 shows the same toast used for failed
            // payments.
            case 371:
                goToOrderDetail(true);
                break;

            case 372:
                showToast(getString(R.string.NAX_text_147));
                break;

            default:
                break;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void addData(List<CloudPackageBean.DataBean.PackageBean> mList) {

        if (!packageList.isEmpty()) {
            packageList.clear();
            adapter.notifyDataSetChanged();
        }

        for (CloudPackageBean.DataBean.PackageBean mPackageBean : mList) {
            mPackageBean.setSelect(false);
            mPackageBean.setDiscount(isDiscount);
            packageList.add(mPackageBean);
        }
        if (!packageList.isEmpty()) {
            selectChange(selectPosition, selectPosition);
        }
    }

    /**
     * True when the Play product id equals the "goodsID" field of the package's productInfo JSON.
     * A productInfo that fails to parse, or has no such field, gives false.
     */
    private boolean existsGooglePrice(ProductDetails productDetails, CloudPackageBean.DataBean.PackageBean mPackageBean) {
        try {
            JSONObject tempProductObject = new JSONObject(mPackageBean.getProductInfo());
            Log.i("setGoogleProductPrice", productDetails.toString());
            if (productDetails.getProductId().equals(tempProductObject.getString("goodsID"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps only packages whose productInfo JSON has a "goodsID" field, in their original order.
     * Entries whose JSON cannot be parsed are dropped.
     */
    private List<CloudPackageBean.DataBean.PackageBean> getGoogleProduct(List<CloudPackageBean.DataBean.PackageBean> list) {
        List<CloudPackageBean.DataBean.PackageBean> mPackageList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                JSONObject productInfoObject = new JSONObject(list.get(i).getProductInfo());
                if (productInfoObject.has("goodsID")) {
                    mPackageList.add(list.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mPackageList;
    }

    /**
     * Requests the first 20 listed packages for the current tab and device. The "app" condition is
     * "android" in China and "google" elsewhere. The answer arrives in onHttpSuccess as code 310.
     */
    private void getProductInfo() {
        showLoading();
        ReqProInfoBean mBean = new ReqProInfoBean();
        mBean.setPageNum(1);
        mBean.setPageSize(20);

        //判断当前app是什么渠道
        boolean channel = sysLanguageHelper.inChina(mContext);

        mConditionBean.setApp(channel ? "android" : "google");
        mConditionBean.setShelfState("1");
        mConditionBean.setProductName(packageType == 1 ? "7天滚动存储" : "30天滚动存储");
        mConditionBean.setDevicesCode(deviceBean.getDevicesCode());
        mBean.setCondition(mConditionBean);
        Log.i(Config.X_SMART_HOME_TAG, mBean.toString());
        payPresenter.productInfoSearch(Config.getToken(), mBean);
    }

    /**
     * Picks the colour of character index in the joined text
     * protocol+userAgreement+and+serviceAgreement: grey for the lead-in and the joining word, blue
     * for both agreement names. Example with lengths 10, 6 and 1: index 12 is blue, 16 is grey, 17
     * onward is blue.
     */
    private int getProtocolTextColorPosition(String protocol, String userAgreement, String and, String
            serviceAgreement, int index) {
        SpannableString spannableStringAll = new SpannableString(protocol);

        SpannableString spannableStringUserAgreement = new SpannableString(userAgreement);

        SpannableString spannableStringAnd = new SpannableString(and);

        SpannableString spannableStringServiceAgreement = new SpannableString(serviceAgreement);

        if (index < spannableStringAll.length()) {
            return 0xFF333333;
        } else if (index < spannableStringAll.length() + spannableStringUserAgreement.length()) {
            return 0xFF236EFF;
        } else if (index < spannableStringAll.length() + spannableStringUserAgreement.length() +
                spannableStringAnd.length()) {
            return 0xFF333333;
        }
        return 0xFF236EFF;
    }

    /**
     * Sums the char lengths of the given strings, giving the end offsets used to tell which
     * agreement link was clicked.
     */
    private int getProtocolTextLng(String... textArray) {
        int total = 0;
        for (String s : textArray) {
            SpannableString spannableString = new SpannableString(s);
            total += spannableString.length();
        }
        return total;
    }

    /**
     * Scans every pricing phase of every subscription offer and keeps the one with the largest
     * micros amount along with its formatted text. Example: phases 0 and 2990000 give 2990000;
     * equal amounts keep the first seen. With no product or no offers it returns -1 and an empty
     * string.
     */
    private Map<String, Object> getSubsGooglePrice(ProductDetails productDetails) {
        Map<String, Object> price = new HashMap<>();
        long priceAmountMicros = -1;
        String formattedPrice = "";
        if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null) {
            for (int i = 0; i < productDetails.getSubscriptionOfferDetails()
                    .size(); i++) {
                for (int j = 0; j < productDetails.getSubscriptionOfferDetails()
                        .get(i).getPricingPhases().getPricingPhaseList().size(); j++) {
                    if (priceAmountMicros < productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases()
                            .getPricingPhaseList().get(j).getPriceAmountMicros()) {
                        priceAmountMicros =
                                productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j)
                                        .getPriceAmountMicros();
                        formattedPrice =
                                productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j)
                                        .getFormattedPrice();
                    }
                }
            }
        }
        price.put("priceAmountMicros", priceAmountMicros);
        price.put("formattedPrice", formattedPrice);
        return price;
    }

    /**
     * Finishes any open instance of the order screen before opening a fresh one for this device,
     * then sends the device command. Only the paid path shows the success toast.
     */
    private void goToOrderDetail(boolean paid) {
        finishSpecifyInstance("CloudOrderActivity");

        if (paid) {
            showToast(getString(R.string.NAX_text_148));
        }

        Intent intent = new Intent(mContext, CloudOrderActivity.class);
        intent.putExtra("device", deviceBean);
        startActivity(intent);

        sendMqtt();
    }

    private void initProtocol() {
        // Filled after the loop below but read only inside the click handlers. The array is shared
        // by reference, so clicks see the final offsets.
        final int[] positions = new int[2];
        String protocol = getResources().getString(R.string.NAX_text_141);
        String userAgreement = getResources().getString(R.string.NAX_text_132);
        String and = getResources().getString(R.string.and);
        String serviceAgreement = getResources().getString(R.string.NAX_text_133);

        SpannableString spannableString = new SpannableString(protocol + userAgreement + and + serviceAgreement);


        // 设置自定义的ClickableSpan
        for (int i = 0; i < spannableString.length(); i++) {
            final int finalI = i;
            final int color = getProtocolTextColorPosition(protocol, userAgreement, and, serviceAgreement, i);
            CustomClickableCloudSpan clickableSpan = new CustomClickableCloudSpan(color) {
                @Override
                public void onClick(@NonNull View widget) {
                    if (color == 0xFF236EFF && finalI < positions[0]) {
                        Intent intent4 = new Intent();
                        intent4.setClass(mContext, HelpDetailsActivity.class);

                        intent4.putExtra("id", sysLanguageHelper.getCloudUserAgreement());
                        intent4.putExtra("title", getString(R.string.NAX_text_132).replace("《", "")
                                .replace("》", ""));
                        mContext.startActivityForResult(intent4, 1);
                    } else if (color == 0xFF236EFF && finalI < positions[1]) {
                        Intent intent4 = new Intent();
                        intent4.setClass(mContext, HelpDetailsActivity.class);

                        intent4.putExtra("id", sysLanguageHelper.getCloudServiceAgreement());
                        intent4.putExtra("title", getString(R.string.NAX_text_133).replace("《", "")
                                .replace("》", ""));
                        mContext.startActivityForResult(intent4, 1);
                    }
                    Log.d("TextView", "Clicked character at index: " + finalI);
                }
            };
            spannableString.setSpan(clickableSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvProtocol.setText(spannableString);
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setHighlightColor(Color.TRANSPARENT); // 点击时文本背景颜色

        // Example: lengths 10, 6, 1 and 8 give positions 16 and 25, so blue index 12 opens the
        // user agreement and blue index 20 opens the service agreement.
        positions[0] = getProtocolTextLng(protocol, userAgreement);
        positions[1] = getProtocolTextLng(protocol, userAgreement, and, serviceAgreement);
    }

    /**
     * Sets up a horizontal list backed by packageList. Tapping a different item moves the
     * selection via selectChange; tapping the selected item does nothing.
     */
    private void initRecyclerView() {
        //实例化适配器
        this.adapter = new CloudPackageAdapter(packageList, mContext, GsonUtil.get());
        recyclerView = findViewById(R.id.recyclerView);
        //创建布局管理
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<CloudPackageBean.DataBean.PackageBean>() {
            @Override
            public void onClick(@NonNull BaseQuickAdapter<CloudPackageBean.DataBean.PackageBean, ?> adapter, @NonNull View
                    view, int position) {
                if (selectPosition != position) {
                    selectChange(selectPosition, position);
                }
            }
        });
    }

    /**
     * In China the list is shown directly. Elsewhere each package with a goodsID becomes a query
     * entry with its productId and type: "subs" when isSub is "1", else "inapp". A package whose
     * entry throws while being built is left out of the query. The list is not shown here; it
     * appears when callback 368 delivers prices.
     */
    private void queryGoogleProductPrice(List<CloudPackageBean.DataBean.PackageBean> list) {
        if (sysLanguageHelper.inChina(mContext)) {
            addData(list);
            return;
        }
        List<CloudPackageBean.DataBean.PackageBean> mPackageList = getGoogleProduct(list);
        JSONArray tempArray = new JSONArray();
        for (CloudPackageBean.DataBean.PackageBean mPackageBean : mPackageList) {
            try {
                JSONObject productInfoObject = new JSONObject(mPackageBean.getProductInfo());
                if (productInfoObject.has("goodsID")) {
                    com.alibaba.fastjson.JSONObject tempProductObject = new com.alibaba.fastjson.JSONObject();
                    tempProductObject.put("productId", productInfoObject.getString("goodsID"));
                    tempProductObject.put("productType", mPackageBean.getIsSub().equals("1") ? "subs" : "inapp");
                    tempArray.add(tempProductObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The query runs 500 ms later on the Timer's own thread, and the one-shot timer cancels
        // itself after the call.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SyrerixGooglePay.getInstance().querySkuDetails(tempArray);
                timer.cancel();
            }
        }, 500);
        // The cache for the current tab becomes the Google-only subset, so later tab switches and
        // price callbacks work on that subset.
        if (packageType == 1) {
            temp7DaysList = mPackageList;
        } else {
            temp30DaysList = mPackageList;
        }
    }

    /**
     * Starts payment for the selected package's server id. Each channel answers through
     * onHttpSuccess: WeChat with 303, Alipay with 301, Google with 307. An unknown payType leaves
     * the loading indicator shown.
     */
    private void reqPayment(String payType) {
        String productId = packageList.get(selectPosition).getId();
        showLoading();
        switch (payType) {
            case "wechatPay":
                payPresenter.getWxPayInfo(Config.getToken(), productId, false, deviceBean.getDevicesCode());
                break;
            case "googlePay":
                // Both subscription and one-time purchases are queried on the shared billing
                // instance before the server order is created.
                SyrerixGooglePay.getInstance().queryOldOrder(BillingClient.ProductType.SUBS);
                SyrerixGooglePay.getInstance().queryOldOrder(BillingClient.ProductType.INAPP);
                payPresenter.createGoogleOrder(Config.getToken(), productId, deviceBean.getDevicesCode());
                break;
            case "aliPay":
                payPresenter.getAliPayInfo(Config.getToken(), productId, false, deviceBean.getDevicesCode());
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        // initRecyclerView and initProtocol read views found in initView, so this setup relies on
        // initView having run first.
        payPresenter = new PayPresenter(this);
        settingPresenter = new SettingPresenter(this);
        initRecyclerView();
        buildDialog();
        // Play Billing is set up only outside China. The listeners are set on the shared
        // SyrerixGooglePay instance, so the latest activity receives callbacks.
        if (!sysLanguageHelper.inChina(this)) {
            SyrerixGooglePay.getInstance().init(mContext);
            SyrerixGooglePay.getInstance().setSyrerixGooglePayListener(this);
            SyrerixGooglePay.getInstance().setSyrerixGoogleProductListener(this);
            SyrerixGooglePay.getInstance().queryPurchaseHistoryParams();
        }
        initProtocol();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void selectChange(int beforeIndex, int afterIndex) {
        packageList.get(beforeIndex).setSelect(false);

        packageList.get(afterIndex).setSelect(true);

        selectPosition = afterIndex;

        adapter.notifyDataSetChanged();

        // Default button text is the money symbol, then the price, then the label. Outside China a
        // non-empty Play formatted price replaces symbol and price.
        String price = packageList.get(afterIndex).getMoneySymbol() + packageList.get(afterIndex).getPrice()
                + " " + getResources().getString(R.string.NAX_text_137);

        boolean isGoogle = !sysLanguageHelper.inChina(this) && !TextUtils.isEmpty(packageList.get(afterIndex).getFormattedPrice());

        btnPayment.setText(isGoogle ? packageList.get(afterIndex).getFormattedPrice() + " " + getResources().getString(R.string.NAX_text_137) : price);
    }

    //向设备发送MQTT指令
    private void sendMqtt() {
        if (devicePresenter == null) {
            devicePresenter = new DevicePresenter(this);
        }
        MQTTTools.sendCommand221(devicePresenter, deviceBean.getDevicesCode(), 1);
    }

    /**
     * Writes the Play price onto every package in the list whose goodsID matches this product,
     * changing the beans in place. It returns the same list. One-time products use their single
     * offer price, and subscriptions use the largest phase price from getSubsGooglePrice.
     */
    private List<CloudPackageBean.DataBean.PackageBean> setGoogleProductPrice(List<CloudPackageBean.DataBean.PackageBean> mPackageList, ProductDetails productDetails) {
        for (int j = 0; j < mPackageList.size(); j++) {
            if (existsGooglePrice(productDetails, mPackageList.get(j))) {
                long priceAmountMicros;
                String formattedPrice;
                if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                } else {
                    Map<String, Object> subsGooglePrice = getSubsGooglePrice(productDetails);
                    priceAmountMicros = subsGooglePrice.containsKey("priceAmountMicros") ? (long) subsGooglePrice.get("priceAmountMicros") : -1;
                    formattedPrice = subsGooglePrice.containsKey("formattedPrice") ? (String) subsGooglePrice.get("formattedPrice") : "";
                }
                try {
                    mPackageList.get(j).setFormattedPrice(formattedPrice);
                    mPackageList.get(j).setPriceAmountMicros(priceAmountMicros);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return mPackageList;
    }

    /**
     * Returns only packages whose isSub is "1". It also stamps the money symbol on every package
     * it sees, including the ones it skips.
     */
    private List<CloudPackageBean.DataBean.PackageBean> sortCategorySub(List<CloudPackageBean.DataBean.PackageBean> list) {

        List<CloudPackageBean.DataBean.PackageBean> mList = new ArrayList<>();
        for (CloudPackageBean.DataBean.PackageBean mPackageBean : list) {
            mPackageBean.setMoneySymbol(getString(R.string.money_symbol));
            if (!TextUtils.isEmpty(mPackageBean.getIsSub()) && mPackageBean.getIsSub().equals("1")) {
                mList.add(mPackageBean);
            }
        }

        return mList;
    }

    /**
     * Complement of sortCategorySub: packages with isSub empty or not "1". Used after it so
     * subscriptions come first in the tab cache.
     */
    private List<CloudPackageBean.DataBean.PackageBean> sortCategoryUnSub(List<CloudPackageBean.DataBean.PackageBean>
                                                                                  list) {

        List<CloudPackageBean.DataBean.PackageBean> mList = new ArrayList<>();
        for (CloudPackageBean.DataBean.PackageBean mPackageBean : list) {
            mPackageBean.setMoneySymbol(getString(R.string.money_symbol));
            if (!TextUtils.isEmpty(mPackageBean.getIsSub()) && mPackageBean.getIsSub().equals("1")) {
                continue;
            }
            mList.add(mPackageBean);
        }

        return mList;
    }

    @Override
    public void initView() {
        deviceBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
        setColorBar(R.color.white);
        btnPayment = findViewById(R.id.btnPayment);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.deviceInfo_cloudStorage);
        tvProtocol = findViewById(R.id.tvProtocol);
        ivCheckbox = findViewById(R.id.ivCheckbox);
        ll7Day = findViewById(R.id.ll_7day);
        ll30Day = findViewById(R.id.ll_30day);
        ivIndicator30Day = findViewById(R.id.ivIndicator30Day);
        ivIndicator7Day = findViewById(R.id.ivIndicator7Day);

        // The 30-day indicator is hidden at start, matching the default 7-day tab.
        ivIndicator30Day.setVisibility(View.GONE);

        agreementDialog = new CloudAgreementDialog(this, this, 1);
        // Actions: "cancel" does nothing, and "confirm" records agreement and moves on to the
        // payment dialog. Any other action opens an agreement page: the user agreement for
        // "userAgreement", otherwise the service agreement, with the title's book-title marks
        // removed.
        agreementDialog.setOnClickListener(action -> {
            switch (action) {
                case "cancel":
                    break;
                case "confirm":
                    ivCheckbox.setSelected(true);
                    ivCheckbox.setImageResource(R.mipmap.yes);
                    paymentDialog.show();
                    break;
                default:
                    String url = action.equals("userAgreement") ? sysLanguageHelper.getCloudUserAgreement() : sysLanguageHelper.getCloudServiceAgreement();
                    String title = action.equals("userAgreement") ? getString(R.string.NAX_text_132) : getString(R.string.NAX_text_133);
                    Intent intent4 = new Intent();
                    intent4.setClass(mContext, HelpDetailsActivity.class);

                    intent4.putExtra("id", url);
                    intent4.putExtra("title", title
                            .replace("《", "")
                            .replace("》", ""));
                    mContext.startActivityForResult(intent4, 1);
                    break;
            }
        });

        paymentDialog = new CloudPkgPaymentDialog(mContext);
        // Choosing a channel does not pay yet. It first asks the server which package type the
        // device supports; the answer (code 227) decides whether reqPayment runs.
        paymentDialog.setOnClickListener(payType -> {
            Log.i(Config.X_SMART_HOME_TAG, payType);
            mPayType = payType;
            showLoading();
            settingPresenter.getDevService(Config.getToken(), deviceBean.getDevicesCode());
        });

        ImageView ivRight = findViewById(R.id.iv_bar_right);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(this);
        ivRight.setImageResource(R.mipmap.all_read_message);
    }

    @Override
    public void onAliPayResult(AliPayResult objects) {
        String resultInfo = objects.getResultStatus();
        // 判断resultStatus 为9000代表支付成功
        if (TextUtils.equals(resultInfo, "9000")) {
            goToOrderDetail(true);
        } else {
            showToast(getString(R.string.NAX_text_147));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_cloud_storage_purchase;
    }

    @Override
    public void initListener() {
        // Every control routes to onClick(View), which dispatches on the view id.
        btnPayment.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tvToHelpCenter).setOnClickListener(this);
        findViewById(R.id.ivToHelpCenter).setOnClickListener(this);
        ivCheckbox.setOnClickListener(this);
        ll30Day.setOnClickListener(this);
        ll7Day.setOnClickListener(this);
        findViewById(R.id.ivToHelpCenter).setOnClickListener(this);
        findViewById(R.id.tvToHelpCenter).setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View view, int position) {

    }

    @Override
    public void onGoogleProductUpdated(int code, Object object) {
        runOnUiThread(new TimerTask() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void run() {
                if (object != null) {
                    Log.i(SyrerixGooglePay.class.getSimpleName(), "onPurchasesUpdated result: " + object.toString());
                    switch (code) {
                        case 368://商品id对应的信息
                            for (ProductDetails productDetails : (List<ProductDetails>) object) {
                                temp7DaysList = setGoogleProductPrice(temp7DaysList, productDetails);
                                temp30DaysList = setGoogleProductPrice(temp30DaysList, productDetails);
                            }
                            if (packageType == 1) {
                                addData(temp7DaysList);
                            } else {
                                addData(temp30DaysList);
                            }

                            adapter.notifyDataSetChanged();
                            break;
                        case 370:
                            List<?> currentSub = (List<?>) object;
                            isDiscount = currentSub.isEmpty();
                            if (packageType == 1) {
                                addData(temp7DaysList);
                            } else {
                                addData(temp30DaysList);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    Log.i(SyrerixGooglePay.class.getSimpleName(), "onPurchasesUpdated result: result is null");
                }
            }
        });
    }

    @Override
    public void onHttpError(int code, String errorMsg, Object obj) {
        super.onHttpError(code, errorMsg, obj);
        hideLoading();
        if (!TextUtils.isEmpty(errorMsg)) {
            showToast(errorMsg);
        }
    }

    @Override
    public void onHttpSuccess(int what, Message msg) {
        super.onHttpSuccess(what, msg);
        hideLoading();
        switch (what) {
            case 310://获取云存产品信息
                cloudPackageBean = (CloudPackageBean) msg.obj;

                // Subscription packages are appended first, then the rest, to the current tab's
                // cache. The cache is then passed on to be shown directly or priced through Google
                // Play.
                if (packageType == 1) {
                    temp7DaysList.addAll(sortCategorySub(cloudPackageBean.getData().getList()));
                    temp7DaysList.addAll(sortCategoryUnSub(cloudPackageBean.getData().getList()));
                    queryGoogleProductPrice(temp7DaysList);
                }

                if (packageType == 2) {
                    temp30DaysList.addAll(sortCategorySub(cloudPackageBean.getData().getList()));
                    temp30DaysList.addAll(sortCategoryUnSub(cloudPackageBean.getData().getList()));
                    queryGoogleProductPrice(temp30DaysList);
                }

                break;

            case 311://查询订单列表
                CloudOrderBean mOrderBean = (CloudOrderBean) msg.obj;
                // Only the first order in the returned list is checked: state "1", "2" or "6"
                // counts as paid. Any other state, or an empty list, shows the failure toast.
                if (mOrderBean.getData().getList() != null && !mOrderBean.getData().getList().isEmpty()) {
                    String state = mOrderBean.getData().getList().get(0).getState();
                    if (state.equals("1") || state.equals("2") || state.equals("6")) {
                        goToOrderDetail(true);
                    } else {
                        showToast(getString(R.string.NAX_text_147));
                    }
                } else {
                    showToast(getString(R.string.NAX_text_147));
                }
                break;

            case 227://设备支持套餐
                DevServiceDaysBean mDevServiceDaysBean = (DevServiceDaysBean) msg.obj;

                // Pay type "1" blocks purchase. Otherwise a device reporting 7 days may only buy
                // on the 7-day tab, and one reporting 30 only on the 30-day tab. Example: data 30
                // while packageType is 1 shows the mismatch toast. Any other data value lets
                // payment proceed.
                if (mDevServiceDaysBean.getPayType().equals("1")) {
                    showToast(getString(R.string.NAX_text_153));
                } else if ((mDevServiceDaysBean.getData() == 7 && packageType != 1)
                        || (mDevServiceDaysBean.getData() == 30 && packageType != 2)) {
                    showToast(getString(R.string.NAX_text_152));
                } else {
                    reqPayment(mPayType);
                }

                break;

            case 301://请求阿里支付信息
                CommonBean aliPayResult = (CommonBean) msg.obj;
                //调用阿里流程，并传入orderSign支付串
                AliPayUtil.pay(this, aliPayResult.getData() + "", this);
                break;

            case 307://请求google支付流程
                // The Google purchase request uses the selected package's goodsID and its
                // subs/inapp type. The server's order data goes in as developerPayload, and
                // offerIdToken is empty. A missing goodsID or a parse failure shows the failure
                // toast instead.
                com.alibaba.fastjson.JSONObject products = new com.alibaba.fastjson.JSONObject();
                CommonBean googlePay = (CommonBean) msg.obj;
                try {
                    JSONObject productInfoObject = new JSONObject(packageList.get(selectPosition).getProductInfo());
                    products.put("productId", productInfoObject.getString("goodsID"));
                    products.put("productType", packageList.get(selectPosition).getIsSub().equals("1") ? "subs" : "inapp");
                    products.put("developerPayload", googlePay.getData() + "");
                    products.put("offerIdToken", "");

                    showLoading();
                    SyrerixGooglePay.getInstance().pay(products);

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.NAX_text_147));
                }

                break;

            case 303://请求微信支付流程
                WxPayResBean resBean = (WxPayResBean) msg.obj;
                WxUtil.pay(this, resBean.getData());
                break;

            default:
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(com.alibaba.fastjson.JSONObject object) {

        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                try {
                    hideLoading();
                    switch (object.getIntValue("code")) {
                        case 360://google支付成功

                            hideLoading();
                            goToOrderDetail(true);
                            break;
                        case 361:
                        case 362:
                        case 363:
                        case 364:
                            showToast(getString(R.string.NAX_text_147));
                            hideLoading();
                            break;
                        default:
                            break;
                    }
                    Log.i("SyrerixGooglePay", "onPurchasesUpdated result: " + object.toString());

                } catch (Exception e) {
                    Log.i("SyrerixGooglePay", e.getMessage());
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus after start triggers the product request. resFocusCount then stays above
        // zero, so later focus changes, such as returning from a dialog or another screen, do not
        // refetch.
        if (hasFocus && resFocusCount <= 0) {
            resFocusCount++;
            getProductInfo();
        }

    }
}
