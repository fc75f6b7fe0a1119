/*
 * A ViewPager that adds only the constructor used for XML inflation, so it can be declared in
 * layouts and otherwise behaves like ViewPager.
 */
package cn.prilatec.tourguide.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 引导页使用的ViewPager（在activity_launch_show中声明）
 */
public class JazzyViewPager extends ViewPager {

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
