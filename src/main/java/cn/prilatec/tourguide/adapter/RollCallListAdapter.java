/*
 * Shows a team's tourists as roll-call rows and turns taps on each row's checkbox into
 * arrival-status updates sent through TouristTask. getView paints a row from the tourist's arrival
 * status ("0", "1" or "2") and wires click and long-click handlers. Those handlers record the
 * choice in selectedSet or longClickSet and call updateCheckBoxStatus. It repaints the row from
 * the two sets, sends the status, asks for the team's not-arrived count and passes it to the
 * constructor's listener, then stamps the team's roll-call date. Both sets hold the TouristData
 * items themselves, so membership follows how TouristData defines equals and hashCode.
 */
package cn.prilatec.tourguide.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.engine.TeamTask;
import cn.prilatec.tourguide.engine.TouristTask;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OnGetUnArriveCountsListener;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.SystemUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @注释 点名列表适配器
 */
public class RollCallListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<TouristData> touristDatas;
	private TeamData teamData;
	private OnGetUnArriveCountsListener onGetUnArriveCountsListener;
	/**
	 * Created once in the constructor and handed to every TouristTask and TeamTask call, so all
	 * requests from this adapter share one dialog.
	 */
	private ProgressDialog progressDialog;// 加载框
	
	/** 已经被选中的 */
	Set<Object> selectedSet = new HashSet<Object>();
	/** 长按事件选中 */
	Set<Object> longClickSet = new HashSet<Object>();
	
	public RollCallListAdapter(Context context, List<TouristData> touristDatas, TeamData teamData,
			OnGetUnArriveCountsListener onGetUnArriveCountsListener) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.touristDatas = touristDatas;
		this.teamData = teamData;
		this.onGetUnArriveCountsListener = onGetUnArriveCountsListener;
		progressDialog = DialogUtils.getProgressDialog(context);
	}
	
	/**
	 * @方法说明 加新团员信息
	 * @return void 返回类型
	 */
	public void AddTouristInfo(List<TouristData> newTouristDatas) {
		// 每次都将新取出的集合添加到总的集合中
		for (TouristData touristData : newTouristDatas) {
			// Items are appended in order to the same list the adapter reads; nothing here calls
			// notifyDataSetChanged, so new rows show once that runs.
			touristDatas.add(touristData);
		}
	}
	
	@Override
	public int getCount() {
		return touristDatas.size();
	}
	
	@Override
	public Object getItem(int position) {
		return touristDatas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are list positions, not tourist ids.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views injected once; recycled rows reuse the holder kept
		// in the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.roll_call_listview_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_tourist_name.setText(touristDatas.get(position).getName() + "");
		holder.tv_tourist_phone.setText(touristDatas.get(position).getPhone());
		// Reset to visible first, because a recycled row may have been hidden by the last branch
		// while showing another tourist.
		holder.image_tourist_sex.setVisibility(View.VISIBLE);
		if (touristDatas.get(position).getGender().equals("0")) {
			holder.image_tourist_sex.setBackgroundResource(R.drawable.woman);
		} else if (touristDatas.get(position).getGender().equals("1")) {
			holder.image_tourist_sex.setBackgroundResource(R.drawable.man);
		} else {
			holder.image_tourist_sex.setVisibility(View.GONE);
		}
		
		// Status "0" shows an unchecked box with an empty label, "1" a checked box with 未到, and
		// "2" the red drawable with 缺席 and a click handler that only logs.
		if (touristDatas.get(position).getArriveStatus().equals("0")) {
			holder.cb_roll_call.setButtonDrawable(R.drawable.roll_call_check_box_selector);
			holder.cb_roll_call.setChecked(false);
			holder.tv_arrive_status.setText(""); // 默认空
			final ViewHolder finalHolder = holder;
			holder.cb_roll_call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtils.i("点击位置：" + position);
					CheckBox checkBox = (CheckBox) v;
					// onClick runs after the CheckBox has toggled itself, so isChecked is already
					// the new state.
					if (checkBox.isChecked()) {
						selectedSet.add(getItem(position));// 将该item加入到选中的集合中
						updateCheckBoxStatus(position, finalHolder);
					} else {
						selectedSet.remove(getItem(position));// 从已经选中的集合里面删除该item
						updateCheckBoxStatus(position, finalHolder);
					}
				}
			});
		} else if (touristDatas.get(position).getArriveStatus().equals("1")) {
			holder.cb_roll_call.setButtonDrawable(R.drawable.roll_call_check_box_selector);
			holder.cb_roll_call.setChecked(true);
			holder.tv_arrive_status.setText("未到");
			
			final ViewHolder finalHolder = holder;
			holder.cb_roll_call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtils.i("点击位置：" + position);
					CheckBox checkBox = (CheckBox) v;
					if (checkBox.isChecked()) {
						selectedSet.add(getItem(position));// 将该item加入到选中的集合中
						updateCheckBoxStatus(position, finalHolder);
					} else {
						selectedSet.remove(getItem(position));// 从已经选中的集合里面删除该item
						updateCheckBoxStatus(position, finalHolder);
					}
				}
			});
		} else if (touristDatas.get(position).getArriveStatus().equals("2")) {
			holder.cb_roll_call.setButtonDrawable(R.drawable.roll_call_red);
			holder.tv_arrive_status.setText("缺席");
			
			holder.cb_roll_call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtils.i("点击位置：" + position);
				}
			});
		}
		
		final ViewHolder finalHolder = holder;
		// Installed for every status, so a long press can mark or unmark absence on any row.
		holder.cb_roll_call.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				LogUtils.i("长按位置：" + position);
				// The label text decides the toggle, so a row bound with status "2" counts as
				// absent even though its item was never added to longClickSet.
				if (finalHolder.tv_arrive_status.getText().toString().trim().equals("缺席")) {// 长按取消缺席
					longClickSet.remove(getItem(position));// 从长按选中的集合里面删除该item
					updateCheckBoxStatus(position, finalHolder);
					// A row bound with status "2" has a click handler that only logs, so once
					// absence is cancelled clicks are rewired to the normal select and deselect
					// handling.
					finalHolder.cb_roll_call.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CheckBox checkBox = (CheckBox) v;
							if (checkBox.isChecked()) {
								selectedSet.add(getItem(position));// 将该item加入到选中的集合中
								updateCheckBoxStatus(position, finalHolder);
							} else {
								selectedSet.remove(getItem(position));// 从已经选中的集合里面删除该item
								updateCheckBoxStatus(position, finalHolder);
							}
						}
					});
				} else {// 长按执行缺席的功能
					longClickSet.add(getItem(position));// 将该item加入到长按选中的集合中
					updateCheckBoxStatus(position, finalHolder);
				}
				return true;// 如果设置true 则会屏蔽点击事件
			}
		});
		
		return convertView;
	}
	
	/**
	 * @方法说明 根据选择状态更新当前CheckBox的状态
	 * @param position
	 *            下标
	 * @param holder
	 * @return void 返回类型
	 */
	private void updateCheckBoxStatus(int position, ViewHolder holder) {
		// Each call sends two arrival-status updates and two count requests: the first block picks
		// "1" or "0" from selectedSet, then the second block sends "2" if the item is in
		// longClickSet, or repeats "1" or "0" from the checkbox.
		Object obj = getItem(position);
		if (null != obj) {
			if (selectedSet.contains(obj)) {// 如果选中集合里面有这个条目，则将这个checkbox设为选中
				holder.cb_roll_call.setButtonDrawable(R.drawable.roll_call_check_box_selector);
				holder.cb_roll_call.setChecked(true);
				holder.tv_arrive_status.setText("未到");
				// 更新游客的到达状态
				new TouristTask().updateArriveStatus(context, touristDatas, position, "1", progressDialog);
				// 获取团的未到人数
				new TouristTask().getUnArriveCounts(context, teamData, new OnGetUnArriveCountsListener() {
					// Relays the count unchanged to the listener given to the constructor, so that
					// listener must not be null.
					@Override
					public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
						// 未到人数的回调
						onGetUnArriveCountsListener.OnGetUnArriveCountsSuccess(unArriveCounts);
					}
				});
				
			} else {// 否则设为未选中
				holder.cb_roll_call.setButtonDrawable(R.drawable.roll_call_check_box_selector);
				holder.cb_roll_call.setChecked(false);
				holder.tv_arrive_status.setText(""); // 默认空
				// 更新游客的到达状态
				new TouristTask().updateArriveStatus(context, touristDatas, position, "0", progressDialog);
				// 获取团的未到人数
				new TouristTask().getUnArriveCounts(context, teamData, new OnGetUnArriveCountsListener() {
					@Override
					public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
						// 未到人数的回调
						onGetUnArriveCountsListener.OnGetUnArriveCountsSuccess(unArriveCounts);
					}
				});
			}
			
			// 长按一次，执行缺席功能；再次长按，取消缺席功能
			if (longClickSet.contains(obj)) {
				// Example: an item in both sets is first sent as "1", then as "2", and the row
				// ends red with 缺席.
				holder.cb_roll_call.setButtonDrawable(R.drawable.roll_call_red);
				holder.tv_arrive_status.setText("缺席");
				// 更新游客的到达状态
				new TouristTask().updateArriveStatus(context, touristDatas, position, "2", progressDialog);
				// 获取团的未到人数
				new TouristTask().getUnArriveCounts(context, teamData, new OnGetUnArriveCountsListener() {
					@Override
					public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
						// 未到人数的回调
						onGetUnArriveCountsListener.OnGetUnArriveCountsSuccess(unArriveCounts);
					}
				});
			} else {
				holder.cb_roll_call.setButtonDrawable(R.drawable.roll_call_check_box_selector);
				// The checked state was just set from selectedSet above, so this branch sends the
				// same status as the first block.
				if (holder.cb_roll_call.isChecked()) {
					holder.tv_arrive_status.setText("未到");
					// 更新游客的到达状态
					new TouristTask().updateArriveStatus(context, touristDatas, position, "1", progressDialog);
					// 获取团的未到人数
					new TouristTask().getUnArriveCounts(context, teamData, new OnGetUnArriveCountsListener() {
						@Override
						public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
							// 未到人数的回调
							onGetUnArriveCountsListener.OnGetUnArriveCountsSuccess(unArriveCounts);
						}
					});
				} else {
					holder.tv_arrive_status.setText(""); // 默认空
					// 更新游客的到达状态
					new TouristTask().updateArriveStatus(context, touristDatas, position, "0", progressDialog);
					// 获取团的未到人数
					new TouristTask().getUnArriveCounts(context, teamData, new OnGetUnArriveCountsListener() {
						@Override
						public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
							// 未到人数的回调
							onGetUnArriveCountsListener.OnGetUnArriveCountsSuccess(unArriveCounts);
						}
					});
				}
			}
		}
		
		// 修改点名日期
		new TeamTask().updateTeamDate(context, teamData.getTeamId(), TeamTask.TeamDateMode.ROLL_CALL_DATE,
				SystemUtils.getDataTime("MM.dd"), SystemUtils.getDataTime("HH:mm"), progressDialog, false,
				new OperationListener() {
					// Nothing follows success; the roll-call date is stamped with the current
					// "MM.dd" and "HH:mm" on every call, outside the null check.
					@Override
					public void OperationSuccess() {
					}
				});
	}
	
	static class ViewHolder {
		@ViewInject(R.id.tv_tourist_name)
		TextView tv_tourist_name;
		@ViewInject(R.id.image_tourist_sex)
		ImageView image_tourist_sex;
		@ViewInject(R.id.tv_tourist_phone)
		TextView tv_tourist_phone;
		@ViewInject(R.id.cb_roll_call)
		CheckBox cb_roll_call;
		@ViewInject(R.id.tv_arrive_status)
		TextView tv_arrive_status;
	}
}
