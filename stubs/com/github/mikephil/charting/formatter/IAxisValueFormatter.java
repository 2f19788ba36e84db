// Stand-in for MPAndroidChart: turns an x position into the axis label drawn at it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.XAxis;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, XAxis axis);
}
