/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.data;

import java.util.List;

/** The data sets a chart shows; text size, colour and formatter are accepted and ignored. */
public class ChartData<T> {
    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void a(float textSize) {
    }

    public void b(int textColor) {
    }

    public void a(com.github.mikephil.charting.d.c formatter) {
    }
}
