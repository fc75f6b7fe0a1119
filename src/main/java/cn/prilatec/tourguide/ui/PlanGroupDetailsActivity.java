/*
 * Shows one tour team's details and a tile dashboard for phone notification, roll call, meal
 * ordering, room assignment and bookkeeping. The team arrives in the intent extras, and onCreate
 * injects the views with xUtils, registers with EventBus, then has initView fill the header and
 * start each tile's query. Each query's listener writes a summary into the tile text and switches
 * its icon to the orange hexagon. EventBus events later rerun a single loader, and the
 * registration made in onCreate is undone in onDestroy.
 */
package cn.prilatec.tourguide.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.engine.BookKeepingStatisticsTask;
import cn.prilatec.tourguide.engine.OrderLunchTask;
import cn.prilatec.tourguide.engine.SpearateRoomTask;
import cn.prilatec.tourguide.engine.TouristTask;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.event.UpdatePlanGroupEvent;
import cn.prilatec.tourguide.inter.OnQueryBookKeepingStatisticsInfoListener;
import cn.prilatec.tourguide.inter.OnQueryOrderLunchInfoListener;
import cn.prilatec.tourguide.inter.OnQuerySpearateRoomInfoListener;
import cn.prilatec.tourguide.inter.OnQueryToutistInfoListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.utils.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**团队信息
 */
public class PlanGroupDetailsActivity  extends BaseActivity{

	@ViewInject(R.id.tv_date)
	private TextView tv_date;

	@ViewInject(R.id.tv_week)
	private TextView tv_week;

	@ViewInject(R.id.tv_start_date)
	private TextView tv_start_date;

	@ViewInject(R.id.tv_gather_time)
	private TextView tv_gather_time;

	@ViewInject(R.id.tv_road_name)
	private TextView tv_road_name;

	@ViewInject(R.id.tv_tourist_count)
	private TextView tv_tourist_count;

	@ViewInject(R.id.tv_status)
	private TextView tv_status;

	@ViewInject(R.id.tv_gather_location)
	private TextView tv_gather_location;

	@ViewInject(R.id.tv_create_team_date)
	private TextView tv_create_team_date;

	@ViewInject(R.id.tv_is_plan)
	private TextView tv_is_plan;

	@ViewInject(R.id.image_edit)
	private ImageView image_edit;
	@ViewInject(R.id.image_notification)
	private ImageView image_notification;
	@ViewInject(R.id.image_ordering_meal)
	private ImageView image_ordering_meal;
	@ViewInject(R.id.image_call_the_roll)
	private ImageView image_call_the_roll;
	@ViewInject(R.id.image_room_assignment)
	private ImageView  image_assignment;
	@ViewInject(R.id.image_accounting)
	private ImageView image_accounting;

	@ViewInject(R.id.image_add_team)
	private ImageView image_add_team;
	
	@ViewInject(R.id.tv_notification)
	private TextView tv_notification;
	
	@ViewInject(R.id.tv_ordering_meal)
	private TextView tv_ordering_meal;
	
	@ViewInject(R.id.tv_call_the_roll)
	private TextView tv_call_the_roll;
	
	@ViewInject(R.id.tv_room_assignment)
	private TextView  tv_assignment;
	
	@ViewInject(R.id.tv_accounting)
	private TextView tv_accounting;
	
	@ViewInject(R.id.rl_notification)
	private RelativeLayout rl_notification;
	
	@ViewInject(R.id.rl_ordering_meal)
	private RelativeLayout rl_ordering_meal;
	
	@ViewInject(R.id.rl_call_the_roll)
	private RelativeLayout rl_call_the_roll;
	
	@ViewInject(R.id.rl_room_assignment)
	private RelativeLayout rl_room_assignment;
	
	@ViewInject(R.id.rl_accounting)
	private RelativeLayout rl_accounting;
	
	@ViewInject(R.id.rl_team_item_root)
	private RelativeLayout  rl_team_item_root;
	
	@ViewInject(R.id.rl_team_status)
	private RelativeLayout rl_team_status;

	/**
	 * Team passed in the extras under "teamData"; its teamId keys every database lookup and task
	 * query here, and the same object is forwarded to each screen opened from the tiles.
	 */
	private TeamData teamData;

