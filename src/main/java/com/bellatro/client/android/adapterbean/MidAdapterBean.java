package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/** 消息列表的一行 (base of the message beans shown in the message lists). */
public class MidAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mViewType;
}
