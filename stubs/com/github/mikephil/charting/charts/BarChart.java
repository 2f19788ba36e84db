// Stand-in for MPAndroidChart: a bar chart drawing plain bars with their value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Each entry is a bar one unit wide (85% filled) centred on its x, rising from zero to its y,
 * with its value text past its end; the x axis, when enabled, labels each whole x below. Data sets
 * share the positions and are drawn in order. No value axis is drawn.
 */
public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    /**
     * Kept for its settings only; the real chart also draws this axis.
     */
    private final YAxis axisRight = new YAxis();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected List<LegendEntry> legendFromData(BarData data) {
        List<LegendEntry> res = new ArrayList<>();
        for (IBarDataSet set : data.getDataSets()) {
            res.add(new LegendEntry(set.getLabel(), Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, set.getColor(0)));
        }
        return res;
    }

    @Override
    protected void drawData(Canvas canvas, BarData data, RectF area) {
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = 0;
        float maxY = 0;
        float room = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
            room = Math.max(room, set.getValueTextSize() * density * 1.5f);
        }
        if (minX > maxX) {
            return;
        }
        float unit = area.width() / (maxX - minX + 1);
        if (xAxis.isEnabled()) {
            text(xAxis.getTextSize(), TEXT_COLOR, Paint.Align.CENTER);
            area.bottom -= paint.getFontSpacing();
            float baseline = area.bottom - paint.ascent();
            for (float x = (float) Math.ceil(minX); x <= maxX; x++) {
                canvas.drawText(xAxis.getFormattedLabel(x), area.left + (x - minX + 0.5f) * unit, baseline, paint);
            }
        }
        float scale = (area.height() - 2 * room) / (maxY > minY ? maxY - minY : 1);
        float zero = area.top + room + maxY * scale;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = area.left + (e.getX() - minX + 0.5f) * unit;
                float end = zero - e.getY() * scale;
                paint.setColor(set.getColor(i));
                canvas.drawRect(cx - 0.425f * unit, Math.min(end, zero), cx + 0.425f * unit, Math.max(end, zero), paint);
                text(set.getValueTextSize(), TEXT_COLOR, Paint.Align.CENTER);
                float y = e.getY() >= 0 ? end - paint.descent() - 2 * density : end - paint.ascent() + 2 * density;
                canvas.drawText(set.getValueText(i), cx, y, paint);
            }
        }
    }
}
