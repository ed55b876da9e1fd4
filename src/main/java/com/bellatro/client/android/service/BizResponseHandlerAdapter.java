/*
 * Turns replies that the network layer hands to a JsonCallback into a typed BizResponse, and hands
 * it to onSuccess or onFailure through the optional Handler. Control runs onStart, then onFinish
 * or onError on the caller's thread, then one posted Runnable that runs onSuccess or onFailure.
 * The loading view is shown in onStart and hidden again in whichever of those two runs. Both steps
 * check the same showsLoadingView test, so they stay paired.
 */
package com.bellatro.client.android.service;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 把应答解析成数据对象 R 再交给 {@link #onSuccess}/{@link #onFailure} 的回调。
 * R 取自子类声明的类型参数，须有一个参数为 JSONObject 的构造方法（传入应答的 Result）。
 * onSuccess 与 onFailure 在 handler 所在线程（通常是主线程）执行。
 * 参数为 {@link GetGroupTopicListAdapterBeanParameter} 且要求显示加载视图时，请求期间显示页面的加载视图。
 */
public class BizResponseHandlerAdapter<P, R> extends JsonCallback<Object> {

    protected final Activity activity;
    protected final P parameter;
    protected final Handler handler;

    public BizResponseHandlerAdapter(Activity activity, P parameter, Handler handler) {
        this.activity = activity;
        this.parameter = parameter;
        this.handler = handler;
    }

    @Override
    public void onStart() {
        if (showsLoadingView()) {
            ((AbstractBaseActivity) activity).getActivityHelper().showLoadingView();
        }
    }

    @Override
    public void onFinish(Object result, final ResponseInfo info) throws Exception {
        // Data stays null unless the reply succeeded and is an ApiResponse. A byte[] reply, for
        // instance, is never parsed, yet onSuccess still runs with null data.
        R data = null;
        if (info.isSuccess && result instanceof ApiResponse) {
            data = parse(((ApiResponse) result).data);
        }
        final BizResponse<P, R> response = new BizResponse<P, R>(parameter, data);
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess(response);
            }
        });
    }

    @Override
    public void onError(final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    /** 收到应答（Result 解析为 R，失败时 getData() 为 null）；子类先调用它以收起加载视图 */
    public void onSuccess(BizResponse<P, R> response) {
        if (showsLoadingView()) {
            ((AbstractBaseActivity) activity).getActivityHelper().hideLoadingView();
        }
    }

    /** 网络失败：收起加载视图并提示 */
    public void onFailure(Exception e) {
        if (activity instanceof AbstractBaseActivity) {
            if (showsLoadingView()) {
                ((AbstractBaseActivity) activity).getActivityHelper().hideLoadingView();
            }
            ((AbstractBaseActivity) activity).getActivityHelper().handleException(e);
        } else {
            Log.w("BizResponse", "call failed", e);
        }
    }

    /**
     * All three conditions must hold: an AbstractBaseActivity to reach the helper, a
     * GetGroupTopicListAdapterBeanParameter, and its mShowLoadingView flag set.
     */
    private boolean showsLoadingView() {
        return activity instanceof AbstractBaseActivity && parameter instanceof GetGroupTopicListAdapterBeanParameter
                && ((GetGroupTopicListAdapterBeanParameter) parameter).mShowLoadingView;
    }

    @SuppressWarnings("unchecked")
    protected R parse(JSONObject result) throws Exception {
        // Walks up from the runtime class past plain (non-generic) superclasses to the first
        // parameterized one. Index 1 of that type's arguments is taken as R. A type variable or
        // other non-Class argument yields null, as does a class lacking a public JSONObject
        // constructor, which throws instead.
        Type type = getClass().getGenericSuperclass();
        while (type instanceof Class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        if (type instanceof ParameterizedType) {
            Type r = ((ParameterizedType) type).getActualTypeArguments()[1];
            if (r instanceof Class) {
                return ((Class<R>) r).getConstructor(JSONObject.class).newInstance(result);
            }
        }
        return null;
    }

    private void post(Runnable r) {
        // With no handler the callback runs directly on the thread that called onFinish or
        // onError.
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }
}
