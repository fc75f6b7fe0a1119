/*
 * Shows a newly created tour group, read from intent extras, and lets the user add tourists by
 * dialog, import them from a spreadsheet, edit the group or finish. After a manual add, or when
 * the import screen returns, the list is rebuilt from a fresh TouristTask query with a new
 * TouristListAdapter, and a long press deletes a row through that adapter. The touristCount field
 * is shared by these callbacks and passed on to the edit screen. Finishing or pressing back calls
 * killTopActivity twice, posts ChangeTeamEvent and uploads pending data through sendDataToServer.
 */
package cn.prilatec.tourguide.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.TouristListAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.AddTouristTask;
import cn.prilatec.tourguide.engine.SendDataToServiceTask;
import cn.prilatec.tourguide.engine.TouristTask;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.inter.OnAddTouristListener;
import cn.prilatec.tourguide.inter.OnQueryToutistInfoListener;
import cn.prilatec.tourguide.inter.OnUpdateTouristListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 添加游客信息界面
 */
public class AddTouristActivity extends BaseActivity {

    @ViewInject(R.id.tv_start_date)
    private TextView tv_start_date;
    @ViewInject(R.id.tv_road_name)
    private TextView tv_road_name;
    @ViewInject(R.id.tv_gather_location)
    private TextView tv_gather_location;
    @ViewInject(R.id.tv_gather_time)
    private TextView tv_gather_time;
    @ViewInject(R.id.tv_car_number)
    private TextView tv_car_number;
    @ViewInject(R.id.tv_driver_phone)
    private TextView tv_driver_phone;
    @ViewInject(R.id.tv_tourist_count)
    private TextView tv_tourist_count;
    @ViewInject(R.id.tv_create_team)
    private TextView tv_create_team;
    @ViewInject(R.id.lv_tourist)
    private ListView lv_tourist;
    @ViewInject(R.id.tv_add_tourist)
    private TextView tv_add_tourist;
    @ViewInject(R.id.tv_import_tourist)
    private TextView tv_import_tourist;
    @ViewInject(R.id.btn_finish)
    private Button btn_finish;

    // 团队基本信息
    private String roadName;
    /**
     * Filled only from the extras in onCreate and never changed here; the other group fields below
     * work the same way.
     */
    private String startDate;
    private String gatherTime;
    private String gatherLocation;
    private String carNumber;
    private String driverPhone;
    private String teamId;

    // 游客总数
    private String touristCount;

