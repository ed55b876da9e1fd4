/*
 * Line chart view. SetInfo reads a reply's Result.data array into parallel value and label lists
 * and asks for a redraw. onDraw spreads the points evenly across the width, scaled against the
 * largest value, with each count above its point and the dates along the bottom. The nested
 * Support keeps one static map of replies by key, shared by every instance in the process.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 访问量折线图: one point per entry of Result.data (its "vCount"), labelled with its "date".
 */
public class ChartView extends View {

    /** Keeps the last chart data of each kind for the running app, so a screen can show it at once. */
    public static class Support {
        /**
         * The map is static, so the cache lives as long as the class and is shared by all Support
         * objects. Each access locks on the map itself.
         */
        private static final Map<String, JSONObject> CACHE = new HashMap<String, JSONObject>();

        public JSONObject getReportChartDataJsonCache(String key) {
            synchronized (CACHE) {
                return CACHE.get(key);
            }
        }

        public void putReportChartDataJsonCache(String key, JSONObject data) {
            synchronized (CACHE) {
                CACHE.put(key, data);
            }
        }
    }

    private final List<Integer> values = new ArrayList<Integer>();
    private final List<String> labels = new ArrayList<String>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFFF7F32);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the data of a chart reply. */
    public void SetInfo(JSONObject reply) {
        // The lists are cleared first, so a new reply replaces the shown points rather than adding
        // to them.
        values.clear();
        labels.clear();
        // Defaults are passed for a missing Result or data. An empty data array leaves both lists
        // empty, and onDraw then returns early.
        JSONObject result = JSONUtils.getJSONObject(reply, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray data = JSONUtils.getJSONArray(result, "data", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            values.add(JSONUtils.getInt(item, "vCount", 0));
            labels.add(JSONUtils.getString(item, "date", ""));
        }
        invalidate();
    }

    /** Shows the product chart data. */
    public void setProductChartDataInfo(JSONObject reply) {
        SetInfo(reply);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.isEmpty()) {
            return;
        }
        // Starting at 1 keeps the divisor non-zero when every count is 0, which puts all points on
        // the bottom line.
        int max = 1;
        for (int value : values) {
            max = Math.max(max, value);
        }
        // A band of 1.5 text heights is kept at the top and the bottom for the count and date
        // labels.
        float labelHeight = textPaint.getTextSize() * 1.5f;
        float top = labelHeight;
        float bottom = getHeight() - labelHeight;
        // Each point is centred in its own column of width/size. Example: width 300 with 3 values
        // gives step 100 and x at 50, 150 and 250. With one value, step is the whole width, the
        // same as width/1.
        float step = values.size() > 1 ? (float) getWidth() / values.size() : getWidth();
        Path path = new Path();
        for (int i = 0; i < values.size(); i++) {
            float x = step * i + step / 2;
            // The value is scaled into the band between top and bottom. Example: top 15, bottom
            // 185, max 200, value 100: y = 185 - 170*100/200 = 100.
            float y = bottom - (bottom - top) * values.get(i) / max;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // Labels are drawn for each point while the path is only built. The line is drawn once
            // after the loop, over the labels.
            canvas.drawText(labels.get(i), x, getHeight() - textPaint.getTextSize() / 3, textPaint);
            canvas.drawText(String.valueOf(values.get(i)), x, y - textPaint.getTextSize() / 2, textPaint);
        }
        canvas.drawPath(path, linePaint);
    }
}
