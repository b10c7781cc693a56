/*
 * Runs the playback screen for a device's recordings: it opens a playback command channel, asks
 * the device for recording dates, then for the file names of one date, then for one file's info,
 * and starts that file's stream when the device answers. Device replies reach the
 * INaxPlaybackListener set up in callBack, arriving as numeric codes (401 dates, 405 stream ready,
 * 407 stopped, 409 save, 411 ended), while progress arrives separately through the EventBus
 * method. Files are shown both on a TimeRuleView, one part per hour, and in a three-column list,
 * and a tap on either goes through getSdcardMediaInfo. Shared flags (isPlay, isVideoPlay,
 * goFileDown, fileName, fileSeq) tie the listener, the click handlers and the download flow
 * together, and initData must run before any stream call because it creates mediaView and
 * syrerixSdkUtil.
 */
package com.syrerix.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.syrerix.home.R;
import com.syrerix.home.adapter.VideoPlaybackAdapter;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DevicePlaybackBean;
import com.syrerix.home.bean.MessageBackBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.sdk.INaxPlaybackListener;
import com.syrerix.home.common.sdk.NaxAudioUtil;
import com.syrerix.home.common.sdk.NaxMediaView2;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.sdk.RtspVideoView;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.common.view.Global;
import com.syrerix.home.common.view.TimeRuleView;
import com.syrerix.home.dialog.CalendarDialog;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频回放页面
 */
public class VideoPlaybackActivity extends BaseActivity implements View.OnClickListener, VideoPlaybackAdapter.OnItemClickListener {
    private ImageView iv_ic_play, iv_ic_fullscreen, iv_device_back;
    private SeekBar id_seek_bar;
    private TextView tv_start_time, tv_end_time;
    private TextView dateSelectTV, showTimeTV, downloadFileTV, backLiveTV;
    private RtspVideoView rtspVideoView;
    private NaxMediaView2 mediaView;

    private TextView btn_zoom_in;
    private TextView btn_zoom_out;
    private TimeRuleView timeRuleView;
    private RecyclerView recyclerView;

    private SyrerixSdkUtil syrerixSdkUtil;
    private NaxAudioUtil naxAudioUtil;

    /**
     * Height of the video view saved in portrait just before switching to landscape, so setScreen
     * can restore it; it stays 0 until the first switch.
     */
    private int height;

    /**
     * Name of the file whose stream is current; set from the 405 reply and used to skip
     * re-requesting the same file and to stop or reload its stream.
     */
    private String fileName = "";
    private String devId;
    private DeviceListBean.DeviceDataBean deviceDataBean;
    /**
     * Recording dates as digit strings, newest first after a 401 reply; null until then, which
     * makes the date button do nothing.
     */
    private List<String> selectablelist;
    private RelativeLayout fragmentView;
    private Map<String, Object> deviceInfo;

    /**
     * Tracks whether playback is running, so the play button knows whether to pause or start; set
     * by stream start, pause, stop and the 411 end reply.
     */
    private boolean isPlay = false;
    /**
     * When false, progress events from EventBus are ignored; it is false while the file download
     * screen is open and set back to true when that screen returns RESULT_OK.
     */
    private boolean isVideoPlay = true;
    private List<DevicePlaybackBean> fileNameBean;
    private VideoPlaybackAdapter adapter;
    private List<String> fileNameList;
    private SpinKitView skv_loading;
    private ActivityResultLauncher launcher;
    /**
     * Set by fileDown and cleared in the 409 handler, so only a 409 that follows a download
     * request opens the download screen.
     */
    private boolean goFileDown = false;
    /**
     * Sequence handed to each new stream; it starts at -1 and is post-incremented per 405 reply,
     * so the first stream gets -1, the next 0, then 1 and so on.
     */
    private short fileSeq = -1;

    /**
     * 回调
     */
    private void callBack() {
        // Registers the listener for this device on mediaView, so mediaView must already exist; it
        // is registered again after the download screen returns.
        mediaView.setDeviceMessageCallback(devId, new INaxPlaybackListener() {

            @Override
            public void onDevicePlaybackError(int code) {

            }

            /**
             * 设备回放文件名列表
             */
            @Override
            public void onDevicePlaybackFileNameList(String deviceId, List<String> fileNameList) {
                // The file list arrives off the UI thread, so the ruler, the list and the first
                // file request are all done on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initInfo(fileNameList);
                        //请求文件信息
                        if (!fileNameList.isEmpty()) getSdcardMediaInfo(fileNameList.get(0));
                    }
                });
            }

