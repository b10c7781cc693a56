/*
 * Presents a centered, full-width two-button agreement dialog inflated from
 * user_agreement_pop_windows2, with its message parsed from the welcome_message2 HTML resource.
 * onCreate registers this class as the click handler for both buttons and then runs linkText,
 * which turns the anchors with hrefs "terms" and "privacy" into ClickableSpans that call private
 * handlers. A button tap first notifies the optional OnItemClickListener, through insure or
 * cancel, and then closes the dialog.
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

public class AgreementDialog2 extends Dialog implements View.OnClickListener {
    /**
     * May stay null; onClick checks it before each callback and dismisses either way.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Assigned only in onCreate, so they are null before the dialog is first shown.
     */
    TextView tvMessage, tv_cancel, tv_insure;

    public AgreementDialog2(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        // Stored so linkText can resolve the message string.
        this.mContext = context;

    }

    Context mContext;
    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;

    private void linkText() {
        // Setting a movement method first makes the following setText keep a Spannable copy, so
        // getText can be cast and the clickable spans respond to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setText(Html.fromHtml(mContext.getString(R.string.welcome_message2), Html.FROM_HTML_MODE_LEGACY));
        Spannable spannable = (Spannable) tvMessage.getText();
        // Only hrefs exactly equal to "terms" or "privacy" get a ClickableSpan over the anchor's
        // range in place of their URLSpan; other anchors keep only their URLSpan.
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
                // Start and end are taken from the matching URLSpan, so the new span covers the
                // same characters.
                spannable.setSpan(customSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Dropping the URLSpan keeps LinkMovementMethod from also treating the range as a
                // plain URL link with the bare href "terms".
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
                // The same swap for "privacy"; hrefs that match neither branch are left unchanged.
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

        // Only the confirm and cancel ids are handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.tv_insure:
                if (onItemClickListener != null) {
                    onItemClickListener.insure();
                }
                // The dialog closes whether or not a listener is set.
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
        setContentView(R.layout.user_agreement_pop_windows2);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Applies the centered gravity; setLayout below then widens the window to MATCH_PARENT and
        // wraps its height.
        window.setAttributes(lp);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        tvMessage = findViewById(R.id.tvMessage);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_insure = findViewById(R.id.tv_insure);
        tv_cancel.setOnClickListener(this);
        tv_insure.setOnClickListener(this);
        // Must come after the findViewById calls, because linkText writes to tvMessage.
        linkText();

    }


    /**
     * Replaces any earlier listener; passing null stops the callbacks but the buttons still
     * dismiss.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void cancel();

        void insure();
    }
}
