/*
 * Last step of a password reset: it collects a new password twice and sends it to the server. The
 * phone number comes from the "phone" extra set by the verification-code screen. A tap on confirm
 * checks that the password is not empty, is at least six characters long and matches the
 * confirmation. Only then does it post the phone, the password and a token built from the same
 * phone through PasswordTask. The server reply is handled inside that task.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.PasswordTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;

/**
 * 重置密码页面三：设置新密码
 */
public class ResetPasswordThreeActivity extends BaseActivity {

    @ViewInject(R.id.edit_password)
    private EditText edit_password;

    @ViewInject(R.id.edit_again_password)
    private EditText edit_again_password;

    @ViewInject(R.id.btn_sure)
    private Button btn_sure;

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;

    private String phone;

    private String pwd;

    private String againpwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_three);

        // Fills the @ViewInject fields and binds the @OnClick handler from the layout set just
        // above, so it must come after setContentView or the views stay null.
        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the activity is started without extras, phone stays null and is later sent as is.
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

    @OnClick({R.id.rl_back, R.id.btn_sure})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_sure:
                // Both inputs are trimmed before any check, so " 12345 " becomes "12345", has
                // length 5 and is rejected by the length rule below.
                pwd = edit_password.getText().toString().trim();

                againpwd = edit_again_password.getText().toString().trim();

                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(ResetPasswordThreeActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exactly six characters passes; five or fewer shows a toast and stops.
                if (pwd.length() < 6) {
                    Toast.makeText(ResetPasswordThreeActivity.this, "请设置6位数以上的密码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compares the trimmed values, so "abcdef" and "abcdef " count as equal.
                if (!pwd.equals(againpwd)) {
                    Toast.makeText(ResetPasswordThreeActivity.this, "两次输入的密码不同！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //请求参数
                RequestParams params = new RequestParams();
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("password", pwd);
                params.addBodyParameter("token", CreateTokenTask.GetToken(phone));

                // This method neither finishes the activity nor reads the result; that is left to
                // PasswordTask.
                new PasswordTask().resetPasswordTask(context, params, DialogUtils.getProgressDialog(context));
                break;

            default:
                break;
        }
    }
}
