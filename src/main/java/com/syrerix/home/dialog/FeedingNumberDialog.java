/*
 * Lets the user pick a feeding count from a bottom-sheet wheel and hands the chosen item's id and
 * label to a callback. The constructors build the item list immediately through initItems,
 * clamping the count to 10..50. onCreate inflates the view, picks a device-specific hint text and
 * fills the non-cyclic wheel from the item labels in order. Confirm dismisses first and then
 * reports the entry at the wheel's current position; the close icon only dismisses.
 * setConfirmBtnText and setWheelPickerCurrentItem touch views assigned in onCreate, so they belong
 * after the dialog is shown.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.syrerix.home.R;

import java.util.ArrayList;
import java.util.List;

public class FeedingNumberDialog extends Dialog implements View.OnClickListener {
    private Button btnConfirm;
    private WheelView wheelPicker;
    private Context context;

    public interface OnItemSelectedListener {
        void onItemSelected(String id, String selectedValue);
    }

    /**
     * Reuses the picker's Item type; position n always holds id "n" and label "n+1".
     */
    private List<CustomPickerDialog.Item> items;
    private final FeedingNumberDialog.OnItemSelectedListener listener;

    /**
     * Compared case-insensitively to choose the hint; it must be non-null, because the comparisons
     * call toUpperCase on it.
     */
    private String deviceType;

    public FeedingNumberDialog(@NonNull Context context, int maxCount, FeedingNumberDialog.OnItemSelectedListener listener, String deviceType) {
        super(context);
        this.context = context;
        this.items = initItems(maxCount);
        this.listener = listener;
        this.deviceType = deviceType;
    }

    /**
     * Behaves the same as passing maxCount 10 to the other constructor.
     */
    public FeedingNumberDialog(@NonNull Context context, FeedingNumberDialog.OnItemSelectedListener listener, String deviceType) {
        super(context);
        this.context = context;
        this.items = initItems(10);
        this.listener = listener;
        this.deviceType = deviceType;
    }

    /**
     * Clamps before building: maxCount 5 gives 10 items, 80 gives 50 items, and 25 gives 25. Each
     * id is zero-based while the label counts from one, e.g. position 0 holds id "0" and label
     * "1".
     */
    private List<CustomPickerDialog.Item> initItems(int maxCount) {
        if (maxCount < 10) {
            maxCount = 10;//最小为10
        }
        if (maxCount > 50) {
            maxCount = 50;//最大为50
        }
        List<CustomPickerDialog.Item> list = new ArrayList<>();
        for (int i = 0; i < maxCount; i++) {
            list.add(new CustomPickerDialog.Item("" + i, "" + (i + 1)));
        }
        return list;
    }

    private boolean isW8Dev(String type) {
        // Uppercasing lets "w8c" match as well as "W8C".
        type = type.toUpperCase();
        return type.equals("W8") || type.equals("W8C");
    }

    private boolean isW9Dev(String type) {
        type = type.toUpperCase();
        return type.equals("W9") || type.equals("W9C") || type.equals("W10") || type.equals("W10C");
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                this.dismiss();
                if (listener != null) {
                    // The wheel position indexes items directly, because the adapter labels were
                    // copied from items in the same order.
                    listener.onItemSelected(items.get(wheelPicker.getCurrentItem()).id, items.get(wheelPicker.getCurrentItem()).value);
                }
                break;
            case R.id.ivClose:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_feeding_number);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM; // 设置在屏幕下方显示
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        ImageView ivClose = findViewById(R.id.ivClose);

        TextView tvHint = findViewById(R.id.tvHint);
        // The W9/W10 family is checked first; any other type keeps whatever hint the layout
        // defines.
        if (isW9Dev(deviceType)) {
            tvHint.setText(context.getString(R.string.NAX_text_756));
        } else if (isW8Dev(deviceType)) {
            tvHint.setText(context.getString(R.string.NAX_text_762));
        }

        ivClose.setOnClickListener(this);
        wheelPicker = findViewById(R.id.wheelPicker);
        wheelPicker.setCyclic(false); // 设置 WheelPicker 不可以循环滑动

        // 构造 WheelAdapter
        List<String> values = new ArrayList<>();
        // Labels are copied in item order so that wheel position and list index stay aligned.
        for (CustomPickerDialog.Item item : items) {
            values.add(item.value);
        }
        WheelAdapter<String> wheelAdapter = new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return values.size();
            }

            @Override
            public String getItem(int index) {
                return values.get(index);
            }

            @Override
            public int indexOf(String item) {
                return values.indexOf(item);
            }
        };
        wheelPicker.setAdapter(wheelAdapter); // 设置 Adapter
    }

    /**
     * btnConfirm is assigned in onCreate, so this must run after the dialog is shown.
     */
    public void setConfirmBtnText(String text) {
        btnConfirm.setText(text);
    }

    /**
     * The index is zero-based: passing 4 preselects the label "5".
     */
    public void setWheelPickerCurrentItem(int index) {
        wheelPicker.setCurrentItem(index);
    }

    public static class Item {
        public String id;
        public String value;

        public Item(String id, String value) {
            this.id = id;
            this.value = value;
        }
    }
}
