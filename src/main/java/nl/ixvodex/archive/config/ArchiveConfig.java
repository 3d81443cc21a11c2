package nl.ixvodex.archive.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.fews.castor.archive.AreasComplexType;
import nl.ixvodex.fews.castor.archive.EventTypesComplexType;
import nl.ixvodex.fews.castor.archive.SourcesComplexType;

/**
 * The configuration of an archive, read from its config folder (Areas.xml, Sources.xml,
 * EventTypes.xml). The event types are read from EventTypes.xml.
 */
public class ArchiveConfig
{
	public static final String EVENT_TYPES_FILE = "EventTypes.xml";
	public static final String AREAS_FILE = "Areas.xml";
	public static final String SOURCES_FILE = "Sources.xml";

	private final ArchiveEventTypes archiveEventTypes;
	private final Areas areas;
	private final Sources sources;

	public ArchiveConfig(File configFolder) throws IOException
	{
		File eventTypesFile = new File(configFolder, EVENT_TYPES_FILE);
		if (!eventTypesFile.isFile())
			throw new IOException("Archive config file " + eventTypesFile + " not found");
		archiveEventTypes = new ArchiveEventTypes(ArchiveCastorUtils.unmarshal(
				Files.newBufferedReader(eventTypesFile.toPath(), StandardCharsets.UTF_8), eventTypesFile.getPath(), EventTypesComplexType.class));
		// A config folder without Areas.xml (the data management tool's) has no areas.
		File areasFile = new File(configFolder, AREAS_FILE);
		areas = !areasFile.isFile() ? new Areas() : new Areas(ArchiveCastorUtils.unmarshal(
				Files.newBufferedReader(areasFile.toPath(), StandardCharsets.UTF_8), areasFile.getPath(), AreasComplexType.class));
		File sourcesFile = new File(configFolder, SOURCES_FILE);
		sources = !sourcesFile.isFile() ? new Sources() : new Sources(ArchiveCastorUtils.unmarshal(
				Files.newBufferedReader(sourcesFile.toPath(), StandardCharsets.UTF_8), sourcesFile.getPath(), SourcesComplexType.class));
	}

	public ArchiveEventTypes getArchiveEventTypes()
	{
		return archiveEventTypes;
	}

	public Areas getAreas()
	{
		return areas;
	}

	/**
	 * The sources of Sources.xml; empty when the config folder has none.
	 */
	public Sources getSources()
	{
		return sources;
	}

	/**
	 * The ids of the attributes that hold the module instance id of a netcdf storage data set. The
	 * config files read here configure none.
	 */
	public Set<String> getModuleInstanceIdAttributeIds()
	{
		return Collections.emptySet();
	}

	/**
	 * The configuration of the external netcdf storage with the id; the config files read here
	 * configure none, so NONE.
	 */
	public NetcdfStorageServerConfig getNetcdfStorageServerConfig(String externalStorageId)
	{
		return NetcdfStorageServerConfig.NONE;
	}
}
