package com.syrerix.home.common.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the given colour without underline; the caller supplies onClick.
 */
public abstract class CustomClickableCloudSpan extends ClickableSpan {
    private final int color;

    public CustomClickableCloudSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
