// Stand-in for HEC-DSS (hec.heclib.util): a HEC time, the number of minutes since 31 December
// 1899 00:00, taken as UTC.
package hec.heclib.util;

public class HecTime {
    private static final long BASE_MILLIS = -2209075200000L; // 1899-12-31T00:00Z

    private int minutes = 0;

    public void set(int minutes) {
        this.minutes = minutes;
    }

    public int value() {
        return minutes;
    }

    public long getTimeInMillis() {
        return BASE_MILLIS + minutes * 60000L;
    }
}
