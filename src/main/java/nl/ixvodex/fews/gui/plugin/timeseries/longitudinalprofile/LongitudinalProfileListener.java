/*
 * Callback contract supplying, for a time series and its header, a longitudinal profile object and
 * its caption.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public interface LongitudinalProfileListener {
    Object getSeriesLongitudinalProfiles(final Object tsHeader, final TimeSeriesArray timeSeriesArray);
    String getLongitudinalProfileSeriesCaption(final Object tsHeader, final TimeSeriesArray timeSeriesArray);
}
