package nl.ixvodex.archive.util.metadata.externalforecast;

import java.io.File;
import java.util.ArrayList;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.util.Period;

/**
 * The metaData.xml (externalForecastMetaData.xsd) of one external forecast folder, as
 * ExternalForecastMetaDataReader reads it: one NetcdfContent per listed NetCDF file.
 */
public class ExternalForecastMetaData implements NetcdfMetaData
{
	private final File metaDataFile;
	private final ArrayList<NetcdfContent> list = new ArrayList<NetcdfContent>();

	ExternalForecastMetaData(File metaDataFile)
	{
		this.metaDataFile = metaDataFile;
	}

	void addNetcdfContent(NetcdfContent netcdfContent)
	{
		list.add(netcdfContent);
	}

	@Override
	public int netcdfFileCount()
	{
		return list.size();
	}

	@Override
	public NetcdfContent getNetcdf(int index)
	{
		return list.get(index);
	}

	@Override
	public File getMetaDataFile()
	{
		return metaDataFile;
	}

	/**
	 * The earliest creation time of the listed files, Long.MIN_VALUE when none is listed.
	 */
	@Override
	public long getDataSetCreationTime()
	{
		long res = Long.MIN_VALUE;
		for (NetcdfContent content : list)
		{
			if (res == Long.MIN_VALUE || content.getCreationTime() < res)
				res = content.getCreationTime();
		}
		return res;
	}

	@Override
	public boolean containsDataSetOfEvent(ArchiveEventType eventType)
	{
		return eventType.hasExternalForecasts();
	}

	/**
	 * True when any listed file is part of the area and period.
	 */
	@Override
	public boolean isPartOf(String areaId, Period period)
	{
		for (NetcdfContent content : list)
		{
			if (content.isPartOf(areaId, period))
				return true;
		}
		return false;
	}
}
