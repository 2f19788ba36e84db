// Stand-in for MPAndroidChart: a data set of pie slices.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The stand-in always draws slice labels and values outside the slices, so the position
 * setters change nothing.
 */
public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition {
        OUTSIDE_SLICE
    }

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setXValuePosition(ValuePosition position) {
    }

    public void setYValuePosition(ValuePosition position) {
    }
}
