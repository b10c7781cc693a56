/*
 * Shows one message list, chosen by the messageType argument, and keeps it in step with the server
 * through SettingPresenter. initView builds the list and picks the adapter class. initData creates
 * the presenter and requests the records; onHttpSuccess with tag 220 then replaces the list and
 * updates the empty text and the unread dot. Item clicks and setRead mark messages read both on
 * the server and locally, and showUnread passes the unread count to a host MessageCenterActivity.
 */
package com.syrerix.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.activity.MessageCenterActivity;
import com.syrerix.home.activity.MessageCenterDetailActivity;
import com.syrerix.home.adapter.AlarmMessageAdapter;
import com.syrerix.home.adapter.SystemMessageAdapter;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.bean.VideoFileSearchBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.presenter.SettingPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the message centre: the user's alarm messages (device alerts) or system messages
 * (share notices), newest first. A system message opens its detail.
 */
public class MessageCenterFragment extends BaseFragment {

    private static final String ARG_TYPE = "messageType";
    private static final int PAGE_SIZE = 50;

    /**
     * Alarm is the default when no argument is given; only "systemMessage" selects the system
     * list, and any other value behaves as alarm.
     */
    private String messageType = "alarmMessage";
    /**
     * The same instance is passed to the adapter, so onHttpSuccess refills it in place rather than
     * replacing it.
     */
    private final List<MessageRecordBean.RecordBean.RecordItemBean> list = new ArrayList<>();
    private NaxBaseQuickAdapter<MessageRecordBean.RecordBean.RecordItemBean, ?> adapter;
    private SettingPresenter presenter;
    private TextView tvEmpty;

    /**
     * The type goes into the arguments, so initView reads it back there and it is kept when the
     * fragment is recreated.
     */
    public static MessageCenterFragment newInstance(String messageType) {
        MessageCenterFragment fragment = new MessageCenterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, messageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_message_center;
    }

    @Override
    public void initView() {
        if (getArguments() != null) {
            messageType = getArguments().getString(ARG_TYPE, messageType);
        }
        RecyclerView rvMessage = findView(R.id.rvMessage);
        tvEmpty = findView(R.id.tvEmpty);
        rvMessage.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = isSystem() ? new SystemMessageAdapter(list, getContext()) : new AlarmMessageAdapter(list, getContext());
        rvMessage.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener((a, view, position) -> {
            MessageRecordBean.RecordBean.RecordItemBean item = list.get(position);
            // Only unread ("0") items are sent to the server; the item is then set to "1" locally,
            // so the row and the tab dot update without a refetch.
            if ("0".equals(item.getIsRead())) {
                presenter.readRecord(Config.getToken(), item.getId());
                item.setIsRead("1");
                adapter.notifyItemChanged(position);
                showUnread();
            }
            // System messages open their detail unless alertType matches the label in this check;
            // alarm messages never open one.
            if (isSystem() && !"分享消息".equals(item.getAlertType())) {
                Intent intent = new Intent(mActivity, MessageCenterDetailActivity.class);
                intent.putExtra("message", item);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        presenter = new SettingPresenter(this);
        // Requests page 1 of up to PAGE_SIZE records ending now; the result arrives in
        // onHttpSuccess.
        presenter.alertRecordSearch(Config.getToken(), search());
    }

    @Override
    public void onClick(View view, int position) {
    }

    /** Marks every message of this page read on the server and in the list. */
    public void setRead() {
        // Does nothing until initData has created the presenter.
        if (presenter == null) return;
        presenter.alertRecordAllRead(Config.getToken(), search());
        for (MessageRecordBean.RecordBean.RecordItemBean item : list) {
            item.setIsRead("1");
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private boolean isSystem() {
        return "systemMessage".equals(messageType);
    }

    /**
     * Builds the query for both the search and the mark-all-read call, so they cover the same
     * page, size and record type ("share" for system, "alert" otherwise).
     */
    private VideoFileSearchBean search() {
        VideoFileSearchBean bean = new VideoFileSearchBean();
        bean.setPageNum(1);
        bean.setPageSize(PAGE_SIZE);
        bean.setEndDate(Utils.getCurrentTimestamp());
        VideoFileSearchBean.ConditionBean condition = new VideoFileSearchBean.ConditionBean();
        condition.setRecordType(isSystem() ? "share" : "alert");
        bean.setCondition(condition);
        return bean;
    }

    /**
     * Counts the items still marked "0", so after one click on an unread item among three the dot
     * shows 2.
     */
    private void showUnread() {
        int unread = 0;
        for (MessageRecordBean.RecordBean.RecordItemBean item : list) {
            if ("0".equals(item.getIsRead())) unread++;
        }
        if (mActivity instanceof MessageCenterActivity) {
            ((MessageCenterActivity) mActivity).setTabBarDot(messageType, unread);
        }
    }

    @Override
    public void onHttpSuccess(int tag, Message msg) {
        // Any tag other than 220 is ignored here.
        if (tag != 220) return;
        MessageRecordBean bean = (MessageRecordBean) msg.obj;
        // Clearing first makes a repeated search replace the list instead of appending; a null
        // data or list leaves it empty and shows the empty text.
        list.clear();
        if (bean.getData() != null && bean.getData().getList() != null) {
            list.addAll(bean.getData().getList());
        }
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        showUnread();
    }

    @Override
    public void onHttpError(int tag, String error, Object reserve) {
        // Shows the error only for tag 220 and only while mActivity is set.
        if (tag == 220 && mActivity != null) mActivity.showToast(error);
    }
}
