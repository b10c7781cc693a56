/*
 * Lists the cloud storage packages on offer for one device and takes payment for the chosen one.
 * Packages are loaded through PayPresenter the first time the window gains focus and on
 * pull-to-refresh, then addData turns them into display rows. selectChange keeps those rows sorted
 * by original price and tracks the highlighted row. A payment code picked in CloudPkgPaymentDialog
 * makes resPayment ask the server for an order, and onHttpSuccess passes the reply to Alipay,
 * WeChat, PayPal Checkout, Google Play billing or a web payment page. goToOrderDetail is reached
 * from the Alipay callback, EventBus code 371, Google purchase code 360, or the order lookup that
 * onResume runs after the web page (guarded by isGoToPay). packageList, selectPosition and
 * isDiscount are changed both by server replies and by SyrerixGooglePay callbacks, which are moved
 * onto the UI thread first.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.android.billingclient.api.ProductDetails;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.QuickAdapterHelper;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.google.gson.Gson;
import com.syrerix.home.R;
import com.syrerix.home.adapter.CloudPackageAdapter;
import com.syrerix.home.bean.AliPayResult;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CloudOrderBean;
import com.syrerix.home.bean.CloudPackageBean;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.LakalaPayResultBean;
import com.syrerix.home.bean.ReqOrderBean;
import com.syrerix.home.bean.ReqOrderConditionBean;
import com.syrerix.home.bean.ReqProInfoBean;
import com.syrerix.home.bean.ReqProInfoConditionBean;
import com.syrerix.home.bean.WxPayResBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.AliPayUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.SyrerixGooglePay;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.dialog.CloudPkgPaymentDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.PayPresenter;
import com.syrerix.home.wxapi.WxUtil;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.checkout.PayPalCheckout;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.createorder.CreateOrderActions;
import com.paypal.checkout.order.CaptureOrderResult;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase screen for cloud storage packages on one device, passed in as the "device" extra. In
 * China it uses WeChat, Alipay, PayPal or a web payment page; elsewhere it uses Google Play
 * Billing through the SyrerixGooglePay singleton, which calls back into this activity.
 */
public class CloudPurchaseActivity extends BaseActivity implements View.OnClickListener, SyrerixGooglePay.SyrerixGooglePayListener, SyrerixGooglePay.SyrerixGoogleProductListener, AliPayUtil.AlipayCallback {

    /**
     * Index of the highlighted row in packageList after sorting. onHttpSuccess resets it to 0 on
     * each product reply, and resPayment and the 307 reply use it to pick the package to buy.
     */
    private int selectPosition = 0;
    private Button btnPayment;
    private CloudPackageAdapter adapter;
    private TextView tvPackagePrice, tvPackageName;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created on the first payment tap and reused afterwards, so its click listener is attached
     * only once.
     */
    private CloudPkgPaymentDialog paymentDialog;

    private final Gson gson = new Gson();
    private DeviceListBean.DeviceDataBean deviceBean;
    private DevicePresenter devicePresenter;
    private final SysLanguageHelper sysLanguageHelper = new SysLanguageHelper();

    private CloudPackageBean cloudPackageBean;
    /**
     * The adapter is built around this same list instance, so addData clears and refills it in
     * place rather than replacing it.
     */
    private List<CloudPackageBean.DataBean.PackageBean> packageList = new ArrayList<>();

    /**
     * Reused for every product request; resProductInfo overwrites its channel, shelf state and
     * device code each time.
     */
    private final ReqProInfoConditionBean myConditionBean = new ReqProInfoConditionBean();
    private PayPresenter presenter;

