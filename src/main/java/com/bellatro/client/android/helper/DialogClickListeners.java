/*
 * Per-page helper that gathers one activity's UI chores: a single reusable progress dialog, toasts
 * and message dialogs, keyboard control, input-field wiring, pickers, camera and gallery requests,
 * account calls and many shared click listeners. Listeners mostly read their target from view tags
 * first, then from same-named fields of the clicked row object through reflection. They open
 * screens with mainActivity as the Intent context and currentActivity as the starter. UI work from
 * callbacks goes through runOnUi, so callers on any thread can use it. Many public members are
 * aliases of one instance or method.
 */
package com.bellatro.client.android.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.FeedbackActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.MeetingCheckinUserListActivity;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.WebContentActivity;
import com.quadavik.app.me.vip.VipInfoActivity;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.app.purchase.bid.MyReceiveBidDetailActivity;
import com.quadavik.app.reg.LoginActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 页面的 "activity helper"：加载框、提示、键盘、拍照选图，以及各列表、按钮共用的点击监听。
 * 由 {@link AbstractBaseActivity} 为每个页面创建一个。
 * <p>
 * 点击监听从被点控件的 tag（R.id.tag_user_uid、R.id.tag_id、R.id.tag_tel、R.id.tag_link 等）读取目标；
 * 列表项点击则从该项的数据对象读取同名字段。
 */
public class DialogClickListeners extends ActivityHelper {

    // ------------------------------------------------------------------ 通用对话框按钮

