/*
 * Adds a selection reader to the user list. chooseHelper scans mUserListAdapter, which the parent
 * class keeps, for rows whose choose flag is set, and splits them into app users by uid and
 * address-book contacts by phone.
 */
package com.bellatro.client.android.app;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 可勾选的用户列表页（如注册后推荐的人）：{@link #chooseHelper} 给出勾选的用户
 */
public abstract class AbstractNewUserListActivity extends AbstractUserListActivity {

    /** 读取列表中勾选的用户 */
    public class ChooseHelper {

        /** 勾选的用户 */
        public List<UserAdapterBean> getChosenUsers() {
            ArrayList<UserAdapterBean> chosen = new ArrayList<UserAdapterBean>();
            if (mUserListAdapter != null) {
                // Walks every item in adapter order; with no adapter the result is empty.
                for (int i = 0; i < mUserListAdapter.getCount(); i++) {
                    UserAdapterBean bean = mUserListAdapter.getItem(i);
                    if (bean != null && bean.mIsChoosedAtEditableOrChooseable)
                        chosen.add(bean);
                }
            }
            return chosen;
        }

        /** 勾选的本应用用户的 uid */
        public JSONArray getChosenUids() {
            JSONArray uids = new JSONArray();
            for (UserAdapterBean bean : getChosenUsers()) {
                // A positive uid marks an app user. Other rows go to getChosenContacts only if
                // they have a phone, so a chosen row with neither lands in neither array.
                if (bean.mUid > 0)
                    uids.put(bean.mUid);
            }
            return uids;
        }

        /** 勾选的通讯录联系人（尚不是本应用用户）的电话 */
        public JSONArray getChosenContacts() {
            JSONArray contacts = new JSONArray();
            for (UserAdapterBean bean : getChosenUsers()) {
                if (bean.mUid <= 0 && StringUtils.isNotEmpty(bean.mPhone))
                    contacts.put(bean.mPhone);
            }
            return contacts;
        }
    }

    public final ChooseHelper chooseHelper = new ChooseHelper();
}
