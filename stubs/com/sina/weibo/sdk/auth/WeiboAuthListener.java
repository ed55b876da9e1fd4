// Stand-in for the Weibo SDK's WeiboAuthListener: told how a sign-in ended.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** Signed in; values hold access_token, expires_in and uid. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
