package nl.ixvodex.archive.harvest.util;

/**
 * Names used for the catalogue metadata of archived data sets.
 */
public final class GeoNetworkMetaDataWrapper
{
	/**
	 * The kind of resource a NetCDF data set holds.
	 */
	public enum ResourceType
	{
		timeseries_grid,
		timeseries_scalar
	}

	private GeoNetworkMetaDataWrapper()
	{
	}
}
