/*
 * Lists the recordings on a device's SD card, groups them into rows and downloads the picked files
 * one at a time. Each download is a chain of steps. downMediaFile takes one entry from
 * selectedFiles and requests that file's info. A 405 reply stores the port, path and name, then
 * opens the media handler and starts the stream. A 411 reply closes the handler and transcodes the
 * file. onTranscoding drops the finished file and calls downMediaFile for the next one. pos1 and
 * pos2 tell the progress callback which cell to update, and num keeps it from repeating a
 * percentage.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.DateFileDownloadAdapter;
import com.syrerix.home.adapter.FileDownloadAdapter;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DateFileDownloadBean;
import com.syrerix.home.bean.FileDownloadProgressBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.sdk.INaxRecodeListener;
import com.syrerix.home.common.sdk.NaxMediaRecordUtil;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.dialog.TipHomeCommonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDownloadActivity extends BaseActivity implements View.OnClickListener{
    //日期文件下载列表
    private RecyclerView recyclerView;
    //下载进度
    private TextView tvDownloadProgress;
    //底部下载按钮
    private Button btnDownload;

    //全选取消按钮
    private TextView tv_cancel;
    /**
     * Built only when the file-name list arrives. Until then this and list are null, which the
     * cancel-all case checks for.
     */
    private DateFileDownloadAdapter adapter;

    /**
     * One entry per group of file names. After sorting, its indexes are the outer row positions
     * stored in selectedFiles.
     */
    private List<DateFileDownloadBean> list;

    /**
     * Maps each picked file name to "outer&inner" row positions, for example "2&5". It is changed
     * on the main thread and also in onTranscoding, which runs off it.
     */
    private Map<String,String> selectedFiles = new ConcurrentHashMap<>();
    private SyrerixSdkUtil syrerixSdkUtil;
    private NaxMediaRecordUtil  naxMediaRecordUtil;
    /**
     * Name of the file being downloaded. It is set from the 405 reply and cleared in
     * onTranscoding, and getSdcardMediaInfo won't re-request it.
     */
    private String  fileName = "";
    /**
     * Both values come from intent extras in initListener.
     */
    private String   devId = "";
    private String   data = "";

    private String   filePath = "";
    /**
     * Stays null until a 405 reply carries a port, and is then passed to startSdcardMediaStream.
     */
    private Integer    udpPlayBack = null;

    /**
     * Sequence given to each opened file. The 405 case passes the current value and then
     * increments it, so the first file gets -1, the second 0, and so on.
     */
    private short fileSeq = -1;

    /**
     * Outer and inner row of the file being downloaded. downMediaFile writes them, possibly on the
     * SDK's thread, and onDownloadProgress reads them.
     */
    private volatile int pos1;

    private volatile int pos2;

    private ActivityResultLauncher <Intent> launcher;
    /**
     * Last percentage written to a cell. It starts at 0, so a first report of 0% makes no update.
     */
    private  int num;



    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void EventBus(AnyEventType anyEvent) {
        // Events without an object are dropped before the command is read.
        if (anyEvent.getObj()==null) return;
        String cmd = anyEvent.getCmd();
        switch (cmd){

        }
    }
    @Override
    public int getLayoutRes() {
        return R.layout.activity_file_download;
    }

    @Override
    public void initView() {
        setWhiteBar();
        findViewById(R.id.ll_back).setOnClickListener(this);
        //初始化下载进度//底部下载按钮
        tvDownloadProgress = findViewById(R.id.tv_download_progress);
        tvDownloadProgress.setOnClickListener(this);
        btnDownload = findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(this);
        tv_cancel = findView(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        // Both helpers must exist before initListener registers the callback and initData sends
        // the list request.
        syrerixSdkUtil = new SyrerixSdkUtil();
        naxMediaRecordUtil = new NaxMediaRecordUtil();
    }

    @Override
    public void initData() {


        // Uses the "data" extra, which initListener reads, so initListener has to run before this.
        getSdcardMediaList(data);

    }

    @Override
    public void initListener() {
        data = getIntent().getStringExtra("data");
        devId = getIntent().getStringExtra("devId");
        // All SD-card playback replies for this devId arrive through this one callback, which
        // drives the whole download chain.
        naxMediaRecordUtil.setDeviceMessageCallback(devId, new INaxRecodeListener() {
            @Override
            public void onDevicePlaybackFileNameList(String deviceId, List<String> fileNameList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // initRecyclerView finds and fills views, so it is posted to the main
                        // thread.
                        initRecyclerView(fileNameList);

                    }
                });
            }

            @Override
            public void onDevicePlaybackError(int i) {

            }

            @Override
            public void onDevicePlaybackMessage(Map<String, Object> rspMap, String devId) {

                LogUtil.e("20003"+rspMap.toString());

                if (rspMap.get("code")!=null) {
                    // The boxed code is unboxed to int here. A reply without a "code" key is
                    // ignored.
                    int code  =  (int)rspMap.get("code");
                    switch (code){
                        // Reply to getSdcardMediaInfo. Keys missing from it leave the previous
                        // port, path or name in place.
                        case 405:
                            //媒体文件流服务端的UDP端口号
                            if (rspMap.containsKey("udpPlayBack")) {
                                udpPlayBack = (Integer) rspMap.get("udpPlayBack");
                            }
                            //下载路径
                            if (rspMap.containsKey("filePath")) {
                                filePath = (String) rspMap.get("filePath");
                            }
                            //文件名称
                            if (rspMap.containsKey("fileName")) {
                                fileName = (String) rspMap.get("fileName");
                            }

                            // fileName must already be updated here, because openMediaFileHandler
                            // starts the stream with it.
                            openMediaFileHandler(rspMap,fileSeq++ );
                            break;
                        case 407:
                            break;
                        // End of the file's stream. The handler is closed first so the saved file
                        // is complete before transcoding reads it.
                        case 411:

                            closeMediaFileHandler();
                            transcodingMediaFile();
                            break;
                        default:
                            LogUtil.e("下载","未知的回放指令"+code);
                            break;
                    }
                }
            }
            @Override
            public void onDevicePlaybackMediaStreamData(String fileName, byte[] bytes, short i) {

            }

            @Override
            public void onTranscoding(String fileName, int code) {

                // Ends the dialog opened in transcodingMediaFile, drops the finished file and
                // requests the next one, so downloads chain until selectedFiles is empty.
                // onTranscoding runs on the SDK's thread; the dialog and the toast belong on the main looper
                runOnUiThread(() -> {
                    endConfigNet();
                    ToastUtil.show(getActivity(),getString(R.string.NAX_text_236));
                });
                // Removing the finished entry is what lets downMediaFile move on. When the map is
                // empty, the chain stops.
                if (!selectedFiles.isEmpty()){
                    selectedFiles.remove(fileName);
                }
                // the finished file may be selected and downloaded again
                FileDownloadActivity.this.fileName = "";
                downMediaFile();

            }

            @Override
            public void onDownloadProgress(String fileName, int fileProgress, int totalProgress) {
                // Integer percentage of the file. For example 512 of 2048 gives 0.25 × 100 = 25. A
                // zero total gives NaN, which becomes 0, or Infinity, which becomes
                // Integer.MAX_VALUE.
                int progress = (int) (((double) fileProgress / totalProgress) * 100);
                LogUtil.e("下载",fileName+"     "+progress);
                if (progress!=num){
                    num = progress;
                    // Stored in the bean so the percentage is still shown when the inner row is
                    // rebound after scrolling.
                    list.get(pos1).getFileList().get(pos2).setNum(progress);
                    // this file's cell, even once downMediaFile has moved pos1/pos2 to the next file
                    final int p1 = pos1, p2 = pos2;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Holder of the outer date row, whose nested list holds the file cell.
                            DateFileDownloadAdapter.VH vh = (DateFileDownloadAdapter.VH)recyclerView.findViewHolderForPosition(p1);
                            // 该行不在屏幕上时没有ViewHolder
                            if (vh != null) {
                                // Refreshes only inner row p2 within outer row p1.
                                vh.recyclerView.getAdapter().notifyItemChanged(p2);
                            }
                        }
                    });
                }

            }
        });
        // Launches the progress screen. Registered here and unregistered in onDestroy.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                result.getResultCode();
            }
        });

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view, int i) {
        switch (view.getId()){
            case R.id.ll_back:
                showBack();
                break;
            case R.id.tv_download_progress:
                // Opens the progress screen only when files are picked. Each file starts at
                // progress 0 and status 1, and the list is sent as JSON in the "data" extra.
                if (Config.notDoubleChick()&&!selectedFiles.isEmpty()){
                    FileDownloadProgressBean fileDownloadProgressBean = new FileDownloadProgressBean();
                    List<FileDownloadProgressBean.FileDownloadMsgBean> data = new ArrayList<>();
                    for (Map.Entry<String, String> entry : selectedFiles.entrySet()) {
                        FileDownloadProgressBean.FileDownloadMsgBean fileDownloadMsgBean = new FileDownloadProgressBean.FileDownloadMsgBean();
                        fileDownloadMsgBean.setProgress(0);
                        fileDownloadMsgBean.setStatus(1);
                        fileDownloadMsgBean.setFileName(entry.getKey());
                        data.add(fileDownloadMsgBean);
                    }
                    fileDownloadProgressBean.setData(data);
                    Intent intent = new Intent(getActivity(), FileDownloadProgressActivity.class);
                    intent.putExtra("data", GsonUtil.get().toJson(fileDownloadProgressBean));
                    launcher.launch(intent);
                }
                break;
            case R.id.btn_download:
                if (Config.notDoubleChick()){
                    // Starts only the first download. Every later one is started from
                    // onTranscoding.
                    downMediaFile();
                }

                break;
            case R.id.tv_cancel:
                // Nothing to clear before the file list has loaded.
                if (list == null || adapter == null) break;
                for (int index = 0; index < list.size(); index++) {
                    List<DateFileDownloadBean.FileDownloadBean> fileList = list.get(index).getFileList();
                    if (fileList==null) continue;
                    for (int j = 0; j <fileList.size() ; j++) {
                        fileList.get(j).setSelected(false);
                    }
                }
                // Beans are unselected and redrawn before the map is emptied. The button label
                // goes back to its text without a count.
                adapter.notifyDataSetChanged();
                selectedFiles.clear();
                btnDownload.setText(getString(R.string.NAX_text_102));
                break;
            default:
                break;
        }
    }

    private void initRecyclerView(List<String> fileNameList) {
        // An empty reply keeps whatever list is already shown.
        if (fileNameList.isEmpty()) return;
        list = new ArrayList<>();
        // 按文件名末尾倒数第4、3位的数字分组
        Map<Integer, List<String>> xp = fileNameList
                .stream()
                .collect(Collectors.groupingBy(s -> Integer.parseInt(s.substring(s.length() - 4, s.length() - 2))));
        // Groups by the two characters 4th and 3rd from the end. For example "abc0912" gives
        // substring(3, 5) = "09", so key 9. A non-digit there throws NumberFormatException.
        LogUtil.e("--------------------222",xp+"");
        // 遍历分组，封装信息到list
        for (Map.Entry<Integer, List<String>> entry : xp.entrySet()) {
            DateFileDownloadBean dateFileDownloadBean = getDateFileDownloadBean(entry);
            list.add(dateFileDownloadBean);
        }
        // Rows go in descending order of getTime, which holds each group's first file name.
        Collections.sort(list, new Comparator<DateFileDownloadBean>() {
            @Override
            public int compare(DateFileDownloadBean o1, DateFileDownloadBean o2) {
                return o2.getTime().compareTo(o1.getTime());
            }
        });
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DateFileDownloadAdapter(list,this);
        adapter.setOnFdClickListener(new FileDownloadAdapter.OnFdClickListener() {
            @Override
            public void onSelect(String fileName, boolean isSelected,int  pos_1,int  pos_2) {
                if (isSelected){
                    selectedFiles.put(fileName,pos_1+"&"+pos_2);
                }else {
                    selectedFiles.remove(fileName);
                }
                LogUtil.e("--------------------222",fileName);
                LogUtil.e("--------------------",pos_1+"   "+pos_2);
                if (!selectedFiles.isEmpty()){
                    String text = getResources().getString(R.string.NAX_text_102);
                    btnDownload.setText(text+"("+selectedFiles.size()+")");
                }else {
                    btnDownload.setText(getResources().getString(R.string.NAX_text_102));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @NonNull
    private static DateFileDownloadBean getDateFileDownloadBean(Map.Entry<Integer, List<String>> entry) {
        List<DateFileDownloadBean.FileDownloadBean> fileDownloadBeans = new ArrayList<>();
        DateFileDownloadBean dateFileDownloadBean = new DateFileDownloadBean();
        dateFileDownloadBean.setTime(Objects.requireNonNull(entry.getValue()).get(0));
        for (int index = 0; index < Objects.requireNonNull(entry.getValue()).size(); index++) {
            DateFileDownloadBean.FileDownloadBean fileDownloadBean = new DateFileDownloadBean.FileDownloadBean();
            fileDownloadBean.setFileName(entry.getValue().get(index));
            fileDownloadBeans.add(fileDownloadBean);
        }
        dateFileDownloadBean.setFileList(fileDownloadBeans);
        return dateFileDownloadBean;
    }

    /**
     * 获取视频列表
     */
    private void getSdcardMediaList(String deviceId) {
        // With an empty value no request is sent and the list never loads. devId is sent as the
        // first argument.
        if (deviceId.isEmpty()) {
            return;
        }
        syrerixSdkUtil.getSdcardMediaFileNameList(devId, deviceId);
    }
    /**
     * 视频发送命令
     *
     * @param fileName 文件名称
     */
    private void getSdcardMediaInfo(String fileName) {


        // Skips an empty name and the name of the file still being downloaded.
        if (fileName.isEmpty()||fileName.equals(this.fileName)) {
            return;
        }
        syrerixSdkUtil.getSdcardMediaFileInfo(devId,fileName);
    }


    /**
     * 触发视频请求流式文件
     *
     */
    private void openMediaFileHandler(Map<String, Object> rspMap,short s) {
        //文件保存地址
        if (naxMediaRecordUtil!=null) {
            rspMap.put("path", Config.DOWNLOAD_VIDEO_PATH);
            naxMediaRecordUtil.openMediaFileHandler(rspMap, false,s);
            syrerixSdkUtil.startSdcardMediaStream(devId, fileName, udpPlayBack, (int) s);
        }
    }

    /**
     * 结束视频请求流式文件
     *
     */
    private void closeMediaFileHandler() {
        if (naxMediaRecordUtil!=null) {
        naxMediaRecordUtil.closeMediaFileHandler();
        }

    }

    private void startConfigNet(){
        showProgressDialog(getString(R.string.NAX_text_234));
    }

    private void endConfigNet(){
        dismissProgressDialog();
    }

    /**
     * 转码媒体文件
     *
     */
    private void transcodingMediaFile() {
        if (naxMediaRecordUtil!=null) {
            startConfigNet();
            naxMediaRecordUtil.transcodingMediaFile(Config.DOWNLOAD_VIDEO_PATH, fileName);
        }
    }

    /**
     * Does nothing on an empty map. Otherwise it requests the first entry in iteration order
     * without removing it, since onTranscoding removes it once done.
     */
    private void  downMediaFile(){

        if (!selectedFiles.isEmpty()){

            Iterator<Map.Entry<String, String>> iterator = selectedFiles.entrySet().iterator();
            // Hash order, so files download in no fixed order, not in the order picked.
            if (iterator.hasNext()){

                Map.Entry<String, String> next = iterator.next();

                getSdcardMediaInfo(next.getKey());

                String[] split1 = next.getValue().split("&");
                // Example: the value "2&5" gives pos1 = 2 and pos2 = 5 for the progress callback.
                pos1 = Integer.parseInt(split1[0]);
                pos2 = Integer.parseInt(split1[1]);

                LogUtil.e(split1.toString()+pos1 +"  "+pos2);
            }

        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so leaving always goes through the confirmation
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void showBack(){
        tipHomeCommonDialog = new TipHomeCommonDialog(FileDownloadActivity.this, "12");
        tipHomeCommonDialog.show();
        Window window = tipHomeCommonDialog.getWindow();
        Objects.requireNonNull(window);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);

        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String flag) {
                tipHomeCommonDialog.cancel();
            }
            @Override
            public void clickRight(String type) {
                // Closes any open media file before finishing with RESULT_OK and an empty intent.
                closeMediaFileHandler();
                //提供结果的意图
                Intent resultIntent = new Intent();

                // 设置结果代码和意图
                setResult(RESULT_OK, resultIntent);

                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        launcher.unregister();
    }

}
