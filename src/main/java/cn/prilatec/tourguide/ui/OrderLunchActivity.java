/*
 * Lists the tourists of the team passed as the "teamData" extra for lunch ordering and shows how
 * many have ordered. Tourists are loaded once through TouristTask into a list shared with the
 * adapter. The ordered count is queried again from OrderLunchTask at start, whenever the adapter
 * reports a change, and after a bulk order or cancel. Leaving by the back button or the back key
 * posts an UpdatePlanGroupEvent with ORDER_LUNCH on EventBus.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.OrderLunchListAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.engine.OrderLunchTask;
import cn.prilatec.tourguide.engine.TeamTask;
import cn.prilatec.tourguide.engine.TouristTask;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.UpdatePlanGroupEvent;
import cn.prilatec.tourguide.inter.OnQueryOrderLunchInfoListener;
import cn.prilatec.tourguide.inter.OnQueryToutistInfoListener;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 订餐页面
 */
public class OrderLunchActivity extends BaseActivity {

    @ViewInject(R.id.lv_order_lunch)
    private ListView lv_order_lunch;
    @ViewInject(R.id.tv_ordered_counts)
    private TextView tv_ordered_counts;

    /**
     * Set from the "teamData" extra; initView, initData and every later query read it, so the
     * activity expects this extra to be present.
     */
    private TeamData teamData;
    private OrderLunchListAdapter orderLunchListAdapter;
    /**
     * The adapter holds this same list instance, so results are added in place and the adapter
     * notified; assigning a new list would leave the adapter showing the old one.
     */
    private List<TouristData> touristDatas = new ArrayList<TouristData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_lunch);
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            teamData = (TeamData) bundle.getSerializable("teamData");
        }
        // initView runs before initData here because the query callback calls notifyDataSetChanged
        // on the adapter that initView creates.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        orderLunchListAdapter = new OrderLunchListAdapter(context, touristDatas, teamData, new OperationListener() {
            @Override
            public void OperationSuccess() {
                showOrderedCounts();
            }
        });
        lv_order_lunch.setAdapter(orderLunchListAdapter);
    }

    @Override
    protected void initData() {
        new TouristTask().queryTouristInfo(context, teamData.getTeamId(),
                DialogUtils.getProgressDialog(context, "正在获取游客信息列表"),
                true, new OnQueryToutistInfoListener() {
                    @Override
                    public void OnQueryToutistInfoSuccess(List<TouristData> queriedTouristDatas) {
                        touristDatas.addAll(queriedTouristDatas);
                        orderLunchListAdapter.notifyDataSetChanged();
                    }
                });
        // The count is queried by team id from the order records, so it does not depend on
        // touristDatas having been loaded.
        showOrderedCounts();
    }

    /** 显示已订餐人数 */
    private void showOrderedCounts() {
        new OrderLunchTask().queryOrderLunchInfoByTeamId(context, teamData.getTeamId(),
                DialogUtils.getProgressDialog(context), false, new OnQueryOrderLunchInfoListener() {
                    @Override
                    public void OnQueryOrderLunchInfoSuccess(List<OrderLunchData> orderLunchDatas) {
                        // Only records whose isOrderLunched is true are counted, and a null or
                        // empty result shows 0; for example, 5 records with 3 ordered gives "3".
                        int count = 0;
                        if (!ListUtils.isEmpty(orderLunchDatas)) {
                            for (OrderLunchData orderLunchData : orderLunchDatas) {
                                if (orderLunchData.isOrderLunched()) {
                                    count++;
                                }
                            }
                        }
                        tv_ordered_counts.setText("已有" + count + "人订餐");
                    }
                });
    }

    /** 全部订餐或全部取消 */
    private void updateAllOrderStatus(boolean haveOrdered) {
        // Applies one status to every tourist in touristDatas, then refreshes the list and the
        // count on success. The team's order-lunch date is set to today's month and day in MM.dd
        // form by a separate call that does not wait on the first.
        new OrderLunchTask().updateAllOrderStatus(context, touristDatas, haveOrdered,
                DialogUtils.getProgressDialog(context, "正在修改订餐状态..."), true, new OperationListener() {
                    @Override
                    public void OperationSuccess() {
                        orderLunchListAdapter.notifyDataSetChanged();
                        showOrderedCounts();
                    }
                });
        // 更新订餐日期
        new TeamTask().updateTeamDate(context, teamData.getTeamId(), TeamTask.TeamDateMode.ORDER_LUNCH_DATE,
                SystemUtils.getDataTime("MM.dd"), "", DialogUtils.getProgressDialog(context), false, new OperationListener() {
                    @Override
                    public void OperationSuccess() {
                    }
                });
    }

    @OnClick({R.id.rl_back, R.id.btn_order_all, R.id.btn_cancel_all_order})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // The event is posted here and in onBackPressed, so listeners are told however the
                // screen is left.
                EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.ORDER_LUNCH));
                finish();
                break;
            case R.id.btn_order_all:
                updateAllOrderStatus(true);
                break;
            case R.id.btn_cancel_all_order:
                updateAllOrderStatus(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.ORDER_LUNCH));
        super.onBackPressed();
    }
}
