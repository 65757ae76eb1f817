/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.d;

import java.util.Locale;

/** Labels a value as a percentage, one decimal. */
public class e implements c {
    @Override
    public String a(float value, com.github.mikephil.charting.b.a_2 axis) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
