/*
 * Sets up a feeding screen with a six-cell grid, a network tip text, and screenshot and record
 * icons. initView binds every view and styles the top bar, and initListener registers click
 * handling on the back link and all six cells. In onClick, the back link finishes the activity and
 * the first cell opens a FeedingNumberDialog wheel picker preset to position 0.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.dialog.FeedingNumberDialog;

/**
 * The grid views follow a numbering pattern: cell n is the container llGridn, holding icon ivGridn
 * and label tvGridn.
 */
public class NaxFeedingActivity extends BaseActivity {

  private LinearLayout llBack;
  private TextView tvTitle;
  private RelativeLayout topBar;
  private LinearLayout llGrid1;
  private LinearLayout llGrid2;
  private LinearLayout llGrid3;
  private LinearLayout llGrid4;
  private LinearLayout llGrid5;
  private LinearLayout llGrid6;
  private ImageView ivGrid1;
  private ImageView ivGrid2;
  private ImageView ivGrid3;
  private ImageView ivGrid4;
  private ImageView ivGrid5;
  private ImageView ivGrid6;
  private TextView tvGrid1;
  private TextView tvGrid2;
  private TextView tvGrid3;
  private TextView tvGrid4;
  private TextView tvGrid5;
  private TextView tvGrid6;
  private TextView tvNetworkTips;
  private ImageView tvScreenshot;
  private ImageView tvRecordVideo;

  @Override
  public void initData() {}

  @Override
  public void initListener() {
    // Every field used here is assigned in initView, so initView must run first.
    llBack.setOnClickListener(this);
    llGrid1.setOnClickListener(this);
    llGrid2.setOnClickListener(this);
    llGrid3.setOnClickListener(this);
    llGrid4.setOnClickListener(this);
    llGrid5.setOnClickListener(this);
    llGrid6.setOnClickListener(this);
  }

  @Override
  public void initView() {
    // The status bar and the top bar use the same light_gray3 color, so they read as one band.
    setColorBar(R.color.light_gray3);
    llBack = findViewById(R.id.ll_back);
    tvTitle = findViewById(R.id.tv_title);
    tvTitle.setText(this.getString(R.string.NAX_text_302));
    topBar = findViewById(R.id.top_bar);
    // Resources.getColor without a theme resolves the plain color value for the current
    // configuration.
    topBar.setBackgroundColor(getResources().getColor(R.color.light_gray3));

    llGrid1 = findViewById(R.id.llGrid1);
    llGrid2 = findViewById(R.id.llGrid2);
    llGrid3 = findViewById(R.id.llGrid3);
    llGrid4 = findViewById(R.id.llGrid4);
    llGrid5 = findViewById(R.id.llGrid5);
    llGrid6 = findViewById(R.id.llGrid6);
    ivGrid1 = findViewById(R.id.ivGrid1);
    ivGrid2 = findViewById(R.id.ivGrid2);
    ivGrid3 = findViewById(R.id.ivGrid3);
    ivGrid4 = findViewById(R.id.ivGrid4);
    ivGrid5 = findViewById(R.id.ivGrid5);
    ivGrid6 = findViewById(R.id.ivGrid6);
    tvGrid1 = findViewById(R.id.tvGrid1);
    tvGrid2 = findViewById(R.id.tvGrid2);
    tvGrid3 = findViewById(R.id.tvGrid3);
    tvGrid4 = findViewById(R.id.tvGrid4);
    tvGrid5 = findViewById(R.id.tvGrid5);
    tvGrid6 = findViewById(R.id.tvGrid6);
    tvNetworkTips = findViewById(R.id.tvNetworkTips);
    tvScreenshot = findViewById(R.id.tvScreenshot);
    tvRecordVideo = findViewById(R.id.tvRecordVideo);
  }

  @Override
  public void onClick(View view, int position) {}

  @Override
  public int getLayoutRes() {
    return R.layout.activity_nax_feeding;
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      // The arrow form has no fall-through, so each id triggers exactly one action.
      case R.id.ll_back -> NaxFeedingActivity.this.finish();
      case R.id.llGrid1 -> showPickerDialog(0);
    }
  }

  /**
   * pos is the wheel index selected when the dialog opens. For example, 0 highlights the first
   * entry.
   */
  private void showPickerDialog(int pos) {
    FeedingNumberDialog.OnItemSelectedListener listener =
        new FeedingNumberDialog.OnItemSelectedListener() {
          @Override
          public void onItemSelected(String currentItemValue, String currentItemPosition) {

          }
        };
    // The dialog is bound to the base activity's context, and the supplied listener receives the
    // selected value and position as strings.
    FeedingNumberDialog feedingNumberDialog = new FeedingNumberDialog(mContext, listener, "");
    feedingNumberDialog.show();
    // The starting item is applied to the dialog after it has been shown.
    feedingNumberDialog.setWheelPickerCurrentItem(pos);
  }
}
