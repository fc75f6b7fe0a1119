/*
 * Registers each subclass instance with AppManager for its lifetime and provides helpers that
 * start other activities.
 */
package cn.prilatec.tourguide.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.prilatec.tourguide.AppManager;

/**
 * 所有普通界面的基类：创建时加入AppManager堆栈，销毁时移出
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Set in onCreate, so it is null until super.onCreate has run.
	 */
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removing the activity here keeps the stack from holding destroyed activities.
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 打开新界面，当前界面保留
	 */
	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/**
	 * 带参数打开新界面，当前界面保留
	 */
	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected abstract void initView();

	protected abstract void initData();
}
