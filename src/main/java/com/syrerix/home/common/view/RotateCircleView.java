package com.syrerix.home.common.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a circle (an oval for a view that is not square) filling the view, so that with
 * setClipToOutline(true) the view shows as a round picture.
 */
public class RotateCircleView extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
