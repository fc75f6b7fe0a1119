/*
 * One guide page that shows PAGE_TEXTS[page] for the index stored in its arguments; only the last
 * index also shows a start button. Clicking it records in preferences that the guide has been seen
 * and that login starts from it, opens LoginActivity and finishes the host activity.
 */
package cn.prilatec.tourguide.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;

import com.ixnofen.common.utils.PreferenceHelper;

/**
 * 引导页中的一页；最后一页带进入按钮
 */
public class LaunchShowFragment extends Fragment {

	public static final String[] PAGE_TEXTS = {
			"团期管理\n新建团期、导入游客，出团计划一目了然",
			"点名与通知\n一键点名、群发短信，游客到达随时掌握",
			"订餐、分房、记账\n带团琐事，一个应用全部搞定" };

	private static final String PAGE = "page";

	/**
	 * The index travels in the arguments Bundle so it survives when the system recreates the
	 * fragment. It must lie in 0 to PAGE_TEXTS.length-1, or the array lookup in onCreateView
	 * throws.
	 */
	public static LaunchShowFragment newInstance(int page) {
		LaunchShowFragment fragment = new LaunchShowFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PAGE, page);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int page = getArguments().getInt(PAGE);
		View view = inflater.inflate(R.layout.fragment_launch_show, container, false);
		TextView tv_launch_show_text = (TextView) view.findViewById(R.id.tv_launch_show_text);
		tv_launch_show_text.setText(PAGE_TEXTS[page]);

		// With three texts, only page 2 gets the visible button.
		if (page == PAGE_TEXTS.length - 1) {
			Button btn_launch_show_start = (Button) view.findViewById(R.id.btn_launch_show_start);
			btn_launch_show_start.setVisibility(View.VISIBLE);
			btn_launch_show_start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 引导页只显示一次；从引导页进入登录，登录后由主页抓取服务器团次信息
					PreferenceHelper.write(getActivity(), Constants.SHARED_PREFERENCE_NAME,
							PreferenceConstants.IS_FIRST_LAUNCH, false);
					PreferenceHelper.write(getActivity(), Constants.SHARED_PREFERENCE_NAME,
							PreferenceConstants.IS_LOGIN_FROM_LUNCH, true);
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().finish();
				}
			});
		}
		return view;
	}
}
