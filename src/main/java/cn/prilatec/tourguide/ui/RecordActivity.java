/*
 * Lists the signed-in user's teams with status 1 or 2, each paired with its cost and profit
 * totals, and keeps the list current. initData reads local database rows into recordDatas and
 * hands them to a new adapter. Because initData only appends, each event handler clears the list
 * before it reloads. Team change, login and logout all trigger this reload, and the EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.RecordListAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.RecordData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.event.LoginOutEvent;
import cn.prilatec.tourguide.event.LoginSuccessEvent;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.PreferenceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity {
	
	@ViewInject(R.id.lv_record)
	private ListView lv_record;
	
	private RecordListAdapter recordListAdapter;
	/**
	 * Shared state: created once in initView, appended to by initData and emptied by each event
	 * handler before a reload.
	 */
	private List<RecordData> recordDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		initView();
		initData();
	}
	
	@Override
	protected void initView()
	{
		recordDatas = new ArrayList<RecordData>();
	}
	
	@Override
	protected void initData() 
	{
		try 
		{
			DbUtils dbUtils = DbUtils.create(this);
			
			// The account filter uses the stored user id, or "0" when no id is stored.
			List<TeamData> teamDatas = dbUtils.findAll(Selector.from(TeamData.class).where("accountId","=",PreferenceHelper.readString(this, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, "0")));
			
			// If findAll returns null, no adapter is set and the list view keeps whatever adapter
			// it had.
			if (teamDatas != null) 
			{
				for (TeamData teamData : teamDatas) 
				{
					String teamId = teamData.getTeamId();
					String startDate = teamData.getStartDate();
					String roadName = teamData.getRoadName();
					String touristCount = teamData.getTouristCount();
					
					String status = teamData.getStatus();
					
					// 只统计状态为1或2的团队
					if (status.equals("1") || status.equals("2")) 
					{
					
						// One statistics row per team is used; if several share a teamId, only the
						// first one returned counts.
						BookKeepingStatisticsData bookKeepingStatisticsData = dbUtils.findFirst(Selector.from(BookKeepingStatisticsData.class).where("teamId","=",teamId));
						
						// A team with no statistics row yet has no cost or profit, as a new row.
						String totalProfit = bookKeepingStatisticsData == null ? "" : bookKeepingStatisticsData.getTotalProfit();
						String totalCost = bookKeepingStatisticsData == null ? "" : bookKeepingStatisticsData.getTotalCost();
						
						RecordData recordData = new RecordData(teamId, startDate, roadName, touristCount, totalCost, totalProfit);
						
						recordDatas.add(recordData);
					}
				}
				
				// A fresh adapter is built on every load rather than reusing the old one.
				recordListAdapter = new RecordListAdapter(this, recordDatas);
				
				lv_record.setAdapter(recordListAdapter);
				
			}
			
		} 
		catch (DbException e) 
		{
			// Entries added before the failure stay in recordDatas but are not shown, since the
			// adapter is set only after the loop.
			CommonTools.DisplayToast(this, "查询数据库失败");
			e.printStackTrace();
		}
		
	}

	@OnClick(R.id.rl_recod_search)
	public void onClick(View v) 
	{

		switch (v.getId())
		{
		case R.id.rl_recod_search:
		
			Bundle bundle = new Bundle();
			// SearchActivity receives "recordActivity" under the "activityFrom" key to identify
			// its caller.
			bundle.putString("activityFrom", "recordActivity");
			openActivity(SearchActivity.class, bundle);
			
			break;
			
		}

	}
	
	/**
	 * 接收更改团队EventBus
	 * @param changeTeamEvent
	 */
	public void onEventMainThread(ChangeTeamEvent changeTeamEvent)
	{
		// Without this clear, initData would append a second copy of every entry.
		recordDatas.clear();
		
		initData();
		
	}
	
	/**
	 * 接收登录成功通知
	 * @param loginSuccessEvent
	 */
	public void onEventMainThread(LoginSuccessEvent loginSuccessEvent)
	{
		// Reloads for the new account, whose id initData reads from preferences.
		recordDatas.clear();
		
		initData();
		
	}
	
	/**
	 * 接收退出登录EventBus
	 * @param loginOutEvent
	 */
	public void onEventMainThread(LoginOutEvent loginOutEvent)
	{
		
		// After logout the reload queries with whatever user id is still stored, or "0" if none
		// is.
		recordDatas.clear();
		
		initData();
		
	}
	
	/**
	 * Time of the last back press in ms. It starts at 0, so the first press can only show the
	 * toast.
	 */
	long back_pressed;
	
	@Override
	public void onBackPressed() 
	{
		
		// Exits only if the previous press was under 2000 ms ago. Presses at 10,000 and 11,500 ms
		// exit the app; presses at 10,000 and 12,500 ms only show the toast again.
		if (back_pressed + 2000 > System.currentTimeMillis()) 
		{
			AppManager.getInstance().AppExit(getApplicationContext());
		}
		else
		{
			CommonTools.DisplayToast(this, "再按一次退出应用！");
		}
		
		// Recorded after either branch, so each press restarts the 2-second window.
		back_pressed = System.currentTimeMillis();
		
	}

	@Override
	protected void onDestroy() 
	{
		
		// Unregistering before super.onDestroy stops events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}


}
