// Stand-in for MPAndroidChart: what the chart's parts share (shown or not, text size in dp).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        // Kept unclamped, unlike MPAndroidChart, which clamps to 6–24.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
