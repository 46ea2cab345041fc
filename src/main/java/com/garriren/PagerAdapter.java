package com.garriren;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the main screen's ViewPager, in the order of the given list: the song list, then the
 * detail page. The titles name the tabs that TabLayout shows for them.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Songs", "Detail"};
    private ArrayList<Fragment> mFragments;

    public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
