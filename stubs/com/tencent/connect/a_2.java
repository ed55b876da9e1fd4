// Stand-in for the QQ SDK's user-info request under the short name com.tencent.connect.a_2: the QQ service is not reachable.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.b_2;
import com.tencent.tauth.c_2;

public class a_2 {

    public a_2(Context context, QQToken token) {
    }

    /** Asks for the signed-in user's profile; answered with the not-reachable error. */
    public void a(b_2 listener) {
        c_2.answerNotReachable(listener);
    }
}
