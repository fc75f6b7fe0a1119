/*
 * Backs the launch pager with one LaunchShowFragment per entry of PAGE_TEXTS, each created for its
 * page index, so adding a text adds a page.
 */
package cn.prilatec.tourguide.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.prilatec.tourguide.ui.LaunchShowFragment;

/**
 * 引导页Adapter，每页一个LaunchShowFragment
 */
public class LaunchShowFragmentAdapter extends FragmentPagerAdapter {

	public LaunchShowFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return LaunchShowFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return LaunchShowFragment.PAGE_TEXTS.length;
	}
}
