/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.components;

/** Base of the chart's parts: shown or not, text colour and size. */
public class Component {
    public void c(boolean enabled) {
    }

    public void e(int textColor) {
    }

    public void e(float textSize) {
    }
}
