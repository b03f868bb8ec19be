/*
 * With a saved login it goes straight to openMain; otherwise it shows account and password fields
 * and posts them to the login URL. A successful response's user object and accessToken go to
 * coreManager.login. openMain then loads the server config, and only after that starts
 * MainActivity and finishes this screen. Empty fields are rejected locally, and a network error
 * shows a toast without leaving the screen.
 */
package com.sk.weichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 启动界面：已登录直接进入主界面，否则用账号密码登录
 */
public class LoginActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means the login layout is never inflated on this path,
        // so accountEdit and passwordEdit stay null and login must not run.
        if (coreManager.isLogin()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        accountEdit = findViewById(R.id.account_edit);
        passwordEdit = findViewById(R.id.password_edit);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String account = accountEdit.getText().toString().trim();
        // Both values are trimmed, so an input of only spaces counts as empty, and leading or
        // trailing spaces are never sent.
        String password = passwordEdit.getText().toString().trim();
        if (account.isEmpty() || password.isEmpty()) {
            ToastUtils.showToast(mContext, getString(R.string.login_empty_tip));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        HttpUtils.post().url(coreManager.getConfig().loginUrl).params(params).build().execute(new BaseCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onResponse(ObjectResult<JSONObject> result) {
                // When checkSuccess returns false, the user stays on this screen.
                if (Result.checkSuccess(mContext, result)) {
                    // The response data must contain a user object and an accessToken string. Both
                    // are stored by coreManager.login before the main screen opens, so
                    // MainActivity can read the logged-in user.
                    User user = JSON.toJavaObject(result.getData().getJSONObject("user"), User.class);
                    coreManager.login(mContext, user, result.getData().getString("accessToken"));
                    openMain();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    private void openMain() {
        // MainActivity starts only inside this callback, which runs whether config loading
        // succeeds or fails. On success the wallet switch and red-packet limits are already
        // updated when it opens.
        coreManager.loadConfig(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(mContext, MainActivity.class));
                // Finishing removes the login screen, so Back from the main screen does not return
                // to it.
                finish();
            }
        });
    }
}
