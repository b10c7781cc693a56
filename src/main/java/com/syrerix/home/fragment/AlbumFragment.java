/*
 * Hosts a photo tab and a video tab as child fragments in fragmentView. Switching tabs hides both,
 * then shows the chosen one or adds it on first use. The select toggle puts the current tab into
 * selection mode and shows a delete button, and switching tabs or deleting resets that mode.
 * setResume refreshes both tabs after a short timer delay and starts a database query, whose
 * completion callback refreshes them again. Results for request code 1000 go only to the tab on
 * screen.
 */
package com.syrerix.home.fragment;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrerix.home.R;
import com.syrerix.home.common.db.UniDbHelper;
import com.syrerix.home.common.listener.OnFragmentVisibilityChangeListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：相册页面
 *
 */

public class AlbumFragment extends BaseFragment implements View.OnClickListener, OnFragmentVisibilityChangeListener {
    // 删除
    private TextView deleteButtonTV;

    /**
     * These tab headers show the active tab through their background drawable, which setSelection
     * swaps.
     */
    private TextView albumTableTV;
    private TextView videoTableTV;
    // 右上角，选择相册
    private TextView chooseAlbumTV;

    // 图片页面
    private PhotoFragment photoFragment;
    // 视频页面
    private VideoFragment videoFragment;

    // fragment管理
    private FragmentManager fragmentManager;

    // 数据页面，0为图片，1为视频
    private int currentTable = 0;

    // 是否出现删除选择框
    private boolean isShow = false;

    // 数据库
    private UniDbHelper uniDbHelper = null;

