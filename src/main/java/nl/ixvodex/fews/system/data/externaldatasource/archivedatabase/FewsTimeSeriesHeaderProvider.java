/*
 * Resolves a header request to a time series header boxed with its system activity descriptor.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public interface FewsTimeSeriesHeaderProvider {

	Box<TimeSeriesHeader, SystemActivityDescriptor> getHeader(HeaderRequest headerRequest);
}
