/*
 * Finds the title-bar widgets in an Activity's content view and keeps them in public fields. Each
 * widget is assigned to several alias fields at once. bindViews runs in the constructor and again
 * each time a child is added to the content root, so the fields fill in after setContentView. The
 * show and set methods switch the left and right controls between visible and gone and set their
 * click listeners. Every method checks for null, because any widget can be missing from a layout.
 * bind(page) points the lookups at another Activity for one rebind and leaves that page's
 * left-button handler alone. Most no-argument public methods just call showBackButton or init.
 */
package com.bellatro.client.android.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 页面标题栏：绑定 res/layout/include_nav.xml 中的控件。
 * <p>
 * 控件在页面 setContentView 之后才有，所以构造时在内容区上挂一个监听，内容加入时（再次）绑定。
 * 页面布局里没有标题栏时各字段为 null。同一个控件在不同页面里有不同的叫法，这些字段指向同一个控件。
 */
public class NavigationBarHelper {

    /** 右侧按钮：可显示文字，也可显示图标 */
    public static class NavButton extends TextView {

        public NavButton(Context context) {
            super(context);
        }

        public NavButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public NavButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /** 显示图标（清除文字） */
        public void setImageResource(int resId) {
            // Clears the text so only the icon shows. The icon sits in the start (left) compound
            // slot at its intrinsic size.
            setText(null);
            setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    /** 标题栏所在的页面 */
    public final Activity activity;
    /** bind 期间要绑定的页面；为 null 时按 activity 绑定 */
    private Activity bindingPage;
    /** 页面所属的主页面（嵌在 tab 中时为外层页面） */
    public final Activity mainActivity;

    // ---- 整个标题栏 nav_bar
    public RelativeLayout navigationBar;
    /**
     * These aliases and navigationBar are always assigned together in bindViews. Setting just one
     * leaves the others pointing at the old view.
     */
    public RelativeLayout barLayout;
    public RelativeLayout backgroundFrameLayout;
    public RelativeLayout navigationBarLayout;
    public RelativeLayout navigationBarView;

    // ---- 页面内容根，用于查找页面放在标题栏附近的控件（搜索框等）
    public ViewGroup centerLayout;
    /**
     * Like centerLayout, these hold the page's content root (android.R.id.content), not the bar.
     */
    public ViewGroup navigationView;
    public ViewGroup rootView;

    // ---- 左侧区域 nav_left_layout
    public ViewGroup leftLayout;
    public ViewGroup leftContainer;
    public ViewGroup leftNavLayout;
    public ViewGroup leftView;
    public ViewGroup leftButtonLayout;
    public ViewGroup leftControl;
    public ViewGroup leftControls;

    // ---- 左侧图标按钮 nav_left（默认为返回）
    public ImageButton leftButton;
    public ImageButton backButton;
    public ImageButton backIconView;
    public ImageButton leftImageButton;
    public ImageButton leftIcon;
    public ImageButton leftImageView;
    public ImageButton leftButtonImage;
    public ImageButton leftMessageButton;
    public ImageButton messageButton;

    // ---- 左侧文字按钮 nav_left_text
    public TextView leftTextButton;
    public TextView leftText;
    public TextView leftTextView;
    public TextView leftButtonText;
    public TextView backText;
    public TextView cancelButton;
    public TextView leftTitle;

    // ---- 左侧头像 nav_left_user_icon
    public ImageView leftExtraView;
    public ImageView logoImageButton;

    // ---- 标题 nav_title
    public TextView titleText;
    public TextView titleView;
    public TextView titleTextView;
    public TextView titleLabel;

    // ---- 右侧区域 nav_right_layout
    public LinearLayout rightLayout;
    public LinearLayout rightContainer;
    public LinearLayout rightButtonLayout;
    public LinearLayout rightButtonContainer;
    public LinearLayout rightControl;
    public LinearLayout rightControls;
    public LinearLayout rightNavLayout;
    public LinearLayout rightView;
    public LinearLayout rightExtraView;
    public LinearLayout actionLayout;
    public LinearLayout hiddenView;
    public LinearLayout extraView;

    // ---- 右侧按钮 nav_right（文字或图标）
    public NavButton rightButton;

    // ---- 右侧文字按钮 nav_right_text
    public TextView rightTextButton;
    public TextView rightText;
    public TextView rightTextView;
    public TextView rightNavText;
    public TextView saveButton;

    // ---- 右侧图标按钮 nav_right_image
    public ImageButton rightImageButton;
    public ImageButton rightIcon;
    public ImageButton rightIconButton;
    public ImageButton rightImage;
    public ImageButton rightImageView;
    public ImageButton rightButtonImage;
    public ImageButton rightMessageButton;
    public ImageButton rightNavIcon;
    public ImageButton rightActionButton;
    public ImageButton actionButton;
    public ImageButton middleButton;
    public ImageButton nextButton;

    // ---- 右侧第二个图标按钮 nav_right_image2
    public ImageButton secondRightImageButton;
    public ImageButton rightSecondButton;

    // ---- 角标数字 nav_badge
    public TextView badgeText;
    public TextView cartCountText;
    public TextView unreadCountText;
    public TextView messageBadge;
    public TextView messageCountText;
    public TextView messageCountView;

    // ---- 红点 nav_dot
    public View messageDotView;
    public View messageRedPointView;
    public View extraBadge;

    /** 关闭页面 */
    public final View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through finishPage, so a page hosted in a tab closes its host instead.
            finishPage();
        }
    };

