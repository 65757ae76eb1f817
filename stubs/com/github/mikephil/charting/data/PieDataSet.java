/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie chart. */
public class PieDataSet extends DataSet<PieEntry> {
    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void c(float sliceSpace) {
    }

    public void a(com.github.mikephil.charting.i.e iconsOffset) {
    }

    public void d(float selectionShift) {
    }
}