    /**
     * Set from the SyrerixGooglePay 370 callback (true when that list is empty). addData copies it
     * into each bean, and getSubsGooglePrice uses it to choose the lowest rather than the highest
     * phase price.
     */
    private boolean isDiscount = false;
    /**
     * Set only when the web payment page is opened from the 312 reply, and cleared by the next
     * onResume, so the order lookup runs once per visit to that page.
     */
    private boolean isGoToPay = false;
    /**
     * Created on the first return from the web payment page and reused; only the condition's order
     * id changes between lookups.
     */
    private ReqOrderBean reqOrderBean;
    private ReqOrderConditionBean conditionBean;
    /**
     * Kept from the 312 reply so that onResume can read the order id after the user returns from
     * the payment page.
     */
    LakalaPayResultBean lakalaPayResultBean;
    /**
     * Stays at 0 until the first focus gain, so only that first focus loads the product list.
     */
    private int resFocusCount = 0;


    /**
     * Rebuilds packageList from the given packages. Each bean is reset to unselected and gets the
     * current discount flag, a price string and a localized name, then the remembered position is
     * selected again.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void addData(List<CloudPackageBean.DataBean.PackageBean> list) {
        // 先复制一份，传入的可能就是 packageList 本身
        List<CloudPackageBean.DataBean.PackageBean> source = new ArrayList<>(list);
        // Clearing and notifying first keeps the adapter from holding positions that are about to
        // be replaced; the copy made above keeps the loop source intact when list is packageList.
        if (!packageList.isEmpty()) {
            packageList.clear();
            adapter.notifyDataSetChanged();
        }
        for (CloudPackageBean.DataBean.PackageBean bean : source) {
            bean.setSelect(false);
            bean.setDiscount(isDiscount);
            // setPrice combines the region symbol with the bean's current price. After
            // setGoogleProductPrice has set a price of "4.99", outside China this stores "$4.99".
            bean.setMoneySymbol(setPrice(bean));
            bean.setLanguage(formatProduct(bean));
            packageList.add(bean);
        }
        // Passing the same index as both old and new position sorts the list and marks the
        // remembered row. The check keeps an empty list from being indexed.
        if (!packageList.isEmpty()) selectChange(selectPosition, selectPosition);
    }

    // 校验商品是否与 Google 商品对应
    private boolean existsGooglePrice(ProductDetails productDetails, CloudPackageBean.DataBean.PackageBean bean) {
        // productInfo is a JSON string. A package matches when its goodsID equals the billing
        // product id; bad JSON or a missing goodsID is logged and counts as no match.
        try {
            JSONObject object = new JSONObject(bean.getProductInfo());
            String goodsID = object.getString("goodsID");
            if (productDetails.getProductId().equals(goodsID)) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to the English name, which is also kept for any language code not listed below;
     * for example "ko" takes the Korean field and "it" stays English.
     */
    private String formatProduct(CloudPackageBean.DataBean.PackageBean packageBean) {
        String language = Utils.getSysLanguage();
        String finalProduct = packageBean.getProductNameEn();
        switch (language) {
            case "zh":
                finalProduct = packageBean.getProductName();
                break;
            case "en":
                finalProduct = packageBean.getProductNameEn();
                break;
            case "ru":
                finalProduct = packageBean.getProductNameRu();
                break;
            case "ja":
                finalProduct = packageBean.getProductNameJp();
                break;
            case "fr":
                finalProduct = packageBean.getProductNameFr();
                break;
            case "de":
                finalProduct = packageBean.getProductNameDe();
                break;
            case "es":
                finalProduct = packageBean.getProductNameEs();
                break;
            case "pt":
                finalProduct = packageBean.getProductNamePt();
                break;
            case "th":
                finalProduct = packageBean.getProductNameTh();
                break;
            case "ko":
                finalProduct = packageBean.getProductNameKo();
                break;
            case "eg":
                finalProduct = packageBean.getProductNameEg();
                break;
        }
        return finalProduct;
    }

