// Stand-in for MPAndroidChart: the easing names animateY takes (the stand-in does not animate).
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        /**
         * Only one option here; the real enum has many.
         */
        EaseInOutQuad
    }
}
