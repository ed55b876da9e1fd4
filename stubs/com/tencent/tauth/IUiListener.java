// Stand-in for the QQ SDK's IUiListener: the listener b_2 under its long name, whose errors arrive as UiError.
package com.tencent.tauth;

public abstract class IUiListener implements b_2 {

    public abstract void onError(UiError error);

    /** Hands the error on as a UiError. */
    @Override
    public void onError(d error) {
        onError(error instanceof UiError ? (UiError) error : new UiError(error.a, error.b, error.c));
    }
}
