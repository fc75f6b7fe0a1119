/*
 * Collects a guide's name, email and gender and checks that name and email are non-empty and a
 * network is up. It then sends them, with the stored phone number and a token computed from that
 * phone, to CertifiedTask. The task also gets a PersonalData built from the same values and a
 * progress dialog, and handles everything after submission.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.CertifiedTask;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.entity.PersonalData;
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
 * 导游认证页面
 */
public class CertifiedActivity extends BaseActivity {

	// 姓名
	@ViewInject(R.id.et_guide_name)
	private EditText et_guide_name;
	// 性别
	@ViewInject(R.id.rg_gender)
	private RadioGroup rg_gender;
	// 邮箱
	@ViewInject(R.id.et_guide_email)
	private EditText et_guide_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certified);
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick handler from the
		// layout just set, so it must come after setContentView.
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@OnClick({ R.id.rl_back, R.id.btn_apply_certified })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.btn_apply_certified:
			String name = et_guide_name.getText().toString().trim();
			String email = et_guide_email.getText().toString().trim();
			// 男 "1"，女 "0"
			String gender = rg_gender.getCheckedRadioButtonId() == R.id.rb_woman ? "0" : "1";
			// Checks run in the order name, email, network; the first failure shows a toast and
			// returns without sending. Because both fields were trimmed, input made only of spaces
			// counts as empty.
			if (StringUtils.isEmpty(name)) {
				CommonTools.DisplayToast(context, "请填写姓名！");
				return;
			}
			if (StringUtils.isEmpty(email)) {
				CommonTools.DisplayToast(context, "请填写邮箱！");
				return;
			}
			if (!SystemUtils.checkNet(context)) {
				CommonTools.DisplayToast(context, "未检测到网络连接");
				return;
			}
			// If no phone has been stored, the default empty string is sent as the phone and the
			// token is computed from it.
			String phone = PreferenceHelper.readString(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.PHONE, "");
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("token", CreateTokenTask.GetToken(phone));
			params.addBodyParameter("name", name);
			params.addBodyParameter("gender", gender);
			params.addBodyParameter("email", email);
			// PersonalData takes its values in the order name, gender, phone, email, which differs
			// from the order of the request parameters.
			new CertifiedTask().applyCertified(context, params, new PersonalData(name, gender, phone, email),
					DialogUtils.getProgressDialog(context, "正在提交认证..."));
			break;
		default:
			break;
		}
	}

}
