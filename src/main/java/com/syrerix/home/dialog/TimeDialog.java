/*
 * Shows a bottom-anchored, full-width sheet with two non-cyclic wheels for picking an hour and a
 * minute, and reports the choice to the listener when confirm is pressed. onCreate binds the
 * views, fills the two string lists and then attaches adapters that read those lists, so the lists
 * must be filled before initData runs. Both wheels index straight into their lists, so a wheel
 * position is also the numeric hour or minute.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.syrerix.home.R;
import com.syrerix.home.bean.TimeDialogBean;
import com.syrerix.home.common.listener.NaxTimeDialogListener;

import java.util.ArrayList;
import java.util.List;

public class TimeDialog extends Dialog implements View.OnClickListener {


    private Button btnCancel, btnConfirm;
    private WheelView wheelView1, wheelView2;

    /**
     * Zero-padded hour labels "00" to "23"; position i holds the text of i, so position 9 maps to
     * "09".
     */
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    private NaxTimeDialogListener listener;

    private Context context;

    public TimeDialog(@NonNull Context context, NaxTimeDialogListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Appends rather than replaces, so it relies on running once per dialog, from onCreate.
     */
    private void setHours() {
        for (int i = 0; i < 24; i++) {
            hours.add((i < 10 ? "0" : "") + i);
        }
    }

    private void setMinutes() {
        for (int i = 0; i < 60; i++) {
            minutes.add((i < 10 ? "0" : "") + i);
        }
    }

    /**
     * Each adapter reads the live list on every call rather than holding a copy. The wheel views
     * must already be bound, which is true once onCreate has assigned them.
     */
    public void initData() {
        WheelAdapter wheelAdapter1 = new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return hours.size();
            }

            @Override
            public String getItem(int index) {
                return hours.get(index);
            }

            @Override
            public int indexOf(String o) {
                return hours.indexOf(o);
            }
        };
        wheelView1.setAdapter(wheelAdapter1);

        WheelAdapter wheelAdapter2 = new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return minutes.size();
            }

            @Override
            public String getItem(int index) {
                return minutes.get(index);
            }

            @Override
            public int indexOf(String o) {
                return minutes.indexOf(o);
            }
        };
        wheelView2.setAdapter(wheelAdapter2);
    }

    @Override
    public void onClick(View v) {
        // Only confirm reports a value; cancel falls through to the dismiss below.
        if (v.getId() == R.id.btnConfirm) {
            if (listener != null) {
                int hIndex = wheelView1.getCurrentItem();
                String strH = hours.get(hIndex);
                int mIndex = wheelView2.getCurrentItem();
                String strM = minutes.get(mIndex);

                // The bean gets the raw wheel positions as hour and minute, and these equal the
                // numeric time because both lists start at zero; for positions 7 and 5 it carries
                // 7, 5, "07" and "05".
                TimeDialogBean timeDialogBean = new TimeDialogBean(hIndex, mIndex);
                timeDialogBean.setStrHour(strH);
                timeDialogBean.setStrMinute(strM);

                listener.onSelected(timeDialogBean);
            }
        }
        // Runs for both buttons, so the dialog closes whether or not a time was sent.
        this.dismiss();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_time);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        wheelView1 = (WheelView) findViewById(R.id.wheelView1);
        wheelView2 = (WheelView) findViewById(R.id.wheelView2);
        wheelView1.setCyclic(false);
        wheelView2.setCyclic(false);

        setHours();
        setMinutes();
        initData();
    }

    /**
     * Must be called after the dialog is shown, because the wheels are null until onCreate assigns
     * them; the bean's hour and minute are used directly as wheel positions.
     */
    public void setTime(TimeDialogBean timeDialogBean) {
        wheelView1.setCurrentItem(timeDialogBean.getHour());
        wheelView2.setCurrentItem(timeDialogBean.getMinute());
    }


}
