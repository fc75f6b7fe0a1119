/*
 * Binds tourists to rows with a name, phone, gender icon and a check box that shows whether each
 * has ordered lunch, and writes changes to that box back through OrderLunchTask. On each bind it
 * asks OrderLunchTask for the team's lunch data and, in the callback, sets the box and status text
 * from the local OrderLunchData record for that tourist. A click adds the item to selectedSet or
 * removes it. updateCheckBoxStatus then redraws the row from that set, saves the tourist's order
 * state and passes success on to the listener given to the constructor. It also records today's
 * date in MM.dd form as the team's lunch order date.
 */
package cn.prilatec.tourguide.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.engine.OrderLunchTask;
import cn.prilatec.tourguide.engine.TeamTask;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OnQueryOrderLunchInfoListener;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.SystemUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 游客订餐信息Adapter
 */
public class OrderLunchListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TouristData> touristDatas;
	private TeamData teamData = null;
	private Context context = null;
	/**
	 * One progress dialog is created in the constructor and shared by every task this adapter
	 * starts.
	 */
	private ProgressDialog progressDialog;

	// CheckBox选中状态集合
	Set<Object> selectedSet = new HashSet<Object>();
	/**
	 * Called each time an order state save succeeds, so the owner can react to the change.
	 */
	private OperationListener operationListener;

	public OrderLunchListAdapter(Context context,
			List<TouristData> touristDatas, TeamData teamData,
			OperationListener operationListener) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.touristDatas = touristDatas;
		this.teamData = teamData;
		this.operationListener = operationListener;
		this.progressDialog = DialogUtils.getProgressDialog(context);
	}

	// 添加订餐游客信息
	public void AddTouristInfo(List<TouristData> touristDatas) {
		// New rows appear only after notifyDataSetChanged is called, and this method does not call
		// it.
		for (TouristData touristData : touristDatas) {
			this.touristDatas.add(touristData);
		}
	}

	@Override
	public int getCount() {
		return this.touristDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.touristDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they change whenever rows are added before an existing
		// row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A row is inflated and injected only when no recycled view is offered; otherwise the
		// holder stored in the view's tag is reused.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.roll_call_listview_item,
					null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_tourist_name.setText(this.touristDatas.get(position)
				.getName() + "");
		holder.tv_tourist_phone
				.setText(this.touristDatas.get(position).getPhone());

		// Gender "0" shows the woman icon and "1" the man icon; any other value hides it.
		holder.image_tourist_sex.setVisibility(View.VISIBLE);
		if (this.touristDatas.get(position).getGender().equals("0")) {
			holder.image_tourist_sex
					.setBackgroundResource(R.drawable.woman);
		} else if (this.touristDatas.get(position).getGender().equals("1")) {
			holder.image_tourist_sex
					.setBackgroundResource(R.drawable.man);
		} else {
			holder.image_tourist_sex.setVisibility(View.GONE);
		}

		// A final copy of the holder lets the anonymous callbacks below refer to it.
		final ViewHolder finalHolder = holder;
		// 根据游客ID查询点餐状态
		new OrderLunchTask().queryOrderLunchInfoByTeamId(context,
				teamData.getTeamId(), progressDialog, false,
				new OnQueryOrderLunchInfoListener() {
					// The query runs for the whole team on every bind, and the callback checks the
					// returned list only for null.
					@Override
					public void OnQueryOrderLunchInfoSuccess(
							List<OrderLunchData> orderLunchDatas) {

						// A null result shows the row as not ordered. Otherwise the order state is
						// read from the local table by tourist ID, and a missing record shows as
						// not ordered.
						if (orderLunchDatas != null) {
							// The order state is matched on this row's tourist ID in the local
							// OrderLunchData table.
							String touristId = touristDatas.get(position)
									.getTouristId();
							try {
								DbUtils db = DbUtils.create(context);
								OrderLunchData orderLunchData = db
										.findFirst(Selector
												.from(OrderLunchData.class)
												.where("touristId", "=",
														touristId));

								LogUtils.i("订餐数据：" + orderLunchData);

								// Both branches set the drawable, the checked state and the status
								// text together, so a recycled row shows no leftover state.
								if (orderLunchData != null && orderLunchData.isOrderLunched()) {
									// 选中状态
									finalHolder.cb_roll_call
											.setButtonDrawable(R.drawable.roll_call_check_box_selector);
									finalHolder.cb_roll_call
											.setChecked(true);
									finalHolder.tv_arrive_status
											.setText("已订餐");
								} else {
									finalHolder.cb_roll_call
											.setButtonDrawable(R.drawable.roll_call_check_box_selector);
									finalHolder.cb_roll_call
											.setChecked(false);
									finalHolder.tv_arrive_status
											.setText("未订餐");
								}

							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							finalHolder.cb_roll_call
									.setButtonDrawable(R.drawable.roll_call_check_box_selector);
							finalHolder.cb_roll_call.setChecked(false);
							finalHolder.tv_arrive_status.setText("未订餐");
						}

					}
				});

		// A CheckBox toggles itself before onClick runs, so isChecked already gives the new state.
		holder.cb_roll_call.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.i("点击位置：" + position);
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					// The tourist object itself is the set key, so membership depends on
					// TouristData's equals and hashCode, and adding it twice leaves the set
					// unchanged.
					selectedSet.add(getItem(position));
					updateCheckBoxStatus(position,finalHolder);
				} else {
					selectedSet.remove(getItem(position));
					updateCheckBoxStatus(position,finalHolder);
				}
			}
		});

		return convertView;
	}

	// 点击事件更新CheckBox状态
	private void updateCheckBoxStatus(final int position,
			final ViewHolder finalHolder) {

		// A null entry in the list skips both the redraw and the save, but the team date below is
		// still updated.
		Object object = getItem(position);
		if (object != null) {
			// 在集合里查找已选择条目
			if (selectedSet.contains(object)) {
				// 选中状态
				finalHolder.cb_roll_call
						.setButtonDrawable(R.drawable.roll_call_check_box_selector);
				finalHolder.cb_roll_call.setChecked(true);
				finalHolder.tv_arrive_status.setText("已订餐");
				// 更新至数据库
				String touristId = touristDatas.get(position).getTouristId();
				// Saves true for this tourist; its success is passed on to the listener given to
				// the constructor.
				new OrderLunchTask().updateOrderStatus(context, touristId,
						true, progressDialog, false, new OperationListener() {
							@Override
							public void OperationSuccess() {
								operationListener.OperationSuccess();
							}
						});
			} else {
				finalHolder.cb_roll_call
						.setButtonDrawable(R.drawable.roll_call_check_box_selector);
				finalHolder.cb_roll_call.setChecked(false);
				finalHolder.tv_arrive_status.setText("未订餐");
				// 更新至数据库
				String touristId = touristDatas.get(position).getTouristId();
				// Mirrors the branch above but saves false, and again passes success on to the
				// constructor's listener.
				new OrderLunchTask().updateOrderStatus(context, touristId,
						false, progressDialog, false, new OperationListener() {
							@Override
							public void OperationSuccess() {
								operationListener.OperationSuccess();
							}
						});
			}
		}

		// 更新订餐日期
		new TeamTask().updateTeamDate(context, teamData.getTeamId(),
				TeamTask.TeamDateMode.ORDER_LUNCH_DATE,
				SystemUtils.getDataTime("MM.dd"), "", progressDialog, false,
				new OperationListener() {
					// Nothing further is done once the lunch order date update succeeds.
					@Override
					public void OperationSuccess() {

					}
				});
	}

	// 缓存控件
	static class ViewHolder {

		// 游客姓名
		@ViewInject(R.id.tv_tourist_name)
		TextView tv_tourist_name;
		// 电话号码
		@ViewInject(R.id.tv_tourist_phone)
		TextView tv_tourist_phone;

		// 订餐状态
		@ViewInject(R.id.cb_roll_call)
		CheckBox cb_roll_call;
		@ViewInject(R.id.ll_roll_call)
		LinearLayout ll_roll_call;

		// 游客订餐状态
		@ViewInject(R.id.tv_arrive_status)
		TextView tv_arrive_status;
		// 游客性别
		@ViewInject(R.id.image_tourist_sex)
		ImageView image_tourist_sex;
	}

}
