/*
 * A non-cancelable update prompt that lists release notes in a RecyclerView and opens a download
 * link. onCreate wires the close icon and update button and creates the adapter over the shared
 * contents list. setUpdateContent then fills that list from a VersionUpdateBean.DataBean and can
 * hide the close icon for a forced update. The update button opens the package URL with
 * ACTION_VIEW, falling back to a fixed path on Config.HOME_URL.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.VersionUpdateContentAdapter;
import com.syrerix.home.bean.VersionUpdateBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {
    private final Context mContext;
    private OnClickListener myListener;
    private VersionUpdateBean.DataBean updateBean;
    private VersionUpdateContentAdapter adapter;
    /**
     * Shared with the adapter and refilled in place by setUpdateContent, so the adapter sees
     * changes without being recreated.
     */
    private List<String> contents;
    /**
     * Kept as a field so setUpdateContent can hide it.
     */
    private ImageView ivDismiss;

    public VersionUpdateDialog(@NonNull Context context, Application application) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = context;

    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Created here, so contents and adapter stay null until onCreate has run.
        contents = new ArrayList<>();
        adapter = new VersionUpdateContentAdapter(contents, mContext);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_dismiss) {
            this.dismiss();
        }

        // The dialog stays open after the link is launched; only iv_dismiss closes it.
        if (v.getId() == R.id.btn_version_update) {
            try {
                // A null bean, a null URL and an empty URL all take the fallback. Example:
                // getPkgUrl returning "" opens Config.HOME_URL followed by
                // app/api/DFSFdfsFile/dynamicAppDownloadLink.
                if (updateBean == null || updateBean.getPkgUrl() == null || updateBean.getPkgUrl().isEmpty()) {
                    Uri uri = Uri.parse(Config.HOME_URL + "app/api/DFSFdfsFile/dynamicAppDownloadLink");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } else {
                    Uri uri = Uri.parse(updateBean.getPkgUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }

            } catch (ActivityNotFoundException e) {
                ToastUtil.show(mContext, "information not found, update failed");
            }
        }

    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The back key and outside taps are both disabled, leaving iv_dismiss as the user's only
        // way to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ivDismiss = (ImageView) findViewById(R.id.iv_dismiss);
        ivDismiss.setOnClickListener(this);
        Button btnVersionUpdate = (Button) findViewById(R.id.btn_version_update);
        btnVersionUpdate.setOnClickListener(this);
        initRecyclerView();
    }


    public interface OnClickListener {
        void onClick(String url);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.myListener = onClickListener;
    }

    /**
     * 设置升级内容
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setUpdateContent(VersionUpdateBean.DataBean bean) {
        // Needs onCreate to have run, since contents, adapter and ivDismiss are set there.
        // Clearing first means a repeat call replaces the list instead of appending, and the list
        // holds at most the one remark.
        updateBean = bean;
        contents.clear();
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getRemark())) {
                contents.add(bean.getRemark());
            }
            // Only the exact string "1" marks a forced update. The close icon is hidden and
            // nothing here shows it again, so with setCancelable(false) the user cannot close the
            // dialog.
            if (bean.getForcedUpdate() != null && bean.getForcedUpdate().equals("1")) {
                ivDismiss.setVisibility(View.GONE);
            }
        }

        // Also runs for a null bean, which leaves the list empty.
        adapter.notifyDataSetChanged();
    }
}
