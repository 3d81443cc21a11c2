/*
 * Reads an external forecast metaData.xml into an ExternalForecastMetaData. Castor first
 * unmarshals the whole file into an ExternalForecastMetaDataComplexType; each netcdf element is
 * then converted into a NetcdfContent carrying its Headers and added in file order. Times are
 * converted in GMT, and a missing creation or external forecast time becomes Long.MIN_VALUE. The
 * file stores no statistics, so every content starts with an empty TimeSeriesStatistics.
 */
package nl.ixvodex.archive.util.metadata.externalforecast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.metadata.netcdf.Header;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.TimeSeriesStatistics;
import nl.ixvodex.fews.castor.archive.ContentHeaderComplexType;
import nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType;

/**
 * Reads the metaData.xml of an external forecast folder as ExternalForecastMetaDataWriter writes it
 * (externalForecastMetaData: one netcdf element per NetCDF file).
 */
public final class ExternalForecastMetaDataReader
{
	private ExternalForecastMetaDataReader()
	{
	}

	public static ExternalForecastMetaData readMetaData(File file) throws IOException
	{
		ExternalForecastMetaDataComplexType metaDataComplexType;
		// The file is decoded as UTF-8 explicitly rather than with the platform charset.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			metaDataComplexType = ArchiveCastorUtils.unmarshal(reader, file.getPath(), ExternalForecastMetaDataComplexType.class);
		}
		// The unmarshalled object holds everything needed, so conversion runs after the file is
		// closed.
		ExternalForecastMetaData metaData = new ExternalForecastMetaData(file);
		for (int i = 0; i < metaDataComplexType.getNetcdfCount(); i++)
		{
			metaData.addNetcdfContent(createNetcdfContent(metaDataComplexType.getNetcdf(i)));
		}
		return metaData;
	}

	/**
	 * Times are read in GMT, the zone the writer uses; the statistics start empty.
	 */
	private static NetcdfContent createNetcdfContent(ExternalForecastNetcdfComplexType netcdf)
	{
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		// Creation and external forecast times are optional and checked for null; start and end
		// time are converted without a check.
		long creationTime = netcdf.getCreationTime() == null ? Long.MIN_VALUE : ArchiveCastorUtils.getDateTime(netcdf.getCreationTime(), gmt);
		long externalForecastTime = netcdf.getExternalForecastTime() == null ? Long.MIN_VALUE : ArchiveCastorUtils.getDateTime(netcdf.getExternalForecastTime(), gmt);
		long startTime = ArchiveCastorUtils.getDateTime(netcdf.getStartTime(), gmt);
		long endTime = ArchiveCastorUtils.getDateTime(netcdf.getEndTime(), gmt);
		// The constructor takes the relative path, value type, series type, area, the four times,
		// the statistics and the source id in this order; swapping two long arguments would not be
		// caught by the compiler.
		NetcdfContent netcdfContent = new NetcdfContent(netcdf.getRelativeFilePath(), netcdf.getValueType(), netcdf.getTimeSeriesType(),
				netcdf.getAreaId(), creationTime, startTime, endTime, externalForecastTime, new TimeSeriesStatistics(), netcdf.getSourceId());
		for (ContentHeaderComplexType headerComplexType : netcdf.getHeader())
		{
			// The domain parameter ids are copied into a new list for the Header constructor.
			ArrayList<String> domainParameterIds = new ArrayList<String>();
			for (String domainParameterId : headerComplexType.getDomainParameterId())
			{
				domainParameterIds.add(domainParameterId);
			}
			Header header = new Header(headerComplexType.getParameterId(), headerComplexType.getEnsembleId(), domainParameterIds);
			// Locations and ensemble members are added one by one after the header is built,
			// keeping their order in the file.
			for (String locationId : headerComplexType.getLocationId())
			{
				header.addLocation(locationId);
			}
			for (String ensembleMemberId : headerComplexType.getEnsembleMemberId())
			{
				header.addEnsembleMember(ensembleMemberId);
			}
			// Headers are added in the order of the header elements.
			netcdfContent.addHeader(header);
		}
		return netcdfContent;
	}
}
