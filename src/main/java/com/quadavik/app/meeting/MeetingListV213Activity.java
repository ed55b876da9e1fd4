/*
 * Lists meetings 20 per page, filtered by a first-level industry code and by a meeting type of 0
 * or 1 taken from the intent. A sticky header shows the current industry; tapping it opens a popup
 * of industries that have related meetings, and picking one calls setIndustryFilter, which
 * rewrites the header and refreshes when the code changed. When the screen is opened from the
 * timeline or the industry-news screen, a load that adds no items flips the meeting type, then
 * restarts paging with a labelled divider bean placed ahead of the other type's first items.
 * loadData and its callback share typeToggled, so the flip happens once and the next refresh flips
 * the type back.
 */
package com.quadavik.app.meeting;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.SchemaRMTDataCallbackActivity;
import com.quadavik.WelcomeActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.TimelineListV213Activity;
import com.quadavik.event.ActionEvent;
import com.bellatro.client.android.adapterbean.MeetingInfoAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.view.TagView;
import com.bellatro.client.android.view.TagView.OnTagItemClickListener;
import com.bellatro.client.android.widget.PopupFix70Window;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展会列表界面
 * <p>
 * 参数：
 * <li>extra_stringFirstIndustryUniteCode：String 筛选的首选行业code</li>
 * <li>extra_intMeetingType：int 展会类型:0-已经展示的展会、1-即将开始的展会</li>
 *
 */
@NBSInstrumented
public class MeetingListV213Activity extends AbstractUserListActivity implements View.OnClickListener {

	/**
	 * Sticky header that shows the filter and also acts as the click target; onClick recognises it
	 * by identity.
	 */
	private View industryHeadView;
	/**
	 * May be null; any code that resolves to no IndustryUniteCode is labelled as all industries,
	 * and the code is sent unchanged with each list request.
	 */
	private String industryCode;

	/** 入口判断 */
	private boolean fromTimeline;
	/**
	 * Set from the previous activity's class name; the timeline and industry-news entries are the
	 * only ones that allow the empty-list type flip.
	 */
	private boolean fromIndustryNews;

	/**
	 * Either 0 or 1; the flip in the callback changes it, and the next refresh changes it back.
	 */
	private int meetingType;
	private PopupWindow filterPopup;
	/**
	 * Divider bean that waits for the next non-empty parsed page and is placed at its head once.
	 */
	private UserAdapterBean pendingHeaderBean;

	private boolean refresh;
    /**
     * True while the type is flipped away from its value at the last refresh; it blocks a second
     * flip until a refresh resets it.
     */
    private boolean typeToggled = false;

	@SuppressWarnings("unchecked")
	@Override
	public Collection<? extends UserAdapterBean> parseAdapterBeans(JSONObject jsonObject) throws JSONException {
		// Only a successful ApiResponse contributes meetings, each built for the current
		// meetingType; any other response yields an empty list.
		ArrayList<UserAdapterBean> collection = new ArrayList<UserAdapterBean>();
		ApiResponse response = new ApiResponse(jsonObject);
		if (response.isSuccess()) {
			collection.addAll(MeetingInfoAdapterBean.createList(response.result, meetingType));
		}

		// An empty page leaves the divider pending, so it is placed ahead of the first page that
		// has meetings and is then cleared.
		if (collection != null && !collection.isEmpty() && pendingHeaderBean != null) {
			collection.add(0, pendingHeaderBean);
			pendingHeaderBean = null;
		}
		return collection;
	}

	/** 行业筛选条件 */
	public final void setIndustryFilter(String firstIndustryUniteCode) {
		// The old code is kept to decide whether a refresh is needed after the header has been
		// rewritten.
		String oldFirstIndustryUniteCode = industryCode;
		this.industryCode = firstIndustryUniteCode;

		IndustryUniteCode uniteCode = UserIndustryConstant.getIndustryUniteCode(this.industryCode);
		String industryName;
		if (uniteCode != null) {
			industryName = uniteCode.name;
		} else {
			industryName = getString(R.string.text_all_industry);
		}
		String desc = getString(R.string.text_you_visit_n_industry_meeting, industryName);
		SpannableString spannableString = new SpannableString(desc);
		// The industry name is located in the formatted sentence and coloured with a span from its
		// first occurrence to its end; for example, a name found at index 5 with length 3 is
		// coloured over indices 5 to 8.
		int startIndex = desc.indexOf(industryName);
		int endIndex = startIndex + industryName.length();
		// 设置文本颜色
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Requires industryHeadView to exist, which is why onCreate inflates the header before it
		// first calls this method.
		TextView industryHeadTextView = (TextView) industryHeadView.findViewById(R.id.text1);
		industryHeadTextView.setText(spannableString);

		// 如果最新的行业筛选code不同，则自动重新加载数据
		if (oldFirstIndustryUniteCode == null || !oldFirstIndustryUniteCode.equals(firstIndustryUniteCode)) {
			postRefresh();
		}
	}

