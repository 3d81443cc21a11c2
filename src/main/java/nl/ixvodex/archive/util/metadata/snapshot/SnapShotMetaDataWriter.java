/*
 * Keeps the values of one snapshot from the constructor and builds the Castor types only inside
 * write. Each call to write creates the document afresh, so one instance can write several files.
 * The XML is UTF-8 and carries the schemaLocation of snapShotMetaData.xsd. Castor errors come back
 * as IOException naming the target file.
 */
package nl.ixvodex.archive.util.metadata.snapshot;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.runinfo.ArchiveSchemaLocations;
import nl.ixvodex.fews.castor.archive.SnapShotComplexType;
import nl.ixvodex.fews.castor.archive.SnapShotMetaDataComplexType;
import nl.ixvodex.util.Properties;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes the metaData.xml (snapShotMetaData) of one exported snapshot database: the database file beside it (its
 * name as relative path), the area, the creation time in GMT and the data set's shared settings.
 */
public class SnapShotMetaDataWriter
{
	private final String areaId;
	private final long creationTime;
	private final File snapShotFile;
	private final String dataSetName;
	/**
	 * Combined with dataSetName into the shared general settings group at write time.
	 */
	private final Properties properties;

	/**
	 * The creation time must be a whole number of seconds.
	 */
	public SnapShotMetaDataWriter(String areaId, long creationTime, File snapShotFile, String dataSetName, Properties properties)
	{
		this.areaId = areaId;
		this.creationTime = creationTime;
		this.snapShotFile = snapShotFile;
		this.dataSetName = dataSetName;
		this.properties = properties;
	}

	/**
	 * Overwrites the file.
	 */
	public void write(File file) throws IOException
	{
		SnapShotComplexType snapShotComplexType = new SnapShotComplexType();
		// Only the file name is kept and the folder is dropped, so a database at /x/y/snap.db is
		// recorded as snap.db.
		snapShotComplexType.setRelativeFilePath(snapShotFile.getName());
		snapShotComplexType.setAreaId(areaId);
		// The time is converted in GMT, whatever the JVM's default zone.
		snapShotComplexType.setCreationTime(ArchiveCastorUtils.createDateTime(creationTime, TimeZone.getTimeZone("GMT")));
		snapShotComplexType.setSharedGeneralSettingsGroup(ArchiveUtil.createSharedGeneralSettingsGroup(properties, dataSetName));
		SnapShotMetaDataComplexType metaDataComplexType = new SnapShotMetaDataComplexType();
		metaDataComplexType.setSnapShot(snapShotComplexType);
		// Creates the file, or truncates an existing one.
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
		{
			Marshaller marshaller = new Marshaller(out);
			// With validation off, Castor does not check the object against the schema before
			// writing.
			marshaller.setValidation(false);
			marshaller.setRootElement("snapShotMetaData");
			marshaller.setSchemaLocation(ArchiveSchemaLocations.get("snapShotMetaData.xsd"));
			marshaller.marshal(metaDataComplexType);
		}
		catch (MarshalException | ValidationException e)
		{
			throw new IOException("Can not write " + file + ": " + e.getMessage(), e);
		}
	}
}
