/*
 * Shows a team's details in editable fields and lists its tourists, letting the user add or import
 * tourists and then save. The team comes from the serialized "teamData" extra; initData loads its
 * tourists through TouristTask into a reusable EditTeamListAdapter. Saving updates the matching
 * local database row, posts ChangeTeamEvent and uploads changes through sendDataToServer, which
 * pressing back also calls. The activity is registered with EventBus from onCreate to onDestroy,
 * so it also receives its own ChangeTeamEvent. That event makes it recount the team's tourists,
 * store the count and reload the list.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.EditTeamListAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.AddTouristTask;
import cn.prilatec.tourguide.engine.SendDataToServiceTask;
import cn.prilatec.tourguide.engine.TeamTouristTask;
import cn.prilatec.tourguide.engine.TouristTask;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.inter.OnAddTouristListener;
import cn.prilatec.tourguide.inter.OnQueryTouristIdByTeamIdListener;
import cn.prilatec.tourguide.inter.OnQueryToutistInfoListener;
import cn.prilatec.tourguide.inter.OnUpdateTouristListener;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.KeyboardUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 编辑团队信息界面
 */
public class EditTeamInfoActivity extends BaseActivity {
	@ViewInject(R.id.et_tourist_count)
	private EditText et_tourist_count;
	@ViewInject(R.id.et_gather_time)
	private EditText et_gather_time;
	@ViewInject(R.id.et_gather_location)
	private EditText et_gather_location;
	@ViewInject(R.id.et_road_name)
	private EditText et_road_name;
	@ViewInject(R.id.et_start_date)
	private EditText et_start_date;
	@ViewInject(R.id.et_car_number)
	private EditText et_car_number;
	@ViewInject(R.id.et_driver_phone)
	private EditText et_driver_phone;
	@ViewInject(R.id.tv_add_tourist)
	private TextView tv_add_tourist;
	@ViewInject(R.id.lv_tourist)
	private ListView lv_tourist;
	@ViewInject(R.id.btn_finish)
	private Button btn_finish;

