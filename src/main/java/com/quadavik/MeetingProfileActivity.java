/*
 * Shows one meeting's details. It fetches the meeting by the id in the launching intent, copies
 * the parsed fields into instance state, and then rebuilds the page from that state on the UI
 * thread. loadMeeting fills the fields and posts refreshViewsRunnable, which lays out
 * participants, organizers, address, time, story and up to five comments. The check-in handler
 * edits the same participant lists and reruns that runnable. The favorite button switches between
 * two listeners according to the last server reply, and the share and calendar actions read the
 * name, place and dates that loadMeeting stored, so they expect a completed load.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ScrollerNumberPicker;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingProfileActivity extends AbstractBaseActivity {

    /**
     * Formats the start date for the Weibo text as month and day followed by the short weekday
     * name; the weekday follows the default locale because no locale is passed.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 EEE");
    private TextView nameView;
    private TextView placeView;
    private TextView dayView;
    private TextView monthView;
    private TextView dateView;
    private ImageButton joinButton;
    private ImageButton commentButton;
    private ImageButton shareButton;
    private ViewGroup contentLayout;

    private ViewGroup meetingContentLayout;

    private ProgressBar loadingBar;
    private LayoutInflater layoutInflater = null;
    /**
     * One hour in milliseconds (60 × 60 × 1000); the reminder table below is built from it.
     */
    private int oneHourMillis = 3600000;
    /**
     * Labels for the reminder picker, filled in onCreate; entry i describes reminderMillis[i], so
     * both must keep the same length and order.
     */
    private ArrayList<String> reminderOptions = new ArrayList<String>();
    /**
     * Reminder offsets by picker index: none, 1 h, 24 h, 48 h and 168 h (one week, 604,800,000 ms,
     * still within int range). They are computed once at construction, so changing oneHourMillis
     * later does not change them.
     */
    private int[] reminderMillis = {0, oneHourMillis * 1, oneHourMillis * 24, oneHourMillis * 48, oneHourMillis * 168};

    /**
     * Set only by loadMeeting, which falls back to the current time when the server omits or
     * misformats a date, so after a load these are never null.
     */
    private Date startDate;
    private Date endDate;
    private String meetingPlace;
    private String meetingName;
    private String meetingStory;
    /**
     * Resource labels indexed by Date.getMonth() (0 to 11) and Date.getDay() (0 for Sunday to 6),
     * so the arrays need at least 12 and 7 entries.
     */
    String[] months;
    int monthIndex;
    int dayOfMonth;
    String[] weekDays;
    int weekdayIndex;
    boolean isFavorite;
    /**
     * Raw arrays from the last load; refreshViewsRunnable turns organizers into the entrepreneur
     * line and lists at most five of the comments.
     */
    JSONArray organizers;
    JSONArray comments;
    /**
     * Server-reported number of check-ins; it can exceed the number of uids kept below, which
     * loadMeeting caps at five.
     */
    int checkinCount;

    /**
     * Total shown in the comment header; loadMeeting uses the array length when the server gives
     * no count.
     */
    int commentCount;
    private int meetingId;
    /**
     * Kept as strings with default "0" and pasted unchanged into the geo: map URI.
     */
    String latitude;
    String longitude;

    /**
     * Parallel lists: checkinAvatars[i] belongs to checkinUids[i]. loadMeeting clears and refills
     * them, a successful check-in appends to them, and refreshViewsRunnable reads them to draw
     * avatars.
     */
    final ArrayList<Long> checkinUids = new ArrayList<Long>();
    final ArrayList<String> checkinAvatars = new ArrayList<String>();

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's setup runs with this view
        // hierarchy already in place.
        super.setContentView(R.layout.meeting_detail);
        super.onCreate(savedInstanceState);
        nameView = (TextView)findViewById(R.id.text_name);
        placeView = (TextView)findViewById(R.id.text_address);
        dateView = (TextView)findViewById(R.id.text_date);
        monthView = (TextView)findViewById(R.id.text_month);
        dayView = (TextView)findViewById(R.id.text_day);
        joinButton = (ImageButton)findViewById(R.id.button_join);
        commentButton = (ImageButton)findViewById(R.id.button_comment);
        shareButton = (ImageButton)findViewById(R.id.button_share);
        contentLayout = (ViewGroup)findViewById(R.id.content_layout);
        meetingContentLayout = (ViewGroup)findViewById(R.id.meeting_content_layout);
        loadingBar = (ProgressBar)findViewById(R.id.loading_bar);
        // Init filed values
        weekDays = getResources().getStringArray(R.array.week_days);
        // Both label arrays are loaded before loadMeeting starts, because the refresh it posts
        // indexes into them.
        months = getResources().getStringArray(R.array.months);

        // A missing extra yields 0, and that id is still sent to every service call on this page.
        meetingId = getIntent().getIntExtra("extra_meetingId", 0);
        layoutInflater = getLayoutInflater();
        // Bind action
        joinButton.setOnClickListener(favoriteListener);
        // The shared comments listener reads the meeting id from this tag, so the tag is set
        // before the listener is attached.
        commentButton.setTag(R.id.tag_meeting_id, Integer.valueOf(meetingId));
        commentButton.setOnClickListener(getActivityHelper().meetingCommentsClickListener);
        shareButton.setOnClickListener(shareListener);

        // Starts the asynchronous fetch; the views stay unfilled until its result is posted back.
        loadMeeting();

        // When the intent asks to open comments directly, the shared listener is called as if the
        // button were tapped, without waiting for the meeting to load.
        if (getIntent().getBooleanExtra("extra_isQuickOpenComments", false)) {
            getActivityHelper().meetingCommentsClickListener.onClick(commentButton);
        }
        // init reminder options
        reminderOptions.add("无");
        // Together with the entry above, these five labels line up by index with reminderMillis:
        // no reminder, then 1 hour, 1 day, 2 days and 1 week ahead.
        reminderOptions.add("提前1小时");
        reminderOptions.add("提前1天");
        reminderOptions.add("提前2天");
        reminderOptions.add("提前1周");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getNavigationBarHelper().titleText.setText(R.string.text_meeting_desc);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButtonLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setImageResource(R.drawable.nav_control_checkin);
        // The right navigation button checks the user in to this meeting.
        getNavigationBarHelper().rightButton.setOnClickListener(checkInListener);
    }

    /**
     * Sends an add-favorite request. The button's icon and listener switch to the remove state
     * only when the reply's Result.back is 0, so after a failed call the button still offers to
     * add.
     */
    private View.OnClickListener favoriteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the click handler for event tracing; the service
            // call is asynchronous, so exit is recorded before the reply arrives.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            getAppService().addMeetingFavorite(meetingId, new JsonCallback() {

                @Override
                public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
                    handleResponse((JSONObject) response, info);
                }

                @Override
                public void onStart() {
                    getActivityHelper().showProgressDialog(R.string.text_favoriting);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                }

                public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    // The progress dialog is dismissed before the status is checked, so it closes
                    // both on success and on a non-zero status.
                    getActivityHelper().dismissProgressDialog();
                    // A missing Result object or back field yields -1, which is treated as
                    // failure.
                    JSONObject resultJsonArray = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    final int resultStatus = JSONUtils.getInt(resultJsonArray, "back", -1);
                    if (resultStatus == 0) {
                        // UI changes are posted to the main thread because this callback is not
                        // assumed to run on it.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // On success the user is offered to share the meeting to Weibo;
                                // cancel only closes the dialog.
                                new AlertDialog.Builder(getMainActivity()).setMessage(R.string.comfrim_add_ok_and_share_meeting_to_sina_weibo).setNegativeButton(
                                        R.string.text_cancel, DialogClickListeners.CANCEL).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        shareToWeibo("meeting", "sina");
                                    }
                                }).show();
                                // Icon and listener change together, so the next tap removes the
                                // favorite.
                                joinButton.setImageResource(R.drawable.profile_action_collect);
                                joinButton.setOnClickListener(unfavoriteListener);
                            }
                        });

                    }
                }
            });
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Mirrors favoriteListener for removal. Here success is a back value of 1 rather than 0; any
     * other value, including the -1 default, leaves the button as it was.
     */
    private View.OnClickListener unfavoriteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            getAppService().removeMeetingFavorite(meetingId, new JsonCallback() {

                @Override
                public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
                    handleResponse((JSONObject) response, info);
                }

                @Override
                public void onStart() {
                    getActivityHelper().showProgressDialog(R.string.text_no_favoriting);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                }

                public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    getActivityHelper().dismissProgressDialog();
                    JSONObject jsonObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    final int resultStatus = JSONUtils.getInt(jsonObject, "back", -1);
                    if (resultStatus == 1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Returns to the not-favorited icon, with the add listener for the
                                // next tap.
                                joinButton.setImageResource(R.drawable.profile_action_no_collect);
                                joinButton.setOnClickListener(favoriteListener);
                            }
                        });
                    }
                }
            });
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Offers two share targets. The dialog item index picks the action, 0 for email and 1 for
     * Weibo, so the order of the item array must match the switch.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            new AlertDialog.Builder(MeetingProfileActivity.this.getMainActivity()).setItems(
                new String[] {getString(R.string.text_email_share), getString(R.string.text_share_to_weibo)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            sendEmail();
                            break;
                        case 1:
                            shareToWeibo("meeting", "sina");
                            break;
                        default:
                            break;
                        }
                    }

                    void sendEmail() {
                        // Builds the email body from the loaded fields: a heading line, then name,
                        // time, place and story. Name, place and story are skipped when empty; the
                        // time line is always written.
                        StringBuffer emailTextBuffer = new StringBuffer(getString(R.string.text_this_meeting_is_good_recommended_to_look_it));
                        emailTextBuffer.append("\n\n");
                        if (meetingName != null && meetingName.length() > 0) {
                            emailTextBuffer.append(getString(R.string.text_label_name)).append(meetingName);
                            emailTextBuffer.append("\n");
                        }
                        // 时间
                        emailTextBuffer.append(getString(R.string.text_label_time)).append(getString(R.string.text_meeting_profile_date_value, DateFormatter.format(startDate), DateFormatter.format(endDate)));
                        emailTextBuffer.append("\n");
                        if (meetingPlace != null && meetingPlace.length() > 0) {
                            emailTextBuffer.append(getString(R.string.text_label_place)).append(meetingPlace);
                            emailTextBuffer.append("\n");
                        }
                        if (meetingStory != null && meetingStory.length() > 0) {
                            emailTextBuffer.append(getString(R.string.text_label_intro)).append(meetingStory);
                            emailTextBuffer.append("\n\n");
                        }
                        emailTextBuffer.append(getString(R.string.text_starup_now_join_us)).append("\n\n");

                        // The message/rfc822 type asks for mail apps, and the recipient and CC
                        // lists are empty so the user fills them in.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        String[] to = {};
                        String[] cc = {};
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                        emailIntent.putExtra(Intent.EXTRA_CC, cc);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_this_meeting_is_good_recommended_to_look_it));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, emailTextBuffer.toString());
                        // With no app to handle the send intent, a toast is shown instead of the
                        // activity crashing.
                        try {
                            startActivity(emailIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(MeetingProfileActivity.this, getString(R.string.text_can_not_open_email), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNeutralButton(R.string.text_cancel, DialogClickListeners.CANCEL).show();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Builds a length-limited text from the name, start date and place, appends type and channel
     * as a path such as meeting/sina/, and passes it to the helper. It expects meetingName and
     * meetingPlace to be set; loadMeeting sets both, with "" as the default.
     */
    final void shareToWeibo(String type, String channel) {
        String meetingNameTemp = this.meetingName;
        // Names over 40 characters keep only their first 20 plus "...": a 50-character name
        // becomes 23 characters, while a 40-character name is kept whole.
        if (meetingNameTemp.length() > 40) {
            meetingNameTemp = meetingNameTemp.substring(0, 20) + "...";
        }
        // This first budget only sizes the buffer's initial capacity; the budget the place
        // actually gets is recomputed after the date is written.
        int placeLength = 50 - meetingNameTemp.length();

        StringBuffer placeTemp = new StringBuffer(placeLength);
        // With a start date, the formatted date and a full-width comma come before the place.
        if (startDate != null) {
            placeTemp.append(dateFormat.format(startDate));
            placeTemp.append("，");
        }
        // The place gets 50 characters minus the date prefix minus 2. Example: a 10-character
        // prefix leaves 38, so a 45-character place is cut to its first 38 plus "...", while a
        // 20-character place is appended whole. The name's length does not enter this budget.
        placeLength = 50 - placeTemp.length() - 2;
        if (meetingPlace.length() >= placeLength) {
            placeTemp.append(meetingPlace.substring(0, placeLength)).append("...");
        } else {
            placeTemp.append(meetingPlace);
        }
        // The string resource receives the shortened name and the date-plus-place text as its two
        // arguments.
        String limitedContent = getString(R.string.text_share_meeting_to_sina_weibo_text, meetingNameTemp, placeTemp.toString());
        StringBuilder limitedContentSB = new StringBuilder();
        limitedContentSB.append(limitedContent).append(type).append("/").append(channel).append("/");
        limitedContent = String.valueOf(limitedContentSB);
        getActivityHelper().shareToSinaWeibo(limitedContent);
    }

    /**
     * Lets the user pick a reminder option, then opens the calendar's event editor filled in with
     * the meeting. buffer holds the newline-joined organizers built by refreshViewsRunnable.
     */
    public void addToCalendar(final StringBuffer buffer) {

        // The picker dialog is reused for the reminder list, starting at index 0. Its select
        // callbacks do nothing because only the confirmed choice is read.
        CityPickerDialog calendarReminderPickerDialog = new CityPickerDialog(getMainActivity());
        calendarReminderPickerDialog.setOptions(reminderOptions, 0, new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {

            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        calendarReminderPickerDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button id passed in is replaced by the picker's selected index, which then
                // indexes reminderMillis.
                which = ((CityPickerDialog)dialog).getPicker().getSelected();
                Intent intent = new Intent(Intent.ACTION_EDIT);
                // ACTION_EDIT with the event item MIME type opens an editor for a new calendar
                // event; the extras below fill its fields.
                intent.setType("vnd.android.cursor.item/event");
                // An empty buffer means there are no organizers, so the organizer extra is left
                // out.
                if (buffer.length() > 0) {
                    intent.putExtra("organizer", buffer.toString());
                }
                intent.putExtra("title", meetingName);
                intent.putExtra("eventLocation", meetingPlace);
                intent.putExtra("allDay", false);
                Log.i("WDK", "mTimeValues[which]:" + reminderMillis[which]);
                // The event keeps the meeting's own start and end times; the chosen reminder is
                // only logged above, as this intent carries no reminder.
                intent.putExtra("beginTime", startDate.getTime());
                intent.putExtra("endTime", endDate.getTime());
                // Without a calendar app to take the intent, a toast is shown instead.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getMainActivity(), getString(R.string.text_can_not_open_calendar_with_no_program), Toast.LENGTH_SHORT).show();
                }
            }
        });
        calendarReminderPickerDialog.show();

    }

    /**
     * Fetches the meeting detail, copies it into fields, then posts refreshViewsRunnable. Each
     * reply replaces the check-in lists rather than adding to them.
     */
    public synchronized void loadMeeting() {

        getAppService().getMeetingDetail(meetingId, new JsonCallback() {

            @Override
            public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
                handleResponse((JSONObject) response, info);
            }

            @Override
            public void onStart() {
                // Hides the content and shows the bar while loading; INVISIBLE keeps the content's
                // layout space.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On error the spinner is hidden but the content stays invisible, so the
                        // page shows only the reported error.
                        loadingBar.setVisibility(View.GONE);
                    }
                });
                getActivityHelper().showError(e);
            }

            public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                // Missing Result or MeetingInfo objects become empty ones, so each field below
                // falls back to its default instead of throwing.
                JSONObject resultJsonObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject meetingJsonObject = JSONUtils.getJSONObject(resultJsonObject, "MeetingInfo", JSONUtils.EMPTY_JSONOBJECT);

                meetingName = JSONUtils.getString(meetingJsonObject, "meetingName", "");
                meetingPlace = JSONUtils.getString(meetingJsonObject, "meetingPlace", "");
                Date tempStartDate = null;
                Date tempEndDate = null;
                // A parse failure is only logged, and the null left behind becomes the current
                // time below. If the start date fails to parse, the end date is never parsed and
                // also becomes the current time.
                try {
                    tempStartDate = DateFormatter.parseStartDate(JSONUtils.getString(meetingJsonObject, "StartDateTime", null));
                    tempEndDate = DateFormatter.parseEndDate(JSONUtils.getString(meetingJsonObject, "EndDateTime", null));
                } catch (ParseException e) {
                    LogUtils.printStackTrace(e);
                }

                startDate = tempStartDate == null ? new Date() : tempStartDate;
                endDate = tempEndDate == null ? new Date() : tempEndDate;
                // Deprecated Date getters give a 0-based month, the day of the month and a weekday
                // from 0 (Sunday) to 6; these index months and weekDays during the refresh.
                monthIndex = startDate.getMonth();
                dayOfMonth = startDate.getDate();
                weekdayIndex = startDate.getDay();
                checkinCount = JSONUtils.getInt(meetingJsonObject, "checkinCount", 0);
                // Participants come from one of two sources. The detailed user list with avatars
                // is preferred; otherwise a comma-separated id string is used, which has no
                // avatars.
                JSONArray checkinUserArray = JSONUtils.getJSONArray(meetingJsonObject, "checkinUserInfoList", null);
                if (JSONUtils.isNotEmpty(checkinUserArray)) {
                    // At most five users are kept: with 8 users only the first 5 are read. A user
                    // object without a uid is stored as -1.
                    int checkinAvatrsLength = Math.min(5, checkinUserArray.length());
                    checkinUids.clear();
                    checkinAvatars.clear();
                    for (int i = 0; i < checkinAvatrsLength; i++) {
                        JSONObject checkinUserJSONObject = checkinUserArray.optJSONObject(i);
                        long uid = JSONUtils.getLong(checkinUserJSONObject, "uid", -1L);
                        String avatar = JSONUtils.getString(checkinUserJSONObject, "avatar", null);
                        checkinUids.add(uid);
                        checkinAvatars.add(avatar);
                    }
                } else {
                    // Example: "12, 34,,56" splits into ["12", " 34", "", "56"]. The first five
                    // pieces are taken and trimmed, and the blank one is skipped, giving uids 12,
                    // 34 and 56 with null avatars. Blanks are skipped after the cap of five, so
                    // fewer than five ids can remain.
                    String checkIds = JSONUtils.getString(meetingJsonObject, "checkinList", "");
                    String[] checkIdArray = StringUtils.EMPTY_STRING_ARRAY;
                    if (StringUtils.isNotEmpty(checkIds)) {
                        checkIdArray = checkIds.split(",");
                    }
                    int checkinAvatrsLength = Math.min(5, checkIdArray.length);
                    checkinUids.clear();
                    checkinAvatars.clear();
                    for (int i = 0; i < checkinAvatrsLength; i++) {
                        String checkId = checkIdArray[i].trim();
                        if (StringUtils.isNotEmpty(checkId)) {
                            long uid = Long.valueOf(checkId);
                            checkinUids.add(uid);
                            checkinAvatars.add(null);
                        }
                    }
                }
                organizers = JSONUtils.getJSONArray(meetingJsonObject, "organizerArray", JSONUtils.EMPTY_JSONARRAY);
                meetingStory = JSONUtils.getString(meetingJsonObject, "Story", "");

                comments = JSONUtils.getJSONArray(resultJsonObject, "CommentArray", JSONUtils.EMPTY_JSONARRAY);
                // -1 marks a missing count, which is replaced by the number of comments actually
                // returned.
                commentCount = JSONUtils.getInt(resultJsonObject, "CommentCount", -1);
                if (commentCount < 0) {
                    commentCount = comments.length();
                }
                latitude = JSONUtils.getString(meetingJsonObject, "latitude", "0");
                longitude = JSONUtils.getString(meetingJsonObject, "longitude", "0");
                // Only the value 1 counts as favorited; a missing field or any other value gives
                // false.
                isFavorite = JSONUtils.getInt(meetingJsonObject, "isFavorite", 0) == 1 ? true : false;

                // All fields are written before this post, so the refresh sees the complete set.
                runOnUiThread(refreshViewsRunnable);

            }
        });
    }

    /**
     * Rebuilds the whole page from the fields. meetingContentLayout is cleared first, so running
     * this again after a check-in replaces the sections instead of stacking them. Sections come in
     * order: participants, meeting info (organizers, address, time, story), then comments, and
     * each info row is followed by a cut line.
     */
    private Runnable refreshViewsRunnable = new Runnable() {

        @Override
        public void run() {
            nameView.setText(meetingName);
            placeView.setText(meetingPlace);
            monthView.setText(months[monthIndex]);
            dateView.setText(String.valueOf(dayOfMonth));
            dayView.setText(weekDays[weekdayIndex]);

            // The favorite button's icon and listener follow the server flag, matching what the
            // favorite and unfavorite handlers set after a reply.
            if (isFavorite) {
                joinButton.setImageResource(R.drawable.profile_action_collect);
                joinButton.setOnClickListener(unfavoriteListener);
            } else {
                joinButton.setImageResource(R.drawable.profile_action_no_collect);
                joinButton.setOnClickListener(favoriteListener);
            }
            meetingContentLayout.removeAllViews();

            // 到场的人
            View partTitle = layoutInflater.inflate(R.layout.item_profile_content_title, null);
            ((TextView)partTitle.findViewById(R.id.label_title)).setText(R.string.text_participator_list);
            meetingContentLayout.addView(partTitle);

            View iconsLine = layoutInflater.inflate(R.layout.item_meeting_profile_icons_info, null);
            ((TextView)iconsLine.findViewById(R.id.text_checkincount)).setText(getString(R.string.text_checkincount, checkinCount));
            ViewGroup usericonsLayout = (ViewGroup)iconsLine.findViewById(R.id.icons_layout);
            // One icon per stored uid; the avatar URL is built from the uid and its avatar, which
            // may be null.
            usericonsLayout.removeAllViews();
            for (int i = 0; i < checkinUids.size(); i++) {
                long uid = checkinUids.get(i);
                String avatar = checkinAvatars.get(i);
                View userIconIvView = layoutInflater.inflate(R.layout.user_icon_29, null);
                SimpleDraweeView userIconIv = (SimpleDraweeView) userIconIvView.findViewById(R.id.user_icon);
                FrescoUtils.setImageUrl(userIconIv, AvatarUrls.getAvatarUrl(uid, avatar));
                usericonsLayout.addView(userIconIvView);
            }
            // When at least five people have checked in but fewer than five uids are known, blank
            // icon views pad the row to five. Example: checkinCount 8 with 3 uids adds 2
            // placeholders; checkinCount 3 adds none.
            if (checkinCount >= 5 && checkinUids.size() < 5) {
                for (int i = checkinUids.size(); i < 5; i++) {
                    usericonsLayout.addView(layoutInflater.inflate(R.layout.user_icon_29, null));
                }
            }
            // The row opens the list of checked-in users; the shared listener reads the meeting id
            // from this tag.
            iconsLine.setTag(R.id.tag_meeting_id, Integer.valueOf(meetingId));
            iconsLine.setOnClickListener(getActivityHelper().meetingCheckinUsersClickListener);
            meetingContentLayout.addView(iconsLine);
            // 会议信息
            View meetingInfoTitle = layoutInflater.inflate(R.layout.item_profile_content_title, null);
            ((TextView)meetingInfoTitle.findViewById(R.id.label_title)).setText(R.string.text_meeting_info);
            meetingContentLayout.addView(meetingInfoTitle);

            // 创业者
            final StringBuffer buffer = new StringBuffer();
            // Organizers are joined with newlines. A JSONException stops the join, but the line is
            // still added with what was collected. The same buffer later becomes the calendar
            // organizer and stays empty when there are none.
            if (JSONUtils.isNotEmpty(organizers)) {

                try {
                    buffer.append(organizers.getString(0));
                    for (int i = 1; i < organizers.length(); i++) {
                        buffer.append("\n").append(organizers.getString(i));
                    }
                } catch (JSONException e) {
                    LogUtils.printStackTrace(e);
                }

                View organizerInfoLine = layoutInflater.inflate(R.layout.item_profile_base_info, null);
                ((TextView)organizerInfoLine.findViewById(R.id.text_label)).setText(R.string.text_meeting_profile_entrepreneur);
                ((TextView)organizerInfoLine.findViewById(R.id.text_info)).setText(buffer.toString());
                // No listener is attached to this row, so its arrow is hidden.
                organizerInfoLine.findViewById(R.id.arrow_right).setVisibility(View.GONE);
                meetingContentLayout.addView(organizerInfoLine);
                meetingContentLayout.addView(layoutInflater.inflate(R.layout.cut_line, null));
            }

            // 地址
            if (StringUtils.isNotEmpty(meetingPlace)) {
                // The address row, with its map icon, appears only when a place is known.
                View addressInfoLine = layoutInflater.inflate(R.layout.item_meeting_profile_address_info, null);
                ((TextView)addressInfoLine.findViewById(R.id.text_label)).setText(R.string.text_meeting_profile_address);
                ((TextView)addressInfoLine.findViewById(R.id.text_info)).setText(meetingPlace);
                ImageView mapImageView = (ImageView)addressInfoLine.findViewById(R.id.map_image);
                mapImageView.setVisibility(View.VISIBLE);

                // geo:latitude,longitude?q=address
                mapImageView.setTag(R.id.tag_uri, "geo:" + latitude + "," + longitude + "?q=" + meetingPlace);
                // The URI is built as geo:lat,lon?q=place from the raw strings; with the defaults
                // it starts with geo:0,0. The shared listener opens the URI stored in the tag.
                mapImageView.setOnClickListener(getActivityHelper().openUriClickListener);
                meetingContentLayout.addView(addressInfoLine);
                meetingContentLayout.addView(layoutInflater.inflate(R.layout.cut_line, null));
            }

            // 时间
            View detailTimeLine = layoutInflater.inflate(R.layout.item_meeting_profile_time_info, null);
            ((TextView)detailTimeLine.findViewById(R.id.text_label)).setText(R.string.text_meeting_profile_date);
            ((TextView)detailTimeLine.findViewById(R.id.text_info)).setText(getString(R.string.text_meeting_profile_date_value, DateFormatter.format(startDate), DateFormatter.format(endDate)));

            // The time row is always present. Its icon calls addToCalendar with the organizer
            // buffer captured from this run.
            ImageView timeImageView = (ImageView)detailTimeLine.findViewById(R.id.time_image);
            timeImageView.setVisibility(View.VISIBLE);
            timeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    addToCalendar(buffer);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            meetingContentLayout.addView(detailTimeLine);
            meetingContentLayout.addView(layoutInflater.inflate(R.layout.cut_line, null));

            // 介绍
            if (StringUtils.isNotEmpty(meetingStory)) {
                View storyInfoLine = layoutInflater.inflate(R.layout.item_profile_base_info, null);
                ((TextView)storyInfoLine.findViewById(R.id.text_label)).setText(R.string.text_meeting_profile_intro);
                ((TextView)storyInfoLine.findViewById(R.id.text_info)).setText(meetingStory);
                storyInfoLine.findViewById(R.id.arrow_right).setVisibility(View.GONE);
                meetingContentLayout.addView(storyInfoLine);
                meetingContentLayout.addView(layoutInflater.inflate(R.layout.cut_line, null));
            }

            try {
                // 评论
                if (JSONUtils.isNotEmpty(comments)) {
                    // The header shows commentCount, which can be larger than the five or fewer
                    // comments listed below.
                    View commentTitle = layoutInflater.inflate(R.layout.item_profile_content_title, null);
                    ((TextView)commentTitle.findViewById(R.id.label_title)).setText(getString(R.string.text_comment_title_with_count, commentCount));
                    meetingContentLayout.addView(commentTitle);
                    int commentItemCount = Math.min(5, comments.length());

                    for (int i = 0; i < commentItemCount; i++) {
                        // getJSONObject throws if an entry is not an object. The catch below then
                        // stops adding comments, but the loading bar and content are still
                        // switched afterwards.
                        JSONObject commentItemObject = comments.getJSONObject(i);
                        String username = JSONUtils.getString(commentItemObject, "UName", "").trim();
                        String commentContent = JSONUtils.getString(commentItemObject, "content", "").trim();
                        long uid = JSONUtils.getLong(commentItemObject, "UID", -1L);
                        String avatar = JSONUtils.getString(commentItemObject, "avatar", "").trim();
                        View itemView = layoutInflater.inflate(R.layout.item_meeting_profile_comment_info, null);
                        SimpleDraweeView userIconIv = (SimpleDraweeView)itemView.findViewById(R.id.user_icon);
                        FrescoUtils.setImageUrl(userIconIv, AvatarUrls.getAvatarUrl(uid, avatar));
                        ((TextView)itemView.findViewById(R.id.text_name)).setText(username);
                        ((TextView)itemView.findViewById(R.id.text_comment)).setText(commentContent);
                        // Each comment row opens the full comment list for this meeting.
                        itemView.setTag(R.id.tag_meeting_id, Integer.valueOf(meetingId));
                        itemView.setOnClickListener(getActivityHelper().meetingCommentsClickListener);
                        meetingContentLayout.addView(itemView);
                        meetingContentLayout.addView(layoutInflater.inflate(R.layout.cut_line, null));
                    }
                }
            } catch (JSONException e) {
                LogUtils.printStackTrace(e);
            }
            // These lines follow the try, so the spinner hides and the content shows even when
            // comment parsing failed.
            loadingBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Checks the current user in. When back is 0 the user is added to the local lists once and the
     * page is redrawn from them without reloading from the server.
     */
    private View.OnClickListener checkInListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            getAppService().checkInMeeting(meetingId, new JsonCallback() {

                @Override
                public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
                    handleResponse((JSONObject) response, info);
                }

                // No progress indicator is shown for a check-in.
                @Override
                public void onStart() {

                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                }

                public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    JSONObject jsonObjectResult = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    final int resultCode = JSONUtils.getInt(jsonObjectResult, "back", -1);
                    if (resultCode == 0) {
                        // check in success
                        if (!checkinUids.contains(getCurrentUser().uid)) {
                            // The contains check keeps a repeated check-in from adding the user or
                            // raising the count twice. This append has no cap, so the avatar row
                            // can show more than five icons after a check-in.
                            checkinUids.add(getCurrentUser().uid);
                            checkinAvatars.add(getCurrentUser().avatar);
                            checkinCount++;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getMainActivity(), R.string.text_meeting_check_in_successfully, Toast.LENGTH_SHORT).show();
                                // Called directly, since this already runs on the UI thread, to
                                // rebuild the page from the updated lists and count.
                                refreshViewsRunnable.run();
                            }
                        });
                    }
                }
            });
            NBSEventTraceEngine.onClickEventExit();
        }
    };

}
