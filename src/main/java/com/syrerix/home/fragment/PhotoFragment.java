/*
 * Shows cached .jpg images grouped per date folder, latest date first, and deletes them from both
 * the list and the disk. imageDataList is the single shared list: the adapter is built over it, a
 * worker-thread scan replaces its contents on the UI thread, and deletion, selection and preview
 * all read or change it in place. Deletions come from three routes (chosen items via delete, an
 * EventBus message with id 1, and an OK result from the preview screen), and all end in
 * deleteByIds; message id 3 triggers a full rescan. The subscription lasts from the first onResume
 * until onDestroy.
 */
package com.syrerix.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.activity.MediaPreviewActivity;
import com.syrerix.home.adapter.DateGridAdapter;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DateGridItemBean;
import com.syrerix.home.bean.DeviceMediaBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.holder.TempDataHolder;
import com.syrerix.home.common.util.ExecutorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述:展示图片的fragment
 */
public class PhotoFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LinearLayout llNoData;
    private DateGridAdapter adapter;
    /**
     * Item last tapped for preview; onActivityResult removes it when the preview returns OK, and
     * the field stays set after that.
     */
    private DeviceMediaBean tempDeviceMediaBean;
    private final ArrayList<DateGridItemBean> imageDataList = new ArrayList<>();
    /**
     * Current selection-mode flag, compared in chooseAlbum so repeated calls with the same value
     * do nothing.
     */
    private boolean isChoose = false;


    @SuppressLint("NotifyDataSetChanged")
    private void deleteByIds(List<String> ids) {
        // Null or empty input returns before any work, so no adapter refresh happens.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        for (DateGridItemBean bean : imageDataList) {
            Iterator<DeviceMediaBean> iterator = bean.getDeviceMedia().iterator();
            while (iterator.hasNext()) {
                DeviceMediaBean media = iterator.next();
                // Matching uses List.contains, so each media item costs a scan of ids; duplicate
                // ids have no extra effect.
                if (ids.contains(media.getId())) {
                    iterator.remove();
                    // The list entry is removed even if the file is missing or cannot be deleted;
                    // any exception from the file step is swallowed.
                    try {
                        File file = new File(media.getSrc());
                        if (file.exists())
                            file.delete();
                    } catch (Exception ignore) {
                    }
                }
            }
        }

        // Groups left with no items are dropped, walking from the end so a removal never shifts an
        // index not yet checked.
        for (int i = imageDataList.size() - 1; i >= 0; i--) {
            if (imageDataList.get(i).getDeviceMedia().isEmpty()) {
                imageDataList.remove(i);
            }
        }

        // Refreshes through the adapter overload that is handed the updated list.
        adapter.notifyDataSetChanged(imageDataList);
    }


    private String formatDateFileName(String string) {
        // Turns a folder name of eight or more characters into dotted form: "12345678" becomes
        // "1234.56.78", and everything from index 6 stays in the last part, so "123456789" gives
        // "1234.56.789". Null or empty gives "", and names shorter than 8 come back unchanged.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        // 检查字符串长度是否足够
        if (string.length() < 8) {
            return string;
        }
        return string.substring(0, 4) + "." + string.substring(4, 6) + "." + string.substring(6);
    }



    private void imageFilesConversionList() {
        // The scan runs on a worker thread and collects groups into a local list, which replaces
        // the contents of imageDataList on the UI thread. The UI is refreshed only through
        // updateImages.
        ExecutorManager.getInstance().request(() -> {
            try {
                File[] dateFiles;
                List<DateGridItemBean> groups = new ArrayList<>();
                File file = new File(Config.CACHE_IMG_PATH);
                // A missing or non-directory cache path leaves groups empty, so the UI ends on the
                // empty-state view.
                if (file.exists() && file.isDirectory()) {
                    dateFiles = file.listFiles();
                    // If listing fails, the task returns without touching the UI, so the previous
                    // or already cleared list stays shown.
                    if (dateFiles == null) return;
                    for (File dateFile : dateFiles) {
                        if (dateFile.exists() && dateFile.isDirectory()) {
                            List<DeviceMediaBean> itemLists = new ArrayList<>();
                            File[] files = dateFile.listFiles();
                            if (files == null) continue;
                            // Files are walked from the last array entry to the first, so each
                            // group holds them in reverse of listFiles order.
                            for (int i = files.length - 1; i >= 0; i--) {
                                if (!files[i].exists() || !files[i].isFile())
                                    continue;
                                // Any name containing ".jpg" anywhere passes, not only names
                                // ending in it.
                                if (!files[i].getName().contains(".jpg")) {
                                    continue;
                                }
                                itemLists.add(new DeviceMediaBean(files[i].getAbsolutePath(), files[i].getName(), files[i].getName(), "1"));
                            }
                            // Folders with no matching images get no group.
                            if (!itemLists.isEmpty()) {
                                groups.add(new DateGridItemBean(formatDateFileName(dateFile.getName()), itemLists));
                            }
                        }
                    }
                }
                mActivity.runOnUiThread(() -> {
                    imageDataList.clear();
                    imageDataList.addAll(groups);
                    updateImages();
                });
            } catch (Exception ignore) {
            }
        });
    }


    @SuppressLint("NotifyDataSetChanged")
    private void initPhotoData() {
        // Clearing and refreshing first makes the old images disappear while the asynchronous scan
        // runs; the adapter check covers calls made before initView.
        if (!imageDataList.isEmpty()) {
            imageDataList.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        imageFilesConversionList();
    }


    /**
     * 跳转图片预览和编辑页面
     *
     * @param context activity上下文
     * @param url     图片地址
     */
    private void startMediaPreviewActivity(Activity context,
                                           String url,
                                           String mediaId,
                                           int position,
                                           int datePosition) {
        List<String[]> photos = new ArrayList<>();
        // datePosition must be a valid index into imageDataList; every photo of that date group
        // goes to the preview as a [src, id] pair through the TempDataHolder singleton, not in the
        // intent.
        for (DeviceMediaBean bean : imageDataList.get(datePosition).getDeviceMedia()) {
            photos.add(new String[]{bean.getSrc(), bean.getId()});
        }
        TempDataHolder.getInstance().setAlbumPhotos(photos);
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("type", 1);
        intent.putExtra("base64_img", "");
        intent.putExtra("mediaId", mediaId);
        intent.putExtra("position", position);
        intent.putExtra("date", imageDataList.get(datePosition).getDate());
        intent.setClass(context, MediaPreviewActivity.class);
        // Request code 1000 is the value onActivityResult checks before removing the previewed
        // item.
        context.startActivityForResult(intent, 1000);
    }

    private void sort() {
        // Groups are ordered by comparing date strings in reverse, so with equal-length dotted
        // dates the latest comes first.
        imageDataList.sort((g1, g2) -> g2.getDate().compareTo(g1.getDate()));
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateImages() {
        // Sorting happens before the posted block; when called on the UI thread, runOnUiThread
        // runs that block at once.
        if (!imageDataList.isEmpty()) sort();
        mActivity.runOnUiThread(() -> {
            if (imageDataList.isEmpty()) {
                llNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                llNoData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(AnyEventType event) {
        if (event != null) {
            // Message 1 carries one media id as a String in obj; message 3 rescans the folder; any
            // other id is ignored.
            if (event.getMsg_id() == 1) {// 按id删除
                String id = (String) event.getObj();
                List<String> ids = new ArrayList<>();
                ids.add(id);
                deleteByIds(ids);
            }
            if (event.getMsg_id() == 3) {// 重新加载图片
                initPhotoData();
            }
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    public void chooseAlbum(boolean choose) {
        // Asking for the current mode returns early, so selections survive a repeated call.
        if (isChoose == choose) return;
        isChoose = choose;
        // Without an adapter only the flag changes; items keep their old selectable and chosen
        // states.
        if (adapter != null) {
            for (int i = 0; i < imageDataList.size(); i++) {
                for (int j = 0; j < imageDataList.get(i).getDeviceMedia().size(); j++) {
                    imageDataList.get(i).getDeviceMedia().get(j).setCanSelected(choose);
                    // Leaving selection mode clears every chosen flag.
                    if (!choose) {
                        imageDataList.get(i).getDeviceMedia().get(j).setChoose(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void delete() {
        // Collects the ids of chosen items across all groups; with none chosen, deleteByIds
        // returns at once.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < imageDataList.size(); i++) {
            for (int j = 0; j < imageDataList.get(i).getDeviceMedia().size(); j++) {
                if (imageDataList.get(i).getDeviceMedia().get(j).isChoose()) {
                    ids.add(imageDataList.get(i).getDeviceMedia().get(j).getId());
                }
            }
        }
        deleteByIds(ids);
    }


    @Override
    public void initData() {
        initPhotoData();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DateGridAdapter(getContext(), imageDataList);
        recyclerView.setAdapter(adapter);
        llNoData = (LinearLayout) findView(R.id.ll_no_data);
        // Top padding of 100 pixels pushes the empty-state content down.
        llNoData.setPadding(0, 100, 0, 0);
        llNoData.setVisibility(View.GONE);
        adapter.setAssNiceGridViewListener((deviceMediaBean, position1, datePosition) -> {
            // The tapped item is recorded before the launch check, so it is set even when no
            // preview opens.
            tempDeviceMediaBean = deviceMediaBean;
            if (canStartLauncher("MediaPreviewActivity"))
                startMediaPreviewActivity(getActivity(), deviceMediaBean.getSrc(), deviceMediaBean.getId(), position1, datePosition);
        });

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the preview request removes the recorded item from the list and
        // disk; any other result leaves the list as it is.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (tempDeviceMediaBean == null) return;
            List<String> ids = new ArrayList<>();
            ids.add(tempDeviceMediaBean.getId());
            deleteByIds(ids);
        }
    }

    @Override
    public void onClick(View views, int postion) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onPause keeps events arriving while the page is paused
        // or hidden.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(PhotoFragment.class.getSimpleName(), "我可见了...");
        // onResume runs many times, so the check keeps the same subscriber from being registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setResume() {
        // Only logs; it changes no state.
        Log.i(AlbumFragment.class.getSimpleName(), "AlbumFragment set 我可见了...");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_album_photo;
    }
}
