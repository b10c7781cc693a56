/*
 * Binds message-record items to list rows, each showing a device image, a title, a content line, a
 * formatted creation time and an unread dot. onBindViewHolder fills each row and calls setTitle,
 * which maps known fragments of the record's title to localized string resources and otherwise
 * shows the raw title. The Context given to the constructor supplies those strings; the base
 * adapter passes its own Context to onCreateViewHolder for inflation.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.util.DeviceImageUtils;
import com.syrerix.home.common.util.Utils;

import java.util.List;

public class AlarmMessageAdapter extends NaxBaseQuickAdapter<MessageRecordBean.RecordBean.RecordItemBean,AlarmMessageAdapter.VH>{


    public class VH extends QuickViewHolder{

        public VH(@NonNull View view) {
            super(view);
        }
    }

    /**
     * Held only for string lookups during binding.
     */
    private final Context context;

    public AlarmMessageAdapter(@NonNull List<? extends MessageRecordBean.RecordBean.RecordItemBean> dataList, Context context) {
        super(dataList);
        this.context = context;
    }

    @NonNull
    @Override
    protected VH onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the list, not the inflater, adds the row to its
        // parent.
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_message_center,parent,false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onBindViewHolder(@NonNull VH holder, int position, @Nullable MessageRecordBean.RecordBean.RecordItemBean item) {
        TextView tvTitle = holder.getView(R.id.tvMessageTitle);
        TextView tvContent = holder.getView(R.id.tvMessageContent);
        TextView tvDate = holder.getView(R.id.tvMessageDate);
        ImageView ivRedDot = holder.getView(R.id.ivRedDot);
        ImageView ivDevice = holder.getView(R.id.ivDevice);

        // The device name is the default title; the alert-type switch below may replace it, so
        // this must run first.
        tvTitle.setText(item.getDevicesName());
        setTitle(tvContent,item);
        tvDate.setText(Utils.transformTimestampToDate(item.getCreateTime(), 0));
        // Only the exact value "0" shows the dot. Any other value hides it, and the explicit GONE
        // matters because recycled rows may still show a dot from an earlier item.
        if(item.getIsRead().equals("0")){
            ivRedDot.setVisibility(View.VISIBLE);
        }else {
            ivRedDot.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(item.getDevicesType())){
            // The type is lowercased before the image lookup; with no type the lookup uses the
            // fixed key "xx".
            ivDevice.setImageResource(DeviceImageUtils.getImgByType(item.getDevicesType().toLowerCase(),0));
        }else {
            ivDevice.setImageResource(DeviceImageUtils.getImgByType("xx",0));
        }
        if(!TextUtils.isEmpty(item.getAlertType())){
            // Only three alert types change the title: the first uses a fixed string, the second
            // the record's own title, and the third brackets the device name. Any other type keeps
            // the device name.
            switch (item.getAlertType()){
                case "分享消息":
                    tvTitle.setText(context.getString(R.string.NAX_text_448));
                    break;
                case "系统消息":
                    tvTitle.setText(item.getTitle());
                    break;
                case "低电提醒":
                    // Example: device name Door gives "【Door】 " followed by the
                    // messageLog_currentT text.
                    tvTitle.setText("【"+item.getDevicesName()+"】"+" "+context.getString(R.string.messageLog_currentT));
                    break;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setTitle(TextView tvContent, MessageRecordBean.RecordBean.RecordItemBean item) {
        try {
            if(TextUtils.isEmpty(item.getTitle())){
                tvContent.setText("");
            }else {
                String title = item.getTitle();

                // This fragment is tested before the desk-lamp check, so it applies to every
                // device type.
                if (title.contains("电量过低请及时充电")){
                    tvContent.setText(context.getString(R.string.NAX_text_503));
                }else if(ConfigDevice.isDeskLamp(item.getDevicesType())){
                    if(title.contains("移动侦测")){
                        tvContent.setText(context.getString(R.string.messageLog_stay));
                    }else {
                        tvContent.setText(context.getString(R.string.NAX_text_509));
                    }
                }else {
                    if (title.contains("有人在门前按铃")){
                        tvContent.setText(context.getString(R.string.NAX_text_504));
                    } else if (title.contains("有人在门前逗留")){
                        tvContent.setText(context.getString(R.string.NAX_text_505));
                    }else if(title.contains("检测到设备发生脱落")){
                        tvContent.setText(context.getString(R.string.NAX_text_506));
                    }else if(title.contains("有动静")){
                        tvContent.setText(context.getString(R.string.NAX_text_507));
                    }else if(title.contains("粮仓余量已不足，请及时查看")){
                        tvContent.setText(context.getString(R.string.NAX_text_508));
                    }else if(title.contains("有人呼叫")){
                        tvContent.setText(context.getString(R.string.NAX_text_509));
                    }else if(title.contains("投喂记录")){
                        tvContent.setText(context.getString(R.string.NAX_text_764));
                    }else if(title.contains("移动侦测")){
                        tvContent.setText(context.getString(R.string.messageLog_stay));
                    }else {
                        // Titles that match no fragment are shown unchanged.
                        tvContent.setText(title);
                    }
                }
            }
        }catch (Exception e){
            // Any exception during mapping is logged under the app tag and not rethrown, so one
            // bad record does not stop the row from binding.
            Log.e(Config.X_SMART_HOME_TAG,"Alarm message set title err !",e);
        }
    }

}
