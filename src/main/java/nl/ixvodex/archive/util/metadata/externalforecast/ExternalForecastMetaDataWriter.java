/*
 * Collects one NetcdfContent entry per NetCDF file and marshals all of them into a single
 * externalForecastMetaData document. Entries arrive either through the collector callback, which
 * works out each file's period from its arrays, or as ready-made NetcdfContent objects; both
 * append to the same list in call order. write turns that list into the castor tree in the same
 * order and replaces the target file as UTF-8, so every entry must be added before write is
 * called. Castor marshalling errors reach the caller as IOException.
 */
package nl.ixvodex.archive.util.metadata.externalforecast;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContentCollector;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.archive.util.runinfo.ArchiveSchemaLocations;
import nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.MetaDataVersionType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Collects the NetCDF files written for one external forecast folder and writes its metaData.xml
 * (externalForecastMetaData.xsd). Entries of an earlier file are kept by handing them in with
 * addNetcdfContent(NetcdfContent) first.
 */
public class ExternalForecastMetaDataWriter implements NetcdfContentCollector
{
	/**
	 * Shared by both add methods and write; nothing here removes entries, so a later write
	 * includes everything added so far.
	 */
	private final ArrayList<NetcdfContent> netcdfContents = new ArrayList<>();

	@Override
	public void addNetcdfContent(String url, String areaId, ArchiveTimeSeriesType timeSeriesType, TimeSeriesArrays timeSeriesArrays,
			TimeSeriesHeader[] timeSeriesHeaders, long creationTime, long externalForecastTime,
			ArrayList<ThresholdCrossings> thresholdCrossings, File exportFolder, String sourceId)
	{
		// Earliest start and latest end over all arrays.
		long startTime = Long.MAX_VALUE, endTime = Long.MIN_VALUE;
		// Example: arrays spanning 10..20 and 5..15 give an entry period of 5..20; with no arrays
		// the entry keeps Long.MAX_VALUE as start and Long.MIN_VALUE as end.
		for (int i = 0; i < timeSeriesArrays.size(); i++)
		{
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			startTime = Math.min(startTime, timeSeriesArray.getStartTime());
			endTime = Math.max(endTime, timeSeriesArray.getEndTime());
		}
		netcdfContents.add(new NetcdfContent(timeSeriesArrays, timeSeriesType, startTime, endTime, areaId, url, timeSeriesHeaders,
				creationTime, externalForecastTime, thresholdCrossings, exportFolder, sourceId));
	}

	public void addNetcdfContent(NetcdfContent netcdfContent)
	{
		netcdfContents.add(netcdfContent);
	}

	/**
	 * Overwrites the file with all collected entries.
	 */
	public void write(File file) throws IOException
	{
		ExternalForecastMetaDataComplexType metaDataComplexType = new ExternalForecastMetaDataComplexType();
		metaDataComplexType.setVersion(MetaDataVersionType.VALUE_0);
		for (NetcdfContent netcdfContent : netcdfContents)
		{
			metaDataComplexType.addNetcdf(netcdfContent.createExternalForecastComplexType());
		}
		// Files.newBufferedWriter truncates an existing file before marshalling starts, and
		// try-with-resources closes the writer whether or not marshalling succeeds.
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
		{
			Marshaller marshaller = new Marshaller(out);
			// With validation off, Castor does not check the object tree against the schema before
			// writing it.
			marshaller.setValidation(false);
			marshaller.setRootElement("externalForecastMetaData");
			marshaller.setSchemaLocation(ArchiveSchemaLocations.get("externalForecastMetaData.xsd"));
			marshaller.marshal(metaDataComplexType);
		}
		catch (MarshalException | ValidationException e)
		{
			// The file name is put in the message so the caller can tell which metadata file
			// failed; the castor exception stays attached as the cause.
			throw new IOException("Can not write " + file + ": " + e.getMessage(), e);
		}
	}
}
