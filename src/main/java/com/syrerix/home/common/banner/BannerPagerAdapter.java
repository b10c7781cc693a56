/*
 * Pages through groups of devices in a ViewPager, where each page is a new two-column vertical
 * RecyclerView listing one inner list. A tap on a device goes to the externally set listener with
 * type 7. Pages are built in instantiateItem and removed in destroyItem, and the page view itself
 * serves as the pager's key object. LoadImage separately fills an ImageView from a Base64 cover
 * stored for a MAC address, or a bundled image if none exists.
 */
package com.syrerix.home.common.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.syrerix.home.R;
import com.syrerix.home.adapter.DeviceListAdapter;
import com.syrerix.home.bean.AlbumBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.common.util.GlideEngine;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private int defaultImg = R.mipmap.icon_indicator;
    private int mRoundCorners = -1;
    private Activity mContext;
    private int showPlay = 0;
    private OnClickListener onClickListener;
    /**
     * One page per outer element; getCount reads this list's size directly, so it must be non-null
     * before the pager queries the adapter.
     */
    private List<List<DeviceListBean.DeviceDataBean>> mList;

    public BannerPagerAdapter(List<List<DeviceListBean.DeviceDataBean>> list, Activity context) {
        mList = list;
        this.mContext = context;
    }

    public void LoadImage(String mac, ImageView im) {
        // Looks up the album record for this mac with the fixed argument 5. The cover is decoded
        // only when present and non-empty; otherwise the bundled image loads with corner value 0.
        AlbumBean albumPath = MyDbHelper.getAlbumPath(mac, 5);
        if (albumPath != null && albumPath.getCoverPath() != null && !albumPath.getCoverPath().isEmpty()) {
            String base64Str = albumPath.getCoverPath();
            byte[] imageBytes = Base64.decode(base64Str, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            im.setImageBitmap(bitmap);
        } else {
            GlideEngine.createGlideEngine().loadRoundImage(mContext, R.mipmap.img, 0, im);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Holds because instantiateItem returns the same RecyclerView it adds to the container.
        return view == o;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast is valid since every key object is the RecyclerView page.
        container.removeView((View) object);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(mContext);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DeviceListAdapter adapter = new DeviceListAdapter(mList.get(position), new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DeviceListBean.DeviceDataBean bean) {
                // Dereferences the listener at tap time, so setOnClickImagesListener must be
                // called before any device on any page is tapped.
                onClickListener.onClick(bean, 7);
            }
        });
        recyclerView.setAdapter(adapter);
        container.addView(recyclerView);
        return recyclerView;
    }

    public interface OnClickListener {
        void onClick(DeviceListBean.DeviceDataBean bean, int type);
    }

    //外界设置默认显示
    public void setDefaultImg(int defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setmRoundCorners(int roundCorners) {
        mRoundCorners = roundCorners;
    }

    public void setOnClickImagesListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public void setShowPlay(int showPlay) {
        this.showPlay = showPlay;
    }
}
