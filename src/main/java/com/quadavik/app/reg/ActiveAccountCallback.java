/*
 * Handles the server reply to an account login. It shows a progress dialog at start and dismisses
 * it in both finish and error. UI work is posted through the activity's handler. A success starts
 * the login services and data sync, then opens either the profile-completion page or the main
 * page. A reply that reports an inactive account saves the credentials and opens the email
 * activation page. Any other failure shows the server message as a centred toast. The protected
 * hooks let LoginCallback change the inactive and unbound cases.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.quadavik.MainActivity;
import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;

import org.json.JSONObject;

/**
 * 账号登录（或邮箱账号激活后的检查登录）的回调。服务层在成功时已更新并保存了当前用户；
 * 这里负责界面：成功则结束登录步骤的各页面并进入主页（资料未填时先去完善资料）；
 * 账号未激活（Result.active 为 false）则进入邮箱激活页；其它失败提示 Tips。
 */
public class ActiveAccountCallback extends JsonCallback<JSONObject> {

    protected final AbstractBaseActivity activity;
    protected final String account;
    protected final String password;

    public ActiveAccountCallback(AbstractBaseActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onStart() {
        // Every path below dismisses this dialog, including errors.
        activity.getActivityHelper().showProgressDialog(R.string.text_loading);
    }

    @Override
    public void onFinish(JSONObject result, ResponseInfo info) throws Exception {
        // A reply that is already an ApiResponse is reused, and anything else is wrapped.
        final ApiResponse response = result instanceof ApiResponse ? (ApiResponse) result : new ApiResponse(result);
        activity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.getActivityHelper().dismissProgressDialog();
                // Success is checked first. The has check matters because optBoolean returns false
                // for a missing key, so without it every failure would be treated as an inactive
                // account.
                if (response.isSuccess()) {
                    onLoginSuccess(response);
                } else if (response.data.has("active") && !response.data.optBoolean("active")) {
                    onAccountInactive(response);
                } else {
                    showTips(response.message);
                }
            }
        });
    }

    @Override
    public void onError(Exception e) {
        activity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.getActivityHelper().dismissProgressDialog();
            }
        });
        // Unlike the dismissal, exception handling runs directly on the calling thread.
        activity.getActivityHelper().handleException(e);
    }

    /** 已登录：资料未填姓名时先去完善资料，否则进入主页 */
    protected void onLoginSuccess(ApiResponse response) {
        // Services and sync start before the next page opens.
        activity.getActivityHelper().startLoginServices();
        activity.getActivityHelper().startDataSync();
        Intent intent;
        String name = activity.getCurrentUser().chineseName;
        // A null or blank name, such as "  ", sends the user to complete the profile first.
        if (name == null || name.trim().length() == 0) {
            intent = new Intent(activity, ImproveRegistUserInfoActivity.class);
        } else {
            intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP brings back an existing main page and removes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        // The other login-step pages are closed before this one finishes, so Back does not return
        // to them.
        activity.recycleLoginStep();
        activity.finish();
    }

    /** 邮箱账号尚未激活：记下账号密码，进入激活页（已在激活页时只提示） */
    protected void onAccountInactive(ApiResponse response) {
        // The account and password are persisted on the current user before the activation page
        // opens.
        activity.getCurrentUser().account = account;
        activity.getCurrentUser().password = password;
        activity.getCurrentUser().save();
        // When already on the activation page, only the message is shown, so a second copy of the
        // page is not stacked.
        if (activity instanceof ActiveEmailAcountActivity) {
            showTips(response.message);
        } else {
            activity.startActivity(new Intent(activity, ActiveEmailAcountActivity.class));
        }
    }

    protected void showTips(String tips) {
        // A null or empty message shows nothing.
        if (tips != null && tips.length() > 0) {
            Toast toast = Toast.makeText(activity, tips, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
