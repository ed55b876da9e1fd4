/*
 * Carries the opened incomes' ids in a copy of the caller's list, empty for null; dealRecordIds is
 * the same list object as incomeIds.
 */
package com.quadavik.event;

import java.util.ArrayList;
import java.util.List;

/** 待开通的收入已开通; ids 是这些收入(成交记录)的 id */
public class WaitingOpenIncomeEvent {
    public final ArrayList<Integer> incomeIds;
    public final ArrayList<Integer> dealRecordIds;

    public WaitingOpenIncomeEvent(List<Integer> ids) {
        this.incomeIds = ids != null ? new ArrayList<Integer>(ids) : new ArrayList<Integer>();
        this.dealRecordIds = incomeIds;
    }
}
