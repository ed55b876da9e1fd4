/*
 * Base for the news screens. After each content change it looks up the shared title-bar views by
 * id, makes the left button close the screen, and lazily creates one logo loader that all news
 * screens share. The remaining methods are thin pass-throughs: progress dialogs and errors go to
 * the app-wide activity helper, and the collection and industry-click services come from their
 * application-scoped singletons.
 */
package com.bellatro.client.android.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.news.imageloader.WebSiteNavLogoImageLoader;
import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.news.service.IndustryClickService;

/**
 * 资讯页面的基类：资讯标题栏（左右按钮、标题）、简单加载框与资讯服务
 */
public abstract class AbstractBaseActivity extends com.bellatro.client.android.app.AbstractBaseActivity {

    /** 资讯详情中是否显示广告 */
    public static boolean AD_IS_SHOW = true;

    /** 站点 logo 的加载器（各资讯页共用） */
    protected static WebSiteNavLogoImageLoader mWebSiteNavLogoImageLoader;

    /** 标题栏：左侧按钮及其区域、右侧图标按钮与文字按钮及其区域、标题 */
    protected ImageView mNavLeftControl;
    protected View mNavLeftGroup;
    protected ImageView mNavRightControl;
    protected TextView mNavRightTextControl;
    protected View mNavRightGroup;
    protected TextView mLabelTitle;
    /** 标题栏上的加载进度图标 */
    protected ImageView mNavProgress;
    /** 标题旁的站点 logo */
    protected ImageView mLabelImage;

    /** 关闭被点控件所在的页面 */
    public static final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Walks down through ContextWrapper base contexts until it reaches an Activity,
            // because a view's context may be a wrapper such as a themed context rather than the
            // Activity itself. If v is null or no Activity is found, the click does nothing.
            android.content.Context context = v == null ? null : v.getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof android.app.Activity))
                context = ((android.content.ContextWrapper) context).getBaseContext();
            if (context instanceof android.app.Activity)
                ((android.app.Activity) context).finish();
        }
    };

    /** 设置布局后绑定标题栏（布局中没有的控件为 null），左侧按钮默认为返回 */
    @Override
    public void onContentChanged() {
        // The framework calls onContentChanged after every setContentView, so these fields are
        // rebound for each new layout and stale references are replaced.
        super.onContentChanged();
        View left = findViewById(R.id.nav_left);
        // The instanceof check leaves a field null both when the id is absent and when the id
        // belongs to a view of another type, so subclasses must null-check these fields before
        // use.
        mNavLeftControl = left instanceof ImageView ? (ImageView) left : null;
        mNavLeftGroup = findViewById(R.id.nav_left_layout);
        View right = findViewById(R.id.nav_right);
        mNavRightControl = right instanceof ImageView ? (ImageView) right : null;
        View rightText = findViewById(R.id.nav_right_text);
        mNavRightTextControl = rightText instanceof TextView ? (TextView) rightText : null;
        mNavRightGroup = findViewById(R.id.nav_right_layout);
        View title = findViewById(R.id.label_title);
        mLabelTitle = title instanceof TextView ? (TextView) title : null;
        View progress = findViewById(R.id.nav_progress);
        mNavProgress = progress instanceof ImageView ? (ImageView) progress : null;
        View labelImage = findViewById(R.id.label_image);
        mLabelImage = labelImage instanceof ImageView ? (ImageView) labelImage : null;
        if (mNavLeftControl != null)
            mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
        // The loader is static and created once, with the first screen as its context, one worker
        // thread and default resource 0; later screens reuse it.
        if (mWebSiteNavLogoImageLoader == null)
            mWebSiteNavLogoImageLoader = new WebSiteNavLogoImageLoader(this, 1, 0);
    }

    /** 资讯收藏 */
    public CollectionService getNewsCollectionService() {
        // Passes the application context, so the returned singleton does not hold this Activity.
        return CollectionService.getServiceInstance(getApplicationContext());
    }

    /** 资讯行业的点击计数 */
    public IndustryClickService getNewsIndustryClickCountService() {
        return IndustryClickService.getServiceInstance(getApplicationContext());
    }

    /** 简单加载框 */
    public void showSimpleLoadDialog() {
        getActivityHelper().showProgressDialog();
    }

    public void showSimpleLoadDialog(int messageResId) {
        getActivityHelper().showProgressDialog(messageResId);
    }

    public void showSimpleLoadDialog(String message) {
        getActivityHelper().showProgressDialog(message);
    }

    public void dismissSimpleLoadDialog() {
        getActivityHelper().dismissProgressDialog();
    }

    /** 调用资讯服务失败：关闭加载框并提示 */
    public void showServiceError(Exception e) {
        getActivityHelper().handleException(e);
    }
}
