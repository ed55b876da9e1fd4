/*
 * Serializable company record built from one JSON object. Every string field is trimmed and
 * defaults to "" when its key is absent; id defaults to 0.
 */
package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/** 公司资料 */
public class CompanyProfile implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored or passed instances readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public int id;
    public String title = "";
    public String profile = "";
    public String industry = "";
    public String companyPlace = "";
    public String phoneNumber = "";
    public String homepage = "";
    public String companySize = "";
    public String nature = "";

    public CompanyProfile(JSONObject json) {
        id = JSONUtils.getInt(json, "id", 0);
        title = JSONUtils.getString(json, "title", "").trim();
        profile = JSONUtils.getString(json, "profile", "").trim();
        industry = JSONUtils.getString(json, "industry", "").trim();
        companyPlace = JSONUtils.getString(json, "companyPlace", "").trim();
        phoneNumber = JSONUtils.getString(json, "phoneNumber", "").trim();
        homepage = JSONUtils.getString(json, "homepage", "").trim();
        companySize = JSONUtils.getString(json, "companySize", "").trim();
        nature = JSONUtils.getString(json, "nature", "").trim();
    }
}
