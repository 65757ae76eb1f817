/*
 * Formats an axis value as whole hours in mode 2 and as whole minutes otherwise, truncating toward
 * zero.
 */
package in.typecast.g;

public class YAxisFormatter implements com.github.mikephil.charting.d.c {

    private final String tag = "YAxisValueFormatter";
    private int mode = -1;

    private com.github.mikephil.charting.charts.a_2<?> chart;

    public YAxisFormatter(com.github.mikephil.charting.charts.a_2<?> chart, int mode) {
        this.chart = chart;
        this.mode = mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String a(float value, com.github.mikephil.charting.b.a_2 axis) {
        String result = "";

        try {
            // For example, 45.9 in any mode other than 2 becomes "45 Min", and 2.3 in mode 2
            // becomes "2 Hr".
            if (mode == 2) {
                result = ((int) value) + " Hr";
            } else {
                result = ((int) value) + " Min";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
