/*
 * Binds a caller-supplied list of TeamData to ListView rows, filling each row's text views from
 * the item at its position and colouring a status block from the item's numeric status code. The
 * list reference is stored, not copied, so removals through updateTeamInfo change the caller's
 * list too, and the view is then refreshed with notifyDataSetChanged. Tapping a row's edit icon
 * opens EditTeamInfoActivity with that row's TeamData.
 */
package cn.prilatec.tourguide.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.ui.EditTeamInfoActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class TeamInfoAdapter extends BaseAdapter {
	private List<TeamData> teamDatas;
	private LayoutInflater inflater;
	private Context context;

	public TeamInfoAdapter(Context context, List<TeamData> teamDatas) {
		inflater = LayoutInflater.from(context);
		this.teamDatas = teamDatas;
		this.context = context;
	}

	/**
	 * Removes the entry from the shared list and redraws; an index outside 0..size-1 makes
	 * List.remove throw.
	 */
	public void updateTeamInfo(int positon) {
		teamDatas.remove(positon);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return teamDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return teamDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes after any removal in front of it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A row is inflated only when the ListView has none to recycle; the holder with its
		// injected views rides on the row's tag so reused rows skip the lookup.
		if (convertView == null) {
			// The parent is passed so the row's layout params resolve against it, but attachToRoot
			// is false because the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.team_listview_item, parent,
					false);
			viewholder = new ViewHolder();
			ViewUtils.inject(viewholder, convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_start_date.setText(teamDatas.get(position)
				.getStartDate());
		viewholder.tv_gather_time.setText(teamDatas.get(position)
				.getGatherTime());
		viewholder.tv_road_name.setText(teamDatas.get(position).getRoadName());
		viewholder.tv_tourist_count.setText(teamDatas.get(position)
				.getTouristCount());
		viewholder.tv_gather_location.setText(teamDatas.get(position)
				.getGatherLocation());
		viewholder.tv_create_team_date.setText(teamDatas.get(position)
				.getCreateTeamDate());
		// Status is a numeric string and parseInt throws on non-numeric text; "0" gives blue, "1"
		// green and "2" orange, while other codes or a null status leave tv_status and the
		// background untouched.
		String status = teamDatas.get(position).getStatus();
		if (status != null) {
			switch (Integer.parseInt(status)) {
			case 0:
				viewholder.tv_status.setText("等待出团");
				viewholder.rl_team_status
						.setBackgroundResource(R.drawable.blue_bg_selector);
				break;
			case 1:
				viewholder.tv_status.setText("正在出团...");
				viewholder.rl_team_status
						.setBackgroundResource(R.drawable.green_bg_selector);
				break;
			case 2:
				viewholder.tv_status.setText("已结束");
				viewholder.rl_team_status
						.setBackgroundResource(R.drawable.orange_bg_selector);
				break;
			default:
				break;
			}
		}
		// A new listener is set on every bind, replacing the one left from the row's earlier
		// position; the final position means a tap sends the item bound at that time, as a
		// Serializable under "teamData".
		viewholder.image_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditTeamInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("teamData", teamDatas.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.image_edit)
		ImageView image_edit;
		@ViewInject(R.id.tv_status)
		TextView tv_status;
		@ViewInject(R.id.rl_team_status)
		RelativeLayout rl_team_status;
		@ViewInject(R.id.rl_team_item_root)
		RelativeLayout rl_team_item_root;
		@ViewInject(R.id.tv_start_date)
		TextView tv_start_date;
		@ViewInject(R.id.tv_gather_time)
		TextView tv_gather_time;
		@ViewInject(R.id.tv_road_name)
		TextView tv_road_name;
		@ViewInject(R.id.tv_tourist_count)
		TextView tv_tourist_count;
		@ViewInject(R.id.tv_gather_location)
		TextView tv_gather_location;
		@ViewInject(R.id.tv_create_team_date)
		TextView tv_create_team_date;
	}
}
