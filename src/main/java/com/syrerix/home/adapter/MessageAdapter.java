/*
 * Binds message-record items into list rows: each row gets a title and a read-state icon chosen
 * from the item's device type and title text, a formatted time, text colours chosen by adapter
 * mode, and an optional preview image parsed from the item's JSON content. Preview images go
 * through setImageSource. If a load from the old host fails while the device is online, the failed
 * ImageView is stored in map and a message is posted to ImageLoadHandler on the main looper. Its
 * handleImageLoadMessage then reloads the image from an alternate host. destroyRes tears this
 * shared state down, so it must come after the last bind.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.MessageContentBean;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息Adapter
 */
public class MessageAdapter extends NaxBaseQuickAdapter<MessageRecordBean.RecordBean.RecordItemBean, QuickViewHolder> {

    /**
     * Not final because destroyRes nulls it; handleImageLoadMessage checks it before retrying.
     */
    private Context context;
    /**
     * The value "list" makes formatTitleColor colour rows by read state; any other value,
     * including null, colours them by selection.
     */
    private final String adapterType;
    /**
     * Only URLs containing this prefix are retried, and handleImageLoadMessage uses its length to
     * cut the prefix off before swapping hosts.
     */
    private final String HOST_IP_OLD = "https://apk.cdn.example"; //补充联网体验图片加载失败策略域名；
    /**
     * Created on the first setImageSource call and reused for later preview loads; destroyRes
     * drops it.
     */
    private RequestBuilder<Drawable> requestBuilder;
    private final int HANDLER_MSG_LOAD_IMAGE = 0x68;
    /**
     * Pending retry targets keyed by view id plus adapter position; the failure listener writes
     * them and handleImageLoadMessage reads them.
     */
    private Map<Integer, ImageView> map = new HashMap<>();
    /**
     * Bound to the main looper so that retry loads start on the UI thread.
     */
    private ImageLoadHandler handler = new ImageLoadHandler(this, Looper.getMainLooper());

    /**
     * Holds the adapter only weakly, so a queued message does not keep it reachable; once the
     * adapter is collected, later messages are dropped.
     */
    private static class ImageLoadHandler extends Handler {
        private final WeakReference<MessageAdapter> adapterRef;

        ImageLoadHandler(MessageAdapter adapter, Looper looper) {
            super(looper);
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            MessageAdapter adapter = adapterRef.get();
            if (adapter == null) return;
            switch (msg.what) {
                // Same value as HANDLER_MSG_LOAD_IMAGE, the only message type this adapter posts.
                case 0x68:
                    adapter.handleImageLoadMessage(msg);
                    break;
            }
        }
    }

    public MessageAdapter(@NonNull List<MessageRecordBean.RecordBean.RecordItemBean> models, Context context, String type) {
        super(models);
        this.context = context;
        adapterType = type;
    }

