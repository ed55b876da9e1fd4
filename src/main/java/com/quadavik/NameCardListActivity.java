package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.NameCardAdapter;
import com.bellatro.client.android.adapterbean.NameCardAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.cache.CacheFileNames;
import com.bellatro.client.android.cache.FileNameHasher;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameCardListActivity extends AbstractListActivity{
    
    /** 名片简洁信息列表 */
    public static final ArrayList<NameCardAdapterBean> cardList = new ArrayList<NameCardAdapterBean>();
    /**
     * Set from the loaded data in loadCardsFromResponse (contacts plus failed scans, e.g. 3 + 2 =
     * 5) and overwritten by refreshUi with the adapter's count for item kind 1, so its value
     * follows whichever of these ran last.
     */
    public static int totalCardCount = 0;
    
    private NameCardAdapter adapter;
    private ViewGroup searchLayout;
    private View orderTimeSort;
    private View orderNameSort;
    private View orderCompanySort;
    
    private ImageView timeSortArrow;
    private ImageView nameSortArrow;
    private ImageView companySortArrow;
    
    /**
     * 1 = by time (flat list), 2 = by name, 3 = by company (both sectioned). onCreate starts at 1
     * and processCapturedImage forces it back to 1.
     */
    private int sortMode;
    /**
     * Copy of cardList with a header bean inserted before each new pinyin first word; rebuilt only
     * in modes 2 and 3, and shown by refreshUi in place of cardList in those modes.
     */
    private ArrayList<NameCardAdapterBean> sectionedCards = new ArrayList<NameCardAdapterBean>();
    private boolean isSorting;
    /**
     * True while the current loadData call is a user refresh; refreshUi then clears the adapter
     * before setting items and reports the refresh as finished.
     */
    private boolean isRefreshing;
    
    /**
     * Static, so the photo target chosen before launching the camera or gallery is still known in
     * onActivityResult even if a new instance in the same process receives the result.
     */
    private static Uri currentPhotoUri;
    private static File currentPhotoFile;
    /**
     * Set when the activity was started with a camera or gallery extra; it suppresses the scan
     * analytics events and makes a cancelled capture or pick finish the activity.
     */
    private boolean takePhotoOnStart;
    
    private TextView synchPercentageText;
    /**
     * Header taps for the three sort orders; each sort method ignores the tap when that order is
     * already active.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            final int vId = v.getId();
            
            if (vId == R.id.order_time_sort) {
                sortByTime();
                
            } else if (vId == R.id.order_name_sort) {
                sortByName();
                
            } else if (vId == R.id.order_company_sort) {
                sortByCompany();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    private PinyinSideBar sideBar;
    
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> l, View v, int position,
                long id) {
            final NameCardAdapterBean item = (NameCardAdapterBean) ((ListView)l).getItemAtPosition(position);
            
            // Only card rows (view type 1) get a menu; other rows do nothing, but the long click
            // is still consumed by returning true.
            if (item.mViewType == 1) {
                String[] actions = new String[] {getString(R.string.text_delete), getString(R.string.text_cancel)};
                // A card without a server id (0 or negative) was never uploaded successfully, so
                // it also offers a retry.
                if (item.mId <= 0) {
                    actions = new String[] {getString(R.string.text_delete), getString(R.string.text_try_again), getString(R.string.text_cancel)};
                }
                
                new AlertDialog.Builder(getMainActivity()).setItems(actions, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is always Delete. A card that exists only locally (marked
                        // failed, or without a server id) is removed from the list and from the
                        // failed-scan cache without calling the service; a synced card is deleted
                        // on the server first and dropped from the list only in the response.
                        if (which == 0) {
                            if (item.mLocalState == -1 || item.mId <= 0) {
                                removeCardByPicPath(item.mCardPic);
                                sortCards();
                                refreshUi.run();
                            } else {
                                getAppService().deleteNameCard(item.mId, new JsonCallback() {
                                    public void handleResponse(JSONObject jsonObject, final ServiceCallback.ResponseInfo info) throws Exception {
                                        // This runs in the service callback, so the removal and
                                        // redraw are posted to the handler.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cardList.remove(item);
                                                sortCards();
                                                refreshUi.run();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
                                        handleResponse((JSONObject) o, info);
                                    }
                                });
                            }
                            
                        } else if (which == 1) {
                            // Index 1 is Retry only in the three-item list; the two-item list,
                            // where index 1 is Cancel, appears only for cards with an id above
                            // zero, so retryScan's own mId <= 0 check then does nothing.
                            retryScan();
                            
                        }
                        
                        dialog.dismiss();
                    }

                    // Re-runs the upload for a failed card: the old entry is removed, the photo
                    // file is located again, and processCapturedImage adds a fresh bean at the top
                    // and uploads it.
                    void retryScan() {
                        if (item.mId <= 0) {
                            removeCardByPicPath(item.mCardPic);
                            sortCards();
                            refreshUi.run();
                            if (item.mCardPic.startsWith("file:///")) {
                                currentPhotoFile = new File(Uri.parse(item.mCardPic).getPath());
                                
                            } else {
                                currentPhotoFile = getAppService().getCacheFile(CacheFileNames.getNameCardImageFileName(getCurrentUser().uid, item.mId, FileNameHasher.hash(item.mCardPic)));
                            }
                            currentPhotoUri = Uri.fromFile(currentPhotoFile);
                            processCapturedImage();
                        }
                        
                    }
                }).show();
                
            }
            
            return true;
        }
        
    };
    
    /**
     * Removes the card whose picture matches path (ignoring case) from cardList and from the
     * "datas" array of the failed-scan cache file, and returns true only if a cache entry was
     * found. Callers resort and refresh afterwards.
     */
    private final boolean removeCardByPicPath(String path) {
        boolean changed = false;
        try {
            for (NameCardAdapterBean b: cardList) {
                if (path.equalsIgnoreCase(b.mCardPic)) {
                    cardList.remove(b);
                    // Stopping right after the removal is required: continuing the for-each over
                    // cardList after remove would throw ConcurrentModificationException. Only the
                    // first matching bean is removed.
                    break;
                }
            }
            
            JSONObject jsonObject = getFileDiskCacheHelper().readJSONObject(".expandFailScanCardFileName");
            JSONArray scanCardArray = JSONUtils.getJSONArray(jsonObject, "datas", JSONUtils.EMPTY_JSONARRAY);
            
            // The array is rebuilt without the matching entries, so every cache entry with this
            // picture is dropped, and the file is rewritten only when something was removed.
            JSONArray newScanCardArray = new JSONArray();
            int len = scanCardArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject scanCardJsonObject = scanCardArray.getJSONObject(i);
                if (path.equalsIgnoreCase(JSONUtils.getString(scanCardJsonObject, "cardPic", null))) {
                    changed = true;
                    
                } else {
                    newScanCardArray.put(scanCardJsonObject);
                }
            }
            if (changed) {
                jsonObject.put("datas", newScanCardArray);
                getFileDiskCacheHelper().writeJSONObject(".expandFailScanCardFileName", jsonObject);
            }
            return changed;
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
            return changed;
        }
    }
    
    /**
     * Each sort skips the work while data is loading, while another sort is running, or when the
     * requested order is already active. Time order shows cardList directly, so no section list is
     * built.
     */
    private void sortByTime() {
        if (!isSorting && !isLoading() && sortMode != 1) {
            isSorting = true;
            sortMode = 1;
            Collections.sort(cardList, NameCardAdapter.TIME_COMPARATOR);
            refreshUi.run();
            isSorting = false;
        }
    }
    
    /**
     * Name order sorts cardList first and then derives sectionedCards from it, because
     * buildNameSectionList relies on equal first words being adjacent.
     */
    private void sortByName() {
        if (!isSorting && !isLoading() && sortMode != 2) {
            isSorting = true;
            sortMode = 2;
            Collections.sort(cardList, NameCardAdapter.NAME_COMPARATOR);
            sectionedCards.clear();
            sectionedCards.addAll(buildNameSectionList());
            refreshUi.run();
            isSorting = false;
        }
    }
    
    /**
     * Same steps as sortByName, keyed on the company's pinyin first word.
     */
    private void sortByCompany() {
        if (!isSorting && !isLoading() && sortMode != 3) {
            isSorting = true;
            sortMode = 3;
            Collections.sort(cardList, NameCardAdapter.COMPANY_COMPARATOR);
            sectionedCards.clear();
            sectionedCards.addAll(buildCompanySectionList());
            refreshUi.run();
            isSorting = false;
        }
    }
    
    /**
     * Every card row opens the profile screen with request code 98, whose result onActivityResult
     * applies to cardList; the branches differ only in the Context given to the Intent and in the
     * analytics event logged for a synced card whose mIsContacts is not 0.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(v, position, this);
            NameCardAdapterBean item = (NameCardAdapterBean) l.getItemAtPosition(position);
            // The trace exit is still recorded before returning when a position has no bean.
            if (item == null) {
                NBSEventTraceEngine.onItemClickExit();
                return;
            }
            if (item.mViewType == 1) {
                if (item.mLocalState == -1 || item.mId <= 0) {
                	
                	if (item.mId <= 0){
                		Intent intent = new Intent(getMainActivity(), ImproveTheScanCardProfileActivity.class);
                		intent.putExtra("extra_nameCardAdapterBean", item);
                		startActivityForResult(intent, 98);
                	}else{
                		Intent intent = new Intent(NameCardListActivity.this, ImproveTheScanCardProfileActivity.class);
                		intent.putExtra("extra_nameCardAdapterBean", item);
                		startActivityForResult(intent, 98);
                	}
                	
                } else  {
                	
                	if(item.mIsContacts == 0){
                		Intent intent = new Intent(getMainActivity(), ImproveTheScanCardProfileActivity.class);
                		intent.putExtra("extra_nameCardAdapterBean", item);
                		startActivityForResult(intent, 98);
                	}else{
                		Intent intent = new Intent(NameCardListActivity.this, ImproveTheScanCardProfileActivity.class);
                		intent.putExtra("extra_nameCardAdapterBean", item);
                		startActivityForResult(intent, 98);
                		
                		AnalyticsTracker.onEvent(getMainActivity(), "Me_Card_Detail_v1635", "我_名片夹_查看名片详情");
                	}
                	
                }
            } else if (item.mViewType == 0) {
                // A row of view type 0 behaves like the navigation bar's right button and opens
                // the add-card menu.
                cardMenuListener.onClick(getNavigationBarHelper().rightImageButton);
                
            }
            NBSEventTraceEngine.onItemClickExit();
        }
        
    };
    
    /**
     * Offers camera (index 0) or gallery (index 1); their results come back as request codes 200
     * and 202. Index 2, Cancel, only closes the dialog.
     */
    private View.OnClickListener cardMenuListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            
            new AlertDialog.Builder(getMainActivity()).setItems(new String[]{
                    getString(R.string.text_play_card), 
                    getString(R.string.text_scan_card_phone), 
                    getString(R.string.text_cancel)
                    }, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            takePhoto();
                            break;
                            
                        case 1:
                            pickPhotoFromGallery();
                            break;
                            
                        default:
                            break;
                            
                    }
                }
            }).show();
            
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    /**
     * Each capture writes to a new cache file named take_<millis>.jpg. The camera saves its full
     * image to the file passed as EXTRA_OUTPUT, and onActivityResult(200) checks that this file
     * exists before processing it.
     */
    final void takePhoto() {
        // When the activity was opened straight into the camera, the menu-tap analytics events are
        // not logged.
        if (!takePhotoOnStart) {
            AnalyticsTracker.onEvent(this, "ScanCards", "名片夹中点击扫描名片");
            AnalyticsTracker.onEvent(this, "Me_Card_Scaning_v1635", "我_名片夹_点击扫描名片");
            
        }
        
        currentPhotoFile = new File(getAppService().getCacheDir()+"/take_"+System.currentTimeMillis()+".jpg");
        currentPhotoUri = Uri.fromFile(currentPhotoFile);
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        try {
            startActivityForResult(intent, 200);//启动照相
            
        } catch (Exception e) {
            // Without a camera app startActivityForResult throws ActivityNotFoundException; the
            // catch turns any launch failure into a toast.
            Toast.makeText(getMainActivity(), R.string.text_can_not_open_camera_to_take_photo, Toast.LENGTH_SHORT).show();
            
        }
    }
    
    /**
     * Rebuilds cardList from a service or cached response: server contacts from
     * Result.ContactArray first, then the locally saved failed scans from the cache file's
     * "datas". Missing keys yield empty arrays, so an empty response leaves only the failed scans.
     * The order here is raw, so the caller must run sortCards afterwards.
     */
    final void loadCardsFromResponse(JSONObject dataObjectOrArray) throws JSONException {
        JSONObject jsonObject = getFileDiskCacheHelper().readJSONObject(".expandFailScanCardFileName");
        JSONArray scanCardArray = JSONUtils.getJSONArray(jsonObject, "datas", JSONUtils.EMPTY_JSONARRAY);
        
        JSONObject responseObject = JSONUtils.getJSONObject(dataObjectOrArray, "Result", JSONUtils.EMPTY_JSONOBJECT);
        totalCardCount = JSONUtils.getInt(responseObject, "ContactCount", 0);
        
        JSONArray contacts = JSONUtils.getJSONArray(responseObject, "ContactArray", JSONUtils.EMPTY_JSONARRAY);
        // The ContactCount read just above is replaced by the number of entries actually loaded,
        // e.g. 3 contacts and 2 failed scans give 5.
        totalCardCount = contacts.length() + scanCardArray.length();
        
        int len = contacts.length();
        cardList.clear();
        for(int i = 0;i < len;i++) {
            cardList.add(new NameCardAdapterBean(contacts.getJSONObject(i)));
        }
        len = scanCardArray.length();
        for(int i = 0;i < len;i++) {
            cardList.add(new NameCardAdapterBean(scanCardArray.getJSONObject(i)));
        }
    }

    /**
     * The picked image is copied into a cache file in onActivityResult(202), so processing reads
     * it the same way as a camera photo.
     */
    final void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);  
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivityForResult(intent, 202);
        } catch (Exception e) {
            Toast.makeText(getMainActivity(), R.string.text_can_not_open_gallery_to_take_photo, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Needs cardList sorted by name first: a header bean is added each time the pinyin first word
     * differs from the previous header. Example: words A, A, B give [A header, card, card, B
     * header, card]. Cards with a null word get no header and stay under the last header seen, or
     * at the top if none yet; on an unsorted list a word could get a second header further down.
     */
    final Collection<? extends NameCardAdapterBean> buildNameSectionList() {
        ArrayList<NameCardAdapterBean> result = new ArrayList<NameCardAdapterBean>();
        String p = null;
        for (NameCardAdapterBean b: cardList) {
            if (b.mUNamePinyinFirstWord != null) {
                if (!b.mUNamePinyinFirstWord.equals(p)) {
                    result.add(new NameCardAdapterBean(p = b.mUNamePinyinFirstWord));
                }
            }
            result.add(b);
        }
        return result;
    }

    /**
     * Same as buildNameSectionList, keyed on the company's pinyin first word, and needs cardList
     * sorted by company.
     */
    final Collection<? extends NameCardAdapterBean> buildCompanySectionList() {
        ArrayList<NameCardAdapterBean> result = new ArrayList<NameCardAdapterBean>();
        String p = null;
        for (NameCardAdapterBean b: cardList) {
            if (b.mCompanyPinyinFirstWord != null) {
                if (!b.mCompanyPinyinFirstWord.equals(p)) {
                    result.add(new NameCardAdapterBean(p = b.mCompanyPinyinFirstWord));
                }
            }
            result.add(b);
        }
        return result;
    }

    /**
     * Reorders cardList for the current sortMode and, for modes 2 and 3, rebuilds sectionedCards.
     * It touches no views, which lets the background loaders call it before posting refreshUi to
     * the UI thread. Any other mode value leaves the list unchanged.
     */
    final void sortCards() {
        switch (sortMode) {
            case 1:
                Collections.sort(cardList, NameCardAdapter.TIME_COMPARATOR);
                break;
                
            case 2:
                Collections.sort(cardList, NameCardAdapter.NAME_COMPARATOR);
                sectionedCards.clear();
                sectionedCards.addAll(buildNameSectionList());
                break;
                
            case 3:
                Collections.sort(cardList, NameCardAdapter.COMPANY_COMPARATOR);
                sectionedCards.clear();
                sectionedCards.addAll(buildCompanySectionList());
                break;
        }
    }
    
    /**
     * Touches views, so background callers post it with runOnUiThread. It shows cardList in time
     * order or sectionedCards in name and company order, so sortCards must have run for the
     * current mode first.
     */
    private final Runnable refreshUi = new Runnable() {
        
        @Override
        public void run() {
            
            if (isRefreshing) {
                adapter.clearItems();
            }
            
            timeSortArrow.setVisibility(View.INVISIBLE);
            nameSortArrow.setVisibility(View.INVISIBLE);
            companySortArrow.setVisibility(View.INVISIBLE);
            
            switch (sortMode) {
                case 1:
                    adapter.setItems(cardList);
                    timeSortArrow.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.GONE);
                    break;
                    
                case 2:
                    adapter.setItems(sectionedCards);
                    nameSortArrow.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    adapter.enableSectionMode(); //设置为section模式
                    break;
                    
                case 3:
                    adapter.setItems(sectionedCards);
                    companySortArrow.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    adapter.enableSectionMode(); //设置为section模式
                    break;
            }
            
            // With no cards the adapter gets one placeholder bean built from the scan button
            // drawable, so the list always has a row.
            if (adapter.isEmpty()) {
                adapter.addItem(new NameCardAdapterBean(NameCardListActivity.this, R.drawable.smmm_btn));
            }
            
            adapter.notifyDataSetChanged();
            
            notifyLaunchDataCompleted(isRefreshing, true);
            
            String tabDesc = getString(R.string.text_business_card_holder);
            // The adapter's count for item kind 1 both replaces totalCardCount and is appended to
            // the title, e.g. "title(7)"; with 0 the bare title is shown.
            int unreadCardCount = adapter.countItems(1);
            totalCardCount = unreadCardCount;
            if (unreadCardCount > 0) {
                tabDesc += "(" + unreadCardCount + ")";
            }
            getNavigationBarHelper().titleView.setText(tabDesc);
        }
    };
    
    /**
     * Drives a network sync: onStart starts the dot animation, handleResponse loads, sorts and
     * shows the data, onError records a failure, and onComplete makes the animation stop on its
     * next tick.
     */
    private ServiceCallback<JSONObject> syncCallback = new JsonCallback() {
        
        // dotCount, hasError and isComplete are reset in onStart, so each sync starts from a clean
        // state.
        private int dotCount = 0;
        private boolean hasError;
        private boolean isComplete;
        
        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    synchPercentageText.setText(R.string.text_synching);
                    
                }
            });
            dotCount = 0;
            isComplete = false;
            hasError = false;
            mHandler.post(dotsRunnable);
        }
        
        @Override
        public void onComplete() {
            isComplete = true;
        }
        
        // Ticks every 100 ms while the sync runs, showing the base text followed by 0 to 6 dots;
        // after 6 dots dotCount wraps to 0. Once isComplete is set, the next tick shows the
        // web-management tip instead and stops rescheduling.
        Runnable dotsRunnable = new Runnable() {
            
            @Override
            public void run() {
                if (!isComplete) {
                    StringBuffer s = new StringBuffer();
                    s.append(getString(R.string.text_synching));
                    for (int i = 0; i < dotCount; i++) {
                        s.append(".");
                    }
                    synchPercentageText.setText(s);
                    dotCount++;
                    if (dotCount > 6) {
                        dotCount = 0;
                    }
                    mHandler.postDelayed(dotsRunnable, 100);
                    
                } else {
                    synchPercentageText.setText(R.string.text_tips_card_manage_with_web);
                    
                    // 同步成功后弹tips
                    if (!hasError && resumed) {
                        Toast.makeText(getMainActivity(), R.string.text_synch_successfully, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // The list is loaded and sorted wherever the callback runs, and only refreshUi is sent to
        // the UI thread.
        public void handleResponse(JSONObject dataObjectOrArray, final ServiceCallback.ResponseInfo info) throws Exception {
            loadCardsFromResponse(dataObjectOrArray);
            sortCards();
            runOnUiThread(refreshUi);
            // Only fresh, successful network responses are cached under ".nameCards"; that is the
            // file loadData reads to show cards at once on a later refresh with an empty list.
            if (info.isFromNetwork && info.isSuccess) {
                getFileDiskCacheHelper().writeJSONObject(".nameCards", info.responseData);
            }
        }
        
        @Override
        public void onError(final Exception e) {
            notifyLaunchDataFail(e);
            // Recorded so the completion tick skips the success toast.
            this.hasError = true;
        }

        @Override
        public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
            handleResponse((JSONObject) o, info);
        }
        
    };
    
    @Override
    public void loadData(boolean isRefresh) {
        this.isRefreshing = isRefresh;
        prepareForLaunchData(isRefreshing);
        
        // A refresh also drops cached card images so they are fetched again.
        if (this.isRefreshing && mNameCardImageLoader != null) {
            mNameCardImageLoader.clearCache();
            adapter.imageLoader.clearCache();
        }
        
        if (isRefreshing && adapter.isEmpty()) {
            getAppService().runOnBackstageThread(new Runnable() {
                
                @Override
                public void run() {
                    // 尝试使用Cache里面的数据
                    JSONObject cache = getFileDiskCacheHelper().readJSONObject(".nameCards");
                    if (JSONUtils.isNotEmpty(cache)) {
                        // 有Cache并马上显示
                        try {
                            loadCardsFromResponse(cache);
                            sortCards();
                            runOnUiThread(refreshUi);
                            
                        } catch (Exception e) {
                            // A cache that fails to parse is reported as a load failure; no
                            // network request follows.
                            notifyLaunchDataFail(e);
                        }
                    } else {
                        //注意：联网请求的结果，必须处理缓存
                        getAppService().getNameCards(JSONUtils.EMPTY_JSONARRAY, syncCallback);
                    }
                }
            });
            
        } else {
            //注意：联网请求的结果，必须处理缓存
            getAppService().getNameCards(JSONUtils.EMPTY_JSONARRAY, syncCallback);
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null && adapter.imageLoader != null) {
            adapter.imageLoader.clearCache();
        }
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {//扫描名片
                // The camera may report OK without writing the file passed as EXTRA_OUTPUT, so the
                // file's existence is checked before processing.
                if (currentPhotoFile != null) {
                    if (currentPhotoFile.exists()) {
                        processCapturedImage();
                    } else {
                        Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                    }
                }
                
            } else {//取消扫描
                if (takePhotoOnStart) {//扫描界面直接弹出，所以这里关流程
                    finish();
                }
            }
            
        } else if (requestCode == 202) {
            if (resultCode == Activity.RESULT_OK) {//照片选择确定
                // The picked content URI is copied into a new take_<millis>.jpg cache file so
                // processCapturedImage can read it through a file URI like a camera photo; any
                // failure here is dropped and no card is added.
                try {
                    currentPhotoFile = new File(getAppService().getCacheDir()+"/take_"+System.currentTimeMillis()+".jpg");
                    currentPhotoUri = Uri.fromFile(currentPhotoFile);
                    byte[] photoData = IOUtils.readStream(getContentResolver().openInputStream(data.getData()));
                    IOUtils.writeFile(currentPhotoFile, photoData);
                    processCapturedImage();
                    
                } catch (Exception e) {
                }
            } else {
                if (takePhotoOnStart) {//扫描界面直接弹出，所以这里关流程
                    finish();
                }
            }
            
            
        } else if (requestCode == 98) {
            if (resultCode == Activity.RESULT_OK) {
                // A deletion made on the profile screen removes the matching card by picture and
                // asks the service to delete it without a callback; the break right after the
                // removal avoids ConcurrentModificationException.
                boolean isDelete = data.getBooleanExtra("result_isDelete", false);
                if (isDelete) {
                    final NameCardAdapterBean item = (NameCardAdapterBean) data.getSerializableExtra("result_nameCardAdapterBean");
                    for(NameCardAdapterBean b: cardList) {
                        if (b.mCardPic.equalsIgnoreCase(item.mCardPic)) {
                            cardList.remove(b);
                            sortCards();
                            refreshUi.run();
                            getAppService().deleteNameCard(item.mId, null);
                            break;
                        }
                    }
                    return;
                }
                
                // Otherwise the returned bean is matched to the list entry by picture. A saved
                // edit copies it in and marks it synced (state 1); if the entry had no server id
                // before, it is dropped from the failed-scan cache, moved to the top, and the list
                // is resorted and redrawn. Without a saved edit only the images are reloaded.
                boolean isSaveEdit = data.getBooleanExtra("result_saveEdit", false);
                final NameCardAdapterBean item = (NameCardAdapterBean) data.getSerializableExtra("result_nameCardAdapterBean");
                for(NameCardAdapterBean b: cardList) {
                    if (b.mCardPic.equalsIgnoreCase(item.mCardPic)) {
                        boolean isRemoveOld = false;
                        if (isSaveEdit) {
                            isRemoveOld = b.mId<=0;
                            b.copyFrom(item);
                            b.mLocalState = 1;
                        }
                        mNameCardImageLoader.clearCache();
                        getListView().invalidateViews();
                        if (isRemoveOld) {
                            removeCardByPicPath(item.mCardPic);
                            cardList.remove(b);
                            cardList.add(0, b);
                            sortCards();
                            refreshUi.run();
                        }
                        break;
                    }
                }
            }
            
        } else if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                // After a rotation on the image screen, the image cache is cleared and rows
                // redrawn, but only if a card with that id is still in the list.
                boolean isRotated = data.getBooleanExtra("extra_hasRotated", false);
                if (isRotated) {
                    int cardId = data.getIntExtra("extra_nameCardId", 0);
                    if (cardId > 0) {
                        for(NameCardAdapterBean b: cardList) {
                            if (b.mId == cardId) {
                                mNameCardImageLoader.clearCache();
                                getListView().invalidateViews();
                                break;
                            }
                        }
                    }
                }
                
            }
            
            
        } else if (requestCode == 100) {
            // Any result from search, including a cancel, resorts cardList and redraws it.
            sortCards();
            refreshUi.run();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.namecards);
        super.onCreate(savedInstanceState);

        sideBar = (PinyinSideBar) findViewById(R.id.side_bar);
        searchLayout = (ViewGroup) findViewById(R.id.search_layout);
        
        orderTimeSort = findViewById(R.id.order_time_sort);
        orderNameSort = findViewById(R.id.order_name_sort);
        orderCompanySort = findViewById(R.id.order_company_sort);
        
        timeSortArrow = (ImageView) findViewById(R.id.order_time_sort_arrow);
        nameSortArrow = (ImageView) findViewById(R.id.order_name_sort_arrow);
        companySortArrow = (ImageView) findViewById(R.id.order_company_sort_arrow);
        
        synchPercentageText = (TextView) findViewById(R.id.text_synch_percentage);
        synchPercentageText.setVisibility(View.GONE);
        
        orderTimeSort.setOnClickListener(sortClickListener);
        orderNameSort.setOnClickListener(sortClickListener);
        orderCompanySort.setOnClickListener(sortClickListener);
        
        // Starts in time order with all arrows hidden; refreshUi shows the matching arrow once
        // data arrives.
        sortMode = 1;
        timeSortArrow.setVisibility(View.INVISIBLE);
        nameSortArrow.setVisibility(View.INVISIBLE);
        companySortArrow.setVisibility(View.INVISIBLE);
        sideBar.setVisibility(View.GONE);
        
        adapter = new NameCardAdapter(this, getListView());
        getListView().setBackgroundColor(Color.WHITE);
        adapter.onCardImageClickListener = cardImageClickListener;
        setListAdapter(adapter);
        getListView().setOnItemClickListener(itemClickListener);
        getListView().setOnItemLongClickListener(itemLongClickListener);
        getNavigationBarHelper().titleView.setText(R.string.text_business_card_holder);
        getNavigationBarHelper().resetButtons();
        getNavigationBarHelper().rightButtonLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageButton.setImageResource(R.drawable.nav_control_card_4);
        getNavigationBarHelper().rightImageButton.setOnClickListener(cardMenuListener);
        getNavigationBarHelper().rightTextButton.setVisibility(View.GONE);
        getNavigationBarHelper().secondRightImageButton.setImageResource(R.drawable.nav_control_refresh);
        getNavigationBarHelper().secondRightImageButton.setOnClickListener(refreshListener);
        // The two launch extras are checked in order: a camera launch wins, and the gallery extra
        // is read only when the camera one is absent. In either case takePhotoOnStart makes a
        // cancel finish the activity.
        this.takePhotoOnStart = getIntent().getBooleanExtra("extra_takePhoto", false);
        if (takePhotoOnStart) {
            takePhoto();
        }
        if (!takePhotoOnStart) {
            this.takePhotoOnStart = getIntent().getBooleanExtra("extra_takePhotoFromGallery", false);
            if (takePhotoOnStart) {
                pickPhotoFromGallery();
            }
        }
        ((TextView)searchLayout.findViewById(R.id.search_layout_hint_text)).setText(R.string.hint_search_of_name_cards);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(getMainActivity(), NameCardSearchListActivity.class);
                // Search results come back as request code 100.
                startFadeActivityForResult(intent, 100);
                AnalyticsTracker.onEvent(getMainActivity(), "Me_Card_Search_v1635", "我_名片夹_点击名片搜索");
                NBSEventTraceEngine.onClickEventExit();
            }
            
        });
        
        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Section positions are adapter positions, so the list's header count is added to
                // get the ListView position.
                getListView().setSelection(adapter.getPositionForSection(s)+getListView().getHeaderViewsCount());
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // cardList is static and would otherwise keep its beans after this activity is gone.
        super.onDestroy();
        getAppService().releaseNameCardResources();
        if (mNameCardImageLoader != null) {
            mNameCardImageLoader.clearCache();
        }
        cardList.clear();
    }

    /**
     * Read only by the sync completion tick to decide whether to show the success toast.
     */
    private boolean resumed = false;
    
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Holds the bean most recently created by processCapturedImage; the upload callbacks use their
     * own final local copy.
     */
    NameCardAdapterBean newCard = null;
    /**
     * Only cards with a non-zero id open the image screen (request 99); the bean comes from the
     * view's tag.
     */
    final View.OnClickListener cardImageClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            NameCardAdapterBean item = (NameCardAdapterBean) v.getTag(R.id.tag_bean);
            if (item != null && item.mId != 0) {
                Intent intent = new Intent(getMainActivity(), HandlerNameCardImageActivity.class);
                intent.putExtra("extra_nameCardId", item.mId);
                intent.putExtra("extra_nameCardImageSrc", item.mCardPic);
                startActivityForResult(intent, 99);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * Reads currentPhotoUri, adds a placeholder card at the top of cardList (state 0, current
     * times, local picture URI) and uploads the image. On success the card gets the server id and
     * state 1 and is then filled by a second fetch of that one card; on a server refusal it is
     * marked -1 and saved in the failed-scan cache so loadCardsFromResponse brings it back later.
     * currentPhotoUri must be set before the call.
     */
    final void processCapturedImage() {
        byte[] imageData = null;
        try {
            imageData = getActivityHelper().readImageBytes(currentPhotoUri, true);
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            imageData = null;
        }
        if (imageData == null) {
            Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
            
        } else {
            try {
                final NameCardAdapterBean newCard = this.newCard = new NameCardAdapterBean(JSONUtils.EMPTY_JSONOBJECT);
                newCard.mCardPic = currentPhotoUri.toString();
                newCard.mLocalState = 0;
                newCard.mModifyTime = System.currentTimeMillis();
                newCard.mCreateTime = System.currentTimeMillis();
                cardList.add(0, newCard);
                // Time order is forced so the new card, which has the newest times, comes first;
                // the 250 ms delay before scrolling to position 0 gives refreshUi, posted just
                // before, time to run.
                sortMode = 1;
                runOnUiThread(refreshUi);
                
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (adapter != null) {
                            if (!adapter.isEmpty()) {
                                getListView().setSelection(0);
                            }
                        }
                    }
                }, 250);
                
                getAppService().uploadNameCardImage(0, imageData, new JsonCallback() {

                    public void handleResponse(JSONObject jsonObject, final ServiceCallback.ResponseInfo info) throws Exception {
                        JSONObject dataObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                        if (JSONUtils.isNotEmpty(dataObject)) {
                            JSONObject cardObject = JSONUtils.getJSONObject(dataObject, "card", JSONUtils.EMPTY_JSONOBJECT);
                            int contactId = JSONUtils.getInt(dataObject, "serverId", -1);
                            // The server's card data replaces the bean's fields, but the local
                            // picture address is restored so the card still matches list entries
                            // and cache lookups keyed by picture.
                            if (contactId != -1 && cardObject != null) {
                                String picBackup = newCard.mCardPic;
                                newCard.updateFromJSON(cardObject);
                                newCard.mCardPic = picBackup;
                                newCard.mId = contactId;
                                newCard.mLocalState = 1;
                                // A follow-up request for just this contact id fills the bean with
                                // the full contact record before the list is resorted and redrawn.
                                getAppService().getNameCards(new JSONArray().put(contactId), new JsonCallback() {

                                    public void handleResponse(JSONObject jsonObject, final ServiceCallback.ResponseInfo info) throws Exception {
                                        JSONArray contactArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "ContactArray", JSONUtils.EMPTY_JSONARRAY);
                                        if (StringUtils.isNotEmpty(contactArray)) {
                                            newCard.updateFromJSON(contactArray.getJSONObject(0));
                                            sortCards();
                                            runOnUiThread(refreshUi);
                                        }
                                    }

                                    @Override
                                    public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
                                        handleResponse((JSONObject) o, info);
                                    }
                                    
                                });
                            }
                        } else {
                            // An empty Result means the upload was refused: the card is marked
                            // failed (-1). When the message has Level "Error" and Tips ending in
                            // .jpg, that Tips value becomes the picture address.
                            newCard.mLocalState = -1;
                            jsonObject = JSONUtils.getJSONObject(jsonObject, "Message", JSONUtils.EMPTY_JSONOBJECT);
                            String level = JSONUtils.getString(jsonObject, "Level", "").trim();
                            String tips = JSONUtils.getString(jsonObject, "Tips", "").trim();
                            if (StringUtils.isNotEmpty(level, tips) && "Error".equalsIgnoreCase(level) && tips.endsWith(".jpg")) {
                                newCard.mCardPic = tips;
                            }
                            if (StringUtils.isNotEmpty(newCard.mCardPic)) {
                                // Only .jpg addresses are saved; both a server-supplied name and
                                // the local take_<millis>.jpg URI qualify. An entry already saved
                                // with the same picture, compared ignoring case, is not added
                                // again.
                                if (newCard.mCardPic.endsWith(".jpg")) {
                                    JSONObject scanCardRoot = getFileDiskCacheHelper().readJSONObject(".expandFailScanCardFileName");
                                    if (JSONUtils.isEmpty(scanCardRoot)) {
                                        scanCardRoot = new JSONObject();
                                    }
                                    JSONArray scanCardArray = JSONUtils.getJSONArray(scanCardRoot, "datas", new JSONArray());
                                    
                                    boolean findScanCard = false;
                                    int len = scanCardArray.length();
                                    for(int i = 0;i < len;i++) {
                                        JSONObject scanCard = scanCardArray.getJSONObject(i);
                                        if (newCard.mCardPic.equalsIgnoreCase(JSONUtils.getString(scanCard, "cardPic", null))) {
                                            findScanCard = true;
                                        }
                                    }
                                    
                                    if (!findScanCard) {
                                        JSONObject scanCard = newCard.toJSONObject();
                                        scanCardArray.put(scanCard);
                                        scanCardRoot.put("datas", scanCardArray);
                                        getFileDiskCacheHelper().writeJSONObject(".expandFailScanCardFileName", scanCardRoot);
                                    }
                                }
                            }
                        }
                        // Runs after both the success and the refusal branch so the card's new
                        // state is shown.
                        runOnUiThread(refreshUi);
                    }

                    @Override
                    public void onError(final Exception e) {
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Only an AppException marks the card failed and redraws it; every
                                // error is still passed to the activity helper.
                                if (e instanceof AppException)  {
                                    newCard.mLocalState = -1;
                                    getListView().invalidateViews();
                                }
                            }
                        });
                        getActivityHelper().handleException(e);
                    }

                    @Override
                    public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
                        handleResponse((JSONObject) o, info);
                    }
                });
                
            } catch (JSONException e) {
                LogUtils.printStackTrace(e);
            }
        }
    }
    
    /**
     * Handler for the navigation bar's refresh button; refresh() is inherited.
     */
    final View.OnClickListener refreshListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            refresh();
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
