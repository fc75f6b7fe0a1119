/*
 * Roll-call screen for one tour team, passed in as the serializable "teamData" extra. On start it
 * loads the team's tourists into a RollCallListAdapter and fetches the not-yet-arrived count. It
 * also shows the last roll-call date and time, read from the local TeamData row with the same
 * teamId. The adapter reports count changes back through a listener that rewrites the count label.
 * Adding a tourist reloads the list and the count. "Roll call again" resets every listed tourist's
 * status, reloads, and at the same time stores the current date and time as the team's roll-call
 * time. Every way out of the screen posts UpdatePlanGroupEvent(ROLL_CALL) on the default EventBus.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.RollCallListAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.engine.AddTouristTask;
import cn.prilatec.tourguide.engine.TeamTask;
import cn.prilatec.tourguide.engine.TouristTask;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.UpdatePlanGroupEvent;
import cn.prilatec.tourguide.inter.OnAddTouristListener;
import cn.prilatec.tourguide.inter.OnGetUnArriveCountsListener;
import cn.prilatec.tourguide.inter.OnQueryToutistInfoListener;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 点名页面
 */
public class RollCallActivity extends BaseActivity {

    @ViewInject(R.id.lv_roll_call)
    private ListView lv_roll_call;
    @ViewInject(R.id.rl_add_tourist)
    private RelativeLayout rl_add_tourist;
    @ViewInject(R.id.rl_roll_call_again)
    private RelativeLayout rl_roll_call_again;
    @ViewInject(R.id.tv_un_arrive_counts)
    private TextView tv_un_arrive_counts;
    @ViewInject(R.id.tv_roll_call_date)
    private TextView tv_roll_call_date;
    @ViewInject(R.id.tv_roll_call_time)
    private TextView tv_roll_call_time;
    @ViewInject(R.id.tv_start_date)
    private TextView tv_start_date;
    @ViewInject(R.id.route_name)
    private TextView route_name;
    @ViewInject(R.id.view_no_tourist)
    private View view_no_tourist;

