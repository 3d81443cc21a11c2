/*
 * Passes the superclass a NetcdfTimeSeriesParser created with the string "NETCDF-CF_GRID"; all
 * parsing behaviour lives in those two classes.
 */
package nl.ixvodex.netcdf;

import nl.ixvodex.fews.system.plugin.dataImport.NetcdfTimeSeriesParser;

public class MatroosNetcdfGridTimeSeriesParser extends MatroosNetcdfTimeSeriesParser
{
	public MatroosNetcdfGridTimeSeriesParser()
	{
		super( new NetcdfTimeSeriesParser( "NETCDF-CF_GRID" ) );
	}
}
