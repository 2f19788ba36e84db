// Stand-in for MPAndroidChart: one legend item, a coloured form and its label.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/**
 * form DEFAULT and a NaN formSize take the legend's own; formLineWidth and formLineDashEffect are
 * kept but not drawn (the stand-in draws filled forms only).
 */
public class LegendEntry {
    public String label;
    public Legend.LegendForm form;
    public float formSize;
    public float formLineWidth;
    public DashPathEffect formLineDashEffect;
    public int formColor;

    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
                       DashPathEffect formLineDashEffect, int formColor) {
        this.label = label;
        this.form = form;
        this.formSize = formSize;
        this.formLineWidth = formLineWidth;
        this.formLineDashEffect = formLineDashEffect;
        this.formColor = formColor;
    }
}
