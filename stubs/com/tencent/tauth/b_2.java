// Stand-in for the QQ SDK's listener under the short name com.tencent.tauth.b_2: told how a sign-in or share ended.
package com.tencent.tauth;

public interface b_2 {

    void onComplete(Object response);

    void onError(d error);

    void onCancel();
}