    /**
     * 根据type 显示现实不同类型图标
     *
     * @param itemBean
     * @param textView
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void formatTitle(MessageRecordBean.RecordBean.RecordItemBean itemBean, TextView textView, ImageView
            imageView) {
        // A null item gets the default label and the first icon variant, with no read check.
        if (itemBean == null) {
            textView.setText(context.getString(R.string.messageLog_stay));
            Glide.with(context).load(context.getDrawable(R.mipmap.ready_md)).into(imageView);
            return;
        }
        String devicesType = "";
        if (itemBean.getDevicesType() == null) {
            devicesType = "";
        } else {
            devicesType = itemBean.getDevicesType();
        }
        // Collapses the read flag to two values: only the exact string "0" selects the second icon
        // variant, and null or anything else counts as "1". For example, "2" becomes "1" and shows
        // ready_md or record_tips.
        String isRead = "1";
        if (itemBean.getIsRead() != null) {
            isRead = itemBean.getIsRead().equals("0") ? "0" : "1";
        }
        String title = "";
        if (itemBean.getTitle() != null) {
            title = itemBean.getTitle();
        }

        // Desk lamps only separate motion-detection titles from all other titles.
        if (ConfigDevice.isDeskLamp(devicesType)) { //台灯
            if (title.contains("移动侦测")) {
                textView.setText(context.getString(R.string.messageLog_stay));
                Glide.with(context).load(isRead.equals("1")
                        ? context.getDrawable(R.mipmap.ready_md)
                        : context.getDrawable(R.mipmap.no_ready_md)).into(imageView);
            } else {
                textView.setText(context.getString(R.string.NAX_text_509));
                Glide.with(context).load(isRead.equals("1")
                        ? context.getDrawable(R.mipmap.record_tips)
                        : context.getDrawable(R.mipmap.record_tiped)).into(imageView);
            }
        } else {
            // Checks run in order and the first matching substring wins, so a title containing
            // several phrases takes the earliest branch.
            if (title.contains("有人在门前按铃")) {
                textView.setText(context.getString(R.string.NAX_text_504));
                Glide.with(context).load(isRead.equals("1")
                        ? context.getDrawable(R.mipmap.component8)
                        : context.getDrawable(R.mipmap.component7)).into(imageView);
            } else if (title.contains("有人在门前逗留")) {
                textView.setText(context.getString(R.string.NAX_text_505));
                Glide.with(context).load(isRead.equals("1")
                        ? context.getDrawable(R.mipmap.record_tips)
                        : context.getDrawable(R.mipmap.record_tiped)).into(imageView);
            } else if (title.contains("检测到设备发生脱落")) {
                textView.setText(context.getString(R.string.NAX_text_506));
                Glide.with(context).load(isRead.equals("1")
                        ? context.getDrawable(R.mipmap.record_tips)
                        : context.getDrawable(R.mipmap.record_tiped)).into(imageView);
            } else if (title.contains("有动静!")) {
                textView.setText(context.getString(R.string.NAX_text_507));
                Glide.with(context).load(isRead.equals("1")
                        ? context.getDrawable(R.mipmap.record_tips)
                        : context.getDrawable(R.mipmap.record_tiped)).into(imageView);
            } else if (title.contains("粮仓余量已不足")) {
                textView.setText(context.getString(R.string.NAX_text_508));
                Glide.with(context).load(isRead.equals("1")
                        ? context.getDrawable(R.mipmap.record_tips)
                        : context.getDrawable(R.mipmap.record_tiped)).into(imageView);
            } else if (title.contains("投喂记录")) {
                textView.setText(context.getString(R.string.NAX_text_764));
                Glide.with(context).load(isRead.equals("1")
                        ? context.getDrawable(R.mipmap.record_tips)
                        : context.getDrawable(R.mipmap.record_tiped)).into(imageView);
            } else if (title.contains("移动侦测")) {
                // For pot devices a motion-detection title gets the same label as a feeding
                // record.
                if (ConfigDevice.isPotDevice(devicesType)) {
                    textView.setText(context.getString(R.string.NAX_text_764));
                    Glide.with(context).load(isRead.equals("1")
                            ? context.getDrawable(R.mipmap.record_tips)
                            : context.getDrawable(R.mipmap.record_tiped)).into(imageView);
                } else {
                    textView.setText(context.getString(R.string.messageLog_stay));
                    Glide.with(context).load(isRead.equals("1")
                            ? context.getDrawable(R.mipmap.ready_md)
                            : context.getDrawable(R.mipmap.no_ready_md)).into(imageView);
                }

            } else {
                // Titles that match none of the phrases fall back to the default label and icons.
                textView.setText(context.getString(R.string.messageLog_stay));
                Glide.with(context).load(isRead.equals("1")
                        ? context.getDrawable(R.mipmap.ready_md)
                        : context.getDrawable(R.mipmap.no_ready_md)).into(imageView);
            }
        }
    }

    /**
     * Both texts always get the same opaque ARGB colour. In "list" mode, read "2" gives green and
     * "0", null or anything else gives red. In any other mode, selected rows are blue and the rest
     * dark grey.
     */
    private void formatTitleColor(String read, boolean select, TextView textView, TextView textView2) {
        if (TextUtils.isEmpty(adapterType) || !adapterType.equals("list")) {
            if (select) {
                textView.setTextColor(0xff236eff);
                textView2.setTextColor(0xff236eff);
            } else {
                textView.setTextColor(0xff333333);
                textView2.setTextColor(0xff333333);
            }
        } else {
            if (!TextUtils.isEmpty(read) && read.equals("2")) {
                textView.setTextColor(0xff65c466);
                textView2.setTextColor(0xff65c466);
            } else {
                textView.setTextColor(0xfff40909);
                textView2.setTextColor(0xfff40909);
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable MessageRecordBean.RecordBean.RecordItemBean itemBean) {

        TextView textView = holder.getView(R.id.tv_msg_content);
        ImageView imageView = holder.getView(R.id.iv_prompt_icon);
        TextView textView2 = holder.getView(R.id.tv_msg_time);
        // Any exception in binding lands in the catch, which hides the preview area. This includes
        // malformed JSON content, or a null item: formatTitle handles it, but the getters after it
        // throw.
        try {
            formatTitle(itemBean, textView, imageView);
            textView2.setText(Utils.transformTimestampToDate(itemBean.getCreateTime(), 2));
            formatTitleColor(itemBean.getIsRead(), itemBean.isSelect(), textView, textView2);
            ImageView ivVideoPic = holder.getView(R.id.iv_video_pic);
            String deviceType = TextUtils.isEmpty(itemBean.getDevicesType()) ? "" : itemBean.getDevicesType();
            // Both branches set rotation and scale because holders are recycled; without the
            // reset, a view once rotated for a pot device would stay rotated for other rows.
            if (ConfigDevice.isPotDevice(deviceType)) {
                ivVideoPic.setRotation(90f);
                ivVideoPic.setScaleX(0.75f);
                ivVideoPic.setScaleY(0.75f);
            } else {
                ivVideoPic.setRotation(0f);
                ivVideoPic.setScaleX(1f);
                ivVideoPic.setScaleY(1f);
            }
            // The preview is chosen in this order: thumbnail URL, else the first img entry, else a
            // fixed image for low-grain titles, else no preview.
            MessageContentBean contentBean = GsonUtil.get().fromJson(itemBean.getContent(), MessageContentBean.class);
            if (contentBean == null || TextUtils.isEmpty(contentBean.getThumbnailFileUrl())) {
                if (contentBean != null && contentBean.getImg() != null && contentBean.getImg().length > 0) {
                    // This query asks the file server for an image resized in lfit mode to a width
                    // of 220.
                    String cldStyle = "?x-oss-process=image/resize,m_lfit,w_220";
                    String url = Config.FILE_URL + contentBean.getImg()[0] + cldStyle;
                    // The layout position becomes part of the retry key, so rows that share one
                    // view id get separate map entries.
                    setImageSource(url, ivVideoPic, holder.getLayoutPosition());
                    holder.getView(R.id.iv_play_icon).setVisibility(View.GONE);
                    holder.getView(R.id.rl_msg_right).setVisibility(View.VISIBLE);
                } else if (itemBean.getTitle() != null && itemBean.getTitle().contains("粮仓余量已不足")) {
                    String cldStyle = "?x-oss-process=image/resize,m_lfit,w_220";
                    // A fixed file path loaded straight through Glide, so it skips setImageSource
                    // and has no host-retry listener.
                    String url = "98c84441ccdd69a4b0eb8c3e45e288d8" + cldStyle;
                    url = Config.FILE_URL + url;
                    Glide.with(context).load(url).into(ivVideoPic);
                    holder.getView(R.id.iv_play_icon).setVisibility(View.GONE);
                    holder.getView(R.id.rl_msg_right).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.rl_msg_right).setVisibility(View.GONE);
                }
            } else {
                // The thumbnail URL is used as-is, unlike img entries, which get the FILE_URL
                // prefix and resize query; the play icon shows only when an MP4 URL exists.
                setImageSource(contentBean.getThumbnailFileUrl(), ivVideoPic, holder.getLayoutPosition());
                if (TextUtils.isEmpty(contentBean.getMp4FileUrl())) {
                    holder.getView(R.id.iv_play_icon).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.iv_play_icon).setVisibility(View.VISIBLE);
                }
                holder.getView(R.id.rl_msg_right).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.getView(R.id.rl_msg_right).setVisibility(View.GONE);
        }
    }

    @Override
    protected @NonNull QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new QuickViewHolder(view);
    }


