/*
 * A vertical container inside the scroll view holds the parts in order: EditText fields for text
 * and image views tagged with their url. Each inserted picture is followed by a new field so
 * typing can go on below it. lastFocused, set by every new field and by focus changes, decides
 * where the next picture goes. buildEditData reads the container back as EditData items, and
 * buildTextAndHtmlImgFlag rebuilds the container from marked-up text.
 */
package com.bellatro.client.android.widget.androidrichtexteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图文编辑器: text fields with pictures between them. buildEditData() gives the parts in order;
 * buildTextAndHtmlImgFlag() fills it from text with &lt;img src="..."/&gt; marks.
 */
public class RichTextEditor extends ScrollView {

    /** One part: text (inputStr) or a picture (imageUrl). */
    public static class EditData {
        public String inputStr;
        public String imageUrl;
    }

    /**
     * Group 1 is the src value. Only a double-quoted src as the first attribute matches; other
     * forms stay as plain text. Example: a<img src="x.png"/>b splits into text a, picture x.png
     * and text b.
     */
    private static final Pattern IMG = Pattern.compile("<img\\s+src=\"([^\"]*)\"\\s*/?>");

    private final LinearLayout container;
    private boolean intercept = true;
    /**
     * The field that the next picture follows. It is null after a rebuild starts and is set again
     * by each field that rebuild adds.
     */
    private EditText lastFocused;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The editor starts with one empty field so there is always somewhere to type.
        addText("", 0);
    }

    /** Whether the editor takes touch events from its children for scrolling. */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is false, the scroll view never takes the gesture from a child.
        return intercept && super.onInterceptTouchEvent(ev);
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** Inserts a picture after the focused text field; returns the text field that follows it. */
    public EditText insertImageByURL(String url) {
        // Example: with the field at index 2 focused, the picture goes to 3 and a new field to 4.
        // With no field recorded, both go to the end.
        int index = lastFocused != null ? container.indexOfChild(lastFocused) + 1 : container.getChildCount();
        addImage(url, index);
        // The new field becomes lastFocused inside addText, so the next picture goes after it.
        return addText("", index + 1);
    }

    /** Replaces the contents with text whose &lt;img src="..."/&gt; marks become pictures. */
    public void buildTextAndHtmlImgFlag(String text) {
        container.removeAllViews();
        lastFocused = null;
        String source = text != null ? text : "";
        Matcher matcher = IMG.matcher(source);
        int start = 0;
        while (matcher.find()) {
            // The text before each mark becomes a field even when it is empty, so pictures are
            // always separated by fields.
            addText(source.substring(start, matcher.start()).trim(), container.getChildCount());
            addImage(matcher.group(1), container.getChildCount());
            start = matcher.end();
        }
        // The text after the last mark, or all of it when there is no mark, ends the list as a
        // field.
        addText(source.substring(start).trim(), container.getChildCount());
    }

    /** The parts in order; empty text fields are left out. */
    public List<EditData> buildEditData() {
        List<EditData> list = new ArrayList<EditData>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof EditText) {
                data.inputStr = ((EditText) child).getText().toString();
                // Fields holding only whitespace are skipped, but the text of kept fields is
                // returned untrimmed.
                if (data.inputStr.trim().length() == 0) {
                    continue;
                }
            } else {
                // Any child that is not a text field is taken as a picture whose tag holds its
                // url, as set by addImage.
                data.imageUrl = (String) child.getTag();
            }
            list.add(data);
        }
        return list;
    }

    private EditText addText(String text, int index) {
        final EditText edit = new EditText(getContext());
        edit.setText(text);
        edit.setBackground(null);
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastFocused = edit;
                }
            }
        });
        container.addView(edit, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // lastFocused is set here as well as on focus, because adding a field does not focus it.
        lastFocused = edit;
        return edit;
    }

    private void addImage(String url, int index) {
        SimpleDraweeView image = new SimpleDraweeView(getContext());
        // The tag carries the url so buildEditData can read it back.
        image.setTag(url);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrescoUtils.setImageUrl(image, url);
        container.addView(image, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (200 * getResources().getDisplayMetrics().density)));
    }
}
