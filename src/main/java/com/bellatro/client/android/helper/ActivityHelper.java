/*
 * Abstract contract for a page helper: the owning activity plus calls to show and dismiss a
 * loading dialog, so code can drive the indicator without knowing the concrete helper class.
 */
package com.bellatro.client.android.helper;

import android.app.Activity;

/**
 * 页面助手的基本能力：加载框。{@link DialogClickListeners} 是它的实现
 */
public abstract class ActivityHelper {

    public abstract Activity getActivity();

    public abstract void showLoadingDialog();

    public abstract void showLoadingDialog(int messageResId);

    public abstract void showLoadingDialogRes(int messageResId);

    public abstract void dismissLoadingDialog();
}
