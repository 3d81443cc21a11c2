/*
 * Holds the result of one import scan: the candidates to review and the active configuration nodes
 * that have no matching file. Both arrays are stored and returned as given, without copying.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import nl.ixvodex.fews.configmanagement.ConfigurationNode;

//----------------------------------------------------------------------------------------------------------------------

public final class ConfigImportInfo
{

	//------------------------------------------------------------------------------------------------------------------

	private final ConfigFileImportCandidate[] configFileImportCandidates;
	private ConfigurationNode[] missingConfigs;


	//------------------------------------------------------------------------------------------------------------------

	public ConfigImportInfo(final ConfigFileImportCandidate[] configFileImportCandidates,
			final ConfigurationNode[] missingConfigs)
	{
		this.configFileImportCandidates = configFileImportCandidates;
		this.missingConfigs = missingConfigs;
	}


	//------------------------------------------------------------------------------------------------------------------

	public ConfigFileImportCandidate[] getCandidates()
	{
		return configFileImportCandidates;
	}


	/**
	 * These nodes come from getModifiedImportCandidates: active sub-nodes whose file was absent,
	 * or diffed as NEW or UNKNOWN.
	 */
	public ConfigurationNode[] getMissingConfigDataGuiNodes()
	{
		return missingConfigs;
	}


	//------------------------------------------------------------------------------------------------------------------

}
