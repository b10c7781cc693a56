/*
 * Shows a device's feeding records in a swipeable pager, with a second detection page only for
 * cloud-storage devices. initData builds the fragment list from the "device" extra and picks the
 * starting tab. Tab clicks and page swipes both go through updateFragment, which stores the tab in
 * fragmentType, restyles the two tab labels and moves the pager. Choosing the detection tab also
 * asks that fragment to load its data.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syrerix.home.R;
import com.syrerix.home.adapter.HomeFragmentAdapter;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.fragment.FeedingDetectingFragment;
import com.syrerix.home.fragment.FeedingRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedingRecordActivity extends BaseActivity{
    private LinearLayout llBack;
    private TextView tvFeeding, tvDetecting;
    private ViewPager viewPager;
    private LinearLayout llTabLayout;
    HomeFragmentAdapter fragmentAdapter;
    /**
     * Current tab, one of the two constants below. It starts on the record tab and is changed only
     * by initData and updateFragment.
     */
    private String fragmentType = "feedingRecord";
    /**
     * Both values are compile-time constants, which lets the string switch in updateFragment use
     * them as case labels.
     */
    private final String FRAGMENT_TYPE_FEEDING_RECORDE = "feedingRecord";
    private final String FRAGMENT_TYPE_FEEDING_DETECTING = "feedingDetecting";
    /**
     * Filled from the Serializable extra "device" in initView. initData reads it without a null
     * check, so the launching intent must carry it.
     */
    public DeviceListBean.DeviceDataBean deviceDataBean;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_feeding_record;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        llBack = findViewById(R.id.ll_back);
        tvFeeding = findViewById(R.id.tvFeeding);
        tvDetecting = findViewById(R.id.tvDetecting);
        viewPager = findViewById(R.id.viewPager);
        llTabLayout = findViewById(R.id.llTabLayout);
        // Must happen here, because initData needs the device type and passes the bean to both
        // fragments.
        deviceDataBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
    }

    @Override
    public void initData() {
        List<Fragment> list = new ArrayList<>();
        // The record page is always index 0, which is what onPageSelected and updateFragment
        // assume.
        list.add(FeedingRecordFragment.newInstance("type", deviceDataBean));
        // Only cloud-storage devices get a second page. For other devices the pager holds one
        // fragment, and the detection label keeps its layout visibility.
        if (ConfigDevice.isCloudStorageDevice(deviceDataBean.getDevicesType())){
            // A non-empty "fragmentType" extra of any value opens the detection tab. The extra's
            // actual text is never compared.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("fragmentType"))){
                fragmentType = FRAGMENT_TYPE_FEEDING_DETECTING;
            }
            // The flag is true when the screen opens on the record tab and false when it opens
            // straight on detection.
            list.add(FeedingDetectingFragment.newInstance("type", !fragmentType.equals(FRAGMENT_TYPE_FEEDING_DETECTING), deviceDataBean));
            llTabLayout.setBackgroundResource(R.drawable.nax_shape_half_rounded_corners_light_gray_f8f8f8);
            tvDetecting.setVisibility(View.VISIBLE);
        }

        fragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(),list);
        viewPager.setAdapter(fragmentAdapter);
        // Called after the adapter is set, so setCurrentItem has pages to move to and the starting
        // tab gets its styling.
        updateFragment(fragmentType);
    }

    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
        tvFeeding.setOnClickListener(this);
        tvDetecting.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 maps to the record tab and any other position to detection, so a
                // swipe keeps the labels in step with the page.
                fragmentType = position == 0 ? FRAGMENT_TYPE_FEEDING_RECORDE : FRAGMENT_TYPE_FEEDING_DETECTING;
                updateFragment(fragmentType);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view, int i) {

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Runs the base class's click handling first, then the tab and back cases.
        super.onClick(view);
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tvFeeding:
                updateFragment(FRAGMENT_TYPE_FEEDING_RECORDE);
                break;
            case R.id.tvDetecting:
                updateFragment(FRAGMENT_TYPE_FEEDING_DETECTING);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the selected label to the white-gray selector and the other one to the gray-white
     * selector, then shows page 0 or 1. Unknown values change nothing but are still stored in
     * fragmentType.
     */
    private void updateFragment(String str){
        fragmentType = str;
        switch (str){
            case FRAGMENT_TYPE_FEEDING_RECORDE:
                tvFeeding.setBackgroundResource(R.drawable.nax_selector_white_gray_radius10);
                tvDetecting.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                viewPager.setCurrentItem(0);
                break;
            case FRAGMENT_TYPE_FEEDING_DETECTING:
                tvDetecting.setBackgroundResource(R.drawable.nax_selector_white_gray_radius10);
                tvFeeding.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                viewPager.setCurrentItem(1);
                // getItem(1) returns the detection fragment from the list built in initData. This
                // case relies on that second page existing.
                FeedingDetectingFragment fragment = (FeedingDetectingFragment) fragmentAdapter.getItem(1);
                fragment.loadLazyData();
                break;
            default:
                break;
        }
    }

}
