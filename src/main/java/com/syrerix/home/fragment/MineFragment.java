/*
 * Drives the profile page. It fills the avatar, name and account label from values saved in
 * SharedPreUtil, and turns taps on its rows into screen launches, an album-switch event or a
 * rename dialog. A rename runs in a fixed order: the name tap opens the dialog, a changed name
 * goes to SettingPresenter while the loading indicator shows, and onHttpSuccess with code 174
 * writes that name to the label and to preferences. Any HTTP error hides the indicator and toasts
 * the reply tip when there is one.
 */
package com.syrerix.home.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.syrerix.home.R;
import com.syrerix.home.activity.AboutActivity;
import com.syrerix.home.activity.AccountAssociationActivity;
import com.syrerix.home.activity.HelpFeedbackActivity;
import com.syrerix.home.activity.MessageCenterActivity;
import com.syrerix.home.activity.SettingActivity;
import com.syrerix.home.activity.SharingDevicesActivity;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.listener.OnFragmentVisibilityChangeListener;
import com.syrerix.home.common.util.LoginUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.SystemUtil;
import com.syrerix.home.dialog.ModifyUserNickDialog;
import com.syrerix.home.presenter.SettingPresenter;

import org.greenrobot.eventbus.EventBus;

public class MineFragment extends BaseFragment implements View.OnClickListener, OnFragmentVisibilityChangeListener {

    private ImageView ivHeadPicture;
    private TextView tvUserName;
    private TextView tvAccountNumber;
    private LinearLayout llAlbum;
    private LinearLayout llManager;
    private LinearLayout llMessageCenter;
    private RelativeLayout rlBeAccountNumber;
    private RelativeLayout rlSetting;
    private RelativeLayout rlSecuritySetting;
    private RelativeLayout rlHelpAndFeedback;
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlUserGuide;
    private SettingPresenter settingPresenter;
    private ModifyUserNickDialog modifyUserNickDialog;
    /**
     * Pending new name, set when the dialog is confirmed and read again when the rename reply
     * arrives; it starts empty and is overwritten by each confirmation.
     */
    private String strModifyUserName = "";

    /**
     * 点击用户名，弹出修改用户名弹框
     */
    private void showModifyUserNick() {
        // The dialog is built once and reused on later taps; its callback receives the dialog's
        // input view, which is cast to EditText to read the typed name.
        if (modifyUserNickDialog == null) {
            modifyUserNickDialog = new ModifyUserNickDialog(mActivity, (view, obj) -> {
                strModifyUserName = ((EditText) view).getText().toString();
                // An unchanged name sends no request and only shows a toast, so no loading
                // indicator is left waiting for a reply.
                if (strModifyUserName.equals(tvUserName.getText().toString())) {
                    showToast(getString(R.string.NAX_text_457));
                } else {
                    // Loading stays shown until onHttpSuccess or onHttpError hides it.
                    showLoading();
                    String nickname = "";
                    settingPresenter.reName(nickname, strModifyUserName);
                }
            });
        }
        modifyUserNickDialog.show();
        // Each opening pre-fills the dialog with the label's current text, so a name set by an
        // earlier rename appears.
        modifyUserNickDialog.setContent(tvUserName.getText().toString(), "", "");
    }

    @Override
    public void initData() {
        // The presenter takes this fragment as its callback target, which is how rename results
        // reach onHttpSuccess and onHttpError.
        settingPresenter = new SettingPresenter(this);
        LoginUtil loginUtil = new LoginUtil();
        //登录手机号
        String phone = SharedPreUtil.getString("phone", "");
        String userName = SharedPreUtil.getString("userName", "");
        String userPortrait = SharedPreUtil.getString("userPortrait", "");
        // With no saved portrait the image view keeps what its layout sets; otherwise Glide loads
        // the stored value and crops it to a circle.
        if (!TextUtils.isEmpty(userPortrait)) {
            Glide.with(this)
                    .load(userPortrait)
                    .transform(new CircleCrop())
                    .into(ivHeadPicture);
        }
        // Views used here are looked up in initView, so that method has to have run before this
        // one.
        tvUserName.setText(userName);

        String accountNumber = phone;
        //新的邮箱和新的手机号都可以正常匹配
        if (!phone.contains("tourist")) {
            if (loginUtil.isPossiblePhoneNumber(phone) || loginUtil.isEmailOfficial(phone)) {
                if (phone.length() > 7) {
                    accountNumber = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
                }
            }
        }
        tvAccountNumber.setText(accountNumber);
    }

