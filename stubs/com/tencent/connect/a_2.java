// Stand-in for the QQ SDK's user-info request under the short name com.tencent.connect.a_2: the QQ service is not reachable.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class a_2 {

    public a_2(Context context, QQToken token) {
    }

    /** Asks for the signed-in user's profile; answered with the not-reachable error. */
    public void a(IUiListener listener) {
        Tencent.answerNotReachable(listener);
    }
}
