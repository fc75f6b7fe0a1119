/*
 * Hosts three tabs (main, personal center and record), each showing its own activity, and switches
 * between them from a radio button group. initView builds the tabs and selects main, and onCreate
 * then applies an optional "selectTips" extra: 0 selects personal center, 1 selects main and 2
 * selects record. The activity also registers itself with AppManager.
 */
package cn.prilatec.tourguide.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * <b>项目名：</b>导游手册<br>
 * <b>功能：</b>应用程序主Activity<br>
 */
public class HomeActivity extends TabActivity {
	public static final String TAG = HomeActivity.class.getSimpleName();
	private TabHost mTabHost;
	
	@ViewInject(R.id.home_radio_button_group)
	private RadioGroup mTabButtonGroup;
	@ViewInject(R.id.home_tab_main)
	private RadioButton home_tab_main;
	@ViewInject(R.id.home_tab_personal_center)
	private RadioButton home_tab_personal_center;
	@ViewInject(R.id.home_tab_record)
	private RadioButton home_tab_record;

	/**
	 * Each tag names a tab spec and is also its indicator label; the radio listener and the
	 * start-tab switch find tabs by these strings.
	 */
	public static final String TAB_MAIN = "MAIN_ACTIVITY";
	public static final String TAB_PERSONAL_CENTER = "PERSONAL_CENTER_ACTIVITY";
	public static final String TAB_RECORD = "RECORD_ACTIVITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_home);
		ViewUtils.inject(this);
		initView();
		
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			String selectTips = bundle.getString("selectTips");
			// The extra must hold a decimal string; any number other than 0, 1 or 2 keeps the main
			// tab chosen in initView. Checking a button also fires the change listener, which
			// selects the same tab again.
			switch ( Integer.parseInt(selectTips)) {
			case 0:
				mTabHost.setCurrentTabByTag(TAB_PERSONAL_CENTER);
				home_tab_personal_center.setChecked(true);
				break;
			case 1:
				mTabHost.setCurrentTabByTag(TAB_MAIN);
				home_tab_main.setChecked(true);
				break;
			case 2:
				mTabHost.setCurrentTabByTag(TAB_RECORD);
				home_tab_record.setChecked(true);
				break;

			default:
				break;
			}
		}

	}
	
   
    @Override
	protected void onResume() {
    	super.onResume();
		
	}

	private void initView() {
        mTabHost = getTabHost();
        Intent i_personal_center = new Intent(this, PersonalCenterActivity.class);
        Intent i_main = new Intent(this, MainActivity.class);
        Intent i_record = new Intent(this, RecordActivity.class);

        // Tabs are added in the order main, personal center, record, but all selection goes by
        // tag, so this order does not affect which tab is shown.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN).setIndicator(TAB_MAIN).setContent(i_main));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_PERSONAL_CENTER).setIndicator(TAB_PERSONAL_CENTER).setContent(i_personal_center));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_RECORD).setIndicator(TAB_RECORD).setContent(i_record));
		
		mTabHost.setCurrentTabByTag(TAB_MAIN);
        // The user picks a tab through the radio buttons, so each button id maps to one tab tag;
        // other ids are ignored.
        mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
					case R.id.home_tab_personal_center:
					    mTabHost.setCurrentTabByTag(TAB_PERSONAL_CENTER);
					    break;
					case R.id.home_tab_main:
					    mTabHost.setCurrentTabByTag(TAB_MAIN);
					    break;
					case R.id.home_tab_record:
					    mTabHost.setCurrentTabByTag(TAB_RECORD);
					    break;
                }
            }
        });

	}	

}