	/**
	 * Read from the "teamData" extra; initView, initData and the click handlers use it directly,
	 * so callers must supply that extra.
	 */
	private TeamData teamData;
	private EditTeamListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_team_info);
		// Registration here is paired with the unregister in onDestroy; while registered, each
		// ChangeTeamEvent posted below comes back to onEventMainThread.
		EventBus.getDefault().register(this);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			teamData = (TeamData) bundle.getSerializable("teamData");
		}
		initView();
		initData();
	}

	@Override
	protected void initView() {

		et_start_date.setText(teamData.getStartDate());
		et_road_name.setText(teamData.getRoadName());
		et_gather_location.setText(teamData.getGatherLocation());
		et_gather_time.setText(teamData.getGatherTime());
		et_car_number.setText(teamData.getCarNumber());
		et_driver_phone.setText(teamData.getDriverPhone());
		// This first value comes from the passed-in team; add, update and recount callbacks later
		// overwrite it with fresher counts.
		et_tourist_count.setText(teamData.getTouristCount());
		KeyboardUtils.InterceptedInputWithEditText(et_tourist_count);
		
	}

	@Override
	protected void initData() {
		// Queries the tourists of this team with a progress dialog and runs again after every
		// change. Only the first success builds and binds the adapter; later ones refresh the same
		// adapter so the list keeps its instance.
		new TouristTask().queryTouristInfo(this, teamData.getTeamId(), DialogUtils.getProgressDialog(this), false, new OnQueryToutistInfoListener() {

			@Override
			public void OnQueryToutistInfoSuccess(List<TouristData> touristDatas) {
				if (null != adapter) {
					adapter.updateTouristInfo(touristDatas);
				} else {
					adapter = new EditTeamListAdapter(EditTeamInfoActivity.this, touristDatas,teamData.getTeamId(), new OperationListener() {

						@Override
						public void OperationSuccess() {
							// An adapter-side operation triggers a full reload of the tourist
							// list.
							initData();
						}
					},new OnUpdateTouristListener() {
						
						@Override
						public void OnUpdateTouristSuccess(String Count) {
							et_tourist_count.setText(Count);
						}
					});
					lv_tourist.setAdapter(adapter);
				}
				
			}
		});
		
		
	}

	@OnClick({ R.id.rl_back, R.id.tv_add_tourist,R.id.btn_finish,R.id.tv_import_tourist })
	public void Click(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_add_tourist:
			// On success the count is shown, the list reloaded and ChangeTeamEvent posted; this
			// activity receives that event too, so it recounts from the database and reloads once
			// more.
			new AddTouristTask().showAddTouristDialog(this, teamData.getTeamId(), new OnAddTouristListener() {
				
				@Override
				public void OnAddTouristSuccess(String touristCount,Boolean isAddFromAddAgain) {
					et_tourist_count.setText(touristCount);
					initData();
					EventBus.getDefault().post(new ChangeTeamEvent());
				}
			});
			break;
		case R.id.tv_import_tourist:
			
			Bundle bundle = new Bundle();
			// The import screen gets only the team id and a count of activities, not the TeamData
			// object.
			bundle.putString("teamId", teamData.getTeamId());
			bundle.putInt("killActivityCount", 2);
			openActivity(AddTouristTypeActivity.class, bundle);
			break;
		case R.id.btn_finish:
			try {
				DbUtils dbUtils= DbUtils.create(this);
				// Edits are copied onto the stored row found by teamId, not onto the passed-in
				// object, so columns not edited here keep their database values; every text is
				// trimmed before saving.
				TeamData _teamData= dbUtils.findFirst(Selector.from(TeamData.class).where("teamId", "=", teamData.getTeamId()));
				_teamData.setStartDate(et_start_date.getText().toString().trim());
				_teamData.setRoadName(et_road_name.getText().toString().trim());
				_teamData.setGatherLocation(et_gather_location.getText().toString().trim());
				_teamData.setGatherTime(et_gather_time.getText().toString().trim());
				_teamData.setCarNumber(et_car_number.getText().toString().trim());
				_teamData.setDriverPhone(et_driver_phone.getText().toString().trim());
				_teamData.setTouristCount(et_tourist_count.getText().toString().trim());
				dbUtils.update(_teamData);
			} catch (DbException e) {
				e.printStackTrace();
			}
		
			// The database write comes before the event so subscribers that reread the team see
			// the saved values; the upload follows the event.
			AppManager.getInstance().killTopActivity();
			EventBus.getDefault().post(new ChangeTeamEvent());
			sendDataToServer();
			
			break;

		default:
			break;
		}
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(ChangeTeamEvent obj) {
		DbUtils dbUtils = DbUtils.create(context);
		new TeamTouristTask().queryTouristAllIdByTeamId(context, teamData.getTeamId(), new OnQueryTouristIdByTeamIdListener() {
			
			@Override
			public void OnQueryTouristIdByTeamIdSuccess(List<TeamTouristData> teamTouristDatas) {
				String touristCount;
				if (ListUtils.isEmpty(teamTouristDatas)) {
					touristCount = "0";
				} else {
					touristCount = teamTouristDatas.size() + "";
				}
				try {
					TeamData storedTeamData = dbUtils.findFirst(Selector.from(TeamData.class).where("teamId", "=", teamData.getTeamId()));
					storedTeamData.setTouristCount(touristCount);
					dbUtils.update(storedTeamData);
					et_tourist_count.setText(touristCount);
				} catch (DbException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		// Called right away, not inside the query callback, so the list reload does not wait for
		// the recount.
		initData();
	}
	/**
	 * 发送数据到服务器
	 */
	private void sendDataToServer() {
		//判断团队其中是否有改变
		String groups = new SendDataToServiceTask().creatTeamDataJson(context);
		
		JSONArray jsonArray = null;
		try {
			if (!StringUtils.isEmpty(groups)) {
				jsonArray = new JSONArray(groups);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonArray != null && jsonArray.length() > 0) { //发现团队有改变，上传团队
			RequestParams params = new RequestParams();
			// The stored user id goes with the team upload and defaults to an empty string when no
			// id is saved; the tourist upload carries no id.
			String id = PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, "");
			params.addBodyParameter("id", id);
			params.addBodyParameter("groups", groups);
			
			new SendDataToServiceTask().sendTeamDataToService(context, params);
			LogUtils.i("已执行团次数据发送");
		}else{ //没有团队改变，发现游客有改变，上传游客
			String tourists = new SendDataToServiceTask().creatTouristDataJson(context);
			JSONArray touristJsonArray=null;
			try {
				if (!StringUtils.isEmpty(tourists)) {
					touristJsonArray = new JSONArray(tourists);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (touristJsonArray != null && touristJsonArray.length() > 0) { 
				RequestParams params = new RequestParams();
				params.addBodyParameter("tourists", tourists);
				new SendDataToServiceTask().sendTouristDataToService(context, params);
				LogUtils.i("发送游客数据");
			}
			
		}
	}
	
	
	/**
	 * Leaving by back also uploads pending changes before the default back handling closes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		//完成编辑，发送数据给服务器
		sendDataToServer();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
