/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.components;

/** The chart's description text. */
public class Description extends Component {
    public void a(String text) {
    }
}
