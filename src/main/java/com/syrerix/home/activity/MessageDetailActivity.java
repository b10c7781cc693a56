/*
 * Shows one alarm message at a time (a playing video, a swipeable photo pager, or nothing) above a
 * list of every message, where tapping a row switches the top area to that message through
 * setTopData. initData depends on the views, devType and device that initView reads, and
 * setTopData depends on the photo adapter that initData builds. Download and share requests go
 * through OkHttp3Manager and come back to onSuccess or onError, where the request type decides
 * whether a share sheet follows. Deletion goes through SettingPresenter and ends in onHttpSuccess.
 * Shared state includes position, msgType, the tempFile and tempUrl download cache, and two
 * timers.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter4.QuickAdapterHelper;
import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.syrerix.home.R;
import com.syrerix.home.adapter.CustomLoadMoreAdapter;
import com.syrerix.home.adapter.MessageAdapter;
import com.syrerix.home.adapter.PhotoPagerAdapter;
import com.syrerix.home.base.OkHttp3Manager;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.bean.MessageContentBean;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.bean.ResourceEnum;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.ShareUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.SettingPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener, OkHttp3Manager.OnHttpCallback {
    /**
     * Replaced in initRecyclerView by the list from Config; position indexes into it, and the
     * shown entry is the one whose select flag is set.
     */
    List<MessageRecordBean.RecordBean.RecordItemBean> messageList = new ArrayList<>();
    private MessageAdapter adapter;
    private SettingPresenter presenter;
    private TextView tvPagerIndicator;
    private ImageView ivLandscape;
    private ImageView exoVolume;
    private ImageView ivDel;
    private ImageView ivDownload;
    private ImageView ivShare;
    private PlayerView playerView;
    private ViewPager2 viewPager2;
    private ExoPlayer exoPlayer;
    private String token;
    /**
     * Index of the message shown on top; it is clamped into range when the list is loaded and
     * again after each deletion.
     */
    private int position;

    private MessageContentBean messageContentBean;
    /**
     * Last downloaded file. Together with tempUrl it lets share reuse a file already fetched for
     * the same media instead of downloading it again; both are cleared whenever a new message is
     * shown.
     */
    private File tempFile;

    private PhotoPagerAdapter photoPagerAdapter;
    /**
     * Each entry is a one-element array whose index 0 holds the full photo URL; every reader uses
     * only index 0.
     */
    private final List<String[]> photos = new ArrayList<>();
    /**
     * 0 means nothing shown, 1 means photos and 2 means video; it selects the download and share
     * path, the player button visibility and whether auto paging runs.
     */
    private int msgType = 0;
    private String tempUrl = "";
    private Intent resIntent;
    private RelativeLayout rlNaxAp;

    private String devId;
    private String devType;
    /**
     * Width divided by height of the camera picture, or 0 when no size is known; setScale reads it
     * for the devices it sizes from width.
     */
    private double videoWidthRatio = 0d;
    private DeviceListBean.DeviceDataBean myDevice;
    private LinearLayout llFloat;
    /**
     * One-shot timer that slides the float button back in; the separate timer below advances
     * photos every five seconds while the screen is resumed.
     */
    private Timer floatVideoTimer;
    private Timer timer;

    private final String HOST_IP_OLD = Config.VIDEO_HOST_OLD;
    private final String HOST_IP_NEW = Config.VIDEO_HOST_NEW;
    /**
     * URL the player is loading; onPlayerError may rewrite its host and retry.
     */
    private String VIDEO_URL = "";

    @Override
    public void initData() {
        // The adapter is bound to the photos list, so later changes to that list only need a
        // notify call. It must exist before setTopData, which notifies it.
        photoPagerAdapter = new PhotoPagerAdapter(mContext, photos, false, false);
        photoPagerAdapter.setDeviceType(devType);
        viewPager2.setAdapter(photoPagerAdapter);
        setScale();
        setTopData();
    }

    @Override
    public void initView() {
        buildDialog();
        Intent intent = getIntent();
        // Token sent with the delete and answer requests.
        token = SharedPreUtil.getString("tocket", "");
        String date = intent.getStringExtra("date");
        TextView tvDate = findViewById(R.id.tv_date);
        tvDate.setText(date);
        // Defaults to the first message when the extra is absent.
        position = intent.getIntExtra("position", 0);
        devId = intent.getStringExtra("devCode");
        devType = intent.getStringExtra("devType");
        myDevice = (DeviceListBean.DeviceDataBean) intent.getSerializableExtra("device");

        playerView = findViewById(R.id.playerView);
        viewPager2 = findViewById(R.id.viewPager2);
        tvPagerIndicator = findViewById(R.id.tvPagerIndicator);
        ivLandscape = findViewById(R.id.iv_landscape);
        exoVolume = findViewById(R.id.exo_volume);
        ivDel = findViewById(R.id.iv_del);
        rlNaxAp = findViewById(R.id.rlNaxAp);
        llFloat = findViewById(R.id.llFloat);
        ivDownload = findViewById(R.id.iv_download);
        ivShare = findViewById(R.id.iv_share);

        initRecyclerView();
        // The caller gets RESULT_OK even when the user only backs out; a deletion sets it again
        // with an intent.
        setResult(RESULT_OK);
    }

    private void initRecyclerView() {
        messageList = Config.getMessages();
        // With no messages there is nothing to show, so the screen closes before any adapter is
        // built.
        if (messageList == null || messageList.isEmpty()) {
            ToastUtil.show(this, getString(R.string.NAX_text_69));
            finish();
            return;
        }
        // Clamps a stale index from the intent, e.g. position 7 with 5 messages becomes 4.
        if (position < 0) {
            position = 0;
        }
        if (position >= messageList.size()) {
            position = messageList.size() - 1;
        }
        // Marks the opening row so the adapter draws it as selected.
        messageList.get(position).setSelect(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new MessageAdapter(messageList, mContext, "detail");

        View noDeviceView = View.inflate(mContext, R.layout.layout_no_data, null);
        adapter.setEmptyView(noDeviceView);

        CustomLoadMoreAdapter customLoadMoreAdapter = new CustomLoadMoreAdapter();

        QuickAdapterHelper helper = new QuickAdapterHelper.Builder(adapter)
                .setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
                    @Override
                    public boolean isAllowLoading() {
                        Log.i("MessageActivity", "isAllowLoading ... ");
                        onLoad();
                        return TrailingLoadStateAdapter.OnTrailingListener.super.isAllowLoading();
                    }

                    @Override
                    public void onFailRetry() {
                        Log.i("MessageActivity", "onFailRetry ... ");
                    }

                    @Override
                    public void onLoad() {
                        Log.i("MessageActivity", "onLoad ... ");
                    }
                })
                .setTrailingLoadStateAdapter(customLoadMoreAdapter).build();

        recyclerView.setAdapter(helper.getAdapter());
        // Reports that all pages are already loaded, since every message comes from Config at
        // once.
        helper.setTrailingLoadState(new LoadState.NotLoading(true));
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // Only a different row does work: it clears the old selection, sets the new one,
            // redraws just those two rows, and reloads the top area for the new position.
            if (position != i) {
                messageList.get(position).setSelect(false);
                messageList.get(i).setSelect(true);
                adapter.notifyItemChanged(position);
                adapter.notifyItemChanged(i);
                position = i;
                setTopData();
            }
        });
        // Brings the opening row into view when the list is long.
        recyclerView.scrollToPosition(position);
    }

    @Override
    @OptIn(markerClass = UnstableApi.class)
    public void initListener() {
        findViewById(R.id.llFloatVideo).setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivLandscape.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        exoVolume.setOnClickListener(this);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The page index starts at 0, so the third of five photos reads "3/5".
                tvPagerIndicator.setText(position + 1 + "/" + photos.size());
            }
        });

        // The volume and landscape buttons are shown and hidden together with the player
        // controller, and only while a video is on screen.
        playerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {
            Log.i("playerView", visibility + "");
            if (msgType == 2 && playerView.isControllerFullyVisible()) {
                exoVolume.setVisibility(View.VISIBLE);
                ivLandscape.setVisibility(View.VISIBLE);
            } else {
                exoVolume.setVisibility(View.GONE);
                ivLandscape.setVisibility(View.GONE);
            }
        });
    }

    @Override
    @OptIn(markerClass = UnstableApi.class)
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v, int id) {
        // Switches on the view's own id; the id argument is not read.
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.iv_download:
                // The request codes 351 for a photo and 350 for a video come back as the type in
                // onSuccess; nothing happens while msgType is 0.
                if (msgType == 1) {
                    downloadPicture(351);
                } else if (msgType == 2) {
                    downloadVideo(350);
                }
                break;
            case R.id.iv_share:
                if (msgType == 1) {// 图片
                    // A cached photo is reused only if it was downloaded from the page now on
                    // screen; otherwise code 352 downloads it and shares it once the download
                    // succeeds.
                    if (tempFile != null && tempUrl.equals(photos.get(viewPager2.getCurrentItem())[0])) {// 本地已有图片
                        ShareUtil.shareBitmapBySystem("", tempFile, mContext);
                    } else {
                        downloadPicture(352);
                    }
                } else if (msgType == 2) {// 视频
                    // The same cache check for the video, matched against the message's mp4 URL.
                    if (tempFile != null && tempUrl.equals(messageContentBean.getMp4FileUrl())) {// 本地已有视频
                        ShareUtil.shareVideoBySystem("", tempFile, mContext);
                    } else {
                        downloadVideo(352);
                    }
                }
                break;
            case R.id.iv_landscape:
                Intent intent = new Intent(mContext, MessageVideoPreviewActivity.class);
                // Passes the current volume so the preview starts with the same mute state.
                intent.putExtra("fileUrl", messageContentBean.getMp4FileUrl());
                intent.putExtra("volume", exoPlayer.getVolume());
                startActivityForResult(intent, 1212);
                break;
            case R.id.exo_volume:
                // Any nonzero volume counts as sound on, so the button toggles between 0 and full
                // volume and the icon follows the new state.
                boolean willMute = exoPlayer.getVolume() != 0;
                exoPlayer.setVolume(willMute ? 0.0f : 1.0f);
                exoVolume.setImageResource(willMute ? R.mipmap.live_loudspeaker_mute : R.mipmap.live_speaker);
                // Redisplays the controller so the volume button stays visible after the tap.
                playerView.showController();
                break;
            case R.id.iv_del:
                showTipsDialog();
                break;
            case R.id.llFloatVideo:
                goToPlay();
                break;
        }
    }

    private void showTipsDialog() {
        // Built once and reused; only the right-hand button starts the delete.
        if (tipHomeCommonDialog == null) {
            tipHomeCommonDialog = new TipHomeCommonDialog(mContext, "19");
            tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
                @Override
                public void clickRight(String content) {
                    deleteMessageRecord();
                }

                @Override
                public void clickCancel(String content) {
                }
            });
        }
        tipHomeCommonDialog.show();
    }

    /**
     * Sizes the media area to the camera's picture shape. The width and height come from the
     * device config, then from the device's remark JSON, and finally from the device's own fields,
     * where a later nonzero value overrides an earlier one. The height from the device's own
     * fields is used only when that source also gives a width. Any failure, such as a missing
     * device or a value that is not an Integer, is logged and leaves the layout unchanged.
     */
    private void setScale() {
        try {
            Map<String, Object> map = ConfigDevice.getDeviceConfig(devId);
            if (myDevice.getRemark() != null) {
                DeviceRemarkBean deviceRemarkBean = GsonUtil.get().fromJson(myDevice.getRemark(), DeviceRemarkBean.class);
                if (deviceRemarkBean.getCamPixelX() != 0) {
                    map.put("video_send_width", deviceRemarkBean.getCamPixelX());
                }
                if (deviceRemarkBean.getCamPixelY() != 0) {
                    map.put("video_send_height", deviceRemarkBean.getCamPixelY());
                }
            }
            if (myDevice.getCamPixelX() != 0) {
                map.put("video_send_width", myDevice.getCamPixelX());
                if (myDevice.getCamPixelY() != 0) {
                    map.put("video_send_height", myDevice.getCamPixelY());
                }
            }
            // Default height-to-width ratio when the config has no picture size.
            double videoScale = 0.75;
            if (map.get("video_send_width") != null && map.get("video_send_height") != null) {
                // For 1920 by 1080, videoScale is 0.5625 and videoWidthRatio is about 1.78, so a
                // 1080 px wide screen gets an area 607 px tall.
                videoScale = (double) (int) map.get("video_send_height") / (int) map.get("video_send_width");
                videoWidthRatio = (double) (int) map.get("video_send_width") / (int) map.get("video_send_height");
            }
            LinearLayout.LayoutParams wmParams;
            // These devices size from width over height. With 1920 by 1080 the factor is 0.6 ×
            // 1.78 ≈ 1.07, giving about 1152 px on a 1080 px screen. With no known size the factor
            // falls back to videoScale, 0.75, giving 810 px.
            if (ConfigDevice.isPotDevice(devType)) {
                double videoWidthHeightScale = 0.6f * videoWidthRatio;
                if (videoWidthRatio == 0d) {
                    videoWidthHeightScale = videoScale;
                }
                wmParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (Config.getScreenWidth(this) * videoWidthHeightScale));
            } else {
                wmParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (Config.getScreenWidth(this) * videoScale));
            }
            rlNaxAp.setLayoutParams(wmParams);
        } catch (Exception e) {
            Log.e(Config.X_SMART_HOME_TAG, e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is only paused here; it is released when another message is shown or in
        // onDestroy.
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setTopData() {
        // The download cache belongs to the previous message, so it is dropped before anything
        // else changes.
        tempFile = null;
        tempUrl = "";
        try {
            // A content string that cannot be parsed lands in the catch block and shows the empty
            // state.
            messageContentBean = GsonUtil.get().fromJson(messageList.get(position).getContent(), MessageContentBean.class);
            ivDownload.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.VISIBLE);
            tvPagerIndicator.setVisibility(View.GONE);
            // The old player is released before any new media loads, so at most one player exists
            // at a time.
            destroyExoPlayer();
            // Clears the previous message's photos and notifies the pager so it drops their pages.
            if (!photos.isEmpty()) {
                photos.clear();
                photoPagerAdapter.notifyDataSetChanged();
            }
            if (messageContentBean != null) {
                // Order of preference: video URL, then the img array with Config.PHOTO_URL
                // prefixed to each name, then the thumbnail URL used as is, and otherwise nothing.
                if (!TextUtils.isEmpty(messageContentBean.getMp4FileUrl())) {
                    updateVideo();
                } else if (messageContentBean.getImg() != null && messageContentBean.getImg().length > 0) {
                    for (String s : messageContentBean.getImg()) {
                        photos.add(new String[]{Config.PHOTO_URL + s});
                    }
                    updateViewPage();
                } else if (!TextUtils.isEmpty(messageContentBean.getThumbnailFileUrl())) {
                    photos.add(new String[]{messageContentBean.getThumbnailFileUrl()});
                    updateViewPage();
                } else {
                    updateNone();
                }
            } else {
                updateNone();
                return;
            }
            // Age of the message in milliseconds, using the clock offset from Config; a message
            // created 10 s ago gives about 10000.
            long curTimeStamp = System.currentTimeMillis() + Config.diffTimestamp - messageList.get(position).getCreateTime();
            String valueString = messageList.get(position).getAlertType();
            String title = messageList.get(position).getTitle();
            // The float button to answer the doorbell appears only for this alert type, with one
            // of these titles, when the message is under 30 s old and its isRead value is not "2".
            if (!TextUtils.isEmpty(valueString) && valueString.equals("门铃通知")
                    && (title.equals("有人在门前按铃") || title.equals("有人在门前逗留") || title.equals("有人呼叫") || title.contains("有动静"))) {
                if (curTimeStamp < 30_000L && !messageList.get(position).getIsRead().equals("2")) {
                    llFloat.setVisibility(View.VISIBLE);
                    // Pushes the button 400 px right; the timer below brings it back to -1 after
                    // 300 ms, so it slides in.
                    llFloat.animate().translationX(400).setDuration(100);
                    // Cancels any pending slide from an earlier message so only one is scheduled.
                    if (floatVideoTimer != null) {
                        floatVideoTimer.cancel();
                        floatVideoTimer = null;
                    }
                    floatVideoTimer = new Timer();
                    floatVideoTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (floatVideoTimer != null) {
                                floatVideoTimer.cancel();
                                floatVideoTimer = null;
                            }
                            // Timer tasks run off the UI thread, so this skips work for a
                            // finishing screen and posts the animation to the UI thread.
                            if (mContext == null || mContext.isFinishing()) {
                                return;
                            }
                            runOnUiThread(() -> llFloat.animate().translationX(-1).setDuration(1000));
                        }
                    }, 300L);
                } else {
                    llFloat.setVisibility(View.GONE);
                }
            } else {
                llFloat.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateNone();
        }
    }

    private void updateVideo() {
        // startExoPlayer reads VIDEO_URL, so it has to be set first.
        VIDEO_URL = messageContentBean.getMp4FileUrl();
        startExoPlayer();
        playerView.setVisibility(View.VISIBLE);
        viewPager2.setVisibility(View.GONE);
        ivDel.setVisibility(View.VISIBLE);
        tempUrl = messageContentBean.getMp4FileUrl();
        msgType = 2;
        // The controls may have stayed up under a photo, so no change reaches the listener.
        exoVolume.setVisibility(playerView.isControllerFullyVisible() ? View.VISIBLE : View.GONE);
        ivLandscape.setVisibility(exoVolume.getVisibility());
    }

    private void updateNone() {
        // msgType 0 makes download and share taps do nothing and stops auto paging.
        msgType = 0;
        playerView.setVisibility(View.GONE);
        viewPager2.setVisibility(View.GONE);
        ivDownload.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        ivLandscape.setVisibility(View.GONE);
        exoVolume.setVisibility(View.GONE);
        ivDel.setVisibility(View.GONE);
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    private void updateViewPage() {
        playerView.setVisibility(View.GONE);
        viewPager2.setVisibility(View.VISIBLE);
        ivLandscape.setVisibility(View.GONE);
        exoVolume.setVisibility(View.GONE);
        ivDel.setVisibility(View.VISIBLE);
        msgType = 1;
        // Refreshes the pager with the new photos and returns to the first page. The indicator
        // stays hidden, as setTopData left it, for a single photo.
        photoPagerAdapter.notifyDataSetChanged();
        viewPager2.setCurrentItem(0);
        if (photos.size() > 1) {
            tvPagerIndicator.setVisibility(View.VISIBLE);
            tvPagerIndicator.setText("1/" + photos.size());
        }
    }

    private void downloadPicture(int type) {
        // Downloads the photo on the current page. The name is a generated file name plus the
        // device name with .jpg, or with the URL's last dot segment when that segment contains jpg
        // or png, e.g. ".../a.png" keeps ".png".
        String url = photos.get(viewPager2.getCurrentItem())[0];
        if (TextUtils.isEmpty(url)) {// 防止为空的情况
            showToast("url is empty");
            return;
        }
        // Set before the download so a later share can match the cached file to this page.
        tempUrl = url;
        showLoading();
        String name = FileTools.getFileName() + ConfigDevice.getPotDeviceName(devType) + ".jpg";
        String[] arr = url.split("\\.");
        if (arr.length > 1 && (arr[arr.length - 1].contains("jpg") || arr[arr.length - 1].contains("png"))) {
            name = FileTools.getFileName() + ConfigDevice.getPotDeviceName(devType) + "." + arr[arr.length - 1];
        }

        OkHttp3Manager.getInstance().download(url, type, FileTools.getMediaDateFileParentPath(ResourceEnum.PHOTO_PATH), name, this);
    }

    private void downloadVideo(int type) {
        if (TextUtils.isEmpty(VIDEO_URL)) {// 防止为空的情况
            showToast("url is empty");
            return;
        }
        showLoading();
        // The extension is whatever follows the last dot, e.g. ".../clip.mp4" gives "mp4".
        String[] arr = VIDEO_URL.split("\\.");
        String fileName = FileTools.getFileName() + ConfigDevice.getPotDeviceName(devType) + "." + arr[arr.length - 1];
        OkHttp3Manager.getInstance().download(VIDEO_URL, type, FileTools.getMediaDateFileParentPath(ResourceEnum.VIDEO_PATH), fileName, this);
    }

    /**
     * Opens the live doorbell screen for a recent doorbell message. The title must match one of
     * the listed titles and the message must be under 38 s old. The stored DevicesImg value must
     * also differ from this device's image. Other messages do nothing here.
     */
    private void goToPlay() {
        String devicesImg = SharedPreUtil.getString("DevicesImg", "");
        MessageRecordBean.RecordBean.RecordItemBean recordItemBean = messageList.get(position);
        if (recordItemBean.getAlertType().equals("门铃通知") &&
                (recordItemBean.getTitle().equals("有人在门前按铃") || recordItemBean.getTitle().equals("有人在门前逗留")
                        || recordItemBean.getTitle().equals("有人呼叫") || recordItemBean.getTitle().contains("有动静"))) {
            long curTimeStamp = System.currentTimeMillis() + Config.diffTimestamp - recordItemBean.getCreateTime();
            if (curTimeStamp < 38 * 1000
                    && !devicesImg.equals(myDevice.getDevicesImg())) {// 38秒内的门铃记录可以响应
                // Builds a device record from the message for the next screen; the title is
                // carried in the deleteFlag field.
                DeviceListBean.DeviceDataBean deviceDataBean = new DeviceListBean.DeviceDataBean();
                deviceDataBean.setDevicesCode(recordItemBean.getDevicesCode());
                deviceDataBean.setDevicesName(recordItemBean.getDevicesName());
                deviceDataBean.setDevicesType(recordItemBean.getDevicesType());
                deviceDataBean.setDeleteFlag(recordItemBean.getTitle());
                deviceDataBean.setCreateTime(recordItemBean.getCreateTime() + "");

                if (recordItemBean.getContent() != null) {
                    MessageContentBean deviceImgBean = GsonUtil.get().fromJson(recordItemBean.getContent(), MessageContentBean.class);
                    if (deviceImgBean.getImg() != null && deviceImgBean.getImg().length > 0) {
                        deviceDataBean.setDevicesImg(deviceImgBean.getImg()[0]);
                        // Stores the message's first image under DevicesImg, which the check above
                        // compares against.
                        SharedPreUtil.saveString(this, "DevicesImg", deviceImgBean.getImg()[0]);
                    }
                }
                DevicePresenter presenter = new DevicePresenter(this);
                // Reports the answer to the server for this record before the live screen opens.
                presenter.alertRecordAnswerRecord(token, recordItemBean.getId());

                Intent intent = new Intent(MessageDetailActivity.this, UdpDeviceActivity.class);
                intent.putExtra("data", GsonUtil.get().toJson(deviceDataBean));
                intent.putExtra("udpType", 1);// 1门铃
                startActivity(intent);
                // Result 1 tells the caller that the doorbell was answered and this screen closed.
                setResult(1);
                finish();
            } else {
                // A message that is too old or fails the image check only shows a toast and hides
                // the float button.
                showToast(getString(R.string.NAX_text_754));
                llFloat.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void startExoPlayer() {
        // Default mode keeps the width fixed. For these devices the surface is turned 90 degrees
        // with a fixed height, but only if the surface view already exists.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        if (ConfigDevice.isPotDevice(devType)) {
            applyVideoRotation();
        }
        // A new player is built for every video because setTopData releases the previous one.
        exoPlayer = new ExoPlayer.Builder(this).build();
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.i(MessageDetailActivity.class.getSimpleName(), (playbackState == 6) + "");
                Log.i(MessageDetailActivity.class.getSimpleName(), playbackState + "");
                Player.Listener.super.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                Log.i(MessageDetailActivity.class.getSimpleName(), error.getMessage());
                // On an error with the old host and a live network, the URL's leading characters,
                // as many as the old host has, are swapped for the new host and the same player
                // retries. For example, old host plus "/v/1.mp4" becomes new host plus "/v/1.mp4".
                if (VIDEO_URL.contains(HOST_IP_OLD) && Config.isNetConnected(mContext)) {// 旧域名播放出错且有网络时，换成新域名重新播放
                    Log.i(MessageDetailActivity.class.getSimpleName(), VIDEO_URL);
                    String path = VIDEO_URL.substring(HOST_IP_OLD.length());
                    VIDEO_URL = HOST_IP_NEW + path;
                    Log.i(MessageDetailActivity.class.getSimpleName(), VIDEO_URL);
                    setPlayerSource(VIDEO_URL);
                } else {
                    Log.i(MessageDetailActivity.class.getSimpleName(), "this network is disconnect :" + Config.isNetConnected(mContext));
                }
            }

            @Override
            public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
                // Once the real video size is known, the rotated surface for these devices is
                // resized.
                if (ConfigDevice.isPotDevice(devType)) {
                    adjustVideoSurfaceSize();
                }
            }
        });
        playerView.setPlayer(exoPlayer);
        setPlayerSource(VIDEO_URL);
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void setPlayerSource(String url) {
        Log.i(Config.X_SMART_HOME_TAG, "url:" + url);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        // Progressive source over the default data source; playback starts as soon as the player
        // is prepared.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "MyApp"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    @UnstableApi
    private void adjustVideoSurfaceSize() {
        View surfaceView = playerView.getVideoSurfaceView();
        // Nothing to resize until the player view has created its surface.
        if (surfaceView == null) {
            return;
        }
        int videoWidth = exoPlayer.getVideoSize().width;
        int videoHeight = exoPlayer.getVideoSize().height;
        Log.i(Config.X_SMART_HOME_TAG, "videoWidth:" + videoWidth + "---videoHeight:" + videoHeight);
        int containerWidth = playerView.getWidth();
        int containerHeight = playerView.getHeight();
        float scaleX = (float) (containerWidth) / (float) (videoWidth);
        float scaleY = (float) (containerHeight) / (float) (videoHeight);

        float scale = Math.max(scaleX, scaleY);
        Log.i(Config.X_SMART_HOME_TAG, "scaleX:" + scaleX + "---scaleY:" + scaleY + "---scale:" + scale);
        // The surface is drawn at three quarters of its size on both axes.
        surfaceView.setScaleX(0.75f);
        surfaceView.setScaleY(0.75f);
    }

    @UnstableApi
    private void applyVideoRotation() {
        View surfaceView = playerView.getVideoSurfaceView();
        if (surfaceView != null) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
            surfaceView.setRotation(90f);
        }
    }

    private void runDownloadUI(int type, String filePath) {
        // Posted to the UI thread because it touches views and the loading dialog. For code 352
        // the file saved in onSuccess is shared by the path that msgType selects.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideLoading();
                showToast(getString(R.string.NAX_text_11) + (TextUtils.isEmpty(filePath) ? "" : (":" + filePath)));
                if (type == 352) {// 分享
                    if (msgType == 1) {
                        ShareUtil.shareBitmapBySystem("", tempFile, mContext);
                    } else if (msgType == 2) {
                        ShareUtil.shareVideoBySystem("", tempFile, mContext);
                    }
                }
            }
        });
    }

    private void runDownloadMsg(String msg) {
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideLoading();
                showToast(msg);
            }
        });
    }

    @Override
    public void onError(int code, String msg) {
        // A failed download only hides the loading view and shows the message.
        runDownloadMsg(msg);
    }

    @Override
    public void onSuccess(int type, Object data) {
        // Kept before the UI step so the share and the later cache check use this file.
        tempFile = (File) data;
        // && binds tighter than ||, so this is a photo download (351) or a share while photos are
        // shown; the next test is the video download (350) or a share while a video is shown.
        if (type == 351 || type == 352 && msgType == 1) {
            FileTools.notificationAlbumRefresh(3);
        }
        if (type == 350 || type == 352 && msgType == 2) {
            FileTools.notificationAlbumRefresh(4);
        }
        runDownloadUI(type, ((File) data).getAbsolutePath());
    }

    @Override
    public void onProgress(int progress) {
    }

    private void deleteMessageRecord() {
        // Ignores the request when position no longer points into the list.
        if (messageList == null || messageList.isEmpty() || messageList.size() - 1 < position) {
            return;
        }
        if (presenter == null) {
            presenter = new SettingPresenter(this);
        }
        showLoading();
        // A record without an id is removed by its uuid through the video file call; others go
        // through the alert removal call.
        if (TextUtils.isEmpty(messageList.get(position).getId())) {
            presenter.delVideoFile(token, messageList.get(position).getUuid());
        } else {
            presenter.removeAlert(token, messageList.get(position).getId());
        }
    }

    @Override
    public void onHttpError(int type, String msg, Object data) {
        super.onHttpError(type, msg, data);
        // Hides the loading view started by the delete before showing any message.
        hideLoading();
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    @Override
    @SuppressLint({"NotifyDataSetChanged"})
    public void onHttpSuccess(int type, Message msg) {
        super.onHttpSuccess(type, msg);
        hideLoading();
        // On either of these result types the shown record is gone. The list drops it, the caller
        // gets RESULT_OK with an intent, and the screen closes if nothing is left. Otherwise the
        // index is clamped and the new entry is selected and shown, e.g. deleting index 4 of 5
        // moves to index 3.
        if (type == -222 || type == -221) {
            messageList.remove(position);
            if (resIntent == null) {
                resIntent = new Intent();
            }
            setResult(RESULT_OK, resIntent);
            if (messageList.isEmpty()) {
                position = 0;
                finish();
            } else {
                if (messageList.size() - 1 < position) {
                    position = messageList.size() - 1;
                }
                messageList.get(position).setSelect(true);
                setTopData();
            }
            // The whole list is redrawn because a row was removed and the selection moved.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and stops the photo timer when the screen goes away.
        destroyExoPlayer();
        stopTimer();
    }

    private void destroyExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.pause();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWhiteBar();
        buildDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 2, an empty or denied result only shows a toast.
        switch (requestCode) {
            case 2:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(getString(R.string.index_doPermission));
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto paging runs only while the screen is in the foreground; onResume starts it again.
        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

    private void startTimer() {
        // Cancels any earlier timer so only one runs. Ticks begin 5 s after start and repeat every
        // 5 s, but they page only in photo mode with more than one photo.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (msgType == 1) {
                    if (photos.size() > 1) {
                        setViewPager2Item();
                    }
                }
            }
        }, 5000, 5000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setViewPager2Item() {
        runOnUiThread(() -> {
            // Wraps around: on the last of three photos (index 2) the next index is 0.
            int nextIndex = viewPager2.getCurrentItem() + 1;
            if (nextIndex >= photos.size()) {
                nextIndex = 0;
            }
            viewPager2.setCurrentItem(nextIndex);
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_message_detail;
    }
}
