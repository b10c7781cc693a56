/*
 * Screen that either creates a new feeding-plan entry or edits one entry of a plan list passed in
 * the intent, then sends the whole list to a device. The `index` extra decides which bean every
 * handler changes: `myPlantableBean` when it is negative, `plantableBeans.get(index)` otherwise.
 * The user picks an hour and minute on two wheels, a weekday pattern in FeedingPlanCycleActivity
 * and a number in FeedingNumberDialog. On confirm, `commit` shifts the hour by the time zone
 * offset and `setPlan` sends the list over MQTT. The screen finishes with RESULT_OK only when a
 * matching device update event arrives.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.util.FeedingPlanUtils;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.dialog.FeedingNumberDialog;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FeedingPlanCreateActivity extends BaseActivity {
    /**
     * Created in initData and created again in setPlan if it is still null.
     */
    private DevicePresenter devicePresenter;
    private LinearLayout ll_plan_cycle;
    private LinearLayout llPlanNumber;
    private LinearLayout llBack;
    private TextView tvPlanCycle;
    private TextView tvPlanNumber;
    private TextView tv_title;
    private Button btnConfirm;
    private WheelView wheelView1;
    private WheelView wheelView2;
    /**
     * Two-digit labels "00".."23", filled by setHours in initView. A wheel position therefore
     * equals the hour number, which lets initData select an item with Integer.parseInt of the hour
     * text.
     */
    private final List<String> hours = new ArrayList<>();
    /**
     * Two-digit labels "00".."59", filled the same way so a wheel position equals the minute.
     */
    private final List<String> minutes = new ArrayList<>();
    /**
     * Every plan entry received in the "data" extra, parsed from JSON strings. In edit mode the
     * entry at `index` is changed in place.
     */
    private final List<WebSocketBean.PlanFeedBean.PlantableBean> plantableBeans = new ArrayList<>();
    /**
     * Negative means a new entry is being created. Zero or more is the position of the entry being
     * edited in plantableBeans.
     */
    private int index = -1;
    private DeviceListBean.DeviceDataBean deviceBean;
    /**
     * The entry being built in create mode; it stays null in edit mode.
     */
    private WebSocketBean.PlanFeedBean.PlantableBean myPlantableBean;
    private FeedingPlanUtils feedingPlanUtils;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_feeding_plan_create;
    }

    @Override
    public void initData() {
        // Uses btnConfirm, tv_title and both wheels, so initView must already have found the views
        // and filled the hour and minute lists.
        buildDialog();
        feedingPlanUtils = new FeedingPlanUtils();
        devicePresenter = new DevicePresenter(this);

        Intent intent = getIntent();
        deviceBean = (DeviceListBean.DeviceDataBean) intent.getSerializableExtra("device");
        index = intent.getIntExtra("index", -1);
        // In edit mode the confirm button text and the title change. Otherwise they keep the title
        // set in initView.
        if (index >= 0) {
            btnConfirm.setText(getString(R.string.ADD_finish));
            tv_title.setText(getString(R.string.NAX_text_22));
        }
        ArrayList<String> stringArray = intent.getStringArrayListExtra("data");
        if (stringArray != null) {
            for (String s : stringArray) {
                WebSocketBean.PlanFeedBean.PlantableBean bean = GsonUtil.get().fromJson(s, WebSocketBean.PlanFeedBean.PlantableBean.class);
                plantableBeans.add(bean);
            }
        }


        // Both adapters read the live lists, so the wheels show whatever setHours and setMinutes
        // added.
        WheelAdapter<String> hoursAdapter = new WheelAdapter<String>() {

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
        wheelView1.setAdapter(hoursAdapter);

        WheelAdapter<String> minuteAdapter = new WheelAdapter<String>() {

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
        wheelView2.setAdapter(minuteAdapter);
        if (index < 0) {
            // A new entry starts with no weekday selected ("0000000"), a measure of 2, sta 1 and
            // the current local time.
            myPlantableBean = new WebSocketBean.PlanFeedBean.PlantableBean();
            myPlantableBean.setRealDate("0000000");
            myPlantableBean.setDate("0000000");
            String datetime = Utils.getCurrentDate(true);
            // Assuming the date string ends in "HH:mm:ss", this keeps "HH:mm". For example
            // "…14:05:33" gives "14:05", which is stored as "140500".
            String realTime = datetime.substring(datetime.length() - 8, datetime.length() - 3);
            myPlantableBean.setRealTime(realTime.replace(":", "") + "00");
            myPlantableBean.setMeasure(2);
            myPlantableBean.setSta(1);

            String plantableHours = myPlantableBean.getRealTime().substring(0, 2);
            String plantableMinutes = myPlantableBean.getRealTime().substring(2, 4);
            // RealTime is "HHmmss", so characters 0–1 and 2–3 are the wheel positions for hour and
            // minute.
            wheelView1.setCurrentItem(Integer.parseInt(plantableHours));
            wheelView2.setCurrentItem(Integer.parseInt(plantableMinutes));

            updatePlanCycle(myPlantableBean.getRealDate());
            updatePlanNumber(myPlantableBean.getMeasure());
        } else {
            String plantableHours = plantableBeans.get(index).getRealTime().substring(0, 2);
            String plantableMinutes = plantableBeans.get(index).getRealTime().substring(2, 4);
            wheelView1.setCurrentItem(Integer.parseInt(plantableHours));
            wheelView2.setCurrentItem(Integer.parseInt(plantableMinutes));

            // Date is the working weekday pattern that the cycle screen and commit read. It is
            // seeded from realDate so editing starts from the stored pattern.
            plantableBeans.get(index).setDate(plantableBeans.get(index).getRealDate());
            updatePlanCycle(plantableBeans.get(index).getRealDate());
            updatePlanNumber(plantableBeans.get(index).getMeasure());

        }

    }

    @Override
    public void initListener() {
        ll_plan_cycle.setOnClickListener(this);
        llPlanNumber.setOnClickListener(this);
        llBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // The cycle screen returns a seven-character "weeks" string. It replaces the current
        // bean's date and refreshes the label.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        //获取回传中的数据
                        String weeks = result.getData().getStringExtra("weeks");
                        if (index < 0) {
                            myPlantableBean.setDate(weeks);
                        } else {
                            plantableBeans.get(index).setDate(weeks);
                        }
                        updatePlanCycle(weeks);
                    }
                });

    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        ll_plan_cycle = (LinearLayout) findViewById(R.id.llPlanCycle);
        llPlanNumber = (LinearLayout) findViewById(R.id.llPlanNumber);
        tvPlanCycle = (TextView) findViewById(R.id.tvPlanCycle);
        tvPlanNumber = (TextView) findViewById(R.id.tvPlanNumber);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.NAX_text_382));
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        wheelView1 = (WheelView) findViewById(R.id.wheelView1);
        wheelView2 = (WheelView) findViewById(R.id.wheelView2);
        wheelView1.setCyclic(false);
        wheelView2.setCyclic(false);
        setHours();
        setMinutes();
    }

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

    private ActivityResultLauncher launcher;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnConfirm:
                commit();
                break;
            case R.id.llPlanCycle:
                // The date passed here is the current working pattern, so the cycle screen opens
                // with those weekdays already ticked.
                if (canStartLauncher("FeedingPlanCycleActivity")) {
                    Intent intent = new Intent(mContext, FeedingPlanCycleActivity.class);
                    if (index < 0) {
                        intent.putExtra("date", myPlantableBean.getDate());
                    } else {
                        intent.putExtra("date", plantableBeans.get(index).getDate());
                    }
                    launcher.launch(intent);
                }
                break;
            case R.id.llPlanNumber:
                int _index = index;
                int weekNumber;
                if (_index < 0) {
                    weekNumber = myPlantableBean.getMeasure();
                } else {
                    weekNumber = plantableBeans.get(_index).getMeasure();
                }
                // The dialog wheel is zero-based while measure starts at 1, so a measure of 2
                // selects wheel item 1.
                showPickerDialog(weekNumber - 1);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void commit() {
        // A new list holding the same bean objects, so changes to `result` also change the beans
        // in plantableBeans.
        List<WebSocketBean.PlanFeedBean.PlantableBean> selectList = new ArrayList<>(plantableBeans);
        WebSocketBean.PlanFeedBean.PlantableBean result;
        // The wheel selections are formatted as "HHmm00". For example, positions 7 and 30 give
        // "073000".
        String s = hours.get(wheelView1.getCurrentItem()) + minutes.get(wheelView2.getCurrentItem()) + "00";
        if (index < 0) {
            myPlantableBean.setTime(s);
            selectList.add(myPlantableBean);
            result = selectList.get(selectList.size() - 1);
        } else {
            selectList.get(index).setTime(s);
            result = selectList.get(index);
        }

        // Shift the chosen hour by the time zone offset; weekdays move along when the hour wraps past midnight
        int hourDiff = feedingPlanUtils.getTimeZone();
        String realTime = result.getTime();
        String realHours = realTime.substring(0, 2);
        String realMinutes = realTime.substring(2);
        // Weekdays are moved only when at least one day is set. An empty or null date, or
        // "0000000", leaves the date alone.
        boolean containsNumberOne = false;
        if (TextUtils.isEmpty(result.getDate())) {
            containsNumberOne = false;
        } else {
            containsNumberOne = result.getDate().contains("1");
        }
        // Keeps the user's pattern so it can be restored after sending.
        String localDate = result.getDate();
        int currentHour = Integer.parseInt(realHours);
        // Example: with hour 02 and an offset of 8, the target is -6. That becomes 18 and the
        // weekday pattern moves back one day. With hour 20 and an offset of -5, the target is 25.
        // That becomes 01 and the pattern moves forward.
        int targetHour = currentHour - hourDiff;
        if (targetHour > 23) {
            if (containsNumberOne) {
                String nextWeeks = feedingPlanUtils.nextWeeks(result.getDate());
                result.setDate(nextWeeks);
            }
            targetHour = targetHour - 24;
        } else if (targetHour < 0) {
            if (containsNumberOne) {
                String previousWeeks = feedingPlanUtils.previousWeeks(result.getDate());
                result.setDate(previousWeeks);
            }
            targetHour = targetHour + 24;
        }
        // Pads to two digits, so 5 becomes "05". This local variable hides the `hours` field for
        // the rest of the method.
        String hours = (targetHour >= 10 ? targetHour : "0" + targetHour) + "";
        realTime = hours + realMinutes;
        result.setTime(realTime);
        // Marks the edited entry so removeTheSametime keeps it while dropping unselected entries
        // that now have the same time.
        result.setSelected(true);
        if (index < 0) {
            selectList.set(selectList.size() - 1, result);
        } else {
            selectList.set(index, result);
        }
        setPlan(selectList, result.getTime());
        // Restores the unshifted weekday pattern on the bean after the shifted one has been sent.
        // The time stays shifted.
        result.setDate(localDate);

    }

    /*
     * Removes the unselected entries that have the given time.
     */
    private List<WebSocketBean.PlanFeedBean.PlantableBean> removeTheSametime(List<WebSocketBean.PlanFeedBean.PlantableBean> selectList, String time) {
        // Changes the list it is given and returns that same list. Entries at the given time that
        // are marked selected stay.
        Iterator<WebSocketBean.PlanFeedBean.PlantableBean> iterator = selectList.iterator();
        while (iterator.hasNext()) {
            WebSocketBean.PlanFeedBean.PlantableBean bean = iterator.next();
            if (bean.getTime().equals(time) && !bean.isSelected()) {
                iterator.remove();
            }
        }
        return selectList;
    }

    /**
     * Shows a loading indicator that onHttpError or onHttpSuccess hides.
     */
    private void setPlan(List<WebSocketBean.PlanFeedBean.PlantableBean> selectList, String time) {
        showLoading();
        List<WebSocketBean.PlanFeedBean.PlantableBean> bs = removeTheSametime(selectList, time);
        JSONObject jsonObject = feedingPlanUtils.formatPlanData(bs);
        // If formatPlanData returns null, an empty JSON object is sent instead.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        if (devicePresenter == null) {
            devicePresenter = new DevicePresenter(this);
        }
        MQTTTools.sendCommand252(devicePresenter, deviceBean.getDevicesCode(), jsonObject);
    }

    @Override
    public void onClick(View device_detail, int position) {

    }

    @Override
    public void onHttpError(int code, String message, Object object) {
        super.onHttpError(code, message, object);
        hideLoading();
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    @Override
    public void onHttpSuccess(int code, Message msg) {
        super.onHttpSuccess(code, msg);
        hideLoading();
        // On success code 114, the plain loading indicator is swapped for a progress dialog. That
        // dialog is dismissed by the device event or the timeout event in EventBus.
        if (code == 114) {
            showProgressDialog(getString(R.string.view_video_ap_45));
        }
    }

    @Override
    public void EventBus(AnyEventType type) {
        super.EventBus(type);
        // Events without a payload are ignored before the command is checked.
        if (type.getObj() == null) {
            return;
        }
        switch (type.getCmd()) {
            case "event_mqttUpdateDevInfo":
                dismissProgressDialog();
                WebSocketBean bean = (WebSocketBean) type.getObj();
                // Updates for other devices are ignored. The progress dialog has already been
                // dismissed at this point.
                if (!bean.getDevicesCode().equals(deviceBean.getDevicesCode())) {
                    return;
                }
                int code = bean.getCode();
                // Only a device update with code 252 confirms the plan. The screen then returns
                // RESULT_OK to its caller and closes.
                if (code == 252) {
                    setResult(RESULT_OK);
                    showToast(getString(R.string.NAX_text_239));
                    finish();
                }
                break;
            case "event_loading_timeout":
                dismissProgressDialog();
                // A timeout shows a toast only when msg_id is 15000. Any other timeout only
                // dismisses the dialog.
                if (type.msg_id == 15000) {
                    showToast(getString(R.string.view_video_ap_46));
                }
                break;
        }
    }

    private void showPickerDialog(int weekNumber) {
        FeedingNumberDialog.OnItemSelectedListener onItemSelectedListener = new FeedingNumberDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String name, String value) {
                // The chosen value is parsed as an int and stored as the measure of whichever bean
                // `index` selects.
                if (index < 0) {
                    myPlantableBean.setMeasure(Integer.parseInt(value));
                } else {
                    plantableBeans.get(index).setMeasure(Integer.parseInt(value));
                }
                updatePlanNumber(Integer.parseInt(value));
            }
        };
        FeedingNumberDialog datePickerDialog = new FeedingNumberDialog(mContext, 10, onItemSelectedListener, deviceBean.getDevicesType());
        datePickerDialog.show();
        // Called after show(), with the zero-based wheel position computed in onClick.
        datePickerDialog.setWheelPickerCurrentItem(weekNumber);
        datePickerDialog.setConfirmBtnText(getString(R.string.setTing_save));
    }

    /**
     * Turns a weekday string into label text. Position i set to "1" adds the label for day i, and
     * only positions 0–6 have labels. For example, "1010000" shows the labels for positions 0 and
     * 2 separated by a comma. A null string or one with no "1" gets one fixed label, and "1111111"
     * gets another.
     */
    private void updatePlanCycle(String replace) {
        if (replace == null || !replace.contains("1")) {
            tvPlanCycle.setText(getString(R.string.NAX_text_385));
            return;
        }

        if (replace.equals("1111111")) {
            tvPlanCycle.setText(getString(R.string.NAX_text_384));
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < replace.length(); i++) {
            String substring = replace.substring(i, i + 1);
            if (substring.equals("1")) {
                switch (i) {
                    case 0:
                        stringBuilder.append(getString(R.string.NAX_text_393));
                        stringBuilder.append(",");
                        break;
                    case 1:
                        stringBuilder.append(getString(R.string.NAX_text_387));
                        stringBuilder.append(",");
                        break;
                    case 2:
                        stringBuilder.append(getString(R.string.NAX_text_388));
                        stringBuilder.append(",");
                        break;
                    case 3:
                        stringBuilder.append(getString(R.string.NAX_text_389));
                        stringBuilder.append(",");
                        break;
                    case 4:
                        stringBuilder.append(getString(R.string.NAX_text_390));
                        stringBuilder.append(",");
                        break;
                    case 5:
                        stringBuilder.append(getString(R.string.NAX_text_391));
                        stringBuilder.append(",");
                        break;
                    case 6:
                        stringBuilder.append(getString(R.string.NAX_text_392));
                        stringBuilder.append(",");
                        break;
                }
            }
        }
        String s = stringBuilder.toString();
        // Drops the comma added after the last day label.
        s = s.substring(0, s.length() - 1);
        tvPlanCycle.setText(s);

    }

    @SuppressLint("SetTextI18n")
    private void updatePlanNumber(int weekNumber) {
        tvPlanNumber.setText(weekNumber + "");
    }
}
