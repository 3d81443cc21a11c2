package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;

import nl.ixvodex.fews.archiveserver.model.Configuration;

/**
 * Pairs one configuration with the archive it came from. Both fields start null and are filled
 * only through the setters.
 */
public class ConfigurationQueryResult implements Serializable {

	private static final long   serialVersionUID = 1L;

	private ExportedZipArchive  configurationArchive;
	private Configuration       configuration;

	public Configuration getConfiguration() {
		return this.configuration;
	}

	public ExportedZipArchive getConfigurationArchive() {
		return this.configurationArchive;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public void setConfigurationArchive(ExportedZipArchive configurationArchive) {
		this.configurationArchive = configurationArchive;
	}
}
