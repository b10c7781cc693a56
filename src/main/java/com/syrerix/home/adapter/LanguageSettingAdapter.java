/*
 * Shows the selectable app languages, each row with its language name and a checkbox icon that
 * appears only for beans flagged as selected. Taps are not handled in this class, and the
 * selection state comes entirely from the beans.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.LanguageSettingBean;

import java.util.List;

public class LanguageSettingAdapter extends NaxBaseQuickAdapter<LanguageSettingBean, QuickViewHolder> {

    public LanguageSettingAdapter(@NonNull List<LanguageSettingBean> data, Context context) {
        super(data);
    }

    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable LanguageSettingBean model) {
        TextView tvLanguage = holder.getView(R.id.tvLanguage);
        ImageView ivCheckbox = holder.getView(R.id.ivCheckbox);
        tvLanguage.setText(model.getLanguage());
        // INVISIBLE instead of GONE keeps the icon's space, so the row layout does not shift when
        // the selection moves between languages.
        ivCheckbox.setVisibility(model.isSelect() ? View.VISIBLE : View.INVISIBLE);
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_system_language, parent, false);
        return new QuickViewHolder(view);
    }
}
