package nl.ixvodex.archive.util.metadata.netcdf;

import nl.ixvodex.archive.util.metadata.MetaData;

/**
 * Metadata of a data set that lists NetCDF files (one NetcdfContent per file).
 */
public interface NetcdfMetaData extends MetaData
{
	int netcdfFileCount();

	NetcdfContent getNetcdf(int index);
}
