/*
 * Shows a device's cloud-storage orders in a tabbed, paged, pull-to-refresh list and lets the user
 * pay an unpaid order or buy the package again. Page requests go through PayPresenter and return
 * in onHttpSuccess, which routes each request code to a handler that fills the shared orderList
 * before the adapter is notified. Unpaid orders (state "0") get a thirty-minute countdown driven
 * by a one-second Timer that posts to a main-thread Handler. Payments run through
 * SyrerixGooglePay, Alipay, WeChat or a web page, and their outcomes come back through listener
 * callbacks, event-bus codes or onResume, each ending in a list reload or a single-row update.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter4.QuickAdapterHelper;
import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.google.android.material.tabs.TabLayout;
import com.syrerix.home.R;
import com.syrerix.home.adapter.CloudOrderAdapter;
import com.syrerix.home.adapter.CustomLoadMoreAdapter;
import com.syrerix.home.bean.AliPayResult;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CloudOrderBean;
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
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.SyrerixGooglePay;
import com.syrerix.home.common.util.ProductInfoUtil;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.dialog.CloudPkgPaymentDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.PayPresenter;
import com.syrerix.home.wxapi.WxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CloudOrderActivity extends BaseActivity implements View.OnClickListener, SyrerixGooglePay.SyrerixGooglePayListener, AliPayUtil.AlipayCallback {
    /**
     * Set when a web payment page is opened for request 312, so the next onResume looks up that
     * order by id and then clears the flag.
     */
    private boolean isGoToPay;
    /**
     * Query used only for the by-id lookup, built once in onResume with page 1 and size 2; later
     * returns replace only the order id.
     */
    private ReqOrderBean reqOrderBean;
    private ReqOrderConditionBean reqConditionBean;
    /**
     * Response of request 312; onResume reads its order id, so it must be set before isGoToPay
     * becomes true.
     */
    LakalaPayResultBean lakalaPayResultBean;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_cloud_order;
    }

    private TabLayout mTablayout;
    /**
     * Index of the tab whose orders are shown; it also indexes resStates, so it must stay between
     * 0 and 3.
     */
    private int tabPosition = 0;

    /**
     * Paged list query shared by getOrderList, nextPage and onHttpError; its page number is the
     * only paging state, and resetPages creates it lazily.
     */
    private ReqOrderBean resOrderBean;
    private ReqOrderConditionBean conditionBean;

    private final int PAY_TYPE_REPURCHASE = 1;
    private final int PAY_TYPE_PAY_NOW = 2;
    /**
     * Holds PAY_TYPE_REPURCHASE or PAY_TYPE_PAY_NOW, set by buyAgain or payNow; onPurchasesUpdated
     * uses it to choose between patching one row and reloading.
     */
    private int PAY_TYPE;
    private CloudPkgPaymentDialog paymentDialog;
    private PayPresenter presenter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private final int MESSAGE_TYPE_UPDATE_ORDER_COUNT = 1;
    private final int RESULT_TYPE_DETAIL_BACK = 20;

    private Timer timer;
    /**
     * The adapter is given this list directly, so every change made here needs a notify call
     * before the RecyclerView shows it.
     */
    private final List<CloudOrderBean.DataBean.ListItemBean> orderList = new ArrayList<>();

    private CloudOrderAdapter adapter;
    private QuickAdapterHelper helper;

    private DeviceListBean.DeviceDataBean deviceBean;
    /**
     * Row of the last tapped order; onPurchasesUpdated reads its device code and state, so it must
     * still point at the same order when the payment result arrives.
     */
    private int mPosition;

    private final ReqProInfoConditionBean myConditionBean = new ReqProInfoConditionBean();
    /**
     * State filter per tab index: tab 2 filters by "0", the same state that orderCountdown and the
     * item button treat as awaiting payment.
     */
    private final String[] resStates = {"", "2", "0", "5"};

    private DevicePresenter devicePresenter;
    /**
     * isNoData and isNoMore block load-more after an empty result or the last page; isLoadMore and
     * isLoadData mark a request in flight and are cleared in both onHttpSuccess and onHttpError.
     */
    private boolean isNoData = false;
    private boolean isNoMore = false;
    private boolean isLoadMore = false;
    private boolean isLoadData = false;

    /**
     * Bound to the main looper, so orderCountdown, which touches the adapter, runs on the UI
     * thread even though the Timer fires on its own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_TYPE_UPDATE_ORDER_COUNT) {
                //更新订单倒计时
                orderCountdown();
            }
        }
    };

    /**
     * Recomputes the remaining payment time for each state "0" order on every tick and ensures the
     * ticking timer exists.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void orderCountdown() {
        final int size = orderList.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (orderList.get(i).getState().equals("0")) {
                count++;
                // Elapsed seconds since the order was created; dividing by 1000 treats both
                // timestamps as milliseconds.
                long time = (Utils.getCurrentTimestamp() - orderList.get(i).getCreateTime()) / 1000;
                // The payment window is 30 * 60 = 1800 seconds.
                if (time < 30 * 60) {
                    long diffTime = 30 * 60 - time;
                    // Formats the remainder as two-digit mm:ss, e.g. an order 100 s old leaves
                    // 1700 s, giving 28 and 20, so "28:20"; 545 s gives "09:05".
                    final String result = (diffTime / 60 >= 10 ? (diffTime / 60) + "" : "0" + diffTime / 60) + ":" + (diffTime % 60 >= 10 ? diffTime % 60 + "" : "0" + (diffTime % 60));
                    String timeUnit = getString(R.string.NAX_text_138);
                    if (!TextUtils.isEmpty(timeUnit)) {
                        // Drops the last character of the unit string before appending it after
                        // the time.
                        timeUnit = timeUnit.substring(0, timeUnit.length() - 1);
                    }
                    orderList.get(i).setCountdown(result + " " + timeUnit);
                } else {
                    // Once the window has passed, the row is switched to "3" locally, so later
                    // ticks no longer count or format it.
                    orderList.get(i).setState("3");
                }

            }
        }
        // Notifies only when at least one awaiting row was seen, so lists with no such rows do not
        // rebind every second.
        if (count > 0) {
            adapter.notifyDataSetChanged();
        }
        // The first call starts the timer; ticks after that find it already set.
        if (timer == null) {
            startTimer();
        }
    }


    @Override
    public void initView() {
        setColorBar(R.color.white);
        findViewById(R.id.ll_back).setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.historyOrder_orderForm);

        mTablayout = findViewById(R.id.tabLayout);
        mTablayout.setTabIndicatorFullWidth(false);
        mTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // While a refresh, page load or list load is in flight, the old tab is selected
                // again and nothing is requested, so the rows shown always match tabPosition.
                if (swipeRefreshLayout.isRefreshing() || isLoadMore || isLoadData) {
                    mTablayout.selectTab(mTablayout.getTabAt(tabPosition));
                    return;
                }
                int position = tab.getPosition();
                int id = tab.getId();
                // Reselecting the old tab above fires this listener with the same position, so no
                // second request is made.
                if (position != tabPosition) {
                    getOrderList(true, position, true);
                }
                tabPosition = position;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads the current tab without the loader and without clearing, so old
        // rows stay until page 1 replaces them.
        swipeRefreshLayout.setOnRefreshListener(() -> getOrderList(false, tabPosition, false));

        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CloudOrderAdapter(orderList, mContext, GsonUtil.get());
        final View view = View.inflate(mContext, R.layout.layout_no_data, null);
        adapter.setEmptyView(view);

        // Footer that shows paging state below the list; its state is set through helper.
        final CustomLoadMoreAdapter trailingAdapter = new CustomLoadMoreAdapter();
        helper = new QuickAdapterHelper.Builder(adapter)
                .setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
                    @Override
                    public void onLoad() {

                    }

                    @Override
                    public void onFailRetry() {

                    }

                    @Override
                    public boolean isAllowLoading() {
                        return TrailingLoadStateAdapter.OnTrailingListener.super.isAllowLoading();
                    }
                })
                .setTrailingLoadStateAdapter(trailingAdapter)
                .build();

        trailingAdapter.setOnLoadMoreListener(new TrailingLoadStateAdapter.OnTrailingListener() {
            @Override
            public void onLoad() {

            }

            @Override
            public void onFailRetry() {
                // Retrying a failed page requests the page number that onHttpError stepped back
                // to, plus one.
                if (canLoadMore()) {
                    isLoadMore = true;
                    nextPage();
                }
            }
        });

        adapter.setOnItemClickListener((baseQuickAdapter, view1, position) -> {
            // Ignores clicks that fall outside the current list, e.g. while it is being cleared.
            if (orderList.isEmpty() || (position < 0 || position >= orderList.size())) {
                return;
            }
            mPosition = position;
            Intent intent = new Intent(mContext, CloudOrderDetailsActivity.class);
            intent.putExtra("order", orderList.get(position));
            intent.putExtra("position", position);
            startActivityForResult(intent, RESULT_TYPE_DETAIL_BACK);
        });

        // The row button opens payment: state "0" pays the existing order, any other state starts
        // a repurchase.
        adapter.setOnAdapterViewChildClickListener((viewHolder, position, bean, view12) -> {
            mPosition = position;
            CloudOrderBean.DataBean.ListItemBean listItemBean = orderList.get(position);
            if (listItemBean.getState().equals("0")) {
                payNow(listItemBean);
            } else {
                buyAgain(listItemBean);
            }
        });
        // The helper's adapter joins the order rows and the footer; setting the plain adapter here
        // would leave out the footer.
        recyclerView.setAdapter(helper.getAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false at the bottom; isLoadMore is set before the
                // request so further scroll events do not fetch the same page again.
                if (!recyclerView.canScrollVertically(1) && canLoadMore()) {
                    isLoadMore = true;
                    nextPage();
                }
            }
        });
    }

    @Override
    public void initData() {
        // resetPages reads this device's code for every list query, so the activity relies on the
        // "device" extra.
        deviceBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
        presenter = new PayPresenter(this);
        buildDialog();
        paymentDialog = new CloudPkgPaymentDialog(mContext);
        // The choice from the dialog goes to resPayment, which pays for the orderInfo set by
        // buyAgain before the dialog was shown.
        paymentDialog.setOnClickListener(new CloudPkgPaymentDialog.OnClickListener() {
            @Override
            public void onClick(String payType) {
                resPayment(payType);
            }
        });

        // Registers this activity so purchase outcomes reach onPurchasesUpdated.
        SyrerixGooglePay.getInstance().init(mContext);
        SyrerixGooglePay.getInstance().setSyrerixGooglePayListener(this);

    }

    @Override
    public void initListener() {

    }

    @Override
    public void EventBus(AnyEventType eventType) {
        super.EventBus(eventType);
        // Events without an object are ignored, even for the codes below.
        if (eventType.getObj() == null) return;
        switch (eventType.getCode()) {
            // Only shows the refresh indicator; no request is sent here.
            case 377:
                swipeRefreshLayout.setRefreshing(true);
                break;
            // 371 and 372 differ only in the toast; both clear and reload the current tab and save
            // state "0".
            case 371:
                //支付成功
                showToast(getString(R.string.NAX_text_148));
                getOrderList(true, tabPosition, true);
                saveState("0");
                break;
            case 372:
                //支付失败
                showToast(getString(R.string.NAX_text_147));
                getOrderList(true, tabPosition, true);
                saveState("0");
                break;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 21 from the detail screen is handled; other results leave the list as
        // it is.
        if (requestCode == RESULT_TYPE_DETAIL_BACK && resultCode == 21) {
            String status = data.getStringExtra("pay_now");
            String status2 = data.getStringExtra("buy_again");
            // A non-empty "pay_now" means the detail screen changed one order, so that row gets
            // the returned status in place without a reload.
            if (!TextUtils.isEmpty(status)) {
                status = data.getStringExtra("status");
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    orderList.get(position).setState(status);
                    adapter.notifyDataSetChanged();
                }
            }
            // A non-empty "buy_again" reloads the current tab with the loader but without clearing
            // first.
            if (!TextUtils.isEmpty(status2)) {
                getOrderList(true, tabPosition, false);
            }
        }
    }

    /**
     * Replaces each product name with the one ProductInfoUtil derives from the item's language
     * field, keeps the old name when that result is empty, and turns a null list into an empty
     * one.
     */
    private List<CloudOrderBean.DataBean.ListItemBean> formatListProductName(List<CloudOrderBean.DataBean.ListItemBean> oldList) {
        if (oldList == null) {
            return new ArrayList<>();
        }
        for (int i = 0; i < oldList.size(); i++) {
            String name = ProductInfoUtil.Build().formatProductName(oldList.get(i).getLanguage());
            if (!TextUtils.isEmpty(name)) {
                oldList.get(i).setProductName(name);
            }
        }
        return oldList;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onHttpSuccess(int requestCode, Message msg) {
        // Runs for every request code, so the loader, the refresh indicator and both in-flight
        // flags are reset before dispatching.
        super.onHttpSuccess(requestCode, msg);
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        isLoadMore = false;
        isLoadData = false;
        switch (requestCode) {
            // 311 is the paged order list.
            case 311:
                sysOrderSearchResult((CloudOrderBean) msg.obj);
                break;
            // 307 is the server order for the Google payment; its data becomes the purchase
            // payload.
            case 307:
                createGoogleOrderResult((CommonBean) msg.obj);
                saveState("1");
                break;
            case 314:
                sysOrderByIdSearchResult((CloudOrderBean) msg.obj);
                break;
            // For 303 and 301 the payment SDK is started with the server's data and state "1" is
            // saved until a result arrives.
            case 303:
                WxUtil.pay(this, ((WxPayResBean) msg.obj).getData());
                saveState("1");
                break;
            case 301:
                AliPayUtil.pay(this, ((CommonBean) msg.obj).getData() + "", this);
                saveState("1");
                break;
            // 312 opens the returned payment URL in a WebView; the outcome is checked in onResume.
            case 312:
                //保存下单成功的订单信息和跳转链接(拉卡拉支付)
                isGoToPay = true;
                lakalaPayResultBean = (LakalaPayResultBean) msg.obj;
                WebViewActivity.start(mContext,"",lakalaPayResultBean.getData().getPayUrl());
                break;
        }
    }

    /**
     * Builds the purchase request from orderInfo's product JSON: goodsID is the product id, isSub
     * "1" selects "subs" and anything else "inapp". Any parse or field error hides the loader and
     * shows the failure toast.
     */
    private void createGoogleOrderResult(CommonBean bean) {
        JSONObject jsonObject = new JSONObject();
        try {
            org.json.JSONObject objectId = new org.json.JSONObject(orderInfo.getProductInfo());
            jsonObject.put("productId", objectId.getString("goodsID"));
            jsonObject.put("productType", orderInfo.getIsSub().equals("1") ? "subs" : "inapp");
            jsonObject.put("developerPayload", bean.getData() + "");
            jsonObject.put("offerIdToken", "");
            showLoading();
            SyrerixGooglePay.getInstance().pay(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            showToast(getString(R.string.NAX_text_147));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void sysOrderSearchResult(CloudOrderBean cloudOrderBean) {
        // A zero total clears the rows, shows the empty view and sets isNoData so scrolling cannot
        // request more pages.
        if (cloudOrderBean.getData().getTotal() == 0) {
            orderList.clear();
            adapter.setStateViewEnable(true);
            isNoData = true;
        } else {
            adapter.setStateViewEnable(false);
            // The rows are replaced when either the request or the response is page 1; later pages
            // are appended.
            if (resOrderBean.getPageNum() == 1 || cloudOrderBean.getData().getPageNum() == 1) {
                orderList.clear();
            }
            List<CloudOrderBean.DataBean.ListItemBean> list = formatListProductName(cloudOrderBean.getData().getList());
            orderList.addAll(list);

            // Starts countdowns for the newly added rows and starts the timer if none is running.
            orderCountdown();
            // NotLoading(false) leaves the footer ready for another page; otherwise
            // NotLoading(true) marks the end and isNoMore blocks further requests.
            if (cloudOrderBean.getData().isHasNextPage() && !cloudOrderBean.getData().isIsLastPage()) {
                helper.setTrailingLoadState(new LoadState.NotLoading(false));
            } else {
                helper.setTrailingLoadState(new LoadState.NotLoading(true));
                isNoMore = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks the outcome of a web payment by its order id: only the first item is read, states
     * "1", "2" and "6" count as success and trigger the device command, and any other state or an
     * empty list shows the failure toast.
     */
    private void sysOrderByIdSearchResult(CloudOrderBean msg) {
        //判断是否充值成功
        if (msg.getData().getList() == null || msg.getData().getList().isEmpty()) {
            showToast(getString(R.string.NAX_text_147));
            return;
        }
        String state = msg.getData().getList().get(0).getState();
        if (state.equals("1") || state.equals("2") || state.equals("6")) {
            showToast(getString(R.string.NAX_text_148));
            sendCloudStorageMessage(msg.getData().getList().get(0).getDevicesCode());
            return;
        }
        showToast(getString(R.string.NAX_text_147));
    }

    @Override
    public void onPurchasesUpdated(JSONObject obj) {
        // Posted to the UI thread because it updates views and the adapter; the TimerTask is used
        // only as a Runnable here.
        runOnUiThread(new TimerTask() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void run() {
                saveState("0");
                int code = obj.getIntValue("code");
                hideLoading();
                switch (code) {
                    // 360 is success: the device command is sent for the order at mPosition.
                    case 360:
                        showToast(getString(R.string.NAX_text_148));
                        sendCloudStorageMessage(orderList.get(mPosition).getDevicesCode());
                        // 2 equals PAY_TYPE_PAY_NOW, so the existing row is set to paid in place;
                        // a repurchase creates a new order, so the list is reloaded instead.
                        if (PAY_TYPE == 2) {
                            //立即支付成功，订单状态为已支付
                            orderList.get(mPosition).setState("2");
                            adapter.notifyDataSetChanged();
                        } else {
                            //购买云存储套餐成功，刷新列表
                            getOrderList(true, tabPosition, true);
                        }
                        break;
                    // Failure codes: a repurchase reloads the list without the loader, while a
                    // pay-now failure leaves the rows as they are.
                    case 361:
                    case 362:
                    case 363:
                    case 364:
                        showToast(getString(R.string.NAX_text_147));
                        if (PAY_TYPE == 1) {
                            getOrderList(true, tabPosition, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onAliPayResult(AliPayResult result) {
        // Alipay status "9000" is treated as success; any other status shows the failure toast,
        // and the list is reloaded in both cases.
        if (TextUtils.equals(result.getResultStatus(), "9000")) {
            showToast(getString(R.string.NAX_text_148));
        } else {
            showToast(getString(R.string.NAX_text_147));
        }
        getOrderList(true, tabPosition, true);
        saveState("0");


    }

    /**
     * Order being paid, set by buyAgain or payNow and read by resPayment and
     * createGoogleOrderResult.
     */
    private CloudOrderBean.DataBean.ListItemBean orderInfo;

    /**
     * Starts the payment method chosen in the dialog for orderInfo; an unknown type does nothing.
     * The loader shown here is hidden by onHttpSuccess or onHttpError.
     */
    private void resPayment(String type) {
        String prodId = orderInfo.getProductId();
        switch (type) {
            case "aliPay":
                //支付宝支付
                showLoading();
                presenter.getAliPayInfo(Config.getToken(), prodId, false, orderInfo.getDevicesCode());
                break;
            case "wechatPay":
                //微信支付
                showLoading();
                presenter.getWxPayInfo(Config.getToken(), prodId, false, orderInfo.getDevicesCode());
                break;
            case "googlePay":
                //谷歌支付
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(orderInfo.getProductInfo());
                    // Checks goodsID before the server order is created, so products without it
                    // never reach request 307.
                    if (!jsonObject.has("goodsID")) {
                        showToast(getString(R.string.NAX_text_144));
                        return;
                    }
                    showLoading();
                    presenter.createGoogleOrder(Config.getToken(), prodId, orderInfo.getDevicesCode());
                    // Pending purchases of both product types are queried while the server order
                    // is being created.
                    SyrerixGooglePay.getInstance().queryOldOrder("subs");
                    SyrerixGooglePay.getInstance().queryOldOrder("inapp");
                } catch (Exception e) {
                    hideLoading();
                    showToast(getString(R.string.NAX_text_144));
                    e.printStackTrace();
                }
                break;
        }
    }

    //设置当前支付类型为再次购买
    private void buyAgain(CloudOrderBean.DataBean.ListItemBean listItemBean) {
        orderInfo = listItemBean;
        paymentDialog.show();
        PAY_TYPE = PAY_TYPE_REPURCHASE;
    }

    //设置当前支付类型为立即支付 isSub:是否是订阅商品
    private void payNow(CloudOrderBean.DataBean.ListItemBean listItemBean) {
        orderInfo = listItemBean;
        PAY_TYPE = PAY_TYPE_PAY_NOW;
        final JSONObject jsonObject = new JSONObject();
        try {
            org.json.JSONObject objectId = new org.json.JSONObject(orderInfo.getProductInfo());
            if (!objectId.has("goodsID")) {
                showToast(getString(R.string.NAX_text_147));
                return;
            }
            jsonObject.put("productId", objectId.getString("goodsID"));
            jsonObject.put("productType", orderInfo.getIsSub().equals("1") ? "subs" : "inapp");
            jsonObject.put("developerPayload", orderInfo.getId());
            jsonObject.put("offerIdToken", "");
            showLoading();
            SyrerixGooglePay.getInstance().pay(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            showToast(getString(R.string.NAX_text_147));
        }
    }

    /**
     * Requests the first 20 listed products with the given name; myConditionBean is a reused
     * field, so each call overwrites its earlier values.
     */
    private void reqProductInfo(String prodName) {
        //请求商品列表
        final ReqProInfoBean reqProInfoBean = new ReqProInfoBean();
        reqProInfoBean.setPageNum(1);
        reqProInfoBean.setPageSize(20);
        myConditionBean.setApp("android");
        myConditionBean.setShelfState("1");
        myConditionBean.setProductName(prodName);
        reqProInfoBean.setCondition(myConditionBean);
        presenter.productInfoSearch(Config.getToken(), reqProInfoBean);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void getOrderList(boolean showDialog, int index, boolean isClear) {
        if (showDialog) {
            showLoading();
        }
        isNoData = false;
        isNoMore = false;
        isLoadData = true;
        if (!orderList.isEmpty() && isClear) {
            orderList.clear();
            adapter.notifyDataSetChanged();
        }

        helper.setTrailingLoadState(LoadState.None.INSTANCE);
        resetPages(index);
        presenter.sysOrderSearch(Config.getToken(), resOrderBean);
    }

    private boolean canLoadMore() {
        // Load-more is allowed only when no refresh or page load is running and neither the last
        // page nor an empty result has been seen.
        return !swipeRefreshLayout.isRefreshing() && !isNoMore && !isLoadMore && !isNoData;
    }

    private void nextPage() {
        // The page number is raised before the request; onHttpError lowers it again if this page
        // fails.
        resOrderBean.setPageNum(resOrderBean.getPageNum() + 1);
        presenter.sysOrderSearch(Config.getToken(), resOrderBean);
    }

    @Override
    public void onHttpError(int errorCode, String message, Object o) {
        super.onHttpError(errorCode, message, o);
        isLoadMore = false;
        isLoadData = false;
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
        // A failed page after the first rolls back, e.g. page 3 failing sets the number back to 2
        // and shows the footer error, so a retry asks for page 3 again.
        if (errorCode == 311 && resOrderBean.getPageNum() > 1) {
            helper.setTrailingLoadState(new LoadState.Error(new Throwable()));
            resOrderBean.setPageNum(resOrderBean.getPageNum() - 1);
        }
    }

    private void resetPages(int index) {
        // The query objects are created on the first load and reused for every later tab and page.
        if (resOrderBean == null) {
            resOrderBean = new ReqOrderBean();
            conditionBean = new ReqOrderConditionBean();
        }
        // The tab index picks the state filter, e.g. tab 2 lists only state "0" orders.
        conditionBean.setState(resStates[index]);
        conditionBean.setDevicesCode(deviceBean.getDevicesCode());

        resOrderBean.setPageNum(1);
        resOrderBean.setPageSize(20);
        resOrderBean.setCondition(conditionBean);
    }

    @Override
    public void onClick(View view, int position) {
        if (view.getId() == R.id.ll_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and dropping queued messages keeps orderCountdown from running after
        // the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
            adapter = null;
        }
        if (helper != null) {
            helper = null;
        }
    }

    private void startTimer() {
        // An existing timer is cancelled first so two timers never tick together.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // First tick after one second, then every second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MESSAGE_TYPE_UPDATE_ORDER_COUNT);
            }
        }, 1000, 1000);
    }

    /**
     * Set only when onStop cancels a running timer; it is not cleared, so every later resume
     * recomputes the countdowns and restarts the timer.
     */
    private boolean isStopTimer = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isStopTimer) {
            orderCountdown();
            startTimer();
        }

        // Returning from the web payment page: the order is checked by id and the current tab
        // reloads without clearing.
        if(isGoToPay){
            isGoToPay = false;
            if (reqOrderBean == null) {
                reqOrderBean = new ReqOrderBean();
                reqOrderBean.setPageNum(1);
                reqOrderBean.setPageSize(2);
                reqConditionBean = new ReqOrderConditionBean();
            }
            reqConditionBean.setId(lakalaPayResultBean.getData().getOrderId());
            reqOrderBean.setCondition(reqConditionBean);

            presenter.sysOrderByIdSearch(Config.getToken(), reqOrderBean);
            getOrderList(true, tabPosition, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
            isStopTimer = true;
        }
    }

    private int windowFocusChangedCount;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus change loads the list, always tab 0 with rows cleared; later
        // changes return here.
        if (windowFocusChangedCount > 0) return;
        windowFocusChangedCount++;
        getOrderList(true, 0, true);
    }

    //向云发送激活或开通云存储命令
    private void sendCloudStorageMessage(String devId) {
        showLoading();
        if (devicePresenter == null) {
            devicePresenter = new DevicePresenter(this);
        }
        MQTTTools.sendCommand221(devicePresenter, devId, 1);
    }
}
