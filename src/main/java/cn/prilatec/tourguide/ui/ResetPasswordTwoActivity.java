/*
 * Middle step of a password reset: it checks a verification code before moving on. Tapping
 * get-code posts the phone and a token built from it through DynamicTask. The listener stores the
 * returned value in salt. Tapping confirm compares the typed code with salt on the device; no
 * request is made at that point. On a match it opens ResetPasswordThreeActivity with the same
 * "phone" extra. Salt is the only state the two buttons share, so confirm is refused until a code
 * request has reported success.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.DynamicTask;
import cn.prilatec.tourguide.inter.OnGetDynamicSuccessListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.StringUtils;

/**
 * 重置密码页面：验证码校验
 */
public class ResetPasswordTwoActivity extends BaseActivity {

    @ViewInject(R.id.edit_dynamic)
    private EditText edit_dynamic;

    @ViewInject(R.id.btn_get_dynamic)
    private Button btn_get_dynamic;

    @ViewInject(R.id.btn_sure)
    private Button btn_sure;

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;

    /**
     * Value handed back by the most recent successful code request; it is null until then. Each
     * new request replaces it, so only the latest code is accepted.
     */
    private String salt;
    private String dynamic;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_two);

        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
        }

        initView();

        initData();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.rl_back, R.id.btn_sure, R.id.btn_get_dynamic})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_sure:
                dynamic = edit_dynamic.getText().toString().trim();
                // This check comes first so that a missing request gets its own message, and salt
                // is known to be non-null before equals is called on it.
                if (StringUtils.isEmpty(salt)) {
                    Toast.makeText(ResetPasswordTwoActivity.this, "请发送验证码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(dynamic)) {
                    Toast.makeText(ResetPasswordTwoActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exact, case-sensitive match of the trimmed input against salt; salt itself is
                // not trimmed.
                if (!salt.equals(dynamic)) {
                    Toast.makeText(ResetPasswordTwoActivity.this, "验证码不正确！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //下一步
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                // Passes the phone on because the third step sends it together with the new
                // password.
                openActivity(ResetPasswordThreeActivity.class, bundle);
                break;
            case R.id.btn_get_dynamic:
                RequestParams params = new RequestParams();
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("token", CreateTokenTask.GetToken(phone));

                // Salt changes only when this listener is called. Until then, a confirm tap still
                // sees the old value, or null.
                new DynamicTask().getDynamicForResetPassword(context, params, DialogUtils.getProgressDialog(context), new OnGetDynamicSuccessListener() {
                    @Override
                    public void OnGetDynamicSuccess(String newSalt) {
                        salt = newSalt;
                    }
                });
                break;
        }
    }

}
