// Stand-in for MPAndroidChart: the chart's legend, made from its data unless set by hand.
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * The stand-in always lays the legend out in horizontal rows, wrapped, at the bottom left, so
 * the alignment, orientation and word-wrap setters change nothing.
 */
public class Legend extends ComponentBase {
    /**
     * MPAndroidChart also has NONE, EMPTY, SQUARE and LINE; this stub keeps two.
     */
    public enum LegendForm {
        DEFAULT, CIRCLE
    }

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    private LegendEntry[] entries = new LegendEntry[0];
    private boolean custom;
    private LegendForm form = LegendForm.DEFAULT;
    private float formSize = 8f;

    public LegendEntry[] getEntries() {
        return entries;
    }

    /** The entries the chart makes from its data; a custom legend keeps its own. */
    public void setEntries(List<LegendEntry> fromData) {
        if (!custom) {
            entries = fromData.toArray(new LegendEntry[0]);
        }
    }

    public void setCustom(List<LegendEntry> entries) {
        this.entries = entries.toArray(new LegendEntry[0]);
        custom = true;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }
}
