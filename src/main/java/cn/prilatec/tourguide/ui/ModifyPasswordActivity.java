/*
 * Lets a user set a new password for the phone passed in the intent extras. On completion the
 * trimmed input must be non-empty and the network available; then the phone, the stored old
 * password, the new password and a token derived from the phone go to PasswordTask. Only on
 * success is the stored password replaced, so the next change or re-login sends the value the
 * server last accepted.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.PasswordTask;
import cn.prilatec.tourguide.inter.OperationListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.utils.SystemUtils;

/**
 * <p>Title: ModifyPasswordActivity.java<／p>
 * <p>Description: 修改密码页面<／p>
 */
public class ModifyPasswordActivity extends BaseActivity{

	// 新密码
	@ViewInject(R.id.et_password)
	private EditText et_password;
	
	// 完成按钮
	@ViewInject(R.id.btn_complete)
	private Button btn_complete;
	
	/**
	 * Taken from the intent extras in onCreate; stays null if the activity is started without
	 * extras.
	 */
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		ViewUtils.inject(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			phone = bundle.getString("phone");
		}
	}
	
	@Override
	protected void initView() {
	}
	
	@Override
	protected void initData() {
	}
	
	@OnClick({R.id.btn_complete, R.id.rl_back})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.btn_complete:
			// Input that is only spaces counts as empty and is rejected before any network check.
			if(StringUtils.isEmpty(et_password.getText().toString().trim())){
				CommonTools.DisplayToast(context, "请输入想修改的密码");
				return;
			}
			if(SystemUtils.checkNet(context)){
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", phone);
				// The old password comes from preferences, not from user input, so it is only as
				// current as the last successful login or change.
				params.addBodyParameter("old_password", PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME,
						PreferenceConstants.PASSWORD, ""));
				params.addBodyParameter("new_password", et_password.getText().toString().trim());
				params.addBodyParameter("token", CreateTokenTask.GetToken(phone));
				
				new PasswordTask().modifyPasswordTask(context, params, DialogUtils.getProgressDialog(context, "请稍候..."), new OperationListener() {
					
					@Override
					public void OperationSuccess() {
						// The text is re-read from the field at success time and trimmed the same
						// way as the value that was sent.
						PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.PASSWORD, et_password.getText().toString().trim());
					}	
				});
			}else {
				CommonTools.DisplayToast(context, "未检测到网络连接");
			}
			break;

		default:
			break;
		}
	}
	
}
