/*
 * Shows a full-width, centered agreement dialog whose message is parsed from an HTML string
 * resource, and reports which of its two buttons was tapped. onCreate inflates the layout, wires
 * both buttons to this class's onClick and then calls linkText, which replaces the "terms" and
 * "privacy" anchors with in-app clickable spans. onClick passes the tap to the registered
 * OnItemClickListener, if there is one, and then dismisses the dialog, so a caller must register
 * the listener before the user taps.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;

public class AgreementDialog extends Dialog implements View.OnClickListener {
    /**
     * Optional; both branches in onClick check for null, so the dialog still dismisses when no
     * listener was registered.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Null until onCreate finds these views in the inflated layout, which happens when the dialog
     * is first shown.
     */
    TextView tvMessage, tv_cancel, tv_insure;

    public AgreementDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        // Kept for the string lookup in linkText.
        this.mContext = context;

    }

    Context mContext;
    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;

    private void linkText() {
        // The movement method is set before setText so that TextView stores the parsed HTML as a
        // Spannable, which lets the cast below succeed and lets taps reach the spans.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setText(Html.fromHtml(mContext.getString(R.string.welcome_message), Html.FROM_HTML_MODE_LEGACY));
        Spannable spannable = (Spannable) tvMessage.getText();
        // Only anchors whose href is exactly "terms" or "privacy" get a ClickableSpan over the
        // same range in place of their URLSpan; any other anchor keeps only its URLSpan.
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            String url = urlSpan.getURL();

            if ("terms".equals(url)) {
                ClickableSpan customSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // 在这里处理点击事件，比如打开一个新的 Activity
                        openTermsActivity();
                    }
                };
                spannable.setSpan(customSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // With the URLSpan removed, the new span is the only clickable one on that range,
                // so a tap cannot also try to open the bare href as a URI.
                spannable.removeSpan(urlSpan);
            } else if ("privacy".equals(url)) {
                ClickableSpan customSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // 在这里处理点击事件，比如打开另一个 Activity
                        openPrivacyPolicyActivity();
                    }
                };
                spannable.setSpan(customSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.removeSpan(urlSpan);
            }
        }

    }


    private void openTermsActivity() {
    }

    private void openPrivacyPolicyActivity() {

    }


    @Override
    public void onClick(View view) {

        // Taps from any other view id match no case and do nothing.
        switch (view.getId()) {
            case R.id.tv_insure:
                if (onItemClickListener != null) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    onItemClickListener.insure();
                }
                dismiss();
                break;

            case R.id.tv_cancel:

                if (onItemClickListener != null) {
                    onItemClickListener.cancel();
                }
                dismiss();

                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement_pop_windows);

        Window window = getWindow();
        // The attributes are read and written back after the gravity is applied; setLayout then
        // makes the window full width, with its height sized to the content.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        tvMessage = findViewById(R.id.tvMessage);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_insure = findViewById(R.id.tv_insure);
        tv_cancel.setOnClickListener(this);
        tv_insure.setOnClickListener(this);
        // Runs last because it needs the tvMessage found above.
        linkText();

    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void cancel();

        void insure();
    }
}
