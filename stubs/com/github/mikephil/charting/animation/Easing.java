/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.animation;

/** Animation curves. */
public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
