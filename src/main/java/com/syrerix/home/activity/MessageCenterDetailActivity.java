/*
 * Displays one message record received as the serializable "message" extra: its title, its
 * content, and its creation time formatted by Utils.transformTimestampToDate with mode 0. A button
 * opens SubmitFeedbackActivity for a result with request code 1, and the back link finishes the
 * screen.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.common.util.Utils;

public class MessageCenterDetailActivity extends BaseActivity {
  private LinearLayout llBack;
  private Button btnToFeedback;

  @Override
  public void initData() {

  }

  @Override
  public void initListener() {
    // Both views are assigned in initView, so that method must run before this one.
    llBack.setOnClickListener(this);
    btnToFeedback.setOnClickListener(this);
  }

  @Override
  public void initView() {
    setColorBar(R.color.white);
    // The extra must be present and of this type, because the lines below call its getters with no
    // null check.
    MessageRecordBean.RecordBean.RecordItemBean bean = (MessageRecordBean.RecordBean.RecordItemBean)
        getIntent().getSerializableExtra("message");
    llBack = findViewById(R.id.ll_back);
    TextView tvTitle = findViewById(R.id.tv_title);
    TextView tvMessageTitle = findViewById(R.id.tvMessageTitle);
    TextView tvMessageDate = findViewById(R.id.tvMessageDate);
    TextView tvMessageContent = findViewById(R.id.tvMessageContent);
    btnToFeedback = findViewById(R.id.btnToFeedback);

    tvTitle.setText(getString(R.string.record_recordT));
    tvMessageTitle.setText(bean.getTitle());
    tvMessageContent.setText(bean.getContent());
    // The second argument, 0, selects the formatting mode passed to the shared date utility.
    String date = Utils.transformTimestampToDate(bean.getCreateTime(), 0);
    tvMessageDate.setText(date);
  }

  @Override
  public void onClick(View view, int position) {

  }

  @Override
  public int getLayoutRes() {
    return R.layout.activity_message_center_detail;
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      case R.id.ll_back:
        finish();
        break;
      case R.id.btnToFeedback:
        Intent intent = new Intent(this, SubmitFeedbackActivity.class);
        intent.putExtra("", "");
        startActivityForResult(intent, 1);
        break;
    }
  }
}
