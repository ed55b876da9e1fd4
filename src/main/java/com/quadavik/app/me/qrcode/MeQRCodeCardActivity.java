/*
 * Shows the signed-in user's QR code card (name, avatar and a QR code combined with an app icon
 * bitmap) and offers a menu to share the card or open the scanner. onCreate injects the annotated
 * views and fills them from getCurrentUser(). It then asks StatisticsUtils.requestShareLink for a
 * link, and the link's callback turns it into the on-screen QR bitmap. The navigation bar's right
 * image button opens an action sheet through menuClickListener. Sharing requests a fresh link per
 * target, redraws qrCodeImage, snapshots qrCodeLayout into a bitmap and hands that bitmap to the
 * share tools.
 */
package com.quadavik.app.me.qrcode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.ActionSheetDialog;
import com.bellatro.client.android.dialog.LoadingDialog;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.helper.StatisticsUtils;
import com.bellatro.client.android.image.AvatarUrls;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 我的二维码名片
 */
public class MeQRCodeCardActivity extends AbstractBaseActivity {
    /**
     * Filled by ViewUtils.inject in onCreate from the matching layout ids; these fields stay null
     * until that call, so nothing may read them earlier.
     */
    @ViewInject(R.id.user_icon)
    private SimpleDraweeView userIcon;
    @ViewInject(R.id.text_name)
    private TextView nameText;
    @ViewInject(R.id.icon_qrcode)
    private ImageView qrCodeImage;

    /**
     * Container whose current drawing becomes the shared image in buildShareBitmap, so whatever it
     * holds at share time (name, avatar, QR code) ends up in the picture.
     */
    @ViewInject(R.id.qrcode_layout)
    private View qrCodeLayout;

    /**
     * 获取app icon
     *
     * @return 返回资源id
     */
    private int getAppIconResId() {
        // Fallback icon, kept when the current app id matches none of the cases 1 to 18, for
        // example 0 or 19.
        int iconResId = R.drawable.addcontactsiconrmt;
        // Each known app id picks its own small icon; the chosen resource is later decoded and
        // passed as the logo bitmap for the QR code.
        switch (App20Utils.getCurrentAppId()) {
            case 1:
                iconResId = R.drawable.icon_lanucher_jiayi_1_small;
                break;
            case 2:
                iconResId = R.drawable.icon_lanucher_xianhuo_1_small;
                break;
            case 3:
                iconResId = R.drawable.icon_lanucher_haonongshi_1_small;
                break;
            case 4:
                iconResId = R.drawable.icon_lanucher_haojihui_1_small;
                break;
            case 5:
                iconResId = R.drawable.icon_lanucher_xinxinbang_1_small;
                break;
            case 6:
                iconResId = R.drawable.icon_lanucher_shangshangche_1_small;
                break;
            case 7:
                iconResId = R.drawable.icon_lanucher_haosuliao_1_small;
                break;
            case 8:
                iconResId = R.drawable.icon_more_app_1_small;
                break;
            case 9:
                iconResId = R.drawable.icon_lanucher_sanlujiu_1_small;
                break;
            case 10:
                iconResId = R.drawable.icon_lanucher_yaoyibang_1_small;
                break;
            case 11:
                iconResId = R.drawable.icon_lanucher_meiyebang_1_small;
                break;
            case 12:
                iconResId = R.drawable.icon_lanucher_haofangbang_1_small;
                break;
            case 13:
                iconResId = R.drawable.icon_lanucher_shenxinghui_1_small;
                break;
            case 14:
                iconResId = R.drawable.icon_lanucher_dayingheng_1_small;
                break;
            case 15:
                iconResId = R.drawable.icon_lanucher_xindianbang_1_small;
                break;
            case 16:
                iconResId = R.drawable.icon_lanucher_shanglvbao_1_small;
                break;
            case 17:
                iconResId = R.drawable.icon_lanucher_haogongpin_1_small;
                break;
            case 18:
                iconResId = R.drawable.icon_lanucher_pihuobao_1_small;
                break;
        }
        return iconResId;
    }

    /**
     * 加载用户头像
     */
    private final void loadUserIcon() {
        // The avatar URL is derived from both the uid and the avatar field of the current user,
        // and Fresco loads it into the drawee view.
        FrescoUtils.setImageUrl(userIcon, AvatarUrls.getAvatarUrl(getCurrentUser().uid, getCurrentUser().avatar));
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.me_qrcode_card);
        super.onCreate(savedInstanceState);
        // Must run before any of the @ViewInject fields below are used, otherwise nameText and the
        // other views are still null.
        ViewUtils.inject(this);

        // 显示当前用户的名称
        nameText.setText(getCurrentUser().chineseName);

