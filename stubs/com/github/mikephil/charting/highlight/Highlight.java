/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.highlight;

/** A highlighted value. */
public class Highlight {
}
