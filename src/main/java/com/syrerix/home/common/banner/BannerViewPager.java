package com.syrerix.home.common.banner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.syrerix.home.R;
import com.syrerix.home.bean.DeviceListBean;

import java.util.List;

/**
 * Pages of devices (one BannerPagerAdapter page per inner list) with a row of points for the
 * pages, set up in one chain: initBanner(...).addRoundCorners(..).addPoint(..).addPageMargin(..)
 * .addStartTimer(..).finishConfig().addBannerListener(..). The timer turns to the next page
 * (after the last, the first) every period; stopTimer stops it.
 */
public class BannerViewPager extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerPagerAdapter adapter;
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private int pointRadius;
    private int pageMargin;
    private int sidePadding;
    private int period;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, period);
        }
    };

    public interface OnClickBannerListener {
        void onBannerClick(DeviceListBean.DeviceDataBean objectBean, int position);
    }

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a new set-up over the given pages; showPlay goes to the adapter.
     */
    public BannerViewPager initBanner(List<List<DeviceListBean.DeviceDataBean>> list, boolean showPlay) {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        adapter = new BannerPagerAdapter(list, (Activity) context);
        adapter.setShowPlay(showPlay ? 1 : 0);
        return this;
    }

    public BannerViewPager addRoundCorners(int roundCorners) {
        adapter.setmRoundCorners(roundCorners);
        return this;
    }

    /**
     * Radius in pixels of the page points.
     */
    public BannerViewPager addPoint(int radius) {
        pointRadius = radius;
        return this;
    }

    /**
     * Gap between pages, and padding on each side through which the neighbour pages show.
     */
    public BannerViewPager addPageMargin(int margin, int padding) {
        pageMargin = margin;
        sidePadding = padding;
        return this;
    }

    /**
     * Milliseconds between automatic page turns.
     */
    public BannerViewPager addStartTimer(int period) {
        this.period = period;
        return this;
    }

    /**
     * Puts the pages and points into this view and starts the timer.
     */
    public BannerViewPager finishConfig() {
        stopTimer();
        removeAllViews();
        viewPager = new ViewPager(getContext());
        viewPager.setId(View.generateViewId());
        viewPager.setPageMargin(pageMargin);
        viewPager.setPadding(sidePadding, 0, sidePadding, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageTransformer(false, new ZoomPageTransformer());
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pointLayout = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = pointRadius * 2;
        addView(pointLayout, lp);
        // A single page needs no points.
        for (int i = 0; adapter.getCount() > 1 && i < adapter.getCount(); i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams pointLp = new LinearLayout.LayoutParams(pointRadius * 2, pointRadius * 2);
            pointLp.setMargins(pointRadius, 0, pointRadius, 0);
            pointLayout.addView(point, pointLp);
        }
        showPoint(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPoint(position);
            }
        });
        if (period > 0) {
            handler.postDelayed(turnPage, period);
        }
        return this;
    }

    private void showPoint(int position) {
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(ContextCompat.getColor(getContext(), i == position ? R.color.views_accent : R.color.views_off));
            pointLayout.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * A tap on a device reports it with the page it is on.
     */
    public void addBannerListener(final OnClickBannerListener listener) {
        adapter.setOnClickImagesListener((bean, type) -> listener.onBannerClick(bean, viewPager.getCurrentItem()));
    }

    public void stopTimer() {
        handler.removeCallbacks(turnPage);
    }
}
