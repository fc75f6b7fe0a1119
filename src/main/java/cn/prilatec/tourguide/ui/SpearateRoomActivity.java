/*
 * Shows a team's tourists in a list, lets the user put selected tourists into rooms, and shows how
 * many single, double and triple rooms exist. initData loads the tourists for the team from the
 * "teamData" extra and fills the list adapter. It then queries room assignment rows and counts
 * distinct group ids for each room type code "0", "1" and "2". The confirm dialog writes a new
 * group id, room number and type onto each selected tourist's SpearateRoomData row in the local
 * xUtils database and then reloads through initData; the reset button also reloads after its
 * update task. Leaving posts an UpdatePlanGroupEvent on EventBus.
 */
package cn.prilatec.tourguide.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.SpearateRoomListAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.engine.SpearateRoomTask;
import cn.prilatec.tourguide.engine.TouristTask;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.UpdatePlanGroupEvent;
import cn.prilatec.tourguide.inter.OnQuerySpearateRoomInfoListener;
import cn.prilatec.tourguide.inter.OnQueryToutistInfoListener;
import cn.prilatec.tourguide.inter.OperationListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 线路--分房详情界面
 */
public class SpearateRoomActivity extends BaseActivity {
    /**
     * Views bound by ViewUtils.inject in onCreate; they are null until that call has run.
     */
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.rl_distribution_room)
    private RelativeLayout rl_distribution_room;
    @ViewInject(R.id.rl_distribution_again)
    private RelativeLayout rl_distribution_again;

    @ViewInject(R.id.tv_start_date)
    private TextView tv_start_date;

    @ViewInject(R.id.route_name)
    private TextView route_name;

    @ViewInject(R.id.tv_single_room_number)
    private TextView tv_single_room_number;

    @ViewInject(R.id.tv_two_room_number)
    private TextView tv_two_room_number;

    @ViewInject(R.id.tv_three_room_number)
    private TextView tv_three_room_number;

    @ViewInject(R.id.lv_spearate_room)
    private ListView lv_spearate_room;

    @ViewInject(R.id.view_no_tourist)
    private View view_no_tourist;


    /**
     * Created by the first non-empty tourist query and reused by later ones; the reset path sets
     * it to null to force a new one. The dialog's confirm handler reads its selected set and its
     * items.
     */
    private SpearateRoomListAdapter spearateRoomListAdapter;

    /**
     * Copy of the last non-empty tourist list. Its emptiness gates both room buttons, and its size
     * bounds the loop that matches adapter items against the selection.
     */
    private List<TouristData> touristDatas;

    /**
     * Read from the "teamData" intent extra; its team id keys every task call and database query
     * here.
     */
    private TeamData teamData;

    /**
     * Room type code picked in the dialog: "0" single, "1" double, "2" triple, the same codes
     * initData counts. It is null until a radio button is checked.
     */
    String roomType ;
    /**
     * Scratch flags for the duplicate-group check in the room count. They are reset for each row
     * before use, so their values between calls carry no meaning.
     */
    boolean isAdd_1 = false;
    boolean isAdd_2 = false;
    boolean isAdd_3 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spearate_room);
        // Must run before initData and initView, which both touch the injected views.
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            teamData = (TeamData) bundle.getSerializable("teamData");
        }
        // initData starts the tourist query before initView creates touristDatas. The result
        // handler clears that list, so it relies on the list existing by the time it runs.
        initData();
        initView();
    }

    @Override
    protected void initView() {
        tv_start_date.setText(teamData.getStartDate());
        route_name.setText(teamData.getRoadName());
        // Starts as a non-null empty list, so the button checks in onClick see no tourists until a
        // query fills it.
        touristDatas = new ArrayList<TouristData>();
    }

    @Override
    protected void initData() {
        // Called again after every change (an adapter operation, a dialog confirm, a reset), so it
        // must cope with an adapter that already exists.
        new TouristTask().queryTouristInfo(this, teamData.getTeamId(), DialogUtils.getProgressDialog(this),
                                           true, new OnQueryToutistInfoListener() {
                @Override
                public void OnQueryToutistInfoSuccess(List<TouristData> touristDatas) {
                    // An empty result only shows the no-tourist view; the field list, the adapter
                    // and the room counts keep their previous values.
                    if (!ListUtils.isEmpty(touristDatas)) {
                        view_no_tourist.setVisibility(View.GONE);
                        LogUtils.i("查询游客数据：" + touristDatas.toString());
                        // The parameter shadows the field, hence the explicit
                        // SpearateRoomActivity.this. The field receives the elements one by one,
                        // while the adapter is given the callback's list itself.
                        SpearateRoomActivity.this.touristDatas.clear();
                        for (TouristData touristData : touristDatas) {
                            SpearateRoomActivity.this.touristDatas.add(touristData);
                        }
                        LogUtils.i("全局游客数据：" + SpearateRoomActivity.this.touristDatas.toString());

                        // On reloads the existing adapter is updated in place, so the ListView
                        // keeps it. The adapter is null only on the first load or after a reset.
                        if (spearateRoomListAdapter != null) {
                            spearateRoomListAdapter.updateTouristInfo(touristDatas);
                        } else {
                            spearateRoomListAdapter = new SpearateRoomListAdapter(SpearateRoomActivity.this, touristDatas,
                                                                                  teamData.getTeamId());
                            spearateRoomListAdapter.setOperationListener(new OperationListener() {
                                @Override
                                public void OperationSuccess() {
                                    // Any operation the adapter reports as successful triggers a
                                    // full reload of the tourists and the room counts.
                                    initData();
                                }
                            });
                            lv_spearate_room.setAdapter(spearateRoomListAdapter);
                        }
                        /**
                         * 查询分房信息
                         */
                        new SpearateRoomTask().queryRoomType(SpearateRoomActivity.this, teamData.getTeamId(),
                                                             new OnQuerySpearateRoomInfoListener() {
                                                                 @Override
                                                                 public void OnQuerySpearateRoomInfoSuccess(
                                                                         List<SpearateRoomData> spearateRoomDatas) {
                                                                     // 单人房
                                                                     // 双人房
                                                                     // 三人房
                                                                     List<SpearateRoomData> roomTypeOneDatas = new ArrayList<SpearateRoomData>();
                                                                     List<SpearateRoomData> roomTypeTwoDatas = new ArrayList<SpearateRoomData>();
                                                                     List<SpearateRoomData> roomTypeThreeDatas = new ArrayList<SpearateRoomData>();
                                                                     // Counts rooms, not people. Each row is one
                                                                     // tourist's assignment, and rows sharing a group id
                                                                     // share a room, so for each type only the first row
                                                                     // of each group id is kept. For example, double-room
                                                                     // rows with group ids 3, 3 and 4 keep two rows, and
                                                                     // tv_two_room_number shows 2.
                                                                     for (SpearateRoomData spearateRoomData : spearateRoomDatas) {
                                                                         String groupId = spearateRoomData.getGroupId();
                                                                         // Reset for each row; a flag ends true only if an
                                                                         // earlier kept row of the same type has this row's
                                                                         // group id.
                                                                         isAdd_1 = false;
                                                                         isAdd_2 = false;
                                                                         isAdd_3 = false;
                                                                         // 0 单人房 1 双人房 2三人房
                                                                         if (spearateRoomData.getRoomType().equals("0")) { // 单人房
                                                                             if (roomTypeOneDatas.size() > 0) {
                                                                                 for (SpearateRoomData roomData : roomTypeOneDatas) {
                                                                                     String oneGroupId = roomData.getGroupId();
                                                                                     // The scan does not stop at a match; the flag only
                                                                                     // has to become true once.
                                                                                     if (groupId.equals(oneGroupId)) {
                                                                                         isAdd_1 = true;
                                                                                     }
                                                                                 }
                                                                                 if (!isAdd_1) {
                                                                                     roomTypeOneDatas.add(spearateRoomData);
                                                                                 }
                                                                             } else {
                                                                                 roomTypeOneDatas.add(spearateRoomData);
                                                                             }
                                                                         } else if (spearateRoomData.getRoomType().equals("1")) { // 双人房
                                                                             if (roomTypeTwoDatas.size() > 0) {
                                                                                 for (SpearateRoomData roomData : roomTypeTwoDatas) {
                                                                                     String twoGroupId = roomData.getGroupId();
                                                                                     if (groupId.equals(twoGroupId)) {
                                                                                         isAdd_2 = true;
                                                                                     }
                                                                                 }
                                                                                 if (!isAdd_2) {
                                                                                     roomTypeTwoDatas.add(spearateRoomData);
                                                                                 }
                                                                             } else {
                                                                                 roomTypeTwoDatas.add(spearateRoomData);
                                                                             }
                                                                         } else if (spearateRoomData.getRoomType().equals("2")) { // 三人房
                                                                             if (roomTypeThreeDatas.size() > 0) {
                                                                                 for (SpearateRoomData roomData : roomTypeThreeDatas) {
                                                                                     String threeGroupId = roomData.getGroupId();
                                                                                     if (groupId.equals(threeGroupId)) {
                                                                                         isAdd_3 = true;
                                                                                     }
                                                                                 }
                                                                                 if (!isAdd_3) {
                                                                                     roomTypeThreeDatas.add(spearateRoomData);
                                                                                 }
                                                                             } else {
                                                                                 roomTypeThreeDatas.add(spearateRoomData);
                                                                             }
                                                                         }
                                                                     }
                                                                     // Each label shows the size of its de-duplicated
                                                                     // list, that is, the number of distinct groups of
                                                                     // that type for the team.
                                                                     tv_single_room_number
                                                                             .setText(String.valueOf(roomTypeOneDatas.size()));
                                                                     tv_two_room_number
                                                                             .setText(String.valueOf(roomTypeTwoDatas.size()));
                                                                     tv_three_room_number
                                                                             .setText(String.valueOf(roomTypeThreeDatas.size()));
                                                                 }
                                                             });
                    } else {
                        // With no tourists, the placeholder view is shown instead.
                        view_no_tourist.setVisibility(View.VISIBLE);
                    }

                }
            });

    }

    /**
     * One handler for the three bars, bound through the xUtils click annotation.
     */
    @OnClick({R.id.rl_back, R.id.rl_distribution_room, R.id.rl_distribution_again})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                // Posted before finish so that subscribers holding plan-group data can refresh
                // after room changes; onBackPressed posts the same event for the system back key.
                EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.SPEARATE_ROOM));
                finish();
                break;
            case R.id.rl_distribution_room:
                // Room assignment works on a selection from the tourist list, so the dialog is not
                // opened while no tourists are loaded.
                if(ListUtils.isEmpty(touristDatas)){
                    ToastUtils.show(context,"暂无游客信息，无法进行分房！");
                }else {
                    showDistributionRoomDialog(this);
                }
                break;
            case R.id.rl_distribution_again:
                if(ListUtils.isEmpty(touristDatas)){
                    ToastUtils.show(context,"暂无游客信息，无法重新分房！");
                }else{
                    /**
                     * 重置数据
                     */
                    new SpearateRoomTask().updateSpearateRoom(this, teamData.getTeamId(), "0", "", DialogUtils.getProgressDialog(this,"正在重置数据..."),new OperationListener() {
                        @Override
                        public void OperationSuccess() {
                            // Clearing the adapter makes the next non-empty tourist query build
                            // and attach a new adapter instead of updating the old one. initData
                            // then reloads the tourists and the room counts.
                            spearateRoomListAdapter = null ;
                            initData() ;
                        }
                    });
                }
                break;
        }
    }

    /**
     * 弹出分房信息确认对话框
     * @param context
     */
    public void showDistributionRoomDialog(final Context context) {
        // The dialog holds a room number box, a room type radio group and a confirm button. The
        // chosen type is kept in the activity field roomType, which the confirm handler reads.
        final Dialog dialog = new Dialog(context, R.style.Mydialog);
        View view = View.inflate(context, R.layout.custom_dialog_spearate, null);
        final EditText et_room_number = (EditText) view.findViewById(R.id.et_room_number);
        RadioGroup rg_room_type = (RadioGroup) view.findViewById(R.id.rg_room_type);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        // Each dialog starts with no type chosen, as its radio group shows.
        roomType = null;
        // Checking a type also writes that type's label into the room number box, replacing
        // whatever was typed there.
        rg_room_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_room_type_one:
                        roomType = "0" ;
                        et_room_number.setText("单人房");
                        break;
                    case R.id.rb_room_type_two:
                        roomType = "1" ;
                        et_room_number.setText("双人房");
                        break;
                    case R.id.rb_room_type_three:
                        roomType = "2" ;
                        et_room_number.setText("三人房");
                        break;
                }
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room number is checked before the type, and both checks must pass before
                // anything is written.
                if (StringUtils.isEmpty(et_room_number.getText().toString().trim())) {
                    CommonTools.DisplayToast(context, "请填写房号！");
                    return;
                } else if(StringUtils.isEmpty(roomType)){
                    CommonTools.DisplayToast(context, "请选择房间类型！");
                    return;
                }else {
                    // Local xUtils database holding the team's SpearateRoomData rows.
                    DbUtils db = DbUtils.create(SpearateRoomActivity.this);
                    // Stays 0 if anything in the block below throws, for example Collections.max
                    // on an empty list when the team has no rows yet.
                    int groupId = 0;
                    try {
                        List<SpearateRoomData> spearateRoomDatas = db.findAll(Selector.from(SpearateRoomData.class).where("teamId", "=",
                                                                                                                        teamData
                                                                                                                                .getTeamId()));
                        List<Integer> groupIds = new ArrayList<Integer>();
                        for (int j = 0; j < spearateRoomDatas.size(); j++) {
                            groupIds.add(Integer.parseInt(spearateRoomDatas.get(j).getGroupId()));
                        }
                        // The new group id is one above the largest existing one; ids 1, 2 and 5
                        // give 6, so no earlier row uses it. Group ids are stored as strings and
                        // parsed here, and a non-numeric one throws, which leaves groupId at 0.
                        groupId = Collections.max(groupIds) + 1; // 新增分组的分组id = 最大的分组id + 1
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The selection is kept by the adapter, and its entries are compared against
                    // adapter items rather than against touristDatas.
                    Set<Object> selectedSet = spearateRoomListAdapter.getSelectedSet();
                    if (selectedSet.size() > 0) {
                        // The index runs over the field list's size, while the item at each index
                        // is read from the adapter.
                        for (int i = 0; i < touristDatas.size(); i++) { // 循环整个列表,将选中的联系人取出来，加到新的分组中
                            Object object = spearateRoomListAdapter.getItem(i);
                            if (selectedSet.contains(object)) {
                                TouristData touristData = (TouristData) object;
                                try {
                                    /**
                                     * 采用update()方法更新数据
                                     */
                                    String touristId = touristData.getTouristId();
                                    // Looks up the selected tourist's existing row by tourist id.
                                    // A DbException for one tourist is printed, and the loop goes
                                    // on with the next.
                                    SpearateRoomData spearateRoomData = db.findFirst(Selector.from(SpearateRoomData.class).where("touristId", "=", touristId));
                                    spearateRoomData.setGroupId(String.valueOf(groupId));
                                    spearateRoomData.setRoomNumber(et_room_number.getText().toString().trim());
                                    spearateRoomData.setRoomType(roomType);
                                    // Every selected tourist gets the same group id, room number
                                    // and type, which makes them a single room in the count done
                                    // by initData.
                                    db.update(spearateRoomData);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The dialog closes only after a non-empty selection; with none it stays
                        // open and a toast is shown.
                        dialog.dismiss();
                        /**
                         * 重新初始化数据
                         */
                        initData();
                    } else {
                        ToastUtils.show(context, "您还没有选选择人员!");
                    }
                }
            }
        });
        // The listeners are attached before the view is set and the dialog shown, so the first
        // radio check already updates roomType.
        dialog.setContentView(view);
        dialog.show();
        // 显示软键盘
        CommonTools.ShowSoftKeyboard(context, et_room_number, 200);
    }

    /**
     * The system back key posts the same update event as the on-screen back bar before the default
     * handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        /**
         * 发送事件，更新【设置分组的数据】
         */
        EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.SPEARATE_ROOM));
        super.onBackPressed();
    }
}
