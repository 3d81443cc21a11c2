/*
 * Checked exception for a missing time series, carrying only a message.
 */
package nl.ixvodex.fews.system.plugin.barrierdecisionsupport;

public class TimeSeriesNotFoundException extends Exception {

    public TimeSeriesNotFoundException( String s ) {
        super( s );
    }
}
