/*
 * Robolectric test of start-up routing through the app's launcher intent. The first launch shows
 * the guide pages and, from the start button on the last page, opens the login screen. A second
 * launch finishes at once and goes to the home screen, whose tab host is then checked.
 */
package cn.prilatec.tourguide;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;

import cn.prilatec.tourguide.ui.HomeActivity;
import cn.prilatec.tourguide.ui.LaunchShowActivity;
import cn.prilatec.tourguide.ui.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends GuideTestBase {

	/**
	 * The intent a launcher would fire, as resolved by the package manager for this app's package.
	 */
	private Intent launcher() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	@Test
	public void firstLaunchShowsGuidePagesThenLoginAndLaterLaunchGoesHome() {
		Activity launch = launch(launcher());
		assertTrue(launch instanceof LaunchShowActivity);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) launch.findViewById(R.id.launch_show_viewpager);
		// Jumps to the last guide page, lets the pager lay out, then clicks the start button on
		// every held page where it is visible.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View start = pager.getChildAt(i).findViewById(R.id.btn_launch_show_start);
			if (start.getVisibility() == android.view.View.VISIBLE) {
				click(start);
			}
		}
		follow(LoginActivity.class);

		// The second launch finishes itself and hands over to HomeActivity instead of showing the
		// guide pages.
		Activity again = launch(launcher());
		assertTrue(again.isFinishing());
		HomeActivity home = follow(HomeActivity.class);
		// Robolectric's TabHost keeps the tab specs; the content screens are tested on their own.
		TabHost tabs = home.getTabHost();
		for (String tag : new String[] { HomeActivity.TAB_MAIN, HomeActivity.TAB_PERSONAL_CENTER, HomeActivity.TAB_RECORD }) {
			assertNotNull(shadowOf(tabs).getSpecByTag(tag));
		}
		assertEquals(HomeActivity.TAB_MAIN, tabs.getCurrentTabTag());
		((RadioButton) home.findViewById(R.id.home_tab_record)).setChecked(true);
		assertEquals(HomeActivity.TAB_RECORD, tabs.getCurrentTabTag());
	}
}
