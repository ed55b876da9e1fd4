// Stand-in for the Weibo SDK's sign-in listener under the short name com.sina.weibo.sdk.a.c_2: told how a sign-in ended.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c_2 {

    /** Signed in; values hold access_token, expires_in and uid. */
    void onComplete(Bundle values);

    void onWeiboException(com.sina.weibo.sdk.c.c_2 e);

    void onCancel();
}
