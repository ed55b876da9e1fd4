/*
 * Binds a friend list from a database Cursor whose columns carry UserAdapterBean field names; rows
 * whose mViewType is non-zero are letter headers and every other row is a friend. When
 * showCheckBox is set, each friend row shows a checkbox driven by selectedUids and invitedUids,
 * and clicks go through checkClickListener, which updates the sets, redraws and then runs
 * actionHandler. Otherwise the row shows a chat button handled by chatHelper and a clickable
 * avatar. buildLetterIndex must be called again after the cursor changes before
 * getPositionForLetter can be relied on.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 我的好友列表 (读好友库的 Cursor, 列名同 UserAdapterBean 的字段). mViewType 不为 0 的行是字母标题.
 * showCheckBox 时每行有勾选框: 已邀请的 (invitedUids) 勾上且不能改, 选中的在 selectedUids 中;
 * 点勾选框切换选中并执行 actionHandler. 不显示勾选框时有聊天按钮 (tag_user_uid, 交给 chatHelper),
 * 头像交给 activityHelper 的 userClickListener.
 */
public class InviteFriendsAdapter extends CursorAdapter {

    /** 列表用途 (由页面给出) */
    public int itemMode;
    /**
     * Selects between the two friend-row modes: checkbox selection when true, chat button and
     * clickable avatar when false.
     */
    public boolean showCheckBox;
    /** 勾选改变后执行 */
    public Runnable actionHandler;
    public DialogClickListeners activityHelper;
    public View.OnClickListener chatHelper;
    /** 选中的好友 uid */
    public final Set<Long> selectedUids = new HashSet<Long>();
    /** 已邀请过的好友 uid */
    public final Set<Long> invitedUids = new HashSet<Long>();

    private final LayoutInflater mInflater;
    /**
     * Maps a letter to the first cursor position carrying it; only buildLetterIndex fills it.
     */
    private final HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();

