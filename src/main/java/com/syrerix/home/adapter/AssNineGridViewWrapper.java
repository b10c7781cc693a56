/*
 * Image view for one grid cell. It draws an optional text label near its bottom-right corner and,
 * while its DeviceMediaBean is chosen, a check mark near its top-right corner. Selection state
 * lives in the bean, not the view: taps toggle it when the bean allows selection. Each setter that
 * affects drawing calls invalidate so that onDraw repaints. onDraw and onTouchEvent both read the
 * bean, so the bean-taking constructor is the one to use.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrerix.home.R;
import com.syrerix.home.bean.DeviceMediaBean;

public class AssNineGridViewWrapper extends AppCompatImageView {
    private TextPaint textPaint;
    private String imgId;
    private float textSize = 14;
    private int textColor = Color.WHITE;
    private String msg = "";
    /**
     * In pixels, with no density scaling.
     */
    private float checkBoxSize = 50;
    private boolean isClickable = false;
    DeviceMediaBean deviceMediaBean;

    private Drawable checkBoxDrawable;

    public AssNineGridViewWrapper(Context context, AttributeSet attrs, DeviceMediaBean deviceMediaBean) {
        this(context, null);
        this.deviceMediaBean = deviceMediaBean;
    }

    public AssNineGridViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public AssNineGridViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts the 14sp default into pixels for the current display, since the paint expects a
        // pixel size.
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize, getContext().getResources().getDisplayMetrics());

        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        checkBoxDrawable = getResources().getDrawable(R.mipmap.yes); // 加载勾选框资源
    }

    public String getImgId() {
        return imgId;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isChecked(){
        return deviceMediaBean.isChoose();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the image when the view leaves the window.
        setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (msg != null && msg.length() > 0) {
            float textWidth = textPaint.measureText(msg);
            // The paint is center-aligned, so x is the text's center. A width of 300 and a text
            // width of 100 give x 240, so the text spans 190 to 290.
            float x = getWidth() - textWidth * 0.6f;
            // The baseline sits 20 pixels above the bottom edge.
            float y = getHeight() - 20;
            canvas.drawText(msg, x, y, textPaint);
        }

        if (deviceMediaBean.isChoose() && checkBoxDrawable != null) {
            float x = getWidth() - checkBoxSize - 10; // 水平偏移量
            float y = 10; // 竖直偏移量
            // With a width of 300, the mark's bounds are left 240, top 10, right 290, bottom 60.
            checkBoxDrawable.setBounds((int) x, (int) y, (int) (x + checkBoxSize), (int) (y + checkBoxSize));
            checkBoxDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Items that cannot be selected fall back to normal ImageView handling, so ordinary click
        // listeners still fire for them.
        if (!deviceMediaBean.isCanSelected()) {
            return super.onTouchEvent(event);
        }
        // Returning true on ACTION_DOWN as well is what lets the view receive the later ACTION_UP.
        // Only UP toggles, so one tap flips the state once.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                setChecked(!deviceMediaBean.isChoose()); // 切换选中状态
                break;
        }
        return true; // 返回true表示已处理该事件，后面执行imageView点击事件将无法被触发
    }

    public void setCheckBoxDrawable(Drawable checkBoxDrawable) {
        this.checkBoxDrawable = checkBoxDrawable;
        invalidate();
    }

    public void setChecked(boolean checked) {
        deviceMediaBean.setChoose(checked);
        invalidate();
    }

    public void setClickableNew(boolean clickable) {
        this.isClickable = clickable;
        invalidate();
    }

    public void setImgId(String id) {
        this.imgId = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * The value goes to the paint as pixels, with no sp conversion, unlike the constructor
     * default.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }
}
