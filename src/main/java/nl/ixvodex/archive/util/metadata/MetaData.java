package nl.ixvodex.archive.util.metadata;

import java.io.File;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.util.Period;

/**
 * The metadata (metaData.xml) of one archived data set.
 */
public interface MetaData
{
	File getMetaDataFile();

	long getDataSetCreationTime();

	/**
	 * True when events of this type keep data sets of this kind.
	 */
	boolean containsDataSetOfEvent(ArchiveEventType eventType);

	/**
	 * True when the data set belongs to an event of the area with this period.
	 */
	boolean isPartOf(String areaId, Period period);
}