    // 适配器
    private TouristListAdapter touristListAdapter;
    // 请求码
    private static final int REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before initView runs, because initView copies these fields into the
        // labels; with no extras every field stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            roadName = bundle.getString("roadName");
            startDate = bundle.getString("startDate");
            gatherTime = bundle.getString("gatherTime");
            gatherLocation = bundle.getString("gatherLocation");
            carNumber = bundle.getString("carNumber");
            driverPhone = bundle.getString("driverPhone");
            teamId = bundle.getString("teamId");
        }

        // ViewUtils.inject fills the @ViewInject fields, so it must follow setContentView and come
        // before initView touches any of them.
        setContentView(R.layout.activity_add_tourist);
        ViewUtils.inject(this);

        initData();
        initView();
    }

    @Override
    protected void initView() {
        // 团队基本信息
        tv_start_date.setText(startDate);
        tv_road_name.setText(roadName);
        tv_gather_location.setText(gatherLocation);
        tv_gather_time.setText(gatherTime);
        tv_car_number.setText(carNumber);
        tv_driver_phone.setText(driverPhone);
        // With no extras, string concatenation puts the text "null" into this banner in place of
        // the date and route.
        tv_create_team.setText("您已成功创建了" + startDate + "出发的" + roadName
                + "团次");

        // The adapter is created only after a query succeeds, and a list with no adapter has no
        // rows to press, so touristListAdapter is set whenever this listener can fire.
        lv_tourist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The dialog has a single "删除" item, so the which index is not checked.
                Dialog dialog = DialogUtils.getAlertDialog(
                        AddTouristActivity.this, new String[]{"删除"},
                        new DialogUtils.OnDialogItemClickListener() {

                            @Override
                            public void OnDialogItemClick(
                                    DialogInterface dialog, int which) {
                                // position indexes the adapter currently on the list; every query
                                // callback swaps in a new adapter, so the index always refers to
                                // the rows now shown.
                                touristListAdapter.deleteTouristDbInfo(teamId, position,
                                        new OnUpdateTouristListener() {

                                            @Override
                                            public void OnUpdateTouristSuccess(
                                                    String touristCount) {
                                                // Both the field and the label take the count
                                                // reported by the delete, and only then is the row
                                                // removed from the adapter at the same position.
                                                AddTouristActivity.this.touristCount = touristCount;
                                                tv_tourist_count.setText(touristCount);

                                                touristListAdapter.updateTouristInfo(position);
                                            }
                                        });
                            }

                        });
                DialogUtils.showAlertDialog(dialog);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
    }

    @OnClick({R.id.rl_back, R.id.tv_add_tourist, R.id.tv_import_tourist,
            R.id.btn_add_tourist, R.id.btn_import_tourist, R.id.btn_finish,})
    public void Click(View v) {
        // Only the two import branches use intent; the edit branch passes bundle to openActivity.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // 返回键
            case R.id.rl_back:
                // 返回键
                finish();
                break;
            case R.id.tv_add_tourist:
                // 添加游客信息
                new AddTouristTask().showAddTouristDialog(this, teamId,
                        new OnAddTouristListener() {
                            @Override
                            public void OnAddTouristSuccess(String touristCount,
                                                            Boolean isAddFromAddAgain) {

                                // Keeps the field in step with the label, as after a delete.
                                AddTouristActivity.this.touristCount = touristCount;
                                tv_tourist_count.setText(touristCount);

                                // The whole list is queried again after each add instead of
                                // appending one row, and a new adapter replaces the old one.
                                new TouristTask().queryTouristInfo(AddTouristActivity.this,
                                        teamId,
                                        DialogUtils.getProgressDialog(AddTouristActivity.this),
                                        false, new OnQueryToutistInfoListener() {
                                            @Override
                                            public void OnQueryToutistInfoSuccess(List<TouristData> touristDatas) {
                                                touristListAdapter = new TouristListAdapter(AddTouristActivity.this, touristDatas);
                                                lv_tourist.setAdapter(touristListAdapter);
                                            }
                                        });
                            }
                        });
                break;
            case R.id.tv_import_tourist:
                // 跳转到导入Excel界面
                intent.setClass(this, ImportTouristFromXlsActivity.class);
                bundle.putString("teamId", teamId);
                // The import screen, this hub and the new-group form: one screen fewer than
                // the route through AddTouristTypeActivity, which passes 4.
                bundle.putInt("killActivityCount", 3);
                intent.putExtras(bundle);
                // REQUEST_CODE lets onActivityResult reload the list once the import screen
                // closes.
                startActivityForResult(intent, REQUEST_CODE);

                break;
            case R.id.btn_add_tourist:
                // 编辑页面
                TeamData teamData = new TeamData();
                // Copies the group fields and the current count into one serializable object,
                // which is sent to EditTeamInfoActivity under the key "teamData".
                teamData.setTeamId(teamId);
                teamData.setStartDate(startDate);
                teamData.setRoadName(roadName);
                teamData.setGatherLocation(gatherLocation);
                teamData.setGatherTime(gatherTime);
                teamData.setCarNumber(carNumber);
                teamData.setDriverPhone(driverPhone);
                // 游客总数
                teamData.setTouristCount(touristCount);

                bundle.putSerializable("teamData", teamData);
                openActivity(EditTeamInfoActivity.class, bundle);

                break;
            case R.id.btn_import_tourist:
                // 导入游客
                bundle.putString("roadName", roadName);
                bundle.putString("startDate", startDate);
                bundle.putString("gatherTime", gatherTime);
                bundle.putString("gatherLocation", gatherLocation);
                bundle.putString("carNumber", carNumber);
                bundle.putString("driverPhone", driverPhone);
                bundle.putString("teamId", teamId);
                // AddTouristTypeActivity forwards this number to the import screen, or uses it
                // minus one on its manual-input route.
                bundle.putInt("killActivityCount", 4);
                intent.putExtras(bundle);
                intent.setClass(this, AddTouristTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_finish:
                // The two killTopActivity calls come before the event is posted and before the
                // upload starts.
                for (int i = 0; i < 2; i++) {
                    AppManager.getInstance().killTopActivity();
                }
                EventBus.getDefault().post(new ChangeTeamEvent());
                sendDataToServer();
                break;
            default:
                break;
        }
    }

    /**
     * 上传数据到服务器
     */
    private void sendDataToServer() {

        // The parsed array is used only to test for emptiness; the raw string is what gets sent. A
        // parse failure is printed and treated like an empty result, so "[]" or bad JSON both fall
        // through to the tourist branch.
        String teamDataJson = new SendDataToServiceTask().creatTeamDataJson(context);
        JSONArray team = null;
        try {
            if (!StringUtils.isEmpty(teamDataJson)) {
                team = new JSONArray(teamDataJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (team != null && team.length() > 0) {

            RequestParams params = new RequestParams();
            // The user id comes from shared preferences, with an empty string as the default when
            // none is stored.
            params.addBodyParameter("id", PreferenceHelper.readString(context,
                    Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, ""));
            params.addBodyParameter("groups", teamDataJson);// 团队信息（json格式）

            new SendDataToServiceTask().sendTeamDataToService(context, params);
            LogUtils.i("已执行团次数据发送");
        } else {
            // Tourist data is built and sent only when there is no group data to send, so a single
            // call uploads at most one of the two.
            String touristDataJson = new SendDataToServiceTask().creatTouristDataJson(context);

            JSONArray tourist = null;

            try {
                if (!StringUtils.isEmpty(touristDataJson)) {
                    tourist = new JSONArray(touristDataJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same rule applies here: an empty string, an empty array or unparsable JSON means
            // nothing is sent.
            if (tourist != null && tourist.length() > 0) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("tourists", touristDataJson);// 游客信息（json格式）
                new SendDataToServiceTask().sendTouristDataToService(context, params);
                LogUtils.i("发送游客数据");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE is handled, and resultCode and data are not checked, so the list
        // reloads even when the import screen was cancelled.
        switch (requestCode) {
            case REQUEST_CODE:
                LogUtils.i("收到回执");
                new TouristTask().queryTouristInfo(this, teamId,
                        DialogUtils.getProgressDialog(this), false,  new OnQueryToutistInfoListener() {
                    @Override
                    public void OnQueryToutistInfoSuccess(List<TouristData> touristDatas) {
                        // The count is taken from the query result itself, so the label and
                        // the field match the rows shown.
                        touristCount = touristDatas.size() + "";
                        tv_tourist_count.setText(touristCount);

                        touristListAdapter = new TouristListAdapter(AddTouristActivity.this, touristDatas);
                        lv_tourist.setAdapter(touristListAdapter);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Runs the same steps as btn_finish; super.onBackPressed then finishes this screen as
        // well.
        for (int i = 0; i < 2; i++) {
            AppManager.getInstance().killTopActivity();
        }
        EventBus.getDefault().post(new ChangeTeamEvent());
        sendDataToServer();
        super.onBackPressed();
    }
}
