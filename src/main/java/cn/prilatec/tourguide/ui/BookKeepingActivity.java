/*
 * Lets a guide edit a team's bookkeeping: one row per item with an editable cost, a field for
 * total profit, and a form to add items. Items and statistics are loaded through BookKeepingTask
 * and BookKeepingStatisticsTask, and each row's cost field is kept in itemCostEditTexts. Saving
 * sends all costs, then writes the returned total cost, then the total profit. Each step starts
 * only after the previous one succeeds, and the chain ends by reloading the statistics and posting
 * ChangeTeamEvent. Both back routes post UpdatePlanGroupEvent.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.engine.BookKeepingStatisticsTask;
import cn.prilatec.tourguide.engine.BookKeepingTask;
import cn.prilatec.tourguide.entity.BookKeepingData;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.event.UpdatePlanGroupEvent;
import cn.prilatec.tourguide.inter.OnQueryBookKeepingInfoListener;
import cn.prilatec.tourguide.inter.OnQueryBookKeepingStatisticsInfoListener;
import cn.prilatec.tourguide.inter.OnUpdateBookKeepingListener;
import cn.prilatec.tourguide.inter.OperationListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记账页面
 */
public class BookKeepingActivity extends BaseActivity {

    @ViewInject(R.id.ll_book_keeping_items)
    private LinearLayout ll_book_keeping_items;
    @ViewInject(R.id.tv_book_keeping_total_cost)
    private TextView tv_book_keeping_total_cost;
    @ViewInject(R.id.et_book_keeping_total_profit)
    private EditText et_book_keeping_total_profit;
    @ViewInject(R.id.et_new_item_name)
    private EditText et_new_item_name;
    @ViewInject(R.id.et_new_item_cost)
    private EditText et_new_item_cost;

