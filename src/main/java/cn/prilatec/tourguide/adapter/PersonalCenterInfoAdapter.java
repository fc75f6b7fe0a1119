/*
 * Shows one row per PersonalInfoData and copies its dates and texts into a recycled layout. The
 * fields are the team creation date, start date, route name, tourist count, notification date and
 * text, roll call date, time and text, lunch order date and text, room text and accounting text.
 * The views are looked up once for each inflated row through xUtils injection and kept in the
 * row's tag, so a recycled row only has its texts replaced.
 */
package cn.prilatec.tourguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.entity.PersonalInfoData;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 个人中心Adapter
 */
public class PersonalCenterInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The list is held by reference and there is no method here to replace it, so after the caller
	 * changes it, notifyDataSetChanged must be called for the rows to update.
	 */
	private List<PersonalInfoData> personalInfoDatas;

	public PersonalCenterInfoAdapter(Context context,
			List<PersonalInfoData> personalInfoDatas) {

		this.inflater = LayoutInflater.from(context);
		this.personalInfoDatas = personalInfoDatas;
	}

	@Override
	public int getCount() {

		return this.personalInfoDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return this.personalInfoDatas.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are plain positions within the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;
		if (convertView == null) {

			// Passing the parent with attachToRoot false lets the row's own layout parameters
			// apply, while the list itself decides when to attach the row.
			convertView = this.inflater.inflate(
					R.layout.persona_center_listview_item, parent, false);
			viewholder = new ViewHolder();
			ViewUtils.inject(viewholder, convertView);
			convertView.setTag(viewholder);
		} else {
			// A recycled view already carries its holder, so no lookup by id is repeated.
			viewholder = (ViewHolder) convertView.getTag();
		}

		// 填充数据
		// 创建时间

		viewholder.tv_create_date.setText((this.personalInfoDatas
				.get(position).getCreateTeamDate()));
		// 组团时间
		viewholder.tv_start_date.setText((this.personalInfoDatas
				.get(position).getStartDate()));
		// 路线名称
		viewholder.tv_route_name.setText((this.personalInfoDatas
				.get(position).getRouteName()));
		// 组团人数
		viewholder.tv_tourist_count.setText((this.personalInfoDatas
				.get(position).getTouristCount()));
		// 通知日期
		viewholder.tv_notification_date
				.setText((this.personalInfoDatas.get(position)
						.getNitificationDate()));
		// 通知
		viewholder.tv_notification_text
				.setText((this.personalInfoDatas.get(position)
						.getNotificationText()));
		// 点名日期
		viewholder.tv_roll_call_date
				.setText((this.personalInfoDatas.get(position).getRollcallDate()));
		// 点名时间
		viewholder.tv_roll_call_time
				.setText((this.personalInfoDatas.get(position).getRollcallTime()));
		// 点名
		viewholder.tv_roll_call_text
				.setText((this.personalInfoDatas.get(position).getRollCallText()));
		// 点餐日期
		viewholder.tv_order_lunch_date
				.setText((this.personalInfoDatas.get(position).getOrderDate()));
		// 点餐
		viewholder.tv_order_lunch_text
				.setText((this.personalInfoDatas.get(position).getOrderText()));
		// 排房
		viewholder.tv_spearate_text
				.setText((this.personalInfoDatas.get(position).getSeparateRoomText()));
		// 记账
		viewholder.tv_book_keeping_text
				.setText((this.personalInfoDatas.get(position).getAccountingText()));

		return convertView;
	}

	// 缓存控件
	static class ViewHolder {

		/**
		 * Every field here is filled by ViewUtils.inject from the view id in its annotation when
		 * the row is first inflated.
		 */
		@ViewInject(R.id.tv_create_date)
		TextView tv_create_date;
		@ViewInject(R.id.tv_start_date)
		TextView tv_start_date;
		@ViewInject(R.id.tv_route_name)
		TextView tv_route_name;
		@ViewInject(R.id.tv_tourist_count)
		TextView tv_tourist_count;
		@ViewInject(R.id.tv_notification_date)
		TextView tv_notification_date;
		@ViewInject(R.id.tv_notification_text)
		TextView tv_notification_text;
		@ViewInject(R.id.tv_roll_call_date)
		TextView tv_roll_call_date;
		@ViewInject(R.id.tv_roll_call_time)
		TextView tv_roll_call_time;
		@ViewInject(R.id.tv_roll_call_text)
		TextView tv_roll_call_text;
		@ViewInject(R.id.tv_order_lunch_date)
		TextView tv_order_lunch_date;
		@ViewInject(R.id.tv_order_lunch_text)
		TextView tv_order_lunch_text;
		@ViewInject(R.id.tv_sperate_date)
		TextView tv_sperate_date;
		@ViewInject(R.id.tv_spearate_text)
		TextView tv_spearate_text;
		@ViewInject(R.id.tv_book_keeping_date)
		TextView tv_book_keeping_date;
		@ViewInject(R.id.tv_book_keeping_text)
		TextView tv_book_keeping_text;
	}
}
