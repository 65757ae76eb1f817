/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.components;

/** A vertical axis. */
public class YAxis extends com.github.mikephil.charting.b.a_2 {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public void a(YAxisLabelPosition position) {
    }

    public void f(int color) {
    }

    public void b(boolean enabled) {
    }
}
