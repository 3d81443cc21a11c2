/*
 * Scans a spool directory for configuration files to import, one subdirectory per child of the
 * given root tree node, and turns each file into a diffed ConfigFileImportCandidate. For each file
 * it fixes the config type, marks candidates that are overtaken by a higher version tag, finds the
 * active version from the node's active sub-nodes, and runs doDiff. Active sub-nodes with no file
 * that diffed as CHANGED or UNCHANGED are collected as missing. Both lists are returned in a
 * ConfigImportInfo.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus;
import nl.ixvodex.fews.configmanagement.ConfigFileMetaData;
import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.configmanagement.ConfigurationNode;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//----------------------------------------------------------------------------------------------------------------------

public final class ConfigFileImportUtils
{

	private static final Logger log = LogManager.getLogger();

	private ConfigFileImportUtils()
	{
	}


	//------------------------------------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	public static ConfigImportInfo getModifiedImportCandidates(final ConfigurationNode rootNode, final String spoolDir,
			final boolean hideUnChanged, final ProgressMonitorPlus progressMonitor, ExtendedDataSource dataSource)
	{
		final List<ConfigFileImportCandidate> candidatesList = new ArrayList<>();
		final List<ConfigurationNode> configDataGuiNodes = new ArrayList<>();

		final Enumeration<?> children = rootNode.children();
		while (children.hasMoreElements())
		{
			final ConfigurationNode actNode = (ConfigurationNode) children.nextElement();

			// Each child node's files are read from spoolDir joined with that node's subdirectory.
			final String subDir = spoolDir + java.io.File.separator + actNode.getSubdirectory();
			final File actDir = new File(subDir);
			final File[] files = ConfigManFileOperations.getFilesOfType(actDir, actNode.getFileType());
			final String progressMonPrefix = actDir.getName() + " : ";

			final Map<String, ConfigurationNode> activeConfigurationSubNodes = actNode.getActiveConfigurationSubNodes();
			// The copy lets matched entries be removed without touching the node's own map. The
			// cast requires getActiveConfigurationSubNodes to return a HashMap; any other map type
			// throws ClassCastException.
			final Map<String, ConfigurationNode> activeConfigNodesWithoutPresentFiles = (Map<String, ConfigurationNode>)
					((HashMap<String, ConfigurationNode>) activeConfigurationSubNodes).clone();

			// With no file array, every active sub-node of this child ends up in the missing list.
			if (files != null)
			{
				// The progress maximum is reset for each child node, and progress below is set by
				// file index.
				progressMonitor.setMaximum(files.length);

				final Map<String, ConfigFileImportCandidate> nodeFiles = new HashMap<>();
				for (int i = 0; i < files.length; i++)
				{
					try
					{
						progressMonitor.setNote(progressMonPrefix + files[i].getName());
						// -- Filter out sub versions
						String configType = ConfigManFileOperations.getConfigType(files[i], actNode);
						final ConfigFileImportCandidate act = new ConfigFileImportCandidate(files[i], actNode, dataSource);
						act.setConfigType(configType);
						// Keeps the higher version tag per config type. Numeric tags compare as
						// numbers, so "10.00" sorts above "9.00". Equal tags flag neither file.
						// Both candidates are still diffed and listed.
						final ConfigFileImportCandidate previouslyKnownVariant = nodeFiles.put(act.getConfigType(), act);
						if (previouslyKnownVariant != null)
						{
							final int compare = compareVersionTags(act.getFileNameVersionTag(), previouslyKnownVariant.getFileNameVersionTag());
							if (compare < 0)
							{
								// The new file has the lower tag, so the earlier candidate is put
								// back as the map entry and the new one is marked as overtaken.
								nodeFiles.put(previouslyKnownVariant.getConfigType(), previouslyKnownVariant);
								act.setNewerVersionExists();
							}
							else if (compare > 0)
							{
								previouslyKnownVariant.setNewerVersionExists();
							}
						}

						// The node is looked up by the full config type first, then without its
						// extension, so "Foo.xml" falls back to "Foo".
						ConfigurationNode activeNode = activeConfigurationSubNodes.get(configType);
						if (activeNode == null)
						{
							configType = FileUtils.getNameWithoutExt(configType);
							activeNode = activeConfigurationSubNodes.get(configType);
						}
						// The candidate's config type becomes the name used for the lookup, and
						// the diff queries use that name; nodeFiles stays keyed by the name set
						// earlier.
						act.setConfigType(configType);
						String activeVersion = "";
						if (activeNode != null)
							activeVersion = activeNode.getActiveVersion();

						// A default-tagged file is also checked against the version tag in the
						// file name of the active description, e.g. "1.00" against an active
						// "2.00" marks it overtaken.
						if (act.hasFileNameDefaultTag() && activeNode != null)
						{
							final File activeSourceFile = new File(activeNode.getActiveDescription());
							final ConfigFileMetaData activeSourceMetaData = new ConfigFileMetaData(activeSourceFile, activeNode);
							if (compareVersionTags(act.getFileNameVersionTag(), activeSourceMetaData.getVersion()) < 0)
								act.setNewerVersionExists();
						}

						// With no active node the active version is the empty string.
						act.doDiff(activeVersion);

						final ConfigFileImportCandidate.DiffStatus diffStatus = act.getDiffStatus();
						// hideUnChanged removes only UNCHANGED candidates; NEW and UNKNOWN are
						// always listed.
						if (!hideUnChanged || diffStatus != ConfigFileImportCandidate.DiffStatus.UNCHANGED)
							candidatesList.add(act);
						// Only CHANGED or UNCHANGED count as a file present for an active node;
						// NEW or UNKNOWN leaves the node in the missing list.
						if (diffStatus == ConfigFileImportCandidate.DiffStatus.CHANGED
								|| diffStatus == ConfigFileImportCandidate.DiffStatus.UNCHANGED)
						{
							activeConfigNodesWithoutPresentFiles.remove(configType);
						}

						progressMonitor.setProgress(i);
					}
					catch (final Exception ex)
					{
						log.error("%sCannot retrieve config type from filename %s %s", // NON NLS
								ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, files[i].getName(), ex);
					}
				}
			}

			// Whatever is left over for this child node is reported as missing.
			for (final ConfigurationNode node : activeConfigNodesWithoutPresentFiles.values())
			{
				configDataGuiNodes.add(node);
			}
		}

		return new ConfigImportInfo(
				(ConfigFileImportCandidate[]) candidatesList.toArray(new ConfigFileImportCandidate[candidatesList.size()]),
				(ConfigurationNode[]) configDataGuiNodes.toArray(new ConfigurationNode[configDataGuiNodes.size()]));
	}

	/**
	 * Compares numerically when both tags parse as decimals, so "1.0" and "1.00" are equal
	 * (BigDecimal.compareTo ignores scale). Otherwise it falls back to plain string order, where
	 * "1.a" sorts above "1.00".
	 */
	private static int compareVersionTags(final String a, final String b)
	{
		try
		{
			return new BigDecimal(a).compareTo(new BigDecimal(b));
		}
		catch (final NumberFormatException e)
		{
			return a.compareTo(b);
		}
	}



	//------------------------------------------------------------------------------------------------------------------

}