    // 延迟刷新页面的定时器
    private Timer mResumeTimer;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_album;
    }

    @Override
    public void initView() {
        albumTableTV = (TextView) findView(R.id.albumTable);
        videoTableTV = (TextView) findView(R.id.videoTable);
        deleteButtonTV = (TextView) findView(R.id.deleteButton);
        chooseAlbumTV = (TextView) findView(R.id.chooseAlbum);

        albumTableTV.setOnClickListener(this);
        videoTableTV.setOnClickListener(this);
        deleteButtonTV.setOnClickListener(this);
        chooseAlbumTV.setOnClickListener(this);
        fragmentManager = getChildFragmentManager();
        // The photo tab is shown first, which also creates photoFragment.
        setSelection(0);

        videoTableTV.setText(getString(R.string.NAX_video));
    }
    // 设置显示哪个fragment
    private void setSelection(int index) {
        // Each call opens its own transaction and commits it inside the matching case. Any other
        // index leaves the transaction uncommitted, so nothing changes.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 把所有fragment隐藏
        hideFragments(transaction);
        switch (index){
            case 0:
                cancelChoose();
                currentTable = 0;
                albumTableTV.setBackgroundResource(R.drawable.nax_shape_album_title_on);
                videoTableTV.setBackgroundResource(R.drawable.nax_shape_album_title_off);
                // Each tab fragment is created once and afterwards only shown or hidden, so its
                // state survives tab switches.
                if (photoFragment == null) {
                    photoFragment = new PhotoFragment();
                    transaction.add(R.id.fragmentView, photoFragment);
                } else {
                    transaction.show(photoFragment);
                }
                transaction.commit();
                break;
            case 1:
                cancelChoose();
                currentTable = 1;
                albumTableTV.setBackgroundResource(R.drawable.nax_shape_album_title_off);
                videoTableTV.setBackgroundResource(R.drawable.nax_shape_album_title_on);
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                    transaction.add(R.id.fragmentView, videoFragment);
                } else {
                    transaction.show(videoFragment);
                }
                transaction.commit();
                break;
            default:
                break;
        }
    }

    // 隐藏所有Fragment
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks are needed because a tab's fragment does not exist until that tab is
        // first selected.
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
        if (photoFragment != null) {
            transaction.hide(photoFragment);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v, int viewId) {
        // Dispatches on v.getId() alone and does not use viewId.
        switch (v.getId()) {
            case R.id.albumTable:
                setSelection(0);
                // photoFragment is non-null here because setSelection(0) has just created or kept
                // it. The same holds for videoFragment in the next case.
                photoFragment.chooseAlbum(false);
                break;
            case R.id.videoTable:
                setSelection(1);
                videoFragment.chooseAlbum(false);
                break;
            case R.id.deleteButton:
                // Only the visible tab deletes and leaves selection mode. The header is then reset
                // through cancelChoose.
                if(currentTable == 0 && photoFragment != null){
                    photoFragment.delete();
                    photoFragment.chooseAlbum(false);
                }
                if(currentTable == 1 && videoFragment != null){
                    videoFragment.delete();
                    videoFragment.chooseAlbum(false);
                }
                cancelChoose();
                break;
            case R.id.chooseAlbum:
                // The first press sets isShow to true, which shows the delete button and changes
                // the label to cancel. The next press reverses this.
                isShow = !isShow;

                if(currentTable == 0 && photoFragment != null){
                    photoFragment.chooseAlbum(isShow);
                }
                if(currentTable == 1 && videoFragment != null){
                    videoFragment.chooseAlbum(isShow);
                }

                // 显示和隐藏删除按钮
                if (isShow) {
                    deleteButtonTV.setVisibility(View.VISIBLE);
                    chooseAlbumTV.setText(getResources().getString(R.string.common_cancel));
                } else {
                    deleteButtonTV.setVisibility(View.GONE);
                    chooseAlbumTV.setText(getResources().getString(R.string.album_select));
                }
                break;
            default:
                break;
        }
    }

    // 取消选择，设置为不显示删除按钮以及把isShow设置为false
    private void cancelChoose() {
        // This resets only the header state. Callers tell the child fragment to leave selection
        // mode separately.
        isShow = false;
        deleteButtonTV.setVisibility(View.GONE);
        chooseAlbumTV.setText(getResources().getString(R.string.album_select));
    }

    @Override
    public void initData() {
    }
    @Override
    public void initListener() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause and destroy stops a pending delayed refresh from running after the
        // fragment is no longer active.
        cancelResumeTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelResumeTimer();
    }

    @Override
    public void onVisible() {
        setColorBar(R.color.light_gray3);
    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    /**
     * Each call cancels any pending refresh before scheduling a new one 10 ms later, so rapid
     * calls collapse into one refresh. The task runs on the Timer's own background thread, not the
     * main thread.
     */
    public void setResume(){
        Log.i(AlbumFragment.class.getSimpleName(), "onResume is change ");

        // 延迟刷新图片和视频页面
        cancelResumeTimer();
        mResumeTimer = new Timer();
        mResumeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (photoFragment != null) {
                    photoFragment.setResume();
                }

                if (videoFragment != null) {
                    videoFragment.setResume();
                }
                // This runs after both direct refreshes. The database query may refresh the tabs a
                // second time through its listener.
                startCopyUniDb();
            }
        }, 10);

    }

    private void cancelResumeTimer() {
        if (mResumeTimer != null) {
            mResumeTimer.cancel();
            mResumeTimer = null;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK is forwarded, and only to the tab matching
        // currentTable.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // 只交给当前显示的页面处理
                if(photoFragment != null && currentTable == 0){
                    photoFragment.onActivityResult(requestCode, resultCode, data);
                }
                if(videoFragment != null && currentTable == 1){
                    videoFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private void startCopyUniDb() {
        // The method returns without work when the fragment has no activity.
        if (mActivity == null) {
            return;
        }
        // The helper and its listener are created once and reused by later resumes.
        if (uniDbHelper == null) {
            uniDbHelper = new UniDbHelper(mActivity, "", null, 0);
            // The listener refreshes both tabs regardless of the isDone value it receives.
            uniDbHelper.setUniDbListener(isDone -> {
                if (photoFragment != null) {
                    photoFragment.setResume();
                }
                if (videoFragment != null) {
                    videoFragment.setResume();
                }
            });

        }
        //复制数据库
        if (uniDbHelper.getCanCopied()) {
            // The query runs only when getCanCopied reports true. Otherwise this resume refreshes
            // the tabs only through the timer task.
            uniDbHelper.queryAlbumTable();
        }
    }
}
