/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.d;

/** Turns an axis or slice value into its label. */
public interface c {
    String a(float value, com.github.mikephil.charting.b.a_2 axis);
}
