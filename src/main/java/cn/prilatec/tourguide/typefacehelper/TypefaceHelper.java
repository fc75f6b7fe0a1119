/*
 * Applies one font, loaded from assets, to every TextView under an activity's content view by
 * walking the view tree recursively.
 */
package cn.prilatec.tourguide.typefacehelper;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 为界面上的文字控件设置应用字体（assets/fonts/app.ttf）
 */
public class TypefaceHelper {

	private static final String FONT_PATH = "fonts/app.ttf";

	private static Typeface typeface;

	/**
	 * 为Activity内容中的所有TextView（含Button、EditText）设置应用字体
	 */
	public static void typeface(Activity activity) {
		// The font is loaded once and kept in a static field for all later calls.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(activity.getAssets(), FONT_PATH);
		}
		typeface(activity.findViewById(android.R.id.content));
	}

	/**
	 * Views added after the call keep their old font, so this must run after setContentView.
	 */
	private static void typeface(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				typeface(viewGroup.getChildAt(i));
			}
		}
	}
}
