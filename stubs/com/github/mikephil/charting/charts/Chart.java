// Stand-in for MPAndroidChart: what both charts share; keeps the data and draws it with a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;

import java.util.List;

/**
 * Draws, from the bottom up: the legend, the description at the right, then the data in the
 * space left. Sizes given to the chart are in dp.
 */
public abstract class Chart<T> extends View {
    protected static final int TEXT_COLOR = 0xFF333333;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private T data;
    private Description description;
    private final Legend legend = new Legend();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            legend.setEntries(legendFromData(data));
        }
        invalidate();
    }

    /** The stand-in does not animate: the chart is drawn at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    protected abstract List<LegendEntry> legendFromData(T data);

    protected abstract void drawData(Canvas canvas, T data, RectF area);

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        area.bottom -= drawLegend(canvas, area);
        // The description is drawn whether enabled or not and must have been set. The library
        // starts with a default description and skips a disabled one.
        text(description.getTextSize(), 0xFF666666, Paint.Align.RIGHT);
        canvas.drawText(description.getText(), area.right, area.bottom - paint.descent(), paint);
        area.bottom -= paint.getFontSpacing();
        drawData(canvas, data, area);
    }

    /** Sets the paint up for text of the given size in dp. */
    protected void text(float sizeDp, int color, Paint.Align align) {
        paint.setTextSize(sizeDp * density);
        paint.setColor(color);
        paint.setTextAlign(align);
    }

    /** Draws the legend in wrapped rows at the bottom of area; returns the height it takes. */
    private float drawLegend(Canvas canvas, RectF area) {
        LegendEntry[] entries = legend.getEntries();
        // A disabled legend is still drawn here; the library draws no legend when it is disabled.
        if (entries.length == 0) {
            return 0;
        }
        text(legend.getTextSize(), TEXT_COLOR, Paint.Align.LEFT);
        float gap = 4 * density;
        float line = Math.max(paint.getFontSpacing(), legend.getFormSize() * density) + gap;
        float[] xs = new float[entries.length];
        int[] rows = new int[entries.length];
        float x = area.left;
        int row = 0;
        for (int i = 0; i < entries.length; i++) {
            float w = formSize(entries[i]) + paint.measureText(entries[i].label) + 3 * gap;
            if (x + w > area.right && x > area.left) {
                row++;
                x = area.left;
            }
            xs[i] = x;
            rows[i] = row;
            x += w;
        }
        float top = area.bottom - (row + 1) * line;
        for (int i = 0; i < entries.length; i++) {
            LegendEntry e = entries[i];
            float size = formSize(e);
            float cy = top + rows[i] * line + line / 2;
            paint.setColor(e.formColor);
            Legend.LegendForm form = e.form == Legend.LegendForm.DEFAULT ? legend.getForm() : e.form;
            if (form == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(xs[i] + size / 2, cy, size / 2, paint);
            } else {
                canvas.drawRect(xs[i], cy - size / 2, xs[i] + size, cy + size / 2, paint);
            }
            paint.setColor(TEXT_COLOR);
            canvas.drawText(e.label, xs[i] + size + gap, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
        return (row + 1) * line;
    }

    private float formSize(LegendEntry e) {
        return (Float.isNaN(e.formSize) ? legend.getFormSize() : e.formSize) * density;
    }
}
