/*
 * Shows the app's label and version code, and closes when the back area is tapped.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.prilatec.tourguide.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.SystemUtils;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

	// 应用名称
	@ViewInject(R.id.tv_app_name)
	private TextView tv_app_name;
	// 版本号
	@ViewInject(R.id.tv_app_version)
	private TextView tv_app_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The fields must be injected before initView, which writes to them.
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	protected void initView() {
		tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		// Shows the version code from SystemUtils, not a version name. context is set by
		// BaseActivity.onCreate.
		tv_app_version.setText("版本号：" + SystemUtils.getAppVersionCode(context));
	}

	@Override
	protected void initData() {
	}

	@OnClick({ R.id.rl_back })
	public void onClick(View view) {
		finish();
	}

}
