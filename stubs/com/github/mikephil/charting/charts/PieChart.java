// Stand-in for MPAndroidChart: a pie chart drawing plain slices with labels and values outside.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Slices clockwise from the top, each its share of the total; beside each slice its label
 * (when entry labels are on) over its value text; a white hole in the middle when enabled.
 */
public class PieChart extends Chart<PieData> {
    private boolean drawEntryLabels = true;
    private float entryLabelTextSize = 13f;
    /**
     * Entry labels default to TEXT_COLOR here; the library's default is white, drawn inside the
     * slices.
     */
    private int entryLabelColor = TEXT_COLOR;
    private final float[] extraOffsets = new float[4];
    private boolean drawHole = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    @Override
    protected List<LegendEntry> legendFromData(PieData data) {
        List<LegendEntry> res = new ArrayList<>();
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            res.add(new LegendEntry(set.getEntryForIndex(i).getLabel(), Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, set.getColor(i)));
        }
        return res;
    }

    @Override
    protected void drawData(Canvas canvas, PieData data, RectF area) {
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        if (total <= 0) {
            return;
        }
        area.set(area.left + extraOffsets[0] * density, area.top + extraOffsets[1] * density,
                area.right - extraOffsets[2] * density, area.bottom - extraOffsets[3] * density);
        float r = Math.min(area.width(), area.height()) / 2 * 0.65f;
        float cx = area.centerX();
        float cy = area.centerY();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float start = -90;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getValue() / total * 360;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            double mid = Math.toRadians(start + sweep / 2);
            float lx = cx + (float) Math.cos(mid) * r * 1.1f;
            float ly = cy + (float) Math.sin(mid) * r * 1.1f;
            Paint.Align align = Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT;
            if (drawEntryLabels) {
                text(entryLabelTextSize, entryLabelColor, align);
                canvas.drawText(e.getLabel(), lx, ly, paint);
            }
            text(set.getValueTextSize(), TEXT_COLOR, align);
            // Values are drawn beside the slice, while the library by default draws them inside
            // it.
            canvas.drawText(set.getValueText(i), lx, ly + paint.getFontSpacing(), paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            // Only the hole is drawn; by default the library also draws a translucent circle just
            // beyond it.
            canvas.drawCircle(cx, cy, r * 0.5f, paint);
        }
    }
}
