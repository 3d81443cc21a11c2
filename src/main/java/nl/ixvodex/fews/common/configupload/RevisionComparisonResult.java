/*
 * Pairs a config file's default data with the modification type found when a revision is compared
 * with the filesystem; both fields are fixed once built.
 */
package nl.ixvodex.fews.common.configupload;

import nl.ixvodex.util.Clasz;

public final class RevisionComparisonResult {
	public static final Clasz<RevisionComparisonResult> clasz = Clasz.get(RevisionComparisonResult.class);

	private final DefaultConfigFileData defaultConfigFileData;
	private final ConfigRevisionModificationType modificationType;

	/**
	 * Package-private, so only code in this package creates results.
	 */
	RevisionComparisonResult(DefaultConfigFileData defaultConfigFileData, ConfigRevisionModificationType modificationType) {
		this.defaultConfigFileData = defaultConfigFileData;
		this.modificationType = modificationType;
	}

	public ConfigRevisionModificationType getModificationType() {
		return modificationType;
	}

	public DefaultConfigFileData getDefaultConfigFileData() {
		return defaultConfigFileData;
	}
}
