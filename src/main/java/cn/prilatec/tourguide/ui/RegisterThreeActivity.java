/*
 * Final registration step: takes a password typed twice and submits it with the phone number
 * received from the previous page. Checks run in order: empty password, then empty confirmation,
 * then mismatch. Only when all three pass are the phone, password and a phone-derived token sent
 * through RegisterTask, which also receives the number and password. Back navigation, by button or
 * system key, closes three activities from the AppManager stack instead of just this one.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.RegisterTask;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.StringUtils;

/**
 * @description 注册第三个页面
 */
public class RegisterThreeActivity extends BaseActivity
{
    @ViewInject(R.id.et_set_pwd)
    private EditText et_set_pwd;
    @ViewInject(R.id.et_sure_pwd)
    private EditText et_sure_pwd;
    @ViewInject(R.id.btn_complete_register)
    private Button btn_complete_register;
    /**
     * Read from the intent's "registerNum" extra and null when no extras arrive.
     */
    private String registerNum;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            registerNum = bundle.getString("registerNum");
        }

        setContentView(R.layout.activity_register_three);
        ViewUtils.inject(this);
        initView();
        initData();
    }

    @Override
    protected void initView()
    {

    }

    @Override
    protected void initData()
    {

    }

    @OnClick({ R.id.btn_complete_register, R.id.rl_back })
    public void onclick(View view)
    {
        if (view.getId() == R.id.btn_complete_register)
        {
            // Both entries are trimmed, so two entries that differ only by surrounding spaces
            // count as equal, and those spaces are never submitted.
            final String password = et_set_pwd.getText().toString().trim();
            String repeat_password = et_sure_pwd.getText().toString().trim();

            if (StringUtils.isEmpty(password))
            {
                CommonTools.DisplayToast(this, "密码不能为空");
                CommonTools.setShakeAnimation(et_set_pwd);
            }
            else if (StringUtils.isEmpty(repeat_password))
            {
                CommonTools.DisplayToast(this, "请再次输入密码");
                CommonTools.setShakeAnimation(et_sure_pwd);
            }
            else
            {
                if (!password.equals(repeat_password))
                {
                    // Both fields shake because the code cannot tell which entry is the wrong one.
                    CommonTools.DisplayToast(this, "两次输入密码不一致");
                    CommonTools.setShakeAnimation(et_set_pwd);
                    CommonTools.setShakeAnimation(et_sure_pwd);
                }
                else
                {
                    RequestParams params = new RequestParams();

                    params.addBodyParameter("phone", registerNum);
                    params.addBodyParameter("password", password);
                    // Built from registerNum, the same way as in the earlier registration step.
                    params.addBodyParameter("token", CreateTokenTask.GetToken(registerNum));

                    // The progress dialog and the outcome are handled by RegisterTask; this
                    // activity does nothing further after the call.
                    new RegisterTask().doRegister(this, params, registerNum, password, DialogUtils.getProgressDialog(this));
                }
            }
        }
        else if (view.getId() == R.id.rl_back)
        {
            // One killTopActivity call per page in the chain RegisterOneActivity →
            // RegisterTwoActivity → this page. The count must change if a step is added or
            // removed.
            for (int i = 0; i < 3; i++)
            {
                AppManager.getInstance().killTopActivity();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The system back key uses the same three-page exit as the back button. super is not
        // called, so the default single finish does not run.
        for (int i = 0; i < 3; i++)
        {
            AppManager.getInstance().killTopActivity();
        }
    }

}
