/*
 * Shows the logged-in guide's teams, read from the local database by GetTeamInfoTask, and switches
 * between the team list and an empty panel. The list is reloaded on creation, on EventBus events
 * for team change, login and logout, and after a server fetch reports success. A long press offers
 * delete, import tourists and copy route, and a tap opens the team's details. Each query replaces
 * teamDatas and rebuilds planGroupCountsTeamDatas, and the list positions used by the click
 * handlers index into teamDatas. initData also starts an update check and, for a logged-in user
 * who is not certified, a fresh login.
 */
package cn.prilatec.tourguide.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.TeamInfoAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.AppUpdateTask;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.DeleteTeamInfoTask;
import cn.prilatec.tourguide.engine.GetServerTeamInfoTask;
import cn.prilatec.tourguide.engine.LoginTask;
import cn.prilatec.tourguide.engine.TeamTouristTask;
import cn.prilatec.tourguide.entity.BookKeepingData;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.event.GetServerTeamInfoEvent;
import cn.prilatec.tourguide.event.LoginOutEvent;
import cn.prilatec.tourguide.event.LoginSuccessEvent;
import cn.prilatec.tourguide.inter.OnGetServerTeamTouristInfoListener;
import cn.prilatec.tourguide.inter.OnQueryTouristIdByTeamIdListener;
import cn.prilatec.tourguide.typefacehelper.TypefaceHelper;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: MainActivity.java<／p>
 * <p>Description: 全局主页面（显示团信息）<／p>
 */
public class MainActivity extends BaseActivity {

	// 返回键退出应用时使用
	long back_pressed;
	
	// 日期
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	
	// 星期几
	@ViewInject(R.id.tv_week)
	private TextView tv_week;

	// 是否有出团计划
	@ViewInject(R.id.tv_is_plan)
	private TextView tv_is_plan;

	// 头像
	@ViewInject(R.id.image_header)
	private ImageView image_header;
	
	// 内容区域
	@ViewInject(R.id.rl_content)
	private RelativeLayout rl_content;
	
	// 无内容
	@ViewInject(R.id.rl_no_content)
	private RelativeLayout rl_no_content;
	
	// 团列表
	@ViewInject(R.id.lv_team)
	private ListView lv_team;
	
	// 添加团队
	@ViewInject(R.id.image_add_team)
	private ImageView image_add_team;
	
	// 所有的导游团队信息
	private List<TeamData> teamDatas;
	
	// 团队列表适配器
	private TeamInfoAdapter teamInfoAdapter;
	
	// 出团计划中的团队信息
	List<TeamData> planGroupCountsTeamDatas = new ArrayList<TeamData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers before any task can post events; onDestroy unregisters, so the
		// onEventMainThread handlers only run while the activity is alive.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_main);
		// Injection must run after setContentView, because every @ViewInject field and the
		// @OnClick and @OnItemClick handlers are bound to views from that layout.
		ViewUtils.inject(this); // 注入view和事件
		TypefaceHelper.typeface(MainActivity.this);

		// initView has to run before either branch below, which may touch the injected views.
		initView();
		
