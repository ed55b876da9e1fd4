/*
 * Presents the account and password login form. A text watcher on both fields enables the login
 * button by a check on both trimmed values; pressing it validates the account as a phone number or
 * e-mail and the password length, then calls getAppService().login with an ActiveAccountCallback
 * carrying the same values. The screen also toggles password visibility, opens
 * ForgetPasswordActivity, and hides a server-address switch behind rapid taps on the title. When
 * the app id is above zero, the logo is collapsed and the title shows whether RMT login was
 * requested.
 */
package com.quadavik.app.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.ServerConfig;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends AbstractBaseActivity {

    /** 是否使用RMT登录：true-是 */
    public static final String EXTRA_USE_RMT_LOGIN = "extra_use_rmt_login";

    /**
     * Read from EXTRA_USE_RMT_LOGIN in onCreate; it only changes the title, and only when the app
     * id is above zero.
     */
    private boolean useRmtLogin;
    private ImageView userIcon, pwdIcon;
    private AutoCompleteTextView accountInput;
    private EditText passwordInput;
    private ImageView clearIcon, showPwdIcon;
    private Button loginButton;
    private TextView forgetPasswordView;

    /**
     * Last trimmed input, written by the text watcher and by checkInputAndLogin, and sent by
     * login.
     */
    private String account, password;
    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean passwordVisible = false;

    public TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are re-read on every change, whichever one fired, so the button state
            // always reflects both values.
            account = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            loginButton.setEnabled(StringUtils.isNotEmpty(account, password));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            int viewId = v.getId();
            Intent intent;
            if(viewId == R.id.text_forget_password){
                AnalyticsTracker.onEvent(LoginActivity.this, "ForgetPassword");
                intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                // Opens ForgetPasswordActivity with request code 237.
                startActivityForResult(intent, 237);
            } else if (viewId == R.id.button_login) {
                AnalyticsTracker.onEvent(LoginActivity.this, "BtnLoginClick");
                checkInputAndLogin();
            } else if(viewId == R.id.reg_icon_show){
                // Each tap flips the flag, then the icon and input type follow it.
                passwordVisible = !passwordVisible;
                if(passwordVisible){
                    showPwdIcon.setImageResource(R.drawable.reg_pwd_visible);
                    // The visible-password variation shows plain text; the other branch switches
                    // back to masked input.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    showPwdIcon.setImageResource(R.drawable.reg_pwd_gone);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so a focused field gets it put back
                // at the end of its text.
                if(passwordInput.hasFocus()){
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
            }
            NBSEventTraceEngine.onClickEventExit();

        }
    };

    /**
     * 检查输入并登录
     */
    private void checkInputAndLogin() {

        // Fields are re-read here so validation and login use the text at the moment of the click.
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        // Example: "abc" is neither a phone number nor an e-mail, so a centred toast appears and
        // login stops. An empty account skips this check.
        if (StringUtils.isNotEmpty(account) && !TextValidator.isPhoneNumber(account) && !TextValidator.isEmail(account)) {
            Toast toast = Toast.makeText(getMainActivity(),
                    R.string.text_reg_account_is_miss, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (StringUtils.isNotEmpty(password) && password.length() < 6) {
            Toast toast = Toast.makeText(getMainActivity(),
                    R.string.text_reg_password_is_miss, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // Reached only when neither check failed.
            login();
        }

    }

    /**
     * 设置隐藏的服务器切换
     */
    private final void setupHiddenServerSwitch() {

        // Without a title view there is nothing to tap, so the switch is not installed.
        if (getNavigationBarHelper().titleView == null) {
            return;
        }

        getNavigationBarHelper().titleView.setOnClickListener(new View.OnClickListener() {

            // The input and dialog are built on the first qualifying tap and reused on later ones.
            AutoCompleteTextView serverInput;
            AlertDialog dialog;
            /** 连续点击次数 */
            int tapCount = 0;
            // A value of 0 means no run of taps is in progress.
            long lastTapTime = 0;

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The first tap of a run sets the time to now, so the gap below is about zero and
                // it counts as tap 1.
                if (lastTapTime <= 0) {
                    lastTapTime = System.currentTimeMillis();
                }
                // A tap within 2000 ms of the previous one extends the run. Example: 30 taps each
                // under 2 s apart bring tapCount to 30 and open the dialog.
                if (System.currentTimeMillis() - lastTapTime <= 2000) {
                    // 单击次数
                    tapCount++;
                    lastTapTime = System.currentTimeMillis();
                } else {
                    // 重置点击次数
                    tapCount = 0;
                    // A gap over 2000 ms resets the count to 0 without counting this tap, so the
                    // next tap starts a new run at 1.
                    lastTapTime = 0;
                }

                // Once the count reaches 30, each further tap within the window shows the dialog
                // again.
                if (tapCount >= 30) {
                    if (serverInput == null) {
                        // 自定义内容View
                        serverInput = new AutoCompleteTextView(LoginActivity.this);
                        serverInput.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Prefilled with the current server URL, cursor at the end; since the view
                        // is reused, later openings show whatever text was last left in it.
                        serverInput.setText(ServerConfig.serverUrl);
                        serverInput.setSelection(ServerConfig.serverUrl.length());

                        // 自动完成列表
                        List<String> list = new ArrayList<String>();
                        list.add("http://api.server.example");
                        list.add("http://203.0.113.1:18057");
                        list.add("http://203.0.113.2");
                        list.add("http://192.168.254.202:8080/RMT");
                        list.add("http://192.168.254.120:80");
                        list.add("http://api2.server.example:18057");
                        list.add("http://203.0.113.3:8887");
                        list.add("http://192.168.254.218:8080");
                        list.add("http://192.168.254.54:80");
                        list.add("http://203.0.113.4:18057");
                        list.add("http://192.168.254.52:8080");

                        // Offers the fixed list as drop-down suggestions; any other text can still
                        // be typed.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this,
                                android.R.layout.simple_dropdown_item_1line, list);
                        serverInput.setAdapter(adapter);
                    }

                    if (dialog == null) {
                        // 自定义弹出框
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("切换应用IP地址");
                        builder.setView(serverInput); // 自定义alertDialog内容
                        builder.setNegativeButton(R.string.text_cancel, DialogClickListeners.dismissListener);
                        builder.setPositiveButton(R.string.text_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The trimmed text replaces ServerConfig.serverUrl exactly
                                        // as entered, with no check of its form.
                                        ServerConfig.serverUrl = serverInput.getText().toString().trim();
                                        Toast.makeText(LoginActivity.this, "切换地址成功！你现在可以登录测试了~",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // Both the builder and the dialog are made non-cancelable and outside
                        // touches are ignored, so only the two buttons close it.
                        builder.setCancelable(false);
                        dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    }

                    dialog.show();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * 初始化可选择的视图项
     */
    private void initOptionalViews() {

    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * 登录
     */
    public void login() {
        // Sends the account and password fields as last read; checkInputAndLogin refreshes them
        // right before calling this.
        getAppService().login(account, password,new ActiveAccountCallback(this,account,password));
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the navigation bar helper used below can
        // find its views.
        setContentView(R.layout.reg_login);
        super.onCreate(savedInstanceState);

        // 获取是否使用RMT登录
        useRmtLogin = getIntent().getBooleanExtra(EXTRA_USE_RMT_LOGIN, false);
        // 初始化ActionBar
        getNavigationBarHelper().rootView.setBackgroundResource(R.color.white);
        getNavigationBarHelper().titleView.setText(R.string.text_reg_login);
        getNavigationBarHelper().titleView.setTextColor(getResources().getColor(R.color.trend_name_color));
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().updateLayout();
     

        // 初始化UI
        userIcon = (ImageView) findViewById(R.id.reg_icon_user);
        pwdIcon = (ImageView) findViewById(R.id.reg_icon_pwd);
        accountInput = (AutoCompleteTextView) findViewById(R.id.reg_input_account);
        passwordInput = (EditText) findViewById(R.id.reg_input_pwd);
        loginButton = (Button) findViewById(R.id.button_login);
        forgetPasswordView = (TextView) findViewById(R.id.text_forget_password);
        clearIcon = (ImageView) findViewById(R.id.reg_icon_clear);
        showPwdIcon = (ImageView) findViewById(R.id.reg_icon_show);
        
        // 设置监听事件
        showPwdIcon.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        forgetPasswordView.setOnClickListener(clickListener);
        accountInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
        getActivityHelper().setupAccountAutoComplete(accountInput);
        
        // 设置EditText中的小图标
        DialogClickListeners.bindClearButton(accountInput, clearIcon);
        DialogClickListeners.bindInputIcon(accountInput, userIcon, R.drawable.reg_user_no_enter, R.drawable.reg_user_enter, R.drawable.reg_user_finish);
        DialogClickListeners.bindInputIcon(passwordInput, pwdIcon, R.drawable.reg_pwd_no_enter, R.drawable.reg_pwd_enter, R.drawable.reg_pwd_finish);
        
        // Starts disabled because both fields are empty; the text watcher enables it once input
        // passes its check.
        loginButton.setEnabled(false);
        // Runs after the title is set up, since the hidden switch attaches its tap listener to
        // that same title view.
        setupHiddenServerSwitch();

        // 初始化可选择的视图项
        initOptionalViews();
        
        // Any app id above zero collapses the logo by setting its height to 0 and builds the title
        // from the RMT or plain login text followed by app_name_trim.
        if (App20Utils.getCurrentAppId() > 0) {
            View imgLogo = findViewById(R.id.img_logo);
            ViewGroup.LayoutParams params = imgLogo.getLayoutParams();
            params.height = 0;
            imgLogo.setLayoutParams(params);

            // 应用模式，RMT登录特殊处理
            getNavigationBarHelper().titleView
                    .setText((useRmtLogin ? getString(R.string.text_use_rmt_login) : getString(R.string.text_login))
                            + getString(R.string.app_name_trim));
        }
    }

}
