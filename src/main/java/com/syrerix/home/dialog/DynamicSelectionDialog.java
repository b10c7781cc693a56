/*
 * Builds a bottom sheet that lists text options at runtime, one row per string, and reports the
 * tapped row's index. onCreate adds each option as a TextView to the option container and inserts
 * a 1-pixel grey separator between consecutive rows. It then colours the preselected row and sets
 * up the title and an optional cancel button. Tapping a row calls the listener with that row's
 * position in options and dismisses the dialog.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syrerix.home.R;

import java.util.List;

public class DynamicSelectionDialog extends Dialog {

    public interface OnSelectedListener {
        void onSelected(int selectIndex);
    }

    private List<String> options;
    private int selectedIndex;
    private OnSelectedListener listener;
    private String title;
    private boolean needCancel;

    /**
     * needCancel controls whether the cancel text is visible. A selectedIndex outside
     * 0..options.size()-1, such as -1, leaves every row black. listener must be non-null, because
     * row taps call it without checking.
     */
    public DynamicSelectionDialog(Context context, boolean needCancel, String title, List<String> options, int selectedIndex, OnSelectedListener listener) {
        super(context);
        this.title = title;
        this.options = options;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        this.needCancel=needCancel;
    }

    private TextView tv_title;
    private TextView tvCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_dynamic_selection);
        tv_title=findViewById(R.id.tvTitle);
        tvCancel=findViewById(R.id.tvCancel);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        ViewGroup container = findViewById(R.id.option_container);
        int colorResId = R.color.SkyBlue;
        // Resolved once before the loop and applied only to the preselected row.
        int color = ContextCompat.getColor(getContext(), colorResId);
        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            TextView optionTextView = new TextView(getContext());
            optionTextView.setText(option);
            optionTextView.setTextSize(16);
            optionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            optionTextView.setGravity(Gravity.CENTER);
            // Both this minimum and the fixed height below are raw pixel values, not
            // density-independent units.
            optionTextView.setMinHeight(80); // Set a minimum height
            optionTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150)); // Set a fixed height
            // Copied into a final local so that each click lambda captures its own row number.
            final int index = i;
            optionTextView.setOnClickListener(v -> {
                listener.onSelected(index);
                dismiss();
            });
            container.addView(optionTextView);

            // No separator follows the last row, so n options produce 2n-1 children; e.g. 3
            // options give option, line, option, line, option.
            if (i < options.size() - 1) {
                View separator = new View(getContext());
                separator.setBackgroundColor(Color.parseColor("#D3D3D3"));
                separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                container.addView(separator);
            }
        }

        // 选项与分隔线交替排列，所以选项在容器中的位置是 index * 2
        if (selectedIndex >= 0 && selectedIndex < options.size()) {
            // With the sequence above, selectedIndex 2 maps to child 4, the third option.
            TextView selectedOption = (TextView) container.getChildAt(selectedIndex * 2);
            selectedOption.setTextColor(color);
        }

        tv_title.setText(title);
        tvCancel.setOnClickListener((view)->dismiss());
        if (needCancel){
            tvCancel.setVisibility(View.VISIBLE);
        }else {
            tvCancel.setVisibility(View.GONE);
        }
    }
}
