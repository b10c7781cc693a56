/*
 * Presents a non-cyclic wheel of labels at the bottom of the screen and returns the chosen item's
 * id and label to a callback. The constructor only stores the items and listener. onCreate copies
 * each label, in item order, into a list that backs the wheel adapter, so the wheel position
 * doubles as an index into items. Confirm reads that position, calls the listener and dismisses;
 * cancel only dismisses.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.syrerix.home.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPickerDialog extends Dialog {

    private WheelView wheelPicker;
    private TextView btnCancel;
    private TextView btnConfirm;

    public interface OnItemSelectedListener {
        void onItemSelected(String id, String selectedValue);
    }

    private List<Item> items;
    private OnItemSelectedListener listener;

    /**
     * Pairs a key handed back to the caller (id) with the label shown on the wheel (value).
     */
    public static class Item {
        public String id;
        public String value;

        public Item(String id, String value) {
            this.id = id;
            this.value = value;
        }
    }

    public CustomPickerDialog(Context context, List<Item> items, OnItemSelectedListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_custom_picker);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        btnCancel = findViewById(R.id.btnCancel);
        wheelPicker = findViewById(R.id.wheelPicker);
        btnConfirm = findViewById(R.id.btn_confirm);

        wheelPicker.setCyclic(false); // 设置 WheelPicker 不可以循环滑动

        // 构造 WheelAdapter
        List<String> values = new ArrayList<>();
        // Order is preserved, so wheel position n shows items.get(n).value; e.g. items
        // [("a","Red"),("b","Blue")] put "Blue" at position 1.
        for (Item item : items) {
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

        // 设置 取消 按钮点击事件
        btnCancel.setOnClickListener(v -> dismiss());

        // 设置 确定 按钮点击事件
        btnConfirm.setOnClickListener(v -> {
            int currentItemIndex = wheelPicker.getCurrentItem(); // 获取当前选中项的位置索引
            // Relies on the position-to-index match above; items must be non-empty when confirm is
            // tapped, since otherwise there is no entry to fetch.
            Item selectedItem = items.get(currentItemIndex); // 获取选中的 Item 对象
            if (listener != null) {
                listener.onItemSelected(selectedItem.id, selectedItem.value); // 调用回调函数
            }
            dismiss(); // 关闭对话框
        });
    }

    /**
     * wheelPicker is assigned in onCreate, so call this only after the dialog has been shown;
     * index follows the same order as items.
     */
    public void setWheelPickerCurrentItem(int index) {
        wheelPicker.setCurrentItem(index);
    }
}
