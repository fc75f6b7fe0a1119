/*
 * Shows tourists from a caller-supplied list in a ListView with striped rows and 1-based serial
 * numbers, and removes a tourist from the local database together with its team link, lunch and
 * room records. After the deletes, deleteTouristDbInfo asks TeamTouristTask for the team's
 * remaining tourist links, reports the count to the caller's OnUpdateTouristListener and writes it
 * into the team's TeamData. The database method leaves the in-memory list unchanged; removing the
 * row is done separately by updateTouristInfo.
 */
package cn.prilatec.tourguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.engine.TeamTouristTask;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OnQueryTouristIdByTeamIdListener;
import cn.prilatec.tourguide.inter.OnUpdateTouristListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class TouristListAdapter extends BaseAdapter {
	private List<TouristData> touristDatas;
	private Context context;
	private LayoutInflater inflater;

	public TouristListAdapter(Context context, List<TouristData> touristDatas) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.touristDatas = touristDatas;
	}
	
	/** 添加游客数据 */
	public void AddTouristInfo(List<TouristData> touristDatas) {
		// Appends to the shared list without calling notifyDataSetChanged, so the new rows appear
		// only after the next refresh.
		for (TouristData touristData : touristDatas) {
			this.touristDatas.add(touristData);
		}
	}
	/**
	 * Removes the row at the position and redraws; an out-of-range position makes List.remove
	 * throw.
	 */
	public void updateTouristInfo(int position) {
		touristDatas.remove(position);
		this.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// With a null root, the layout_* attributes on the row's root view are not applied
			// against the ListView.
			convertView = inflater.inflate(R.layout.tourist_listview_item,
					null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/** 隔行换色 **/
		int resColorId = position % 2 == 0 ? R.color.white : R.color.simplegrey;
		holder.rl_tourist_item.setBackgroundColor(context.getResources()
				.getColor(resColorId));
		// Wrapped in String.valueOf because setText with an int would look the number up as a
		// string resource.
		holder.tv_serial_number.setText(String.valueOf(position + 1));
		holder.tv_tourist_name.setText(touristDatas.get(position).getName());
		holder.tv_phone.setText(touristDatas.get(position).getPhone());
		holder.tv_remark.setText(touristDatas.get(position).getRemark());
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.rl_tourist_item)
		RelativeLayout rl_tourist_item;
		@ViewInject(R.id.tv_serial_number)
		TextView tv_serial_number;
		@ViewInject(R.id.tv_tourist_name)
		TextView tv_tourist_name;
		@ViewInject(R.id.tv_phone)
		TextView tv_phone;
		@ViewInject(R.id.tv_remark)
		TextView tv_remark;
	}

	/** 数据库中删除用户信息，在删除的过程中需要进行更新关联表的数据以及用户个数等 **/
	public void deleteTouristDbInfo(final String teamId, int position,
			final OnUpdateTouristListener onUpdateTouristListener) {
		try {
			// Any DbException jumps to the outer catch, leaving deletes that already ran in place;
			// position must still index this tourist, since the list is not changed here.
			final DbUtils dbUtils = DbUtils.create(context);
			// 先删除用户表数据
			TouristData touristData = touristDatas.get(position);
			// The touristId used by the lookups below is read from the in-memory object, which
			// stays in the list after its record is deleted.
			dbUtils.delete(touristData);
			// 再删除中间表关联
			TeamTouristData teamTouristData = dbUtils.findFirst(Selector.from(
					TeamTouristData.class).where(WhereBuilder.b("teamId", "=", teamId)
					.and("touristId", "=",
							touristDatas.get(position).getTouristId())));
			dbUtils.delete(teamTouristData);
			// 再删除用餐表数据
			OrderLunchData orderLunchData = dbUtils.findFirst(Selector.from(
					OrderLunchData.class).where(WhereBuilder.b("teamId", "=", teamId)
					.and("touristId", "=",
							touristDatas.get(position).getTouristId())));
			dbUtils.delete(orderLunchData);
			// 再删除单房表
			SpearateRoomData spearateRoomData = dbUtils.findFirst(Selector
					.from(SpearateRoomData.class).where(WhereBuilder.b("teamId", "=", teamId)
					.and("touristId", "=",
							touristDatas.get(position).getTouristId())));
			dbUtils.delete(spearateRoomData);
			// 切记一定要更新数据
			new TeamTouristTask().queryTouristAllIdByTeamId(context, teamId,
					new OnQueryTouristIdByTeamIdListener() {
						@Override
						public void OnQueryTouristIdByTeamIdSuccess(
								List<TeamTouristData> teamTouristDatas) {
							// The result is null when the query threw.
							if (teamTouristDatas == null) {
								CommonTools.DisplayToast(context, "查询数据库失败");
								return;
							}
							// For example, 5 remaining links give "5", which the listener receives
							// before it is stored on the team.
							String touristNumber = String.valueOf(teamTouristDatas.size());
							onUpdateTouristListener
									.OnUpdateTouristSuccess(touristNumber);
							try {
								// If this store fails, a storage-failure toast is shown, but the
								// listener has already been given the new count.
								TeamData data = dbUtils.findFirst(Selector.from(
										TeamData.class).where("teamId", "=",
										teamId));
								data.setTouristCount(touristNumber);
								dbUtils.update(data);
								CommonTools.DisplayToast(context,"删除成功");
							} catch (DbException e) {
								e.printStackTrace();
								CommonTools.DisplayToast(context, "数据库存储信息失败！");
							}
						}
					});
		} catch (DbException e) {
			e.printStackTrace();
			CommonTools.DisplayToast(context, "删除失败");
		}
	}
}
