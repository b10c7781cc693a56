/*
 * Lists the downloadable files of one group as selectable rows, each showing a clock time cut from
 * the end of the file name and a count. Selection state lives in the beans of the constructor
 * list. A tap flips that bean's selected flag and repaints the row background and checkbox at
 * once. It then reports the file name, the new state, the constructor index and the row position
 * to the OnFdClickListener. Binding reads the flag back, so recycled rows show the stored state.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.bean.DateFileDownloadBean;

import java.util.List;

public class FileDownloadAdapter extends BaseQuickAdapter<DateFileDownloadBean.FileDownloadBean, QuickViewHolder> {

    private List<DateFileDownloadBean.FileDownloadBean> list;
    private Context context;
    private OnFdClickListener listener;
    /**
     * Index supplied at construction and passed unchanged to onSelect, so the receiver can tell
     * which adapter instance a tap came from.
     */
    private int pos1;

    public FileDownloadAdapter(@NonNull List<DateFileDownloadBean.FileDownloadBean> list, Context context, OnFdClickListener listener, int pos) {
        super(list);
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.pos1 = pos;
    }


    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder quickViewHolder, int position, @Nullable DateFileDownloadBean.FileDownloadBean model) {

        TextView tvTime = quickViewHolder.getView(R.id.tv_time_duration);
        ImageView iv_checkbox = quickViewHolder.getView(R.id.iv_checkbox);
        RelativeLayout ll_item_fd = quickViewHolder.getView(R.id.ll_item_fd);
        TextView tvNum = quickViewHolder.getView(R.id.tv_time_num);
        //先根据选择状态切换背景颜色
        if (list.get(quickViewHolder.getPosition()).isSelected()) {
            //选中
            ll_item_fd.setBackgroundResource(R.drawable.bg_item_fd_on);
            // Background and checkbox are always set together for both states, so a recycled row
            // never keeps the other state's images.
            iv_checkbox.setImageResource(R.mipmap.fd_checkbox_on);
        } else {
            ll_item_fd.setBackgroundResource(R.drawable.bg_item_fd_off);
            iv_checkbox.setImageResource(R.mipmap.fd_checkbox_off);
        }
        String fileName = list.get(quickViewHolder.getPosition()).getFileName();
        ll_item_fd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查询当前状态
                if (list.get(quickViewHolder.getPosition()).isSelected()) {
                    //选中状态 切换成非选中
                    list.get(quickViewHolder.getPosition()).setSelected(false);

                    ll_item_fd.setBackgroundResource(R.drawable.bg_item_fd_off);
                    iv_checkbox.setImageResource(R.mipmap.fd_checkbox_off);
                } else {

                    ll_item_fd.setBackgroundResource(R.drawable.bg_item_fd_on);
                    iv_checkbox.setImageResource(R.mipmap.fd_checkbox_on);
                    //非选中状态 切换成选中
                    list.get(quickViewHolder.getPosition()).setSelected(true);
                }

                if (listener != null) {
                    // The flag is read after the toggle, so isSelect carries the new state.
                    listener.onSelect(fileName, list.get(quickViewHolder.getPosition()).isSelected(), pos1, quickViewHolder.getPosition());
                }
            }
        });
        // Treats the last four characters as hours and minutes, e.g. a name ending in "0930" shows
        // "09:30". The name needs at least four characters, otherwise substring throws
        // StringIndexOutOfBoundsException.
        tvTime.setText(String.format("%s:%s", fileName.substring(fileName.length() - 4, fileName.length() - 2), fileName.substring(fileName.length() - 2)));
        tvNum.setText(list.get(quickViewHolder.getPosition()).getNum() + "");
    }

    /**
     * pos receives the constructor index and pos1 the row position.
     */
    public interface OnFdClickListener {
        void onSelect(String fileName, boolean isSelect, int pos, int pos1);
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_file_download, parent, false);
        return new QuickViewHolder(view);
    }
}
