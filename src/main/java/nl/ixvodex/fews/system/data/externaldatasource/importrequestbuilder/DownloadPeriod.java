/*
 * Pairs a period with the time series keys to download for it.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Period;

public record DownloadPeriod(Period period, TimeSeriesKeys timeSeriesKeys) {
}
