/*
 * Parses the metaData.xml of an observed data set into an ObservedMetaData holding one
 * NetcdfContent per netcdf element, in document order. readMetaData unmarshals the whole file with
 * castor and closes the reader before it builds anything. Then createNetcdfContent converts each
 * element: first its times into milliseconds, then its headers with their locations, ensemble
 * members and domain parameter ids.
 */
package nl.ixvodex.archive.util.metadata.observed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.metadata.netcdf.Header;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.TimeSeriesStatistics;
import nl.ixvodex.fews.castor.archive.ContentHeaderComplexType;
import nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.ObservedNetcdfComplexType;

/**
 * Reads the metaData.xml of an observed data set folder as MetaDataWriter writes it
 * (netcdfMetaData: one netcdf element per NetCDF file).
 */
public final class MetaDataReader
{
	private MetaDataReader()
	{
	}

	public static ObservedMetaData readMetaData(File file) throws IOException
	{
		NetcdfMetaDataComplexType netcdfMetaDataComplexType;
		// FileReader decodes with the platform default charset.
		try (BufferedReader reader = new BufferedReader(new FileReader(file)))
		{
			netcdfMetaDataComplexType = ArchiveCastorUtils.unmarshal(reader, file.getPath(), NetcdfMetaDataComplexType.class);
		}
		ObservedMetaData observedMetaData = new ObservedMetaData(file);
		for (int i = 0; i < netcdfMetaDataComplexType.getNetcdfCount(); i++)
		{
			observedMetaData.addNetcdfContent(createNetcdfContent(netcdfMetaDataComplexType.getNetcdf(i)));
		}
		return observedMetaData;
	}

	/**
	 * Times are read in GMT, the zone the writer uses. The external forecast time is unknown
	 * (Long.MIN_VALUE) and the statistics start empty.
	 */
	private static NetcdfContent createNetcdfContent(ObservedNetcdfComplexType netcdf)
	{
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		// Creation time is optional. When it is absent, Long.MIN_VALUE is stored, and
		// ObservedMetaData.getDataSetCreationTime treats that as "none yet". Example: entries with
		// Long.MIN_VALUE and then 1000 give 1000.
		long creationTime = netcdf.getCreationTime() == null ? Long.MIN_VALUE : ArchiveCastorUtils.getDateTime(netcdf.getCreationTime(), gmt);
		long startTime = ArchiveCastorUtils.getDateTime(netcdf.getStartTime(), gmt);
		long endTime = ArchiveCastorUtils.getDateTime(netcdf.getEndTime(), gmt);
		NetcdfContent netcdfContent = new NetcdfContent(netcdf.getRelativeFilePath(), netcdf.getValueType(), netcdf.getTimeSeriesType(),
				netcdf.getAreaId(), creationTime, startTime, endTime, Long.MIN_VALUE, new TimeSeriesStatistics(), netcdf.getSourceId());
		for (ContentHeaderComplexType headerComplexType : netcdf.getHeader())
		{
			// The castor ids are copied into a fresh list because the Header constructor takes an
			// ArrayList.
			ArrayList<String> domainParameterIds = new ArrayList<String>();
			for (String domainParameterId : headerComplexType.getDomainParameterId())
			{
				domainParameterIds.add(domainParameterId);
			}
			Header header = new Header(headerComplexType.getParameterId(), headerComplexType.getEnsembleId(), domainParameterIds);
			// Locations and ensemble members are added one at a time after construction, which
			// keeps their document order.
			for (String locationId : headerComplexType.getLocationId())
			{
				header.addLocation(locationId);
			}
			for (String ensembleMemberId : headerComplexType.getEnsembleMemberId())
			{
				header.addEnsembleMember(ensembleMemberId);
			}
			netcdfContent.addHeader(header);
		}
		return netcdfContent;
	}
}
