/*
 * Shows a full-screen preview that is either a swipeable pager of album photos (type 1) or one
 * video played by ExoPlayer (type 2). Any other type closes the screen at once. Photos come from
 * the list shared through TempDataHolder, and the page shown is written back into the launching
 * intent. For video, the url, playback position, volume and a flag marking the landscape button
 * are kept through SharedPreUtil, so a new screen can resume the same video where it stopped.
 * Deleting asks for confirmation first, then either posts an EventBus event and updates the pager,
 * or returns RESULT_OK to the caller.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.syrerix.home.R;
import com.syrerix.home.adapter.PhotoPagerAdapter;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.holder.TempDataHolder;
import com.syrerix.home.common.util.MyBitmapFactory;
import com.syrerix.home.common.util.ShareUtil;
import com.syrerix.home.common.util.SharedPreUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MediaPreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 全路径
     */
    public static final String URL = "url";
    /**
     * Keys for values kept through SharedPreUtil, all stored as strings: the url of the last
     * released video, its position in milliseconds from getCurrentPosition, the orientation flag,
     * and the volume as written by a float concatenation such as "1.0" or "0.0".
     */
    private final String PLAYER_NAME = "player_name";
    private final String PLAYER_POSITION = "player_position";
    private final String PLAYER_CHANGE = "player_is_change"; // 기기 방향이 변경됐는지 여부
    private final String PLAYER_VOLUME = "player_volume";
    
    /**
     * Read from the "type" extra: 1 selects the photo pager, 2 selects video, and anything else,
     * including the default 0, makes initView finish.
     */
    private int mType;
    /** 미리보기 필요 데이터 링크  */
    private String myUrl;
    private PlayerView playerView;
    private ImageView ivLandscape;
    /** 소리 */
    private ImageView exoVolume;
    /**
     * Stays null in photo mode, which is why onPause and releaseExoPlayer check it before use.
     */
    private ExoPlayer exoPlayer;
    private TextView tvSubtitle;

    private ViewPager2 viewPager2;
    private TextView pagerIndicator;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Each entry is an array whose element [0] is a file path and element [1] is the value sent in
     * the delete event.
     */
    private List<String[]> photos;
    /**
     * Index of the page shown; setViewPagerIndicator is the only place besides initView that moves
     * it.
     */
    private int pagerPosition;

    /**
     * Opens the screen without a base64 image or date, so the title text is set to null and shows
     * empty.
     */
    public static void start(Activity activity, String url,int mType) {
        Intent intent = new Intent();
        intent.putExtra("url",url);
        intent.putExtra("type",mType);
        intent.setClass(activity, MediaPreviewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK back only when a video is deleted; photo deletes are reported
     * through EventBus instead.
     */
    public static void startForResult(Activity activity, String url,String base64_img, String date,int mType, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("url",url);
        intent.putExtra("type",mType);
        intent.putExtra("base64_img",base64_img);
        intent.putExtra("date",date);
        intent.setClass(activity,MediaPreviewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.media_preview;
    }

    @Override
    @SuppressLint("UnsafeOptInUsageError")
    public void initView() {
        RelativeLayout topBar = findView(R.id.top_bar);
        RelativeLayout bottomBar = findView(R.id.bottom_bar);
        TextView tvTitle = findView(R.id.tvTitle);
        tvSubtitle = findView(R.id.tvSubtitle);
        
        // Bars are shown only in portrait, while landscape hides the system bars and both toolbars
        // to give the media the whole screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHideColorBar(R.color.white);
            bottomBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
        } else {
            setHideBar(true);
            bottomBar.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
        }
        PhotoView photoView = findViewById(R.id.media_preview_photo);
        RelativeLayout videoView = findViewById(R.id.media_preview_video);
        viewPager2 = findView(R.id.viewPager2);
        pagerIndicator = findView(R.id.pagerIndicator);

        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        
        // In photo mode the file of the current page is shared, and in video mode the video url is
        // used directly as a file path.
        findViewById(R.id.select_share).setOnClickListener(view -> {
            if(mType == 1){
                ShareUtil.shareBitmapBySystem("", new File(photos.get(pagerPosition)[0]), mContext);
            }else {
                ShareUtil.shareVideoBySystem("", new File(myUrl), mContext);
            }
        });
        
        findViewById(R.id.select_del).setOnClickListener(view -> {
            delete();
        });

        Intent intent = getIntent();
        // URL holds the same key ("url") that start and startForResult write.
        myUrl = intent.getStringExtra(URL);
        String base64_img  = intent.getStringExtra("base64_img");
        mType = intent.getIntExtra("type", 0);
        String date  = intent.getStringExtra("date");
        Log.e("AssNineGridViewAdapter", "====: "+mType );
        // 제목
        tvTitle.setText(date);
        if (mType == 1) {
            photoView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            // 이미지 예시
            Bitmap bitmap = MyBitmapFactory.base64ToBitmap(base64_img);
            Glide.with(this).load(bitmap).into(photoView);
            viewPager2.setVisibility(View.VISIBLE);
            pagerIndicator.setVisibility(View.VISIBLE);
            // Neither start nor startForResult puts "position", so from those it starts at 0; after
            // a turn it is the page that was shown (setViewPagerIndicator).
            pagerPosition = intent.getIntExtra("position", 0);
            initViewPager();
        } else if (mType == 2) {
            photoView.setVisibility(View.GONE);
            viewPager2.setVisibility(View.GONE);
            pagerIndicator.setVisibility(View.GONE);
            // 동영상 미리보기
            videoView.setVisibility(View.VISIBLE);
            playerView = findView(R.id.playerView);
            exoVolume = findView(R.id.exo_volume);
            ivLandscape = findViewById(R.id.iv_landscape);
            setSubtitle(myUrl);
            // 기본 비디오 플레이어 생성하기
            createExoPlayer();
            resolveNormalVideoUI();
        } else {
            // This also covers a launch that carries no "type" extra at all.
            finish();
        }
    }

    // 각 ViewPager2 페이지 만들기
    private void initViewPager() {
        // The list is taken from TempDataHolder and cleared again on finishing. Element [0] is
        // used as the file path for share and subtitle; element [1] is sent in the delete event.
        photos = TempDataHolder.getInstance().getAlbumPhotos();

        // With no photos the pager is left without an adapter and the indicator text is never set.
        if (photos == null || photos.isEmpty()) return;
        // 초기화 viewPager2
        pagerAdapter = new PhotoPagerAdapter(this, photos);
        // viewPager2의 미리 추가 콜렉션
        viewPager2.setOffscreenPageLimit(2);
        viewPager2.setAdapter(pagerAdapter);
        
        pagerAdapter.setActivity(this, getWindow().getAttributes());
        // The adapter reports an int code: 0 closes the screen, and 1 drops the transition
        // animation for the next window change.
        pagerAdapter.setChildViewListener((parent, child) -> {
            int click = (int) child;
            // finish() 현재 Activity
            if (click == 0) finish();
            // 전환 애니메이션 없음
            if (click == 1) setOverridePendingTransition();
        });

        // Every swipe updates the page counter and subtitle; the direct call below covers the
        // starting page, and the jump uses no smooth scroll so no pages in between are selected.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setViewPagerIndicator(position);  // page view 의 번호 업데이트
            }
        });
        // 선택한 페이지 설정pagerPosition
        viewPager2.setCurrentItem(pagerPosition, false);
        // 첫 페이지의 번호 설정
        setViewPagerIndicator(pagerPosition);
    }

    // 페이지 번호와 자막을 업데이트합니다.
    @SuppressLint("SetTextI18n")
    private void setViewPagerIndicator(int position) {
        // Guards the delete path and any call made before the list is loaded.
        if (photos == null || photos.isEmpty()) return;
        pagerPosition = position;
        // The page shown goes back into the intent, so the screen made anew on a turn opens on it.
        getIntent().putExtra("position", position);
        // The counter is 1-based; for example, position 2 of 5 photos shows "3/5".
        pagerIndicator.setText((pagerPosition + 1) + "/" + photos.size());
        setSubtitle(photos.get(position)[0]);
    }

    // 파일 이름에서 시:분:초를 추출해 자막으로 표시합니다.
    @SuppressLint("SetTextI18n")
    private void setSubtitle(String name) {
        // Characters 8–13 of the file name are read as hour, minute and second pairs, so a name
        // such as "ABCDEFGH142530.jpg" gives "14:25:30".
        try {
            File nameFile = new File(name);
            String fileName = nameFile.getName();
            // A name shorter than 14 characters leaves the previous subtitle unchanged, and a null
            // name makes File throw, which the catch below swallows.
            if (fileName.length() >= 14) {
                String hour = fileName.substring(8, 10);
                String minute = fileName.substring(10, 12);
                String second = fileName.substring(12, 14);
                tvSubtitle.setText(hour + ":" + minute + ":" + second);
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, whether from the back button, the pager callback or a delete, ends with
        // this fade-out exit.
        overridePendingTransition(0, R.anim.fade_out);  // 色阶动画移出
    }

    // 애니메이션 트랜지션 취소
    private void setOverridePendingTransition() {
        // Zero for both animations turns off the next transition; the pager asks for this with
        // code 1.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view, int id) {
        // Handles the same two ids as the lambdas set in initView; the id parameter itself is not
        // read.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select_del:
                delete();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only video mode has a player, so photo mode does nothing here.
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released; the shared photo list is cleared only when the screen finishes,
        // so the screen recreated on a turn still reads it.
        releaseExoPlayer();
        if (isFinishing()) TempDataHolder.getInstance().clearAlbumPhotos();
    }

    private void resolveNormalVideoUI() {
    }

    // 가로 또는 세로 화면 전환
    private void setScreen() {
        // Toggles the orientation: portrait is forced to landscape, and from landscape the lock is
        // lifted so the device's own orientation applies again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 가로 방향
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // 방향 지정 해제
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    // 기본 비디오 플레이어 생성 exo
    @SuppressLint("UnsafeOptInUsageError")
    private void createExoPlayer() {
        // This row is shown only while the player controls are fully visible; see the listener
        // below.
        LinearLayout exoCfg = findViewById(R.id.exo_cfg);
        // Defaults for a first run: no saved video, position 0, no turn pending, and full volume.
        String player_name = SharedPreUtil.getString(PLAYER_NAME, "0");
        String player_position = SharedPreUtil.getString(PLAYER_POSITION, "0");
        String player_is_change = SharedPreUtil.getString(PLAYER_CHANGE, "false");
        String player_volume = SharedPreUtil.getString(PLAYER_VOLUME, "1");
        // 소리 아이콘
        exoVolume.setOnClickListener(view -> {
            // Volume 0 becomes 1, and any other value becomes 0, so only "1.0" or "0.0" is ever
            // saved from here.
            boolean mute = exoPlayer.getVolume() == 0;
            exoPlayer.setVolume(mute ? 1f : 0f);
            exoVolume.setImageResource(mute ? R.mipmap.live_speaker : R.mipmap.live_loudspeaker_mute);
            SharedPreUtil.saveString(mContext, PLAYER_VOLUME, exoPlayer.getVolume() + "");
            playerView.showController();
        });
        // 가로 보기
        ivLandscape.setOnClickListener(view -> {
            // The flag is set before the orientation changes, so that a screen created by the turn
            // seeks to the saved position.
            SharedPreUtil.saveString(mContext, PLAYER_CHANGE, "true");
            setScreen();
        });

        playerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {
            if (playerView.isControllerFullyVisible()) {
                exoCfg.setVisibility(View.VISIBLE);
            } else {
                exoCfg.setVisibility(View.GONE);
            }
        });
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait fits the video to the view's width, and landscape fits it to the height.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        }
        // Runs before the player exists; in portrait it switches to fixed-height resizing and
        // turns the surface by 90 degrees for urls that ConfigDevice matches.
        if(ConfigDevice.isPotDeviceName(myUrl))applyVideoRotation();
        exoPlayer = new ExoPlayer.Builder(this)
                .build();

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
            }

            @Override
            public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
                // Whenever the video size is reported again in portrait, the rescaling is
                // reapplied for those same matched urls.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (ConfigDevice.isPotDeviceName(myUrl)){
                        adjustVideoSurfaceSize();
                    }
                }
            }
        });
        // The stored string comes from the default "1" or from getVolume(), so it parses as a
        // float; the icon then matches the restored volume.
        float volume = Float.parseFloat(player_volume);
        exoPlayer.setVolume(volume);
        exoVolume.setImageResource(volume > 0 ? R.mipmap.live_speaker : R.mipmap.live_loudspeaker_mute);
        playerView.setPlayer(exoPlayer);
        //影片
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(myUrl));
        // 다음 재생할 미디어 항목을 이 플레이어에 추가합니다 Add a media item to be played next after the current media item.

        exoPlayer.addMediaItem(mediaItem);
        // 준비
        exoPlayer.prepare();
        // Seeks only when the landscape button set the flag and the saved url equals this one;
        // otherwise playback starts at 0, and a position that fails to parse is only printed.
        if (player_is_change.equals("true")) {
            if (myUrl.equals(player_name)) {
                try {
                    long position = Long.parseLong(player_position);
                    //写位置
                    exoPlayer.seekTo(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Clearing the flag right away means a later ordinary opening of the same video does not
        // jump to the old position.
        SharedPreUtil.saveString(mContext, PLAYER_CHANGE, "false");
        exoPlayer.setPlayWhenReady(true);
    }

    // 기기 방향이 변경될 때 호출
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Only passes the change on; bar visibility and resize mode chosen in initView and
        // createExoPlayer are not recomputed here.
        super.onConfigurationChanged(newConfig);
    }

    // 기본 비디오 재생 플레이어 해제
    private void releaseExoPlayer() {
        // Position and url are read before release(), because the values are taken from the live
        // player.
        if(exoPlayer==null)return;
        // 진행상황 저장
        SharedPreUtil.saveString(mContext, PLAYER_POSITION, exoPlayer.getCurrentPosition() + "");
        // 데이터 links 저장
        SharedPreUtil.saveString(mContext, PLAYER_NAME, myUrl);
        // 플레이어 끄기
        exoPlayer.release();
    }

    // 대화 상자 삭제
    @SuppressLint("NotifyDataSetChanged")
    private void delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ADD_reminder));
        builder.setMessage(getResources().getString(R.string.album_tips));

        // The button labelled cancel sits in the positive slot and does nothing, while the confirm
        // label sits in the negative slot and performs the delete.
        builder.setPositiveButton(getResources().getString(R.string.common_cancel), (dialog, which) -> {
            //nothing happen
        });
        builder.setNegativeButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            if (mType == 1) {
                // An index outside the list closes the screen instead of deleting anything.
                if(photos.isEmpty() || pagerPosition < 0 || pagerPosition >= photos.size()){
                    finish();
                    return;
                }
                // 삭제 성공 알림
                showToast(getString(R.string.index_DelSuccess));
                //刷新
                EventBus.getDefault().post(new AnyEventType<>("1", 1, photos.get(pagerPosition)[1]));
                // Example with 5 photos: deleting index 4 leaves 4 and shows min(3, 4) = 3
                // ("4/4"); deleting index 2 shows index 2, the next photo ("3/4"). At index 0 the
                // event is still posted, but the screen closes without changing the local list.
                if (pagerPosition > 0) {
                    photos.remove(pagerPosition);
                    pagerAdapter.notifyDataSetChanged();
                    setViewPagerIndicator(Math.min(photos.size() - 1, pagerPosition));  // 设置当前的page view 번호
                } else {
                    finish();
                }
            }else {
                // The video branch removes no file here; it only reports RESULT_OK and closes.
                setResult(RESULT_OK);
                finish();
            }
        });
        AlertDialog tips = builder.create();
        // Touches outside the dialog do not dismiss it, so it closes only through a button or
        // back.
        tips.setCanceledOnTouchOutside(false);
        tips.show();
    }

    // 비디오 사각형의 크기를 조정합니다.
    @UnstableApi
    private void adjustVideoSurfaceSize() {
        View videoSurfaceView = playerView.getVideoSurfaceView();
        if (videoSurfaceView == null) return;

        // PlayerView 의 가로세로 비율로 확대
        float playerViewAspectRatio = (float) playerView.getWidth() / playerView.getHeight();
        videoSurfaceView.setScaleX(playerViewAspectRatio);
        videoSurfaceView.setScaleY(playerViewAspectRatio);
    }

    @UnstableApi
    private void applyVideoRotation() {
        // Only portrait needs the turn, because the rotated surface is used there to fill the tall
        // view.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) return;
        View videoSurfaceView = playerView.getVideoSurfaceView();
        if (videoSurfaceView != null) {

            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
            // Fixed-height resizing is set together with the 90-degree turn, and a missing surface
            // view leaves both unchanged.
            videoSurfaceView.setRotation(90);
            Log.i(Config.X_SMART_HOME_TAG, "旋转后 90 du");
        }
    }
}
