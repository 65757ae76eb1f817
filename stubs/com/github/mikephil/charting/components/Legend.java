/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.components;

/** The chart's legend. */
public class Legend extends Component {
}
