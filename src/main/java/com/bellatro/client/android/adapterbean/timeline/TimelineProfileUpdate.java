/*
 * Builds the caption for a profile update entry and stores it on the adapter bean with view type
 * 0. Before company and job are appended, values that fail the StringUtils.isEmpty check are
 * repaired from local data. The source is the signed-in user's own profile, or a contact record
 * looked up by the current user's uid and this entry's user id. The repaired values overwrite the
 * inherited fields, so they stay on this object too.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.quadavik.db.ChatContactDao;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

public class TimelineProfileUpdate  extends TimelineItemBase {

	// Constructors
	public TimelineProfileUpdate(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject jsonObj,int position) {
		super(context, jsonObj);

		String userNameColor = User.UserColors.getLevelHexOr(mUserVipLevel, "#FF7F32");

		StringBuilder userInfoBuilder = new StringBuilder("<font color='" + userNameColor + "'>" + mUserName + "</font>");
		
		if (isBirthday) {
			userInfoBuilder.insert(0, "<img src='ic_birthday.png' />");
		}
		
		if (mUserVipLevel > 0) {
			userInfoBuilder.append(" <img src='ic_list_vip.png' />");
		}
		
		if(StringUtils.isEmpty(mUserCompany,mUserJob)){
			//数据不完整 使用本地数据修复
			if(mUserId == getCurrentUser().uid){
				// For the user's own entry both fields are replaced, even if one of them was
				// already present.
				mUserCompany = getCurrentUser().company;
				mUserJob = getCurrentUser().job;
			}else{
				//查找本地关联人脉，用以更新动态数据
				UserAdapterBean userAdapterBean = ChatContactDao.findUserAdapterBean(getCurrentUser().uid, mUserId);
				if(userAdapterBean != null){
					if(StringUtils.isEmpty(mUserCompany)){
						mUserCompany = userAdapterBean.mCompany;
					}
					
					if(StringUtils.isEmpty(mUserJob)){
						// A job that starts with the department has "department " removed and is
						// trimmed; for example, department Sales and job Sales Manager give
						// Manager. When no space follows the department, as in SalesLead, the job
						// is left as it is.
						if(StringUtils.isNotEmpty(userAdapterBean.mJob) && StringUtils.isNotEmpty(userAdapterBean.mDepartment) && userAdapterBean.mJob.startsWith(userAdapterBean.mDepartment)){
							mUserJob = userAdapterBean.mJob.replace(userAdapterBean.mDepartment + " ", "").trim();
						}else{
							mUserJob = userAdapterBean.mJob;
						}
					}
				}
			}
		}
		
		appendCompanyAndJob(userInfoBuilder, mUserCompany, mUserJob);
		
		userInfoBuilder.append(" " + context.getString(R.string.text_trend_profile_updated));

		if (timelineAdapterBean != null) {
			timelineAdapterBean.mHtmlTextInfo = userInfoBuilder.toString();
			timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
			timelineAdapterBean.mViewType = 0;
		}
		
	}
}
