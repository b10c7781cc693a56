/*
 * Fills each row of the item_message_center list with one message record. onCreateViewHolder
 * inflates the row, and onBindViewHolder resets the row's styling, sets the date and unread dot,
 * then chooses the title and content text by the record's alert type. The device icon is hidden on
 * every bind. The Context given to the constructor supplies the string resources used for the 低电提醒
 * and 分享消息 rows.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.common.util.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * 系统消息的adapter
 */
public class SystemMessageAdapter extends NaxBaseQuickAdapter<MessageRecordBean.RecordBean.RecordItemBean, SystemMessageAdapter.VH> {

    /**
     * Kept from the constructor but never read in this class; the rows come from the list handed
     * to the superclass.
     */
    private final List<? extends MessageRecordBean.RecordBean.RecordItemBean> list;
    private final Context context;

    public SystemMessageAdapter(@NonNull List<? extends MessageRecordBean.RecordBean.RecordItemBean> list, Context context) {
        super(list);
        this.list = list;
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onBindViewHolder(@NonNull VH holder, int position, @Nullable MessageRecordBean.RecordBean.RecordItemBean item) {
        TextView tvMessageTitle = holder.getView(R.id.tvMessageTitle);
        TextView tvMessageContent = holder.getView(R.id.tvMessageContent);
        TextView tvMsgDate = holder.getView(R.id.tvMessageDate);
        ImageView ivRedDot = holder.getView(R.id.ivRedDot);
        ImageView ivDevice = holder.getView(R.id.ivDevice);

        // Rows are recycled, so every bind resets the icon visibility and the title and content
        // colours, sizes and typefaces before any text is set; without this a row could keep the
        // look it had for an earlier record.
        ivDevice.setVisibility(View.GONE);
        tvMessageTitle.setTextColor(0xFF333333);
        tvMessageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMessageTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvMessageContent.setTextColor(0xFF666666);
        tvMessageContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMessageContent.setTypeface(Typeface.DEFAULT);
        tvMsgDate.setText(Utils.transformTimestampToDate(item.getCreateTime(), 0));

        //是否未读
        if (item.getIsRead().equals("0")) {
            ivRedDot.setVisibility(View.VISIBLE);
        } else {
            ivRedDot.setVisibility(View.GONE);
        }

        //消息类型
        switch (item.getAlertType()) {
            case "低电提醒":
                // The title puts the device name inside 【】 brackets, followed by a resource
                // string. If anything here throws, the exception is swallowed and both text views
                // keep the text they held before.
                try {
                    tvMessageTitle.setText("【" + item.getDevicesName() + "】 " + context.getString(R.string.messageLog_currentT));
                    tvMessageContent.setText(context.getString(R.string.NAX_text_503));
                } catch (Exception e) {
                }
                break;
            case "系统消息":
                tvMessageTitle.setText(item.getTitle());
                tvMessageContent.setText(item.getContent());
                break;
            case "分享消息":
                //取content的值 解析
                try {
                    JSONObject json = new JSONObject(item.getContent());
                    tvMessageTitle.setText(context.getString(R.string.NAX_text_448));
                    tvMessageContent.setText(json.getString("userName") + " " + context.getString(R.string.NAX_text_510));
                } catch (Exception e) {
                }
                break;
            // Any other alert type shows the record's own title and content, the same way as the
            // 系统消息 case.
            default:
                tvMessageTitle.setText(item.getTitle());
                tvMessageContent.setText(item.getContent());
                break;
        }
    }

    @NonNull
    @Override
    protected VH onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_center, parent, false);
        return new VH(view);
    }

    class VH extends QuickViewHolder {
        public VH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
