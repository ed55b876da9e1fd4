package com.bellatro.client.android.jmessage.chat.app.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.pojos.GroupIntroBean;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.GroupMainActivity;
import com.quadavik.R;

import org.json.JSONObject;

/**
 * 群资料 (扫描入群二维码或活动群入口打开): extra_intGroupId 为群 id (int 或 long).
 * 显示群头像, 名称, 介绍与公告; "进入群组" 打开群主页.
 */
public class GroupIntroInfoActivity extends AbstractBaseActivity {

    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.chat_group_intro_info);
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        groupId = (int) NumberUtils.getLong(extras == null ? null : extras.get("extra_intGroupId"), -1L);

        findViewById(R.id.group_intro_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getMainActivity(), GroupMainActivity.class);
                intent.putExtra("extra_groupId", groupId);
                startActivity(intent);
            }
        });

        getNavigationBarHelper().titleText.setText(R.string.label_q_group_info);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        loadGroup();
    }

    private void loadGroup() {
        getActivityHelper().showLoadingDialog();
        getAppService().getGroupDetail(groupId, new JsonCallback() {

            private GroupIntroBean group;

            @Override
            public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                group = new GroupIntroBean(JSONUtils.getJSONObject(result, "groupInfo", JSONUtils.EMPTY_JSONOBJECT));
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().dismissLoadingDialog();
                getActivityHelper().showError(e);
            }

            @Override
            public void run() {
                getActivityHelper().dismissLoadingDialog();
                bindGroup(group);
            }
        });
    }

    final void bindGroup(GroupIntroBean group) {
        final SimpleDraweeView avatar = (SimpleDraweeView) findViewById(R.id.group_intro_avatar);
        if (group.avatar.length() > 0) {
            FrescoUtils.setImageUrl(avatar, group.avatar);
        } else if (group.mIconResId != 0) {
            avatar.setImageResource(group.mIconResId);
        }
        ((TextView) findViewById(R.id.group_intro_name)).setText(group.name);
        ((TextView) findViewById(R.id.group_intro_description)).setText(group.description);
        ((TextView) findViewById(R.id.group_intro_notice)).setText(group.notice);
        findViewById(R.id.group_intro_enter).setEnabled(group.id > 0);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
