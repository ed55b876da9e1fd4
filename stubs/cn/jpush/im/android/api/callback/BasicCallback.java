// Stand-in for the chat SDK's cn.jpush.im.android.api.callback.BasicCallback: the answer of a chat call (0 is success).
package cn.jpush.im.android.api.callback;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
