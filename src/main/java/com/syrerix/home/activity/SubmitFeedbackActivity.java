/*
 * Collects a written feedback report with up to five pictures and submits it. Pictures picked in
 * the system photo picker go into a queue, tempPictureList. checkMediaUpload takes one URI at a
 * time, turns it into a file, compresses it if it is over about 1 MB and uploads it as request
 * 353. The upload callbacks store the returned URL in the shared feedbackPictureBean, insert it at
 * the front of mDatas and call checkMediaUpload again, so uploads run strictly one after another.
 * mDatas always ends with one "upload" tile; on submit, the URLs before it are joined with commas
 * and sent with the text and user id, and a successful request 172 closes the screen.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.FeedbackPictureAdapter;
import com.syrerix.home.base.OkHttp3Manager;
import com.syrerix.home.bean.FeedbackPictureBean;
import com.syrerix.home.bean.SubProblemReqBean;
import com.syrerix.home.common.listener.NaxFileToolsListener;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.home.common.util.ImageCompressor;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.presenter.SettingPresenter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 其他-提交反馈
 */
public class SubmitFeedbackActivity extends BaseActivity implements View.OnClickListener, FeedbackPictureAdapter.OnChoosePicture, FeedbackPictureAdapter.OnDeletePicture, OkHttp3Manager.OnHttpCallback {

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_READ_STORAGE = 1;
    private static final int REQUEST_CODE_PICK_IMAGE = 2;
    private EditText etFeedbackTxt;
    /**
     * Adapter data shared with FeedbackPictureAdapter: uploaded pictures first, the "upload" tile
     * as the last entry.
     */
    List<FeedbackPictureBean> mDatas = new ArrayList<>();
    private FeedbackPictureAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Bean of the picture currently being uploaded; onSuccess fills its URL, so only one upload
     * may be in flight at a time.
     */
    private FeedbackPictureBean feedbackPictureBean;
    /**
     * 提交反馈
     */
    private SettingPresenter presenter;
    private String tocket;
    private TextView tvFeedbackCount;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the REQUEST_CODE_PICK_IMAGE path builds a bean here; the photo picker launched from
        // openGallery reports through pickMedia instead.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData(); // 选中的图片的 Uri