        // 加载头像
        loadUserIcon();

        // 显示二维码
        final int qrCodeSize = getResources().getDisplayMetrics().widthPixels / 4 * 3;
        // The on-screen size is three quarters of the screen width in integer math, for example
        // 1080 / 4 = 270, then 270 * 3 = 810 pixels; the channel argument "local" marks this
        // request as the screen display rather than a share target.
        StatisticsUtils.requestShareLink(getActivityHelper(),
                "qrcode",
                "local",
                getCurrentUser().uid,
                "qrcode",
                new StatisticsUtils.LinkCallback() {

                    @Override
                    public void geted(String link) {
                        // 组装好二维码链接
                        final String qrCodeUrl = getCurrentUser().getQRCodeUrl(link);
                        // The cast assumes the icon resource decodes to a BitmapDrawable; any
                        // other drawable type would throw ClassCastException here.
                        qrCodeImage.setImageBitmap(BitmapUtils.createLogoQRCode(qrCodeUrl, qrCodeSize,
                                ((BitmapDrawable) getResources().getDrawable(
                                        getAppIconResId())).getBitmap()));
                    }
                }, mHandler);

        // 设置标题
        getNavigationBarHelper().titleText.setText(R.string.text_me_qrcode_my_qrcode_card);
        getNavigationBarHelper().initViews();

