/*
 * Asks how tourists should be added to a group: by spreadsheet import or by manual input. It reads
 * the group fields and killActivityCount from the caller's extras. The spreadsheet choice forwards
 * teamId and that count to ImportTouristFromXlsActivity. The manual choice shows a dialog whose
 * finish button closes screens and posts GetServerTeamInfoEvent.
 */
package cn.prilatec.tourguide.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.event.GetServerTeamInfoEvent;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class AddTouristTypeActivity extends BaseActivity {

    private String roadName;
    private String startDate;
    private String gatherTime;
    private String gatherLocation;
    private String carNumber;
    private String driverPhone;
    private String teamId;
    /**
     * AddTouristActivity passes 4 here.
     */
    private int killActivityCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike AddTouristActivity, the layout is set before the extras are read; initView is
        // empty, so the order does not matter here.
        setContentView(R.layout.activity_add_tourist_type);
        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            roadName = bundle.getString("roadName");
            startDate = bundle.getString("startDate");
            gatherTime = bundle.getString("gatherTime");
            gatherLocation = bundle.getString("gatherLocation");
            carNumber = bundle.getString("carNumber");
            driverPhone = bundle.getString("driverPhone");
            teamId = bundle.getString("teamId");
            // Defaults to 0 when the key is missing; it is passed on to the import screen, and the
            // manual-input route closes one screen fewer.
            killActivityCount = bundle.getInt("killActivityCount");
        }

        initData();
        initView();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @OnClick({R.id.rl_back, R.id.rl_xls, R.id.rl_manual_input})
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_back:
                this.finish();
                break;
            case R.id.rl_xls:
                bundle.putString("teamId", teamId);
                // The count is forwarded unchanged, because the import screen itself is one of the
                // screens it covers.
                bundle.putInt("killActivityCount", killActivityCount);
                openActivity(ImportTouristFromXlsActivity.class, bundle);
                break;
            case R.id.rl_manual_input:
                View view = View.inflate(context,
                        R.layout.custom_dialog_import, null);
                // Touching outside does not close the dialog, so the user leaves it with its
                // finish button or the back key.
                final Dialog dialog = new Dialog(context, R.style.Mydialog);
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                Button btn_finish = (Button) view.findViewById(R.id.btn_finish);
                btn_finish.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before any screens are closed.
                        dialog.dismiss();

                        // killActivityCount counts the import screen too, which this route does not open.
                        for (int i = 0; i < killActivityCount - 1; i++) {
                            AppManager.getInstance().killTopActivity();
                        }
                        // The event is posted only after the loop has finished closing screens.
                        EventBus.getDefault().post(new GetServerTeamInfoEvent());
                    }
                });

                break;
            default:
                break;
        }
    }
}
