/*
 * Scales and fades ViewPager pages by their scroll position, where 0 is the centred page and -1 or
 * 1 is one full page to either side. Pages past one page away are fixed at 0.85 scale and the
 * minimum alpha. Pages within one page blend linearly toward full size and opacity as they near
 * the centre. With the no-argument constructor the minimum alpha is 1.0, so alpha stays 1.0 at
 * every position.
 */
package com.syrerix.home.common.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
    private float MIN_ALPHA = 1.0f; // 透明度
    private static final float MIN_SCALE = 0.85f; // 沿x或y被缩放的最小数量
    private static final float MAX_SCALE = 1.0f; // 沿x或y被缩放的最大数量

    public ZoomPageTransformer() {
    }

    public ZoomPageTransformer(float minAlpha) {
        this.MIN_ALPHA = minAlpha;
    }

    public void transformPage(View page, float position) {
        if (position < -1.0F) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);

        } else if (position < (float) 1) { // [-1,1)
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
            // The shift is half the width lost to scaling, which moves the page back toward the
            // centre. For a 1000 px page at position 0.5 that is 1000 * 0.075 / 2 = 37.5 px,
            // negative on the right side and positive on the left.
            if (position > 0) {
                page.setTranslationX(-page.getWidth() * (1 - scaleFactor) / 2);
            } else if (position < 0) {
                page.setTranslationX(page.getWidth() * (1 - scaleFactor) / 2);
            }
            page.setScaleY(scaleFactor);
            page.setScaleX(scaleFactor);
            // With a minimum alpha of 0.5 at position 0.5: 0.5 + 0.5 * 0.5 = 0.75.
            page.setAlpha(MIN_ALPHA
                    + (1 - MIN_ALPHA)
                    * (1 - Math.abs(position)));

        } else { // [1,+Infinity]
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);
        }


    }
}
