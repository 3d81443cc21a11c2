package nl.ixvodex.netcdf;

public class MatroosNetcdfScalarTimeSeriesParser extends MatroosNetcdfTimeSeriesParser
{
	/**
	 * Delegates to a NetcdfTimeSeriesParser constructed with "NETCDF-CF_TIMESERIES".
	 */
	public MatroosNetcdfScalarTimeSeriesParser()
	{
		super( new NetcdfTimeSeriesParser( "NETCDF-CF_TIMESERIES" ) );
	}
}
