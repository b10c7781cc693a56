/*
 * Pages a fixed list of fragments and tells the page that becomes primary that it is visible, when
 * it implements OnFragmentVisibilityChangeListener.
 */
package com.syrerix.home.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syrerix.home.common.listener.OnFragmentVisibilityChangeListener;

import java.util.List;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MainFragmentPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public @NonNull
    Fragment getItem(int position) {
        // FragmentPagerAdapter only calls getItem when no fragment is attached for the position
        // yet.
        return fragments.get(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment currentFragment = (Fragment) object;
        // ViewPager calls setPrimaryItem on each populate pass, so onVisible can fire repeatedly
        // for the same page.
        if (currentFragment instanceof OnFragmentVisibilityChangeListener) {
            ((OnFragmentVisibilityChangeListener) currentFragment).onVisible();
        }
        super.setPrimaryItem(container, position, object);
    }
}
