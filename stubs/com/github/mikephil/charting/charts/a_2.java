/* Stand-in for the chart library (a renderer, not served here): keeps what the app gives it, draws nothing. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/** Base of the charts: a plain View holding its data, description, legend and tap listener. */
public abstract class a_2<T> extends View {
    private T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** The listener a tap on a value reaches. */
    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return listener;
    }

    /** Highlights values; nothing is drawn. */
    public void a(Highlight[] highlights) {
    }

    /** Animates; nothing is drawn. */
    public void a(int durationMillis, Easing.EasingOption easing) {
    }
}
