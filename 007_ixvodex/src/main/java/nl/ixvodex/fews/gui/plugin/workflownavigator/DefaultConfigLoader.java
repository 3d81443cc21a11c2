/*
 * Supplies navigator information for workflow plugin classes that ConfigFileParserFactory does not
 * parse, working from the class alone. load sets the navigator object type from the class name;
 * for the threshold event crossing module it also takes the thresholds value sets file from the
 * active region config files and marks the loader invalid if that file reports a validation error.
 * The list getters always return new empty lists, so only the type, validity and config file come
 * from load. The object starts valid with UNKNOWN type and no file, and an unrecognised class
 * leaves it invalid.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.compact.DeprecatedCompactCacheFiles;
import nl.ixvodex.fews.system.plugin.purge.DeprecatedMarkedRecordManager;
import nl.ixvodex.fews.system.plugin.rdbmsexport.RdbmsExport;
import nl.ixvodex.fews.system.plugin.threshold.ThresholdEventCrossingModule;
import nl.ixvodex.fews.system.plugin.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUpdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultConfigLoader implements ConfigLoader
{
	private static final Logger log = LogManager.getLogger();

	private final ConfigFileSelection<RegionConfigType> activeRegionConfigFiles;
	/**
	 * Starts true and is only ever set to false, either by invalidate, by an unsupported class, or
	 * by a validation error on the config file.
	 */
	private boolean valid = true;
	private NavigatorObjectType type=NavigatorObjectType.UNKNOWN;
	/**
	 * Stays null for every class except the threshold event crossing module.
	 */
	private ConfigFile configFile=null;


	/**
	 * The selection must be non-null; it is only read, when load looks up the thresholds value
	 * sets file.
	 */
	public DefaultConfigLoader(ConfigFileSelection<RegionConfigType> activeRegionConfigFiles)
	{
		if ( activeRegionConfigFiles == null )
		{
			throw new IllegalArgumentException("regionConfig == null");
		}
		this.activeRegionConfigFiles = activeRegionConfigFiles;
	}



	@Override
	public void load(Class<? extends WorkflowPlugin> clz)
	{
		if ( clz == null )
		{
			throw new IllegalArgumentException("clz == null");
		}
		String className = clz.getName();
		//Only the threshold event crossing module takes a config file from the region config
		if (className.equals(ThresholdEventCrossingModule.class.getName()))
		{
			type=NavigatorObjectType.THRESHOLD_EVENT_CROSSING;
			// This lookup can return null, in which case the validation check below is skipped and
			// the loader stays valid with no file.
			configFile = activeRegionConfigFiles.get(RegionConfigType.THRESHOLDS_VALUE_SETS);
		}
		else if (className.equals(DeprecatedMarkedRecordManager.class.getName()))
		{
			type=NavigatorObjectType.DEPRECATED_MARKED_RECORD_MANAGER;
		}
		else if (className.equals(RdbmsExport.class.getName()))
		{
			type=NavigatorObjectType.RDBMS_EXPORT;
		}
		else if (className.equals(TimeSeriesStatusSnapshotUpdate.class.getName()))
		{
			type=NavigatorObjectType.TIME_SERIES_STATUS_SNAPSHOT_UPDATE;
		}
		else if (className.equals(DeprecatedCompactCacheFiles.class.getName()))
		{
			type=NavigatorObjectType.DEPRECATED_COMPACT_CACHE_FILES;
		}
		else
		{
			log.error("Loading info for " + className + "  not supported  ! ");
			valid = false;
		}
		// The validation check runs only when a file was found, because loadValidationErrors reads
		// from configFile without a null check.
		if (configFile !=null) loadValidationErrors();
	}


	public void invalidate()
	{
		valid = false;
	}



	public ConfigFile getConfigFile()
	{
		return this.configFile;
	}


	/**
	 * This getter and the five below it return a new empty list on each call, so a caller may
	 * change the list without affecting this loader.
	 */
	public ArrayList<String> getImportIdMaps()
	{
		return new ArrayList<String>(0);
	}


	public ArrayList<String> getImportUnitConversions()
	{
		return new ArrayList<String>(0);
	}


	public ArrayList<String> getExportIdMaps()
	{
		return new ArrayList<String>(0);
	}


	public ArrayList<String> getExportUnitConversions()
	{
		return new ArrayList<String>(0);
	}


	public ArrayList<ModuleProcess> getModuleProcesses()
	{
		return new ArrayList<ModuleProcess>(0);
	}


	public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets()
	{
		return new ArrayList<NavigatorTimeSeriesSet>(0);
	}


	public NavigatorObjectType getType()
	{
		return type;
	}


	public boolean isValid()
	{
		return valid;
	}


	private void loadValidationErrors()
	{
		String configFileValidationError = configFile.getValidationError();
		// A null or empty validation error counts as none; any other text is logged and makes the
		// loader invalid.
		if (configFileValidationError != null && configFileValidationError.length() > 0)
		{
			log.error(configFileValidationError);
			valid = false;
		}
	}

}
