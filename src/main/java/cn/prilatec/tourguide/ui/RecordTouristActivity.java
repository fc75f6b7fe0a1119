/*
 * Shows one team's details and its tourist list for the teamId passed in the starting intent.
 * Detail fields are read from the local TeamData row into member strings and then copied into text
 * views. The tourist list comes from a TouristTask query that sets the list adapter when it
 * succeeds. Order in onCreate matters: teamId must be read before initData, and initData must run
 * before initView, which only copies the already-loaded strings.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.TouristListAdapter;
import cn.prilatec.tourguide.engine.TouristTask;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OnQueryToutistInfoListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;

import java.util.List;

public class RecordTouristActivity extends BaseActivity 
{
	
	@ViewInject(R.id.tv_start_date)
	private TextView tv_start_date;
	@ViewInject(R.id.tv_road_name)
	private TextView tv_road_name;
	@ViewInject(R.id.tv_gather_location)
	private TextView tv_gather_location;
	@ViewInject(R.id.tv_gather_time)
	private TextView tv_gather_time;
	@ViewInject(R.id.tv_tourist_count)
	private TextView tv_tourist_count;
	@ViewInject(R.id.tv_car_number)
	private TextView tv_car_number;
	@ViewInject(R.id.tv_driver_phone)
	private TextView tv_driver_phone;
	@ViewInject(R.id.lv_tourist)
	private ListView lv_tourist;
	
	private TouristListAdapter touristListAdapter;
	
	private String teamId;
	private String startDate;
	private String roadName;
	private String gatherLocation;
	private String gatherTime;
	private String touristCount;
	private String carNumber;
	private String driverPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) 
		{
			// teamId stays null if the intent has no extras, and both the database lookup and the
			// tourist query then use null.
			teamId = bundle.getString("teamId");
		}
		
		setContentView(R.layout.activity_record_tourist);
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@OnClick(R.id.rl_back)
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.rl_back:
			finish();
			break;

		}
	}

	@Override
	protected void initView() 
	{
		// Fields left null by a failed database read show as empty text.
		tv_start_date.setText(startDate);
		tv_road_name.setText(roadName);
		tv_gather_location.setText(gatherLocation);
		tv_gather_time.setText(gatherTime);
		tv_tourist_count.setText(touristCount);
		tv_car_number.setText(carNumber);
		tv_driver_phone.setText(driverPhone);
	}

	@Override
	protected void initData() 
	{
	
		try 
		{
			
			DbUtils dbUtils = DbUtils.create(this);
			// Only the first TeamData row with this teamId is read.
			TeamData teamData = dbUtils.findFirst(Selector.from(TeamData.class).where("teamId","=",teamId));
			
			startDate = teamData.getStartDate();
			roadName = teamData.getRoadName();
			gatherLocation = teamData.getGatherLocation();
			gatherTime = teamData.getGatherTime();
			touristCount = teamData.getTouristCount();
			carNumber = teamData.getCarNumber();
			driverPhone = teamData.getDriverPhone();
		}
		catch (DbException e) 
		{
			// On failure the detail strings keep their previous values (null on first load), and
			// the tourist query below still runs.
			CommonTools.DisplayToast(this, "查询数据库失败");
			e.printStackTrace();
		}
		
		
		// The query sits outside the try block, so it does not depend on the local read
		// succeeding. The listener handles only success, and nothing here touches the list
		// otherwise.
		new TouristTask().queryTouristInfo(this, teamId, DialogUtils.getProgressDialog(this, "正在获取游客信息列表..."), true, new OnQueryToutistInfoListener()
		{
			
			@Override
			public void OnQueryToutistInfoSuccess(List<TouristData> touristDatas) 
			{
			
				// Uses RecordTouristActivity.this because inside the anonymous listener "this" is
				// the listener.
				touristListAdapter = new TouristListAdapter(RecordTouristActivity.this, touristDatas);
				lv_tourist.setAdapter(touristListAdapter);
				
			}
		});
		
	}

}