    /** 关闭对话框 */
    public static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The null check lets code call this listener directly with a null dialog without
            // failing.
            if (dialog != null)
                dialog.dismiss();
        }
    };
    /**
     * Every name from here down to DEFAULT_LISTENER refers to the same DISMISS object, so any of
     * them only closes the dialog.
     */
    public static final DialogInterface.OnClickListener DISMISS_LISTENER = DISMISS;
    public static final DialogInterface.OnClickListener DISMISS_DIALOG_LISTENER = DISMISS;
    public static final DialogInterface.OnClickListener dismiss = DISMISS;
    public static final DialogInterface.OnClickListener dismissListener = DISMISS;
    public static final DialogInterface.OnClickListener dismissClickListener = DISMISS;
    public static final DialogInterface.OnClickListener CANCEL = DISMISS;
    public static final DialogInterface.OnClickListener CANCEL_LISTENER = DISMISS;
    public static final DialogInterface.OnClickListener CANCEL_CLICK_LISTENER = DISMISS;
    public static final DialogInterface.OnClickListener BUTTON_CANCEL = DISMISS;
    public static final DialogInterface.OnClickListener cancel = DISMISS;
    public static final DialogInterface.OnClickListener cancelListener = DISMISS;
    public static final DialogInterface.OnClickListener cancelClickListener = DISMISS;
    public static final DialogInterface.OnClickListener OK = DISMISS;
    public static final DialogInterface.OnClickListener OK_LISTENER = DISMISS;
    public static final DialogInterface.OnClickListener OK_CLICK_LISTENER = DISMISS;
    public static final DialogInterface.OnClickListener okListener = DISMISS;
    public static final DialogInterface.OnClickListener okClickListener = DISMISS;
    public static final DialogInterface.OnClickListener DEFAULT_LISTENER = DISMISS;

    /** 发布按钮旁的提示显示的时长 */
    private static final long TIPS_SHOW_TIME = 3000;

    /** 常用邮箱后缀，用于邮箱输入的自动完成 */
    private static final String[] EMAIL_DOMAINS = { "qq.com", "163.com", "126.com", "sina.com", "gmail.com",
            "hotmail.com", "outlook.com", "139.com", "sohu.com", "yahoo.com" };

    /**
     * Matches exactly 11 digits starting with 1, with nothing else around them. For example,
     * 12345678901 matches, while 1234567890 (10 digits) and 22345678901 do not. Callers trim
     * before matching.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * 点击监听：同时可用作控件点击、列表项点击、长按和 Runnable。
     * 列表项点击默认取该项的数据对象交给 {@link #onItem(Object, View)}。
     */
    public abstract class Action implements View.OnClickListener, AdapterView.OnItemClickListener,
            View.OnLongClickListener, Runnable {

        /**
         * Empty by default so each subclass overrides only the callbacks it needs.
         */
        @Override
        public void onClick(View v) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the adapter's object at that position. The item is null only when there is no
            // parent, and onItem then has to rely on the row view's tags.
            Object item = parent == null ? null : parent.getItemAtPosition(position);
            onItem(item, view);
        }

        /** 列表项点击；默认按控件点击处理 */
        public void onItem(Object item, View view) {
            // The default sends list clicks to onClick. An Action that only overrides onClick
            // therefore also works as an item listener and reads its target from the tags of the
            // clicked row view.
            onClick(view);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false so the long press is not consumed and the view's normal long-press
            // handling still runs.
            return false;
        }

        @Override
        public void run() {
        }
    }

    /** 所属页面 */
    public final AbstractBaseActivity currentActivity;
    /** 主页面（嵌在 tab 中时为外层页面），对话框与新页面由它打开 */
    public final Activity mainActivity;

    /**
     * Bound to the main looper, so runnables posted from background callbacks run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One dialog is reused for every show call. It is created lazily against mainActivity and
     * dropped in releaseView.
     */
    private ProgressDialog progressDialog;

    // ---- 拍照、截取与选图的状态（由 AbstractBaseActivity.onActivityResult 读取）
    /** 拍照保存的文件 */
    public File photoFile;
    /** 拍照/截取输出的地址 */
    public Uri photoUri;
    /** 发起拍照时页面给的请求码 */
    public int cameraRequestCode;
    /** 发起选图时页面给的请求码 */
    public int pickRequestCode;
    /** 截取的宽高，为 0 时不截取 */
    public int cropWidth;
    /**
     * The crop size keeps the values of the last capturePhoto until pickGalleryPhotos without crop
     * sets both to 0. cropPhoto reads these two fields directly.
     */
    public int cropHeight;

    public DialogClickListeners(AbstractBaseActivity activity, Activity mainActivity) {
        this.currentActivity = activity;
        // A null mainActivity falls back to the page itself, so dialogs, toasts and Intents always
        // have a context.
        this.mainActivity = mainActivity == null ? activity : mainActivity;
        // fileHelper is a final field declared further down, so this constructor is its only
        // assignment.
        this.fileHelper = activity.getFileDiskCacheHelper();
    }

    public AbstractBaseActivity getActivity() {
        return currentActivity;
    }

    public User getCurrentUser() {
        return currentActivity.getCurrentUser();
    }

    /** 加人脉、交换名片所用的服务 */
    public ServerConfig getFriendService() {
        // Returns the same service object as getAppService; only the name differs.
        return currentActivity.getAppService();
    }

    private void runOnUi(Runnable runnable) {
        // Runs at once when already on the main thread, and posts otherwise. A caller on the UI
        // thread sees the effect before runOnUi returns, and a background caller does not.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            handler.post(runnable);
    }

    // ------------------------------------------------------------------ 加载框

    /** 显示加载框（message 为 null 时用默认文字）；可从任意线程调用 */
    public void showProgressDialog(final CharSequence message, final boolean cancelable, final Runnable onCancel) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A finishing activity cannot host a new dialog window, so the request is dropped.
                if (mainActivity.isFinishing())
                    return;
                // Creating the dialog once and reusing it means repeated shows update one dialog
                // instead of stacking several.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(mainActivity);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                // The text, the cancelable flag and the cancel listener are set on every call. A
                // cancelable show therefore does not leave its listener active for the next
                // non-cancelable one, because a null onCancel clears it.
                progressDialog.setMessage(message == null ? mainActivity.getString(R.string.core_text_please_wait) : message);
                progressDialog.setCancelable(cancelable);
                progressDialog.setOnCancelListener(onCancel == null ? null : new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancel.run();
                    }
                });
                try {
                    // show can still fail if the window goes away between the check above and this
                    // call. The error is only logged.
                    progressDialog.show();
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        });
    }

    public void showProgressDialog() {
        // Not cancelable, with the default please-wait text. The int and String overloads below
        // differ only in the message.
        showProgressDialog(null, false, null);
    }

    public void showProgressDialog(int messageResId) {
        showProgressDialog(mainActivity.getString(messageResId), false, null);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false, null);
    }

    /** 关闭加载框；可从任意线程调用 */
    public void dismissProgressDialog() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The isShowing check skips a dialog that was never shown or is already closed.
                // The object is kept for reuse.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                }
            }
        });
    }

    public void showLoadingDialog() {
        // The showLoading, showProgress and other show methods from here to showLoadingProgress
        // are aliases. Each one ends in a showProgressDialog overload, so all of them control the
        // same single dialog.
        showProgressDialog();
    }

    public void showLoadingDialog(int messageResId) {
        showProgressDialog(messageResId);
    }

    public void showLoadingDialog(String message) {
        showProgressDialog(message);
    }

    public void showLoading() {
        showProgressDialog();
    }

    public void showLoading(int messageResId) {
        showProgressDialog(messageResId);
    }

    public void showProgress() {
        showProgressDialog();
    }

    public void showProgress(int messageResId) {
        showProgressDialog(messageResId);
    }

    public void showProgress(String message) {
        showProgressDialog(message);
    }

    public void showLoadingDialogText(String message) {
        showProgressDialog(message);
    }

    public void showLoadingDialogRes(int messageResId) {
        showProgressDialog(messageResId);
    }

    public void showLoadingMessage(int messageResId) {
        showProgressDialog(messageResId);
    }

    public void showLoadingProgressDialog(int messageResId) {
        showProgressDialog(messageResId);
    }

    public void showProgressMessage(int messageResId) {
        showProgressDialog(messageResId);
    }

    public void showProgressDialogWithText(int messageResId) {
        showProgressDialog(messageResId);
    }

    public void showWaitingDialog(int messageResId) {
        showProgressDialog(messageResId);
    }

    public void showSimpleLoadingDialog() {
        showProgressDialog();
    }

    public void showLoadingView() {
        showProgressDialog();
    }

    public void showLoadingProgress() {
        showProgressDialog();
    }

    /** 可按返回键取消的加载框，取消时运行 onCancel（可为 null） */
    public void showCancelableLoading(Runnable onCancel) {
        // Only this entry point makes the dialog cancelable. Back then cancels it and runs
        // onCancel, while a touch outside still does nothing.
        showProgressDialog(null, true, onCancel);
    }

    public void dismissLoadingDialog() {
        // dismissLoading, dismissProgress and the hide methods down to hideProgress all call
        // dismissProgressDialog.
        dismissProgressDialog();
    }

    public void dismissLoading() {
        dismissProgressDialog();
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public void dismissLoadingProgress() {
        dismissProgressDialog();
    }

    public void dismissLoadingProgressDialog() {
        dismissProgressDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public void hideLoadingDialog() {
        dismissProgressDialog();
    }

    public void hideLoadingProgress() {
        dismissProgressDialog();
    }

    public void hideLoadingView() {
        dismissProgressDialog();
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    // ------------------------------------------------------------------ 提示

    /** 短时提示；可从任意线程调用，空文字不提示 */
    public void showToast(final CharSequence message) {
        // Checked on the calling thread before anything is posted, so null or empty text never
        // reaches the UI queue.
        if (message == null || message.length() == 0)
            return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The toast uses mainActivity, the outer page when this page is embedded in
                // another activity.
                Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(int messageResId) {
        // Resource ids resolve through mainActivity's resources. showToastMessage through showTips
        // below are plain aliases of these overloads.
        showToast(mainActivity.getString(messageResId));
    }

    public void showToast(String message) {
        showToast((CharSequence) message);
    }

    public void showToastMessage(String message) {
        showToast(message);
    }

    public void showToastMessage(int messageResId) {
        showToast(mainActivity.getString(messageResId));
    }

    public void showToastText(String message) {
        showToast(message);
    }

    public void showToastResource(int messageResId) {
        showToast(messageResId);
    }

    public void showToastRes(int messageResId) {
        showToast(messageResId);
    }

    public void showShortToast(int messageResId) {
        showToast(messageResId);
    }

    public void showTip(int messageResId) {
        showToast(messageResId);
    }

    public void showTip(String message) {
        showToast(message);
    }

    public void showTips(int messageResId) {
        showToast(messageResId);
    }

    public void showTips(String message) {
        showToast(message);
    }

    public void showIndustryChangedToast() {
        showToast(R.string.core_text_industry_changed);
    }

    /** 消息对话框；可从任意线程调用，空文字不显示 */
    public void showMessageDialog(final CharSequence message) {
        if (message == null || message.length() == 0)
            return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mainActivity.isFinishing())
                    return;
                // The dialog has a single OK button wired to DISMISS and no callback, so it only
                // informs.
                new AlertDialog.Builder(mainActivity).setMessage(message).setPositiveButton(android.R.string.ok, DISMISS)
                        .show();
            }
        });
    }

    public void showAlertMessage(int messageResId) {
        // Takes a resource id for the text and otherwise behaves like showMessageDialog, including
        // the empty-text check.
        showMessageDialog(mainActivity.getString(messageResId));
    }

    /** 应答（JSONObject 或 ApiResponse）中服务端给的提示文字，没有时为 null */
    public static String getResponseTips(Object response) {
        // Sources are checked in order. An ApiResponse with a non-empty message wins. An
        // ApiResponse with an empty message falls through and ends as null, because it is neither
        // a JSONObject nor text.
        if (response instanceof com.bellatro.client.android.jmessage.chat.model.ApiResponse) {
            String message = ((com.bellatro.client.android.jmessage.chat.model.ApiResponse) response).message;
            if (StringUtils.isNotEmpty(message))
                return message;
        }
        if (response instanceof JSONObject) {
            // Reads the nested Message.Tips value. For example, {"Message":{"Tips":"Saved"}} gives
            // "Saved". When Tips is absent the "" default turns the result into null.
            String tips = JSONUtils.getString(JSONUtils.getJSONObject((JSONObject) response, "Message", null), "Tips", "");
            return StringUtils.isEmpty(tips) ? null : tips;
        }
        if (response instanceof CharSequence)
            return StringUtils.isEmpty((CharSequence) response) ? null : response.toString();
        return null;
    }

    /** 显示应答中的提示文字，或（没有时）文字 */
    public void showMessage(Object responseOrText) {
        // showToast ignores null, so a response without tips shows nothing. Use
        // showResponseMessage with a default when text must always appear.
        showToast(getResponseTips(responseOrText));
    }

    public void showMessage(int messageResId) {
        showToast(messageResId);
    }

    public void showServerMessage(Object responseOrText) {
        showMessage(responseOrText);
    }

    public void showResponseMessage(Object responseOrText) {
        showMessage(responseOrText);
    }

    /** 显示应答中的提示文字；没有时显示 defaultMessage */
    public void showResponseMessage(Object response, String defaultMessage) {
        String tips = getResponseTips(response);
        // The default is used only when no tips are found. An empty default then shows nothing.
        showToast(tips != null ? tips : defaultMessage);
    }

    /** 显示应答中的提示文字；没有时显示 defaultResId 的文字 */
    public void showResponseError(Object response, int defaultResId) {
        // The default text is resolved through mainActivity's resources before the response is
        // checked.
        showResponseMessage(response, mainActivity.getString(defaultResId));
    }

    public void showErrorMessage(Object response, int defaultResId) {
        // showErrorMessage, handleResponseError, showLoadError, showResponseFailure and
        // showResultFailure all call showResponseError.
        showResponseError(response, defaultResId);
    }

    public void handleResponseError(Object response, int defaultResId) {
        showResponseError(response, defaultResId);
    }

    public void showLoadError(Object response, int defaultResId) {
        showResponseError(response, defaultResId);
    }

    public void showResponseFailure(Object response, int defaultResId) {
        showResponseError(response, defaultResId);
    }

    public void showResultFailure(Object response, int defaultResId) {
        showResponseError(response, defaultResId);
    }

    /** 显示服务端 messageCode 对应的文字，没有对应文字时显示通用的失败提示 */
    public void handleMessageCode(int messageCode) {
        String message = ErrorCode.getMessage(messageCode);
        // The generic operation-failed text is used whenever ErrorCode yields empty text for the
        // code, so something is always shown.
        showToast(StringUtils.isNotEmpty(message) ? message : mainActivity.getString(R.string.core_text_operation_failed));
    }

    public void showErrorMessage(int messageCode) {
        // The three methods named after message codes all call handleMessageCode.
        handleMessageCode(messageCode);
    }

    public void showMessageByCode(int messageCode) {
        handleMessageCode(messageCode);
    }

    public void showMessageCodeError(int messageCode) {
        handleMessageCode(messageCode);
    }

    /**
     * 处理调用失败：关闭加载框并提示。AppException 提示其文字，其余（网络不通、超时等）提示网络错误
     */
    public void handleException(Exception e) {
        LogUtils.printStackTrace(e);
        // The loading dialog is always dismissed first, so callers can send any failure here
        // without closing it themselves.
        dismissProgressDialog();
        // Only an AppException with a message shows its own text. Any other exception, or an
        // AppException without a message, shows the network error string.
        if (e instanceof AppException && StringUtils.isNotEmpty(e.getMessage()))
            showToast(e.getMessage());
        else
            showToast(R.string.core_error_network);
    }

    public void handleError(Exception e) {
        // handleError, showError and showException are aliases of handleException.
        handleException(e);
    }

    public void showError(Exception e) {
        handleException(e);
    }

    public void showException(Exception e) {
        handleException(e);
    }

    // ------------------------------------------------------------------ 键盘

    public InputMethodManager getInputMethodManager() {
        return (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** 收起键盘；view 为 null 时用页面当前焦点 */
    public void hideSoftInput(View view) {
        View target = view;
        // The target falls back from the given view to the focused view, then to the window decor
        // view, because hiding needs the window token of some attached view.
        if (target == null)
            target = currentActivity.getCurrentFocus();
        if (target == null)
            target = currentActivity.getWindow().getDecorView();
        InputMethodManager imm = getInputMethodManager();
        if (imm != null && target != null)
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    public void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public void hideInputMethod(View view) {
        hideSoftInput(view);
    }

    /** 让控件取得焦点并弹出键盘 */
    public void showSoftInput(View view) {
        if (view == null)
            return;
        // The view is made focusable first so requestFocus can succeed on views that were not
        // focusable. SHOW_IMPLICIT then asks for the keyboard without forcing it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = getInputMethodManager();
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void requestInputFocus(View view) {
        // Alias of showSoftInput. hideKeyboard and hideInputMethod above are aliases of
        // hideSoftInput.
        showSoftInput(view);
    }

    // ------------------------------------------------------------------ 读取点击目标

    /** 读数据对象的第一个存在的字段（含父类字段）；JSONObject 则读同名键 */
    static Object readField(Object item, String... names) {
        // Tries each name in order and returns the first one present, so callers list their
        // preferred names first. For a JSONObject, a present key stops the search even when its
        // value is JSON null.
        if (item == null)
            return null;
        if (item instanceof JSONObject) {
            for (String name : names) {
                if (((JSONObject) item).has(name))
                    return ((JSONObject) item).opt(name);
            }
            return null;
        }
        for (String name : names) {
            // Walks up the class chain below Object, so fields declared in a base class are found.
            // For names ("uid", "mUid") it checks uid on every class in the chain before trying
            // mUid.
            for (Class<?> type = item.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    // setAccessible lets private bean fields be read.
                    field.setAccessible(true);
                    return field.get(item);
                } catch (NoSuchFieldException e) {
                    // try the super class
                } catch (Exception e) {
                    // Any reflection failure other than a missing field ends the whole search with
                    // null, without trying the later names.
                    return null;
                }
            }
        }
        return null;
    }

    static long readLong(Object item, String... names) {
        // -1 is the fallback passed to NumberUtils. Callers treat it as no id because they act
        // only on values above 0.
        return NumberUtils.getLong(readField(item, names), -1L);
    }

    static String readString(Object item, String... names) {
        Object value = readField(item, names);
        // Any non-null value is turned into text, so a numeric field yields its decimal text.
        return value == null ? null : value.toString();
    }

    /** 控件上的 tag；控件为 null 或没有时为 null */
    static Object tag(View v, int key) {
        // Reads keyed tags only. A view's plain setTag value is never seen here.
        return v == null ? null : v.getTag(key);
    }

    /** 打开用户资料页 */
    public void openUserProfile(long uid, long serverUid) {
        // Needs at least one positive id. Each extra is added only when it is positive, so the
        // profile page may get only one of the two ids.
        if (uid <= 0 && serverUid <= 0)
            return;
        Intent intent = new Intent(mainActivity, UserProfileActivity.class);
        if (uid > 0)
            intent.putExtra("extra_uid", uid);
        if (serverUid > 0)
            intent.putExtra("extra_serverid", serverUid);
        currentActivity.startActivity(intent);
    }

    /** 打开网页 */
    public void openUrl(String url, String title) {
        // Null or empty input opens nothing. The url is trimmed but not otherwise checked, so
        // callers that need a scheme add it themselves, as linkClickListener does.
        if (StringUtils.isEmpty(url))
            return;
        Intent intent = new Intent(mainActivity, WebContentActivity.class);
        intent.putExtra("extra_url", url.trim());
        if (title != null)
            intent.putExtra("extra_labelTitle", title);
        currentActivity.startActivity(intent);
    }

    /** 打开求购详情 */
    public void openPurchase(long purchaseId) {
        if (purchaseId <= 0)
            return;
        Intent intent = new Intent(mainActivity, PurchaseDetailActivity.class);
        // The id is sent as an int extra, so it must fit the int range.
        intent.putExtra("extra_purchaseId", (int) purchaseId);
        currentActivity.startActivity(intent);
    }

    /** 打开收到的报价详情；采购已完成或已关闭时不再能接受或拒绝 */
    public void openReceivedBid(com.bellatro.client.android.adapterbean.BidAdapterBean bid, Object purchase) {
        Intent intent = new Intent(mainActivity, MyReceiveBidDetailActivity.class);
        intent.putExtra("extra_bidId", bid.mId);
        intent.putExtra("extra_purchaseId", bid.mPurchaseId);
        // The bid counts as closed when the purchase state is non-zero or the review status is -1.
        // With a null purchase both reads fall back to -1, so the bid opens as closed.
        intent.putExtra("extra_purchase_is_close",
                readLong(purchase, "mPurchaseState") != 0 || readLong(purchase, "mReviewStatus") == -1);
        currentActivity.startActivity(intent);
    }

    /** 打开产品详情（网页形式的产品页） */
    public void openProduct(long productId, long ownerUid) {
        if (productId <= 0)
            return;
        Intent intent = new Intent(mainActivity, WebContentActivity.class);
        intent.putExtra("extra_productId", (int) productId);
        // An owner uid below 0, such as the -1 fallback, is clamped to 0 before the int cast.
        intent.putExtra("extra_friendUid", (int) Math.max(ownerUid, 0));
        // The page address is the server base plus /product/ and the id; for example, id 57 gives
        // serverUrl + "/product/57".
        intent.putExtra("extra_url", ServerConfig.serverUrl + "/product/" + productId);
        currentActivity.startActivity(intent);
    }

    /** 打开动态详情 */
    public void openTimeline(long timelineId, long uid) {
        if (timelineId <= 0)
            return;
        // Only the timeline id must be positive. The uid is passed as given, even when it is -1.
        Intent intent = new Intent(mainActivity, TrendCommentDetailActivity.class);
        intent.putExtra("extra_Id", (int) timelineId);
        intent.putExtra("extra_UID", uid);
        currentActivity.startActivity(intent);
    }

    /** 打开群组 */
    public void openGroup(long groupId) {
        if (groupId <= 0)
            return;
        // Like the other open methods, the id is sent as an int extra and non-positive ids open
        // nothing.
        Intent intent = new Intent(mainActivity, com.quadavik.GroupMainActivity.class);
        intent.putExtra("extra_groupId", (int) groupId);
        currentActivity.startActivity(intent);
    }

    /** 拨打电话（打开拨号盘） */
    public void callPhone(String phone) {
        if (StringUtils.isEmpty(phone))
            return;
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed. A device without a dialer throws, and a toast is shown instead.
            currentActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
        } catch (Exception e) {
            showToast(R.string.core_error_cannot_call);
        }
    }

    /** 给该地址写邮件 */
    public void openEmailClient(String email) {
        try {
            // A null address still opens the composer with an empty mailto:, while callPhone
            // returns early on empty input.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email.trim())));
            currentActivity.startActivity(intent);
        } catch (Exception e) {
            showToast(R.string.core_error_cannot_open_email);
        }
    }

    public void openEmail(String email) {
        // openEmail, openMail and openMailbox all call openEmailClient.
        openEmailClient(email);
    }

    public void openMail(String email) {
        openEmailClient(email);
    }

    public void openMailbox(String email) {
        openEmailClient(email);
    }

    private long uidOf(View v, Object item) {
        // The view tag wins over row data. Row fields are read only when the tag is missing or not
        // positive, so a row tagged with 0 still falls through to its uid field.
        long uid = NumberUtils.getLong(tag(v, R.id.tag_user_uid), -1L);
        if (uid <= 0)
            uid = readLong(item, "uid", "mUid", "mUID", "friendUid", "userId", "mUserId");
        return uid;
    }

    private long idOf(View v, Object item, String... names) {
        // Same tag-first rule as uidOf. The caller chooses which row fields to try.
        long id = NumberUtils.getLong(tag(v, R.id.tag_id), -1L);
        if (id <= 0)
            id = readLong(item, names);
        return id;
    }

    // ------------------------------------------------------------------ 点击监听

    /** 打开用户资料（uid 取自 tag_user_uid / tag_user_serverid 或列表项的 uid 字段） */
    public final Action userClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // A plain click has no row object, so only the view tags decide. List clicks reach
            // onItem with the row object.
            onItem(null, v);
        }

        @Override
        public void onItem(Object item, View v) {
            // The server id comes only from tag_user_serverid, never from row fields.
            openUserProfile(uidOf(v, item), NumberUtils.getLong(tag(v, R.id.tag_user_serverid), -1L));
        }
    };
    /**
     * Every listener name from here down to praiseClickListener is this same object, so each of
     * them opens a profile.
     */
    public final Action userProfileClickListener = userClickListener;
    public final Action userProfileListener = userClickListener;
    public final Action avatarClickListener = userClickListener;
    public final Action headerClickListener = userClickListener;
    public final Action userIconClickListener = userClickListener;
    public final Action onUserClickListener = userClickListener;
    public final Action userHomeClickListener = userClickListener;
    public final Action userItemClickListener = userClickListener;
    public final Action onUserItemClickListener = userClickListener;
    public final Action sdrUserItemClickListener = userClickListener;
    public final Action contactItemClickListener = userClickListener;
    public final Action contactClickListener = userClickListener;
    public final Action userActionListener = userClickListener;
    public final Action userActionClickListener = userClickListener;
    public final Action profileActionListener = userClickListener;
    public final Action contactActionListener = userClickListener;
    public final Action praiseClickListener = userClickListener;
    public final Action meetingCheckinUsersClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // The meeting id comes from tag_meeting_id, else tag_id. No positive-id check follows,
            // so a missing id is sent as -1.
            long meetingId = NumberUtils.getLong(tag(v, R.id.tag_meeting_id), -1L);
            if (meetingId <= 0)
                meetingId = NumberUtils.getLong(tag(v, R.id.tag_id), -1L);
            Intent intent = new Intent(mainActivity, MeetingCheckinUserListActivity.class);
            intent.putExtra("extra_meetingId", (int) meetingId);
            currentActivity.startActivity(intent);
        }
    };

    /** 加人脉 / 交换名片 */
    public final View.OnClickListener addFriendClickListener = new AddFriendClickListener(this);
    /**
     * The add-contact and exchange-card names share the single AddFriendClickListener created
     * above.
     */
    public final View.OnClickListener addContactClickListener = addFriendClickListener;
    public final View.OnClickListener cardExchangeClickListener = addFriendClickListener;
    public final View.OnClickListener exchangeCardClickListener = addFriendClickListener;

    /** 列表中的 "加为人脉"、"交换名片" 按钮 */
    public final Action followClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // Wrapping the add-friend listener in an Action lets it also serve as an item
            // listener. Item clicks reach it through onItem's default call to onClick, using the
            // row view.
            addFriendClickListener.onClick(v);
        }
    };
    /**
     * cardActionListener is the same wrapper.
     */
    public final Action cardActionListener = followClickListener;

    /** 拨打 tag_tel / tag_mobile_phone 或控件文字中的电话 */
    public final Action telClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // The number is looked up in tag_tel, then tag_mobile_phone, then the TextView's own
            // text. callPhone ignores an empty result.
            Object phone = tag(v, R.id.tag_tel);
            if (phone == null)
                phone = tag(v, R.id.tag_mobile_phone);
            if (phone == null && v instanceof TextView)
                phone = ((TextView) v).getText();
            callPhone(phone == null ? null : phone.toString());
        }
    };
    /**
     * callPhoneClickListener and callTelClickListener are the same listener.
     */
    public final Action callPhoneClickListener = telClickListener;
    public final Action callTelClickListener = telClickListener;

    /** 给 tag_email 或控件文字中的地址写邮件 */
    public final Action emailClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // Falls back to the text on screen. With neither a tag nor text, openEmailClient still
            // opens an empty composer.
            Object email = tag(v, R.id.tag_email);
            if (email == null && v instanceof TextView)
                email = ((TextView) v).getText();
            openEmailClient(email == null ? null : email.toString());
        }
    };

    /** 打开 tag_link 或控件文字中的网址；tag_uri 的地址交给系统打开 */
    public final Action linkClickListener = new Action() {
        @Override
        public void onClick(View v) {
            Object link = tag(v, R.id.tag_link);
            Object uri = tag(v, R.id.tag_uri);
            // tag_uri is used only when tag_link is absent. The system picks the handler for it,
            // and the in-app web page is not used.
            if (link == null && uri != null) {
                // tag_uri 为地图等系统地址（geo:纬度,经度?q=位置），交给系统打开
                try {
                    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
                return;
            }
            if (link == null && v instanceof TextView)
                link = ((TextView) v).getText();
            // A view that is neither tagged nor a TextView opens nothing.
            if (link == null)
                return;
            String url = link.toString().trim();
            if (!url.contains("://"))
                url = "http://" + url;
            // When tag_text is present it becomes the page title.
            openUrl(url, StringUtils.getString(tag(v, R.id.tag_text), null));
        }

        @Override
        public void onItem(Object item, View v) {
            // Row data wins for list clicks. The first non-empty address field opens with the
            // row's title. Otherwise the row view's tags are used through onClick.
            String url = readString(item, "url", "link", "href", "mUrl", "articleUrl");
            if (StringUtils.isNotEmpty(url))
                openUrl(url, readString(item, "title", "mTitle", "articleName"));
            else
                onClick(v);
        }
    };
    /**
     * The seven names down to onNewsItemClickListener all share this link listener.
     */
    public final Action openLinkClickListener = linkClickListener;
    public final Action openUriClickListener = linkClickListener;
    public final Action openUriListener = linkClickListener;
    public final Action uriClickListener = linkClickListener;
    public final Action specialLinkClickListener = linkClickListener;
    public final Action specialTopicClickListener = linkClickListener;
    public final Action onNewsItemClickListener = linkClickListener;

    /** 长按复制控件文字 */
    public final Action copyTextOnLongClickListener = new Action() {
        @Override
        public boolean onLongClick(View v) {
            // A TextView copies its visible text, and any other view copies tag_text. Returning
            // false on empty text leaves the long press unconsumed.
            CharSequence text = v instanceof TextView ? ((TextView) v).getText()
                    : StringUtils.getString(tag(v, R.id.tag_text), null);
            if (StringUtils.isEmpty(text))
                return false;
            ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            // The toast is shown even when the clipboard service was not available.
            showToast(R.string.core_text_copied);
            return true;
        }
    };

    /** 关闭页面 */
    public final Action backClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before the page finishes, so it does not stay up over the
            // page underneath.
            hideSoftInput(null);
            currentActivity.finish();
        }
    };
    public final Action finishActivityClickListener = backClickListener;

    /** 打开图片（tag_image_url 或列表项的图片地址） */
    public final Action imageViewerClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // Only the tag is read. List clicks reach here through onClick with the row view, so
            // the row view itself must carry tag_image_url.
            Object url = tag(v, R.id.tag_image_url);
            if (url == null)
                return;
            Intent intent = new Intent(mainActivity, LookImageActivity.class);
            intent.putExtra("extra_imageUrl", url.toString());
            currentActivity.startActivity(intent);
        }
    };

    /** 打开群组（tag_id 或列表项的 id） */
    public final Action groupItemClickListener = new Action() {
        @Override
        public void onClick(View v) {
            onItem(null, v);
        }

        @Override
        public void onItem(Object item, View v) {
            // Uses the tag id first, then the row's groupId, id, mId and mGroupId. openGroup
            // ignores a result that is not positive.
            openGroup(idOf(v, item, "groupId", "id", "mId", "mGroupId"));
        }
    };

    /** 邀请好友加入群组（tag_id 为群 id，tag_name 为群名，tag_state 为群状态）；邀请页以 RESULT_OK 返回时请求码为 223 */
    public final Action groupActionClickListener = new Action() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mainActivity, com.quadavik.InviteFriendsToMyGroupActivity.class);
            // Missing tags become -1 for the id, null for the name and 0 for the state. The result
            // comes back to currentActivity's onActivityResult with request code 223.
            intent.putExtra("extra_groupId", NumberUtils.getInt(tag(v, R.id.tag_id), -1));
            intent.putExtra("extra_groupName", StringUtils.getString(tag(v, R.id.tag_name), null));
            intent.putExtra("extra_groupState", NumberUtils.getInt(tag(v, R.id.tag_state), 0));
            currentActivity.startActivityForResult(intent, 223);
        }
    };

    /** 打开产品 */
    public final Action productClickListener = new Action() {
        @Override
        public void onClick(View v) {
            onItem(null, v);
        }

        @Override
        public void onItem(Object item, View v) {
            // The owner uid goes through uidOf, so a tag_user_uid on the view beats the row's uid
            // field.
            openProduct(idOf(v, item, "mId", "id", "productId", "mProductId"), uidOf(v, item));
        }
    };
    /**
     * productItemClickListener and userProductListClickListener are the same object.
     */
    public final Action productItemClickListener = productClickListener;
    public final Action userProductListClickListener = productClickListener;

    /** 打开求购 */
    public final Action purchaseItemClickListener = new Action() {
        @Override
        public void onClick(View v) {
            onItem(null, v);
        }

        @Override
        public void onItem(Object item, View v) {
            // tag_purchase_id is checked before the generic tag_id, so a view can carry a purchase
            // id alongside another id.
            long id = NumberUtils.getLong(tag(v, R.id.tag_purchase_id), -1L);
            if (id <= 0)
                id = idOf(v, item, "mId", "id", "purchaseId", "mPurchaseId");
            openPurchase(id);
        }
    };
    public final Action onPurchaseItemClickListener = purchaseItemClickListener;

    /** 打开动态详情 */
    public final Action timelineItemClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // A plain click uses the bean stored in tag_bean as the row object, so ids can come
            // from that bean's fields when no tag_id is set.
            onItem(tag(v, R.id.tag_bean), v);
        }

        @Override
        public void onItem(Object item, View v) {
            openTimeline(idOf(v, item, "id", "mId", "timelineId", "mTimelineId"), uidOf(v, item));
        }
    };
    /**
     * Four more names share this listener, including the generic actionClickListener.
     */
    public final Action timelineActionListener = timelineItemClickListener;
    public final Action timelineSecondaryActionListener = timelineItemClickListener;
    public final Action actionClickListener = timelineItemClickListener;
    public final Action sdrItemClickListener = timelineItemClickListener;

    /** 打开会议评论 */
    public final Action meetingCommentsClickListener = new Action() {
        @Override
        public void onClick(View v) {
            long meetingId = NumberUtils.getLong(tag(v, R.id.tag_meeting_id), -1L);
            if (meetingId <= 0)
                meetingId = NumberUtils.getLong(tag(v, R.id.tag_id), -1L);
            // Unlike the check-in list above, this returns when no positive meeting id is found.
            if (meetingId <= 0)
                return;
            Intent intent = new Intent(mainActivity, TrendCommentDetailActivity.class);
            intent.putExtra("extra_Id", (int) meetingId);
            intent.putExtra("extra_isMeetingComments", true);
            currentActivity.startActivity(intent);
        }
    };

    /**
     * 通用的列表项点击：按数据对象的内容打开相应页面（有网址开网页，有求购 id 开求购，有产品 id 开产品，有 uid 开资料）
     */
    public final Action defaultItemClickListener = new Action() {
        @Override
        public void onClick(View v) {
            onItem(tag(v, R.id.tag_bean), v);
        }

        @Override
        public void onItem(Object item, View v) {
            // Checks run in a fixed order: url, a bid inside MyPurchaseDetailActivity, purchaseId,
            // productId, timelineId, mGroupId, a timeline bean with info, and finally a profile.
            // The first match wins. For example, a row with purchaseId 12 and productId 7 opens
            // purchase 12.
            String url = readString(item, "url", "href", "mUrl", "link");
            if (StringUtils.isNotEmpty(url)) {
                openUrl(url, readString(item, "title", "mTitle"));
                return;
            }
            // 自己采购里的一条报价：打开采购方看的报价详情
            if (item instanceof com.bellatro.client.android.adapterbean.BidAdapterBean
                    && currentActivity instanceof MyPurchaseDetailActivity) {
                // purchaseBean is read from the activity through reflection. If that field is
                // absent, the null purchase makes the bid open as closed.
                openReceivedBid((com.bellatro.client.android.adapterbean.BidAdapterBean) item,
                        readField(currentActivity, "purchaseBean"));
                return;
            }
            // Only purchaseId and mPurchaseId are tried here, not id or mId. A row whose only
            // field is id therefore skips this branch.
            long purchaseId = readLong(item, "purchaseId", "mPurchaseId");
            if (purchaseId > 0) {
                openPurchase(purchaseId);
                return;
            }
            long productId = readLong(item, "productId", "mProductId");
            if (productId > 0) {
                openProduct(productId, uidOf(v, item));
                return;
            }
            long timelineId = readLong(item, "timelineId", "mTimelineId");
            if (timelineId > 0) {
                openTimeline(timelineId, uidOf(v, item));
                return;
            }
            // Only mGroupId is tried, so a row with just an id field does not open a group here.
            long groupId = readLong(item, "mGroupId");
            if (groupId > 0) {
                openGroup(groupId);
                return;
            }
            if (item instanceof com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean) {
                com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean row =
                        (com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean) item;
                if (row.getTimelineInfo() != null) {
                    // This branch is reached only when none of the id fields above were positive.
                    com.bellatro.client.android.adapter.AdapterHtmlConfig.openDetail(currentActivity, row);
                    return;
                }
            }
            // Last resort. openUserProfile returns silently when neither uid nor server id is
            // positive, so an unknown row does nothing.
            openUserProfile(uidOf(v, item), NumberUtils.getLong(tag(v, R.id.tag_user_serverid), -1L));
        }
    };
    /**
     * Eleven more names share this listener, and searchInputHelper below is the same object too.
     */
    public final Action defaultClickListener = defaultItemClickListener;
    public final Action listItemClickListener = defaultItemClickListener;
    public final Action itemClickListener = defaultItemClickListener;
    public final Action onItemClickListener = defaultItemClickListener;
    public final Action onListItemClickListener = defaultItemClickListener;
    public final Action commonClickListener = defaultItemClickListener;
    public final Action viewClickListener = defaultItemClickListener;
    public final Action onClickListener = defaultItemClickListener;
    public final Action footerClickListener = defaultItemClickListener;
    public final Action secondTabClickListener = defaultItemClickListener;
    public final Action searchClickListener = defaultItemClickListener;

    /** 刷新所在列表 */
    public final Action listRefresher = new Action() {
        @Override
        public void run() {
            // Posted to the UI thread because adapter changes must be announced there. Pages that
            // are not AbstractListActivity, or whose adapter is not a BaseAdapter, are left alone.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (currentActivity instanceof AbstractListActivity) {
                        android.widget.ListAdapter adapter = ((AbstractListActivity) currentActivity).getListAdapter();
                        if (adapter instanceof android.widget.BaseAdapter)
                            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // A click refreshes the list just like posting the Action as a Runnable.
            run();
        }
    };
    public final Action actionHandler = listRefresher;

    /** 意见反馈 */
    public final Action feedbackClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // Like the other simple launchers below, the Intent is built on mainActivity and
            // started by the current page.
            currentActivity.startActivity(new Intent(mainActivity, FeedbackActivity.class));
        }
    };

    /** 发布求购 */
    public final Action publishPurchaseClickListener = new Action() {
        @Override
        public void onClick(View v) {
            currentActivity.startActivity(new Intent(mainActivity, PublishPurchaseActivity.class));
        }
    };

    /** 我的钱包（收入） */
    public final Action myWalletClickListener = new Action() {
        @Override
        public void onClick(View v) {
            // walletClickListener is the same listener.
            currentActivity.startActivity(new Intent(mainActivity, com.quadavik.app.me.MeIncomeActivity.class));
        }
    };
    public final Action walletClickListener = myWalletClickListener;

    /** 选择行业：打开行业选择页，选中的行业码以结果 212（result_industryUnionCode）和行业事件返回给当前页面 */
    public final Action industryClickListener = new Action() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mainActivity, CityAndIndustryFilterSearchActivity.class);
            intent.putExtra("extra_chooseType", 2);
            // The chosen code comes back to currentActivity's onActivityResult under request code
            // 212.
            currentActivity.startActivityForResult(intent, 212);
        }
    };
    /**
     * The ten names down to onIndustrySwitchClickListener all share the person-industry listener
     * above.
     */
    public final Action industryChooseClickListener = industryClickListener;
    public final Action industrySelectClickListener = industryClickListener;
    public final Action selectIndustryClickListener = industryClickListener;
    public final Action selectAppIndustryClickListener = industryClickListener;
    public final Action chooseIndustryClickListener = industryClickListener;
    public final Action choosePersonIUCodeClickListener = industryClickListener;
    public final Action personIndustryClickListener = industryClickListener;
    public final Action changeIndustryClickListener = industryClickListener;
    public final Action industrySwitchClickListener = industryClickListener;
    public final Action onIndustrySwitchClickListener = industryClickListener;
    /** 产品行业标题：同上，但列出产品行业（extra_industryType 1），结果按产品行业码读取 */
    public final Action industryTitleClickListener = new Action() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mainActivity, CityAndIndustryFilterSearchActivity.class);
            intent.putExtra("extra_chooseType", 2);
            // The only difference from industryClickListener is extra_industryType 1. Both use
            // request code 212, so a page cannot tell the two results apart by request code alone.
            intent.putExtra("extra_industryType", 1);
            currentActivity.startActivityForResult(intent, 212);
        }
    };
    /**
     * This points to the person-industry listener, not to industryTitleClickListener just above.
     */
    public final Action industryMarketClickListener = industryClickListener;

    /** 群成员页的邀请：同上 */
    public final Action onInviteUserClickListener = groupActionClickListener;

    /** 同页面本身，供适配器回调 */
    public final DialogClickListeners viewHelper = this;
    /**
     * viewHelper and these three fields all hold this helper itself.
     */
    public final DialogClickListeners userHelper = this;
    public final DialogClickListeners userItemHelper = this;
    public final DialogClickListeners chatHelper = this;

    /** 搜索框：输入法的搜索键等同于点搜索按钮 */
    public final Action searchInputHelper = defaultItemClickListener;

    /** 页面的文件缓存 */
    public final FileDiskCacheHelper fileHelper;

    /** 申请加入群组 */
    public class ApplyJoinGroupClickListener implements View.OnClickListener {
        final View applyLayout;
        final View applyButton;
        final long groupId;

        public ApplyJoinGroupClickListener(View applyLayout, View applyButton, long groupId) {
            this.applyLayout = applyLayout;
            this.applyButton = applyButton;
            this.groupId = groupId;
        }

        @Override
        public void onClick(View v) {
            // The button is disabled before the request so repeated taps send one application. It
            // is enabled again only on failure, so it stays off after success.
            applyButton.setEnabled(false);
            currentActivity.getAppService().applyJoinGroup(groupId, new JsonCallback<JSONObject>() {
                @Override
                public void onFinish(JSONObject result, ServiceCallback.ResponseInfo info) throws Exception {
                    if (info.isSuccess) {
                        showToast(R.string.core_text_apply_sent);
                    } else {
                        // Shows the server's tips when there are any. Otherwise showToast gets
                        // null and nothing appears.
                        showMessage(result);
                        enableApplyButton();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // handleException also dismisses any loading dialog and shows a toast before
                    // the button comes back.
                    handleException(e);
                    enableApplyButton();
                }
            });
        }

        private void enableApplyButton() {
            // The enable step goes through runOnUi, so it works on whichever thread the service
            // callback runs.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    applyButton.setEnabled(true);
                }
            });
        }
    }

    /** 申请加入群组（群组介绍页） */
    public class ApplyClickListener extends ApplyJoinGroupClickListener {
        /**
         * Same behavior as ApplyJoinGroupClickListener under another name.
         */
        public ApplyClickListener(View applyLayout, View applyButton, long groupId) {
            super(applyLayout, applyButton, groupId);
        }
    }

    // ------------------------------------------------------------------ 选择器

    /** 普通产品的计量单位 */
    static final String[] UNITS = { "件", "个", "台", "套", "箱", "千克", "吨", "米" };
    /** 面辅料的计量单位 */
    static final String[] FABRIC_UNITS = { "米", "码", "千克", "吨" };

    /** 地区选择（省、市两列），确定时回调 listener */
    public void showCityPickerDialog(View v, DialogInterface.OnClickListener listener) {
        // The keyboard is hidden first, and the area table is loaded if needed, before the picker
        // is built.
        hideSoftInput(v);
        com.bellatro.client.android.entity.constant.CityAreaConstant.initRawCityArea(mainActivity, false);
        final ArrayList<String> provinces = com.bellatro.client.android.entity.constant.UserImproveCityConstant
                .getFirstCities(mainActivity);
        // ALL_COUNTRY is removed, so this picker offers only real provinces.
        provinces.remove(com.bellatro.client.android.entity.constant.UserImproveCityConstant.ALL_COUNTRY);
        final com.bellatro.client.android.dialog.CityPickerDialog picker = new com.bellatro.client.android.dialog.CityPickerDialog(
                mainActivity);
        picker.setFirstItems(provinces, 0, new com.bellatro.client.android.widget.ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Choosing a province refills the second column with its cities and selects index
                // 0.
                picker.setSecondItems(com.bellatro.client.android.entity.constant.UserImproveCityConstant
                        .getSecondCities(mainActivity, text), 0, null);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        // Fills the second column for the first province shown. The listener above handles later
        // choices, and an empty province list leaves the second column unset.
        if (!provinces.isEmpty())
            picker.setSecondItems(com.bellatro.client.android.entity.constant.UserImproveCityConstant
                    .getSecondCities(mainActivity, provinces.get(0)), 0, null);
        picker.setOnConfirmListener(listener);
        picker.show();
    }

    public void showPickerDialog(View v, DialogInterface.OnClickListener listener) {
        showCityPickerDialog(v, listener);
    }

    /** 单位选择（一列） */
    public void showUnitPickerDialog(View v, DialogInterface.OnClickListener listener, boolean isFabric) {
        hideSoftInput(v);
        ArrayList<String> units = new ArrayList<>();
        // isFabric picks the 4-unit fabric list instead of the 8-unit general list. Either way the
        // first unit is selected at first.
        for (String unit : isFabric ? FABRIC_UNITS : UNITS) {
            units.add(unit);
        }
        com.bellatro.client.android.dialog.CityPickerDialog picker = new com.bellatro.client.android.dialog.CityPickerDialog(
                mainActivity);
        picker.setFirstItems(units, 0, null);
        picker.setOnConfirmListener(listener);
        picker.show();
    }

    public void showPickerDialog(View v, DialogInterface.OnClickListener listener, boolean isFabric) {
        showUnitPickerDialog(v, listener, isFabric);
    }

    public void showProductUnitPicker(View v, DialogInterface.OnClickListener listener) {
        showUnitPickerDialog(v, listener, false);
    }

    public void showProductUnitPicker(View v, DialogInterface.OnClickListener listener, boolean isFabric) {
        showUnitPickerDialog(v, listener, isFabric);
    }

    /** 确认对话框：确定时回调 listener */
    public void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        showConfirmDialog(message, listener, null);
    }

    /** 确认对话框：确定时回调 okListener，取消时回调 cancelListener（为 null 时只关闭） */
    public void showConfirmDialog(String message, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        // Cancel falls back to DISMISS. AlertDialog buttons close the dialog on their own, so a
        // null okListener still closes it on OK.
        new AlertDialog.Builder(mainActivity).setMessage(message)
                .setNegativeButton(android.R.string.cancel, cancelListener != null ? cancelListener : DISMISS)
                .setPositiveButton(android.R.string.ok, okListener).show();
    }

    /** 提示对话框；确定时运行 listener（可为 null） */
    public AlertDialog createTipDialog(final View.OnClickListener listener) {
        // The dialog is returned without being shown, so the caller decides when to show it.
        return new AlertDialog.Builder(mainActivity).setMessage(R.string.core_text_perfect_profile_tip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener receives a null view, so it must not use its argument.
                        dialog.dismiss();
                        if (listener != null)
                            listener.onClick(null);
                    }
                }).create();
    }

    /** 当前用户姓名、公司或职位未填 */
    public boolean needPerfectUserInfo() {
        User user = getCurrentUser();
        // Either name is enough, but company and job are both required. For example, an English
        // name with company and job filled passes, while a missing job alone fails.
        return (StringUtils.isEmpty(user.chineseName) && StringUtils.isEmpty(user.englishName))
                || StringUtils.isEmpty(user.company) || StringUtils.isEmpty(user.job);
    }

    /** 资料未完善时弹出提示（文字为 message）并返回 true；已完善返回 false */
    public boolean showPerfectProfileTipIfNeeded(String message) {
        if (!needPerfectUserInfo())
            return false;
        // The dialog is built on currentActivity, unlike most dialogs here, which use
        // mainActivity.
        new com.bellatro.client.android.dialog.UserDataDialog(currentActivity, message).show();
        return true;
    }

    /** 当前用户已注销（uid 无效）时提示 message 并返回 true */
    public boolean checkUserCancelled(String message) {
        // A uid of 0 or below counts as cancelled.
        if (getCurrentUser().uid > 0)
            return false;
        showMessageDialog(message);
        return true;
    }

    /** 新版本提示；确定后下载新版本（下载完成后由 MyDownloadCompleteReceiver 打开安装），强制更新时不能取消并关闭页面 */
    public void showUpdateDialog(float version, String description, String title, final boolean isForce) {
        if (mainActivity.isFinishing())
            return;
        // A forced update cannot be closed with back and has no cancel button. Confirming queues
        // the download through DownloadManager and then finishes mainActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle(title).setMessage(description)
                .setCancelable(!isForce).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager manager = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                        // The download address is a fixed string resource, and the file is typed
                        // as an Android package.
                        manager.enqueue(new DownloadManager.Request(Uri.parse(mainActivity.getString(R.string.link_9tong_down)))
                                .setMimeType("application/vnd.android.package-archive"));
                        if (isForce)
                            mainActivity.finish();
                    }
                });
        if (!isForce)
            builder.setNegativeButton(android.R.string.cancel, DISMISS);
        builder.show();
    }

    /** 已绑定的邮箱：提示当前绑定的地址 */
    public void showBoundEmail(String email) {
        showMessageDialog(mainActivity.getString(R.string.core_text_bound_email, email));
    }

    /** 已绑定的手机：提示当前绑定的号码 */
    public void showBoundPhone(String phone) {
        showMessageDialog(mainActivity.getString(R.string.core_text_bound_phone, phone));
    }

    public void showChangeEmailDialog(String email) {
        showBoundEmail(email);
    }

    public void showChangePhoneDialog(String phone) {
        showBoundPhone(phone);
    }

    /** 系统是否允许本应用发通知 */
    public boolean isNotificationEnabled(Context context) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager counts as enabled.
        return manager == null || manager.areNotificationsEnabled();
    }

    /** 本应用的通知设置页 */
    public Intent getNotificationSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, mainActivity.getPackageName());
        return intent;
    }

    /** 本应用的权限（应用详情）设置页 */
    public Intent getPermissionSettingsIntent() {
        // The package: URI names this app, so the system opens this app's details page.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + mainActivity.getPackageName()));
    }

    /** 系统通讯录 */
    public Intent getImportContactsIntent() {
        return new Intent(Intent.ACTION_VIEW, android.provider.ContactsContract.Contacts.CONTENT_URI);
    }

    // ------------------------------------------------------------------ 输入框

    /** 邮箱输入自动补全常用后缀 */
    public void setupEmailAutoComplete(final AutoCompleteTextView input) {
        if (input == null)
            return;
        // The adapter starts empty and is refilled on every text change. Threshold 1 shows
        // suggestions from the first character.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity, android.R.layout.simple_dropdown_item_1line,
                new ArrayList<String>());
        input.setAdapter(adapter);
        input.setThreshold(1);
        input.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                String name = at >= 0 ? text.substring(0, at) : text;
                String typedDomain = at >= 0 ? text.substring(at + 1) : "";
                adapter.clear();
                // An empty name, from empty text or text starting with @, leaves the suggestion
                // list empty.
                if (name.length() > 0) {
                    for (String domain : EMAIL_DOMAINS) {
                        if (domain.startsWith(typedDomain))
                            adapter.add(name + "@" + domain);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setupEmailAutoComplete(EditText input) {
        // Plain EditTexts are ignored, because only an AutoCompleteTextView can show suggestions.
        if (input instanceof AutoCompleteTextView)
            setupEmailAutoComplete((AutoCompleteTextView) input);
    }

    /** 登录账号输入：可能是邮箱，补全邮箱后缀 */
    public void setupAccountAutoComplete(EditText input) {
        // setupAccountAutoComplete, setupAutoCompleteTextView and bindAccountInput are aliases of
        // setupEmailAutoComplete.
        setupEmailAutoComplete(input);
    }

    public void setupAutoCompleteTextView(AutoCompleteTextView input) {
        setupEmailAutoComplete(input);
    }

    public void bindAccountInput(EditText input) {
        setupEmailAutoComplete(input);
    }

    /**
     * 手机号输入与获取验证码按钮：号码为 11 位手机号时按钮可用
     */
    public void setupMobileValidation(final EditText mobileInput, final View validateButton, final boolean enableWhenValid,
            boolean enabledAtStart) {
        if (mobileInput == null || validateButton == null)
            return;
        // Initial state: enabled when enabledAtStart is true or the current trimmed text is
        // already a valid number.
        validateButton.setEnabled(enabledAtStart || MOBILE_PATTERN.matcher(mobileInput.getText().toString().trim()).matches());
        mobileInput.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // With enableWhenValid false, any edit enables the button whatever the text, so
                // typing "123" enables it.
                validateButton.setEnabled(!enableWhenValid || MOBILE_PATTERN.matcher(s.toString().trim()).matches());
            }
        });
    }

    /** 只实现 afterTextChanged 的 TextWatcher */
    public abstract static class SimpleWatcher implements TextWatcher {
        /**
         * The before and on-change callbacks are empty, so subclasses supply only
         * afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /** 输入框有文字（去掉首尾空白）时按钮可用，可作 bindClearButton 的 watcher */
    public static TextWatcher enableWhenFilled(final View button) {
        return new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so "  " disables the button.
                button.setEnabled(s.toString().trim().length() > 0);
            }
        };
    }

    /** 清空按钮：有文字且有焦点时显示，点击清空；watchers 一并加到输入框上 */
    public static void bindClearButton(final EditText input, final View clearButton, TextWatcher... watchers) {
        if (input == null)
            return;
        // Extra watchers are added even when clearButton is null, so this can be used just to
        // attach watchers.
        if (watchers != null) {
            for (TextWatcher watcher : watchers) {
                if (watcher != null)
                    input.addTextChangedListener(watcher);
            }
        }
        if (clearButton == null)
            return;
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as it
        // appears and disappears.
        clearButton.setVisibility(input.length() > 0 && input.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
                // Focus is requested after clearing so typing can continue in the same field.
                input.requestFocus();
            }
        });
        input.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 && input.hasFocus() ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // A view holds only one focus listener, so the existing one is kept and called after the
        // visibility update.
        final View.OnFocusChangeListener old = input.getOnFocusChangeListener();
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearButton.setVisibility(hasFocus && input.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                if (old != null)
                    old.onFocusChange(v, hasFocus);
            }
        });
    }

    /**
     * bindClearIcon, addClearIcon and setupClearButton are aliases of bindClearButton.
     */
    public static void bindClearIcon(EditText input, View clearButton) {
        bindClearButton(input, clearButton);
    }

    public static void addClearIcon(EditText input, View clearButton, TextWatcher... watchers) {
        bindClearButton(input, clearButton, watchers);
    }

    public static void setupClearButton(EditText input, View clearButton, TextWatcher... watchers) {
        bindClearButton(input, clearButton, watchers);
    }

    /**
     * 输入框左侧的状态图标：无焦点且无文字为 emptyRes，有焦点为 focusedRes，无焦点有文字为 filledRes
     */
    public static void bindInputIcon(final EditText input, final ImageView icon, final int emptyRes,
            final int focusedRes, final int filledRes) {
        if (input == null || icon == null)
            return;
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                // Focus wins over content. A focused field shows focusedRes even with text, and
                // filledRes appears only when the field is unfocused and has text.
                icon.setImageResource(input.hasFocus() ? focusedRes : input.length() > 0 ? filledRes : emptyRes);
            }
        };
        // Run once now so the icon matches the current state before any event arrives.
        update.run();
        input.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                update.run();
            }
        });
        // Chains to any earlier focus listener, as in bindClearButton.
        final View.OnFocusChangeListener old = input.getOnFocusChangeListener();
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                update.run();
                if (old != null)
                    old.onFocusChange(v, hasFocus);
            }
        });
    }

    /**
     * The five methods down to setupInputStateIcon are aliases of bindInputIcon.
     */
    public static void bindInputStateIcon(EditText input, ImageView icon, int emptyRes, int focusedRes, int filledRes) {
        bindInputIcon(input, icon, emptyRes, focusedRes, filledRes);
    }

    public static void bindInputStateIcons(EditText input, ImageView icon, int emptyRes, int focusedRes, int filledRes) {
        bindInputIcon(input, icon, emptyRes, focusedRes, filledRes);
    }

    public static void bindStateIcon(EditText input, ImageView icon, int emptyRes, int focusedRes, int filledRes) {
        bindInputIcon(input, icon, emptyRes, focusedRes, filledRes);
    }

    public static void setupFocusIcon(EditText input, ImageView icon, int emptyRes, int focusedRes, int filledRes) {
        bindInputIcon(input, icon, emptyRes, focusedRes, filledRes);
    }

    public static void setupInputStateIcon(EditText input, ImageView icon, int emptyRes, int focusedRes, int filledRes) {
        bindInputIcon(input, icon, emptyRes, focusedRes, filledRes);
    }

    /** 点击图标切换密码的显示与隐藏 */
    public static void setupPasswordVisibilityToggle(final EditText input, final ImageView toggle, final int hiddenRes,
            final int visibleRes) {
        if (input == null || toggle == null)
            return;
        // Starts hidden whatever transformation the field had before.
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        toggle.setImageResource(hiddenRes);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the field itself, not from a flag, so a transformation
                // changed elsewhere is respected on the next tap.
                boolean hidden = input.getTransformationMethod() instanceof PasswordTransformationMethod;
                input.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                toggle.setImageResource(hidden ? visibleRes : hiddenRes);
                // The caret goes back to the end of the text after each toggle.
                input.setSelection(input.length());
            }
        });
    }

    /** 输入法的完成键收起键盘并清除焦点 */
    public static void bindEditTexts(EditText[] inputs) {
        if (inputs == null)
            return;
        for (final EditText input : inputs) {
            if (input == null)
                continue;
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action is consumed. Other actions return false and keep their
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public static void setupEditTexts(EditText[] inputs) {
        // Alias of bindEditTexts.
        bindEditTexts(inputs);
    }

    /** 搜索框：有文字时搜索按钮可用，点按钮或输入法搜索键时调用 onSearch */
    public static void bindSearchButton(final EditText input, final View searchButton, final View.OnClickListener inputHelper,
            final View.OnClickListener onSearch) {
        if (input == null)
            return;
        if (searchButton != null) {
            // The initial state uses the raw length while later updates trim. Initial text of only
            // spaces therefore leaves the button enabled until the first edit.
            searchButton.setEnabled(input.length() > 0);
            searchButton.setOnClickListener(onSearch);
            input.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    searchButton.setEnabled(s.toString().trim().length() > 0);
                }
            });
        }
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done counts as Search. onSearch gets the search button as its view when there is
                // one, else the field.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (onSearch != null)
                        onSearch.onClick(searchButton != null ? searchButton : v);
                    // Returns true even without onSearch, so the key is consumed either way.
                    return true;
                }
                return false;
            }
        });
    }

    // ------------------------------------------------------------------ 角标与提示条

    /** 角标数字：超过 99 显示 "99+" */
    public static String formatCount(int count) {
        // Negative counts show as 0. For example, -3 gives "0", 99 gives "99" and 100 gives "99+".
        return count > 99 ? "99+" : String.valueOf(Math.max(count, 0));
    }

    public static String formatBadgeCount(int count) {
        // formatBadgeCount and formatUnreadCount are aliases of formatCount.
        return formatCount(count);
    }

    public static String formatUnreadCount(int count) {
        return formatCount(count);
    }

    /** 发布按钮旁的提示：显示几秒后自动隐藏 */
    public static void showTips(final View tipsView) {
        if (tipsView == null)
            return;
        tipsView.setVisibility(View.VISIBLE);
        // Hides after TIPS_SHOW_TIME, 3000 ms, through the view's own queue. A second call while
        // the view shows queues another hide rather than extending the first.
        tipsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipsView.setVisibility(View.GONE);
            }
        }, TIPS_SHOW_TIME);
    }

    public static void initTipsView(View tipsView) {
        // initTipsView, setupTipsView and showGuideTips are aliases of showTips.
        showTips(tipsView);
    }

    public static void setupTipsView(View tipsView) {
        showTips(tipsView);
    }

    public static void showGuideTips(View tipsView) {
        showTips(tipsView);
    }

    /** 渐显 */
    public void animateShowView(View view) {
        if (view == null)
            return;
        // Alpha is set to 0 before the view becomes visible, so the 200 ms fade always starts from
        // transparent.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(200).start();
    }

    /** 渐隐后隐藏 */
    public void animateHideView(final View view) {
        if (view == null)
            return;
        view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                // Alpha is restored to 1 after hiding, so a later plain setVisibility(VISIBLE)
                // shows the view fully.
                view.setAlpha(1f);
            }
        }).start();
    }

    /** 列表滚动时收起底部栏 */
    public void onScrollStarted(View bar) {
        // Scroll start fades the bar out and scroll stop fades it back in, using the two
        // animations above.
        animateHideView(bar);
    }

    /** 列表停止滚动时显示底部栏 */
    public void onScrollStopped(View bar) {
        animateShowView(bar);
    }

    /** 在列表头与顶部悬浮位置之间移动搜索头：sticky 为 true 时移到 stickyContainer */
    public void switchHeaderView(ViewGroup stickyContainer, ViewGroup listHeaderContainer, View header, boolean sticky) {
        moveView(header, sticky ? stickyContainer : listHeaderContainer);
        // The sticky container is visible only while it holds the header.
        if (stickyContainer != null)
            stickyContainer.setVisibility(sticky ? View.VISIBLE : View.GONE);
    }

    public void updateStickyHeader(ViewGroup stickyContainer, ViewGroup listHeaderContainer, View header, boolean sticky) {
        // Alias of switchHeaderView.
        switchHeaderView(stickyContainer, listHeaderContainer, header, sticky);
    }

    private static void moveView(View view, ViewGroup target) {
        // Does nothing when the view is already in the target. Otherwise it is removed from its
        // parent first, because a view can have only one parent.
        if (view == null || target == null || view.getParent() == target)
            return;
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        target.addView(view);
    }

    /** 页面销毁时调用：关闭加载框 */
    public void releaseView(View view) {
        // Dismisses directly rather than through runOnUi, and clears the field so a later show
        // creates a new dialog.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // window already gone
            }
            progressDialog = null;
        }
    }

    /** 页面收到 ActivityHelperEvent：关闭加载框 */
    public void handleEvent() {
        // Goes through dismissProgressDialog, so the event may be handled on any thread.
        dismissProgressDialog();
    }

    // ------------------------------------------------------------------ 拍照与选图

    /** 请求码：拍照、截取、选一张图、选多张图（AbstractBaseActivity.onActivityResult 按这些码处理） */
    public static final int REQUEST_CAMERA = 2000;
    public static final int REQUEST_CROP = 2010;
    public static final int REQUEST_PICK = 2030;
    public static final int REQUEST_PICK_MULTI = 2040;

    /**
     * 拍照；cropWidth、cropHeight 大于 0 时拍完再截取。结果由页面的 processCropPhoto(requestCode, bitmap) 收到
     */
    public void capturePhoto(int requestCode, int cropWidth, int cropHeight) {
        // The request code and crop size are kept in fields because the camera result arrives
        // later in onActivityResult.
        this.cameraRequestCode = requestCode;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        // Prefers the external cache and falls back to the internal cache when no external
        // directory is available.
        File dir = mainActivity.getExternalCacheDir();
        if (dir == null)
            dir = mainActivity.getCacheDir();
        // A millisecond timestamp gives each capture its own file name, such as
        // photo_<millis>.jpg.
        photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        photoUri = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT has the camera write the full image to photoUri instead of returning a
        // small bitmap.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            // The camera always uses REQUEST_CAMERA, and the caller's own code stays in
            // cameraRequestCode. A device with no camera app gets a toast.
            currentActivity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            showToast(R.string.core_error_no_camera);
        }
    }

    /**
     * 从相册选图：maxCount 大于 1 时多选，结果由页面的 processGalleryPhotos 收到；否则选一张，与拍照一样经 processCropPhoto 收到
     */
    public void pickGalleryPhotos(int requestCode, int maxCount, boolean crop) {
        this.pickRequestCode = requestCode;
        // A maxCount above 1 uses the multi-image chooser with REQUEST_PICK_MULTI. A value of 1 or
        // less uses the system picker with REQUEST_PICK.
        if (maxCount > 1) {
            Intent intent = new Intent(mainActivity, com.likebamboo.imagechooser.ui.MainActivity.class);
            intent.putExtra("max_count", maxCount);
            currentActivity.startActivityForResult(intent, REQUEST_PICK_MULTI);
        } else {
            // Without crop the size is set to 0, so a size left by an earlier capturePhoto does
            // not cause a crop.
            if (!crop) {
                cropWidth = 0;
                cropHeight = 0;
            }
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            currentActivity.startActivityForResult(intent, REQUEST_PICK);
        }
    }

    /** 截取图片为 cropWidth x cropHeight，输出到 photoUri */
    public void cropPhoto(Uri source) {
        // Reuses photoUri from an earlier capture when one is set, so a cropped camera shot goes
        // to that file. A new crop file is made only when photoUri is null.
        if (photoUri == null) {
            File dir = mainActivity.getExternalCacheDir();
            if (dir == null)
                dir = mainActivity.getCacheDir();
            photoFile = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
            photoUri = Uri.fromFile(photoFile);
        }
        // A device with no activity for this crop action reaches the catch below and shows a
        // toast.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // The aspect ratio equals the output size, so 300 by 200 gives a 3:2 frame output at
        // 300x200 pixels.
        intent.putExtra("aspectX", cropWidth);
        intent.putExtra("aspectY", cropHeight);
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);
        // return-data false together with EXTRA_OUTPUT asks for the result in photoUri rather than
        // inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            currentActivity.startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            showToast(R.string.core_error_cannot_crop);
        }
    }

    /**
     * 读图片数据；compress 为 true 时缩到 1280 以内并压成 JPEG
     */
    public byte[] getImageBytes(Uri uri, boolean compress) throws IOException {
        if (uri == null)
            return null;
        byte[] data;
        // file: URIs and URIs without a scheme are read straight from disk. content: and other
        // schemes go through the ContentResolver.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null)
            data = IOUtils.toByteArray(new File(uri.getPath()));
        else
            data = IOUtils.readStream(mainActivity.getContentResolver().openInputStream(uri));
        if (!compress || data == null)
            return data;
        // Decoded to fit within 1280x1280 and re-encoded with quality argument 85. If decoding
        // fails, the original bytes are returned unchanged.
        android.graphics.Bitmap bitmap = IOUtils.decodeBitmap(data, 1280, 1280);
        return bitmap == null ? data : IOUtils.getBitmapData(bitmap, 85);
    }

    /**
     * readImageBytes and readImageData are aliases of getImageBytes.
     */
    public byte[] readImageBytes(Uri uri, boolean compress) throws IOException {
        return getImageBytes(uri, compress);
    }

    public byte[] readImageData(Uri uri, boolean compress) throws IOException {
        return getImageBytes(uri, compress);
    }

    // ------------------------------------------------------------------ 账号与会话

    /** 主页创建时：让用户对象按当前登录状态更新 */
    public void init() {
        // Passes the current login flag back into the user object. initUserSession below does the
        // same.
        getCurrentUser().onLoginStateChanged(getCurrentUser().isLoggedIn());
    }

    /** 开屏页创建时：读入配置 */
    public void onWelcomeCreate() {
        com.bellatro.client.android.entity.constant.MultiAppConfigInfo.initRawIndustry(mainActivity, false);
    }

    /** 登录后：开始后台同步并取最新资料 */
    public void startLoginServices() {
        currentActivity.getAppService().startBackgroundSync();
        // The null callback means the profile result is not handled here.
        currentActivity.getAppService().syncProfile(null);
    }

    public void startDataSync() {
        currentActivity.getAppService().startBackgroundSync();
    }

    public void initUserSession() {
        getCurrentUser().onLoginStateChanged(getCurrentUser().isLoggedIn());
    }

    public void syncUserSession() {
        currentActivity.getAppService().syncProfile(null);
    }

    /** 保存当前用户资料到服务端后运行 then（可为 null） */
    public void saveUserSession(final Runnable then) {
        // then is queued right after the sync call returns, without waiting for the result, since
        // no callback is passed to syncProfile.
        currentActivity.getAppService().syncProfile(null);
        if (then != null)
            runOnUi(then);
    }

    /** 登录状态已变：通知用户对象并发出事件 */
    public void notifyLoginStateChanged() {
        // The user object is updated before the event is posted, so subscribers see the new state.
        getCurrentUser().onLoginStateChanged(getCurrentUser().isLoggedIn());
        EventBus.getDefault().post(new com.bellatro.client.android.event.ActivityHelperEvent());
    }

    /** 用户资料已变 */
    public void notifyUserInfoChanged() {
        EventBus.getDefault().post(new com.quadavik.event.UserInfoChangedEvent());
    }

    public void onIndustryChanged() {
        notifyUserInfoChanged();
    }

    /** 从服务端取当前用户资料；showLoading 为 true 时显示加载框 */
    public void refreshUserInfo(boolean showLoading) {
        refreshCurrentUser(null, showLoading);
    }

    /** 从服务端取当前用户资料，完成后（成功或失败）在主线程运行 then */
    public void refreshCurrentUser(Runnable then) {
        refreshCurrentUser(then, false);
    }

    @SuppressWarnings("unchecked")
    private void refreshCurrentUser(final Runnable then, final boolean showLoading) {
        // The dialog is closed and then runs from onComplete. onError only logs, so a failed
        // refresh shows no message.
        if (showLoading)
            showProgressDialog();
        currentActivity.getAppService().refreshCurrentUser(new JsonCallback<JSONObject>() {
            @Override
            public void onError(Exception e) {
                LogUtils.printStackTrace(e);
            }

            @Override
            public void onComplete() {
                if (showLoading)
                    dismissProgressDialog();
                if (then != null)
                    runOnUi(then);
            }
        });
    }

    /** 第三方账号绑定状态变了：重新取资料 */
    public void refreshAccountBindState(boolean showLoading) {
        refreshUserInfo(showLoading);
    }

    public void syncWeiboUserInfo(Runnable then) {
        refreshCurrentUser(then);
    }

    public void syncQuickBindLinkedIn(boolean showLoading) {
        refreshUserInfo(showLoading);
    }

    /** 账号激活后：开始登录后的服务，回到主页 */
    public void afterAccountActivated() {
        startLoginServices();
        // recycleLoginStep runs before MainActivity starts. CLEAR_TOP finishes the activities
        // above an existing MainActivity instead of adding a new one on top.
        currentActivity.recycleLoginStep();
        Intent intent = new Intent(mainActivity, com.quadavik.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        currentActivity.startActivity(intent);
    }

    /** 查询新版本，有则提示 */
    public void checkVersionUpdate() {
        com.bellatro.client.android.entity.UpgradeInfos.checkUpgradeInTimer(mainActivity, null);
    }

    /** 退出登录：确认后清除登录状态，回到登录页 */
    public void onLogoutClick(View v) {
        new AlertDialog.Builder(mainActivity).setMessage(R.string.core_text_logout_confirm)
                .setNegativeButton(android.R.string.cancel, DISMISS)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout request is sent without a callback, and local login state is
                        // cleared at once without waiting for the server.
                        currentActivity.getAppService().logout(null);
                        User user = getCurrentUser();
                        user.isLogin = false;
                        user.reloadData();
                        Intent intent = new Intent(mainActivity, LoginActivity.class);
                        // The login page is started in a cleared task and mainActivity is
                        // finished, so back does not return to the signed-in screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        currentActivity.startActivity(intent);
                        mainActivity.finish();
                    }
                }).show();
    }

    /** 校验登录密码，成功后关闭 dialog */
    @SuppressWarnings("unchecked")
    public void checkPassword(String password, final DialogInterface dialog) {
        // The dialog stays open on a wrong password so the user can retry. The loading dialog
        // closes in onComplete.
        showProgressDialog();
        currentActivity.getAppService().checkLoginPassword(getCurrentUser().account, password, new JsonCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject result, ServiceCallback.ResponseInfo info) throws Exception {
                if (info.isSuccess) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // Closing the caller's dialog goes through runOnUi, and a null dialog
                            // is allowed.
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    });
                } else {
                    showMessage(result);
                }
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 查询是否已设支付密码：未设置时运行 ifNotSet，已设置时运行 ifSet（都可为 null）；showLoading 为 true 时显示加载框
     */
    @SuppressWarnings("unchecked")
    public void checkPayPasswordSet(final boolean showLoading, final Runnable ifSet, final Runnable ifNotSet) {
        if (showLoading)
            showProgressDialog();
        currentActivity.getAppService().checkPayPasswordExists(new JsonCallback<Object>() {
            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                // A failed response runs neither runnable and only shows the server's tips.
                if (!info.isSuccess) {
                    showMessage(result);
                    return;
                }
                JSONObject json = result instanceof JSONObject ? (JSONObject) result : null;
                JSONObject data = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // Only Result.exist equal to 1 counts as set. {"Result":{"exist":0}} or a missing
                // Result runs ifNotSet.
                boolean exists = JSONUtils.getInt(data, "exist", 0) == 1;
                Runnable next = exists ? ifSet : ifNotSet;
                if (next != null)
                    runOnUi(next);
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }

            @Override
            public void onComplete() {
                if (showLoading)
                    dismissProgressDialog();
            }
        });
    }

    /** 绑定邮箱：发出验证邮件，再打开验证页 */
    public void bindEmail(String email) {
        sendBindCode(email, 0);
    }

    /** 绑定手机：发出短信验证码，再打开验证页 */
    public void bindMobile(String mobile) {
        sendBindCode(mobile, 1);
    }

    /** type 0 邮箱、1 手机（验证页的 extra_CheckType）；格式不对时只提示 */
    private void sendBindCode(final String content, final int type) {
        // The format is checked locally before any request, so an invalid address or number sends
        // nothing and shows no loading dialog.
        if (type == 0 ? !com.bellatro.client.android.analytics.TextValidator.isEmail(content)
                : !com.bellatro.client.android.analytics.TextValidator.isPhoneNumber(content)) {
            showToast(type == 0 ? R.string.error_must_enter_the_correct_mailbox : R.string.error_must_enter_the_correct_mobile);
            return;
        }
        showProgressDialog();
        JsonCallback<Object> callback = new JsonCallback<Object>() {
            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                if (!info.isSuccess) {
                    JSONObject message = JSONUtils.getJSONObject(result instanceof JSONObject ? (JSONObject) result : null,
                            "Message", JSONUtils.EMPTY_JSONOBJECT);
                    // On failure only Message.Tips is shown, and showToast skips the empty
                    // default, so a reply without tips shows nothing.
                    showToast(JSONUtils.getString(message, "Tips", ""));
                    return;
                }
                // The verify page opens only after a successful send, carrying the type and the
                // address it was sent to.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mainActivity, com.quadavik.BindAccountGetIpad_CheckActivity.class);
                        intent.putExtra("extra_CheckType", type);
                        intent.putExtra("extra_Content", content);
                        currentActivity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        };
        // Email and mobile use different service calls, each with its own fixed arguments, and
        // share the same callback.
        if (type == 0) {
            currentActivity.getAppService().sendEmailCode(1, content, "1", 0, callback);
        } else {
            currentActivity.getAppService().sendMobileCode(1, content, 1, callback);
        }
    }

    // ------------------------------------------------------------------ 页面与会员

    /** 会员介绍页 */
    public void openMember() {
        currentActivity.startActivity(new Intent(mainActivity, VipInfoActivity.class));
    }

    public void openVipMember() {
        openMember();
    }

    public void openVipMemberPage() {
        openMember();
    }

    /** 发布数达到上限：提示开通会员 */
    public void handlePublishLimit() {
        // Goes through runOnUi, so service callbacks can call it from any thread. OK opens the
        // membership page.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mainActivity).setMessage(R.string.core_text_publish_limit)
                        .setNegativeButton(android.R.string.cancel, DISMISS)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openMember();
                            }
                        }).show();
            }
        });
    }

    /** 客服电话 */
    public void showSaleService() {
        callPhone(mainActivity.getString(R.string.core_customer_service_phone));
    }

    /** 询价 */
    public void askPrice(long productId, long productUid, String productIUCode) {
        Intent intent = new Intent(mainActivity, com.quadavik.app.product.askprice.ProductAskPriceActivity.class);
        // The product id is sent as an int, and the owner uid is added only when positive.
        intent.putExtra("extra_productId", (int) productId);
        if (productUid > 0)
            intent.putExtra("extra_productUid", productUid);
        currentActivity.startActivity(intent);
    }

    /** 网页里的询价：打开询价页 */
    public void requestProductPrice(int productId, long friendUid, String contents) {
        askPrice(productId, friendUid, null);
    }

    /** 网页里的营销服务：记录这次请求 */
    public void requestMarketingService(int productId, int friendUid, int serviceType) {
        // Only records an analytics event with the service type and shows a toast.
        AnalyticsTracker.onEvent(mainActivity, "MarketingService", String.valueOf(serviceType));
        showToast(R.string.core_text_request_sent);
    }

    /** 打开动态详情 */
    public void onTimelineItemClick(View view, Object timelineBean, boolean fromDetail) {
        // Ignored when already on a detail page, so a detail does not open itself again. Otherwise
        // it follows the same rules as timelineItemClickListener.onItem.
        if (fromDetail)
            return;
        timelineItemClickListener.onItem(timelineBean, view);
    }

    // ------------------------------------------------------------------ 广告

    /** 打开广告的链接，并记一次点击 */
    public void openMarketAd(MarketAdBeans.MarketAdBean bean) {
        if (bean == null)
            return;
        // The click is counted before the url check, so ads without a link are still tracked.
        AnalyticsTracker.onEvent(mainActivity, "MarketAdClick", bean.id);
        if (StringUtils.isNotEmpty(bean.url))
            openUrl(bean.url, bean.description);
    }

    public void handleMarketAdClick(MarketAdBeans.MarketAdBean bean) {
        // handleMarketAdClick and onMarketAdClick are aliases of openMarketAd.
        openMarketAd(bean);
    }

    public void onMarketAdClick(MarketAdBeans.MarketAdBean bean) {
        openMarketAd(bean);
    }

    /** 点广告前：收起键盘 */
    public void prepareMarketAdClick() {
        hideSoftInput(null);
    }

    /** 业务报价横幅 */
    public void openYwbjBanner() {
        // Both banner pages are fixed paths under the server base address, opened without a title.
        openUrl(ServerConfig.serverUrl + "/banner/ywbj", null);
    }

    /** 商业头条横幅 */
    public void openSyttBanner() {
        openUrl(ServerConfig.serverUrl + "/banner/sytt", null);
    }

    // ------------------------------------------------------------------ 分享

    /** 分享应用（type 为分享来源，channel 为渠道，如 "sina"） */
    public void share(String type, String channel) {
        // Only "sina" uses the weibo profile share, with a label made from type and uid; for
        // example, type "menu" and uid 42 give "menu_42". Any other channel, including null, goes
        // to shareAppToWechat.
        if ("sina".equals(channel))
            currentActivity.getThirdPartShareTools().shareProfileToWeibo(type + "_" + getCurrentUser().uid, null);
        else
            currentActivity.getThirdPartShareTools().shareAppToWechat(ServerConfig.serverUrl, true);
    }

    public void shareApp(boolean confirm, String type, String channel) {
        // With confirm true the user is asked first through showShareAppPrompt.
        if (confirm)
            showShareAppPrompt(type, channel);
        else
            share(type, channel);
    }

    /** 确认后分享应用 */
    public void showShareAppPrompt(final String type, final String channel) {
        new AlertDialog.Builder(mainActivity).setMessage(R.string.core_text_share_app_prompt)
                .setNegativeButton(android.R.string.cancel, DISMISS)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(type, channel);
                    }
                }).show();
    }

    public void showShareToSinaWeiboDialog(String type, String channel) {
        // showShareToSinaWeiboDialog and shareToSinaWeibo(boolean, ...) are aliases of the prompt
        // and of shareApp; despite their names, the channel still decides the target.
        showShareAppPrompt(type, channel);
    }

    public void shareToSinaWeibo(boolean confirm, String type, String channel) {
        shareApp(confirm, type, channel);
    }

    /** 分享一段文字到新浪微博 */
    public void shareToSinaWeibo(final String content) {
        // The post is built only when ensureWeiboSession runs its callback, so the key and access
        // token are read at that moment, not when this method is called.
        currentActivity.getThirdPartShareTools().ensureWeiboSession(new Runnable() {
            @Override
            public void run() {
                com.sina.weibo.sdk.net.WeiboParameters params = new com.sina.weibo.sdk.net.WeiboParameters(WeiboConnect.WEIBO_KEY);
                params.put("access_token", WeiboConnect.mAccessToken);
                params.put("status", content);
                WeiboConnect.shareStatusesUpdate(mainActivity, params, null);
            }
        });
    }
}
