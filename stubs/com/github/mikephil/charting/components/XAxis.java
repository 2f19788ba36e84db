// Stand-in for MPAndroidChart: the bar chart's x axis, labels at each whole x position.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends ComponentBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private IAxisValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The label at x: the formatter's text, else the whole number. */
    public String getFormattedLabel(float x) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(x, this) : String.valueOf((int) x);
    }
}
