/*
 * Checks the pay password inputs before any request: in edit mode the old password and, always,
 * the new one must be exactly six digits, and the confirmation must equal the new one. A form that
 * passes shows a progress dialog and calls changePayPassword or setPayPassword with one shared
 * callback. That callback wraps the result in an ApiResponse and posts itself to mHandler. There,
 * success sets RESULT_OK and finishes, and failure shows the response's error.
 */
package main.com.jiutong.order_lib.activity.mywallet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import org.json.JSONObject;

/**
 * 设置或修改支付密码 (6 位数字). extra "is_edit" 为 true 时是修改, 需先输入原支付密码.
 */
public class PasswordActivity extends AbstractBaseActivity {

    private boolean isEdit;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.order_pay_password);
        super.onCreate(savedInstanceState);
        // Read once at creation; it decides the old-password field, the title and which service
        // call a save makes.
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        oldPasswordInput = (EditText) findViewById(R.id.input_old_pay_password);
        newPasswordInput = (EditText) findViewById(R.id.input_new_pay_password);
        confirmPasswordInput = (EditText) findViewById(R.id.input_confirm_pay_password);
        // When setting a first password the old field is hidden and its content is not checked.
        oldPasswordInput.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_save_pay_password).setOnClickListener(saveClickListener);

        getNavigationBarHelper().titleText.setText(isEdit ? R.string.lay_button_change_paypassword
                : R.string.screens_set_pay_password);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String oldPassword = oldPasswordInput.getText().toString();
            final String newPassword = newPasswordInput.getText().toString();
            // Checks stop at the first failure with one toast, and both six-digit rule failures
            // show the same message.
            if (isEdit && !isPayPassword(oldPassword)) {
                getActivityHelper().showToast(R.string.screens_pay_password_rule);
                return;
            }
            if (!isPayPassword(newPassword)) {
                getActivityHelper().showToast(R.string.screens_pay_password_rule);
                return;
            }
            if (!newPassword.equals(confirmPasswordInput.getText().toString())) {
                getActivityHelper().showToast(R.string.screens_pay_password_not_same);
                return;
            }
            getActivityHelper().showProgressDialog();
            if (isEdit) {
                getAppService().changePayPassword(oldPassword, newPassword, saveCallback);
            } else {
                getAppService().setPayPassword(newPassword, saveCallback);
            }
        }
    };

    /**
     * One callback instance serves every save; each result overwrites response before the posted
     * run reads it.
     */
    private final JsonCallback<Object> saveCallback = new JsonCallback<Object>() {

        private ApiResponse response;

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            // Accepts a ready ApiResponse or wraps the result as a JSONObject; other results are
            // cast to JSONObject.
            response = result instanceof ApiResponse ? (ApiResponse) result : new ApiResponse((JSONObject) result);
            // The callback posts itself so run handles the dialog and the outcome on the thread
            // mHandler serves.
            mHandler.post(this);
        }

        @Override
        public void onError(Exception e) {
            // Errors dismiss the dialog and report directly, not through the handler, and the form
            // stays open for another try.
            getActivityHelper().dismissProgressDialog();
            getActivityHelper().showError(e);
        }

        @Override
        public void run() {
            getActivityHelper().dismissProgressDialog();
            if (response.isSuccess()) {
                getActivityHelper().showToast(R.string.screens_pay_password_saved);
                // RESULT_OK tells the starting activity that the password was set or changed.
                setResult(RESULT_OK);
                finish();
            } else {
                getActivityHelper().showResponseError(response, R.string.screens_pay_password_save_failed);
            }
        }
    };

    /** 支付密码为 6 位数字. */
    static boolean isPayPassword(String password) {
        // matches needs the whole string to fit, so "123456" passes while "12345" and "1234567"
        // fail; \d covers the ASCII digits 0 to 9.
        return password != null && password.matches("\\d{6}");
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
