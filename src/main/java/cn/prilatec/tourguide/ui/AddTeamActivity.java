/*
 * Screen for creating a tour group (团期). The form can be prefilled from intent extras, and the
 * date and time pickers write formatted text back into their fields. On save it validates the
 * input and derives a new numeric team id from the local database. It then stores the team, six
 * default bookkeeping items and one statistics row. Finally it opens AddTouristActivity with the
 * entered values and triggers an upload of team or tourist data.
 */
package cn.prilatec.tourguide.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.SendDataToServiceTask;
import cn.prilatec.tourguide.entity.BookKeepingData;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.utils.CommonTools;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.utils.SystemUtils;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 添加团期
 * 
 */
public class AddTeamActivity extends FragmentActivity implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	@ViewInject(R.id.et_road_name)
	private EditText et_road_name;
	@ViewInject(R.id.et_start_date)
	private TextView et_start_date;
	@ViewInject(R.id.et_gather_time)
	private TextView et_gather_time;
	@ViewInject(R.id.et_gather_location)
	private EditText et_gather_location;
	@ViewInject(R.id.et_car_number)
	private EditText et_car_number;
	@ViewInject(R.id.et_driver_phone)
	private EditText et_driver_phone;
	@ViewInject(R.id.btn_save)
	private Button btn_save;

	/**
	 * Prefill values from the launching intent; only non-empty ones override the defaults in
	 * initView. The start date is not among them, so it always starts as today's date.
	 */
	private String roadName;
	private String gatherTime;
	private String gatherLocation;
	private String carNumber;
	private String driverPhone;

	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";

	/**
	 * Assigned on save and reused for the team row, every bookkeeping row and the extras passed to
	 * AddTouristActivity.
	 */
	private String teamId;
	private String accountId;
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_team);
		AppManager.getInstance().addActivity(this);
		// Injection must come before initView, which writes to the injected views.
		ViewUtils.inject(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			roadName = bundle.getString("roadName");
			gatherTime = bundle.getString("gatherTime");
			gatherLocation = bundle.getString("gatherLocation");
			carNumber = bundle.getString("carNumber");
			driverPhone = bundle.getString("driverPhone");
		}
		initData();
		initView();
	}

	protected void initView() {

		// Falls back to "0" when no user id is stored, whereas the upload code falls back to an
		// empty string.
		accountId = PreferenceHelper.readString(this, Constants.SHARED_PREFERENCE_NAME,
				PreferenceConstants.USER_ID, "0");
		status = "0"; //默认状态

		// 获取当天时间为默认
		et_start_date.setText(SystemUtils.getDataTime("yyyy-MM-dd"));
		// Default values are shown in gray until a picker sets one and turns it black; a prefilled
		// gather time is shown black at once.
		et_start_date.setTextColor(getResources().getColor(R.color.gray));
		et_gather_time.setText(SystemUtils.getDataTime("HH:mm"));
		et_gather_time.setTextColor(getResources().getColor(R.color.gray));

		if (!StringUtils.isEmpty(roadName)) {
			et_road_name.setText(roadName);
		}

		if (!StringUtils.isEmpty(gatherTime)) {
			et_gather_time.setText(gatherTime);
			et_gather_time.setTextColor(getResources().getColor(R.color.black));
		}

		if (!StringUtils.isEmpty(gatherLocation)) {
			et_gather_location.setText(gatherLocation);
		}

		if (!StringUtils.isEmpty(carNumber)) {
			et_car_number.setText(carNumber);
		}

		if (!StringUtils.isEmpty(driverPhone)) {
			et_driver_phone.setText(driverPhone);
		}

	}

	protected void initData() {

	}

	@OnClick({ R.id.rl_back, R.id.et_start_date, R.id.et_gather_time,
			R.id.btn_save })
	public void Click(View v) {
		// Every click reads all the fields, but only the save branch uses them; the calendar
		// supplies the pickers' initial selection.
		Calendar calendar = Calendar.getInstance();
		String road_name = et_road_name.getText().toString().trim();
		String start_date = et_start_date.getText().toString().trim();
		String gather_time = et_gather_time.getText().toString().trim();
		String gather_location = et_gather_location.getText().toString().trim();
		String car_number = et_car_number.getText().toString().trim();
		String driver_phone = et_driver_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.et_start_date:
			// The picker opens at the current date, not at the date already shown in the field.
			DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
					AddTeamActivity.this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), true);
			datePickerDialog.setVibrate(true);
			// Dates outside 1985 to 2028 cannot be picked.
			datePickerDialog.setYearRange(1985, 2028);
			datePickerDialog.setCloseOnSingleTapDay(false);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.et_gather_time:
			TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
					AddTeamActivity.this, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false, false);
			timePickerDialog.setVibrate(true);
			timePickerDialog.setCloseOnSingleTapMinute(false);
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			break;
		case R.id.btn_save:
			// Checks run in order and show only the first failure. The car number is optional, and
			// the driver phone is validated only when it is non-empty.
			if (StringUtils.isEmpty(road_name)) {
				CommonTools.DisplayToast(this, "请填写线路名称!");
			} else if (StringUtils.isEmpty(start_date)) {
				CommonTools.DisplayToast(this, "请填写出发日期!");
			} else if (StringUtils.isEmpty(gather_time)) {
				CommonTools.DisplayToast(this, "请填写集合时间!");
			} else if (StringUtils.isEmpty(gather_location)) {
				CommonTools.DisplayToast(this, "请填写集合地点!");
			} else if (!StringUtils.isEmpty(driver_phone) && !StringUtils.isPhone(driver_phone)) {
				CommonTools.DisplayToast(this, "请填写合法手机号!");
			} else {
				try {
					DbUtils dbUtils = DbUtils.create(this);
					// 计算teamId
					try {
						// Team ids are numeric strings. The new id is the largest existing id plus
						// one, for example 1, 3 and 7 give "8"; with no teams it is "1". A
						// non-numeric stored id or a failed read is reported, and nothing is saved.
						List<TeamData> teamDatas = dbUtils.findAll(TeamData.class);
						if (!ListUtils.isEmpty(teamDatas)) {
							List<Integer> teamIDList = new ArrayList<Integer>();
							for (int i = 0; i < teamDatas.size(); i++) {
								teamIDList.add(Integer.parseInt(teamDatas.get(i)
										.getTeamId()));
							}
							teamId = String.valueOf(Collections.max(teamIDList) + 1);
						} else {
							teamId = "1";
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonTools.DisplayToast(this, "查询数据库失败");
						// This break leaves the switch, so neither the save nor sendDataToServer
						// runs after a failed id lookup.
						break;
					}
					// Holds only today's month and day, unlike the full start date.
					String createTeamDate = SystemUtils.getDataTime(
							"MM-dd");
					// accountId and status come from initView; the remaining literal arguments are
					// the same for every new team.
					TeamData teamData = new TeamData(teamId, road_name,
							start_date, gather_time, gather_location, car_number,
							driver_phone, accountId, status, "0", createTeamDate, "", "", "", "", "0");
					dbUtils.saveBindingId(teamData);

					// 新建团期时插入六条默认记账项及记账统计信息
					String[] itemNameStrings = { "交通费", "停车费", "景点费", "住宿费",
							"礼物费", "其他" };
					// Every new team gets the same six bookkeeping rows, each keyed by teamId with
					// an empty last value. It also gets one statistics row with two empty values.
					for (int i = 0; i < itemNameStrings.length; i++) {
						BookKeepingData BookKeepingData = new BookKeepingData(
								teamId, itemNameStrings[i], "");
						dbUtils.saveBindingId(BookKeepingData);
					}
					BookKeepingStatisticsData bookKeepingStatisticsData = new BookKeepingStatisticsData(
							teamId, "", "");
					dbUtils.saveBindingId(bookKeepingStatisticsData);

					CommonTools.DisplayToast(this, "新增团期成功！");

					// 跳转页面
					Bundle bundle = new Bundle();
					// startDate and teamId are passed on in addition to the prefill keys. This
					// activity is not finished, so going back returns to the filled form.
					bundle.putString("roadName", road_name);
					bundle.putString("startDate", start_date);
					bundle.putString("gatherTime", gather_time);
					bundle.putString("gatherLocation", gather_location);
					bundle.putString("carNumber", car_number);
					bundle.putString("driverPhone", driver_phone);
					bundle.putString("teamId", teamId);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(this, AddTouristActivity.class);
					startActivity(intent);

				} catch (DbException e) {
					// A DbException from creating the database or from any save is only printed.
					// No success toast or navigation follows, but sendDataToServer below still
					// runs.
					e.printStackTrace();
				}
				// 新建团期之后发送团次或游客数据至服务器
				sendDataToServer();
			}
			break;
		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		// The picker's month is zero-based, so one is added. A single-digit month or day gets a
		// leading zero, so month 2 and day 5 end in "-03-05", while month 10 and day 12 end in
		// "-11-12".
		if (String.valueOf(month + 1).length() == 1) {
			if (String.valueOf(day).length() == 1) {
				et_start_date.setText(year + "-0" + (month + 1) + "-0" + day);
			} else {
				et_start_date.setText(year + "-0" + (month + 1) + "-" + day);
			}
		} else {
			if (String.valueOf(day).length() == 1) {
				et_start_date.setText(year + "-" + (month + 1) + "-0" + day);
			} else {
				et_start_date.setText(year + "-" + (month + 1) + "-" + day);
			}
		}
		et_start_date.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Only the minute is padded: hour 9, minute 5 gives "9:05" and hour 14, minute 30 gives
		// "14:30", so the hour may have one or two digits.
		if (String.valueOf(minute).length() == 1) {
			et_gather_time.setText(hourOfDay + ":0" + minute);
		} else {
			et_gather_time.setText(hourOfDay + ":" + minute);
		}
		et_gather_time.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Follows the same team-first rule as AlarmReceiver.onReceive. Team JSON is uploaded when it
	 * parses to a non-empty array; otherwise tourist JSON is tried.
	 */
	private void sendDataToServer() {
		JSONArray teams = null;

		// 有团次数据时发送团次数据，否则发送游客数据
		String teamJsonData = new SendDataToServiceTask()
				.creatTeamDataJson(this);
		try {
			if (!StringUtils.isEmpty(teamJsonData)) {
				teams = new JSONArray(teamJsonData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// teams stays null when the team JSON is empty or fails to parse, which sends control to
		// the tourist branch.
		if (teams != null && teams.length() > 0) {
			RequestParams teamParams = new RequestParams();
			teamParams.addBodyParameter("id", PreferenceHelper.readString(this,
					Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, ""));
			teamParams.addBodyParameter("groups", teamJsonData);
			new SendDataToServiceTask().sendTeamDataToService(this, teamParams);
			LogUtils.i("已执行团次数据发送");
		} else {
			String touristJsonData = new SendDataToServiceTask()
					.creatTouristDataJson(this);
			JSONArray tourists = null;
			try {
				if (!StringUtils.isEmpty(touristJsonData)) {
					tourists = new JSONArray(touristJsonData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When neither team nor tourist data is present, no request is made.
			if (tourists != null && tourists.length() > 0) {
				RequestParams touristParams = new RequestParams();
				touristParams.addBodyParameter("tourists", touristJsonData);
				new SendDataToServiceTask().sendTouristDataToService(this,
						touristParams);
				LogUtils.i("发送游客数据");
			}
		}
	}
}
