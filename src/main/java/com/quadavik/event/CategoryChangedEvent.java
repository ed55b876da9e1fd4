package com.quadavik.event;

import java.util.ArrayList;

/** 主营类目(type 0: codes)或行业(type 1: iuCode)已选择 */
public class CategoryChangedEvent {
    public final int type;
    public final String iuCode;
    public final ArrayList<String> codes;

    public CategoryChangedEvent(int type, String iuCode, ArrayList<String> codes) {
        this.type = type;
        this.iuCode = iuCode;
        // A null list becomes an empty one, so receivers can loop over codes without a null check;
        // a given list is kept as the same object.
        this.codes = codes != null ? codes : new ArrayList<String>();
    }
}
