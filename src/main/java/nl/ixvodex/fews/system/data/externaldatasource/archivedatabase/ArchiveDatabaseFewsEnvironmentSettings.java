/*
 * Setter contract through which the host hands an archive database plugin its unit and time
 * converters, region configuration lookups, properties and configuration revision.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import nl.ixvodex.util.Properties;

public interface ArchiveDatabaseFewsEnvironmentSettings {

	void setUnitConverter(ArchiveDatabaseUnitConverter archiveDatabaseUnitConverter);

	void setTimeConverter(ArchiveDatabaseTimeConverter archiveDatabaseTimeConverter);

	void setRegionConfigInfoProvider(ArchiveDatabaseRegionConfigInfoProvider archiveDatabaseRegionConfigInfoProvider);

	void setProperties(Properties properties);

	void setConfigRevision(String configRevision);
}
