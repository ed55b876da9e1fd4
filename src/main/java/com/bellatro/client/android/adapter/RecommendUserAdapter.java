/*
 * Reuses IdentityTypeViewHelper's card list and only replaces the card action with
 * contactClickListener when that field is set; otherwise the parent's action stays.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;

/**
 * 推荐的供应商名片列表 (见 IdentityTypeViewHelper): "加人脉"按钮交给 contactClickListener,
 * 聊天交给 chatClickListener, 关注交给 followClickListener.
 */
public class RecommendUserAdapter extends IdentityTypeViewHelper {

    public View.OnClickListener contactClickListener;

    public RecommendUserAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    protected View.OnClickListener cardAction() {
        return contactClickListener != null ? contactClickListener : super.cardAction();
    }
}