	/**
	 * Number of plans shown in the header; Bundle.getInt yields 0 when the key is absent.
	 */
	private int teamCounts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_grounp_details);
		ViewUtils.inject(this);
		// Registering here lets the onEventMainThread handlers receive updates posted while this
		// activity exists; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			teamData = (TeamData) bundle.getSerializable("teamData");
			teamCounts  = bundle.getInt("teamCounts");
			LogUtils.i(teamData.toString());
		}
		// initView runs after injection and extras because it reads both the injected views and
		// teamData.
		initData();
		initView();
	}

	@Override
	protected void initView() {
		// Header shows today's month and day followed by the day suffix, then the weekday after
		// the week prefix.
		tv_date.setText(SystemUtils.getDataTime("MM.dd") + "日");
		tv_week.setText("周"+SystemUtils.getWeekDay());
		tv_is_plan.setText("您目前有"+teamCounts+"个出团计划");
		tv_start_date.setText(teamData.getStartDate());
		tv_gather_time.setText(teamData.getGatherTime());
		tv_road_name.setText(teamData.getRoadName());
		tv_tourist_count.setText(teamData.getTouristCount());
		tv_gather_location.setText(teamData.getGatherLocation());
		tv_create_team_date.setText(teamData.getCreateTeamDate());
		try {
			// The stored row is read instead of the passed-in copy, so tile loading follows the
			// locally saved fields; each of these three summaries is fetched only when its date or
			// time field on that row is non-empty, otherwise the tile keeps its layout default.
			TeamData storedTeamData = DbUtils.create(this).findFirst(Selector.from(TeamData.class).where("teamId","=", teamData.getTeamId()));
			if (!StringUtils.isEmpty(storedTeamData.getNotificationDate())) {
				new GetUnNotificationCountsTask().execute();
			}

			if (!StringUtils.isEmpty(storedTeamData.getRollCallDate())) {
				getRollCallInfo();
			}

			if (!StringUtils.isEmpty(storedTeamData.getOrderLunchTime())) {
				getOrderLunchInfo();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		// Room tile is gated by a first query: the detailed breakdown loads only if some record
		// has a group id other than "0"; for group ids "0","0","5" it loads, for all "0" the tile
		// is left as is.
		new SpearateRoomTask().queryRoomType(this, teamData.getTeamId(), new OnQuerySpearateRoomInfoListener() {

			@Override
			public void OnQuerySpearateRoomInfoSuccess(List<SpearateRoomData> spearateRoomDatas) {
				boolean isSpearatedRoom = false;
				if (!ListUtils.isEmpty(spearateRoomDatas)) 
					for (SpearateRoomData spearateRoomData : spearateRoomDatas) {
						if (!spearateRoomData.getGroupId().equals("0")) 
							isSpearatedRoom = true;
					}
				if (isSpearatedRoom) 
					getSpearateRoomInfo();
			}
		});

		// Bookkeeping and status are loaded every time, with no stored-field check.
		getBookKeepingInfo();
		queryTeamStatus();
	}

	/**
	 * Maps the stored status string to a badge: 0 waiting (blue), 1 in progress (green), 2
	 * finished (orange); a null status or any other number leaves the badge unchanged, and a
	 * DbException is only printed.
	 */
	private void queryTeamStatus() {
		DbUtils db;
		try {
			db = DbUtils.create(this);
			TeamData storedTeamData = db.findFirst(Selector.from(TeamData.class).where("teamId","=", teamData.getTeamId()));
			String status = storedTeamData.getStatus();
			if (status != null) 
				switch (Integer.parseInt(status)) {
				case 0:
					tv_status.setText("等待出团");
					rl_team_status.setBackgroundResource(R.drawable.blue_bg_selector);
					break;
				case 1:
					tv_status.setText("正在出团...");
					rl_team_status.setBackgroundResource(R.drawable.green_bg_selector);
					break;
				case 2:
					tv_status.setText("已结束");
					rl_team_status.setBackgroundResource(R.drawable.orange_bg_selector);
					break;
				}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {
	}

	/**
	 * Single click handler for all tiles; a fresh bundle is made per click, and a clicked id with
	 * no matching case does nothing.
	 */
	@OnClick({R.id.image_edit,R.id.image_add_team,R.id.rl_notification,R.id.rl_ordering_meal,R.id.rl_room_assignment,R.id.rl_accounting,R.id.rl_call_the_roll,2131034290})
	public void Click(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.image_add_team:
			// Adding a team needs no current team, so no bundle is passed.
			openActivity(AddTeamActivity.class);
			break;
		case R.id.image_edit: //编辑
			// Edit starts through an explicit Intent on context rather than openActivity, with the
			// same "teamData" key the other screens receive.
			Intent intent = new Intent(context, EditTeamInfoActivity.class);
			bundle.putSerializable("teamData", teamData);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.rl_notification://电话通知
			bundle.putSerializable("teamData", teamData);
			openActivity(NotificationActivity.class,bundle);
			break;
		case R.id.rl_call_the_roll://点名签到
			bundle.putSerializable("teamData", teamData);
			openActivity(RollCallActivity.class,bundle);
			break;
		case R.id.rl_ordering_meal://订餐单
			bundle.putSerializable("teamData", teamData);
			openActivity(OrderLunchActivity.class,bundle);
			break;
		case R.id.rl_room_assignment://房间分配
			bundle.putSerializable("teamData", teamData);
			openActivity(SpearateRoomActivity.class,bundle);
			break;
		case R.id.rl_accounting://记账本
			bundle.putSerializable("teamData", teamData);
			openActivity(BookKeepingActivity.class,bundle);
			break;
		}
	}

	/**
	 * Dispatches on the event's mode string against the Constants values; each branch reruns the
	 * same loader used by initView, and a mode matching none of them is ignored.
	 */
	public void onEventMainThread(UpdatePlanGroupEvent updatePlanGroupEvent) {
		LogUtils.i("EventBus消息接收成功");
		if (updatePlanGroupEvent.getUpdateFunctionTypeMode().equals(Constants.NOTIFICATION)) {
			new GetUnNotificationCountsTask().execute();
		}else if(updatePlanGroupEvent.getUpdateFunctionTypeMode().equals(Constants.ROLL_CALL)) {
			getRollCallInfo();
		}else if(updatePlanGroupEvent.getUpdateFunctionTypeMode().equals(Constants.ORDER_LUNCH)) {
			getOrderLunchInfo();
		}else if (updatePlanGroupEvent.getUpdateFunctionTypeMode().equals(Constants.SPEARATE_ROOM)) {
			// Same group-id check as in initView, but here a negative result also resets the tile,
			// because an earlier orange summary may need to be cleared after rooms were undone.
			new SpearateRoomTask().queryRoomType(this, teamData.getTeamId(), new OnQuerySpearateRoomInfoListener() {

				@Override
				public void OnQuerySpearateRoomInfoSuccess(List<SpearateRoomData> spearateRoomDatas) {
					boolean isSpearatedRoom = false;
					if (!ListUtils.isEmpty(spearateRoomDatas)) 
						for (SpearateRoomData spearateRoomData : spearateRoomDatas) {
							if (!spearateRoomData.getGroupId().equals("0")) 
								isSpearatedRoom = true;
						}
					if (isSpearatedRoom)
						getSpearateRoomInfo();
					else {
						tv_assignment.setText("");
			        	image_assignment.setBackgroundResource(R.drawable.hexagon_grey);
					}
				}
			});
		}else if(updatePlanGroupEvent.getUpdateFunctionTypeMode().equals(Constants.BOOK_KEEPING)) {
			getBookKeepingInfo();
		}
	}
	
	/**
	 * Status may change on another screen, so the badge is re-read from the database.
	 */
	public void onEventMainThread(ChangeTeamEvent changeTeamEvent) {
		queryTeamStatus();
	}

	/**
	 * Fetches the team's tourists and counts them by arriveStatus: 0 arrived, 1 not arrived, 2
	 * absent; any other value is counted in no bucket. For statuses 0,0,1,2 the tile reads arrived
	 * 2, not arrived 1, absent 1.
	 */
	private void getRollCallInfo() {
		new TouristTask().queryTouristInfo(this, teamData.getTeamId(), DialogUtils.getProgressDialog(this), false,new OnQueryToutistInfoListener() {
			@Override
			public void OnQueryToutistInfoSuccess(List<TouristData> touristDatas) {
				List<TouristData> isArrivedTourist = new ArrayList<TouristData>();
				List<TouristData> unAddrivedTourist = new ArrayList<TouristData>();
				List<TouristData> absentTourist = new ArrayList<TouristData>();
				for (TouristData touristData : touristDatas) {
					String arriveStatus = touristData.getArriveStatus();
					switch (Integer.parseInt(arriveStatus)) {
					case 0://已到
						isArrivedTourist.add(touristData);
						break;
					case 1://未到
						unAddrivedTourist.add(touristData);
						break;
					case 2://缺席
						absentTourist.add(touristData);
						break;
					}
				}
				tv_call_the_roll.setText("已到"+isArrivedTourist.size()+"人\n未到"+unAddrivedTourist.size()+"人\n缺席"+absentTourist.size()+"人");
				image_call_the_roll.setBackgroundResource(R.drawable.hexagon_orange);
			}
		});
	}

	/**
	 * Counts only records whose isOrderLunched is true; for 5 records with 3 ordered the tile
	 * shows 3 people. A null or empty list leaves the tile unchanged, but a non-empty list with
	 * zero orders still turns it orange with 0.
	 */
	private void getOrderLunchInfo() {
		new OrderLunchTask().queryOrderLunchInfoByTeamId(this, teamData.getTeamId(), DialogUtils.getProgressDialog(this), false,new OnQueryOrderLunchInfoListener() {
			@Override
			public void OnQueryOrderLunchInfoSuccess(List<OrderLunchData> orderLunchDatas) {
				List<OrderLunchData> datas = new ArrayList<OrderLunchData>();
				if (!ListUtils.isEmpty(orderLunchDatas)) {
					for (OrderLunchData orderLunchData : orderLunchDatas) {
						if (orderLunchData.isOrderLunched()) {
							datas.add(orderLunchData);
						}
					}
					tv_ordering_meal.setText("已有"+datas.size()+"人订餐");
					image_ordering_meal.setBackgroundResource(R.drawable.hexagon_orange);
				}
			}
		});
	}
	
	/**
	 * Counts rooms, not people, per room type: "0" single, "1" double, "2" triple. A record is
	 * added to its type's list only if no record already there shares its group id, so tourists
	 * sharing a room count once; type "1" records with group ids 7,7,8 give 2 double rooms.
	 * Records of any other room type are skipped.
	 */
	private void getSpearateRoomInfo() {
		new SpearateRoomTask().queryRoomType(this, teamData.getTeamId(), new OnQuerySpearateRoomInfoListener() {

			@Override
			public void OnQuerySpearateRoomInfoSuccess(List<SpearateRoomData> spearateRoomDatas) {
				List<SpearateRoomData> roomTypeOneDatas = new ArrayList<SpearateRoomData>();
				List<SpearateRoomData> roomTypeTwoDatas = new ArrayList<SpearateRoomData>();
				List<SpearateRoomData> roomTypeThreeDatas = new ArrayList<SpearateRoomData>();
				for (SpearateRoomData spearateRoomData : spearateRoomDatas) {
					String groupId = spearateRoomData.getGroupId();
					// Flags reset per record so a match found for one record does not suppress the
					// next.
					boolean isAdd_1 = false;
					boolean isAdd_2 = false;
					boolean isAdd_3 = false;
					if (spearateRoomData.getRoomType().equals("0")) {
						// An empty list takes the else branch and adds the record directly, since
						// there is nothing to compare against.
						if (roomTypeOneDatas.size() > 0) {
							for (SpearateRoomData roomData : roomTypeOneDatas) {
								String oneGroupId = roomData.getGroupId();
								if (groupId.equals(oneGroupId))
									isAdd_1 = true;
							}
							if (!isAdd_1)
								roomTypeOneDatas.add(spearateRoomData);
						}else
							roomTypeOneDatas.add(spearateRoomData);
					}else if (spearateRoomData.getRoomType().equals("1")) {
						if (roomTypeTwoDatas.size() > 0) {
							for (SpearateRoomData roomData : roomTypeTwoDatas) {
								String twoGroupId = roomData.getGroupId();
								if (groupId.equals(twoGroupId))
									isAdd_2 = true;
							}
							if (!isAdd_2)
								roomTypeTwoDatas.add(spearateRoomData);
						}else
							roomTypeTwoDatas.add(spearateRoomData);
					}else if (spearateRoomData.getRoomType().equals("2")) {
						if (roomTypeThreeDatas.size() > 0) {
							for (SpearateRoomData roomData : roomTypeThreeDatas) {
								String threeGroupId = roomData.getGroupId();
								if (groupId.equals(threeGroupId))
									isAdd_3 = true;
							}
							if (!isAdd_3)
								roomTypeThreeDatas.add(spearateRoomData);
						}else
							roomTypeThreeDatas.add(spearateRoomData);
					}
				}
				// Text lines follow the fixed order single, double, triple, each showing its list
				// size.
				tv_assignment.setText(roomTypeOneDatas.size()+"间单人\n"+roomTypeTwoDatas.size()+"间双人\n"+roomTypeThreeDatas.size()+"间三人");
				image_assignment.setBackgroundResource(R.drawable.hexagon_orange);
			}
		});
	}
	
	/**
	 * Tile updates when at least one of total profit or total cost is non-empty, showing both on
	 * two lines; if both are empty the tile keeps its default look.
	 */
	private void getBookKeepingInfo() {
		new BookKeepingStatisticsTask().queryBookKeepingStatistics(this, teamData.getTeamId(), DialogUtils.getProgressDialog(this), false, new OnQueryBookKeepingStatisticsInfoListener() {

			@Override
			public void OnQueryBookKeepingStatisticsInfoSuccess(BookKeepingStatisticsData bookKeepingStatisticsData) {
				if (!StringUtils.isEmpty(bookKeepingStatisticsData.getTotalProfit()) || !StringUtils.isEmpty(bookKeepingStatisticsData.getTotalCost())) {
					tv_accounting.setText("总获利："+bookKeepingStatisticsData.getTotalProfit() + "\n总成本：" + bookKeepingStatisticsData.getTotalCost());
					image_accounting.setBackgroundResource(R.drawable.hexagon_orange);
				}
			}
		});
		
	}
	

	/**
	 * Counts the team's tourists not yet phoned, off the main thread. It reads the team-to-tourist
	 * link rows for teamId, looks up each tourist by touristId, and counts those found whose
	 * isNotification flag is false. The result is the count as a string, "0" when the team has no
	 * links, or null after a DbException.
	 */
	private class GetUnNotificationCountsTask extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		};

		@Override
		protected String doInBackground(Void... params) {
			DbUtils dbUtils = DbUtils.create(PlanGroupDetailsActivity.this);
			TouristData touristData;
			List<TeamTouristData> teamTouristDatas;
			List<TouristData> touristDatas = new ArrayList<TouristData>();
			try {
				teamTouristDatas = dbUtils.findAll(Selector.from(TeamTouristData.class).where("teamId","=", teamData.getTeamId()));
				if (!ListUtils.isEmpty(teamTouristDatas)) {
					for (int i = 0; i < teamTouristDatas.size(); i++) {
						// Links whose tourist row is missing are skipped; with 4 links, 1 missing
						// tourist and 1 already notified, the result is "2".
						touristData = dbUtils.findFirst(Selector.from(TouristData.class).where("touristId","=", teamTouristDatas.get(i).getTouristId()));
						if (touristData != null && !touristData.getIsNotification())
							touristDatas.add(touristData);
					}
				LogUtils.i("未通知游客集合:"+touristDatas.toString());
				return touristDatas.size()+"";
			}
				return "0";
			}catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null only comes from the DbException path, so a toast reports the failed query
			// instead of showing a count.
			if (result == null) {
				CommonTools.DisplayToast(PlanGroupDetailsActivity.this, "查询数据库失败");
				return;
			}
			// Runs on the main thread, so the tile can be updated directly, e.g. 2 calls still
			// pending.
			tv_notification.setText("尚有"+result+"个电话未通知");
			image_notification.setBackgroundResource(R.drawable.hexagon_orange);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops EventBus from delivering updates to the
		// destroyed activity and its views.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}