    /**
     * Required: initView and initData both dereference it, so the activity must be opened with a
     * "teamData" extra.
     */
    private TeamData teamData;
    private RollCallListAdapter rollCallListAdapter;
    /**
     * Copy of the latest tourist list, kept for the "roll call again" action. The adapter gets the
     * queried list itself, not this one.
     */
    private List<TouristData> touristDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roll_call);
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            teamData = (TeamData) bundle.getSerializable("teamData");
        }
        // initData runs before initView here, yet touristDatas is created in initView. The query
        // listeners that add to it therefore rely on initView having run by the time they are
        // called.
        initData();
        initView();
    }

    @Override
    protected void initView() {
        tv_start_date.setText(teamData.getStartDate());
        route_name.setText(teamData.getRoadName());
        touristDatas = new ArrayList<>();
    }

    @Override
    protected void initData() {

        // First load; the reloads after adding a tourist or resetting pass false for this flag
        // instead.
        new TouristTask().queryTouristInfo(RollCallActivity.this, teamData.getTeamId(),
                DialogUtils.getProgressDialog(RollCallActivity.this, "正在获取游客信息列表"),
                true, new OnQueryToutistInfoListener() {
                    @Override
                    public void OnQueryToutistInfoSuccess(List<TouristData> queriedTouristDatas) {
                        // When no tourists come back, only the placeholder view is shown and no
                        // adapter is set.
                        if (!ListUtils.isEmpty(queriedTouristDatas)) {
                            view_no_tourist.setVisibility(View.GONE);
                            // Not cleared first; this is the first fill of the list created in
                            // initView.
                            for (TouristData touristData : queriedTouristDatas) {
                                touristDatas.add(touristData);
                            }
                            // Every time the adapter reports a new count, this listener updates
                            // the label and re-reads the last roll-call date and time from the
                            // database.
                            rollCallListAdapter = new RollCallListAdapter(RollCallActivity.this, queriedTouristDatas, teamData, new OnGetUnArriveCountsListener() {
                                @Override
                                public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
                                    tv_un_arrive_counts.setText(unArriveCounts);
                                    //显示上一次点名时间
                                    TeamData storedTeamData;
                                    try {
                                        // Takes the first local TeamData row whose teamId matches.
                                        // On DbException the error is only printed and the labels
                                        // keep their previous text.
                                        storedTeamData = DbUtils.create(RollCallActivity.this).findFirst(Selector.from(TeamData.class)
                                                .where("teamId", "=", teamData.getTeamId()));
                                        tv_roll_call_date.setText(storedTeamData.getRollCallDate());
                                        tv_roll_call_time.setText(storedTeamData.getRollCallTime());
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            lv_roll_call.setAdapter(rollCallListAdapter);

                            //显示上一次点名时间
                            TeamData storedTeamData;
                            try {
                                // The same lookup also runs right after the list is set, so the
                                // time shows before the adapter reports anything.
                                storedTeamData = DbUtils.create(RollCallActivity.this).findFirst(Selector.from(TeamData.class)
                                        .where("teamId", "=", teamData.getTeamId()));
                                tv_roll_call_date.setText(storedTeamData.getRollCallDate());
                                tv_roll_call_time.setText(storedTeamData.getRollCallTime());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            view_no_tourist.setVisibility(View.VISIBLE);
                        }
                    }
                });

        //获取未到人数
        new TouristTask().getUnArriveCounts(RollCallActivity.this, teamData, new OnGetUnArriveCountsListener() {
            @Override
            public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
                tv_un_arrive_counts.setText(unArriveCounts);
            }
        });
    }

    @OnClick({R.id.rl_back, R.id.rl_add_tourist, R.id.rl_roll_call_again,R.id.iv_back})
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
            case R.id.iv_back:
                // Posted before finish so other screens can refresh their plan-group data.
                // onBackPressed posts the same event, so all three exits notify.
                EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.ROLL_CALL));
                finish();
                break;
            case R.id.rl_add_tourist:
                // The dialog handles adding the tourist for this teamId. On success, both the list
                // and the count are fetched again.
                new AddTouristTask().showAddTouristDialog(RollCallActivity.this,
                        teamData.getTeamId(), new OnAddTouristListener() {
                            @Override
                            public void OnAddTouristSuccess(String touristCount, Boolean isAddFromAddAgain) {
                                new TouristTask().queryTouristInfo(RollCallActivity.this, teamData.getTeamId(),
                                        DialogUtils.getProgressDialog(RollCallActivity.this, "正在获取游客信息列表"),
                                        false, new OnQueryToutistInfoListener() {
                                            @Override
                                            public void OnQueryToutistInfoSuccess(List<TouristData> queriedTouristDatas) {
                                                if (!ListUtils.isEmpty(queriedTouristDatas)) {
                                                    view_no_tourist.setVisibility(View.GONE);
                                                    // Cleared before refilling, so the list mirrors the
                                                    // query instead of growing. For example, three
                                                    // tourists plus one added gives a query of four and
                                                    // a list of four, not seven.
                                                    touristDatas.clear();
                                                    for (TouristData touristData : queriedTouristDatas) {
                                                        touristDatas.add(touristData);
                                                    }

                                                    // Unlike the first load, this adapter listener
                                                    // updates only the count and does not re-read the
                                                    // roll-call time.
                                                    rollCallListAdapter = new RollCallListAdapter(RollCallActivity.this, queriedTouristDatas, teamData, new OnGetUnArriveCountsListener() {
                                                        @Override
                                                        public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
                                                            tv_un_arrive_counts.setText(unArriveCounts);
                                                        }
                                                    });
                                                    lv_roll_call.setAdapter(rollCallListAdapter);
                                                } else {
                                                    view_no_tourist.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });

                                // After an add, the roll-call time is refreshed here, along with
                                // the count.
                                new TouristTask().getUnArriveCounts(RollCallActivity.this, teamData, new OnGetUnArriveCountsListener() {
                                    @Override
                                    public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
                                        tv_un_arrive_counts.setText(unArriveCounts);

                                        //显示上一次点名时间
                                        TeamData storedTeamData;
                                        try {
                                            storedTeamData = DbUtils.create(RollCallActivity.this).findFirst(Selector.from(TeamData.class)
                                                    .where("teamId", "=", teamData.getTeamId()));
                                            tv_roll_call_date.setText(storedTeamData.getRollCallDate());
                                            tv_roll_call_time.setText(storedTeamData.getRollCallTime());
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                break;
            case R.id.rl_roll_call_again:
                // Sets the status of every tourist in touristDatas to "0". Tourists missing from
                // that list are not touched.
                new TouristTask().updateAllArriveStatus(RollCallActivity.this, touristDatas, "0",
                        DialogUtils.getProgressDialog(RollCallActivity.this, "正在重置点名状态..."), new OperationListener() {
                            @Override
                            public void OperationSuccess() {
                                new TouristTask().queryTouristInfo(RollCallActivity.this, teamData.getTeamId(),
                                        DialogUtils.getProgressDialog(RollCallActivity.this, "正在获取游客信息列表"),
                                        false, new OnQueryToutistInfoListener() {
                                            @Override
                                            public void OnQueryToutistInfoSuccess(List<TouristData> queriedTouristDatas) {
                                                // No empty check here: the adapter is rebuilt from
                                                // whatever the query returns. This callback leaves
                                                // touristDatas as it was.
                                                rollCallListAdapter = new RollCallListAdapter(RollCallActivity.this, queriedTouristDatas, teamData, new OnGetUnArriveCountsListener() {
                                                    @Override
                                                    public void OnGetUnArriveCountsSuccess(String unArriveCounts) {
                                                        tv_un_arrive_counts.setText(unArriveCounts);
                                                        //显示上一次点名时间
                                                        TeamData storedTeamData;
                                                        try {
                                                            storedTeamData = DbUtils.create(RollCallActivity.this).findFirst(Selector.from(TeamData.class)
                                                                    .where("teamId", "=", teamData.getTeamId()));
                                                            tv_roll_call_date.setText(storedTeamData.getRollCallDate());
                                                            tv_roll_call_time.setText(storedTeamData.getRollCallTime());
                                                        } catch (DbException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                lv_roll_call.setAdapter(rollCallListAdapter);
                                                // 重新点名后所有游客都已到
                                                tv_un_arrive_counts.setText("0");
                                                //显示上一次点名时间
                                                TeamData storedTeamData;
                                                try {
                                                    storedTeamData = DbUtils.create(RollCallActivity.this).findFirst(Selector.from(TeamData.class)
                                                            .where("teamId", "=", teamData.getTeamId()));
                                                    tv_roll_call_date.setText(storedTeamData.getRollCallDate());
                                                    tv_roll_call_time.setText(storedTeamData.getRollCallTime());
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        });

                //更新点名时间
                new TeamTask().updateTeamDate(RollCallActivity.this, teamData.getTeamId(), TeamTask.TeamDateMode.ROLL_CALL_DATE, SystemUtils.getDataTime("MM.dd"), SystemUtils.getDataTime("HH:mm"), DialogUtils.getProgressDialog(RollCallActivity.this), false, new OperationListener() {
                    @Override
                    public void OperationSuccess() {
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A system back press posts the same refresh event as the on-screen back buttons before
        // the default handling closes the activity.
        EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.ROLL_CALL));
        super.onBackPressed();
    }
}
