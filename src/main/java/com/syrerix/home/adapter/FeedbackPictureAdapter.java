/*
 * Shows the feedback pictures as a list of items. Each item is either a chosen picture with a
 * delete button or an upload tile, picked by the bean's layout-type string. Both kinds share one
 * row layout: binding shows one container and hides the other. Taps go to the choose and delete
 * listeners, which are set after construction; while a listener is unset, its tap does nothing.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.FeedbackPictureBean;

import java.util.List;

public class FeedbackPictureAdapter extends NaxBaseQuickAdapter<FeedbackPictureBean, QuickViewHolder> {

    /**
     * The constructor's context, used for Glide loading; it is not the context passed to
     * onCreateViewHolder.
     */
    private final Context context;
    private OnDeletePicture deletePictureListener;
    private OnChoosePicture choosePictureListener;

    public FeedbackPictureAdapter(@NonNull List<? extends FeedbackPictureBean> mData, Context context) {
        super(mData);
        this.context = context;
    }

    public void setOnChoosePicture(OnChoosePicture choosePictureListener) {
        this.choosePictureListener = choosePictureListener;
    }

    public void setOnDeletePicture(OnDeletePicture deletePictureListener) {
        this.deletePictureListener = deletePictureListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable FeedbackPictureBean feedbackPictureBean) {
        // The layout type is trimmed before the compare, so " picture " still matches; it must be
        // non-null. Values other than "picture" and "upload" change no visibility, so the recycled
        // row keeps its earlier state.
        if (feedbackPictureBean.getLayoutType().trim().equals("picture")) {
            ((RelativeLayout) holder.getView(R.id.rl_choose_picture)).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_choose_picture).setVisibility(View.GONE);
            ImageView iv_picture = (ImageView) holder.getView(R.id.iv_picture);
            ImageView iv_del_picture = (ImageView) holder.getView(R.id.iv_del_picture);

            // Glide loads whatever getFile returns into the picture view asynchronously, so the
            // image may appear after the bind returns.
            Glide.with(context).load(feedbackPictureBean.getFile()).into(iv_picture);

            iv_del_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deletePictureListener != null) {
                        // The layout position is read when the tap happens, not at bind time, so
                        // it matches the row's current place after earlier inserts or removals.
                        deletePictureListener.onDeletePicture(feedbackPictureBean, holder.getLayoutPosition());
                    }
                }
            });
        }
        // A trimmed string cannot equal both "picture" and "upload", so at most one of the two
        // branches runs for a given bean.
        if (feedbackPictureBean.getLayoutType().trim().equals("upload")) {
            LinearLayout ll_choose_picture = (LinearLayout) holder.getView(R.id.ll_choose_picture);
            ll_choose_picture.setVisibility(View.VISIBLE);
            holder.getView(R.id.rl_choose_picture).setVisibility(View.GONE);
            ll_choose_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choosePictureListener != null) {
                        // The upload bean itself is passed, so the caller can tell which tile was
                        // tapped.
                        choosePictureListener.onChoosePicture(feedbackPictureBean);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_picture, parent, false);
        return new QuickViewHolder(view);
    }

    public interface OnChoosePicture {
        void onChoosePicture(FeedbackPictureBean feedbackPictureBean);
    }

    public interface OnDeletePicture {
        /**
         * The caller receives holder.getLayoutPosition() here.
         */
        void onDeletePicture(FeedbackPictureBean feedbackPictureBean, int adapterPosition);
    }
}