            @Override
            public void onDevicePlaybackMessage(Map<String, Object> map, String deviceId) {
                // Messages without a code are dropped; the cast to int below expects the code to
                // be an Integer.
                if (map == null || map.get("code") == null) return;
                switch ((int) map.get("code")) {
                    case 401:
                        //回放日期列表
                        selectablelist = new ArrayList<>();
                        if (map.containsKey("dates")) {
                            JSONArray dates = (JSONArray) map.get("dates");

                            for (int i = 0; i < dates.size(); i++) {
                                Integer integer = (Integer) dates.get(i);
                                if (integer != null) {
                                    selectablelist.add(integer + "");
                                }
                            }
                        }
                        // The dates become strings and are sorted in reverse string order, so with
                        // equal-length digit strings such as year-month-day the newest comes first
                        // and is chosen.
                        if (!selectablelist.isEmpty()) {
                            //倒序排序
                            selectablelist.sort(new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return o2.compareTo(o1);
                                }
                            });

                            // The newest date is shown on screen and its file names are requested;
                            // the answer comes back through onDevicePlaybackFileNameList.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTimeTV.setText(selectablelist.get(0));
                                }
                            });

                            //请求点播数据
                            getSdcardMediaList(selectablelist.get(0));
                        }
                        break;
                    // Reply to a file info request: the device names the file and may give a
                    // udpPlayBack value, and the stream is started on the UI thread with the next
                    // sequence number.
                    case 405:
                        //创建回放流
                        Integer udpPlayBack = null;
                        if (map.containsKey("udpPlayBack")) {
                            udpPlayBack = (Integer) map.get("udpPlayBack");
                        }
                        if (map.containsKey("fileName")) {
                            fileName = (String) map.get("fileName");
                        }
                        //文件时长（单位：分钟）
                        if (map.containsKey("minute")) {
                            int minute = (int) map.get("minute");
                        }
                        // A final copy is needed because the Runnable can only capture effectively
                        // final locals.
                        Integer finalUdpPlayBack = udpPlayBack;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // fileSeq++ passes the current value and then increments; with
                                // fileSeq at -1 this stream gets -1 and the field becomes 0.
                                startSdcardMediaStream(fileName, finalUdpPlayBack, fileSeq++, 0);
                            }
                        });

                        break;
                    case 407:
                        //回放停止
                        syrerixSdkUtil.clearCache(deviceId);
                        // After the device confirms the stop, the cache for this device is cleared
                        // and the loading spinner is hidden.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skv_loading.setVisibility(View.GONE);
                            }
                        });


                        break;
                    case 409:
                        //保存文件
                        if (goFileDown) {

                            // Opens the download screen with the shown date and the device id;
                            // isVideoPlay goes false so progress events stop updating the seek bar
                            // until that screen returns.
                            Intent intent = new Intent(getActivity(), FileDownloadActivity.class);
                            String data = showTimeTV.getText().toString();
                            intent.putExtra("data", data);
                            intent.putExtra("devId", deviceId);
                            launcher.launch(intent);
                            isVideoPlay = false;
                            goFileDown = false;
                        }

                        break;
                    // The end of a file only clears isPlay; the play button image keeps its last
                    // state.
                    case 411:
                        //回放结束
                        isPlay = false;
                        break;
                    case 413:
                        break;
                    default:
                        LogUtil.e("回放", "未知的回放指令" + (int) map.get("code"));
                        break;
                }
            }

        });
    }

    /**
     * 获取录像文件信息
     *
     * @param fileName 文件名称
     */
    @SuppressLint("NotifyDataSetChanged")
    private void getSdcardMediaInfo(String fileName) {
        // Asking again for the file already playing is skipped, so repeated taps on one item do
        // nothing.
        if (fileName == null || fileName.equals(VideoPlaybackActivity.this.fileName)) return;
        // The current stream is stopped before the new file's info is asked for; the device's 405
        // reply then starts the new stream.
        stopSdcardMediaStream(VideoPlaybackActivity.this.fileName);
        //请求录像文件信息
        syrerixSdkUtil.getSdcardMediaFileInfo(devId, fileName);
        skv_loading.setVisibility(View.VISIBLE);

        // Marks only the chosen file as checked in the list, so the list highlight follows taps on
        // the ruler too.
        if (fileNameBean != null && !fileNameBean.isEmpty()) {
            for (DevicePlaybackBean bean : fileNameBean) {
                bean.setCheck(bean.getFileName().equals(fileName));
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 获取设备回放数据
     *
     * @param date 日期
     */
    private void getSdcardMediaList(String date) {
        // A null date sends no request and leaves the ruler and list as they were.
        if (date != null) {
            //请求设备回放数据
            syrerixSdkUtil.getSdcardMediaFileNameList(devId, date);
        }
    }

    /**
     * 初始化时间刻度尺
     */
    private void initInfo(List<String> fileNameList) {
        // The list is kept in a field because the ruler's release listener and initRecyclerView
        // both read it.
        this.fileNameList = fileNameList;
        if (fileNameList == null) {
            timeRuleView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            timeRuleView.setVisibility(View.VISIBLE);
        }
        //按小时分组生成时间段
        List<TimeRuleView.TimePart> timeParts = new ArrayList<>();
        if (fileNameList != null) {
            // Groups files by the two characters before the last two of each name, read as an
            // hour; a name ending in 1430 goes into group 14, and a name too short or not numeric
            // there throws.
            Map<Integer, List<String>> groupMap = fileNameList.stream().collect(Collectors.groupingBy(s -> Integer.parseInt(s.substring(s.length() - 4, s.length() - 2))));
            for (Map.Entry<Integer, List<String>> entry : groupMap.entrySet()) {
                TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                // Each hour part starts at hour times 3600 seconds and ends at that hour plus the
                // minutes read from characters 10 and 11 of the group's first file; for hour 14
                // with 30 there, the part runs from 50400 to 52200.
                timePart.endTime = (entry.getKey() * 3600) + (Integer.parseInt(entry.getValue().get(0).substring(10, 12)) * 60);
                timePart.startTime = entry.getKey() * 3600;
                timeParts.add(timePart);
            }
            timeRuleView.setTimePartList(timeParts);
            // The default is the last part in the map's order, which the ruler's current time is
            // then set to.
            int indexDefault = 0;
            if (timeParts.size() > 1) {
                indexDefault = timeParts.size() - 1;
            }
            // An empty list leaves timeParts empty, and the ruler's time as it was.
            if (!timeParts.isEmpty()) timeRuleView.setCurrentTime(timeParts.get(indexDefault).endTime);
            // At the finest ruler scale the view switches to the file list instead of zooming
            // further, unless the list is already showing.
            timeRuleView.setOnScaleLimitListener(new TimeRuleView.OnScaleLimitListener() {
                @Override
                public void onReachMaxScale() {
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    Toast.makeText(mContext, getString(R.string.NAX_text_281), Toast.LENGTH_SHORT).show();

                    recyclerView.setVisibility(View.VISIBLE);
                    timeRuleView.setVisibility(View.GONE);

                }

                @Override
                public void onReachMinScale() {
                    Toast.makeText(mContext, getString(R.string.NAX_text_280), Toast.LENGTH_SHORT).show();
                }
            });
            timeRuleView.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(String currentTime) {

                }

                @Override
                public void onTimeReleased(String currentTime) {
                    Log.e("TAGTime", "onTimeReleased: " + currentTime);
                    // A release only picks a file when there is more than one; the released time
                    // loses its colons, so 09:30 matches a file name ending in 0930, and each
                    // matching name is requested.
                    if (!fileNameList.isEmpty() && fileNameList.size() > 1) {
                        for (String filename : fileNameList) {
                            //截取文件名后面四位数字
                            if (filename.substring(filename.length() - 4).equals(currentTime.replace(":", ""))) {
                                //请求文件信息
                                getSdcardMediaInfo(filename);
                            }
                        }
                    }


                }
            });
        }

        // The list is rebuilt on every new file list, so each date starts with nothing checked.
        initRecyclerView();

    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Builds one unchecked item per file name, in the order the device sent them.
        fileNameBean = new ArrayList<>();

        for (String fileName : fileNameList) {
            DevicePlaybackBean playbackBean = new DevicePlaybackBean();
            playbackBean.setCheck(false);
            playbackBean.setFileName(fileName);
            fileNameBean.add(playbackBean);
        }

        //创建一个包含三列的网格布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        //设置LayoutManager
        recyclerView.setLayoutManager(layoutManager);

        //创建自定义适配器
        adapter = new VideoPlaybackAdapter(fileNameBean, this, this);
        //设置适配器
        recyclerView.setAdapter(adapter);
    }

    /**
     * 打开权限弹出框
     */
    private void openPermission() {
        // From API 30 the right button opens the all-files-access settings screen, whose result
        // comes back as request 114. Older versions ask for read and write storage as request 110.
        tipHomeCommonDialog = new TipHomeCommonDialog(this, "17");
        tipHomeCommonDialog.show();
        tipHomeCommonDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String type) {
                tipHomeCommonDialog.cancel();
            }

            @Override
            public void clickRight(String type) {
                // Below API 30 the result comes to onRequestPermissionsResult; from API 30 it
                // comes to onActivityResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 110);
                    return;
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 114);
            }
        });
    }

    /**
     * 暂停播放
     */
    private void pause() {
        // Pausing only acts on the local view; the device stream itself is not stopped.
        mediaView.pause();
        isPlay = false;
        iv_ic_play.setBackgroundResource(R.mipmap.ic_play);
    }

    /**
     * 开始播放
     */
    private void start() {
        mediaView.start();
        isPlay = true;
        iv_ic_play.setBackgroundResource(R.mipmap.ic_pause);
    }

    /**
     * 开始回放流
     */
    private void startSdcardMediaStream(String fileName, Integer udpPlayBack, int seq, int offset) {
        if (fileName != null) {
            // The view is reset with the sequence when the device gave a udpPlayBack value, and
            // with -1 when it did not, before the stream is requested.
            mediaView.reset(udpPlayBack == null ? (short) -1 : (short) seq);
            syrerixSdkUtil.startSdcardMediaStream(devId, fileName, udpPlayBack, seq);
            isPlay = true;
        }
    }

    /**
     * 停止回放流
     */
    private void stopSdcardMediaStream(String fileName) {
        if (fileName != null) {
            syrerixSdkUtil.stopSdcardMediaStream(devId, fileName);
            isPlay = false;
        }
    }

    /**
     * Order matters here: mediaView is built first because callBack uses it, and the listener is
     * set before the channel is opened and dates are asked for.
     */
    @Override
    public void initData() {
        mediaView = new NaxMediaView2(this, rtspVideoView);

        // The device comes as JSON in the data extra; its id is used for every SDK call, so a
        // missing extra stops setup here.
        String gson = getIntent().getStringExtra("data");
        deviceDataBean = GsonUtil.get().fromJson(gson, DeviceListBean.DeviceDataBean.class);
        devId = deviceDataBean.getId();

        callBack();

        syrerixSdkUtil = new SyrerixSdkUtil();
        naxAudioUtil = new NaxAudioUtil();

        //关闭低延时直播模式
        syrerixSdkUtil.setLiveStreamMode(devId, 0);
        //建立命令通道
        syrerixSdkUtil.connectPlayback(devId);

        //获取回放日期列表
        syrerixSdkUtil.getSdcardMediaDateList(devId);

        // Video size comes in the optional deviceInfo extra; without it the view keeps its layout
        // height.
        deviceInfo = (Map<String, Object>) getIntent().getSerializableExtra("deviceInfo");
        if (deviceInfo != null) {

            double h_w;
            // Height over width sets the view height; 1920 by 1080 gives 0.5625, so on a
            // 1080-pixel-wide screen the view becomes 607 pixels tall, and a missing size gives
            // 0.75.
            if (deviceInfo.get("video_send_width") == null || deviceInfo.get("video_send_height") == null) {
                //默认3:4
                h_w = 0.75;
            } else {
                //rtsp适配真实宽高
                h_w = (double) (int) deviceInfo.get("video_send_height") / (int) deviceInfo.get("video_send_width");
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (Config.getScreenWidth(this) * h_w));
            rtspVideoView.setLayoutParams(lp);
        }
    }

    @Override
    public void initListener() {
        // When the download screen returns RESULT_OK, the listener is set again and the info for
        // the last file is requested directly, not through getSdcardMediaInfo, which would skip
        // the same file name.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            isVideoPlay = true;
                            callBack();
                            syrerixSdkUtil.getSdcardMediaFileInfo(devId, fileName);
                            skv_loading.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    @Override
    public void initView() {
        rtspVideoView = findView(R.id.nax_ap);
        timeRuleView = findView(R.id.timeRuleView);
        btn_zoom_in = findView(R.id.btn_zoom_in);
        btn_zoom_out = findView(R.id.btn_zoom_out);
        dateSelectTV = findView(R.id.tv_date);
        showTimeTV = findView(R.id.date_select);
        downloadFileTV = findView(R.id.download_file);
        backLiveTV = findView(R.id.tv_back_live);
        recyclerView = findView(R.id.recyclerView);
        tv_start_time = findView(R.id.tv_start_time);
        tv_end_time = findView(R.id.tv_end_time);
        iv_ic_play = findView(R.id.iv_ic_play);
        iv_ic_fullscreen = findView(R.id.iv_ic_fullscreen);
        iv_device_back = findView(R.id.iv_device_back);
        id_seek_bar = findView(R.id.id_seek_bar);
        fragmentView = findView(R.id.fragmentView);
        skv_loading = findView(R.id.skv_loading);

        dateSelectTV.setOnClickListener(this);
        backLiveTV.setOnClickListener(this);
        downloadFileTV.setOnClickListener(this);
        btn_zoom_in.setOnClickListener(this);
        btn_zoom_out.setOnClickListener(this);

        iv_ic_play.setOnClickListener(this);
        iv_ic_fullscreen.setOnClickListener(this);
        iv_device_back.setOnClickListener(this);

        setHideColorBar(R.color.white);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 114 is the all-files-access settings screen; only a RESULT_CANCELED return
        // starts the download.
        if (requestCode == 114) {
            switch (resultCode) {
                case RESULT_CANCELED:
                    //保存文件
                    fileDown();
                    break;
            }
        }
    }

    /**
     * 回放下载文件
     */
    public void fileDown() {
        // The download starts by stopping the current stream; the screen opens only when the
        // device's 409 reply arrives with goFileDown set.
        stopSdcardMediaStream(fileName);

        goFileDown = true;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v, int position) {
        // One handler serves every clickable view; while the file list is showing, zoom in is
        // ignored and zoom out switches back to the ruler.
        switch (v.getId()) {
            case R.id.btn_zoom_in:
                //如果是显示列表，不操作
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    return;
                }
                timeRuleView.zoomIn();
                break;
            case R.id.btn_zoom_out:
                //如果是显示列表，返回尺子，隐藏列表
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    timeRuleView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                timeRuleView.zoomOut();
                break;
            case R.id.tv_date:
                // When Config.notDoubleChick() returns false the tap is ignored, and the calendar
                // only opens once dates have arrived.
                if (!Config.notDoubleChick()) {
                    return;
                }
                if (selectablelist == null) return;
                CalendarDialog calendarDialog = new CalendarDialog(this, selectablelist, showTimeTV.getText().toString());
                calendarDialog.setOnDateSelectedListener((year1, month, day) -> {
                    // Month and day are padded to two digits, so month 3 and day 7 become 03 and
                    // 07 after the year, matching the date strings the device sent.
                    String month1;
                    if (month < 10) {
                        month1 = "0" + month;
                    } else {
                        month1 = month + "";
                    }
                    String day1;
                    if (day < 10) {
                        day1 = "0" + day;
                    } else {
                        day1 = day + "";
                    }
                    showTimeTV.setText(year1 + month1 + day1);
                    //请求点播数据
                    getSdcardMediaList(showTimeTV.getText().toString());
                });

                //显示日历
                calendarDialog.show();
                break;
            case R.id.download_file:
                openPermission();
                break;
            case R.id.tv_back_live:
                showBack();
                break;
            case R.id.iv_ic_play:
                if (isPlay) {
                    pause();
                } else {
                    start();
                }
                break;
            case R.id.iv_ic_fullscreen:
                setScreen();
                break;
            case R.id.iv_device_back:
                // In portrait the back icon asks to return to live view; in landscape it only
                // turns the screen back.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    showBack();

                } else {
                    setScreen();
                }
                break;
        }
    }

    /**
     * 转屏
     */
    private void setScreen() {

        // Going landscape hides the bars and the lower panel and fills the screen with video after
        // saving the portrait height; going back restores that height and the panel.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//更改为横屏
            setHideBar(false);
            fragmentView.setVisibility(View.GONE);
            //获取原始高度
            height = rtspVideoView.getHeight();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rtspVideoView.setLayoutParams(lp);
        } else {
            setHideColorBar(R.color.white);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            Global.setAndroidNativeLightStatusBar(this, true);

            // Uses the height saved on the last switch to landscape.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height); //原始高度
            rtspVideoView.setLayoutParams(lp);
            fragmentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回实况画面
     */
    private void showBack() {
        //显示
        tipHomeCommonDialog = new TipHomeCommonDialog(this, "11");
        // A confirm dialog guards leaving; confirming returns RESULT_OK to the caller and closes
        // this screen.
        tipHomeCommonDialog.show();
        tipHomeCommonDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String type) {
                tipHomeCommonDialog.cancel();
            }

            @Override
            public void clickRight(String type) {
                Intent intent = new Intent();
                VideoPlaybackActivity.this.setResult(RESULT_OK, intent);
                VideoPlaybackActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the same confirm dialog, so it never closes the screen
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 选择录像文件
     *
     * @param fileName 文件名称
     */
    @Override
    public void onItemClick(String fileName) {
        // List taps follow the same path as ruler releases, including the skip for the file
        // already playing.
        getSdcardMediaInfo(fileName);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_video_playback;
    }

    /**
     * 停止回放
     */
    private void releasePlayer() {
        mediaView.releasePlayer();
    }

    /**
     * 断开连接
     */
    private void disconnectPlayback() {
        if (devId != null) {
            syrerixSdkUtil.disconnectPlayback(devId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void EventBus(AnyEventType event) {
        // Events without an object are dropped; only device play messages are handled, and only
        // while isVideoPlay is true.
        if (event.getObj() == null) {
            return;
        }
        String cmd = event.getCmd();
        switch (cmd) {
            case "event_device_play_MessageCallback":
                if (!isVideoPlay) {
                    return;
                }
                MessageBackBean messageBackBean = (MessageBackBean) event.getObj();
                LogUtil.e(event.getMsg_id() + "++++++++++++++++" + messageBackBean.getMethod());
                // For message id 104, method is the seek bar progress, code the elapsed time and
                // msg the total time as text; zero or less leaves a value unchanged, and msg must
                // parse as an int.
                if (event.getMsg_id() == 104) {
                    if (messageBackBean.getMethod() > 0) {
                        id_seek_bar.setProgress(messageBackBean.getMethod());
                    }
                    if (messageBackBean.getCode() > 0) {
                        tv_start_time.setText(Config.getPlayTime(messageBackBean.getCode()));
                    }
                    if (messageBackBean.getMsg() != null && Integer.parseInt(messageBackBean.getMsg()) > 0) {
                        tv_end_time.setText(Config.getPlayTime(Integer.parseInt(messageBackBean.getMsg())));
                    }
                }

                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 110 is the storage permission asked for below API 30; the download starts only
        // when every permission in the result was granted.
        if (requestCode == 110) {
            boolean isAllAllow = true;
            for (int i = 0; i < permissions.length; i++) {
                String tempPermisson = permissions[i];
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllAllow = false;
                }
            }
            if (isAllAllow) {
                //所有权限都已允许
                fileDown();
            } else {
                //权限被拒绝
                ToastUtil.show(this, R.string.index_doPermission);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The result launcher is unregistered whether or not setup ran.
        super.onDestroy();
        // A null syrerixSdkUtil means initData never ran, so there is no player or channel to
        // release.
        if (syrerixSdkUtil != null) {
            releasePlayer();
            disconnectPlayback();
            isPlay = false;
        }
        launcher.unregister();
    }

}
