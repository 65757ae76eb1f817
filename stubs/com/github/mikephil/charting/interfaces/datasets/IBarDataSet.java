/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.interfaces.datasets;

/** A set of bars. */
public interface IBarDataSet {
}