    // 获取Google商品
    private List<CloudPackageBean.DataBean.PackageBean> getGoogleProduct(List<CloudPackageBean.DataBean.PackageBean> list) {
        // Keeps, in their original order, only the packages whose productInfo JSON has a goodsID
        // key; entries whose JSON fails to parse are logged and dropped.
        List<CloudPackageBean.DataBean.PackageBean> arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                JSONObject object = new JSONObject(list.get(i).getProductInfo());
                if (object.has("goodsID")) {
                    arrayList.add(list.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    // 订阅价格：有优惠取最低价，无优惠取最高价
    private String getSubsGooglePrice(ProductDetails productDetails) {
        // Walks every pricing phase of every subscription offer. Without a discount it keeps the
        // phase with the most micros, and with a discount the one with the fewest. null details or
        // offers leave money empty, so "" is returned.
        String symbol = "", money = "";
        // -1 marks "no phase seen yet", so the first phase always seeds priceMoney and money.
        long priceMoney = -1;
        // 无优惠 最高价
        if (!isDiscount) {
            if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null) {
                for (int i = 0; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
                    for (int j = 0; j < productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().size(); j++) {
                        if (priceMoney == -1) {
                            priceMoney = productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getPriceAmountMicros();
                            money = priceMoney == 0 ? ("" + priceMoney) :
                                    productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getFormattedPrice();
                        } else {
                            if (priceMoney < productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getPriceAmountMicros()) {
                                priceMoney = productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getPriceAmountMicros();
                                money = priceMoney == 0 ? ("" + priceMoney) :
                                        productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getFormattedPrice();
                            }
                        }
                        // The symbol is the first character of the first non-free phase's
                        // formatted price, so the free phase's own formatting is never used for
                        // it.
                        if (TextUtils.isEmpty(symbol) && productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getPriceAmountMicros() != 0) {
                            symbol = productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getFormattedPrice().substring(0, 1);
                        }
                    }
                }
            }
        } else { // 有优惠 最低价
            if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null) {
                for (int i = 0; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
                    for (int j = 0; j < productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().size(); j++) {
                        if (priceMoney == -1) {
                            priceMoney = productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getPriceAmountMicros();
                            money = priceMoney == 0 ? ("" + priceMoney) :
                                    productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getFormattedPrice();
                        } else {
                            if (priceMoney > productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getPriceAmountMicros()) {
                                priceMoney = productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getPriceAmountMicros();
                                money = priceMoney == 0 ? ("" + priceMoney) :
                                        productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getFormattedPrice();
                            }
                        }
                        if (TextUtils.isEmpty(symbol) && productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getPriceAmountMicros() != 0) {
                            symbol = productDetails.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(j).getFormattedPrice().substring(0, 1);
                        }
                    }
                }
            }
        }
        // With a free phase plus a 4,990,000-micro phase formatted "$4.99", the discount branch
        // returns "$0" and the other branch returns "$4.99".
        return money.equals("0") ? (symbol + money) : money;
    }

    /**
     * Asks the base class to finish any open CloudOrderActivity, then opens a new one for this
     * device and sends the device command through sendCloudStorageMessage.
     */
    private void goToOrderDetail() {
        finishSpecifyInstance("CloudOrderActivity");
        showToast(getString(R.string.NAX_text_148));
        Intent intent = new Intent(mContext, CloudOrderActivity.class);
        intent.putExtra("device", deviceBean);
        startActivity(intent);
        sendCloudStorageMessage();
    }

    private void initRecyclerView() {
        // The adapter receives packageList itself, which is why every later change goes through
        // that instance followed by a notify.
        adapter = new CloudPackageAdapter(packageList, mContext, gson);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // 条目点击事件监听
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<CloudPackageBean.DataBean.PackageBean>() {
            @Override
            public void onClick(@NonNull BaseQuickAdapter<CloudPackageBean.DataBean.PackageBean, ?> adapter, @NonNull View view, int position) {
                // Tapping the row that is already selected does nothing; any other row re-sorts
                // the list and moves the highlight.
                if (selectPosition != position) selectChange(selectPosition, position);
            }
        });
        // 用 QuickAdapterHelper 包装适配器后设置到 RecyclerView 上
        QuickAdapterHelper helper = new QuickAdapterHelper.Builder(adapter)
                .setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
                    @Override
                    public void onLoad() {
                    }

                    @Override
                    public void onFailRetry() {
                    }
                }).build();
        // The helper's wrapped adapter is what gets attached, not the bare CloudPackageAdapter, so
        // the trailing load-state row is part of the list.
        recyclerView.setAdapter(helper.getAdapter());
    }


    @SuppressLint("SetTextI18n")
    private void initViews() {
        // Must run before the first focus gain, because resProductInfo and every payment request
        // read this bean's device code; initView calls this at its end.
        deviceBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
    }

    // 查询谷歌商品价格
    private void queryGoogleProductPrice(List<CloudPackageBean.DataBean.PackageBean> list) {
        // Outside China, shows only the packages that have a goodsID, using their server prices,
        // and asks billing for those products. The reply comes back later through
        // onGoogleProductUpdated code 368. In China all packages are shown.
        if (!sysLanguageHelper.inChina(mContext)) {
            List<CloudPackageBean.DataBean.PackageBean> googleProduct = getGoogleProduct(list);
            // 设置询问商品
            JSONArray jsonArray = new JSONArray();
            for (CloudPackageBean.DataBean.PackageBean bean : googleProduct) {
                try {
                    JSONObject js = new JSONObject(bean.getProductInfo());
                    if (js.has("goodsID")) {
                        String goodsID = js.getString("goodsID");
                        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                        object.put("productId", goodsID);
                        // isSub "1" is queried as a subscription and any other value as a one-time
                        // product, matching the type used when the purchase starts.
                        object.put("productType", bean.getIsSub().equals("1") ? "subs" : "inapp");
                        jsonArray.add(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SyrerixGooglePay.getInstance().querySkuDetails(jsonArray);
            // The filtered list appears at once with server prices, and Google prices replace them
            // when the 368 callback arrives.
            addData(googleProduct);
        } else {
            addData(list);
        }
    }

    /**
     * Sends the chosen payment method's request for the selected package and device; the loading
     * dialog shown here is hidden by onHttpSuccess or onHttpError.
     */
    private void resPayment(String code) {
        String id = packageList.get(selectPosition).getId();
        showLoading();
        switch (code) {
            case "wechatPay":  //微信支付
                presenter.getWxPayInfo(Config.getToken(), id, false, deviceBean.getDevicesCode());
                break;
            case "aliPay":     //阿里支付
                presenter.getAliPayInfo(Config.getToken(), id, false, deviceBean.getDevicesCode());
                break;
            case "paypal":      //PayPal支付
                presenter.getPayPalInfo(Config.getToken(), id, deviceBean.getDevicesCode());
                break;
            case "googlePay":  // Google支付
                // Both subscription and one-time past orders are queried before the server order
                // is created; the server reply is handled under code 307.
                SyrerixGooglePay.getInstance().queryOldOrder("subs");
                SyrerixGooglePay.getInstance().queryOldOrder("inapp");
                presenter.createGoogleOrder(Config.getToken(), id, deviceBean.getDevicesCode());
                break;
        }
    }

    /**
     * Requests the first page of up to 20 packages that are on shelf for this device. The channel
     * is "android" in China and "google" elsewhere, and the reply is handled in onHttpSuccess.
     */
    private void resProductInfo(boolean isShowLoading) {
        if (isShowLoading) showLoading();
        ReqProInfoBean infoBean = new ReqProInfoBean();
        infoBean.setPageNum(1);
        infoBean.setPageSize(20);
        boolean inChina = sysLanguageHelper.inChina(mContext);
        myConditionBean.setApp(inChina ? "android" : "google"); // 哪个渠道 是国内的就是安卓  google pay 就是google
        myConditionBean.setShelfState("1");
        myConditionBean.setDevicesCode(deviceBean.getDevicesCode());
        infoBean.setCondition(myConditionBean);
        presenter.productInfoSearch(Config.getToken(), infoBean);
    }

    /**
     * Each call sorts packageList by original price, ascending (null entries compare as equal), so
     * indices always refer to the sorted order. For example, original prices 30, 10, 20 become 10,
     * 20, 30, and position 0 is then the cheapest.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void selectChange(int oldPosition, int selectPosition) {
        packageList.sort((bean, t1) -> {
            if (bean == null || t1 == null) return 0;
            return Double.compare((double) bean.getOrigPrice(), (double) t1.getOrigPrice());
        });
        // Clearing the old index before setting the new one leaves exactly one selected row when
        // the indices differ.
        packageList.get(oldPosition).setSelect(false);
        packageList.get(selectPosition).setSelect(true);
        this.selectPosition = selectPosition;
        adapter.notifyDataSetChanged();
        tvPackageName.setText(packageList.get(selectPosition).getLanguage());
        btnPayment.setText(getResources().getString(R.string.NAX_text_137));
        tvPackagePrice.setText(packageList.get(selectPosition).getMoneySymbol());
    }

    /**
     * Creates the DevicePresenter on first use and sends command 221 with value 1 to this device
     * over MQTT.
     */
    private void sendCloudStorageMessage() {
        if (devicePresenter == null) {
            devicePresenter = new DevicePresenter(this);
        }
        MQTTTools.sendCommand221(devicePresenter, deviceBean.getDevicesCode(), 1);
    }

    // 设置谷歌商品价格
    private List<CloudPackageBean.DataBean.PackageBean> setGoogleProductPrice(List<CloudPackageBean.DataBean.PackageBean> list, ProductDetails productDetails) {
        // Updates, in place, every package whose goodsID matches this product and returns the same
        // list, so the caller's reassignment keeps the adapter's instance.
        for (int i = 0; i < list.size(); i++) {
            if (existsGooglePrice(productDetails, list.get(i))) {
                String money;
                // One-time products take the formatted price of their single offer; subscriptions
                // go through getSubsGooglePrice, which depends on isDiscount at that moment.
                if (productDetails.getProductType().equals("inapp")) {
                    money = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                } else {
                    money = getSubsGooglePrice(productDetails);
                }
                // A price such as "$4.99" is split into symbol "$" and price "4.99"; a free
                // subscription's "$0" is split into "$" and "0" by the same rule.
                if (!TextUtils.isEmpty(money) && !money.equals("0")) {
                    String symbol = money.substring(0, 1);
                    String price = money.substring(1);
                    list.get(i).setMoneySymbol(symbol);
                    list.get(i).setPrice(price);
                } else {
                    // An empty result gets an empty symbol and an empty price string.
                    list.get(i).setMoneySymbol("");
                    list.get(i).setPrice(money);
                }
            }
        }
        return list;
    }

    @SuppressLint("SetTextI18n")
    private String setPrice(CloudPackageBean.DataBean.PackageBean packageBean) {
        // In China the yuan sign is used and elsewhere the dollar sign, for example "￥19.9" for a
        // price of "19.9".
        try {
            return (sysLanguageHelper.inChina(mContext) ? "￥" : "$") + (packageBean.getPrice());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if building the string throws; the symbol is then shown alone.
        return sysLanguageHelper.inChina(mContext) ? "￥" : "$";
    }

    /** 支付宝支付结果 */
    @Override
    public void onAliPayResult(AliPayResult aliPayResult) {
        // Only the status "9000" counts as paid and opens the order list; any other status shows
        // the failure toast.
        if (TextUtils.equals(aliPayResult.getResultStatus(), "9000")) {
            goToOrderDetail();
        } else {
            // 支付异常处理
            showToast(getString(R.string.NAX_text_147));
        }
    }

    /** 按钮点击回调 */
    @Override
    public void onClick(View view, int position) {
        // Handles the payment button, the back button and the explanation row of this screen,
        // dispatching on the clicked view's id.
        if (view.getId() == R.id.btnPayment) {
            // Without packages there is nothing to pay for, so the dialog is not opened.
            if (packageList == null || packageList.isEmpty()) return;
            if (paymentDialog == null) {
                paymentDialog = new CloudPkgPaymentDialog(mContext);
                paymentDialog.setOnClickListener(new CloudPkgPaymentDialog.OnClickListener() {
                    @Override
                    public void onClick(String code) {
                        resPayment(code);
                    }
                });
            }
            // The dialog is shown first and then filled with the selected package's localized name
            // and the device code.
            paymentDialog.show();
            paymentDialog.setContent(packageList.get(selectPosition).getLanguage(), deviceBean.getDevicesCode());
        }
        if (view.getId() == R.id.ll_back) {
            finish();
        }
        if (view.getId() == R.id.llView) {
            // The explanation page opens only when canStartLauncher allows it. Its title is the
            // string resource without its last character.
            if (canStartLauncher("CloudStorage")) {
                int len = getString(R.string.NAX_text_704).length();
                WebViewActivity.start(mContext, getString(R.string.NAX_text_704).substring(0, len - 1), sysLanguageHelper.getCloudStorageExplain());
            }
        }
    }

    /** 处理来自 EventBus 发布的事件 */
    @Override
    public void EventBus(AnyEventType event) {
        // Events with a null payload are ignored, whatever their code. Code 371 opens the order
        // list and 372 shows the failure toast.
        super.EventBus(event);
        if (event.getObj() == null) return;
        switch (event.getCode()) {
            case 371:
                goToOrderDetail();
                break;
            case 372:
                showToast(getString(R.string.NAX_text_147));
                break;
        }
    }

    /** 初始化数据 */
    @Override
    public void initData() {
        // The presenter is created before any request, because the first product load runs later,
        // from onWindowFocusChanged.
        presenter = new PayPresenter(this);

        initRecyclerView();
        buildDialog();

        // 初始化 Google 支付并查询购买记录
        SyrerixGooglePay.getInstance().init(mContext);
        // This activity handles both purchase results and product details from the shared billing
        // singleton.
        SyrerixGooglePay.getInstance().setSyrerixGooglePayListener(this);
        SyrerixGooglePay.getInstance().setSyrerixGoogleProductListener(this);
        // Its results arrive through the listener callbacks registered just above.
        SyrerixGooglePay.getInstance().queryPurchaseHistoryParams();
    }

    /** 初始化视图 */
    @Override
    public void initView() {
        // Binds the views that selectChange and the HTTP callbacks update, and wires the click
        // targets that onClick dispatches on.
        setColorBar(R.color.white);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvPackagePrice = findViewById(R.id.tvPackagePrice);
        tvPackageName = findViewById(R.id.tvPackageName);
        tvTitle.setText(R.string.deviceInfo_cloudStorage);
        LinearLayout llView = findViewById(R.id.llView);
        llView.setOnClickListener(this);
        btnPayment = findViewById(R.id.btnPayment);
        btnPayment.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        // 下拉刷新
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads without the loading dialog, since the refresh spinner already
        // shows progress; both HTTP callbacks stop that spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resProductInfo(false);
            }
        });
        // Runs last, so the device bean is in place before any focus-driven load.
        initViews();
    }

    /** PayPal 支付结果处理逻辑 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles only request code 123. RESULT_OK with a confirmation logs its JSON and shows a
        // toast; cancel and result code 2 each show their own toast.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        Log.i("PayPal", confirm.toJSONObject().toString(4));
                        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Log.e("PayPal", "解析支付结果异常", e);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 2) {
                Toast.makeText(this, "支付无效", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onGoogleProductUpdated(final int code, final Object o) {
        // Billing callbacks may arrive off the main thread, so list and view changes are posted to
        // the UI thread; the TimerTask is used only as a Runnable.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                if (o != null) {
                    Log.i(SyrerixGooglePay.class.getSimpleName(), "onPurchasesUpdated result: " + o.toString());
                    switch (code) {
                        // The payload is the list of product details. Each product's price is
                        // written into the matching packages, then addData rebuilds the display
                        // strings and reselects.
                        case 368: {
                            List<ProductDetails> objects = (List<ProductDetails>) o;
                            for (ProductDetails productDetails : objects) {
                                packageList = setGoogleProductPrice(packageList, productDetails);
                            }
                            addData(packageList);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                        // Only the list's emptiness is used. addData passes the new flag to the
                        // beans, but subscription prices already written stay as they were until
                        // another 368 reply.
                        case 370: {
                            List<?> objects = (List<?>) o;
                            isDiscount = objects.isEmpty();
                            addData(packageList);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                } else {
                    Log.i(SyrerixGooglePay.class.getSimpleName(), "onPurchasesUpdated result: result is null");
                }
            }
        });
    }

    /**
     * Clears both the loading dialog and the refresh spinner; the error text is shown only when it
     * is non-empty.
     */
    @Override
    public void onHttpError(int code, String error, Object object) {
        super.onHttpError(code, error, object);
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        if (!TextUtils.isEmpty(error)) {
            showToast(error);
        }
    }

    /**
     * Every reply first clears both loading indicators; then the code decides which payment SDK or
     * screen the payload goes to.
     */
    @Override
    public void onHttpSuccess(int code, Message msg) {
        super.onHttpSuccess(code, msg);
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        switch (code) {
            // A new product list always starts with the cheapest package selected, because
            // selectPosition returns to 0 and addData sorts before marking.
            case 310:  //云存储商品信息
                cloudPackageBean = (CloudPackageBean) msg.obj;
                selectPosition = 0;
                addData(cloudPackageBean.getData().getList());
                break;
            case 301:
                // The server data string is passed to Alipay, and the result comes back through
                // onAliPayResult.
                AliPayUtil.pay(this, ((CommonBean) msg.obj).getData() + "", this);
                break;
            case 303:
                WxPayResBean wxPayResBean = (WxPayResBean) msg.obj;
                WxUtil.pay(this, wxPayResBean.getData());
                break;
            case 305: //发起PayPal支付
                startPayPalPayment(((CommonBean) msg.obj).getData() + "");
                break;
            // Starts the billing flow for the selected package. The server order data goes in as
            // developerPayload and the offer token is empty.
            case 307: { //发起Google支付
                com.alibaba.fastjson.JSONObject purchaseData = new com.alibaba.fastjson.JSONObject();
                CommonBean data = (CommonBean) msg.obj;
                try {
                    // If productInfo is not valid JSON or has no goodsID, the purchase is not
                    // started and the failure toast is shown instead.
                    JSONObject object = new JSONObject(packageList.get(selectPosition).getProductInfo());
                    String goodsID = object.getString("goodsID");
                    purchaseData.put("productId", goodsID);
                    purchaseData.put("productType", packageList.get(selectPosition).getIsSub().equals("1") ? "subs" : "inapp"); // 订阅
                    purchaseData.put("developerPayload", data.getData() + "");
                    purchaseData.put("offerIdToken", "");
                    // Loading is shown again for the billing sheet and hidden in
                    // onPurchasesUpdated.
                    showLoading();
                    SyrerixGooglePay.getInstance().pay(purchaseData);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.NAX_text_147));
                }
            }
            break;
            // The reply to the order lookup made in onResume. Only the first order's state is
            // checked, and states "1", "2" and "6" open the order list.
            case 311:
                CloudOrderBean obj = (CloudOrderBean) msg.obj;
                if (obj.getData().getList() != null && !obj.getData().getList().isEmpty()) {
                    String state = obj.getData().getList().get(0).getState();
                    if (state.equals("1") || state.equals("2") || state.equals("6")) {
                        goToOrderDetail();
                    } else {
                        showToast(getString(R.string.NAX_text_147));
                    }
                } else {
                    showToast(getString(R.string.NAX_text_147));
                }
                break;
            // A reply code of 200 opens the payment web page; other codes show the server's
            // message when there is one.
            case 312:
                lakalaPayResultBean = (LakalaPayResultBean) msg.obj;
                if (lakalaPayResultBean.getCode() == 200) {
                    if (canStartLauncher("CloudStorage")) {
                        // Set before the page opens, so the next onResume runs the order lookup.
                        isGoToPay = true;
                        WebViewActivity.start(mContext, "", lakalaPayResultBean.getData().getPayUrl());
                    }
                } else {
                    if (!TextUtils.isEmpty(lakalaPayResultBean.getMessage())) {
                        showToast(lakalaPayResultBean.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the loading dialog shown for the 307 reply. Code 360 opens the order list, 361 to 364
     * show the failure toast, and any other code is only logged.
     */
    @Override
    public void onPurchasesUpdated(com.alibaba.fastjson.JSONObject jsonObject) {
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideLoading();
                switch (jsonObject.getIntValue("code")) {
                    case 361:
                    case 362:
                    case 363:
                    case 364:
                        showToast(getString(R.string.NAX_text_147));
                        break;
                    case 360:
                        goToOrderDetail();
                        break;
                }
                Log.i(SyrerixGooglePay.class.getSimpleName(), "onPurchasesUpdated result: " + jsonObject.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //从浏览器支付回来的,查询订单详情
        if (isGoToPay) {
            // Cleared at once, so later resumes don't repeat the lookup.
            isGoToPay = false;
            // Page size 2 is enough, because the lookup is by a single order id.
            if (reqOrderBean == null) {
                reqOrderBean = new ReqOrderBean();
                reqOrderBean.setPageNum(1);
                reqOrderBean.setPageSize(2);
                conditionBean = new ReqOrderConditionBean();
            }
            // The order id comes from the 312 reply saved in lakalaPayResultBean; the result
            // arrives as code 311.
            conditionBean.setId(lakalaPayResultBean.getData().getOrderId());
            reqOrderBean.setCondition(conditionBean);
            showLoading();
            presenter.sysOrderSearch(Config.getToken(), reqOrderBean);
        }
        saveState("1");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Later focus changes, such as closing a dialog or returning from another screen, don't
        // reload; pull-to-refresh covers manual reloads.
        if (hasFocus && resFocusCount <= 0) {
            resFocusCount++;
            resProductInfo(true);
        }
    }

    /** 启动支付 */
    private void startPayPalPayment(String orderId) {
        // Callbacks are registered before checkout starts. On approval the order is captured and
        // the result is logged, whether or not it succeeded; cancel and error are only logged.
        PayPalCheckout.registerCallbacks(action -> {
            action.getOrderActions().capture(result -> {
                if (result instanceof CaptureOrderResult.Success) {
                    // 捕获成功
                    Log.i("startPayPalPayment", result.toString());
                } else {
                    // 支付失败或处理异常
                    Log.i("startPayPalPayment", result.toString());
                }
            });
        }, () -> {
            // 这里一般也不处理，做个日志记录就可以了
            Log.i("startPayPalPayment", "我取消了");
        }, errorInfo -> {
            Log.i("startPayPalPayment", errorInfo.toString());
            // 当逻辑失败时会执行该句
            // 这里一般就不处理，只做一个简单的日志记录就可以了
        });
        // 发起支付
        PayPalCheckout.startCheckout(new CreateOrder() {
            @Override
            public void create(@NotNull CreateOrderActions actions) {
                // The server order id from the 305 reply is handed to PayPal, so checkout runs
                // against that order.
                actions.set(orderId); // 发起支付
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_cloud_purchase;
    }

    @Override
    public void initListener() {

    }

}
