/*
 * Converts the application's float ranges into JFreeChart Range objects, and holds a shared Clasz
 * for ValueMarker.
 */
package nl.ixvodex.libx.jfreechart;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatRange;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.data.Range;

public class JFreeChartUtils {

    public static final Clasz<ValueMarker> VALUE_MARKER_CLASZ = Clasz.get(ValueMarker.class);

    private JFreeChartUtils(){
    }

     /**
      * Only the EMPTY constant itself, compared by identity, maps to 0 to 1. Any other range keeps
      * its own bounds.
      */
     public static Range toRange(FloatRange fewsRange) {
        if(fewsRange == FloatRange.EMPTY) {
            return new Range(0, 1);
        } else {
            return new Range(fewsRange.getLowerValue(), fewsRange.getUpperValue());
        }
    }
}
