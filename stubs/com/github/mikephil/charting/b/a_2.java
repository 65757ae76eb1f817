/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.components.Component;
import com.github.mikephil.charting.d.c;

/** Base of the axes: keeps the label formatter given to it; the rest shapes drawing only. */
public class a_2 extends Component {
    private c formatter;

    public void a(c formatter) {
        this.formatter = formatter;
    }

    public c p() {
        return formatter;
    }

    public void a(boolean enabled) {
    }

    public void a(int color) {
    }

    public void b(int color) {
    }

    public void a(int labelCount, boolean force) {
    }

    public void a(float minimum) {
    }

    public void b(float maximum) {
    }

    public void c(int labelCount) {
    }
}
