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

	/**
	 * True for the five simulation-related types only; any other value, including null, gives
	 * false.
	 */
	public static boolean isSimulated(MetaDataType metaDataType)
	{
		return metaDataType == MetaDataType.simulated || metaDataType == MetaDataType.simulated_time_series
				|| metaDataType == MetaDataType.modifiers || metaDataType == MetaDataType.states || metaDataType == MetaDataType.reports;
	}

	private GeoNetworkMetaDataWrapper()
	{
	}
}
