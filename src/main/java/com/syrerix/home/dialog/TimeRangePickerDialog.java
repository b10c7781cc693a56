/*
 * Lets the user pick a start hour and an end hour on two wheels that share one list of whole-hour
 * labels, then hands both labels to the listener. The constructor parses an optional "start-end"
 * string and builds the list, and onCreate binds the views and moves each wheel to its parsed
 * value. Cancel calls close on the listener and confirm calls onTimeRangeSelected with the two
 * chosen labels; either way the dialog is dismissed.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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

public class TimeRangePickerDialog extends Dialog {

    /**
     * Callback contract: onTimeRangeSelected receives labels in the "HH:00" form taken from the
     * list, and close is called only from the cancel button.
     */
    public interface OnTimeRangeSelectedListener {
        void onTimeRangeSelected(String startTime, String endTime);

        void close();
    }

    private WheelView leftWheelPicker, rightWheelPicker;
    private TextView btnCancel, btnConfirm;
    private List<String> hoursList;
    private OnTimeRangeSelectedListener listener;

    /**
     * Start and end halves parsed from the constructor string; either can stay null, and then that
     * wheel is not moved in onCreate.
     */
    private String initialLeftTime;
    private String initialRightTime;

    public TimeRangePickerDialog(Context context, String initialTimeRange, OnTimeRangeSelectedListener listener) {
        super(context);
        this.listener = listener;
        String[] initialTimes = null;
        // Requiring indexOf to be greater than zero means the dash cannot be the first character,
        // so "-18:00" is ignored. "08:00-18:00" gives left "08:00" and right "18:00", while
        // "08:00-" yields only a left value because split drops the trailing empty part.
        if (initialTimeRange != null && !initialTimeRange.isEmpty() && initialTimeRange.indexOf("-") > 0) {
            initialTimes = initialTimeRange.split("-");
            this.initialLeftTime = initialTimes[0];
            if (initialTimes.length > 1) {
                this.initialRightTime = initialTimes[1];
            }
        }
        this.hoursList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Labels run "00:00" to "23:00". A parsed time only preselects a wheel if it matches
            // one of these strings exactly; for example, "08:00" sits at position 8.
            hoursList.add(String.format("%02d:00", i));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_range_picker);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // A transparent window background lets the layout's own background and shape show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(layoutParams);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        btnCancel = findViewById(R.id.btnCancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        leftWheelPicker = findViewById(R.id.leftWheelPicker);
        rightWheelPicker = findViewById(R.id.rightWheelPicker);


        WheelAdapter<String> wheelAdapter = new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return hoursList.size();
            }

            @Override
            public String getItem(int index) {
                return hoursList.get(index);
            }

            @Override
            public int indexOf(String o) {
                return hoursList.indexOf(o);
            }
        };

        leftWheelPicker.setAdapter(wheelAdapter);
        // One adapter serves both wheels, which works because it only reads hoursList.
        rightWheelPicker.setAdapter(wheelAdapter);

        if (initialLeftTime != null) {
            leftWheelPicker.setCurrentItem(hoursList.indexOf(initialLeftTime));
        }
        if (initialRightTime != null) {
            rightWheelPicker.setCurrentItem(hoursList.indexOf(initialRightTime));
        }

        leftWheelPicker.setCyclic(false);
        rightWheelPicker.setCyclic(false);

        rightWheelPicker.setLineSpacingMultiplier(2.1f);
        leftWheelPicker.setLineSpacingMultiplier(2.1f);


        Log.e("TimeRangePickerDialog", "onCreate: " + hoursList.indexOf(initialLeftTime) + " " + hoursList.indexOf(initialRightTime));
        btnCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.close();
            }
            dismiss();
        });

        btnConfirm.setOnClickListener(v -> {
            // Wheel positions map straight back to labels through hoursList, the same list the
            // adapter shows.
            String startTime = hoursList.get(leftWheelPicker.getCurrentItem());
            String endTime = hoursList.get(rightWheelPicker.getCurrentItem());
            if (listener != null) {
                listener.onTimeRangeSelected(startTime, endTime);
            }
            dismiss();
        });
    }
}
