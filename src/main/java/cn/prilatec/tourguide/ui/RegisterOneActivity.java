/*
 * First registration step: checks the entered phone number and requests an SMS verification code
 * for it. On success it opens RegisterTwoActivity with the number and the returned value under
 * "salt". Validation runs in a fixed order, empty input first and then phone format. Each failure
 * shows a toast and shakes the field without sending anything.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.DynamicTask;
import cn.prilatec.tourguide.inter.OnGetDynamicSuccessListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.StringUtils;

/**
 * @description 注册第一个页面
 */
public class RegisterOneActivity extends BaseActivity
{
    @ViewInject(R.id.et_input_phone_number)
    private EditText et_input_phone_number;
    @ViewInject(R.id.btn_register_one_next)
    private Button btn_register_one_next;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_one);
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

    @OnClick({R.id.btn_register_one_next, R.id.rl_back })
    public void onclick(View view)
    {
        if (view.getId() == R.id.btn_register_one_next)
        {
            // Trimmed before validation, so surrounding spaces never reach the request. It is
            // final so the success callback can pass it on.
            final String registerNum = et_input_phone_number.getText().toString().trim();

            if (StringUtils.isEmpty(registerNum))
            {
                CommonTools.DisplayToast(this, "手机号不能为空");
                CommonTools.setShakeAnimation(et_input_phone_number);
            }
            else
            {
                if (!StringUtils.isPhone(registerNum))
                {
                    CommonTools.DisplayToast(this, "请输入合法的手机号");
                    CommonTools.setShakeAnimation(et_input_phone_number);
                }
                else
                {
                    // 获取短信验证码
                    RequestParams params = new RequestParams();

                    params.addBodyParameter("phone", registerNum);
                    // The token is derived from the same phone number, so both parameters must
                    // come from registerNum.
                    params.addBodyParameter("token", CreateTokenTask.GetToken(registerNum));

                    // RegisterTwoActivity opens only from this success callback, and no failure
                    // case is handled in this listener.
                    new DynamicTask().getDynamic(this, params, DialogUtils.getProgressDialog(this), new OnGetDynamicSuccessListener()
                    {

                        @Override
                        public void OnGetDynamicSuccess(String salt)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("registerNum", registerNum);
                            // RegisterTwoActivity compares the code the user types against this
                            // value.
                            bundle.putString("salt", salt);
                            openActivity(RegisterTwoActivity.class, bundle);
                        }
                    });
                }
            }
        }
        else if (view.getId() == R.id.rl_back)
        {
            finish();
        }
    }
}
