/*
 * Shows a tour team's tourists so the guide can track who has been told where and when to gather.
 * It loads the team's tourist list into a ListView, shows the notification date stored locally,
 * and counts unnotified tourists from the local xUtils database. Three dialogs make changes: one
 * sends a group SMS built from the team's route, date, gather time and location; one adds a
 * tourist by phone number, with a call button and a notified/unnotified choice; and one, opened
 * when a call ends while the add dialog is not showing, rewrites matching tourists' notification
 * flags. The activity registers on EventBus in onCreate and unregisters in onDestroy, receives
 * CallPhoneFinishEvent, and posts UpdatePlanGroupEvent on either exit path.
 */
package cn.prilatec.tourguide.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.NotificationListAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.AddTouristTask;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.SendSMSTask;
import cn.prilatec.tourguide.engine.TouristTask;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.CallPhoneFinishEvent;
import cn.prilatec.tourguide.event.UpdatePlanGroupEvent;
import cn.prilatec.tourguide.inter.OnAddTouristListener;
import cn.prilatec.tourguide.inter.OnQueryToutistInfoListener;
import cn.prilatec.tourguide.inter.OperationListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.FunctionUtils;
import com.ixnofen.common.utils.KeyboardUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.utils.TimeUtils;
import com.ixnofen.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 集合界面
 */
public class NotificationActivity extends BaseActivity {

    /**
     * Kept as a field rather than a local so that two other places can reach it: the call-finished
     * event handler checks whether this dialog is still showing, and the add-success callback
     * dismisses it.
     */
    private Dialog callPhoneAndNotificationDialog;
    @ViewInject(R.id.lv_notification)
    private ListView lv_notification;
    /**
     * Rebuilt on every successful load: each load binds a fresh adapter to the ListView.
     */
    private NotificationListAdapter notificationListAdapter;
    @ViewInject(R.id.tv_start_date)
    private TextView tv_start_date;
    @ViewInject(R.id.route_name)
    private TextView route_name;
    @ViewInject(R.id.rl_sms_group_sends)
    private RelativeLayout rl_sms_group_sends;
    @ViewInject(R.id.rl_add_tourist)
    private RelativeLayout rl_add_tourist;
    /**
     * Arrives under the "teamData" extra. Its team id keys every remote query and database lookup
     * here, and its dates, route name and gather fields fill the header and the SMS text.
     */
    private TeamData teamData;
    /**
     * The SMS dialog reads phone numbers from this list. It starts empty in initView, so a send
     * before the first load returns posts an empty phone array.
     */
    private List<TouristData> touristDatas;
    @ViewInject(R.id.view_no_tourist)
    private View view_no_tourist;
    /**
     * These views are bound from the add-tourist dialog layout each time that dialog is built.
     * setEnableWithCallPhoneDialog dereferences them, so it can only run after
     * showCallPhoneAndNotificationDialog has assigned them.
     */
    RadioGroup rg_notification;
    RadioButton rb_notification;
    RadioButton rb_unnotification;
    TextView tv_notification;
    TextView tv_unnotification;
    EditText et_phone;
    /**
     * The notified choice passed to AddTouristTask on save. Both the text labels and the radio
     * group in the add dialog set it.
     */
    private Boolean isNotification = false;
    @ViewInject(R.id.tv_un_notification_counts)
    private TextView tv_un_notification_counts;
    @ViewInject(R.id.tv_notification_date)
    private TextView tv_notification_date;
    /**
     * The last unnotified count, as a decimal string, written by the background task.
     */
    private String unNotificationCounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Registration comes before loading so that events posted during this activity's life
        // reach onEventMainThread. onDestroy balances it with unregister.
        EventBus.getDefault().register(this);

