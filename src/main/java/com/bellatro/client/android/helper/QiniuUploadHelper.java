/*
 * Holds the activity and account passed at construction as final fields visible within the
 * package.
 */
package com.bellatro.client.android.helper;

import android.app.Activity;

/**
 * 图片上传助手：所属页面与上传时使用的账号（上传本身经由应用服务发往服务端）
 */
public class QiniuUploadHelper {

    final Activity activity;
    final String account;

    public QiniuUploadHelper(Activity activity, String account) {
        this.activity = activity;
        this.account = account;
    }
}
