/*
 * Lists the video files saved on the device, grouped by the subfolders of Config.VideoSavePath,
 * and lets the user preview and delete them. queryVideoFiles starts a scan on an ExecutorManager
 * worker; the result replaces videoDataList on the UI thread, and updateVideos switches between
 * the list and the empty view and sorts the groups. A tap opens MediaPreviewActivity with request
 * code 1000, and an OK result deletes the tapped file; chooseAlbum and delete handle deleting
 * several files at once. Both delete paths go through deleteByIds. EventBus is registered in
 * onResume and unregistered only in onDestroy, and message id 4 triggers a rescan.
 */
package com.syrerix.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.activity.MediaPreviewActivity;
import com.syrerix.home.adapter.DateGridAdapter;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DateGridItemBean;
import com.syrerix.home.bean.DeviceMediaBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.ExecutorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * One entry per folder, holding the video items of that folder; shared with the adapter and
     * changed only on the UI thread.
     */
    private final ArrayList<DateGridItemBean> videoDataList = new ArrayList<>();
    private DateGridAdapter adapter;
    private LinearLayout llNoData;
    private boolean isChoose=false;
    /**
     * The item last opened in the preview, kept so onActivityResult knows which file to delete.
     */
    private DeviceMediaBean tempDeviceMediaBean;

    @Override
    public void initData() {
        queryVideoFiles();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        llNoData=findView(R.id.ll_no_data);
        llNoData.setPadding(0,100,0,0);
        llNoData.setVisibility(View.GONE);
        recyclerView = findView(R.id.recyclerViewVideo);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DateGridAdapter(getContext(), videoDataList);
        recyclerView.setAdapter(adapter);
        // p is the group index, used to read that group's date for the preview screen.
        adapter.setAssNiceGridViewListener((deviceMediaBean, pos,p) ->{
            tempDeviceMediaBean=deviceMediaBean;
            if (canStartLauncher("MediaPreviewActivity")){
                // Request code 1000 must match the check in onActivityResult.
                MediaPreviewActivity.startForResult(getActivity(
                        ), deviceMediaBean.getSrc(),"", videoDataList.get(p).getDate(), 2,1000);
            }
        });
    }

    @Override
    public void onClick(View view, int type) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the preview is taken as a request to delete the previewed file; any
        // other result keeps it.
        if (requestCode==1000&&resultCode==Activity.RESULT_OK) {
          if (tempDeviceMediaBean==null)return;
          List<String>deleteIds=new ArrayList<>();
          deleteIds.add(tempDeviceMediaBean.getSrc());
          deleteByIds(deleteIds);
        }
    }

    /**
     * Removes every item whose path is listed in mIds. It deletes its video file and
     * its thumbnail, then drops groups that end up empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void deleteByIds(List<String> mIds) {
        if (mIds == null || mIds.isEmpty())return;
        for (DateGridItemBean dateGridItemBean:videoDataList){
            for(Iterator<DeviceMediaBean> i = dateGridItemBean.getDeviceMedia().iterator(); i.hasNext();){
                DeviceMediaBean deviceMediaBean=i.next();
                if (mIds.contains(deviceMediaBean.getSrc())){
                    i.remove();
                    try {
                        // The thumbnail name is the id up to its first dot. Example: "clip.mp4"
                        // gives "clip", so "clip.jpg" is deleted from the thumbnail folder.
                        String [] names=deviceMediaBean.getId().split("\\.");
                        String thumbId="";
                        if (names.length>1)thumbId=names[0];
                        File file = new File(deviceMediaBean.getSrc());
                        if (file.exists())file.delete();
                        File tfile=new File(Config.VideoThumbnailPath, thumbId+".jpg");
                        if (tfile.exists())tfile.delete();
                    }catch (Exception ignored){}
                }
            }
        }

        // Walking backwards keeps the indices not yet visited valid while groups are removed.
        for (int i=videoDataList.size()-1;i>=0;i--){
            if (videoDataList.get(i).getDeviceMedia().isEmpty())videoDataList.remove(i);
        }
        adapter.notifyDataSetChanged(videoDataList);
    }

    /**
     * Puts dots into a folder name of eight or more characters after the fourth and sixth
     * characters. Example: "12345678" becomes "1234.56.78"; shorter names come back unchanged and
     * null or empty ones give "".
     */
    private String formatDateFileName(String name){
        if (TextUtils.isEmpty(name))return "";
        if (name.length()<8)return name;
       return name.substring(0,4)+"."+name.substring(4,6)+"."+name.substring(6);
    }

    private void sort() {
        // Orders the groups by their date strings in reverse lexicographic order.
        videoDataList.sort((o1, o2) -> o2.getDate().compareTo(o1.getDate()));
    }
   @SuppressLint("NotifyDataSetChanged")
   private void updateVideos() {
       // Called from the UI thread, runOnUiThread runs at once; it also makes the method safe to
       // call from other threads.
       mActivity.runOnUiThread(()->{
           if (videoDataList.isEmpty()){
               llNoData.setVisibility(View.VISIBLE);
               recyclerView.setVisibility(View.GONE);
           }else {
               llNoData.setVisibility(View.GONE);
               recyclerView.setVisibility(View.VISIBLE);
               sort();
           }
           adapter.notifyDataSetChanged();
       });
   }
    private void videoFilesConversionList() {
        // The scan collects groups on a worker thread; videoDataList is replaced on the UI thread
        // and updateVideos then refreshes the UI.
        ExecutorManager.getInstance().request(() -> {
            List<DateGridItemBean> scanned=new ArrayList<>();
            File videoDir = new File(Config.VideoSavePath);
            if (videoDir.exists()&&videoDir.isDirectory()){
                // Only subfolders are scanned, and each one that holds at least one video becomes
                // a group.
                for (File f:videoDir.listFiles()){
                    if (!(f.exists()&&f.isDirectory()))continue;
                    List<DeviceMediaBean> deviceMediaBeans=new ArrayList<>();
                    File [] files=f.listFiles();
                    if (files==null)continue;
                    // Files are added from the end of listFiles to the start, and the order of
                    // listFiles itself is not fixed.
                    for (int i=files.length-1;i>=0;i--){
                        if (!(files[i].exists()&&files[i].isFile()))continue;
                        // The test looks for ".mp4" or ".avi" anywhere in the name, not only at
                        // its end.
                        if (!(files[i].getName().contains(".mp4")||files[i].getName().contains(".avi")))continue;
                        deviceMediaBeans.add(new DeviceMediaBean(files[i].getAbsolutePath(),files[i].getName(),files[i].getName(),"2"));
                    }
                    if (!deviceMediaBeans.isEmpty())scanned.add(new DateGridItemBean(formatDateFileName(f.getName()),deviceMediaBeans));
                }
            }
            mActivity.runOnUiThread(()->{
                videoDataList.clear();
                videoDataList.addAll(scanned);
                updateVideos();
            });
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    private void queryVideoFiles() {
        // The list is cleared at once and refilled on the UI thread when the scan ends.
        if (!videoDataList.isEmpty()){
            videoDataList.clear();
            if (adapter!=null)adapter.notifyDataSetChanged();
        }
        videoFilesConversionList();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(AnyEventType event) {
        if (event!=null){
            // Message id 4 makes the fragment rescan the folder from disk.
            if (event.getMsg_id()==4){
                queryVideoFiles();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void chooseAlbum(boolean isChoose) {
        // Does nothing if the mode is unchanged; leaving select mode also clears every item's
        // choice.
        if (this.isChoose==isChoose)return;
        this.isChoose=isChoose;
        if (adapter != null) {
            for (int i=0;i<videoDataList.size();i++){
                for (int p=0;p<videoDataList.get(i).getDeviceMedia().size();p++){
                    videoDataList.get(i).getDeviceMedia().get(p).setCanSelected(isChoose);
                    if (!isChoose)videoDataList.get(i).getDeviceMedia().get(p).setChoose(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    public void delete() {
        // Collects the paths of chosen items; if none are chosen deleteByIds returns at once.
        List<String> mIds=new ArrayList<>();
        for (int i=0;i<videoDataList.size();i++){
            for (int p=0;p<videoDataList.get(i).getDeviceMedia().size();p++){
                if (videoDataList.get(i).getDeviceMedia().get(p).isChoose()){
                    mIds.add(videoDataList.get(i).getDeviceMedia().get(p).getSrc());
                }
            }
        }
        deleteByIds(mIds);
    }

    public void setResume() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_album_video;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check keeps a repeated resume from registering twice; events keep arriving while
        // paused, until onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