    @Override
    public void initListener() {
        llAlbum.setOnClickListener(this);
        llManager.setOnClickListener(this);
        llMessageCenter.setOnClickListener(this);
        rlBeAccountNumber.setOnClickListener(this);
        rlSetting.setOnClickListener(this);
        rlSecuritySetting.setOnClickListener(this);
        rlHelpAndFeedback.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        rlUserGuide.setOnClickListener(this);
    }

    @Override
    public void initView() {
        ivHeadPicture = (ImageView) findView(R.id.ivHeadPicture);
        tvUserName = (TextView) findView(R.id.tvUserName);
        tvAccountNumber = (TextView) findView(R.id.tvAccountNumber);
        llAlbum = (LinearLayout) findView(R.id.llAlbum);
        llManager = (LinearLayout) findView(R.id.llManager);
        llMessageCenter = (LinearLayout) findView(R.id.llMessageCenter);
        rlBeAccountNumber = (RelativeLayout) findView(R.id.rlBeAccountNumber);
        rlSetting = (RelativeLayout) findView(R.id.rlSetting);
        rlSecuritySetting = (RelativeLayout) findView(R.id.rlSecuritySetting);
        rlHelpAndFeedback = (RelativeLayout) findView(R.id.rlHelpAndFeedback);
        rlAboutUs = (RelativeLayout) findView(R.id.rlAboutUs);
        rlUserGuide = (RelativeLayout) findView(R.id.rlUserGuide);
    }

    @Override
    public void onClick(View view, int position) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onHttpError(int what, String tip, Object obj) {
        super.onHttpError(what, tip, obj);
        // Loading is hidden for every failure, whatever request it belongs to; an empty tip
        // produces no toast.
        hideLoading();
        if (!TextUtils.isEmpty(tip)) {
            showToast(tip);
        }
    }

    @Override
    public void onHttpSuccess(int what, Message msg) {
        super.onHttpSuccess(what, msg);
        // Every success hides loading, whatever request it answers.
        hideLoading();
        // 修改用户名成功
        if (what == 174) {
            // The label and the saved userName are both updated, so a later initData reads the new
            // name from preferences.
            tvUserName.setText(strModifyUserName);
            SharedPreUtil.saveString(mActivity, "userName", strModifyUserName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVisible() {
        // The bar colour is set each time the page becomes visible rather than once at creation.
        setColorBar(R.color.light_gray3, this);
    }

    @Override
    public void onInvisible() {

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAlbum://照片、视频相册
                // The album row opens no screen; it posts an event on the default EventBus for a
                // subscriber to switch pages.
                AnyEventType event = new AnyEventType<>("event_pageSwitchToAlbum", 0,
                        "EVENT_pageSwitchToAlbum");
                EventBus.getDefault().post(event);
                Log.i("AlbumFragment", "EVENT_pageSwitchToAlbum");
                break;
            case R.id.llManager://分享设备
                // Each launch is gated by canStartLauncher with the target's name; when it returns
                // false the tap is ignored.
                if (canStartLauncher("SharingDevicesActivity"))
                    startActivity(new Intent(mActivity, SharingDevicesActivity.class));
                break;
            case R.id.llMessageCenter://消息中心
                if (canStartLauncher("MessageCenterActivity")) {
                    Intent intent = new Intent(mActivity, MessageCenterActivity.class);
                    intent.putExtra("messageType", "systemMessage");
                    startActivity(intent);
                }
                break;
            case R.id.rlAboutUs://关于我们
                if (canStartLauncher("AboutActivity")) {
                    Intent intent = new Intent(mActivity, AboutActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlBeAccountNumber://关联账号
                if (canStartLauncher("AccountAssociationActivity")) {
                    Intent intent = new Intent(mActivity, AccountAssociationActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlHelpAndFeedback://帮助与反馈
                if (canStartLauncher("HelpFeedbackActivity")) {
                    Intent intent = new Intent(mActivity, HelpFeedbackActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.rlSecuritySetting://安全设置
                // Security and user settings share SettingActivity and differ only in the
                // settingType extra.
                if (canStartLauncher("SettingActivity")) {
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    intent.putExtra("settingType", "securitySetting");
                    startActivity(intent);
                }
                break;
            case R.id.rlSetting://用户设置
                if (canStartLauncher("SettingActivity")) {
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    intent.putExtra("settingType", "setting");
                    startActivity(intent);
                }
                break;
            case R.id.rlUserGuide://使用教程
                // Opens a fixed tutorial page in an external browser, with no canStartLauncher
                // check.
                SystemUtil.openInBrowser(mActivity, "https://guide.example/use-teach.html");
                break;
            case R.id.tvUserName:
                showModifyUserNick();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_mine;
    }
}
