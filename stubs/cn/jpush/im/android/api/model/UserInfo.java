// Stand-in for the chat SDK's cn.jpush.im.android.api.model.UserInfo: a chat user (its user name and nickname).
package cn.jpush.im.android.api.model;

public class UserInfo {

    /** The fields JMessageClient.updateMyInfo can change. */
    public enum Field {
        nickname
    }

    private final String userName;
    private String nickname = "";

    UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }
}
