/*
 * Binds a team's tourists to rows that show a 1-based serial number, name, phone, remark and a
 * gender icon. A tap opens the edit dialog through EditTouristTask and reports success to the
 * given OperationListener. A long press offers delete: deleteTouristDbInfo removes the tourist and
 * its team link, lunch order and room rows from the xUtils database, recounts the team's links,
 * stores the count on TeamData and posts ChangeTeamEvent. Only after that callback fires is the
 * row removed from the list.
 */
package cn.prilatec.tourguide.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.engine.EditTouristTask;
import cn.prilatec.tourguide.engine.TeamTouristTask;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.inter.OnQueryTouristIdByTeamIdListener;
import cn.prilatec.tourguide.inter.OnUpdateTouristListener;
import cn.prilatec.tourguide.inter.OperationListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditTeamListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<TouristData> touristDatas;
	private String teamId;
	private OnUpdateTouristListener onUpdateTouristListener;
	private OperationListener operationListener;

	public EditTeamListAdapter(Context context, List<TouristData> users, String teamId,OperationListener operationListener, OnUpdateTouristListener onUpdateTouristListener) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The caller's list is kept as is, so every add, remove and clear below changes the
		// caller's list in place.
		this.touristDatas = users;
		this.teamId = teamId;
		this.operationListener = operationListener;
		this.onUpdateTouristListener = onUpdateTouristListener;
	}
	public void AddTouristInfo(List<TouristData> touristdatas){
		for(TouristData touristData:touristdatas){
			touristDatas.add(touristData);
		}
		notifyDataSetChanged();
	}
	public void updateTouristInfo(int position){
		// Removes by index, so position must still point at the deleted tourist when the delete
		// callback runs.
		touristDatas.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * Copies the argument before the clear, because it may be the adapter's own list.
	 */
	public void updateTouristInfo(List<TouristData> touristdatas){
		touristdatas = new ArrayList<TouristData>(touristdatas);
		touristDatas.clear();
		for(TouristData touristData:touristdatas){
			touristDatas.add(touristData);
		}
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.edit_team_info_listview_item,null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 shows "1", because the row number is position plus one.
		holder.tv_serial_number.setText(position+1+"");
		holder.tv_tourist_name.setText(touristDatas.get(position).getName());
		holder.tv_phone.setText(touristDatas.get(position).getPhone());
		// A remark that is the literal text "null" counts as empty. The else branch clears text
		// left over in a recycled row.
		if(!StringUtils.isEmpty(touristDatas.get(position).getRemark())&&!touristDatas.get(position).getRemark().equals("null")){
			holder.tv_remark.setText(touristDatas.get(position).getRemark());
		}else{
			holder.tv_remark.setText("");
		}
		// Gender "0" shows the woman icon, any other non-empty value shows the man icon, and an
		// empty value hides the icon.
		if(!StringUtils.isEmpty(touristDatas.get(position).getGender())&&touristDatas.get(position).getGender().equals("0")){
			holder.image_tourist_sex.setVisibility(View.VISIBLE);
			holder.image_tourist_sex.setBackgroundResource(R.drawable.woman);
		}else if(!StringUtils.isEmpty(touristDatas.get(position).getGender())){
			holder.image_tourist_sex.setVisibility(View.VISIBLE);
			holder.image_tourist_sex.setBackgroundResource(R.drawable.man);
		}else{
			holder.image_tourist_sex.setVisibility(View.GONE);
		}
		holder.rl_tourist_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is captured when the row is bound. Recycled rows are re-bound with
				// new listeners on each getView, so a tap acts on the tourist currently shown.
				new EditTouristTask().showEditTouristDialog(context, teamId, 
						touristDatas.get(position), new OperationListener() {
					
					@Override
					public void OperationSuccess() {
						operationListener.OperationSuccess();
					}
				});
			}
		});
		holder.rl_tourist_item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Dialog dialog = DialogUtils.getAlertDialog(context, new String[]{"删除"},new DialogUtils.OnDialogItemClickListener() {
					
					@Override
					public void OnDialogItemClick(DialogInterface dialog, int which) {
						// On success the outer listener gets the new count first, and only then is
						// the row removed. If the delete fails, the row stays.
						deleteTouristDbInfo(teamId,position,new OnUpdateTouristListener() {
							
							@Override
							public void OnUpdateTouristSuccess(String touristCount) {
								onUpdateTouristListener.OnUpdateTouristSuccess(touristCount);
								updateTouristInfo(position);
							}
						});
					}
				});
				DialogUtils.showAlertDialog(dialog);
				// Consumed, so the edit dialog does not open over the delete menu.
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.rl_tourist_item)
		LinearLayout rl_tourist_item;
		@ViewInject(R.id.tv_serial_number)
		TextView tv_serial_number;
		@ViewInject(R.id.tv_tourist_name)
		TextView tv_tourist_name;
		@ViewInject(R.id.image_tourist_sex)
		ImageView image_tourist_sex;
		@ViewInject(R.id.tv_phone)
		TextView tv_phone;
		@ViewInject(R.id.tv_remark)
		TextView tv_remark;
	}
	
	public void deleteTouristDbInfo(final String teamId, final int position, final OnUpdateTouristListener onUpdateTouristListener) {
		//创建数据库连接
		final DbUtils dbUtils;
		try {
			dbUtils = DbUtils.create(context);
			// The tourist row is deleted first. The lookups below still read its touristId from
			// the in-memory list, which is unchanged until the callback removes it.
			TouristData touristData = touristDatas.get(position);
			dbUtils.delete(touristData);
			// Each linked table is matched on both teamId and touristId, so records of the same
			// tourist in other teams are left alone.
			TeamTouristData teamTouristData = dbUtils.findFirst(Selector.from(TeamTouristData.class).where(WhereBuilder.b("teamId","=", teamId).
					and("touristId", "=",touristDatas.get(position).getTouristId())));
			dbUtils.delete(teamTouristData);
			
			OrderLunchData orderLunchData = dbUtils.findFirst(Selector.from(OrderLunchData.class).where(WhereBuilder.b("teamId","=", teamId).
					and("touristId", "=",touristDatas.get(position).getTouristId())));
			dbUtils.delete(orderLunchData);
			
			SpearateRoomData spearateRoomData = dbUtils.findFirst(Selector.from(SpearateRoomData.class).where(WhereBuilder.b("teamId","=", teamId).
					and("touristId", "=",touristDatas.get(position).getTouristId())));
			dbUtils.delete(spearateRoomData);
			
			
			// The count is rebuilt from the team's remaining link rows. For example, a team with
			// five links gives "4" after one is deleted, and that string goes to the listener and
			// to TeamData.touristCount.
			new TeamTouristTask().queryTouristAllIdByTeamId(context, teamId, new OnQueryTouristIdByTeamIdListener() {
				
				@Override
				public void OnQueryTouristIdByTeamIdSuccess(List<TeamTouristData> teamTouristDatas) {
					// The result is null when the query threw.
					if (teamTouristDatas == null) {
						CommonTools.DisplayToast(context, "查询数据库失败");
						return;
					}
					String touristCount = teamTouristDatas.size()+"";
					onUpdateTouristListener.OnUpdateTouristSuccess(touristCount);
					try {
						// The count is saved only after the listener has been told. A failure here
						// shows the storage-error toast, but the row is still removed.
						TeamData teamData = dbUtils.findFirst(Selector.from(TeamData.class).where("teamId", "=", teamId));
						teamData.setTouristCount(touristCount);
						dbUtils.update(teamData);
						CommonTools.DisplayToast(context, "删除成功");
						EventBus.getDefault().post(new ChangeTeamEvent());
					} catch (DbException e) {
						e.printStackTrace();
						CommonTools.DisplayToast(context, "数据库存储信息失败！");
					}
				}
			});
			
		} catch (DbException e1) {
			// A DbException from opening the database or from any of the deletes means the count
			// query never runs, so no callback fires and the row stays.
			e1.printStackTrace();
			CommonTools.DisplayToast(context, "删除失败");
		}
	}
}
