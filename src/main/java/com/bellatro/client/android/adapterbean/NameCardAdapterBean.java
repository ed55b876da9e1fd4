/*
 * Holds a contact card and its search indexes for an address-book style list. updateFromJSON reads
 * the profile-style keys, and toJSONObject writes them back under the same keys, so copyFrom
 * copies by round trip through JSON. After each update, refreshIndexes rebuilds the pinyin first
 * letters and the lower-case search text. The letter-header and scan-row constructors skip JSON
 * and indexes, leaving mUNamePinyinFirstWord null and mSearchGlobalWord "".
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片 (a contact card, typed in or scanned). JSON keys are those of the user profile
 * ("chineseName", "Company", "MobilePhone", ...). View types: 1 a card, 2 a letter header
 * (mChineseName is the letter), 0 the "scan a card" row (mIconResId).
 * mLocalState: 0 saved only here, 1 on the server, -1 upload failed.
 */
public class NameCardAdapterBean implements Serializable, AbstractBaseAdapter.AdapterBean {
    /**
     * Fixed so serialized cards stay readable while the class's fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    public int mViewType;
    /**
     * Used only by the scan row (view type 0).
     */
    public int mIconResId;

    public int mId;
    /**
     * Starts at 1 (on the server) and is replaced by "localState" when the JSON has it.
     */
    public int mLocalState = 1;
    public int mIsContacts;
    public long mCreateTime;
    public long mModifyTime;
    public String mCardPic = "";

    public String mChineseName = "";
    public String mEnglishName = "";
    public String mCompany = "";
    public String mDepartment = "";
    public String mJob = "";
    public String mMobilePhone = "";
    public String mHomePhone = "";
    public String mOfficePhone = "";
    public String mFaxPhone = "";
    public String mOtherPhone1st = "";
    public String mOtherPhone2nd = "";
    public String mOtherPhone3rd = "";
    public String mEmailAddress = "";
    public String mEmail2nd = "";
    public String mEmail3rd = "";
    public String mQQ = "";
    public String mHomePage = "";
    public String mCountry = "";
    public String mCity = "";
    public String mCompanyAddress = "";
    public int mBirthYear;
    public int mBirthMonth;
    public int mBirthDay;

    /** 名字 / 公司的拼音首字母 (A-Z, # for others; null when empty). */
    public String mUNamePinyinFirstWord;
    /**
     * Same rule as mUNamePinyinFirstWord, applied to mCompany.
     */
    public String mCompanyPinyinFirstWord;
    /** 搜索用: name, its pinyin, company and numbers, lower case. */
    public String mSearchGlobalWord = "";

    /**
     * View type is set first; updateFromJSON then fills the fields and the indexes.
     */
    public NameCardAdapterBean(JSONObject json) throws JSONException {
        this.mViewType = 1;
        updateFromJSON(json);
    }

    /** A letter header. */
    public NameCardAdapterBean(String letter) {
        this.mViewType = 2;
        this.mChineseName = letter;
    }

    /** The "scan a card" row, with its icon. */
    public NameCardAdapterBean(Context context, int iconResId) {
        this.mViewType = 0;
        this.mIconResId = iconResId;
    }

    public void updateFromJSON(JSONObject json) {
        // "serverId" wins; without it "id" is used, and without both mId keeps its current value.
        mId = JSONUtils.getInt(json, "serverId", JSONUtils.getInt(json, "id", mId));
        // Each field's current value is the default, so a card can be updated from a partial JSON
        // object.
        mLocalState = JSONUtils.getInt(json, "localState", mLocalState);
        mIsContacts = JSONUtils.getInt(json, "isContacts", mIsContacts);
        mCreateTime = JSONUtils.getLong(json, "createTime", mCreateTime);
        mModifyTime = JSONUtils.getLong(json, "modifyTime", mModifyTime);
        mCardPic = JSONUtils.getString(json, "cardPic", mCardPic).trim();
        mChineseName = JSONUtils.getString(json, "chineseName", mChineseName).trim();
        mEnglishName = JSONUtils.getString(json, "englishName", mEnglishName).trim();
        mCompany = JSONUtils.getString(json, "Company", mCompany).trim();
        mDepartment = JSONUtils.getString(json, "Department", mDepartment).trim();
        mJob = JSONUtils.getString(json, "Job", mJob).trim();
        mMobilePhone = JSONUtils.getString(json, "MobilePhone", mMobilePhone).trim();
        mHomePhone = JSONUtils.getString(json, "HomePhone", mHomePhone).trim();
        mOfficePhone = JSONUtils.getString(json, "OfficePhone", mOfficePhone).trim();
        mFaxPhone = JSONUtils.getString(json, "FaxPhone", mFaxPhone).trim();
        mOtherPhone1st = JSONUtils.getString(json, "OtherPhone1st", mOtherPhone1st).trim();
        mOtherPhone2nd = JSONUtils.getString(json, "OtherPhone2nd", mOtherPhone2nd).trim();
        mOtherPhone3rd = JSONUtils.getString(json, "OtherPhone3rd", mOtherPhone3rd).trim();
        mEmailAddress = JSONUtils.getString(json, "EmailAddress", mEmailAddress).trim();
        mEmail2nd = JSONUtils.getString(json, "Email2nd", mEmail2nd).trim();
        mEmail3rd = JSONUtils.getString(json, "Email3rd", mEmail3rd).trim();
        mQQ = JSONUtils.getString(json, "IMQQ", mQQ).trim();
        mHomePage = JSONUtils.getString(json, "HomePage", mHomePage).trim();
        mCountry = JSONUtils.getString(json, "Country", mCountry).trim();
        mCity = JSONUtils.getString(json, "City", mCity).trim();
        mCompanyAddress = JSONUtils.getString(json, "CompanyAddress", mCompanyAddress).trim();
        mBirthYear = JSONUtils.getInt(json, "BirthYear", mBirthYear);
        mBirthMonth = JSONUtils.getInt(json, "BirthMonth", mBirthMonth);
        mBirthDay = JSONUtils.getInt(json, "BirthDay", mBirthDay);
        // Runs last, since the indexes are built from the name, company and numbers just read.
        refreshIndexes();
    }

