/*
 * Reads every branches config file in the region selection and attaches each parsed branch to the
 * region location with the same id. Failures are logged and skipped rather than thrown. An
 * unreadable file is dropped whole, while a bad branch, an unknown location id or a second branch
 * for a location drops just that branch.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.BranchComplexType;
import nl.ixvodex.fews.castor.BranchesComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses the branches config files and attaches each branch to its region location.
 *
 */
@Immutable
final class Branches
{
	private static final Logger log = LogManager.getLogger();

	private Branches()
	{
	}

	/**
	 * Files are parsed in the order getAll returns them, which decides which branch is kept when
	 * two files define one location.
	 */
	static void create(final ConfigFileSelection<Type.Regions> configFileSelection,
		final RegionLocations regionLocations)
	{
		Arguments.require.notNull(configFileSelection).notNull(regionLocations);
		final ConfigFile[] files = configFileSelection.getAll(RegionConfigType.BRANCHES);
		for(final ConfigFile file : files)
		{
			parseFile(file, regionLocations);
		}
	}

	private static void parseFile(final ConfigFile file, final RegionLocations regionLocations)
	{
		final BranchesComplexType castorBranches;
		try
		{
			castorBranches = file.unmarshal(BranchesComplexType.class);
		}
		catch(Exception e)
		{
			log.error("Config.Error:%s%n%s", e, file);
			return;
		}

		final GeoDatum geoDatum = GeoDatum.get(castorBranches.getGeoDatum());
		assert geoDatum != null;
		ObjectArrayUtils.forEach(castorBranches.getBranch(), castorBranch -> {
			final BranchComplexType castorBranch1 = (BranchComplexType) castorBranch;
			try
			{
				final Branch branch = Branch.getBranchFromCastor(castorBranch1, geoDatum, file);
				final Location location = regionLocations.get(branch.getId());
				if(location == null)
				{
					log.error("Config.Error: Branch id should equal an existing location id %s%n%s",
						branch.getId(), file);
					return;
				}
				// The first branch attached to a location is kept; a later one is logged with both
				// config files and ignored.
				if(location.getBranch() != null)
				{
					log.error("Config.Error: Duplicate branch for %s%n%s%n%s",
						branch.getId(), file, location.getBranch().getConfigFile());
					return;
				}
				location.initBranch(branch);
			}
			catch(Exception e)
			{
				log.error("Config.Error: branch id %s %s%n%s", castorBranch1.getId(), e, file);
			}
		});
	}
}
