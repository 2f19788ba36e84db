// Stand-in for MPAndroidChart: a value axis; the stand-in draws no value axis, so it only keeps its switch.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
