/*
 * Writes the configMetaData file of an archived configuration with Castor. write builds a
 * ConfigComplexType from the constructor's values, wraps it in a ConfigMetaDataComplexType and
 * marshals that under the root element configMetaData with the schema location of
 * configMetaData.xsd. All state is final and set once, so repeated calls write the same content.
 */
package nl.ixvodex.archive.util.metadata.config;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.runinfo.ArchiveSchemaLocations;
import nl.ixvodex.fews.castor.archive.ConfigComplexType;
import nl.ixvodex.fews.castor.archive.ConfigMetaDataComplexType;
import nl.ixvodex.util.Properties;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes the metaData.xml (configMetaData.xsd) of one archived configuration: the zip beside it,
 * the config revision, the area, the creation time in GMT and the data set's shared settings.
 */
public class ConfigMetaDataWriter
{
	private final String areaId;
	private final String revisionId;
	private final long creationTime;
	private final String relativeFilePath;
	private final Properties properties;
	private final String dataSetName;

	/**
	 * The creation time must be a whole number of seconds.
	 */
	public ConfigMetaDataWriter(String areaId, String revisionId, long creationTime, String relativeFilePath, Properties properties, String dataSetName)
	{
		this.areaId = areaId;
		this.revisionId = revisionId;
		this.creationTime = creationTime;
		this.relativeFilePath = relativeFilePath;
		this.properties = properties;
		this.dataSetName = dataSetName;
	}

	/**
	 * Overwrites the file.
	 */
	public void write(File file) throws IOException
	{
		ConfigComplexType configComplexType = new ConfigComplexType();
		configComplexType.setRelativeFilePath(relativeFilePath);
		configComplexType.setRevisionId(revisionId);
		configComplexType.setAreaId(areaId);
		// The creation time is written in GMT; ArchiveMetaDataReader parses these date and time
		// attributes as GMT, so both sides use the same zone.
		configComplexType.setCreationTime(ArchiveCastorUtils.createDateTime(creationTime, TimeZone.getTimeZone("GMT")));
		// The shared general settings are built from the properties and the data set name.
		configComplexType.setSharedGeneralSettingsGroup(ArchiveUtil.createSharedGeneralSettingsGroup(properties, dataSetName));
		ConfigMetaDataComplexType metaDataComplexType = new ConfigMetaDataComplexType();
		metaDataComplexType.setConfig(configComplexType);
		// newBufferedWriter creates the file or truncates an existing one, and writes UTF-8.
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
		{
			Marshaller marshaller = new Marshaller(out);
			// With validation off, the object tree is not checked against the schema before it is
			// written.
			marshaller.setValidation(false);
			marshaller.setRootElement("configMetaData");
			// This sets the xsi:schemaLocation that ArchiveUtil.getSchemaName reads back, which is
			// how ArchiveMetaDataReader later picks the data type for configMetaData.xsd.
			marshaller.setSchemaLocation(ArchiveSchemaLocations.get("configMetaData.xsd"));
			marshaller.marshal(metaDataComplexType);
		}
		catch (MarshalException | ValidationException e)
		{
			// Castor's checked exceptions are wrapped; IOException from the writer itself passes
			// through unchanged.
			throw new IOException("Can not write " + file + ": " + e.getMessage(), e);
		}
	}
}
