/*
 * Binds purchasable cloud-storage packages to item_cloud_storage_pgk cards, marking the selected
 * one by its background and showing its name, validity text, price and a per-day price. The name
 * and validity text come from ProductInfoUtil. The day count is read from the package's
 * productInfo JSON. The per-day price uses either the raw price or the store price in micros,
 * depending on region and whether a formatted price exists. formatCeilToTwoDecimals rounds that
 * result up to three decimals.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.google.gson.Gson;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.CloudPackageBean;
import com.syrerix.home.bean.ProductNameBean;
import com.syrerix.home.common.util.ProductInfoUtil;
import com.syrerix.home.common.util.SysLanguageHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONObject;

public class CloudPackageAdapter extends NaxBaseQuickAdapter<CloudPackageBean.DataBean.PackageBean, QuickViewHolder> {
    private final Context context;
    private final Gson gson;
    private final SysLanguageHelper sysLanguageHelper = new SysLanguageHelper();

    public CloudPackageAdapter(@NonNull List<? extends CloudPackageBean.DataBean.PackageBean> list, Context context, Gson gson) {
        super(list);
        this.context = context;
        this.gson = gson;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable CloudPackageBean.DataBean.PackageBean item) {
        LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.llItemCloudPkg);
        // Both backgrounds are set explicitly because holders are recycled between selected and
        // unselected packages.
        if (item.isSelect()) {
            itemLayout.setBackgroundResource(R.drawable.nax_shape_item_cloud_pkg_on);
        } else {
            itemLayout.setBackgroundResource(R.drawable.nax_shape_item_cloud_pkg_off);
        }
        TextView tvName = (TextView) holder.getView(R.id.tvCloudPackageName);
        TextView tvPriceTip = (TextView) holder.getView(R.id.tvCloudPriceTip);
        TextView tvValidTime = (TextView) holder.getView(R.id.tvCloudValidTime);
        TextView tvSymbol = (TextView) holder.getView(R.id.tvSymbol);
        TextView tvPrice = (TextView) holder.getView(R.id.tvCloudPackagePrice);
        // The language string is shown first as a fallback. If the product lookup below returns
        // null, it stays as the name and the validity and price views are left as they were.
        tvName.setText(item.getLanguage());
        // The yuan sign is shown only when SysLanguageHelper reports China; elsewhere the symbol
        // is blank.
        tvSymbol.setText(sysLanguageHelper.inChina(context) ? "￥" : "");

        ProductNameBean productNameBean = ProductInfoUtil.Build().formatProduct(item);
        if (productNameBean == null) {
            return;
        }
        tvName.setText(productNameBean.getDesc());
        tvValidTime.setText(productNameBean.getTitleText());
        tvPrice.setText(item.getPrice() + "");

        // days stays 1 when productInfo has no "days" key or fails to parse, because the exception
        // is swallowed. The price is then shown per single day.
        int days = 1;
        try {
            JSONObject json = new JSONObject(item.getProductInfo());
            if (json.has("days")) {
                days = json.getInt("days");
            }
        } catch (Exception e) {
        }
        // Example: a price of 300000 with 30 days gives 300000 / 100000 = 3.0, then 3.0 / 30 =
        // 0.1, shown as "0.100/" followed by the day string.
        if (sysLanguageHelper.inChina(context) || TextUtils.isEmpty(item.getFormattedPrice())) {
            tvPriceTip.setText(formatCeilToTwoDecimals(Double.parseDouble(String.valueOf(item.getPrice())) / 100000d / days) + "/" + context.getString(R.string.day));
        } else {
            // Outside China, the store's formatted price replaces the raw price set above.
            tvPrice.setText(item.getFormattedPrice());
            // Micros are converted to units before dividing by days: 12345678 / 1000000 = 12.345678,
            // then 12.345678 / 30 = 0.4115..., shown as "0.412".
            tvPriceTip.setText(formatCeilToTwoDecimals((double) item.getPriceAmountMicros() / 1000000d / days) + "/" + context.getString(R.string.day));
        }
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cloud_storage_pgk, parent, false);
        return new QuickViewHolder(view);
    }

    private void setPrice(CloudPackageBean.DataBean.PackageBean bean, TextView price, TextView origPrice) {
        try {
            origPrice.setText("" + bean.getOrigPrice());
            price.setText("" + bean.getPrice());
            origPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressLint("DefaultLocale")
    public String formatCeilToTwoDecimals(double value) {
        // The value goes through String.valueOf so BigDecimal sees its shortest decimal form. new
        // BigDecimal(0.1) holds a slightly larger binary value, which UP rounding would turn into
        // 0.101 instead of 0.100.
        BigDecimal bd = new BigDecimal(String.valueOf(value));
        // UP rounds away from zero at the third decimal: 0.4115 becomes 0.412 and 2.0001 becomes
        // 2.001. String.format then prints three digits in the default locale.
        bd = bd.setScale(3, RoundingMode.UP);
        return String.format("%.3f", bd);
    }
}
