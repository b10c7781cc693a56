package com.syrerix.home.common.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class DepthPageTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        // Positions below -1 or above 1 only set alpha 0; translation and scale keep whatever the
        // last in-range call set.
        if (position < -1f) {
            // This page is way off-screen to the left.
            page.setAlpha(0f);
        } else if (position <= 0f) {
            // Fade the page out and counteract the default slide transition
            page.setAlpha(1f + position);
            page.setTranslationX(pageWidth * -position);
            // Scale runs from 1 at the centre down to MIN_SCALE one page away; at position -0.5 it
            // is 0.75 + 0.25 * 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else if (position <= 1f) {
            // Fade the page out
            page.setAlpha(1f - position);
            // Counteract the default slide transition
            page.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // This page is way off-screen to the right.
            page.setAlpha(0f);
        }
    }
}
