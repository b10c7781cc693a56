/*
 * Binds cloud-storage order records to item_cloud_order cards, showing creation time, order id,
 * device code, amount, order type, status and package name. The amount field is chosen by matching
 * the order id and order type against payment-channel keywords. formatOrdState maps state strings
 * "0" to "7" onto a label, icon and color. The operate button is hidden for state "0"; otherwise
 * it forwards the holder, position and item to an optional child-click listener.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.google.gson.Gson;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.CloudOrderBean;
import com.syrerix.home.bean.ProductNameBean;
import com.syrerix.home.common.util.ProductInfoUtil;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.common.view.MyMixTextView;

import java.util.List;

public class CloudOrderAdapter extends NaxBaseQuickAdapter<CloudOrderBean.DataBean.ListItemBean, QuickViewHolder> {
    private final Context context;
    private final List<CloudOrderBean.DataBean.ListItemBean> list;
    private final Gson gson;

    public CloudOrderAdapter(@NonNull List<CloudOrderBean.DataBean.ListItemBean> list, Context context, Gson gson) {
        super(list);
        this.list = list;
        this.context = context;
        this.gson = gson;
    }

    /**
     * Null until set; while null, taps on the operate button are ignored.
     */
    private OnAdapterViewChildClickListener childListener;

    public interface OnAdapterViewChildClickListener {
        public void onAdapterViewChildClick(QuickViewHolder holder, int position, CloudOrderBean.DataBean.ListItemBean data, View v);
    }

    public void setOnAdapterViewChildClickListener(OnAdapterViewChildClickListener listener) {
        childListener = listener;
    }

    @SuppressLint({"SetTextI18n", "RecyclerView"})
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable CloudOrderBean.DataBean.ListItemBean item) {
        TextView tvPkg=(TextView)holder.getView(R.id.tv_ord_pkg);
        TextView tvTime = (TextView) holder.getView(R.id.tv_ord_time);
        MyMixTextView tvNumber = (MyMixTextView) holder.getView(R.id.tv_ord_number);
        TextView tvDeviceId = (TextView) holder.getView(R.id.tv_ord_device_id);
        TextView tvAmount = (TextView) holder.getView(R.id.tv_ord_amount);
        TextView tvAmount2 = (TextView) holder.getView(R.id.tv_ord_amount_title);
        TextView tvStatus = (TextView) holder.getView(R.id.tv_ord_status);
        ImageView ivStatus = (ImageView) holder.getView(R.id.iv_ord_status);
        TextView tvPayTime = (TextView) holder.getView(R.id.tv_ord_pay_time);
        TextView tvAmountType = (TextView) holder.getView(R.id.tv_ord_type);
        // Shows a label, a space, then the creation timestamp formatted by Utils in mode 0.
        tvTime.setText(context.getString(R.string.historyOrder_fileDuration) + " " + Utils.transformTimestampToDate(item.getCreateTime(), 0));
        final CloudOrderBean.DataBean.ListItemBean orderItemBean = item;
        // setAdaptiveText is posted, so it runs after this bind finishes on the UI thread, which
        // gives the view a chance to be measured first.
        tvNumber.post(new Runnable() {
            @Override
            public void run() {
                tvNumber.setAdaptiveText(context.getString(R.string.historyOrder_orderReference) + item.getId());
            }
        });
        tvDeviceId.setText(context.getString(R.string.NAX_text_46) + " " + item.getDevicesCode());
        String amount = context.getString(R.string.NAX_text_92) + ": ";
        // The order of these checks decides the amount. An id containing "paypal" uses the USD
        // amount even if its order type contains "google". The "apple" id check comes before the
        // order-type check. Every other order falls back to getOrderAmount.
        if (item.getId().contains("paypal")) {
            amount += item.getOrderAmountUsd();
        } else if (item.getId().contains("apple")) {
            amount += item.getOrderAmountApple();
        }else if (item.getOrderType().contains("google")){
            amount += item.getOrderAmountUsd();
        } else {
            amount += item.getOrderAmount();
        }

        tvAmount.setText(amount);
        // The same amount text goes into both the amount view and the amount title view.
        tvAmount2.setText(amount);
        formatOrdState(item, tvStatus, ivStatus, tvPayTime);
        Button btnOperate = (Button) holder.getView(R.id.btn_ord_operate);
        tvAmountType.setText(item.getOrderType());
        // The button is reset to VISIBLE with the same label on every bind, so a recycled holder
        // that was hidden for a state "0" order shows the button again for other states.
        btnOperate.setVisibility(View.VISIBLE);
        btnOperate.setText(context.getString(R.string.NAX_text_93));
        if (item.getState().equals("0")) {
            btnOperate.setVisibility(View.GONE);
        }
        holder.getView(R.id.btn_ord_operate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childListener != null) {
                    childListener.onAdapterViewChildClick(holder, position, orderItemBean, view);
                }
            }
        });

        // A null product lookup ends binding here. By then every other field and the click handler
        // are already set, so tvPkg is the only view left unset.
        ProductNameBean productNameBean = ProductInfoUtil.Build().formatProduct(item.getLanguage());
        if (productNameBean == null) {
            return;
        }
        tvPkg.setText(context.getString(R.string.historyOrder_packageName) + " " + productNameBean.getName());
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cloud_order, parent, false);
        return new QuickViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    private void formatOrdState(CloudOrderBean.DataBean.ListItemBean bean, TextView tvStatus, ImageView ivStatus, TextView tvPayTime) {
        ivStatus.setImageResource(R.mipmap.ord_cloud_status2);
        tvStatus.setTextColor(Color.rgb(35, 110, 255));
        tvPayTime.setVisibility(View.GONE);
        String state = bean.getState();
        String v = "";

        switch (state) {
            // State "0" turns the status and pay time red and shows the pay-time view. The
            // countdown text is written only when it is not empty.
            case "0":
                v = context.getString(R.string.NAX_text_143);
                ivStatus.setImageResource(R.mipmap.ord_cloud_status1);
                if (!TextUtils.isEmpty(bean.getCountdown())) {
                    tvPayTime.setText(" " + bean.getCountdown());
                }
                tvStatus.setTextColor(Color.RED);
                tvPayTime.setTextColor(Color.RED);
                tvPayTime.setVisibility(View.VISIBLE);
                break;
            case "1":
                v = context.getString(R.string.NAX_text_267);
                break;
            case "2":
                v = context.getString(R.string.historyOrder_done);
                break;
            // States "3" and "4" share one label.
            case "3":
            case "4":
                v = context.getString(R.string.NAX_text_268);
                break;
            // States "5", "6" and "7" share the refunded label, the status3 icon and a yellow
            // color.
            case "5":
            case "6":
            case "7":
                v = context.getString(R.string.historyOrder_refunded);
                ivStatus.setImageResource(R.mipmap.ord_cloud_status3);
                tvStatus.setTextColor(Color.rgb(253, 204, 84));
                break;
        }
        tvStatus.setText(v);
    }
}