		// 带有IS_LOGIN_FROM_LUNCH标记时直接抓取服务器团队信息
		if(PreferenceHelper.readBoolean(context, Constants.SHARED_PREFERENCE_NAME,
				PreferenceConstants.IS_LOGIN_FROM_LUNCH, false)){
			rl_content.setVisibility(View.VISIBLE);
			rl_no_content.setVisibility(View.GONE);
			
			// When the flag is set, the server fetch replaces initData, so no local query, update
			// check or re-login is started on this path.
			getServerTeamInfo();
			// Clearing the flag makes it take effect for one launch only; the next onCreate goes
			// through initData.
			PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGIN_FROM_LUNCH, false);
		}else{
			initData();
		}
	}
	
	@Override
	protected void initView() {
		// 显示日期，星期几
		tv_date.setText(SystemUtils.getDataTime("MM.dd") + "日");
		tv_week.setText("周"+SystemUtils.getWeekDay());
		
		// Team的长按监听
		lv_team.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
										   final int position, long id) {
				// The dialog's item index selects the case below: 0 delete, 1 import tourists, 2
				// copy route.
				Dialog alert = DialogUtils.getAlertDialog(MainActivity.this, new String[]{"删除","导入游客", "复制类似线路"}, new DialogUtils.OnDialogItemClickListener() {

					@Override
					public void OnDialogItemClick(DialogInterface dialog,
							int which) {
						// Shared by cases 1 and 2; case 2 copies the route details but leaves out
						// startDate and teamId, so AddTeamActivity gets no date or team identity.
						Bundle bundle = new Bundle();
						switch (which) {
						 case 0:
							final View view = View.inflate(context, R.layout.custom_dialog_view_delete_team_info, null);
							final CheckBox cb_delete_server_info = (CheckBox) view.findViewById(R.id.cb_delete_server_info);
							Dialog alert = DialogUtils.getAlertDialog(context, "提示", view, "取消", "确定", new DialogUtils.OnNegativeAndPositiveDialogButtonClickListener() {

								@Override
								public void OnPositiveButtonClick(DialogInterface dialog, int which) {
									// 删除线上的团队及游客信息
									
									if(cb_delete_server_info.isChecked()){
										RequestParams params = new RequestParams();
										params.addBodyParameter("account_id", teamDatas.get(position).getAccountId());
										params.addBodyParameter("name", teamDatas.get(position).getRoadName());
										params.addBodyParameter("setoff_date", teamDatas.get(position).getStartDate());
										
										new DeleteTeamInfoTask().deleteTeamAndTouristInfoTask(context, params);
									}
									
									// Local rows are removed in order: the team row, its
									// bookkeeping rows, its statistics row, then each tourist's
									// rows inside the query callback.
									try {
										DbUtils dbUtils = DbUtils.create(MainActivity.this);
										
										// 删除本地Team相关表信息，包括订单餐，同住房间，团队记账，包含的游客
										
										// 删除的团队
										TeamData teamData = teamDatas.get(position);
										if(teamData != null){
											dbUtils.delete(teamData);
										}
										
										// 某团队的所有的支出
										List<BookKeepingData> bookKeepingDatas = dbUtils.findAll(Selector.from(BookKeepingData.class).where("teamId", "=", teamDatas.get(position).getTeamId()));
										if(!ListUtils.isEmpty(bookKeepingDatas)){
											dbUtils.deleteAll(bookKeepingDatas);
										}

										// findFirst removes at most one statistics row for this
										// team.
										BookKeepingStatisticsData bookKeepingStatisticsData = dbUtils.findFirst(Selector.from(BookKeepingStatisticsData.class).where("teamId", "=", teamDatas.get(position).getTeamId()));
										if(bookKeepingStatisticsData != null){
											dbUtils.delete(bookKeepingStatisticsData);
										}
										
										// 某团队删除游客相关的表信息
										String teamId = teamDatas.get(position).getTeamId();
										// teamId is read before the callback so the queries inside
										// it can filter order and room rows by team as well as
										// tourist.
										new TeamTouristTask().queryTouristAllIdByTeamId(MainActivity.this, teamDatas.get(position).getTeamId(), new OnQueryTouristIdByTeamIdListener() {
											
											@Override
											public void OnQueryTouristIdByTeamIdSuccess(
													List<TeamTouristData> teamTouristDatas) {
												// A DbException here is caught inside the callback
												// and only printed; it never reaches the outer
												// catch, so the failure toast is not shown for it.
												try {
													if(!ListUtils.isEmpty(teamTouristDatas)){
														for (TeamTouristData teamTouristData : teamTouristDatas) {
															
															// 游客表
															TouristData touristData = dbUtils.findFirst(Selector.from(TouristData.class).where("touristId", "=", teamTouristData.getTouristId()));
															if(touristData != null){
																dbUtils.delete(touristData);
															}
															
															// 订餐表
															OrderLunchData orderLunchData = dbUtils.findFirst(Selector.from(OrderLunchData.class).where(WhereBuilder.b("teamId", "=", teamId).and("touristId", "=", teamTouristData.getTouristId())));
															if(orderLunchData != null){
																dbUtils.delete(orderLunchData);
															}
															
															// 同住房间
															SpearateRoomData spearateRoomData = dbUtils.findFirst(Selector.from(SpearateRoomData.class).where(WhereBuilder.b("teamId", "=", teamId).and("touristId", "=", teamTouristData.getTouristId())));
															if(spearateRoomData != null){
																dbUtils.delete(spearateRoomData);
															}
															
															// Team_Tourist表
															if(teamTouristData != null){
																dbUtils.delete(teamTouristData);
															}
														}
													}
												} catch (DbException e) {
													e.printStackTrace();
												}
											}
										});
									} catch (DbException e) {
										e.printStackTrace();
										CommonTools.DisplayToast(MainActivity.this, "删除失败");
										// Returning here skips the adapter update and the success
										// toast, so the row stays on screen when a synchronous
										// delete fails.
										return;
									}

									teamInfoAdapter.updateTeamInfo(position);
									
									CommonTools.DisplayToast(MainActivity.this, "删除成功");
								}

								@Override
								public void OnNegativeButtonClick(DialogInterface dialog, int which) {
								 }
							});
							
							alert.show();

							break;
						 case 1: // 导入游客
							// AddTouristTypeActivity gets the team's full route details and its
							// teamId, so the imported tourists can be tied to this team.
							bundle.putInt("killActivityCount", 2); //添加游客界面多杀死一个对象
							bundle.putString("roadName", teamDatas.get(position).getRoadName());
							bundle.putString("startDate", teamDatas.get(position).getStartDate());
							bundle.putString("gatherTime", teamDatas.get(position).getGatherTime());
							bundle.putString("gatherLocation", teamDatas.get(position).getGatherLocation());
							bundle.putString("carNumber", teamDatas.get(position).getCarNumber());
							bundle.putString("driverPhone", teamDatas.get(position).getDriverPhone());
							bundle.putString("teamId", teamDatas.get(position).getTeamId());
							openActivity(AddTouristTypeActivity.class, bundle);
							break;
						 case 2: // 复制类似线路
							bundle.putString("roadName", teamDatas.get(position).getRoadName());
							bundle.putString("gatherTime", teamDatas.get(position).getGatherTime());
							bundle.putString("gatherLocation", teamDatas.get(position).getGatherLocation());
							bundle.putString("carNumber", teamDatas.get(position).getCarNumber());
							bundle.putString("driverPhone", teamDatas.get(position).getDriverPhone());
							openActivity(AddTeamActivity.class, bundle);
							break;
						} 
					}
				});
				DialogUtils.showAlertDialog(alert);
				// Returning true consumes the long press, so the ordinary item click handler does
				// not also open the details page.
				return true;
			}
		});

	}

	@Override
	protected void initData() {
		// The local list is loaded first; the update check and re-login below run alongside it.
		new GetTeamInfoTask().execute();
		// 版本更新提醒
		new AppUpdateTask().appUpdateTask(context, new RequestParams(), DialogUtils.getProgressDialog(context, "正在检查更新,请稍候..."), false);
		
		// 未认证用户登录
		if(PreferenceHelper.readBoolean(context, Constants.SHARED_PREFERENCE_NAME,
				PreferenceConstants.IS_LOGED, false)){
			// 不为已经认证
			if(!PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
					PreferenceConstants.IS_CERTIFIED, "").equals("1")){
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
						PreferenceConstants.PHONE, ""));
				params.addBodyParameter("password", PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
						PreferenceConstants.PASSWORD, ""));
				// The token is derived from the stored phone, as in getServerTeamInfo and
				// ModifyPasswordActivity.
				params.addBodyParameter("token", CreateTokenTask.GetToken(PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
						PreferenceConstants.PHONE, "")));
				new LoginTask().doLogin(MainActivity.this, params, PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
						PreferenceConstants.PHONE, ""), PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
								PreferenceConstants.PASSWORD, ""), DialogUtils.getProgressDialog(MainActivity.this));
			}
		}
	}

	@OnClick(R.id.image_add_team)
	public void Click(View view) {
		switch (view.getId()) {
		case R.id.image_add_team: // 添加团队
			openActivity(AddTeamActivity.class);
			break;

		default:
			break;
		}
	}
	
	
	@OnItemClick(R.id.lv_team)
	public void ItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// position indexes teamDatas, which was set to the same list given to the current adapter,
		// so the tapped row and the sent team match.
		bundle.putSerializable("teamData", teamDatas.get(position));
		// The count is whatever the last GetTeamInfoTask computed, not a fresh query.
		bundle.putInt("teamCounts", planGroupCountsTeamDatas.size());
		openActivity(PlanGroupDetailsActivity.class, bundle);
	}

	// 选择团队改变事件
	public void onEventMainThread(ChangeTeamEvent event){
		// The content panel is shown at once; onPostExecute switches back to the empty panel if
		// the query returns nothing.
		rl_content.setVisibility(View.VISIBLE);
		rl_no_content.setVisibility(View.GONE);

		new GetTeamInfoTask().execute();
	}
	
	// 登录成功事件
	public void onEventMainThread(LoginSuccessEvent loginSuccessEvent) {
		LogUtils.i("登录成功事件接收成功");
		rl_content.setVisibility(View.VISIBLE);
		rl_no_content.setVisibility(View.GONE);
		
		// After login the list is filled from the server rather than only from the local database.
		getServerTeamInfo();
	}
	
	/**
	 * Sends the stored phone and its derived token; on success the list is reloaded from the local
	 * database by a new GetTeamInfoTask.
	 */
	private void getServerTeamInfo(){
		String phone = PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
				PreferenceConstants.PHONE, "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("token", CreateTokenTask.GetToken(phone));
		
		new GetServerTeamInfoTask().getServerTeamAndTouristInfoTask(context, params, new OnGetServerTeamTouristInfoListener() {
			
			@Override
			public void onGetServerTeamTouristInfoSuccess() {
				// Runs on every successful fetch, so repeated events start repeated queries, each
				// replacing the adapter in turn.
				new GetTeamInfoTask().execute();
			}
		});
		
		LogUtils.i("手机号：" + phone);
	}
	
	// 注销事件
	public void onEventMainThread(LoginOutEvent loginOutEvent) {
		// Reloads for the account id now stored in preferences, or for the default "0" when none
		// is stored.
		rl_content.setVisibility(View.VISIBLE);
		rl_no_content.setVisibility(View.GONE);
		
		new GetTeamInfoTask().execute();
	}

	// 抓取服务器信息
	public void onEventMainThread(GetServerTeamInfoEvent getServerTeamInfoEvent) {
		// Lets other screens trigger the same server fetch that a login does, by posting this
		// event.
		getServerTeamInfo();
		LogUtils.i("收到抓取服务器信息事件");
	}
	
	
	
	
	/**
	 * 获取基础团队信息
	 * */
	private class GetTeamInfoTask extends AsyncTask<Void, Void, List<TeamData>>{

		@Override
		protected List<TeamData> doInBackground(Void... params) {
			DbUtils dbUtils = null;
			// Read into a new list: the one the shown adapter holds is replaced in onPostExecute.
			List<TeamData> found = null;
			try {
				dbUtils = DbUtils.create(MainActivity.this);
				// Filters teams by the stored USER_ID, falling back to "0" when none is stored;
				// findAll's result is passed straight to onPostExecute.
				found = dbUtils.findAll(Selector.from(TeamData.class).where("accountId", "=", PreferenceHelper.readString(MainActivity.this, 
						Constants.SHARED_PREFERENCE_NAME,
						PreferenceConstants.USER_ID, "0")));
				
			} catch (DbException e) {
				// doInBackground runs off the main thread, so the toast is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonTools.DisplayToast(MainActivity.this, "查询数据库失败");
					}
				});
				e.printStackTrace();
				// A null result sends onPostExecute to the empty-panel branch, the same as finding
				// no teams.
				return null;
			}
			return found;
		}
		
		@Override
		protected void onPostExecute(List<TeamData> result) {
			LogUtils.i("查询数据：" + result);
			// Null or empty results both show the empty panel; only a non-empty list replaces the
			// adapter and plan count.
			if(result != null && result.size() > 0){
				if (rl_no_content.isShown()) {
					rl_content.setVisibility(View.VISIBLE);
					rl_no_content.setVisibility(View.GONE);
				}
				
				if(teamInfoAdapter != null){
					teamInfoAdapter = null;
				}
				// Must be set together with the new adapter so positions from the click handlers
				// index the rows that are displayed.
				teamDatas = result;
				teamInfoAdapter = new TeamInfoAdapter(MainActivity.this, result);
				lv_team.setAdapter(teamInfoAdapter);
				
				// 计算出团计划的团队数
				planGroupCountsTeamDatas.clear();
				for(int i=0; i<result.size(); i++){
					TeamData teamData = result.get(i);
					// Only status "0" or "1" counts as a plan; for statuses "0", "1" and "2" the
					// text reads 2 plans. A team whose status is null would throw here.
					if(teamData.getStatus().equals("0") || teamData.getStatus().equals("1")){
						planGroupCountsTeamDatas.add(teamData);
					}
				}
				
				tv_is_plan.setText("您目前有" + planGroupCountsTeamDatas.size() + "个出团计划");

			} else {
				if (!rl_no_content.isShown()) {
					rl_no_content.setVisibility(View.VISIBLE);
					rl_content.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit: a press at 10000 then 11500 exits because 12000 >
		// 11500, while a second press at 12500 only shows the toast again.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			AppManager.getInstance().AppExit(getApplicationContext());
        } else {
        	CommonTools.DisplayToast(MainActivity.this, "再按一次退出应用！");
        }
		// Updated on every press, so each toast restarts the 2-second window.
		back_pressed = System.currentTimeMillis();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
