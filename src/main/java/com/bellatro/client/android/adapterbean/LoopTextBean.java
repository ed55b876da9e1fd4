/*
 * Holds one item of a scrolling text view: two lines, each with a kind and a text, plus text, the
 * two joined for a one-line view. text is recomputed only when either content setter runs; setting
 * a kind leaves it unchanged.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * 滚动文字的一项: two lines, each with its kind (0 purchase, 1 bid) and text. text is both lines
 * joined, for a one-line view.
 */
public class LoopTextBean implements AbstractBaseAdapter.AdapterBean {
    public String text = "";
    private int firstType;
    private String firstContent = "";
    private int secondType;
    private String secondContent = "";

    public LoopTextBean() {
    }

    public int getFirstType() {
        return firstType;
    }

    public void setFirstType(int firstType) {
        this.firstType = firstType;
    }

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        // Null becomes "" so updateText can call length() and concatenate without null checks.
        this.firstContent = firstContent != null ? firstContent : "";
        updateText();
    }

    public int getSecondType() {
        return secondType;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    public String getSecondContent() {
        return secondContent;
    }

    public void setSecondContent(String secondContent) {
        this.secondContent = secondContent != null ? secondContent : "";
        updateText();
    }

    private void updateText() {
        // Example: first "A" and second "" give "A"; second "B" gives "A\nB". If only the second
        // is set, say "B", text becomes "\nB", since the first is still "".
        text = secondContent.length() == 0 ? firstContent : firstContent + "\n" + secondContent;
    }
}
