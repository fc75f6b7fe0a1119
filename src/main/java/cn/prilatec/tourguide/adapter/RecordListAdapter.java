/*
 * Lists recorded trips with the start date, route name, tourist count followed by "人", and total
 * cost and total profit each followed by "元". Tapping a row's tourist list text opens
 * RecordTouristActivity with that trip's team id in the "teamId" extra. updateRecordInfo copies
 * the new records into the held list in place and then redraws. Row views are cached in a
 * ViewHolder kept in each row's tag.
 */
package cn.prilatec.tourguide.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.entity.RecordData;
import cn.prilatec.tourguide.ui.RecordTouristActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {

	// 已录行程Adapter
	private LayoutInflater inflater;
	/**
	 * The caller's list object is kept and refilled in place by updateRecordInfo, so the caller
	 * and the adapter keep sharing one list.
	 */
	private List<RecordData> recordDatas;
	private Context context;

	public RecordListAdapter(Context context, List<RecordData> recordDatas) {
		this.inflater = LayoutInflater.from(context);
		this.recordDatas = recordDatas;
		this.context = context;
	}

	// 刷新记录信息
	public void updateRecordInfo(List<RecordData> recordDatas) {
		// The argument is copied before the clear, because it may be this same list.
		recordDatas = new ArrayList<RecordData>(recordDatas);
		// Clearing and refilling in place keeps the reference held by the caller pointing at the
		// new contents.
		this.recordDatas.clear();
		for (RecordData recordData : recordDatas) {
			this.recordDatas.add(recordData);
		}

		// Without this call the list view would keep drawing rows from the old contents and
		// counts.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.recordDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.recordDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;
		// A row is inflated with its parent but not attached to it, and injected only when no
		// recycled view is offered; otherwise the holder from the tag is reused.
		if (convertView == null) {

			convertView = this.inflater.inflate(R.layout.recorded_listview_item,
					parent, false);
			viewholder = new ViewHolder();
			ViewUtils.inject(viewholder, convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// 填充数据
		// 记录时间
		viewholder.tv_start_date.setText(this.recordDatas.get(position)
				.getStartDate());
		// 路线名称
		viewholder.tv_road_name.setText(this.recordDatas.get(position)
				.getRoadName());
		// 游客人数
		viewholder.tv_tourist_count.setText(this.recordDatas.get(position)
				.getTouristCount() + "人");
		// 团队总成本
		viewholder.tv_total_cost.setText(this.recordDatas.get(position)
				.getTotalCost() + "元");
		// 团队总利润
		viewholder.tv_total_profit.setText(this.recordDatas.get(position)
				.getTotalProfit() + "元");

		// 点击查看游客列表
		viewholder.tv_tourist_list.setOnClickListener(new View.OnClickListener() {

			// The listener captures the position, so a tap reads the record at that index as it
			// stands when tapped, which includes any refill made since the row was bound.
			@Override
			public void onClick(View v) {

				// 跳转到游客列表界面
				Intent intent = new Intent(context,
						RecordTouristActivity.class);
				// The team id is the only data passed to the next screen, under the key "teamId".
				Bundle bundle = new Bundle();
				bundle.putString("teamId", recordDatas.get(position).getTeamId());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	// 缓存控件
	static class ViewHolder {
	    // 记录时间
		@ViewInject(R.id.tv_start_date)
		TextView tv_start_date;
		//路线名称
		@ViewInject(R.id.tv_road_name)
		TextView tv_road_name;
		//团队总人数
		@ViewInject(R.id.tv_tourist_count)
		TextView tv_tourist_count;
		//总成本
		@ViewInject(R.id.tv_total_cost)
		TextView tv_total_cost;
		//总利润
		@ViewInject(R.id.tv_total_profit)
		TextView tv_total_profit;
		//游客列表
		@ViewInject(R.id.tv_tourist_list)
		TextView tv_tourist_list;
	}
}
