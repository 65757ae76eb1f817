/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.i;

/** A point offset (x, y). */
public class e {
    public final float x;
    public final float y;

    public e(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
