/*
 * Second registration step: shows the phone number, checks the typed SMS code against the value
 * received from the previous step, and lets the user request a new code after a 30-second
 * countdown. A java.util.Timer ticks on a background thread, decrements secondsLeft and posts each
 * value to iHandler. iHandler updates the resend button on the main thread and closes the timer
 * when the count reaches zero. A resend restarts the countdown, and once its request succeeds it
 * replaces salt with the new value. Back navigation closes two activities from the AppManager
 * stack.
 */
package cn.prilatec.tourguide.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.DynamicTask;
import cn.prilatec.tourguide.inter.OnGetDynamicSuccessListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixnofen.common.utils.DialogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 注册第二个页面
 */
public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener
{

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.et_input_dynamic)
    private EditText et_input_dynamic;
    @ViewInject(R.id.btn_register_two_next)
    private Button btn_register_two_next;
    @ViewInject(R.id.btn_resent_dynamic)
    private Button btn_resent_dynamic;
    @ViewInject(R.id.tv_show_phone_number)
    private TextView tv_show_phone_number;

    // 接收到的手机号码
    private String registerNum;
    // 验证码
    private String salt;
    /**
     * timer and timerTask are non-null only while a countdown runs. startTimer treats timerTask as
     * the running flag, and closeTimer clears both.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * @description 通过Handler将结果通知给UI主线程
     */
    @SuppressLint("HandlerLeak")
    private Handler iHandler = new Handler()
    {

        // Runs on the main thread that created the handler, so it can touch views that the timer
        // thread must not.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 设置timer的计时，/s
                case Constants.EXECUTE_LOADING:
                    // Every tick shows its count, so 0 briefly appears before the EXECUTE_FINISH
                    // message replaces the label.
                    btn_resent_dynamic.setText(msg.arg1 + "秒后重新获取");

                    // Trace: the first tick, 100 ms after start, sends 29. The 30th tick, about
                    // 29.1 s after start, sends 0 and ends the countdown.
                    if (msg.arg1 == 0)
                    {
                        // closeTimer resets secondsLeft to 30 and queues EXECUTE_FINISH, so the
                        // next countdown again starts from 29.
                        closeTimer();
                        // Re-enables resending once the countdown ends, undoing the grey,
                        // unclickable state set in initData or on resend.
                        btn_resent_dynamic.setTextColor(Color.rgb(0, 140, 239));
                        btn_resent_dynamic.setClickable(true);
                    }
                    break;
                // 设置timer的标题描述
                case Constants.EXECUTE_FINISH:
                    btn_resent_dynamic.setText(" 重新获得验证码");
                    break;

            }
            super.handleMessage(msg);
        }

    };
    /**
     * Written by the timer thread, which decrements it, and by closeTimer on the main thread,
     * which resets it. The value 30 sets the countdown length.
     */
    private int secondsLeft = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // Taken from the extras RegisterOneActivity puts under the same keys.
            registerNum = bundle.getString("registerNum");
            salt = bundle.getString("salt");
        }
        setContentView(R.layout.activity_register_two);
        ViewUtils.inject(this);
        // setOnClickListener makes the button clickable again, so the listeners come first
        initView();
        initData();
    }

    @Override
    protected void initView()
    {
        btn_resent_dynamic.setOnClickListener(this);
        btn_register_two_next.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        
        tv_show_phone_number.setText("我们已给你的手机" + registerNum + "发送了一条验证短信");
    }

    @Override
    protected void initData()
    {

        // 默认设置重新获取按钮灰色
        btn_resent_dynamic.setClickable(false);
        // Grey marks the resend button as disabled until the first countdown ends.
        btn_resent_dynamic.setTextColor(Color.rgb(136, 136, 136));

        startTimer();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_back:
                // Two killTopActivity calls: one for this page and one for RegisterOneActivity
                // beneath it in the chain.
                for (int i = 0; i < 2; i++)
                {
                    AppManager.getInstance().killTopActivity();
                }
                break;

            case R.id.btn_resent_dynamic:
                // 重新获取短信验证码
                btn_resent_dynamic.setClickable(false);
                btn_resent_dynamic.setTextColor(Color.rgb(136, 136, 136));
                // The countdown restarts before the request, so it runs even if the request fails.
                startTimer();

                RequestParams params = new RequestParams();

                params.addBodyParameter("phone", registerNum);
                params.addBodyParameter("token", CreateTokenTask.GetToken(registerNum));

                new DynamicTask().getDynamic(this, params, DialogUtils.getProgressDialog(this), new OnGetDynamicSuccessListener()
                {

                    @Override
                    public void OnGetDynamicSuccess(String salt)
                    {
                        // Only the newest value is kept, so once this request succeeds the
                        // previously sent code no longer matches.
                        RegisterTwoActivity.this.salt = salt;
                    }
                });

                break;

            case R.id.btn_register_two_next:
                final String dynamic = et_input_dynamic.getText().toString().trim();

                if (TextUtils.isEmpty(dynamic))
                {
                    CommonTools.DisplayToast(this,"验证码不能为空！");
                    CommonTools.setShakeAnimation(et_input_dynamic);
                }
                else
                {
                    // The trimmed input must equal salt exactly; typing " 1234 " matches a salt of
                    // "1234".
                    if (!salt.equals(dynamic))
                    {
                        CommonTools.DisplayToast(this,"您输入的验证码有误，请重新输入！");
                    }
                    else
                    {
                    	// RegisterThreeActivity receives only the phone number; the code is not
                    	// passed on.
                    	Bundle bundle = new Bundle();
                        bundle.putString("registerNum",registerNum);
                        openActivity(RegisterThreeActivity.class, bundle);
                    }
                }
                break;
        }
    }

    /**
     * @description 开启一个timer开始计数，已有timer时不重复开启
     */
    private void startTimer()
    {
        // While a countdown runs, timerTask is non-null, so a second call does nothing and
        // secondsLeft is not decremented twice per second.
        if (timerTask == null)
        {
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.what = Constants.EXECUTE_LOADING;
                    msg.arg1 = --secondsLeft;
                    iHandler.sendMessage(msg);
                }
            };

            timer = new Timer();
            // First tick after 100 ms, then one every 1000 ms.
            timer.schedule(timerTask, 100, 1000);
        }
    }

    /**
     * @description 关闭timer
     */
    private void closeTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            // Cleared so startTimer builds a new Timer next time, because a cancelled Timer cannot
            // be scheduled again.
            timer = null;
        }

        if (timerTask != null)
        {
            timerTask = null;
        }
        secondsLeft = 30;
        // EXECUTE_FINISH replaces the zero-second label with the resend prompt text.
        iHandler.sendEmptyMessage(Constants.EXECUTE_FINISH);
    }
    
    @Override
    public void onBackPressed()
    {
        // Same two-page exit as rl_back. super is not called, so the default finish does not also
        // run.
        for (int i = 0; i < 2; i++)
        {
            AppManager.getInstance().killTopActivity();
        }
    }
    
}
