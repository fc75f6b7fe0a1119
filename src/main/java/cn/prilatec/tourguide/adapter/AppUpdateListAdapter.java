/*
 * Shows one text row per AppUpdateData, taking its data from the list passed to the constructor.
 * Rows are inflated once and then reused: each new row gets a ViewHolder that ViewUtils fills by
 * injection and that is stored as the view's tag, so later calls only reset the text.
 */
package cn.prilatec.tourguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.entity.AppUpdateData;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 更新提示框中的更新内容列表Adapter
 */
public class AppUpdateListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AppUpdateData> appUpdateDatas;

	public AppUpdateListAdapter(Context context,
			List<AppUpdateData> appUpdateDatas) {

		this.inflater = LayoutInflater.from(context);
		// The list is kept by reference, so its size drives getCount. Its items must be non-null,
		// since getView calls getContent on them.
		this.appUpdateDatas = appUpdateDatas;
	}

	@Override
	public int getCount() {

		return this.appUpdateDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return this.appUpdateDatas.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Uses the position as the id, so ids do not stay fixed when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;
		if (convertView == null) {

			convertView = this.inflater.inflate(
					R.layout.app_update_listview_item, parent, false);
			viewholder = new ViewHolder();
			ViewUtils.inject(viewholder, convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// 更新内容
		viewholder.tv_app_update_content.setText(this.appUpdateDatas.get(
				position).getContent());

		return convertView;
	}

	// 缓存控件
	static class ViewHolder {

		@ViewInject(R.id.tv_app_update_content)
		TextView tv_app_update_content;
	}
}
