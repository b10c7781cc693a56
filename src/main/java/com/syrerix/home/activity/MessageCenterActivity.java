/*
 * Shows alarm and system messages as two pages of a ViewPager, with two tab headers above them.
 * Tab clicks, the launching intent's "messageType" extra and page swipes all go through
 * updateMessageType. That method records the current type, swaps the tab backgrounds and moves the
 * pager. When a page is selected, the tab being left has its red dot hidden and its fragment
 * marked read. initListener attaches to viewPager, so initView must assign it first.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syrerix.home.R;
import com.syrerix.home.adapter.HomeFragmentAdapter;
import com.syrerix.home.fragment.MessageCenterFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {
  private RelativeLayout rlAlarmMessage;
  private RelativeLayout rlSystemMessage;
  private ImageView ivRedDot1;
  private ImageView ivRedDot2;
  private ViewPager viewPager;
  private List<Fragment> fragments;
  /**
   * The tab currently shown. onClick compares against it so that tapping the active tab does not
   * restyle the tabs or move the pager again.
   */
  private String messageType = "alarmMessage";
  private final String MESSAGE_TYPE_ALARM = "alarmMessage";
  private final String MESSAGE_TYPE_SYSTEM = "systemMessage";

  /**
   * Maps a type to a fragment index: alarm to 0, system to 1. This matches the order in which
   * initView adds the fragments, so both places must change together.
   */
  private void setFragmentRead(String messageType){
    MessageCenterFragment messageCenterFragment = null;
    if (messageType.equals(MESSAGE_TYPE_ALARM)){
      messageCenterFragment = (MessageCenterFragment) fragments.get(0);
    }
    if (messageType.equals(MESSAGE_TYPE_SYSTEM)){
      messageCenterFragment = (MessageCenterFragment) fragments.get(1);
    }
    messageCenterFragment.setRead();
  }

  /**
   * Sets the state and the visuals in one step. The selected tab gets the gray-white selector and
   * the other tab gets the white-gray one, with left and right corner variants kept on their own
   * sides.
   */
  private void updateMessageType(String messageType) {
    this.messageType = messageType;
    switch (messageType) {
      case MESSAGE_TYPE_ALARM -> {
        rlAlarmMessage.setBackgroundResource(R.drawable.nax_selector_gray_white_left_radius10);
        rlSystemMessage.setBackgroundResource(R.drawable.nax_selector_white_gray_right_radius10);
        // Moving the pager fires onPageSelected, which calls back here with the same type.
        // setCurrentItem on the page that is already current does not fire the listener again, so
        // the calls stop there.
        viewPager.setCurrentItem(0);
      }
      case MESSAGE_TYPE_SYSTEM -> {
        rlAlarmMessage.setBackgroundResource(R.drawable.nax_selector_white_gray_left_radius10);
        rlSystemMessage.setBackgroundResource(R.drawable.nax_selector_gray_white_right_radius10);
        viewPager.setCurrentItem(1);
      }
    }
  }

  @Override
  public void initData() {
    // Marks the result as OK as soon as data is initialised, so the caller receives RESULT_OK when
    // this screen finishes.
    setResult(RESULT_OK);
  }

  @Override
  public void initListener() {
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // For position 1, the system tab is activated, then the alarm tab's dot is cleared and the
        // alarm fragment is marked read. The page being left is the one treated as read.
        String messageType = (position == 0) ? MESSAGE_TYPE_ALARM : MESSAGE_TYPE_SYSTEM;
        updateMessageType(messageType);
        setTabBarDot((position == 0) ? MESSAGE_TYPE_SYSTEM : MESSAGE_TYPE_ALARM, 0);
        setFragmentRead((position == 0) ? MESSAGE_TYPE_SYSTEM : MESSAGE_TYPE_ALARM);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @Override
  public void initView() {
    setColorBar(R.color.light_gray3);
    RelativeLayout topBar = findViewById(R.id.top_bar);
    topBar.setBackgroundResource(R.color.light_gray3);
    LinearLayout llBack = findViewById(R.id.ll_back);
    ivRedDot1 = findViewById(R.id.ivRedDot1);
    ivRedDot2 = findViewById(R.id.ivRedDot2);

    llBack.setOnClickListener(this);

    TextView tvTitle = findViewById(R.id.tv_title);
    tvTitle.setText(getString(R.string.index_Message));

    rlAlarmMessage = findViewById(R.id.rlAlarmMessage);
    rlAlarmMessage.setOnClickListener(this);
    rlSystemMessage = findViewById(R.id.rlSystemMessage);
    rlSystemMessage.setOnClickListener(this);

    viewPager = findViewById(R.id.viewPager);
    fragments = new ArrayList<>();
    // Index 0 must be alarm and index 1 must be system, because setFragmentRead and onPageSelected
    // use these positions.
    fragments.add(MessageCenterFragment.newInstance("alarmMessage"));
    fragments.add(MessageCenterFragment.newInstance("systemMessage"));
    HomeFragmentAdapter homeFragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(homeFragmentAdapter);

    String messageTypeIntent = getIntent().getStringExtra("messageType");
    // A missing or empty extra falls back to the alarm tab. Any other string is stored as
    // messageType but matches no switch case, so the pager and the tab backgrounds stay as they
    // are.
    if (TextUtils.isEmpty(messageTypeIntent)) {
      messageTypeIntent = "alarmMessage";
    }
    updateMessageType(messageTypeIntent);
  }

  @Override
  public void onClick(View view, int position) {

  }

  /**
   * A dotCount above zero shows the dot for that type, and zero or a negative count hides it. A
   * type other than the two known strings changes nothing.
   */
  public void setTabBarDot(String type, int dotCount) {
    if (type.equals("alarmMessage")) {
      if (dotCount > 0) {
        ivRedDot1.setVisibility(View.VISIBLE);
      } else {
        ivRedDot1.setVisibility(View.GONE);
      }
    }
    if (type.equals("systemMessage")) {
      if (dotCount > 0) {
        ivRedDot2.setVisibility(View.VISIBLE);
      } else {
        ivRedDot2.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public int getLayoutRes() {
    return R.layout.activity_message_center;
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      case R.id.ll_back:
        finish();
        break;
      case R.id.rlAlarmMessage:
        // Skips the update when this tab is already active.
        if (!messageType.equals(MESSAGE_TYPE_ALARM)) {
          updateMessageType(MESSAGE_TYPE_ALARM);
        }
        break;
      case R.id.rlSystemMessage:
        if (!messageType.equals(MESSAGE_TYPE_SYSTEM)) {
          updateMessageType(MESSAGE_TYPE_SYSTEM);
        }
        break;
    }
  }
}
