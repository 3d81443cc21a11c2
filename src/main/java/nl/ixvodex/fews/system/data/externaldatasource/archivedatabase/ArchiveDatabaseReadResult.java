/*
 * Iterator over read time series, where each item boxes the time series arrays together with a
 * SystemActivityDescriptor; hasNext and next follow the Iterator contract.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.util.Iterator;

import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public interface ArchiveDatabaseReadResult extends Iterator<Box<TimeSeriesArrays<TimeSeriesHeader>, SystemActivityDescriptor>> {

	@Override
	Box<TimeSeriesArrays<TimeSeriesHeader>, SystemActivityDescriptor> next();

	@Override
	boolean hasNext();
}