        // 隐藏核心功能按钮
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.GONE);

        // 加号菜单
        getNavigationBarHelper().rightImageButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageButton.setImageResource(R.drawable.nav_control_more);
        // menuClickListener is a field initialised with the instance, so it already exists when
        // onCreate attaches it here.
        getNavigationBarHelper().rightImageButton.setOnClickListener(menuClickListener);
    }

    /**
     * 二维码菜单点击监听器
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        // Created on the first share tap and then reused, so later taps show the same dialog
        // instead of building a new one.
        private LoadingDialog shareDialog;

        @Override
        public void onClick(View operationImage) {
            // showQRCodeMenu runs between the enter and exit calls, which receive the clicked view
            // and this listener.
            NBSEventTraceEngine.onClickEventEnter(operationImage, this);
            // 二维码菜单操作
            showQRCodeMenu();
            NBSEventTraceEngine.onClickEventExit();
        }

        /**
         * 显示二维码操作菜单
         */
        Dialog showQRCodeMenu() {
            final ActionSheetDialog menuDialog = new ActionSheetDialog(getMainActivity());
            // The order of this array defines the which values below: 0 is share and 1 is scan, so
            // reordering the strings requires reordering the switch cases.
            menuDialog.setItems(new String[] {
                    getString(R.string.text_me_qrcode_share_qrcode),
                    getString(R.string.text_me_qrcode_scan_qrcode)
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Each branch first performs its action and then logs two analytics events
                        // with fixed ids and labels.
                        case 0:
                            // 分享自己的二维码
                            showShareDialog();
                            AnalyticsTracker.onEvent(
                                    getMainActivity(),
                                    "Clicktoshareatwodimensionalcode",
                                    "分享二维码点击");
                            AnalyticsTracker.onEvent(
                                    getMainActivity(),
                                    "Me_QRCode_Share_v1635",
                                    "我_我的二维码名片_点击分享");
                            break;
                        case 1:
                            // 扫二维码
                            startScanActivity();
                            AnalyticsTracker.onEvent(
                                    getMainActivity(),
                                    "ClicktoscantheQRcode",
                                    "扫描二维码点击");
                            AnalyticsTracker.onEvent(
                                    getMainActivity(),
                                    "Me_QRCode_Scaning_v1635",
                                    "我_我的二维码名片_点击扫描");
                            break;
                    }
                }
            });
            menuDialog.show();
            return menuDialog;
        }

        /**
         * 启动扫码二维码activity
         */
        void startScanActivity() {
            // Opens the scanner screen as a plain new activity with no extras and no result
            // expected.
            Intent intent = new Intent(getMainActivity(), ScanQRCodeActivity.class);
            startActivity(intent);
        }

        /**
         * 显示分享对话框
         */
        @SuppressLint("HandlerLeak")
        void showShareDialog() {
            // 分享
            if (shareDialog == null) {
                // The three items are passed to setItems in this order, which fixes their click
                // indexes as 0, 1 and 2 in the listener below.
                final LoadingDialog.SharePanelItem sharepanel_weibo = new LoadingDialog.SharePanelItem(
                        R.drawable.snspanelweibo, R.string.text_sinaweibo);
                final LoadingDialog.SharePanelItem sharepanel_wechat = new LoadingDialog.SharePanelItem(
                        R.drawable.snspanelwechatsession, R.string.text_wechat_friend);

                final LoadingDialog.SharePanelItem sharepanel_wxq = new LoadingDialog.SharePanelItem(
                        R.drawable.snspanelwechattimeline, R.string.text_wechat_ground);

                shareDialog = new LoadingDialog(getMainActivity());
                shareDialog.setItems(sharepanel_weibo, sharepanel_wechat, sharepanel_wxq);
                // Each case requests its own share link with a distinct channel string ("wb",
                // "wx", "wxq") and builds the share bitmap only once that link arrives in the
                // callback.
                shareDialog.setOnItemClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:// 微博
                                StatisticsUtils.requestShareLink(getActivityHelper(),
                                        "qrcode",
                                        "wb",
                                        getCurrentUser().uid,
                                        "qrcode",
                                        new StatisticsUtils.LinkCallback() {

                                            @Override
                                            public void geted(String link) {
                                                // 组装好二维码链接
                                                final String qrCodeUrl = getCurrentUser().getQRCodeUrl(link);
                                                final Bitmap qrCodeBitmap = buildShareBitmap(qrCodeUrl);
                                                // Passes null as the second argument of
                                                // shareBitmapToWeibo.
                                                getThirdPartShareTools().shareBitmapToWeibo(qrCodeBitmap, null);

                                            }
                                        }, mHandler);
                                break;
                            case 1:// 微信好友
                            {
                                // When isWechatInstalled reports false, the click ends here with
                                // no link request and no share.
                                if (!getThirdPartShareTools().isWechatInstalled()) {
                                    return;
                                }
                                StatisticsUtils.requestShareLink(getActivityHelper(),
                                        "qrcode",
                                        "wx",
                                        getCurrentUser().uid,
                                        "qrcode",
                                        new StatisticsUtils.LinkCallback() {

                                            @Override
                                            public void geted(String link) {
                                                // 组装好二维码链接
                                                final String qrCodeUrl = getCurrentUser().getQRCodeUrl(link);
                                                final Bitmap qrCodeBitmap = buildShareBitmap(qrCodeUrl);
                                                // Same flow as the next case except that
                                                // shareImageToWechat gets true here and false there.
                                                getThirdPartShareTools().shareImageToWechat(qrCodeBitmap, true);

                                            }
                                        }, mHandler);
                            }
                                break;
                            case 2:// 微信朋友圈
                            {
                                // Same install check as the previous case; without it the link
                                // request and bitmap rendering would run for nothing.
                                if (!getThirdPartShareTools().isWechatInstalled()) {
                                    return;
                                }
                                StatisticsUtils.requestShareLink(getActivityHelper(),
                                        "qrcode",
                                        "wxq",
                                        getCurrentUser().uid,
                                        "qrcode",
                                        new StatisticsUtils.LinkCallback() {

                                            @Override
                                            public void geted(String link) {
                                                // 组装好二维码链接
                                                final String qrCodeUrl = getCurrentUser().getQRCodeUrl(link);
                                                final Bitmap qrCodeBitmap = buildShareBitmap(qrCodeUrl);
                                                getThirdPartShareTools().shareImageToWechat(qrCodeBitmap, false);

                                            }
                                        }, mHandler);
                            }
                                break;

                        }

                    }
                });
            }
            shareDialog.show();
        }

        /**
         * 建立分享的bitmap
         */
        Bitmap buildShareBitmap(String qrCodeUrl) {
            // Uses double math before truncating, so it can differ by a pixel from the onCreate
            // size: for width 1082, 1082 / 4.0 * 3.0 = 811.5, giving 811, while the integer
            // version gives 270 * 3 = 810.
            final int qrCodeSize = (int) (getResources().getDisplayMetrics().widthPixels / 4.0 * 3.0);
            Bitmap qrCodeBitmap = BitmapUtils.createQRCode(qrCodeUrl, qrCodeSize);
            // Replaces the on-screen QR image with this plain code so that drawing qrCodeLayout
            // below captures the code built from the share link.
            qrCodeImage.setImageBitmap(qrCodeBitmap);

            // 组合二维码和名字
            Bitmap bitmap = Bitmap.createBitmap(qrCodeLayout.getWidth(),
                    qrCodeLayout.getHeight(), Bitmap.Config.ARGB_4444);

            // The bitmap takes the layout's current width and height, so the layout must already
            // be measured; a zero width or height makes Bitmap.createBitmap throw
            // IllegalArgumentException.
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            // Renders the layout and all its children into the new bitmap through the canvas,
            // producing the combined card image that is shared.
            qrCodeLayout.draw(canvas);
            canvas.save(Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.restore();
            // The caller passes this bitmap straight to the share tools.
            return bitmap;
        }

    };
}
