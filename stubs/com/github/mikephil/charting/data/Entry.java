/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.data;

/** One value of a chart: its x, its value and the data the app attached to it. */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float i() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object h() {
        return data;
    }
}
