/*
 * Immutable pair linking one config file's data to its modification type;
 * RevisionManager.compareToRevision returns an array of these. Both values are set once in the
 * constructor and only read afterwards.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;

final class RevisionComparisonResult
{
	private final DefaultConfigFileData defaultConfigFileData;
	private final ConfigRevisionModificationType modificationType;

	RevisionComparisonResult(final DefaultConfigFileData defaultConfigFileData, final ConfigRevisionModificationType modificationType)
	{
		this.defaultConfigFileData = defaultConfigFileData;
		this.modificationType = modificationType;
	}

	public ConfigRevisionModificationType getModificationType()
	{
		return modificationType;
	}

	public DefaultConfigFileData getDefaultConfigFileData()
	{
		return defaultConfigFileData;
	}
}
