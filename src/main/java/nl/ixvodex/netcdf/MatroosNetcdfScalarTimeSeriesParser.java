/*
 * Passes the superclass a NetcdfTimeSeriesParser created with the string "NETCDF-CF_TIMESERIES";
 * all parsing behaviour lives in those two classes.
 */
package nl.ixvodex.netcdf;

import nl.ixvodex.fews.system.plugin.dataImport.NetcdfTimeSeriesParser;

public class MatroosNetcdfScalarTimeSeriesParser extends MatroosNetcdfTimeSeriesParser
{
	public MatroosNetcdfScalarTimeSeriesParser()
	{
		super( new NetcdfTimeSeriesParser( "NETCDF-CF_TIMESERIES" ) );
	}
}
