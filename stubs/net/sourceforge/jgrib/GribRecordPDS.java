// Stand-in for jgrib (net.sourceforge.jgrib): the product definition section of a record, its
// reference (base) time and the time its values are valid for.
package net.sourceforge.jgrib;

import java.util.Calendar;

public class GribRecordPDS {
    private final Calendar localBaseTime;
    private final Calendar localForecastTime;

    public GribRecordPDS(Calendar localBaseTime, Calendar localForecastTime) {
        this.localBaseTime = localBaseTime;
        this.localForecastTime = localForecastTime;
    }

    public Calendar getLocalBaseTime() {
        return localBaseTime;
    }

    public Calendar getLocalForecastTime() {
        return localForecastTime;
    }
}