    public NavigationBarHelper(Activity activity, Activity mainActivity) {
        this.activity = activity;
        // Without a host, the page itself is treated as the main page.
        this.mainActivity = mainActivity == null ? activity : mainActivity;
        View decor = activity.getWindow().getDecorView();
        View content = decor.findViewById(android.R.id.content);
        // A ViewGroup keeps only one hierarchy listener, so this replaces any listener already set
        // on the content root.
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Every added child rebinds all fields and puts the finish listener back on
                    // the left button, replacing any handler the page set on it before.
                    bindViews();
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        // Covers pages whose content is already set before the helper is created.
        bindViews();
    }

    /** 按当前页面内容绑定各控件，并把左侧按钮设为返回（bind 时保持页面的设置） */
    final void bindViews() {
        Activity page = bindingPage != null ? bindingPage : activity;
        View content = page.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup root = content instanceof ViewGroup ? (ViewGroup) content : null;
        // All three fields hold the content root; it is null if the content view isn't a
        // ViewGroup.
        centerLayout = navigationView = rootView = root;

        // An <include android:id=...> renames the bar's root, so it is also found as the title's parent.
        View bar = page.findViewById(R.id.nav_bar);
        View titleView0 = page.findViewById(R.id.nav_title);
        if (bar == null && titleView0 != null && titleView0.getParent() instanceof View)
            bar = (View) titleView0.getParent();
        // A bar that isn't a RelativeLayout leaves these fields null, but the widgets below still
        // bind.
        navigationBar = barLayout = backgroundFrameLayout = navigationBarLayout = navigationBarView =
                bar instanceof RelativeLayout ? (RelativeLayout) bar : null;

        // find gives null both when the id is absent and when the view has a different type.
        ViewGroup left = find(R.id.nav_left_layout, ViewGroup.class);
        leftLayout = leftContainer = leftNavLayout = leftView = leftButtonLayout = leftControl = leftControls = left;

        ImageButton back = find(R.id.nav_left, ImageButton.class);
        leftButton = backButton = backIconView = leftImageButton = leftIcon = leftImageView = leftButtonImage =
                leftMessageButton = messageButton = back;

        TextView leftTextView0 = find(R.id.nav_left_text, TextView.class);
        leftTextButton = leftText = leftTextView = leftButtonText = backText = cancelButton = leftTitle = leftTextView0;

        ImageView userIcon = find(R.id.nav_left_user_icon, ImageView.class);
        leftExtraView = logoImageButton = userIcon;

        TextView title = find(R.id.nav_title, TextView.class);
        titleText = titleView = titleTextView = titleLabel = title;

        LinearLayout right = find(R.id.nav_right_layout, LinearLayout.class);
        rightLayout = rightContainer = rightButtonLayout = rightButtonContainer = rightControl = rightControls =
                rightNavLayout = rightView = rightExtraView = actionLayout = hiddenView = extraView = right;

        // Binds only if the layout inflates NavButton itself; a plain TextView with this id gives
        // null.
        rightButton = find(R.id.nav_right, NavButton.class);

        TextView rightTextView0 = find(R.id.nav_right_text, TextView.class);
        rightTextButton = rightText = rightTextView = rightNavText = saveButton = rightTextView0;

        ImageButton rightImage0 = find(R.id.nav_right_image, ImageButton.class);
        rightImageButton = rightIcon = rightIconButton = rightImage = rightImageView = rightButtonImage =
                rightMessageButton = rightNavIcon = rightActionButton = actionButton = middleButton = nextButton =
                        rightImage0;

        ImageButton second = find(R.id.nav_right_image2, ImageButton.class);
        secondRightImageButton = rightSecondButton = second;

        TextView badge = find(R.id.nav_badge, TextView.class);
        badgeText = cartCountText = unreadCountText = messageBadge = messageCountText = messageCountView = badge;

        // Looked up directly because any View type is accepted here.
        View dot = page.findViewById(R.id.nav_dot);
        messageDotView = messageRedPointView = extraBadge = dot;

        // Only a bind of the helper's own page sets the finish action, so bind(page) keeps the
        // other page's handler.
        if (leftButton != null && bindingPage == null)
            leftButton.setOnClickListener(finishClickListener);
    }

