/*
 * Shows a tour guide's personal centre: a header with name, ID, avatar, a count of teams and their
 * summed profit, and a list with one summary row per team. initView fills the header on the main
 * thread from shared preferences and the local database. initData starts GetTeamInfoTask, which
 * reads each team's tourists, lunch orders, room groups and bookkeeping totals in the background
 * and hands the rows to a new adapter. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy. Team-change, login and logout events rerun both the header and the
 * list, and portrait updates reload only the avatar.
 */
package cn.prilatec.tourguide.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.PersonalCenterInfoAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.PersonalData;
import cn.prilatec.tourguide.entity.PersonalInfoData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.event.LoginOutEvent;
import cn.prilatec.tourguide.event.LoginSuccessEvent;
import cn.prilatec.tourguide.event.UpdateHearderPortrait;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.view.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心界面
 */
public class PersonalCenterActivity extends BaseActivity {

	/**
	 * These annotated views stay null until ViewUtils.inject runs in onCreate, which must come
	 * after setContentView so the ids resolve against the inflated layout.
	 */
	@ViewInject(R.id.tv_person_name)
	private TextView tv_person_name;

	@ViewInject(R.id.tv_person_id)
	private TextView tv_person_id;

	@ViewInject(R.id.image_personal_setting)
	private ImageView image_personal_setting;

	@ViewInject(R.id.tv_group_number)
	private TextView tv_group_number;

	@ViewInject(R.id.tv_total_profit_money)
	private TextView tv_total_profit_money;

	@ViewInject(R.id.lv_personal_center)
	private ListView lv_personal_center;

	@ViewInject(R.id.image_person)
	private RoundImageView image_person;

	/**
	 * Stays null until the first successful GetTeamInfoTask, then is replaced by a fresh adapter
	 * on each later successful load.
	 */
	private PersonalCenterInfoAdapter adapter;

