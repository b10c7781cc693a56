/*
 * Shows a bottom-anchored dialog with cancel and confirm buttons above a protocol sentence whose
 * bracketed titles open web pages. onCreate sizes the window and wires the buttons, then
 * initProtocol builds the sentence from a lead-in string and the user agreement and privacy policy
 * titles, each wrapped in 《》. It puts a one-character clickable span on every character, coloured
 * by whether the character lies past the lead-in. The click handler uses the character's index to
 * decide which page to open. Either button passes the tapped view and its id to the listener and
 * then dismisses the dialog.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.activity.WebViewActivity;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.common.view.CustomClickableCloudSpan;

/**
 * @describe:  登陆协议Dialog
 */
public class LoginProtocolDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private NaxViewClickListener listener;
    private Button btnCancel;
    private Button btnConfirm;
    private TextView tvProtocol;
    private Activity activity;
    private SysLanguageHelper sysLanguageHelper;

    /**
     * The activity is kept separately from the context because WebViewActivity.start launches the
     * agreement pages from it.
     */
    public LoginProtocolDialog(@NonNull Context context,NaxViewClickListener listener,Activity activity) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The listener is optional and the dialog closes either way, so the caller tells cancel
        // from confirm by the id it receives.
        if(listener != null){
            listener.onClick(v,v.getId());
        }
        dismiss();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_protocol);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity plus the setLayout call below give a full-width sheet at the screen
        // bottom whose height follows its content.
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        // Must run after tvProtocol is found, because initProtocol sets that view's text.
        initProtocol();
    }

    /**
     * Returns blue for any position at or past the end of text and dark gray before it. For
     * example, a lead-in of length 5 gives gray at index 4 and blue at index 5.
     */
    private int getProtocolTextColorPosition(String text,int position){
        SpannableString spString = new SpannableString(text);
        int textLng = spString.length();
        if(position >= textLng){
            return 0xFF3D5AFE;
        }else {
            return 0xFF333333;
        }
    }

    /**
     * Sums the lengths of all the given strings, so a call with no arguments returns 0.
     */
    private int getProtocolTextLng(String ...text){
        int length = 0;
        for (String str : text){
            SpannableString spString = new SpannableString(str);
            length +=spString.length();
        }
        return length;
    }

    private void initProtocol(){
        String[] texts ;

        String stringFirst = context.getString(R.string.NAX_text_141);
        String stringTwo = "《" + context.getString(R.string.userAgreement) + "》";
        String stringThree = "《" + context.getString(R.string.privacyPolicy) + "》";

        // 创建一个文本字符串
        String text =  stringFirst + stringTwo + stringThree;
        SpannableString spannableString = new SpannableString(text);
        int[] textLngAry = new int[2];
        texts = new String[2];
        texts[0] = stringFirst;
        texts[1] = stringTwo;
        // This is the end offset of the user agreement title in the full text, the lead-in length
        // plus the first bracketed title length, and the click handler compares indexes against
        // it.
        textLngAry[0] = getProtocolTextLng(texts);
        textLngAry[1] = getProtocolTextLng(stringThree);

       // Each span covers only [i, i+1). For example, with a lead-in of 10 characters and a first
       // title of 6, indexes 0–9 are gray and do nothing, 10–15 open the user agreement, and 16
       // onward open the privacy policy.
       for (int i = 0;i <spannableString.length(); i++){
           int color = getProtocolTextColorPosition(stringFirst,i);
           int finalI = i;
           int[] finalTextLngAry = textLngAry;
           CustomClickableCloudSpan clickableSpan = new CustomClickableCloudSpan(color){
               @Override
                public void onClick(View widget) {
                   // 处理字符点击事件
                   if(color == 0xFF3D5AFE && finalI < finalTextLngAry[0]){
                       // 打开用户协议
                       if(sysLanguageHelper == null){
                           sysLanguageHelper = new SysLanguageHelper();
                       }
                        // The language helper is created lazily on the first title click and then
                        // reused by every span.
                        WebViewActivity.start(activity,stringTwo, sysLanguageHelper.getUserProtocol());
                   }else if(color == 0xFF3D5AFE){
                       // 触发隐私政策
                       if(sysLanguageHelper == null){
                           sysLanguageHelper = new SysLanguageHelper();
                       }
                       // Reached for blue characters at or past the first title's end offset, so
                       // this branch covers the whole privacy policy title.
                       WebViewActivity.start(activity,stringThree, sysLanguageHelper.getPrivacyProtocol());
                   }

                   Log.d("TextView","Clicked character at index: " + finalI);


                }
            };
            spannableString.setSpan(clickableSpan,i,i+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 设置文本内容和点击事件监听器
        tvProtocol.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setHighlightColor(Color.TRANSPARENT); // 设置点击时的背景色为透明
    }
}
