/*
 * Shows a centered dialog shifted vertically by 65 dp, with a sign-in row and a close icon.
 * Tapping the row dismisses the dialog and posts CommmEvent(3) on the default EventBus for
 * whatever subscriber reacts to it. The close icon only dismisses.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.bean.CommmEvent;

import org.greenrobot.eventbus.EventBus;

public class PointsDialog extends Dialog {
    private ImageView iv_close;
    private LinearLayout ll_immediate_sign_in;
    Context mContext;
    public PointsDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext=context;
    }
    /**
     * Multiplies by screen density and adds 0.5 before truncating to round to the nearest pixel.
     * For example, 65 dp at density 1.5 gives 97.5 + 0.5 = 98 px.
     */
    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_points);
        Window window=getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.gravity = Gravity.CENTER;//居中显示
        // With center gravity, y offsets the window vertically from the center by this many
        // pixels.
        lp.y = dp2px(mContext,65f);//上下间距
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_immediate_sign_in=findViewById(R.id.ll_immediate_sign_in);
        ll_immediate_sign_in.setOnClickListener(v -> {
            dismiss();
            // The event is posted after dismiss, so subscribers see the dialog already closing.
            EventBus.getDefault().post(new CommmEvent(3));

        });
        iv_close=findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> dismiss());
    }
}
