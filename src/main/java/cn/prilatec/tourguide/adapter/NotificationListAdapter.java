/*
 * Binds a list of tourists to rows that show the name, phone, whether each has been notified, and
 * a gender icon, and turns a tap on a row's call area into a phone call plus team bookkeeping. A
 * tap opens the dialer, stores the tourist's name in Constants.notificationName, and records
 * today's date in MM.dd form as the team's notification date. It then reads the team from the
 * local database and, unless the stored status is "1", asks TeamTask to move it to the grouping
 * status. When that succeeds, a ChangeTeamEvent is posted and, if the login preference is set, the
 * team's server id is uploaded with status "1".
 */
package cn.prilatec.tourguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.SendDataToServiceTask;
import cn.prilatec.tourguide.engine.TeamTask;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.FunctionUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 游客列表Adapter
 */
public class NotificationListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list object is kept, and updateTouristInfo refills it in place instead of
	 * replacing it, so the caller and the adapter keep sharing one list.
	 */
	private List<TouristData> touristDatas;
	/**
	 * Set once in the constructor, it supplies the team id for every tap, so it must not be null
	 * by the time a row is tapped.
	 */
	private TeamData teamData = null;
	private Context context = null;

	public NotificationListAdapter(Context context,
			List<TouristData> touristDatas, TeamData teamData) {

		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.touristDatas = touristDatas;
		this.teamData = teamData;
	}

	// 刷新游客信息
	public void updateTouristInfo(List<TouristData> touristDatas) {
		// The argument is copied before the clear, because it may be this same list.
		touristDatas = new ArrayList<TouristData>(touristDatas);
		// Clearing and refilling in place keeps the reference held by the caller pointing at the
		// new contents.
		this.touristDatas.clear();
		for (TouristData touristData : touristDatas) {
			this.touristDatas.add(touristData);
		}

		// Without this call the list view would keep drawing rows from the old contents and
		// counts.
		notifyDataSetChanged();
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
		// Row ids are plain positions, so they shift whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A row is inflated and its views are injected into a new holder only when no recycled
		// view is offered; a recycled view reuses the holder stored in its tag.
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.notification_listerview_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 填充数据
		holder.tv_tourist_name.setText(this.touristDatas.get(position)
				.getName() + "");
		holder.tv_tourist_phone
				.setText(this.touristDatas.get(position).getPhone());

		// Both branches set the text, so a recycled row never keeps the previous tourist's status.
		if (this.touristDatas.get(position).getIsNotification()) {
			holder.tv_notification_status.setText("已通知");
		} else {
			holder.tv_notification_status.setText("未通知");
		}
		// Visibility is reset first because a recycled row may have been hidden by the last
		// branch; for example, gender "0" shows the woman icon, "1" the man icon, and "2" hides
		// the icon.
		holder.image_tourist_sex.setVisibility(View.VISIBLE);
		if (this.touristDatas.get(position).getGender().equals("0")) {
			holder.image_tourist_sex.setBackgroundResource(R.drawable.woman);
		} else if (this.touristDatas.get(position).getGender().equals("1")) {
			holder.image_tourist_sex.setBackgroundResource(R.drawable.man);
		} else {
			holder.image_tourist_sex.setVisibility(View.GONE);
		}

		// A new listener replaces the old one on every bind and captures this position, so a tap
		// reads the tourist at that index when it happens.
		holder.rl_call_tourist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 拨打游客电话
				FunctionUtils.jump2PhoneView(context, touristDatas.get(position)
						.getPhone());

				// 将选中游客的姓名保存至全局变量
				Constants.notificationName = touristDatas.get(position).getName();

				// 更新通知时间
				new TeamTask().updateTeamDate(context, teamData.getTeamId(),
						TeamTask.TeamDateMode.NOTIFICATION_DATE,
						SystemUtils.getDataTime("MM.dd"), "",
						DialogUtils.getProgressDialog(context), false,
						new OperationListener() {
							// Nothing further is done once the date update succeeds.
							@Override
							public void OperationSuccess() {
							}
						});

				// 改变团状态为已分组
				final String teamId = teamData.getTeamId();
				// The team is read again from the database by id, so the status check below uses
				// the stored value instead of the object passed to the constructor.
				try {
					final DbUtils dbUtils = DbUtils.create(context);
					final TeamData teamData = dbUtils.findFirst(Selector.from(
							TeamData.class).where("teamId", "=", teamId));
					// A stored status of "1" ends the tap here, so the status change and the
					// upload below run only for teams with any other status.
					if (teamData.getStatus().equals("1")) {
						return;
					}
					// Everything that follows runs only in this task's success callback, after the
					// grouping status has been applied.
					new TeamTask().updateTeamData(context,
							teamData.getTeamId(), TeamTask.TeamStatusMode.GROUPING,
							DialogUtils.getProgressDialog(context), true,
							new OperationListener() {

								// Subscribers to ChangeTeamEvent get a chance to refresh, and the
								// upload runs only when the IS_LOGED preference is true; it
								// defaults to false.
								@Override
								public void OperationSuccess() {

									// 通知团状态已改变
									EventBus.getDefault()
											.post(new ChangeTeamEvent());

									// 如果已经登录，将团状态上传到服务器
									if (PreferenceHelper.readBoolean(context,
											Constants.SHARED_PREFERENCE_NAME,
											PreferenceConstants.IS_LOGED, false)) {

										// The phone number saved at login, which defaults to
										// empty, is both sent and used to derive the token.
										String phone = PreferenceHelper
												.readString(context,
														Constants.SHARED_PREFERENCE_NAME,
														PreferenceConstants.PHONE,
														"");
										String token = CreateTokenTask.GetToken(phone);
										TeamData teamData = null;
										try {
											// The team is read once more so that its server id can
											// be sent as group_id.
											teamData = dbUtils.findFirst(Selector.from(
													TeamData.class).where(
													"teamId", "=", teamId));
										} catch (DbException e) {
											e.printStackTrace();
										}
										String server_id = teamData.getServerId();
										// The status sent is always "1", whatever status the local
										// update applied.
										String status = "1";
										RequestParams requestParams = new RequestParams();
										requestParams.addBodyParameter("phone",
												phone);
										requestParams.addBodyParameter("token",
												token);
										requestParams.addBodyParameter(
												"group_id", server_id);
										requestParams.addBodyParameter("status",
												status);
										new SendDataToServiceTask().updateServerTeamStatus(context, requestParams);
									}
								}
							});

				} catch (DbException e) {
					e.printStackTrace();
				}

			}
		});

		return convertView;
	}

	// 缓存控件
	static class ViewHolder {

		// 游客姓名
		@ViewInject(R.id.tv_tourist_name)
		TextView tv_tourist_name;
		// 电话号码
		@ViewInject(R.id.tv_tourist_phone)
		TextView tv_tourist_phone;
		// 点击通知游客
		@ViewInject(R.id.rl_call_tourist)
		RelativeLayout rl_call_tourist;
		// 游客通知状态
		@ViewInject(R.id.tv_notification_status)
		TextView tv_notification_status;
		// 游客性别
		@ViewInject(R.id.image_tourist_sex)
		ImageView image_tourist_sex;
	}

}
