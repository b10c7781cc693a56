/*
 * Shows a bottom-anchored cloud agreement dialog whose body depends on dialogType, and reports
 * taps to a caller-supplied OnClickListener as string tags. onCreate styles the window and wires
 * the cancel button, the confirm button and the two agreement text views to this class's onClick.
 * For dialogType 2 it swaps in a different message and button labels. For any other value it shows
 * the agreement row and builds a protocol line in which each character is its own clickable span.
 * Tapping a document name in that line opens HelpDetailsActivity with an id from SysLanguageHelper
 * and a title from the matching string resource.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.activity.HelpDetailsActivity;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.common.view.CustomClickableCloudSpan;

public class CloudAgreementDialog extends Dialog implements View.OnClickListener {
    private Button btnCancel, btnConfirm;

    /**
     * onCreate tests only for the value 2; every other value, including this default of 1, shows
     * the protocol line.
     */
    private int dialogType = 1;
    private LinearLayout llCloudAgreement;
    private Context mContext;
    private Activity mActivity;

    /**
     * Supplies the help-page ids that the protocol line puts in its intents.
     */
    private SysLanguageHelper sysLanguageHelper = new SysLanguageHelper();



    /**
     * Must be set through setOnClickListener before any wired view is tapped, since onClick calls
     * it without a null check.
     */
    private OnClickListener myListener;

    private TextView tvPopContent, tvCustomProtocol;

    public CloudAgreementDialog(@NonNull Context context, Activity activity, int dialogType) {
        super(context, R.style.ActionSheetDialogStyle);
        this.mContext = context;
        this.mActivity = activity;
        this.dialogType = dialogType;
    }

    /**
     * Returns the first color for positions inside the symbol, from firstText's length up to but
     * not including firstText's length plus symbol's length, and the second color everywhere else.
     * For example, with a first length of 6 and a symbol length of 1, position 6 gets the first
     * color and positions 0-5 and 7 onward get the second.
     */
    private int getProtocolTextColorPosition(String protocolText, String firstText, String symbol, String endText,int position){
        SpannableString protocolSpannableString = new SpannableString(protocolText);
        SpannableString firstString = new SpannableString(firstText);
        SpannableString symbolString = new SpannableString(symbol);
        SpannableString endString = new SpannableString(endText);
        int rs = 0;
        if(position>=firstString.length()&&position<firstString.length()+symbolString.length()){
            rs = 0xFF333333;
        }else{
            rs = 0xFF236EFF;
        }
        return rs;
    }

    /**
     * Sums the lengths of the given strings; a SpannableString has the same length as its source
     * string, so ("ab", "c") gives 3.
     */
    private int getProtocolTextLng(String...strings){
        int rs = 0;
        for (String str:strings){
            SpannableString span = new SpannableString(str);
            rs += span.length();
        }
        return rs;
    }
    private void initProtocol(){
        tvCustomProtocol = findViewById(R.id.tvCustomProtocol);
        String prefixProtocolText = mContext.getResources().getString(R.string.NAX_text_141);
        String bookName = mContext.getResources().getString(R.string.NAX_text_132);
        String symbol = mContext.getResources().getString(R.string.and);
        String policy = mContext.getResources().getString(R.string.NAX_text_133);
        // The shown line is the book name, the symbol and the policy name joined with nothing
        // between them.
        String textName = bookName+symbol+policy;
        SpannableString spannableString = new SpannableString(textName);
        // 绑定点击事件
        int[] position = new int[2];
        // position[0] marks the end of the book name and position[1] the end of the whole line;
        // onClick compares the tapped index with both.
        position[0] = getProtocolTextLng(bookName);
        position[1] = getProtocolTextLng(bookName,symbol,policy);
        // One span per character lets each span carry its own color and index; a tap acts only on
        // characters painted with the link color.
        for(int i=0;i<spannableString.length();i++){
            int color = getProtocolTextColorPosition(prefixProtocolText,bookName,symbol,policy,i);
            int finalI = i;
            CustomClickableCloudSpan clickableSpan = new CustomClickableCloudSpan(color) {
                @Override
                public void onClick(@NonNull View widget) {
                    // With a book name of 6 characters, a symbol of 1 and a policy of 4, indices
                    // 0-5 open the user agreement, index 6 has the symbol color and only logs, and
                    // indices 7-10 open the service agreement.
                    if(color==0xFF236EFF&&finalI<position[0]){
                        Intent intent = new Intent();
                        intent.setClass(mContext, HelpDetailsActivity.class);
                        intent.putExtra("id",sysLanguageHelper.getCloudUserAgreement());
                        // The title is the resource text with the 《 and 》 brackets removed.
                        intent.putExtra("title",mContext.getString(R.string.NAX_text_132).replace("《","").replace("》",""));
                        mContext.startActivity(intent);
                    }else if(color==0xFF236EFF&&finalI<position[1]){
                        Intent intent = new Intent();
                        intent.setClass(mContext, HelpDetailsActivity.class);
                        intent.putExtra("id",sysLanguageHelper.getCloudServiceAgreement());
                        intent.putExtra("title",mContext.getString(R.string.NAX_text_133).replace("《","").replace("》",""));
                        mContext.startActivity(intent);
                    }
                    Log.d("TextView", "Clicked character at index: " + finalI);
                }

            };

            spannableString.setSpan(clickableSpan, i,i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 设置 TextView 的文本
        tvCustomProtocol.setText(spannableString);

        // 设置 TextView 的可点击性
        tvCustomProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvCustomProtocol.setHighlightColor(Color.TRANSPARENT); // 去除点击时的默认高亮效果
    }
    @Override
    public void onClick(View view) {

        // Separate ifs, but each view id can match at most one of them.
        if (view.getId() == R.id.btn_cancel)
        {
            myListener.onClick("cancel");
            // Cancel and confirm close the dialog after notifying the listener; the two agreement
            // views only notify it and leave the dialog open.
            dismiss();
        }

        if (view.getId() == R.id.btn_confirm)
        {
            myListener.onClick("confirm");
            dismiss();
        }
        if (view.getId() == R.id.tv_cloud_agreement_user){
            myListener.onClick("userAgreement");
        }
        if (view.getId() == R.id.tv_cloud_agreement_renew){
            myListener.onClick("serviceAgreement");
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cloud_agreement);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        tvPopContent = findViewById(R.id.tv_pop_content);
        llCloudAgreement = findViewById(R.id.ll_cloud_agreement);
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        findViewById(R.id.tv_cloud_agreement_user).setOnClickListener(this);
        findViewById(R.id.tv_cloud_agreement_renew).setOnClickListener(this);
        // Type 2 reuses the same layout with a different message and button labels, and does not
        // make the agreement row visible.
        if (dialogType == 2){
            tvPopContent.setText(mContext.getString(R.string.deviceRecord_read));
            btnCancel.setText(mContext.getString(R.string.common_cancel));
            btnConfirm.setText(mContext.getString(R.string.confirm));
        }else {
            llCloudAgreement.setVisibility(View.VISIBLE);
            // Runs after setContentView because it looks up tvCustomProtocol in the inflated
            // layout.
            initProtocol();
        }

    }


    /**
     * Replaces any earlier listener; this is the dialog's own OnClickListener interface, not
     * View.OnClickListener.
     */
    public void setOnClickListener(OnClickListener listener) {
        myListener = listener;
    }


    /**
     * Receives "cancel", "confirm", "userAgreement" or "serviceAgreement" from onClick.
     */
    public interface OnClickListener {
        void onClick(String text);
    }



}