        // Fills the @ViewInject fields and binds the @OnClick handler. This must come before
        // initData and initView, because both touch those views.
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, teamData stays null, and the next two calls fail when they read its
            // fields.
            teamData = (TeamData) bundle.getSerializable("teamData");
        }
        // The tourist query's callback clears touristDatas, which only initView creates. That
        // callback therefore relies on arriving after initView has run.
        initData();
        initView();
    }

    @Override
    protected void initView() {
        // The header shows the start date and route name exactly as carried on teamData.
        tv_start_date.setText(teamData.getStartDate());
        route_name.setText(teamData.getRoadName());
        touristDatas = new ArrayList<TouristData>();

    }

    /**
     * Starts the remote tourist query and the local unnotified count. The call-phone dialog also
     * calls this again after it rewrites notification flags, so it has to work when run
     * repeatedly.
     */
    @Override
    protected void initData() {
        // 获取游客信息列表
        new TouristTask().queryTouristInfo(NotificationActivity.this, teamData.getTeamId(), DialogUtils.getProgressDialog(this, "正在获取游客信息列表"), true, new OnQueryToutistInfoListener() {

            @Override
            public void OnQueryToutistInfoSuccess(List<TouristData> touristDatas) {

                // An empty or missing result keeps the previous list, adapter and date, and only
                // reveals the no-tourist view.
                if (!ListUtils.isEmpty(touristDatas)) {
                    view_no_tourist.setVisibility(View.GONE);
                    // The field list is refilled in the same order as the result. The SMS sender
                    // indexes into this list.
                    NotificationActivity.this.touristDatas.clear();
                    for (TouristData touristData : touristDatas) {
                        NotificationActivity.this.touristDatas.add(touristData);
                    }
                    if (notificationListAdapter != null) {
                        notificationListAdapter.updateTouristInfo(touristDatas);
                    }
                    // The new adapter takes the callback's own list, while the field holds a
                    // separate copy of the same items.
                    notificationListAdapter = new NotificationListAdapter(NotificationActivity.this, touristDatas, teamData);
                    lv_notification.setAdapter(notificationListAdapter);
                    try {
                        // The date comes from the locally stored TeamData row with the same
                        // teamId, not from the intent's copy, so it shows what the database row
                        // holds. A database error is only logged and leaves the previous date
                        // text.
                        TeamData storedTeamData = DbUtils.create(NotificationActivity.this).findFirst(Selector.from(TeamData.class).where("teamId", "=", teamData.getTeamId()));
                        tv_notification_date.setText(storedTeamData.getNotificationDate());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                } else {
                    view_no_tourist.setVisibility(View.VISIBLE);
                }

            }
        });

        // Runs alongside the remote query and reads only the local database. Its result lands in
        // tv_un_notification_counts whenever it finishes.
        new GetUnNotificationCountsTask().execute();

    }

    /**
     * Dispatches by view id. Back posts UpdatePlanGroupEvent with Constants.NOTIFICATION before
     * finishing, just as onBackPressed does, so both exit paths notify subscribers.
     */
    @OnClick({R.id.rl_back, R.id.rl_add_tourist, R.id.rl_add_tourist, R.id.rl_search, R.id.rl_sms_group_sends})
    public void Click(View view) {

        switch (view.getId()) {
            case R.id.rl_back:
                EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.NOTIFICATION));
                finish();
                break;
            case R.id.rl_search:
                // The search screen receives the team plus an "activityFrom" marker naming this
                // screen.
                Bundle bundle = new Bundle();
                bundle.putString("activityFrom", "notificationActivity");
                bundle.putSerializable("teamData", teamData);
                openActivity(SearchActivity.class, bundle);
                break;
            case R.id.rl_add_tourist:
                showCallPhoneAndNotificationDialog(NotificationActivity.this);
                break;
            case R.id.rl_sms_group_sends:
                showSendSMSDialog(NotificationActivity.this);
                break;
            default:
                break;
        }

    }

    /**
     * 群发短信弹框
     *
     * @param context
     */
    public void showSendSMSDialog(Context context) {
        // Builds a message preview from teamData and the stored guide profile. The real guide name
        // and phone appear only when the certified preference equals "1". Otherwise placeholders
        // fill those spots, and the uncertified panel links to CertifiedActivity.
        final Dialog dialog = new Dialog(context, R.style.Mydialog);

        View view = View.inflate(context, R.layout.custom_dialog_inform_message, null);

        final EditText et_message_content = (EditText) view.findViewById(R.id.et_message_content);
        TextView tv_certified = (TextView) view.findViewById(R.id.tv_certified);
        LinearLayout ll_unCertified = (LinearLayout) view.findViewById(R.id.ll_unCertified);
        LinearLayout ll_certified = (LinearLayout) view.findViewById(R.id.ll_certified);
        Button btn_send_message = (Button) view.findViewById(R.id.btn_send_message);
        KeyboardUtils.InterceptedInputWithEditText(et_message_content);

        // 设置编辑框属性
        et_message_content.setSingleLine(false);
        et_message_content.setHorizontallyScrolling(false);
        // An eight-line wrapping box, so the whole preview fits without horizontal scrolling.
        et_message_content.setLines(8);

        // Parses the start date with the yyyy-MM-dd pattern so getWeek can name its weekday for
        // the preview.
        long startDate = TimeUtils.date2Millis("yyyy-MM-dd", teamData.getStartDate());
        Date date = new Date(startDate);

        String week = getWeek(date);
        String userName = PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USERNAME, "");
        String userPhone = PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.PHONE, "");

        // Any preference value missing reads as "", so an unset certified flag counts as
        // uncertified.
        if (PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_CERTIFIED, "").equals("1")) {
            ll_unCertified.setVisibility(View.GONE);
            ll_certified.setVisibility(View.VISIBLE);
            // The message order is: route, start date, weekday, gather time, gather location, then
            // guide name and phone.
            et_message_content.setText("感谢您参加此次" + teamData.getRoadName() + "行程，旅者团行提醒您，请于" + teamData.getStartDate() + "日," + week + "," + teamData.getGatherTime() + "于" + teamData.getGatherLocation() + "集合，更多信息，您可以联系本次导游：" + userName + "," + userPhone
                    + "。祝您旅途愉快！【旅者团行】");
        } else {
            ll_unCertified.setVisibility(View.VISIBLE);
            ll_certified.setVisibility(View.GONE);
            et_message_content.setText("感谢您参加此次" + teamData.getRoadName() + "行程，旅者团行提醒您，请于" + teamData.getStartDate() + "日," + week + "," + teamData.getGatherTime() + "于" + teamData.getGatherLocation() + "集合，更多信息，您可以联系本次导游：" + "<导游姓名>" + ","
                    + "<导游手机号>" + "。祝您旅途愉快！【旅者团行】");
        }

        tv_certified.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(CertifiedActivity.class);

            }
        });

        // The request is built from teamData fields and the tourist phones; the edit box's text is
        // not read in this handler.
        btn_send_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 群发短信
                JSONArray phone_dataJsonArray = new JSONArray();

                // Each phone is placed at index i, in touristDatas order: three loaded tourists
                // give a three-element array in list order. A JSONException on one entry is logged
                // and the loop goes on.
                for (int i = 0; i < touristDatas.size(); i++) {
                    TouristData touristData = touristDatas.get(i);
                    String phone = touristData.getPhone();
                    try {
                        phone_dataJsonArray.put(i, phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The sender phone comes from preferences, and the token is derived from that same
                // phone by CreateTokenTask.GetToken.
                String phone = PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.PHONE, "");
                RequestParams params = new RequestParams();
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("token", CreateTokenTask.GetToken(phone));
                params.addBodyParameter("name", teamData.getRoadName());
                // Start date and gather time are joined with two spaces into one datetime value.
                params.addBodyParameter("datetime", teamData.getStartDate() + "  " + teamData.getGatherTime());
                params.addBodyParameter("gather_location", teamData.getGatherLocation());
                params.addBodyParameter("phone_data", phone_dataJsonArray.toString());

                // Only the success callback dismisses the SMS dialog; no other path here closes
                // it.
                new SendSMSTask().sendSMS(context, params, DialogUtils.getProgressDialog(context, "正在发送短信..."), new OperationListener() {

                    @Override
                    public void OperationSuccess() {

                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * 拨打电话并且通知 弹框
     *
     * @param context
     */
    public void showCallPhoneAndNotificationDialog(Context context) {
        // Replaced on every open, so the event handler and the save callback always refer to the
        // dialog opened most recently.
        callPhoneAndNotificationDialog = new Dialog(context, R.style.Mydialog);

        // 显示通知和取消通知的对话框
        final View view = View.inflate(context, R.layout.custom_dialog_call_and_inform, null);

        rg_notification = (RadioGroup) view.findViewById(R.id.rg_notification);
        rb_notification = (RadioButton) view.findViewById(R.id.rb_notification);
        rb_unnotification = (RadioButton) view.findViewById(R.id.rb_unnotification);
        tv_notification = (TextView) view.findViewById(R.id.tv_notification);
        tv_unnotification = (TextView) view.findViewById(R.id.tv_unnotification);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        Button btn_call = (Button) view.findViewById(R.id.btn_call);
        Button btn_save = (Button) view.findViewById(R.id.btn_save);
        // Each dialog starts unnotified, as its radio group shows no choice.
        isNotification = false;
        // The radio choices stay disabled until a CallPhoneFinishEvent arrives while this dialog
        // is showing. Saving before that passes false.
        setEnableWithCallPhoneDialog(false);
        // The text labels set the flag directly, separately from the radio group. They respond
        // only once setEnableWithCallPhoneDialog has enabled them.
        tv_notification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isNotification = true;
            }
        });

        tv_unnotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isNotification = false;

            }
        });

        btn_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Input is trimmed first. An empty number gets one toast and a number rejected by
                // StringUtils.isPhone gets another; only a number that passes opens the dialer.
                if (StringUtils.isEmpty(et_phone.getText().toString().trim())) {
                    ToastUtils.show(context, "请填写手机号！");
                } else if (!StringUtils.isPhone(et_phone.getText().toString().trim())) {
                    ToastUtils.show(context, "请填写合法手机号！");
                } else {
                    FunctionUtils.jump2PhoneView(context, et_phone.getText().toString().trim());
                }

            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the trimmed phone and the current flag to AddTouristTask. The callback
                // below runs only when the add succeeds.
                new AddTouristTask().showAddTouristDialog(NotificationActivity.this, teamData.getTeamId(), et_phone.getText().toString().trim(), isNotification, true, new OnAddTouristListener() {

                    @Override
                    public void OnAddTouristSuccess(String touristCount, Boolean isAddFromAddAgain) {

                        // After a successful add, the list is fetched again from the remote query,
                        // copied into the field, rebound to a new adapter, and the stored
                        // notification date is reread.
                        new TouristTask().queryTouristInfo(NotificationActivity.this, teamData.getTeamId(), DialogUtils.getProgressDialog(NotificationActivity.this, "正在获取游客信息列表"), false, new OnQueryToutistInfoListener() {

                            @Override
                            public void OnQueryToutistInfoSuccess(List<TouristData> touristDatas) {
                                if (ListUtils.isEmpty(touristDatas)) {
                                    view_no_tourist.setVisibility(View.VISIBLE);
                                } else {
                                    view_no_tourist.setVisibility(View.GONE);
                                    NotificationActivity.this.touristDatas.clear();
                                    NotificationActivity.this.touristDatas.addAll(touristDatas);
                                    notificationListAdapter = new NotificationListAdapter(NotificationActivity.this, touristDatas, teamData);
                                    lv_notification.setAdapter(notificationListAdapter);

                                    try {
                                        TeamData storedTeamData = DbUtils.create(NotificationActivity.this).findFirst(Selector.from(TeamData.class).where("teamId", "=", teamData.getTeamId()));
                                        tv_notification_date.setText(storedTeamData.getNotificationDate());
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });

                        // Recounts unnotified tourists so the header follows the newly added
                        // tourist.
                        new GetUnNotificationCountsTask().execute();

                        // When isAddFromAddAgain is true, the dialog stays open: the phone box is
                        // cleared and the keyboard reopens for the next entry. Otherwise the
                        // dialog closes if it is still showing.
                        if (!isAddFromAddAgain) {
                            if (callPhoneAndNotificationDialog.isShowing()) {
                                callPhoneAndNotificationDialog.dismiss();
                            }
                        } else {
                            et_phone.setText("");
                            CommonTools.ShowSoftKeyboard(NotificationActivity.this, et_phone, 200);
                        }

                    }
                });

            }
        });
        // Radio selection sets the same flag as the labels. Any id other than the two buttons
        // leaves the flag unchanged.
        rg_notification.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_notification:
                        isNotification = true;
                        break;
                    case R.id.rb_unnotification:
                        isNotification = false;
                        break;

                    default:
                        break;
                }

            }
        });

        // Touching outside does not cancel the dialog, so a stray tap keeps the typed phone and
        // the enabled state.
        callPhoneAndNotificationDialog.setContentView(view);
        callPhoneAndNotificationDialog.setCanceledOnTouchOutside(false);
        callPhoneAndNotificationDialog.show();

        // Raises the keyboard on the phone box after show, passing a delay of 200 to
        // ShowSoftKeyboard.
        CommonTools.ShowSoftKeyboard(this, et_phone, 200);

    }

    /**
     * 只拨打电话弹框
     *
     * @param context
     */
    public void showCallPhoneDialog(Context context) {
        // Each choice runs the same lookup: every TeamTouristData row for this team, then, for
        // each tourist id, the first TouristData whose name starts with
        // Constants.notificationName. The matched rows get the chosen flag and are written back
        // with updateAll, and initData then reloads the list and count.
        final Dialog dialog = new Dialog(context, R.style.Mydialog);

        // 显示通知和取消通知的对话框
        View view = View.inflate(context, R.layout.custom_dialog_call_phone, null);
        // These locals shadow the fields of the same names, so setEnableWithCallPhoneDialog never
        // touches this dialog.
        RadioGroup rg_notification = (RadioGroup) view.findViewById(R.id.rg_notification);
        TextView tv_notification = (TextView) view.findViewById(R.id.tv_notification);
        TextView tv_unnotification = (TextView) view.findViewById(R.id.tv_unnotification);

        tv_notification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    DbUtils dbUtils = DbUtils.create(context);
                    List<TeamTouristData> teamTouristDatas = dbUtils.findAll(Selector.from(TeamTouristData.class).where("teamId", "=", teamData.getTeamId()));
                    List<TouristData> datas = new ArrayList<TouristData>();
                    for (TeamTouristData teamTouristData : teamTouristDatas) {
                        String touristId = teamTouristData.getTouristId();
                        // The "like" operator with a trailing "%" makes this a prefix match on
                        // name. A tourist with no matching row is skipped.
                        TouristData data = dbUtils.findFirst(Selector.from(TouristData.class).where("touristId", "=", touristId).and("name", "like", Constants.notificationName + "%"));
                        if (data != null) {
                            datas.add(data);
                        }
                    }

                    // With no matches, nothing is written and no reload runs, but the dialog still
                    // closes.
                    if (!ListUtils.isEmpty(datas)) {
                        for (TouristData touristData : datas) {
                            touristData.setIsNotification(true);
                        }
                        dbUtils.updateAll(datas);
                        initData();
                    }

                    // A DbException jumps past this dismiss, so the dialog stays open after a
                    // database error.
                    dialog.dismiss();
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        });

        tv_unnotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    DbUtils dbUtils = DbUtils.create(context);
                    List<TeamTouristData> teamTouristDatas = dbUtils.findAll(Selector.from(TeamTouristData.class).where("teamId", "=", teamData.getTeamId()));
                    List<TouristData> datas = new ArrayList<TouristData>();
                    for (TeamTouristData teamTouristData : teamTouristDatas) {
                        String touristId = teamTouristData.getTouristId();
                        TouristData data = dbUtils.findFirst(Selector.from(TouristData.class).where("touristId", "=", touristId).and("name", "like", Constants.notificationName + "%"));
                        if (data != null) {
                            datas.add(data);
                        }
                    }

                    if (!ListUtils.isEmpty(datas)) {
                        for (TouristData touristData : datas) {
                            touristData.setIsNotification(false);
                        }
                        dbUtils.updateAll(datas);
                        initData();
                    }

                    dialog.dismiss();
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        });

        // Selecting a radio button repeats the label lookup, and the chosen id decides which flag
        // is written.
        rg_notification.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    DbUtils dbUtils = DbUtils.create(context);
                    List<TeamTouristData> teamTouristDatas = dbUtils.findAll(Selector.from(TeamTouristData.class).where("teamId", "=", teamData.getTeamId()));
                    List<TouristData> datas = new ArrayList<TouristData>();
                    for (TeamTouristData teamTouristData : teamTouristDatas) {
                        String touristId = teamTouristData.getTouristId();
                        TouristData data = dbUtils.findFirst(Selector.from(TouristData.class).where("touristId", "=", touristId).and("name", "like", Constants.notificationName + "%"));
                        if (data != null) {
                            datas.add(data);
                        }
                    }
                    // Any other id falls to default, which writes nothing but still closes the
                    // dialog.
                    switch (checkedId) {
                        case R.id.rb_notification:
                            if (!ListUtils.isEmpty(datas)) {
                                for (TouristData touristData : datas) {
                                    touristData.setIsNotification(true);
                                }
                                dbUtils.updateAll(datas);
                                initData();
                            }
                            break;
                        case R.id.rb_unnotification:
                            if (!ListUtils.isEmpty(datas)) {
                                for (TouristData touristData : datas) {
                                    touristData.setIsNotification(false);
                                }
                                dbUtils.updateAll(datas);
                                initData();
                            }
                            break;

                        default:
                            break;
                    }

                    dialog.dismiss();
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * EventBus delivers this on the main thread, so it can touch views. With the add dialog
     * showing, its choices are enabled. Otherwise the standalone call dialog opens, using the
     * context field inherited from the base activity.
     */
    public void onEventMainThread(CallPhoneFinishEvent callPhoneFinishEvent) {
        if (callPhoneAndNotificationDialog != null && callPhoneAndNotificationDialog.isShowing()) {
            setEnableWithCallPhoneDialog(true);
        } else {
            showCallPhoneDialog(context);
        }
    }

    /**
     * Enables or disables both radios, their group and both labels together. Labels turn black
     * when enabled and gray when disabled. Requires the add dialog's views to be bound.
     */
    @SuppressLint("ResourceAsColor")
    public void setEnableWithCallPhoneDialog(Boolean enabled) {
        rg_notification.setEnabled(enabled);
        rb_notification.setEnabled(enabled);
        rb_unnotification.setEnabled(enabled);
        tv_notification.setEnabled(enabled);
        tv_unnotification.setEnabled(enabled);

        if (enabled) {
            tv_notification.setTextColor(getResources().getColor(R.color.black));
            tv_unnotification.setTextColor(getResources().getColor(R.color.black));
        } else {
            tv_notification.setTextColor(getResources().getColor(R.color.gray));
            tv_unnotification.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the
     * array from 0. For example, a Wednesday gives 4 - 1 = 3, which is "周三". The calendar comes
     * from Calendar.getInstance, using the default time zone.
     */
    public static String getWeek(Date date) {
        String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return weeks[week_index];
    }

    @Override
    public void onBackPressed() {
        // Posts the same event as the back button in Click before the default back handling
        // finishes the activity.
        EventBus.getDefault().post(new UpdatePlanGroupEvent(Constants.NOTIFICATION));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that no event reaches a destroyed activity's views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Counts, on a background thread, this team's tourists whose stored isNotification flag is
     * false. The result is the count as a string, "0" when the team has no link rows, or null on a
     * database error. onPostExecute then shows it in tv_un_notification_counts on the main thread.
     */
    private class GetUnNotificationCountsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // 获取统计未通知游客的人数

            DbUtils dbUtils = DbUtils.create(NotificationActivity.this);
            List<TouristData> touristDatas = new ArrayList<TouristData>();
            try {
                List<TeamTouristData> teamTouristDatas = dbUtils.findAll(Selector.from(TeamTouristData.class).where("teamId", "=", teamData.getTeamId()));
                if (!ListUtils.isEmpty(teamTouristDatas)) {
                    for (int i = 0; i < teamTouristDatas.size(); i++) {
                        // Looks up each linked tourist by id. Ids with no TouristData row are
                        // skipped and not counted. For example, five links with four rows found,
                        // one of them notified, give "3".
                        TouristData touristData = dbUtils.findFirst(Selector.from(TouristData.class).where("touristId", "=", teamTouristDatas.get(i).getTouristId()));
                        if (touristData != null && touristData.getIsNotification() == false) {
                            touristDatas.add(touristData);
                        }
                    }

                    LogUtils.i("未通知游客集合:" + touristDatas.toString());
                    // Also stored in the field before returning, so the last count stays available
                    // on the activity.
                    unNotificationCounts = touristDatas.size() + "";
                    return unNotificationCounts;
                }
            } catch (DbException e) {
                e.printStackTrace();
                return null;
            }

            return "0";
        }

        @Override
        protected void onPostExecute(String result) {

            tv_un_notification_counts.setText(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
