/*
 * Produces an XML string from one header, a header array and a list of ensemble indices, and may
 * throw.
 */
package nl.ixvodex.netcdf;

import java.util.List;

import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public interface VariableDecoratorFunction
{
	 String createXmlFromTimeSeriesHeader(TimeSeriesHeader header, TimeSeriesHeader[] headerArray, List<Integer> ensembleIndicesList) throws Exception;
}