    /**
     * Uses bindingPage while bind(page) runs, so lookups then target that page.
     */
    private <T extends View> T find(int id, Class<T> type) {
        View view = (bindingPage != null ? bindingPage : activity).findViewById(id);
        // isInstance(null) is false, so a missing view also returns null.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /** 关闭页面：嵌在 tab 中时关闭外层页面 */
    final void finishPage() {
        // A non-null parent means the activity is embedded in a host activity. That host is
        // mainActivity, or the activity itself when no host was passed to the constructor.
        if (activity.getParent() != null)
            mainActivity.finish();
        else
            activity.finish();
    }

    /** 左侧显示返回图标，点击关闭页面 */
    public void showBackButton() {
        if (leftLayout != null)
            leftLayout.setVisibility(View.VISIBLE);
        if (leftButton != null) {
            leftButton.setVisibility(View.VISIBLE);
            // Resets the icon to the back arrow, replacing any custom left icon.
            leftButton.setImageResource(R.drawable.nav_control_back);
            leftButton.setOnClickListener(finishClickListener);
        }
        // Only one left control stays visible: the icon here, the text in showLeftText.
        if (leftTextButton != null)
            leftTextButton.setVisibility(View.GONE);
    }

    /** 左侧显示文字按钮（文字由页面设置），点击关闭页面 */
    public void showLeftText() {
        if (leftLayout != null)
            leftLayout.setVisibility(View.VISIBLE);
        if (leftButton != null)
            leftButton.setVisibility(View.GONE);
        if (leftTextButton != null) {
            leftTextButton.setVisibility(View.VISIBLE);
            leftTextButton.setOnClickListener(finishClickListener);
        }
    }

    /** 左侧显示 "关闭" 文字，点击关闭页面 */
    public void showCloseButton() {
        // The text comes from the platform string android.R.string.cancel, set after showLeftText
        // has made the text button visible.
        showLeftText();
        if (leftTextButton != null)
            leftTextButton.setText(android.R.string.cancel);
    }

    /**
     * Shows the back-arrow icon, not the cancel text.
     */
    public void showCloseIcon() {
        showBackButton();
    }

    public void initCloseButton() {
        showCloseButton();
    }

    public void setupCancelButton() {
        showCloseButton();
    }

    public void initLeftText() {
        showLeftText();
    }

    public void setupLeftTextButton() {
        showLeftText();
    }

    /**
     * This method and every one below it down to enableBackKey do exactly what showBackButton
     * does.
     */
    public void showBackButtonForGroup() {
        showBackButton();
    }

    public void setupBackButton() {
        showBackButton();
    }

    public void initBackButton() {
        showBackButton();
    }

    public void setBackButton() {
        showBackButton();
    }

    public void setLeftBackButton() {
        showBackButton();
    }

    public void initLeftBackButton() {
        showBackButton();
    }

    public void setDefaultLeftButton() {
        showBackButton();
    }

    public void showBackArrow() {
        showBackButton();
    }

    public void showBackIcon() {
        showBackButton();
    }

    public void showLeftButton() {
        showBackButton();
    }

    public void initLeftButton() {
        showBackButton();
    }

    public void enableBackKey() {
        showBackButton();
    }

    /** 标题栏的默认样式：左侧返回，右侧按钮区可见 */
    public void init() {
        showBackButton();
        // Makes only the right area visible; the buttons inside it keep their own visibility.
        if (rightLayout != null)
            rightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * From here through setDefaultStyle, each method just calls init.
     */
    public void initNavigationBar() {
        init();
    }

    public void initNavigation() {
        init();
    }

    public void initialize() {
        init();
    }

    public void initDefault() {
        init();
    }

    public void initDefaultStyle() {
        init();
    }

    public void initViews() {
        init();
    }

    public void initButtons() {
        init();
    }

    public void setup() {
        init();
    }

    public void setupNavigation() {
        init();
    }

    public void setupTitleBar() {
        init();
    }

    public void setupDefault() {
        init();
    }

    public void setupDefaultButtons() {
        init();
    }

    public void setupDefaultControls() {
        init();
    }

    public void setupDefaultStyle() {
        init();
    }

    public void setupWithRightButton() {
        init();
    }

    public void applyDefaults() {
        init();
    }

    public void setDefaultStyle() {
        init();
    }

    /** 从下方滑入的页面：左侧返回（页面自己决定退出动画） */
    public void setSlideFromBottomStyle() {
        // Changes no animation; the result is the same as init.
        init();
    }

    public void setSlideDownBackStyle() {
        init();
    }

    /** 浅色样式：白底深色文字 */
    public void applyLightStyle() {
        // init runs first, so the visibility is reset before the colors are applied. Image buttons
        // and the badge keep their colors, and later init calls don't undo these colors.
        init();
        if (navigationBar != null)
            navigationBar.setBackgroundColor(Color.WHITE);
        // Dark grey, shared by the title and the text buttons.
        int dark = Color.parseColor("#333333");
        if (titleView != null)
            titleView.setTextColor(dark);
        if (leftTextButton != null)
            leftTextButton.setTextColor(dark);
        if (rightTextButton != null)
            rightTextButton.setTextColor(dark);
        if (rightButton != null)
            rightButton.setTextColor(dark);
    }

    /**
     * These reset methods don't rebind the views; they only apply init again to the widgets
     * already bound.
     */
    public void refresh() {
        init();
    }

    public void update() {
        init();
    }

    public void updateLayout() {
        init();
    }

    public void reset() {
        init();
    }

    public void resetButtons() {
        init();
    }

    public void resetControls() {
        init();
    }

    public void resetNavigation() {
        init();
    }

    public void resetViews() {
        init();
    }

    /** 重新按该页面的内容绑定；按钮保持页面的设置 */
    public void bind(Activity page) {
        // Until the next rebind, the fields and all show and set methods act on page's widgets.
        bindingPage = page;
        try {
            bindViews();
        } finally {
            // Cleared in finally so that a failed bind doesn't leave later lookups aimed at the
            // other page.
            bindingPage = null;
        }
    }

    /** 右侧按钮显示文字并设置点击 */
    public void setRightButton(String text, View.OnClickListener listener) {
        if (rightLayout != null)
            rightLayout.setVisibility(View.VISIBLE);
        if (rightButton != null) {
            // Removes any icon left by NavButton.setImageResource so the text shows on its own.
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setText(text);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(listener);
        }
    }

    /** 右侧图标按钮显示图标并设置点击 */
    public void setRightImageButton(int resId, View.OnClickListener listener) {
        if (rightLayout != null)
            rightLayout.setVisibility(View.VISIBLE);
        // Hides only the NavButton; a visible right text button stays as it is.
        if (rightButton != null)
            rightButton.setVisibility(View.GONE);
        if (rightImageButton != null) {
            rightImageButton.setImageResource(resId);
            rightImageButton.setVisibility(View.VISIBLE);
            rightImageButton.setOnClickListener(listener);
        }
    }

    /** 右侧文字按钮显示文字并设置点击 */
    public void setRightTextButton(String text, View.OnClickListener listener) {
        if (rightLayout != null)
            rightLayout.setVisibility(View.VISIBLE);
        // The right image button likewise keeps its current visibility.
        if (rightButton != null)
            rightButton.setVisibility(View.GONE);
        if (rightTextButton != null) {
            rightTextButton.setText(text);
            rightTextButton.setVisibility(View.VISIBLE);
            rightTextButton.setOnClickListener(listener);
        }
    }

    public void setRightText(String text, View.OnClickListener listener) {
        setRightTextButton(text, listener);
    }

    /** 设置文字（控件为 null 时不做） */
    public static void setText(TextView view, CharSequence text) {
        // Lets callers pass fields that may be null for layouts without a bar.
        if (view != null)
            view.setText(text);
    }

    public static void setTitle(TextView view, CharSequence text) {
        setText(view, text);
    }

    public static void setTitleText(TextView view, CharSequence text) {
        setText(view, text);
    }

    /** 右侧文字按钮的样式：白色文字、可见 */
    public static void styleRightButton(TextView view) {
        if (view != null) {
            // A later applyLightStyle makes the right text button dark again.
            view.setTextColor(Color.WHITE);
            view.setVisibility(View.VISIBLE);
        }
    }
}
