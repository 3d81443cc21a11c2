package nl.ixvodex.archive.util.metadata;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType;
import nl.ixvodex.util.Period;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the parts of a metaData.xml that every archive metadata schema shares: the area id, the
 * source ids, the creation time and the start and end times of the data set (elements with
 * attributes date="yyyy-MM-dd" and time="HH:mm:ss", GMT). The schema name selects the data type
 * that event types are matched on.
 */
public final class ArchiveMetaDataReader
{
	private static final Map<String, ArchiveDataTypeSimpleType> DATA_TYPES = Map.of(
			"netcdfMetaData.xsd", ArchiveDataTypeSimpleType.VALUE_0,
			"simulationMetaData.xsd", ArchiveDataTypeSimpleType.VALUE_1,
			"externalForecastMetaData.xsd", ArchiveDataTypeSimpleType.VALUE_2,
			"ratingCurvesMetaData.xsd", ArchiveDataTypeSimpleType.VALUE_3,
			"messagesMetaData.xsd", ArchiveDataTypeSimpleType.VALUE_5,
			"productsMetaData.xsd", ArchiveDataTypeSimpleType.VALUE_8,
			"snapShotMetaData.xsd", ArchiveDataTypeSimpleType.VALUE_9,
			"logFileMetaData.xsd", ArchiveDataTypeSimpleType.VALUE_10,
			"configMetaData.xsd", ArchiveDataTypeSimpleType.VALUE_11);

	private ArchiveMetaDataReader()
	{
	}

	/**
	 * Returns null for a schema that is not an archive metadata schema. A file without creation
	 * time throws IOException.
	 */
	public static MetaData readMetaData(File file, String schemaName) throws IOException
	{
		ArchiveDataTypeSimpleType dataType = DATA_TYPES.get(schemaName);
		if (dataType == null)
			return null;
		Document document;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(file);
		}
		catch (Exception e)
		{
			throw new IOException("Can not read " + file + ": " + e.getMessage(), e);
		}
		Element root = document.getDocumentElement();
		long creationTime = getTime(root, "creationTime", false);
		if (creationTime == Long.MIN_VALUE)
			throw new IOException("No creationTime in " + file);
		long startTime = getTime(root, "startTime", false);
		long endTime = getTime(root, "endTime", true);
		Period period = startTime == Long.MIN_VALUE || endTime == Long.MIN_VALUE ? Period.create(creationTime) : new Period(startTime, endTime);
		NodeList areaIds = root.getElementsByTagNameNS("*", "areaId");
		String areaId = areaIds.getLength() == 0 ? null : areaIds.item(0).getTextContent().trim();
		Set<String> sourceIds = new LinkedHashSet<String>();
		NodeList sourceIdNodes = root.getElementsByTagNameNS("*", "sourceId");
		for (int i = 0; i < sourceIdNodes.getLength(); i++)
		{
			String sourceId = sourceIdNodes.item(i).getTextContent().trim();
			if (!sourceId.isEmpty())
				sourceIds.add(sourceId);
		}
		return new ArchiveMetaData(file, dataType, areaId, sourceIds, creationTime, period);
	}

	/**
	 * The earliest (or with last, the latest) time of the elements of that name, Long.MIN_VALUE
	 * when there is none.
	 */
	private static long getTime(Element root, String name, boolean last) throws IOException
	{
		NodeList nodes = root.getElementsByTagNameNS("*", name);
		long res = Long.MIN_VALUE;
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element element = (Element) nodes.item(i);
			String date = element.getAttribute("date");
			String time = element.getAttribute("time");
			if (date.isEmpty())
				continue;
			try
			{
				String[] d = date.trim().split("-");
				String[] t = (time.isEmpty() ? "00:00:00" : time.trim()).split(":");
				Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				calendar.clear();
				calendar.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]),
						Integer.parseInt(t[0]), Integer.parseInt(t[1]), (int) Double.parseDouble(t[2]));
				long value = calendar.getTimeInMillis();
				if (res == Long.MIN_VALUE || (last ? value > res : value < res))
					res = value;
			}
			catch (RuntimeException e)
			{
				throw new IOException("Bad " + name + " date='" + date + "' time='" + time + "'", e);
			}
		}
		return res;
	}

	private static final class ArchiveMetaData implements MetaData, SourceIdProvider
	{
		private final File metaDataFile;
		private final ArchiveDataTypeSimpleType dataType;
		private final String areaId;
		private final Set<String> sourceIds;
		private final long creationTime;
		private final Period period;

		ArchiveMetaData(File metaDataFile, ArchiveDataTypeSimpleType dataType, String areaId, Set<String> sourceIds, long creationTime, Period period)
		{
			this.metaDataFile = metaDataFile;
			this.dataType = dataType;
			this.areaId = areaId;
			this.sourceIds = Collections.unmodifiableSet(sourceIds);
			this.creationTime = creationTime;
			this.period = period;
		}

		@Override
		public File getMetaDataFile()
		{
			return metaDataFile;
		}

		@Override
		public long getDataSetCreationTime()
		{
			return creationTime;
		}

		@Override
		public boolean containsDataSetOfEvent(ArchiveEventType eventType)
		{
			return eventType.hasDataType(dataType);
		}

		/**
		 * Same area and a data set period (start to end time, else the creation time) that overlaps
		 * the event period.
		 */
		@Override
		public boolean isPartOf(String otherAreaId, Period otherPeriod)
		{
			return otherAreaId != null && otherAreaId.equals(areaId) && otherPeriod.isAnyTimeCommon(period.getStartTime(), period.getEndTime());
		}

		@Override
		public Set<String> getSourceIds()
		{
			return sourceIds;
		}
	}
}