    /**
     * A CheckBox flips its own checked state before onClick runs, so each path calls
     * notifyDataSetChanged to redraw the box from the two sets; without it an invited or untagged
     * box would stay visually flipped.
     */
    private final View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object uid = v.getTag(R.id.tag_user_uid);
            if (!(uid instanceof Long) || invitedUids.contains(uid)) {
                notifyDataSetChanged();
                return;
            }
            // remove returns false when the uid was absent, so one line toggles it: uid 7 not
            // selected is added, and a second click removes it.
            if (!selectedUids.remove(uid)) selectedUids.add((Long) uid);
            notifyDataSetChanged();
            // Runs only after the set has changed, so the handler reads the new selection.
            if (actionHandler != null) actionHandler.run();
        }
    };

    public InviteFriendsAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        mInflater = LayoutInflater.from(context);
    }

    /** 某行的好友; 标题行或超出范围时为 null. */
    public UserAdapterBean getUserBean(int position) {
        // This moves the adapter's shared cursor; CursorAdapter repositions it before each bind,
        // but other code reading the cursor afterwards finds it at this row.
        Cursor cursor = getCursor();
        if (cursor == null || position < 0 || !cursor.moveToPosition(position)) return null;
        // Header rows carry no friend, so they give null just as an out-of-range position does.
        if (getInt(cursor, "mViewType", 0) != 0) return null;
        UserAdapterBean bean = new UserAdapterBean();
        bean.mUid = getLong(cursor, "mUid", 0);
        bean.mServerId = getLong(cursor, "mServerId", 0);
        bean.mChineseName = getString(cursor, "mChineseName");
        bean.mUserName = getString(cursor, "mUserName");
        bean.mAvatar = getString(cursor, "mAvatar");
        bean.mCompany = getString(cursor, "mCompany");
        bean.mJob = getString(cursor, "mJob");
        bean.mCity = getString(cursor, "mCity");
        bean.mPersonIUCode = getString(cursor, "mPersonIUCode");
        bean.mUNameUpperCaseFirstChar = getString(cursor, "mUNameUpperCaseFirstChar");
        return bean;
    }

    /** 记下每个首字母第一次出现的位置. */
    public void buildLetterIndex() {
        // Clearing first means letters from an earlier cursor never survive a rebuild.
        letterIndex.clear();
        Cursor cursor = getCursor();
        if (cursor == null) return;
        // moveToPosition returns false past the last row, which ends the loop; header rows are
        // included, so for rows [header A, Alice, header B, Bob] the map is A→0 and B→2.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            String letter = getString(cursor, "mUNameUpperCaseFirstChar");
            if (!letterIndex.containsKey(letter)) letterIndex.put(letter, i);
        }
    }

    /** 首字母的位置, 没有为 -1. */
    public int getPositionForLetter(String letter) {
        Integer position = letterIndex.get(letter);
        return position != null ? position : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // A missing cursor or an out-of-range position falls back to the friend type 0.
        if (cursor == null || !cursor.moveToPosition(position)) return 0;
        return getInt(cursor, "mViewType", 0) != 0 ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report false, so the list does not treat letter rows as clickable items.
        return getItemViewType(position) == 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Uses the same column test as bindView, so a header row always gets the section layout
        // that bindView then fills.
        boolean header = getInt(cursor, "mViewType", 0) != 0;
        return mInflater.inflate(header ? R.layout.item_letter_section : R.layout.item_invite_friend, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (getInt(cursor, "mViewType", 0) != 0) {
            ((TextView) view.findViewById(R.id.section_letter)).setText(getString(cursor, "mUNameUpperCaseFirstChar"));
            return;
        }
        Long uid = Long.valueOf(getLong(cursor, "mUid", 0));
        String name = getString(cursor, "mChineseName");
        // getString turns a missing column or SQL NULL into "", so length() is safe here and an
        // empty Chinese name falls back to the user name.
        if (name.length() == 0) name = getString(cursor, "mUserName");

        CheckBox check = (CheckBox) view.findViewById(R.id.friend_check);
        check.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        boolean invited = invitedUids.contains(uid);
        // An invited friend always shows as checked, whether or not it is in selectedUids.
        check.setChecked(invited || selectedUids.contains(uid));
        // Disabled boxes take no clicks, so invited friends cannot be unchecked.
        check.setEnabled(!invited);
        // checkClickListener reads this tag to learn which friend was clicked.
        check.setTag(R.id.tag_user_uid, uid);
        check.setOnClickListener(checkClickListener);

        SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.friend_avatar);
        FrescoUtils.setImageUrl(avatar, getString(cursor, "mAvatar"));
        avatar.setTag(R.id.tag_user_uid, uid);
        avatar.setTag(R.id.tag_uname, name);
        // setOnClickListener marks a view clickable even when given null, so the setClickable call
        // after it is what actually turns avatar clicks off in checkbox mode.
        avatar.setOnClickListener(!showCheckBox && activityHelper != null ? activityHelper.userClickListener : null);
        avatar.setClickable(!showCheckBox && activityHelper != null);

        ((TextView) view.findViewById(R.id.friend_name)).setText(name);
        String company = getString(cursor, "mCompany");
        String job = getString(cursor, "mJob");
        // Joins company and job with one space: "Acme" and "Sales" give "Acme Sales", an empty
        // company gives "Sales", and an empty job leaves the company as it is.
        if (StringUtils.isNotEmpty(job)) company = company.length() > 0 ? company + " " + job : job;
        ((TextView) view.findViewById(R.id.friend_company)).setText(company);

        Button chat = (Button) view.findViewById(R.id.friend_chat);
        chat.setText(R.string.adapter_chat);
        // The chat button is visible only outside checkbox mode and only when chatHelper is set.
        chat.setVisibility(!showCheckBox && chatHelper != null ? View.VISIBLE : View.GONE);
        chat.setTag(R.id.tag_user_uid, uid);
        chat.setTag(R.id.tag_uname, name);
        chat.setOnClickListener(chatHelper);
    }

    /**
     * Returns "" for a missing column or NULL value, so callers never receive null.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        String value = index >= 0 ? cursor.getString(index) : null;
        return value != null ? value : "";
    }

    private static long getLong(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        // The default is used both when the column does not exist and when its value is NULL.
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : defaultValue;
    }

    private static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getInt(index) : defaultValue;
    }
}
