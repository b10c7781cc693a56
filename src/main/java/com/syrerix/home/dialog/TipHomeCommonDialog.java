/*
 * Two-button prompt whose title and body are chosen by a string type code, covering permission
 * requests and confirmation messages. The type is fixed at construction and read once in onCreate.
 * The same type is passed back from either button, so one listener can serve several prompts. Each
 * button calls the listener if one is set and then dismisses.
 */
package com.syrerix.home.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrerix.home.R;

public class TipHomeCommonDialog extends AlertDialog implements View.OnClickListener {


    private ITipDialogListener mListener;
    /**
     * Defaults to empty, which matches no case, so prompts built with the one-argument or
     * three-argument constructor show the layout's own text.
     */
    String type = "";

    Context context;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left view maps to clickCancel and the right view to clickRight; with a null listener
        // the dialog still closes.
        if (id == R.id.tv_home_common_left) {
            if (mListener != null) mListener.clickCancel(type);
            dismiss();
        } else if (id == R.id.tv_home_common_right) {
            if (mListener != null) mListener.clickRight(type);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_common);
        TextView tv_head = (TextView) findViewById(R.id.tv_home_common_tittle);
        TextView tv_context = (TextView) findViewById(R.id.tv_home_common_context);


        TextView tv_left = (TextView) findViewById(R.id.tv_home_common_left);
        TextView tv_right = (TextView) findViewById(R.id.tv_home_common_right);

        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        // Switching on a String throws NullPointerException when type is null, so callers of the
        // two-argument constructor must pass a non-null code. Codes not listed leave both views
        // untouched.
        switch (type) {
            case "1":
            // Codes that share a case show identical text; the caller can still tell them apart
            // through the type given back to the listener.
            case "2":
                tv_head.setText(R.string.permissionsTips_blue);
                tv_context.setText(R.string.permissionsTips_blueScanTips);
                break;

            case "3":
            case "4":
                tv_head.setText(R.string.permissionsTips_location);
                tv_context.setText(R.string.permissionsTips_locationTips);
                break;

            case "10":// live connect fail
                tv_head.setText(R.string.native_live_disconnect);
                tv_context.setText(R.string.native_live_shutdown);
                break;
            case "11":// video back play
                // Clears the body so only the title shows for this code.
                tv_head.setText(R.string.backPlay);
                tv_context.setText("");
                break;
            case "12":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.NAX_text_26);

                break;
            case "13":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.setTing_Empty);
                break;
            case "14":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.setTing_restart);
                break;
            case "15":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.view_video_ap_54);
                break;

            case "16":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.NAX_text_28);
                break;

            case "17":
                tv_head.setText(R.string.permissionsTips_storage);
                tv_context.setText(R.string.permission_settings_synopsis_03);
                break;

            case "18":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.setTing_SDfail);
                break;

            case "19":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.record_remove);
                break;
            case "20":
                tv_head.setText(R.string.permissionsTips_scan);
                tv_context.setText(R.string.permissionsTips_storageTips);
                break;
            case "21":
                tv_head.setText(R.string.permissionsTips_camera);
                tv_context.setText(R.string.permissionsTips_cameraTips);
                break;
            case "22":
                tv_head.setText(R.string.index_noPhoto);
                tv_context.setText(R.string.permissionsTips_storageTips);
                break;
            case "23":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.tapeSet_whetherOpen);
                break;

            // The order of cases does not affect matching; "26" placed before "24" still matches
            // only "26".
            case "26":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.index_isNetwork);
                break;
            case "24":
                tv_head.setText(R.string.permissionsTips_microphone);
                tv_context.setText(R.string.permissionsTips_microphoneTips);
                break;

            case "25":
                tv_head.setText(R.string.permissionsTips_microphone);
                tv_context.setText(R.string.permissionsTips_microphoneTipsHome);
                break;

            // String matching is exact, so "141" never falls into case "14".
            case "141":
                tv_head.setText(R.string.ADD_reminder);
                tv_context.setText(R.string.setTing_confirmRemove);
                break;
        }
    }

    public void setListener(ITipDialogListener listener) {
        mListener = listener;
    }

    /**
     * Both callbacks receive the type the dialog was built with.
     */
    public interface ITipDialogListener {

        void clickCancel(String type);

        void clickRight(String type);
    }

    /**
     * Leaves type empty and context unset, so the prompt shows the layout's default text.
     */
    public TipHomeCommonDialog(Context context) {
        super(context);
    }

    public TipHomeCommonDialog(Context context, String type) {
        super(context);
        this.type = type;
        this.context = context;
    }

    /**
     * Also leaves type empty; cancelable and cancelListener are passed on to AlertDialog.
     */
    protected TipHomeCommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
