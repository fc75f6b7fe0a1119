/*
 * A first-launch intro that shows a paged set of fragments with a circle indicator. When the
 * IS_FIRST_LAUNCH preference is false, it opens HomeActivity and finishes at once. The preference
 * defaults to true, so a fresh install sees the pager.
 */
package cn.prilatec.tourguide.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.LaunchShowFragmentAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.view.widget.JazzyViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixnofen.common.utils.PreferenceHelper;
import com.viewpagerindicator.CirclePageIndicator;

public class LaunchShowActivity extends FragmentActivity {

	@ViewInject(R.id.launch_show_viewpager)
	private JazzyViewPager launch_show_viewpager;

	@ViewInject(R.id.indicator)
	private CirclePageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 非首次启动时直接进入主页
		if (!PreferenceHelper.readBoolean(this, Constants.SHARED_PREFERENCE_NAME,
				PreferenceConstants.IS_FIRST_LAUNCH, true)) {
			startActivity(new Intent(this, HomeActivity.class));
			finish();
			return;
		}
		// Registered with AppManager only on the intro path; an instance that redirects to home
		// returns before this line.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_launch_show);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		launch_show_viewpager.setAdapter(new LaunchShowFragmentAdapter(
				getSupportFragmentManager()));
		// The adapter is set first, so the indicator binds to a pager that already has its pages.
		indicator.setViewPager(launch_show_viewpager);
	}

}
