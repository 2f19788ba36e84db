// Stand-in for MPAndroidChart: turns an entry's value into the text drawn at it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {
    /** viewPortHandler: the stand-in has none and passes null. */
    String getFormattedValue(float value, Entry entry, int dataSetIndex, Object viewPortHandler);
}
