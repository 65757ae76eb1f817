/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.data;

import java.util.List;

/** A list of entries with a label; colours and value drawing are accepted and ignored. */
public class DataSet<T extends Entry> {
    private final List<T> entries;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    public List<T> getEntries() {
        return entries;
    }

    public void a(List<Integer> colors) {
    }

    public void b(boolean drawValues) {
    }
}
