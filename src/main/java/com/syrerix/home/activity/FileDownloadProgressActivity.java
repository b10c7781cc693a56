/*
 * Shows the files handed over as JSON in the "data" extra and updates each row when a download
 * event names its file. The RecyclerView is found and given a layout manager in initListener but
 * receives its adapter in initData, so initListener must run first. Rows are matched by file name,
 * and each match gets the event's msg_id as its progress.
 */
package com.syrerix.home.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.FileDownloadProgressAdapter;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.FileDownloadProgressBean;
import com.syrerix.home.common.util.GsonUtil;

import java.util.List;

public class FileDownloadProgressActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Parsed from the extra in initData and updated in place by EventBus, so the adapter always
     * shows this same list.
     */
    private List<FileDownloadProgressBean.FileDownloadMsgBean> mData;

    //底部取消下载按钮
    private Button btnCancelDownload;
    private TextView tvCancelDownload;

    private RecyclerView recyclerView;

    private FileDownloadProgressAdapter adapter;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_file_download_progress;
    }

    @Override
    public void initView() {
        setColorBar(R.color.gray_e5);
        initViews();

    }

    private void initViews() {
        btnCancelDownload = findViewById(R.id.btn_cancel_download);
        tvCancelDownload = findViewById(R.id.tv_cancel_download);

        findViewById(R.id.ll_back).setOnClickListener(this);
    }

    @Override
    public void initData() {

        String data = getIntent().getStringExtra("data");



        // The extra must hold a FileDownloadProgressBean as JSON. A missing extra leaves no bean
        // to read the list from.
        mData = GsonUtil.get().fromJson(data,FileDownloadProgressBean.class).getData();





        adapter = new FileDownloadProgressAdapter(mData);

        recyclerView.setAdapter(adapter);





    }

    @Override
    public void initListener() {

        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
    }

    @Override
    public void onClick(View view, int i) {
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void EventBus(AnyEventType anyEvent) {
        // The base class handles the event first. Events without an object then stop here.
        super.EventBus(anyEvent);
        if (anyEvent.getObj()==null) return;
        String cmd = anyEvent.getCmd();
        switch (cmd){
            case "event_device_down_Callback":

                // For this command the object is the file's name, and msg_id carries the progress
                // value.
                String obj = (String) anyEvent.getObj();

                for (int i = 0; i < mData.size(); i++) {

                    // The loop doesn't stop at the first match, so every row with this name is
                    // updated.
                    if (obj.equals(mData.get(i).getFileName())){

                        int msgId = anyEvent.msg_id;

                        mData.get(i).setProgress(msgId);
                        // Status 0 replaces the 1 set when the list was built.
                        mData.get(i).setStatus(0);

                        // Redraws only the changed row.
                        adapter.notifyItemChanged(i);
                    }
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
