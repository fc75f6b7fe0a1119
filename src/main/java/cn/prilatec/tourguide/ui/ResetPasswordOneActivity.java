/*
 * First password-reset step: validates the typed phone number and passes it to
 * ResetPasswordTwoActivity.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.prilatec.tourguide.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.StringUtils;

public class ResetPasswordOneActivity extends BaseActivity {

	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;

	@ViewInject(R.id.edit_phone)
	private EditText edit_phone;

	@ViewInject(R.id.btn_sure)
	private Button btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reset_password_one);
		ViewUtils.inject(this);

		initView();
		initData();

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@OnClick(value = { R.id.btn_sure, R.id.rl_back })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.btn_sure:

			// Empty input is checked before format, so a tap shows at most one toast. Unlike the
			// registration pages, no field shakes.
			if (StringUtils.isEmpty(edit_phone.getText().toString().trim())) {

				Toast.makeText(ResetPasswordOneActivity.this, "手机号不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {

				if (!StringUtils.isPhone(edit_phone.getText().toString().trim())) {
					Toast.makeText(ResetPasswordOneActivity.this, "请填写合法手机号！",
							Toast.LENGTH_SHORT).show();
				} else {

					Bundle bundle = new Bundle();
					// Stored under "phone", a different key from the "registerNum" key used by the
					// registration pages.
					bundle.putString("phone", edit_phone.getText().toString()
							.trim());

					openActivity(ResetPasswordTwoActivity.class, bundle);

				}

			}

			break;
		case R.id.rl_back:
			// Leaves this page without opening the next step.
			finish();
			break;

		default:
			break;
		}

	}

}
