package com.syrerix.home.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for text that mixes words with long runs of digits or letters (an order number after
 * a caption): setAdaptiveText breaks it by character at the view's width, so a long number fills
 * the line it starts on instead of jumping whole to the next line.
 */
public class MyMixTextView extends AppCompatTextView {

    public MyMixTextView(Context context) {
        super(context);
    }

    public MyMixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the view's width, so call it once the view is laid out (post); before that the text
     * is set unbroken.
     */
    public void setAdaptiveText(String text) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (text == null || available <= 0) {
            setText(text);
            return;
        }
        StringBuilder lines = new StringBuilder();
        int start = 0;
        while (start < text.length()) {
            // At least one character per line, so a very narrow view still ends.
            int count = Math.max(1, getPaint().breakText(text, start, text.length(), true, available, null));
            if (lines.length() > 0) {
                lines.append('\n');
            }
            lines.append(text, start, start + count);
            start += count;
        }
        setText(lines);
    }
}