            try {
                Log.i("choosePic", selectedImageUri.getPath());
                // mDatas includes the upload tile, so fewer than 6 entries means at most four
                // pictures are already present.
                if (mDatas.size() < 6) {

                    File file = getFileFromUri(selectedImageUri);
                    feedbackPictureBean = new FeedbackPictureBean();
                    feedbackPictureBean.setPicUrl("");
                    feedbackPictureBean.setPicUri(selectedImageUri);
                    feedbackPictureBean.setFile(file);
                    feedbackPictureBean.setLayoutType("picture");
                    showLoading();

                }
            } catch (IOException e) {
                Log.i("choosePic", e.getMessage());
                // 处理文件获取失败的异常
            }
        } else if (resultCode == RESULT_OK && data != null) {
            Log.i("choosePic", "ok ········");
        } else {
            // 图片获取失败
            Log.i("choosePic", "fail ... " + "");
        }
    }

    /**
     * Copies the content behind the URI into the app cache in 4096-byte chunks; every call writes
     * the same temp.jpg, so a File returned earlier has its contents replaced.
     */
    private File getFileFromUri(Uri uri) throws IOException {
        Context context = getApplicationContext();
        File cacheDir = context.getCacheDir(); // 获取当前应用的缓存文件夹

        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        FileInputStream inputStream = new FileInputStream(fileDescriptor);
        File file = new File(cacheDir, "temp.jpg"); // 在缓存文件夹中创建一个名为 "temp.jpg" 的临时文件
        OutputStream outputStream = new FileOutputStream(file);

        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }

        inputStream.close();
        outputStream.close();
        parcelFileDescriptor.close();

        return file;

    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_submit_feedback;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        initViews();

    }

    @Override
    public void initData() {
        // 创建布局管理器，设置为三列
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getBaseContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        FeedbackPictureBean feedbackPictureBean = new FeedbackPictureBean();
        feedbackPictureBean.setLayoutType("upload");
        mDatas.add(feedbackPictureBean);
        adapter = new FeedbackPictureAdapter(mDatas, getBaseContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnChoosePicture(this);
        adapter.setOnDeletePicture(this);
        presenter = new SettingPresenter(this);
        // The saved token is read once here and used for every upload and for the feedback
        // request.
        tocket = SharedPreUtil.getString("tocket", "");
        buildDialog();
        hideLoading();
    }

    @Override
    public void initListener() {
        etFeedbackTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                String textote = etFeedbackTxt.getText().toString();
                // The counter shows the current length over 200, e.g. "37/200", updated after
                // every edit.
                tvFeedbackCount.setText(textote.length() + "/200");

            }
        });
        // registerForActivityResult has to be called before the activity is started, so this
        // launcher is set up here and only launched later from openGallery; each pick returns at
        // most five images.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(5), uris -> {
            // Callback is invoked after the user selects a media item or closes the
            // photo picker.
            if (!uris.isEmpty()) {
                //目前支持截取图片最多5张，mDatas中含一个上传按钮项
                if (uris.size() + mDatas.size() - 1 > 5) {
                    ToastUtil.show(getActivity(), getString(R.string.select_five_pictures_at_most));
                    return;
                }
                Log.d("PhotoPicker", "Number of items selected: " + uris.size());
                // The new selection replaces the queue, and checkMediaUpload starts working
                // through it from the head.
                tempPictureList = uris;
                checkMediaUpload();
            } else {
                Log.d("PhotoPicker", "No media selected");
            }
        });
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.setTing_helpAndFeedback);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_choose_pic).setOnClickListener(this);
        etFeedbackTxt = findViewById(R.id.et_feedback_txt);
        ((Button) findViewById(R.id.btn_submit_feedback)).setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        tvFeedbackCount = findViewById(R.id.tvFeedbackCount);
    }

    List<Uri> tempPictureList = new ArrayList<>();

    /**
     * 逐个上传待上传的图片
     */
    private void checkMediaUpload() {
        // An empty queue ends the chain, which happens after the last upload callback or skipped
        // file.
        if (tempPictureList != null && !tempPictureList.isEmpty()) {
            showLoading();
            feedbackPictureBean = new FeedbackPictureBean();
            File file = FileTools.uriToFile(SubmitFeedbackActivity.this.getActivity(), tempPictureList.get(0));
            // When no file can be made, the URI is dropped from the queue and the next one is
            // tried.
            if (file == null) {
                hideLoading();
                ToastUtil.show(SubmitFeedbackActivity.this.getActivity(), getString(R.string.feedbackUploadTips));
                tempPictureList.remove(0);
                checkMediaUpload();
                return;
            }
            long fileSize = file.length();
            feedbackPictureBean.setFile(file);
            // The URI leaves the queue before the upload starts, so a failed compression or upload
            // skips that picture rather than retrying it.
            tempPictureList.remove(0);
            // 超过约1MB的图片先压缩再上传
            if (fileSize > 1000000L) {
                // Keeps a reference to the activity as callback, because inside the listener below
                // this refers to the anonymous listener.
                OkHttp3Manager.OnHttpCallback onHttpCallback = this;
                ImageCompressor.compressToCacheFile(mContext, file, new NaxFileToolsListener() {
                    @Override
                    public void onNaxFileSuccess(Object data) {
                        OkHttp3Manager.getInstance().uploadMedia(mContext, 353, tocket, (File) data, onHttpCallback);

                    }

                    @Override
                    public void onNaxFileFailure(Object o) {
                        // The compressor's failure callback switches to the main thread before
                        // touching views, and then continues with the next queued picture.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showToast(getString(R.string.feedbackUploadTips));
                                checkMediaUpload();
                            }
                        });

                    }
                });

            } else {
                OkHttp3Manager.getInstance().uploadMedia(mContext, 353, tocket, file, SubmitFeedbackActivity.this);
            }

        }
    }


    @Override
    public void onClick(View v, int position) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        }
        if (v.getId() == R.id.ll_choose_pic) {
            // canStartLauncher gates both the picture picker and the submit action by a key name.
            if (canStartLauncher("requestPermission")) {
                requestPermission();

            }

        }

        if (v.getId() == R.id.btn_submit_feedback) {
            if (canStartLauncher("sendFeedback")) {
                String feedbackTxt = etFeedbackTxt.getText().toString();
                String userId = SharedPreUtil.getString(getContext(), "userid", "");
                StringBuilder stringBuilder = new StringBuilder();
                // Text is required; pictures are optional, and with none uploaded imgs is sent as
                // an empty string.
                if (feedbackTxt.isEmpty()) {
                    showToast(getString(R.string.setTing_pleaseEnterYourFeedback));
                    return;
                } else {
                    /**
                     * 拼接已上传图片的地址，最后一项为上传按钮
                     */
                    if (mDatas.size() > 1) {
                        // The last entry is the upload tile and is skipped; e.g. with two
                        // pictures, size is 3, i runs 0 and 1, a comma follows only index 0,
                        // giving "url0,url1".
                        for (int i = 0; i < mDatas.size() - 1; i++) {
                            stringBuilder.append(mDatas.get(i).getPicUrl());
                            if (i < mDatas.size() - 2) {
                                stringBuilder.append(",");
                            }
                        }

                    }

                    showLoading();
                    SubProblemReqBean subProblemReqBean = new SubProblemReqBean();
                    subProblemReqBean.setAppUserId(userId);
                    subProblemReqBean.setContent(feedbackTxt);
                    subProblemReqBean.setImgs(stringBuilder.toString());
                    // The response comes back as request 172 in onHttpSuccess or onHttpError.
                    presenter.sendFeedback(tocket, subProblemReqBean);
                }
            }
        }

    }

    @Override
    public void onChoosePicture(FeedbackPictureBean feedbackPictureBean) {
        requestPermission();
    }


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onDeletePicture(FeedbackPictureBean feedbackPictureBean, int position) {
        // Removal is refused when only one entry, the upload tile, remains.
        if (mDatas.size() > 1) {
            showToast(getString(R.string.index_DelSuccess));
            mDatas.remove(position);
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onError(int id, String msg) {
        // Upload callbacks may arrive off the main thread, so views are updated through
        // runOnUiThread; the failed picture is dropped and the queue continues.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showToast(msg);

                // 继续上传下一张
                checkMediaUpload();
            }
        });

    }

    @Override
    public void onSuccess(int id, Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // Stores the server's response as the picture URL and puts the picture in front of
                // the tile, then starts the next queued upload.
                feedbackPictureBean.setPicUrl("" + String.valueOf(object));
                mDatas.add(0, feedbackPictureBean);
                adapter.notifyDataSetChanged();
                checkMediaUpload();
            }
        });

    }

    @Override
    public void onHttpError(int fun, String err, Object obj) {
        super.onHttpError(fun, err, obj);
        // The loading view is hidden for any request id; only request 172, the feedback
        // submission, shows the error text.
        hideLoading();
        if (fun == 172) {
            showToast(err);
        }

    }

    @Override
    public void onHttpSuccess(int fun, Message msg) {
        super.onHttpSuccess(fun, msg);
        hideLoading();
        // A successful submission shows a confirmation and closes the screen.
        if (fun == 172) {
            showToast(getString(R.string.setTing_submitSuccessfully));
            finish();
        }

    }

    @Override
    public void onProgress(int progress) {

    }


    /**
     * No runtime permission is requested here; the call goes straight to the photo picker.
     */
    private void requestPermission() {
        openGallery();
    }

    private void openGallery() {
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_READ_STORAGE) {
            // 0 is the platform's granted value, so an empty result or any other first value
            // counts as a refusal and shows a toast.
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                // Permission denied, show a message or handle accordingly
                showToast(getString(R.string.index_doPermission));
            }
        }
    }

}
