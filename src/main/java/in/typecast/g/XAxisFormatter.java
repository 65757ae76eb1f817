/*
 * Turns an axis position into a label by truncating the float to an index into labels.
 */
package in.typecast.g;

public class XAxisFormatter implements com.github.mikephil.charting.d.c {

    private final String tag = "XAxisValueFormatter";
    private int mode = -1;
    private com.github.mikephil.charting.charts.a_2<?> chart;
    String[] labels = null;

    public XAxisFormatter(com.github.mikephil.charting.charts.a_2<?> chart, int mode, String[] labels) {
        this.chart = chart;
        this.mode = mode;
        this.labels = labels;
    }

    public void setData(int mode, String[] labels) {
        this.mode = mode;
        this.labels = labels;
    }

    @Override
    public String a(float value, com.github.mikephil.charting.b.a_2 axis) {

        String result = "";
        try {
            // All mode branches index labels the same way; 2.7 gives labels[2], and an index
            // outside labels or a null labels array is caught and yields an empty string.
            if (mode == 3) {
                result = labels[(int) value];
            } else if (mode == 2) {
                result = labels[(int) value];
            } else {
                result = labels[(int) value];
            }
        } catch (Exception e) {
        }

        return result;
    }
}
