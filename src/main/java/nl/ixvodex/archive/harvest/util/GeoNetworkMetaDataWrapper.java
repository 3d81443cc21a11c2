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

	/**
	 * The kind of data set an archive metadata record describes.
	 */
	public enum MetaDataType
	{
		observed,
		simulated,
		simulated_time_series,
		modifiers,
		states,
		reports,
		externalForecast,
		ratingcurves,
		forecasterNotes,
		config,
		snapshot,
		products,
		log_messages
	}

	private GeoNetworkMetaDataWrapper()
	{
	}
}