    private void setImageSource(String url, ImageView imageView, int position) {
        //旧域名图片加载失败且有网络时，交由handler换域名重试
        if (requestBuilder == null) {
            requestBuilder = Glide.with(context).asDrawable();
        }
        requestBuilder.load(url)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Retries only when the URL contains the old host and the device is
                        // online; remove-then-put replaces any earlier view stored under the same
                        // key.
                        if (url.contains(HOST_IP_OLD) && Config.isNetConnected(context)) {
                            map.remove(imageView.getId() + position);
                            map.put(imageView.getId() + position, imageView);
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", imageView.getId() + position);
                            bundle.putString("url", url);
                            message.setData(bundle);
                            message.what = HANDLER_MSG_LOAD_IMAGE;
                            handler.sendMessage(message);
                            // Returning true marks the failure as handled, so Glide does not pass
                            // it to the target and the index_normal error image is not shown while
                            // the retry runs; returning false lets the error image appear.
                            return true;
                        } else {
                            Log.i("setImageSource rep", "this network is connect :" + Config.isNetConnected(context));
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // false keeps Glide's normal delivery of the loaded drawable into the
                        // view.
                        return false;
                    }
                })
                .error(R.mipmap.index_normal).into(imageView);
    }


    /**
     * Runs on the main looper. The path that follows the old prefix, for example "/a/b.jpg", is
     * appended to the alternate host and loaded into the stored view.
     */
    private void handleImageLoadMessage(Message msg) {
        Bundle bundle = msg.getData();
        String url = bundle.getString("url");
        int id = bundle.getInt("id");
        ImageView imageView = map.get(id);
        // Skips the retry after destroyRes has nulled context, or when no view is stored under the
        // key.
        if (imageView != null && context != null) {
            Log.i("setImageSource rep1", url);
            url = "http://mp4.vendor.example" + url.substring(HOST_IP_OLD.length());
            Log.i("setImageSource rep2", url);
            Glide.with(context).load(url).error(R.mipmap.index_normal).into(imageView);
        }

    }

    /**
     * Releases the builder, cancels queued retries, nulls handler and context, and empties map.
     * Call it only once no more binds or loads will happen; a later bind finds context null, and
     * the caught exception hides its preview.
     */
    public void destroyRes() {
        if (requestBuilder != null) {
            requestBuilder = null;
        }
        if (handler != null) {
            // Queued messages are removed before the handler is dropped, so no retry runs after
            // teardown.
            handler.removeMessages(HANDLER_MSG_LOAD_IMAGE);
            handler = null;
            context = null;
        }
        if (map != null) {
            map.clear();
        }
        map = null;
    }

}