    /**
     * Read from the "teamData" extra. Callers must supply it, since initData and every task call
     * read its team id.
     */
    private TeamData teamData;
    // 各项目的花费输入框，顺序与数据库中项目顺序一致
    private List<EditText> itemCostEditTexts = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_keeping);
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            teamData = (TeamData) bundle.getSerializable("teamData");
        }
        initView();
        initData();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        new BookKeepingTask().queryBookKeepingInfo(context, teamData.getTeamId(),
                DialogUtils.getProgressDialog(context), true, new OnQueryBookKeepingInfoListener() {
                    @Override
                    public void OnQueryBookKeepingInfo(List<BookKeepingData> BookKeepingDatas) {
                        // Rows are added in the order the list arrives, which fixes the position
                        // each cost field will have when saving.
                        for (BookKeepingData bookKeepingData : BookKeepingDatas) {
                            addItemView(bookKeepingData.getItemName(), bookKeepingData.getItemCost());
                        }
                    }
                });
        // Started right after the item query without waiting for it, so the two loads run
        // independently.
        showStatistics();
    }

    /** 添加一行项目 */
    private void addItemView(String itemName, String itemCost) {
        // Inflated against the container so it gets that container's layout params, but not
        // attached; addView below attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.book_keeping_item, ll_book_keeping_items, false);
        ((TextView) view.findViewById(R.id.tv_book_keeping_item_name)).setText(itemName);
        EditText et_item_cost = (EditText) view.findViewById(R.id.et_book_keeping_item_cost);
        et_item_cost.setText(itemCost);
        // Loaded rows and newly added rows both pass through here, so the saved list has one entry
        // per displayed row.
        itemCostEditTexts.add(et_item_cost);
        ll_book_keeping_items.addView(view);
    }

    /** 显示总成本和总获利 */
    private void showStatistics() {
        new BookKeepingStatisticsTask().queryBookKeepingStatistics(context, teamData.getTeamId(),
                DialogUtils.getProgressDialog(context), false, new OnQueryBookKeepingStatisticsInfoListener() {
                    @Override
                    public void OnQueryBookKeepingStatisticsInfoSuccess(BookKeepingStatisticsData bookKeepingStatisticsData) {
                        tv_book_keeping_total_cost.setText("总成本：" + bookKeepingStatisticsData.getTotalCost());
                        et_book_keeping_total_profit.setText(bookKeepingStatisticsData.getTotalProfit());
                    }
                });
    }

    /** 保存各项花费、总成本和总获利 */
    private void saveBookKeeping() {
        // Each map holds only the cost, under "list_item_inputvalue". No name or id is sent, so an
        // item is known only by its position. For example, two rows with costs "100" and "" give
        // [{list_item_inputvalue=100}, {list_item_inputvalue=}].
        List<Map<String, Object>> itemCosts = new ArrayList<Map<String, Object>>();
        for (EditText et_item_cost : itemCostEditTexts) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("list_item_inputvalue", et_item_cost.getText().toString().trim());
            itemCosts.add(map);
        }
        // Read before the requests start, so edits made while saving do not change the profit that
        // is sent.
        final String totalProfit = et_book_keeping_total_profit.getText().toString().trim();
        new BookKeepingTask().updateAllBookKeeping(context, teamData.getTeamId(), itemCosts,
                DialogUtils.getProgressDialog(context, "正在保存..."), true, new OnUpdateBookKeepingListener() {
                    @Override
                    public void OnUpdateBookKeepingSuccess(String totalCost) {
                        // The total cost comes back from the item update; this page does not add
                        // up the costs itself.
                        final BookKeepingStatisticsTask statisticsTask = new BookKeepingStatisticsTask();
                        // Profit is written only after the cost update succeeds. If any step
                        // fails, the later steps, the toast and the refresh do not happen.
                        statisticsTask.updateBookKeepingStatistics(context, teamData.getTeamId(),
                                BookKeepingStatisticsTask.UpdateMode.TOTAL_COST, totalCost,
                                DialogUtils.getProgressDialog(context), false, new OperationListener() {
                                    @Override
                                    public void OperationSuccess() {
                                        statisticsTask.updateBookKeepingStatistics(context, teamData.getTeamId(),
                                                BookKeepingStatisticsTask.UpdateMode.TOTAL_PROFIT, totalProfit,
                                                DialogUtils.getProgressDialog(context), false, new OperationListener() {
                                                    @Override
                                                    public void OperationSuccess() {
                                                        CommonTools.DisplayToast(context, "保存成功！");
                                                        // Re-reads the statistics so the total cost shown
                                                        // comes from the statistics query.
                                                        showStatistics();
                                                        // Tells other screens, through EventBus, that team
                                                        // data changed.
                                                        EventBus.getDefault().post(new ChangeTeamEvent());
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    @OnClick({R.id.rl_back, R.id.btn_add_book_keeping_item, R.id.btn_save_book_keeping})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Posted with Constants.BOOK_KEEPING before finish; onBackPressed posts the same
                // event for the system back key.
                EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.BOOK_KEEPING));
                finish();
                break;
            case R.id.btn_add_book_keeping_item:
                final String itemName = et_new_item_name.getText().toString().trim();
                // The cost may be empty; only the name is required.
                final String itemCost = et_new_item_cost.getText().toString().trim();
                if (StringUtils.isEmpty(itemName)) {
                    CommonTools.DisplayToast(context, "请填写项目名称！");
                    return;
                }
                // The row is added and the inputs are cleared only after the task reports success,
                // so the page lists only items whose add succeeded.
                new BookKeepingTask().addBookKeepingItem(context, teamData.getTeamId(), itemName, itemCost,
                        DialogUtils.getProgressDialog(context), false, new OperationListener() {
                            @Override
                            public void OperationSuccess() {
                                addItemView(itemName, itemCost);
                                et_new_item_name.setText("");
                                et_new_item_cost.setText("");
                            }
                        });
                break;
            case R.id.btn_save_book_keeping:
                saveBookKeeping();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.BOOK_KEEPING));
        super.onBackPressed();
    }
}