	/**
	 * Created once in initView. Only the initial load from initData shows it, but every task's
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Reset to 0 at the start of each initView, so repeated event-driven refreshes recompute the
	 * sum instead of adding onto the previous total.
	 */
	int allTeamTotalProfit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_personal_center);
		// initView writes to the injected fields, so injection must happen before initView and
		// initData are called.
		ViewUtils.inject(this);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		progressDialog = DialogUtils.getProgressDialog(this);
		// When not logged in, both labels show the 请登录 placeholders, and the team summary below is
		// still computed for whatever USER_ID is stored.
		if (PreferenceHelper.readBoolean(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGED,
				false)) {
			// A certified user ("1") takes the name from preferences. Otherwise the name comes
			// from the first PersonalData row, and the label keeps its previous text when no row
			// exists or the query fails.
			if (PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_CERTIFIED,
					"").equals("1")) {
				tv_person_name.setText("真实姓名:"
						+ PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
								PreferenceConstants.USERNAME, ""));
				tv_person_id.setText("ID号:"
						+ PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
								PreferenceConstants.USER_ID, ""));
			} else {
				tv_person_id.setText("ID号:"
						+ PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
								PreferenceConstants.USER_ID, ""));
				try {
					// findFirst applies no account filter, so it returns whichever PersonalData
					// row comes first in the table.
					PersonalData personalData = DbUtils.create(context).findFirst(PersonalData.class);
					if (personalData != null) {
						tv_person_name.setText("真实姓名:" + personalData.getName());
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else {
			tv_person_name.setText("真实姓名:请登录");
			tv_person_id.setText("ID号:请登录");
		}

		try {
			allTeamTotalProfit = 0;
			DbUtils dbUtils = DbUtils.create(context);
			// Teams are matched on accountId against the stored USER_ID, falling back to "0" when
			// none is stored.
			List<TeamData> teamDatas = dbUtils.findAll(Selector.from(TeamData.class).where("accountId",
					"=",
					PreferenceHelper.readString(this, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID,
							"0")));
			List<TeamData> groupCountsTeamDatas = new ArrayList<TeamData>();
			// With no teams, both labels show zero.
			if (!ListUtils.isEmpty(teamDatas)) {
				for (TeamData teamData : teamDatas) {
					String staus = teamData.getStatus();
					// Only statuses "1" and "2" count. Example: teams with statuses "1", "2", "3"
					// and profits 100, 200, 500 show "2次" and "300元", because the third team is
					// skipped entirely.
					if (staus.equals("1")
							|| staus.equals("2")) {
						groupCountsTeamDatas.add(teamData);
						BookKeepingStatisticsData bookKeepingStatisticsData =
								dbUtils.findFirst(Selector.from(BookKeepingStatisticsData.class)
								.where("teamId",
										"=",
										teamData.getTeamId()));
						// A team without a statistics row, or with an empty totalProfit, still
						// counts toward the team number but adds nothing to the profit.
						if (bookKeepingStatisticsData != null && !StringUtils.isEmpty(bookKeepingStatisticsData.getTotalProfit()))
							allTeamTotalProfit += Integer.parseInt(bookKeepingStatisticsData.getTotalProfit());
					}
				}
			}
			tv_group_number.setText(groupCountsTeamDatas.size() + "次");
			tv_total_profit_money.setText(allTeamTotalProfit + "元");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {
		// Only this initial load passes true to show the progress dialog; event-driven reloads
		// pass false and refresh silently.
		GetTeamInfoTask getTeamInfoTask = new GetTeamInfoTask(true);
		getTeamInfoTask.execute();
		// The avatar is loaded only when logged in; otherwise the image view keeps whatever it
		// last displayed.
		if (PreferenceHelper.readBoolean(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGED,
				false)) {
			String path = PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
					PreferenceConstants.HEADER_PORTRAIT, "");
			ImageLoader.getInstance().displayImage(Constants.ROOT + path, image_person);
		}
	}

	/**
	 * A new task is created each time, because an AsyncTask instance can be executed only once.
	 */
	public void onEventMainThread(ChangeTeamEvent event) {
		GetTeamInfoTask getTeamInfoTask = new GetTeamInfoTask(false);
		getTeamInfoTask.execute();
		initView();
	}

	public void onEventMainThread(LoginSuccessEvent loginSuccessEvent) {
		GetTeamInfoTask getTeamInfoTask = new GetTeamInfoTask(false);
		getTeamInfoTask.execute();
		initView();
	}

	public void onEventMainThread(LoginOutEvent loginOutEvent) {
		GetTeamInfoTask getTeamInfoTask = new GetTeamInfoTask(false);
		getTeamInfoTask.execute();
		initView();
	}

	/**
	 * Unlike the other events, this one leaves the team list and header text alone and only
	 * redisplays the stored portrait path under Constants.ROOT.
	 */
	public void onEventMainThread(UpdateHearderPortrait updateHearderPortrait) {
		if (PreferenceHelper.readBoolean(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGED,false)) {
			String path = PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
					PreferenceConstants.HEADER_PORTRAIT, "");
			ImageLoader.getInstance().displayImage(Constants.ROOT + path, image_person);
		}
	}

	/**
	 * xUtils routes clicks on these three ids here once ViewUtils.inject has run.
	 */
	@OnClick({ R.id.image_personal_setting,
		R.id.image_person, R.id.ll_user })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.image_personal_setting:
			openActivity(SettingActivity.class);
			break;
		case R.id.image_person:
			openActivity(PersonalDataActivity.class);
			break;
		// A click on the user area does nothing when already logged in.
		case R.id.ll_user:
			if (!PreferenceHelper.readBoolean(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGED,
					false))
				openActivity(LoginActivity.class);
			break;
		}
	}

	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
	 * the toast.
	 */
	long back_pressed;

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms followed by one at 11500 exits because 12000 > 11500, while
		// a second press at 12500 only shows the toast again and restarts the window.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			AppManager.getInstance().AppExit(getApplicationContext());
		} else {
			CommonTools.DisplayToast(this, "再按一次退出应用！");
		}
		// Updated after both branches, so each press opens a new two-second window.
		back_pressed = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops further events from reaching a destroyed
		// activity's views.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Builds one PersonalInfoData per team of the current account. The database work runs in
	 * doInBackground, and the list view is touched only in onPostExecute on the main thread.
	 */
	private class GetTeamInfoTask extends AsyncTask<Void, Void, List<PersonalInfoData>> {

		private boolean isShowProgressDialog;

		public GetTeamInfoTask(boolean isShowProgressDialog) {
			this.isShowProgressDialog = isShowProgressDialog;
		}

		@Override
		protected List<PersonalInfoData> doInBackground(Void... params) {
			List<PersonalInfoData> dataList = new ArrayList<PersonalInfoData>();
			try {
				DbUtils dbUtils = DbUtils.create(PersonalCenterActivity.this);
				List<TeamData> teamDatas = dbUtils.findAll(Selector.from(TeamData.class).where("accountId", "=",
						PreferenceHelper.readString(PersonalCenterActivity.this,
								Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, "0")));
				// When findAll yields null, the loop is skipped and the empty dataList is
				// returned, so the shown list is cleared.
				if (teamDatas != null) {
					for (TeamData teamData : teamDatas) {
						String teamId = teamData.getTeamId();
						String createTeamDate = teamData.getCreateTeamDate();
						String startDate = teamData.getStartDate();
						String roadName = teamData.getRoadName();
						String touristCount = teamData.getTouristCount();
						String nitificationDate = teamData.getNotificationDate();
						String rollCallDate = teamData.getRollCallDate();
						String rollCallTime = teamData.getRollCallTime();
						// 订餐
						String orderDate = teamData.getOrderLunchTime();
						PersonalInfoData personalInfoData = new PersonalInfoData();
						personalInfoData.setCreateTeamDate(createTeamDate);
						personalInfoData.setStartDate(startDate);
						personalInfoData.setRouteName(roadName);
						personalInfoData.setTouristCount(touristCount);
						personalInfoData.setNitificationDate(nitificationDate);
						personalInfoData.setRollcallDate(rollCallDate);
						personalInfoData.setRollcallTime(rollCallTime);
						List<TouristData> touristDatas = new ArrayList<TouristData>();
						// Tourists are linked to a team through TeamTouristData rows and looked up
						// one by one by touristId. A missing TouristData row adds a null entry
						// that later loops skip.
						List<TeamTouristData> teamTouristDatas = dbUtils.findAll(Selector
								.from(TeamTouristData.class).where("teamId", "=", teamId));
						if (!ListUtils.isEmpty(teamTouristDatas)) {
							for (int i = 0; i < teamTouristDatas.size(); i++) {
								if (teamTouristDatas != null) {
									TouristData touristData = dbUtils.findFirst(Selector.from(TouristData.class)
													.where("touristId", "=", teamTouristDatas.get(i).getTouristId()));
									touristDatas.add(touristData);
								}
							}
							LogUtils.i("个人中心团次游客数据表信息：" + teamTouristDatas.toString());
							LogUtils.i("个人中心游客数据表信息：" + touristDatas.toString());
						}
						// 未通知的游客
						List<TouristData> notificationTouristDatas = new ArrayList<TouristData>();
						if (!ListUtils.isEmpty(touristDatas)) {
							for (TouristData touristData : touristDatas) {
								if (touristData != null) {
									if (!touristData.getIsNotification()) {
										notificationTouristDatas.add(touristData);
									}
								}
							}
						}
						// Counts tourists whose isNotification flag is false. Example: five
						// tourists with two notified gives "3人未通知".
						personalInfoData.setNotificationText(notificationTouristDatas.size() + "人未通知");
						List<TouristData> canNotRollCallTouristDatas = new ArrayList<TouristData>();
						for (TouristData touristData : touristDatas) {
							if (touristData != null) {
								// 到达状态 1、2 均计为未到
								switch (Integer.parseInt(touristData.getArriveStatus())) {
								case 1:
									canNotRollCallTouristDatas.add(touristData);
									break;
								case 2:
									canNotRollCallTouristDatas.add(touristData);
									break;
								}
							}
						}
						personalInfoData.setRollCallText((canNotRollCallTouristDatas.size()) + "人未到");
						personalInfoData.setOrderDate(orderDate);
						List<OrderLunchData> orderLunchDatas = dbUtils.findAll(Selector.from(OrderLunchData.class)
										.where("teamId", "=",
										teamId));
						List<OrderLunchData> orderLunchsDatas = new ArrayList<OrderLunchData>();
						// The order text is set only when the team has lunch rows. Example: four
						// rows with three ordered gives "3人订餐".
						if (!ListUtils.isEmpty(orderLunchDatas)) {
							for (OrderLunchData orderLunchData : orderLunchDatas) {
								if (orderLunchData.isOrderLunched())
									orderLunchsDatas.add(orderLunchData);
							}
							personalInfoData.setOrderText(orderLunchsDatas.size() + "人订餐");
						}
						// Room types "0", "1" and "2" are counted as single, double and triple
						// rooms, and any other type is ignored. Each type counts distinct
						// groupIds, keeping the first row seen for each group.
						List<SpearateRoomData> spearateRoomDatas = dbUtils.findAll(Selector
										.from(SpearateRoomData.class)
										.where("teamId", "=", teamId));
						List<SpearateRoomData> singleSpearateRoomDatas = new ArrayList<SpearateRoomData>();
						List<SpearateRoomData> doubleSpearateRoomDatas = new ArrayList<SpearateRoomData>();
						List<SpearateRoomData> threeSpearateRoomDatas = new ArrayList<SpearateRoomData>();

						if (!ListUtils.isEmpty(spearateRoomDatas)) {
							for (SpearateRoomData spearateRoomData : spearateRoomDatas) {
								String groupId = spearateRoomData.getGroupId();
								// The flags are reset for each row, so a duplicate group in one
								// room type does not block a row of another type.
								boolean isAdd = false;
								boolean isAdd1 = false;
								boolean isAdd2 = false;
								if (spearateRoomData.getRoomType().equals(0 + "")) {
									// The whole list is scanned before deciding; a matching
									// groupId anywhere marks the row as a duplicate. Example:
									// double-room rows with groups A, A, B give "2间双人".
									if (singleSpearateRoomDatas.size() > 0) {
										for (SpearateRoomData singlespearateRoomData : singleSpearateRoomDatas) {
											String sigleGroupId = singlespearateRoomData.getGroupId();
											if (groupId.equals(sigleGroupId)) {
												isAdd = true;
											}
										}
										if (!isAdd) {
											singleSpearateRoomDatas.add(spearateRoomData);
										}
									} else {
										singleSpearateRoomDatas.add(spearateRoomData);
									}
								} else if (spearateRoomData.getRoomType().equals(1 + "")) {
									if (doubleSpearateRoomDatas.size() > 0) {
										for (SpearateRoomData doubleSpearateRoomData : doubleSpearateRoomDatas) {
											String doubleGroupId = doubleSpearateRoomData.getGroupId();
											if (groupId.equals(doubleGroupId)) {
												isAdd1 = true;
											}
										}
										if (!isAdd1) {
											doubleSpearateRoomDatas.add(spearateRoomData);
										}
									} else {
										doubleSpearateRoomDatas.add(spearateRoomData);
									}
								} else if (spearateRoomData.getRoomType().equals(2 + "")) {
									if (threeSpearateRoomDatas.size() > 0) {
										for (SpearateRoomData threeSpearateRoomData
												: threeSpearateRoomDatas) {
											String threeGroupId = threeSpearateRoomData.getGroupId();
											if (groupId.equals(threeGroupId)) {
												isAdd2 = true;
											}
										}
										if (!isAdd2) {
											threeSpearateRoomDatas.add(spearateRoomData);
										}
									} else {
										threeSpearateRoomDatas.add(spearateRoomData);
									}
								}
							}
							// Set only when the team has room rows, with one line per room type.
							personalInfoData.setSeparateRoomText(singleSpearateRoomDatas.size() + "间单人"
									+ "\n" + doubleSpearateRoomDatas.size() + "间双人"
									+ "\n" + threeSpearateRoomDatas.size() + "间三人");
						}
						BookKeepingStatisticsData bookKeepingStatisticsData =
								dbUtils.findFirst(Selector.from(BookKeepingStatisticsData.class)
										.where("teamId", "=",
										teamId));
						// A missing or empty total profit, or a team with no statistics row,
						// shows as 0 yuan.
						if (bookKeepingStatisticsData == null || StringUtils.isEmpty(bookKeepingStatisticsData.getTotalProfit())) {
							personalInfoData.setAccountingText("获利" + "0元");
						} else {
							personalInfoData.setAccountingText("获利" + bookKeepingStatisticsData.getTotalProfit()
									+ "元");
						}
						dataList.add(personalInfoData);
					}
					// The normal exit when teams were found. The later return is reached only for
					// a null team list or after a database error.
					return dataList;
				}
			} catch (DbException e) {
				e.printStackTrace();
				// A database failure yields null, on which onPostExecute leaves the current list
				// unchanged.
				dataList = null;
			}
			return dataList;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown on the main thread before doInBackground starts.
			if (isShowProgressDialog) {
				DialogUtils.showProgressDialog(progressDialog);
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<PersonalInfoData> result) {
			// Called on every completion, including silent reloads that never showed the dialog.
			DialogUtils.DismissProgressDialog(progressDialog);
			// The adapter is replaced on every load, so an empty result clears the list; a failed
			// load keeps the previously shown list.
			if (result != null) {
				// The old adapter reference is dropped, and setAdapter replaces it on the list
				// view.
				if (adapter != null) {
					adapter = null;
				}
				adapter = new PersonalCenterInfoAdapter(PersonalCenterActivity.this, result);
				lv_personal_center.setAdapter(adapter);
			}
			super.onPostExecute(result);
		}
	}
}