	@Override
	public void finish() {
		if (SchemaRMTDataCallbackActivity.class.getName().equals(getPACN())&&!SchemaRMTDataCallbackActivity._fromWebContent) {
			Intent intent = new Intent(this, getCurrentUser().isLogin() ? MainActivity.class : WelcomeActivity.class);
			startActivity(intent);
		}
		SchemaRMTDataCallbackActivity._fromWebContent = false;
		super.finish();
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_meeting_list_empty);
	}

	@Override
	public void loadData(boolean refresh) {
		this.refresh = refresh;
		prepareForLaunchData(this.refresh);
		// A refresh first undoes an earlier flip, so a refresh that follows an empty-list switch
		// starts again from the previous type.
		if (this.refresh && typeToggled) {
			typeToggled = false;
			if (meetingType == 1) {
				meetingType = 0;
			} else {
				meetingType = 1;
			}
		}

		JsonCallback jsonCallback = new JsonCallback() {
			// Set per request, this marks that this particular response flipped the type, which
			// onComplete then acts on.
			boolean toggled = false;

			public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo info) throws Exception {
				// Named success but true when addLaunchData added no items; it uses the activity's
				// refresh field, not the callback's.
				boolean success = addLaunchData(MeetingListV213Activity.this.refresh, response.json) == 0;
				if (success) {
					// 来自行业资讯的展会，当展会列表为空时，切换到另一类，同样的从时间线过来的也是
					if ((fromIndustryNews || fromTimeline) && !typeToggled) {
						toggled = true;
						typeToggled = true;
						if (meetingType == 1) {
							meetingType = 0;
						} else {
							meetingType = 1;
						}
					}

					// A flipping response reports false to notifyLaunchDataCompleted even though
					// it added no items.
					if (toggled) {
						success = false;
					}
				}
				notifyLaunchDataCompleted(MeetingListV213Activity.this.refresh, success);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				// After a flip, mPage is reset to 0 and a divider is prepared whose label is
				// chosen by the new type; requestLoadMore then fetches the other type's first
				// page, with the divider added ahead of its first items.
				if (toggled) {
					// 开始加载更多
					mPage = 0;
					if (meetingType==1){
						pendingHeaderBean = new UserAdapterBean(getString(R.string.text_just_begin_now), 5);
					} else if (meetingType==0){
						pendingHeaderBean = new UserAdapterBean(getString(R.string.text_is_over), 5);
					}
					requestLoadMore();
				}
			}

			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
				handleResponse((ApiResponse) result, info);
			}
		};


		// industryCode may be null here, and meetingType may already have been flipped by an
		// earlier response.
		getAppService().getMeetingList(getPage(this.refresh), 20, industryCode, meetingType, jsonCallback);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
	    // Only the industry header is handled; each exit path must call onClickEventExit so that
	    // the enter and exit trace calls stay paired.
	    if (v == industryHeadView) {
            // While a load is in progress, a toast is shown instead of the popup, because picking
            // a filter would start another load.
            if (isLoading()) {
                getActivityHelper().showToast(R.string.text_wait_for_data_load_complete);
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            // The popup and its industry list are built once, so the list holds only industries
            // whose related-meeting count was positive at first open.
            if (filterPopup == null) {
                filterPopup = new PopupFix70Window(getLayoutInflater().inflate(R.layout.pop_view_special_topic_filter, null, false), -1, -1, true);
                
                TagView tagView = (TagView) filterPopup.getContentView().findViewById(R.id.tagview);
                ArrayList<IndustryUniteCode> list = new ArrayList<IndustryUniteCode>();
                for (IndustryUniteCode uniteCode : UserIndustryConstant.getFirstIndustryCollection()) {
                    // 只显示有会议的行业
                    if (uniteCode != null && uniteCode.industryRelatedMeetingCount > 0) {
                        list.add(uniteCode);
                    }
                }
                // The tapped keyword is passed directly to setIndustryFilter as the new industry
                // code before the popup closes.
                tagView.setPersonIndustryUniteCodeDataAndOnTagItemClickListener(list, industryCode,
                        new OnTagItemClickListener() {

                            @Override
                            public void onTagItemClick(String keyword, int position) {
                                setIndustryFilter(keyword);
                                filterPopup.dismiss();
                            }
                        });
                
                View cancelView = filterPopup.getContentView().findViewById(R.id.text_cancel);
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        filterPopup.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                
                filterPopup.setFocusable(true);
                filterPopup.setOutsideTouchable(true);
                // A background drawable is set together with outside-touchable, which lets a touch
                // outside the popup dismiss it.
                filterPopup.setBackgroundDrawable(new ColorDrawable());
                filterPopup.setAnimationStyle(R.style.popupWindowFadeAnimation);
            }
            
            // The title and the selected tag are updated on each open, because the reused popup
            // may still show an earlier filter.
            TextView titleView = (TextView) filterPopup.getContentView().findViewById(R.id.text_title);
            titleView.setText("");
            IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(industryCode);
            if (industryUniteCode != null) {
                titleView.setText(industryUniteCode.name);
            } else {
            	titleView.setText(R.string.text_all_industry);
            }

            TagView tagView = (TagView) filterPopup.getContentView().findViewById(R.id.tagview);
            tagView.setProductOrPersonIndustryUniteCodeDataSelectUI(industryCode);

            filterPopup.showAsDropDown(getNavigationBarHelper().navigationBarLayout);
	    }
		NBSEventTraceEngine.onClickEventExit();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        // getPACN is compared with class names to tell which screen opened this one; the result
        // drives the title and the empty-list flip.
        fromTimeline = TimelineListV213Activity.class.getName().equals(getPACN());
        fromIndustryNews = IndustryNewsTimeLineActivity.class.getName().equals(getPACN());
        industryCode = getIntent().getStringExtra("extra_stringFirstIndustryUniteCode");
        // When the extra is absent, the type defaults to 0.
        meetingType = getIntent().getIntExtra("extra_intMeetingType", 0); // 默认已展示过的展会

        getNavigationBarHelper().init();
        if (fromTimeline) { // 从时间线进来的展会
            getNavigationBarHelper().titleView.setText(R.string.text_industry_meeting);
        } else if (fromIndustryNews) {
            getNavigationBarHelper().titleView.setText(R.string.text_industry_new_show);
        } else {
            getNavigationBarHelper().titleView.setText(R.string.text_exhibition_contacts);
        }
        getNavigationBarHelper().titleView.setOnClickListener(mRefreshOnClickListener);
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        // 添加行业筛选
        industryHeadView = getLayoutInflater().inflate(R.layout.item_timeline_v2_top_head_indu_view, null);
        industryHeadView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        industryHeadView.setOnClickListener(this);
        // Called after the header is inflated, since it writes the filter text into that header.
        setIndustryFilter(industryCode);
        setStickyListHeadView(industryHeadView);
        // From industry news, the header is set and then removed, so no filter bar is shown, but
        // industryCode still filters each request.
        if (fromIndustryNews) {
            removeStickyListHeadView(industryHeadView);
        }
    }

    /**
     * Event type 13 carries a meeting id; ids 0 and -1 are ignored, otherwise the first matching
     * meeting in the adapter is marked ordered with mOrderId 1 and the visible rows are redrawn.
     */
    public void onEventMainThread(ActionEvent event) {
        if (event != null) {
            switch (event.type) {
                case 13: {
                    int meetingId = (Integer) event.data;
                    if (meetingId == 0 || meetingId == -1) {
                        return;
                    }

                    for (UserAdapterBean adapterBean : adapter.getItems()) {
                        if (adapterBean != null && adapterBean instanceof MeetingInfoAdapterBean) {
                            MeetingInfoAdapterBean meetingInfo = (MeetingInfoAdapterBean) adapterBean;
                            if (meetingInfo.mId == meetingId) {
                                meetingInfo.mOrderId = 1;
                                getListView().invalidateViews();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
