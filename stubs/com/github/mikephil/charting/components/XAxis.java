// Stand-in for MPAndroidChart: the bar chart's x axis, labels at each whole x position, drawn below the bars.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends ComponentBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private IAxisValueFormatter valueFormatter;

    /** The project shows the axis at the bottom only, where the stand-in always draws it. */
    public void setPosition(XAxisPosition position) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String getFormattedLabel(float x) {
        return valueFormatter.getFormattedValue(x, this);
    }
}
