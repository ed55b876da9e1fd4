/*
 * Five categories; the _KEYDOWN values mark the keyword-editing case for supply and demand.
 */
package com.bellatro.client.android.entity;

/**
 * 供应/需求/招聘信息的类别，以及编辑其关键词时的类别
 */
public enum SDRMethod {
    SUPPLY, DEMAND, RECRUIT, SUPPLY_KEYDOWN, DEMAND_KEYDOWN
}