    /**
     * mViewType, mIconResId and the index fields are not written; copyFrom keeps its own view type
     * and rebuilds the indexes.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // Written as "serverId", which updateFromJSON reads first, so a round trip keeps the
            // id.
            json.put("serverId", mId);
            json.put("localState", mLocalState);
            json.put("isContacts", mIsContacts);
            json.put("createTime", mCreateTime);
            json.put("modifyTime", mModifyTime);
            json.put("cardPic", mCardPic);
            json.put("chineseName", mChineseName);
            json.put("englishName", mEnglishName);
            json.put("Company", mCompany);
            json.put("Department", mDepartment);
            json.put("Job", mJob);
            json.put("MobilePhone", mMobilePhone);
            json.put("HomePhone", mHomePhone);
            json.put("OfficePhone", mOfficePhone);
            json.put("FaxPhone", mFaxPhone);
            json.put("OtherPhone1st", mOtherPhone1st);
            json.put("OtherPhone2nd", mOtherPhone2nd);
            json.put("OtherPhone3rd", mOtherPhone3rd);
            json.put("EmailAddress", mEmailAddress);
            json.put("Email2nd", mEmail2nd);
            json.put("Email3rd", mEmail3rd);
            json.put("IMQQ", mQQ);
            json.put("HomePage", mHomePage);
            json.put("Country", mCountry);
            json.put("City", mCity);
            json.put("CompanyAddress", mCompanyAddress);
            json.put("BirthYear", mBirthYear);
            json.put("BirthMonth", mBirthMonth);
            json.put("BirthDay", mBirthDay);
        } catch (JSONException e) {
            // keys and values are plain, put does not fail
        }
        return json;
    }

    /** Takes every value of other, id and state included. */
    public void copyFrom(NameCardAdapterBean other) {
        // Through JSON, so everything toJSONObject writes is taken, and refreshIndexes then runs
        // on the new values.
        updateFromJSON(other.toJSONObject());
    }

    /** Takes the card's contents from other (id, state and picture stay). */
    public void updateFrom(NameCardAdapterBean other) {
        // Saved before copyFrom overwrites them and restored after, so only the card contents
        // change.
        int id = mId;
        int localState = mLocalState;
        String cardPic = mCardPic;
        copyFrom(other);
        mId = id;
        mLocalState = localState;
        mCardPic = cardPic;
    }

    /**
     * Example: mChineseName "张三" gives pinyin "zhangsan", first letter "Z", and the search text
     * holds both "张三" and "zhangsan".
     */
    private void refreshIndexes() {
        // Computed once and used for both the first letter and the search text.
        String namePinyin = pinyin(mChineseName);
        mUNamePinyinFirstWord = firstLetter(namePinyin);
        mCompanyPinyinFirstWord = firstLetter(pinyin(mCompany));
        // Lower-cased with Locale.US so that a query lower-cased the same way matches regardless
        // of the device locale.
        mSearchGlobalWord = (mChineseName + " " + namePinyin + " " + mEnglishName + " " + mCompany + " " + mMobilePhone
                + " " + mOfficePhone + " " + mEmailAddress).toLowerCase(Locale.US);
    }

    private static String firstLetter(String pinyin) {
        // Empty pinyin, such as an empty name, gives null rather than "#", so a card without a
        // name gets no letter.
        if (pinyin.length() == 0) {
            return null;
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        // Example: "zhang" gives "Z", "alice" gives "A", "123" gives "#".
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static String pinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            String[] pinyins = null;
            // Only characters in the CJK range 0x4E00 to 0x9FA5 are looked up; letters, digits and
            // other characters are appended unchanged.
            if (c >= 0x4E00 && c <= 0x9FA5) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
                } catch (Exception e) {
                    pinyins = null;
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings takes the first; stripping non-letters removes
                // the tone digit pinyin4j's default format appends, so "zhang1" becomes "zhang".
                sb.append(pinyins[0].replaceAll("[^a-zA-Z]", ""));
            } else {
                // A character with no reading, or one outside the range, is kept as it is.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
