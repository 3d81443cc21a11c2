package nl.ixvodex.archive.config;

/**
 * The archive server's configuration of one external netcdf storage: the names of the netcdf
 * attributes that hold the area id and the source id of a data set. NONE: the archive
 * configuration has no entry for the storage (no attributes, so no areas or sources are read from
 * it).
 */
public class NetcdfStorageServerConfig
{
	public static final NetcdfStorageServerConfig NONE = new NetcdfStorageServerConfig(null, null);

	private final String attributeForAreaId;
	private final String attributeForSourceId;

	public NetcdfStorageServerConfig(String attributeForAreaId, String attributeForSourceId)
	{
		this.attributeForAreaId = attributeForAreaId;
		this.attributeForSourceId = attributeForSourceId;
	}

	public String getAttributeForAreaId()
	{
		return attributeForAreaId;
	}

	public String getAttributeForSourceId()
	{
		return attributeForSourceId;
	}
}
