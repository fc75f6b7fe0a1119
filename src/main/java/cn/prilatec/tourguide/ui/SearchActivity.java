/*
 * Runs a live fuzzy search on each edit of the search box and shows the hits in one list. The
 * "activityFrom" extra, read once in onCreate, picks the search: for "recordActivity" it matches
 * the current user's teams by start date or road name and joins each with its bookkeeping totals.
 * For "notificationActivity" it matches tourists of the team passed in the "teamData" extra by
 * name or phone. Each edit clears a reused result list and installs a new adapter over it.
 * Clearing the text shows an empty list.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.NotificationListAdapter;
import cn.prilatec.tourguide.adapter.RecordListAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.RecordData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.KeyboardUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
*
* 功能描述 搜索页面
*
*/
public class SearchActivity extends BaseActivity {

	/**
	 * Both views are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.lv_search)
	private ListView lv_search;
	@ViewInject(R.id.et_search)
	private EditText et_search;

	private RecordListAdapter recordListAdapter;
	private NotificationListAdapter notificationListAdapter;

	private List<RecordData> recordDatas; // 战绩查询数据集合
	private List<TouristData> touristDatas; // 游客数据集合

	/**
	 * Only "recordActivity" and "notificationActivity" trigger a search; any other value leaves
	 * the watcher doing nothing.
	 */
	private String activityFrom; // 上例页面来源

	/**
	 * Set only by a non-empty notification search, so clearing the text before any search builds
	 * the empty adapter with null here.
	 */
	private TeamData teamData; // 旅游团数据


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seach);
		ViewUtils.inject(this);

		// Extras may be absent, in which case activityFrom stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			activityFrom = bundle.getString("activityFrom");
		}

		// activityFrom must be read first, since initView installs the watcher that branches on
		// it.
		initData();
		initView();
	}

	@OnClick({ R.id.rl_back })
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.rl_back:
				// 返回按钮
				finish();
				break;
			default:
				break;
		}

	}

	// 初始化控件
	protected void initView() {

		// 弹开软键盘
		KeyboardUtils.ShowSoftKeyboard(context, et_search, 500);

		// Created once and cleared in place before each query, so each adapter sees only the
		// current text's results.
		recordDatas = new ArrayList<RecordData>();
		touristDatas = new ArrayList<TouristData>();

		// et_search改变监听事件
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing "a" takes this search path; deleting it back to empty takes the clearing
				// branch below.
				if (s != null && !StringUtils.isEmpty(s.toString())) {

					if (activityFrom.equals("recordActivity")) {

						recordDatas.clear();

						DbUtils dbUtils = DbUtils.create(context);
						try {

							// Builds accountId = storedUserId AND (startDate LIKE %text% OR
							// roadName LIKE %text%), with "0" as the id when none is stored.
							// Typing "05" matches a team whose start date or road name contains
							// "05".
							List<TeamData> teamDatas = dbUtils.findAll(Selector.from(TeamData.class).where("accountId", "=", PreferenceHelper.readString(SearchActivity.this, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, "0")).and(WhereBuilder.b("startDate", "like", "%" + s.toString() + "%").or("roadName", "like", "%" + s.toString() + "%")));

							LogUtils.i("模糊查询结果" + teamDatas);

							if (teamDatas != null) {

								for (TeamData teamData : teamDatas) {

									String teamId = teamData.getTeamId();
									String startDate = teamData.getStartDate();
									String roadName = teamData.getRoadName();
									String touristCount = teamData.getTouristCount();
									String status = teamData.getStatus();

									// 只有status为1或2的旅游团需要查询出来
									if (status.equals("1") || status.equals("2")) {

										// 查询总收入和总支出
										BookKeepingStatisticsData bookKeepingStatisticsData = dbUtils.findFirst(Selector.from(BookKeepingStatisticsData.class).where("teamId", "=", teamId));
										// A team with no statistics row yet has no cost or profit, as a new row.
										String totalProfit = bookKeepingStatisticsData == null ? "" : bookKeepingStatisticsData.getTotalProfit();
										String totalCost = bookKeepingStatisticsData == null ? "" : bookKeepingStatisticsData.getTotalCost();

										// Cost is passed before profit in this constructor.
										RecordData recordData = new RecordData(teamId, startDate, roadName, touristCount, totalCost, totalProfit);

										recordDatas.add(recordData);
									}
								}

								LogUtils.i("查询结果"+recordDatas.toString());

								// A fresh adapter per keystroke replaces whatever the list showed
								// before.
								recordListAdapter = new RecordListAdapter(context, recordDatas);
								lv_search.setAdapter(recordListAdapter);
							}

						} catch (DbException e) {
							e.printStackTrace();
						}

					} else if (activityFrom.equals("notificationActivity")) {

						touristDatas.clear();

						// The team is re-read from the extras on every non-empty edit.
						Bundle bundle = getIntent().getExtras();
						if (bundle != null) {

							teamData = (TeamData) bundle.getSerializable("teamData");

							// 先按teamId从数据库拿到teamTouristData，然后查询tourist表拿到tourist
							try {
								DbUtils dbUtils = DbUtils.create(context);
								// Two-step lookup: first the team's link rows, then one tourist
								// per link filtered by the text. With three links of which two
								// tourists match, the list gets two entries.
								List<TeamTouristData> teamTouristDatas = dbUtils.findAll(Selector.from(TeamTouristData.class).where("teamId", "=", teamData.getTeamId()));

								for (int i = 0; teamTouristDatas != null && i < teamTouristDatas.size(); i++) {

									if (teamTouristDatas != null) {

										// Returns null when the linked tourist fails the
										// name/phone filter, which the check below skips.
										TouristData touristData = dbUtils.findFirst(Selector.from(TouristData.class).where("touristId", "=", teamTouristDatas.get(i).getTouristId()).and(WhereBuilder.b("name", "like", "%" + s.toString() + "%").or("phone", "like", "%" + s.toString() + "%")));

										if (touristData != null) {
											touristDatas.add(touristData);
										}
									}
								}

								LogUtils.i("模糊查询游客数据" + touristDatas.toString());
								notificationListAdapter = new NotificationListAdapter(context, touristDatas, teamData);
								lv_search.setAdapter(notificationListAdapter);

							} catch (DbException e) {
								e.printStackTrace();
							}

						}

					}

				} else if (s != null) {

					// Empty text shows an empty list through a new adapter rather than running a
					// LIKE '%%' query.
					if (activityFrom.equals("recordActivity")) {
						recordDatas.clear();
						recordListAdapter = new RecordListAdapter(context, recordDatas);
						lv_search.setAdapter(recordListAdapter);
					} else if (activityFrom.equals("notificationActivity")) {
						touristDatas.clear();
						notificationListAdapter = new NotificationListAdapter(context, touristDatas, teamData);
						lv_search.setAdapter(notificationListAdapter);
					}
				}

			}
		});

	}

	// 初始化数据
	protected void initData() {

	}


}
