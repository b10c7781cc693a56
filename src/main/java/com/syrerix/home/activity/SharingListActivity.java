/*
 * Two-tab screen listing shares for one device, with "sharing" on page 0 and "accept" on page 1.
 * initData builds both SharingListFragment pages from the same "device" extra, and
 * updateSharingType keeps the tab labels and the ViewPager in step whether the user taps a label
 * or swipes a page.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syrerix.home.R;
import com.syrerix.home.adapter.HomeFragmentAdapter;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.fragment.SharingListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享列表
 */
public class SharingListActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvSharing;
    private TextView tvAccept;
    /**
     * Current tab; starts as "sharing" to match page 0, which the ViewPager shows first.
     */
    private String sharingType = "sharing";
    private final String SHARING_TYPE_SHARING = "sharing";
    private final String SHARING_TYPE_ACCEPT = "accept";
    private ViewPager viewPager;
    private HomeFragmentAdapter fragmentAdapter;

    /**
     * Highlights the chosen label by swapping the two backgrounds and moves the pager to the
     * matching page. After a tap, the page change fires onPageSelected, which calls this again
     * with the same type, and the second call leaves the page where it is.
     */
    private void updateSharingType(String type) {
        sharingType = type;
        switch (type) {
            case SHARING_TYPE_SHARING: {
                tvSharing.setBackgroundResource(R.drawable.nax_selector_white_gray_radius10);
                tvAccept.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                viewPager.setCurrentItem(0);
                break;
            }
            case SHARING_TYPE_ACCEPT: {
                tvSharing.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                tvAccept.setBackgroundResource(R.drawable.nax_selector_white_gray_radius10);
                viewPager.setCurrentItem(1);
                break;
            }
        }
    }

    @Override
    public void initData() {
        // Passed unchanged to both fragments, even when the extra is missing and this is null.
        DeviceListBean.DeviceDataBean device = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SharingListFragment.newInstance(SHARING_TYPE_SHARING, device));
        fragments.add(SharingListFragment.newInstance(SHARING_TYPE_ACCEPT, device));
        fragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        buildDialog();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
        tvSharing.setOnClickListener(this);
        tvAccept.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps page position to tab type: 0 is sharing, any other page is accept.
                sharingType = position == 0 ? SHARING_TYPE_SHARING : SHARING_TYPE_ACCEPT;
                updateSharingType(sharingType);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        llBack = findViewById(R.id.ll_back);
        tvSharing = findViewById(R.id.tvSharing);
        tvAccept = findViewById(R.id.tvAccept);
        viewPager = findViewById(R.id.viewPager);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.tvAccept) {
            // Ignores a tap on the tab that is already selected.
            if (!sharingType.equals(SHARING_TYPE_ACCEPT)) {
                updateSharingType(SHARING_TYPE_ACCEPT);
            }
        } else if (id == R.id.tvSharing) {
            if (!sharingType.equals(SHARING_TYPE_SHARING)) {
                updateSharingType(SHARING_TYPE_SHARING);
            }
        }
    }

    @Override
    public void onClick(View view, int position) {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_sharing_list;
    }
}
