/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.components;

/** The horizontal axis. */
public class XAxis extends com.github.mikephil.charting.b.a_2 {
    public enum XAxisPosition { BOTTOM }

    public void a(XAxisPosition position) {
    }

    public void f(float labelRotation) {
    }
}
