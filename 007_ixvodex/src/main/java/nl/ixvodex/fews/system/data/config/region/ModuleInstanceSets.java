/*
 * Loads the module instance sets of a region from every MODULE_INSTANCE_SETS config file and keeps
 * them in a map keyed by set id for lookup with get. create skips a file that can't be
 * unmarshalled, and skips a set that fails to build, returns null or has a duplicate id. Every
 * failure except a null result is logged. NONE is an empty instance that reports a memory size of
 * 0.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ModuleInstanceSetComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceSetsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleInstanceSets implements CollectionMemorySizeProvider {
	public static final Clasz<ModuleInstanceSets> clasz = Clasz.get(ModuleInstanceSets.class);

	private static final Logger log  =LogManager.getLogger();
	public static final ModuleInstanceSets NONE = new ModuleInstanceSets();

	/**
	 * A LinkedHashMap, so iteration follows the order in which the sets were read from config.
	 */
	private final Map<String, ModuleInstanceSet> map;

	/**
	 * Both arguments must be non-null. The result holds only the sets that were built successfully
	 * and were not duplicates.
	 */
	static ModuleInstanceSets create(final ConfigFileSelection<RegionConfigType> configFileSelection, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors){
		Arguments.require.notNull(configFileSelection).notNull(regionModuleInstanceDescriptors);
		final ConfigFile[] moduleInstanceSetConfigFiles = configFileSelection.getAll(RegionConfigType.MODULE_INSTANCE_SETS);

		int size = 0;
		ModuleInstanceSet[] moduleInstanceSets = ModuleInstanceSet.clasz.emptyArray();
		HashMap<String, ModuleInstanceSet> map = new HashMap<>();

		// Passed to checkInterrupted and replaced by its result on each call, once per file and
		// once per set.
		long timeMillis = Long.MIN_VALUE;
		for (ConfigFile moduleInstanceSetConfigFile : moduleInstanceSetConfigFiles) {
			timeMillis = ThreadUtils.checkInterrupted(timeMillis);
			ModuleInstanceSetsComplexType moduleInstanceSetsComplexType;
			try {
				moduleInstanceSetsComplexType = moduleInstanceSetConfigFile.unmarshal(ModuleInstanceSetsComplexType.class);
			} catch (Exception e) {
				log.error("Config.Error:"+ e.getMessage(), e);
				// A file that fails to unmarshal is skipped completely; the remaining files are
				// still read.
				continue;
			}
			// Grows the array by this file's set count; size counts the slots that are filled.
			moduleInstanceSets = ModuleInstanceSet.clasz.ensureCapacity(moduleInstanceSets, size, size + moduleInstanceSetsComplexType.getModuleInstanceSetCount());
			int nModuleInstanceSets = moduleInstanceSetsComplexType.getModuleInstanceSetCount();
			for (int i = 0; i < nModuleInstanceSets; ++i) {
				timeMillis = ThreadUtils.checkInterrupted(timeMillis);

				ModuleInstanceSetComplexType moduleInstanceSetFromCastor = moduleInstanceSetsComplexType.getModuleInstanceSet(i);
				try {
					ModuleInstanceSet moduleInstanceSet = ModuleInstanceSet.createModuleInstanceSetFromCastor(moduleInstanceSetFromCastor, regionModuleInstanceDescriptors, moduleInstanceSetConfigFile);
					// A null set is skipped without logging.
					if(moduleInstanceSet==null) continue;
					// Runs before the array store, so if it throws DuplicateException the set is
					// not stored and size is not incremented.
					CollectionUtils.extend(map, moduleInstanceSet.getId(),moduleInstanceSet);
					moduleInstanceSets[size++] = moduleInstanceSet;
				} catch (DuplicateException e) {
					log.error("Config.Error: duplicate module instance set id:"+moduleInstanceSetFromCastor.getId());
				} catch (Exception e) {
					log.error("Config.Error: module instance set id "+moduleInstanceSetFromCastor.getId()+ " "+ ExceptionUtils.getMessage(e) + "\n"+ moduleInstanceSetConfigFile,e);
				}
			}
		}

		// Trims the array to the sets actually kept.
		moduleInstanceSets = ModuleInstanceSet.clasz.resizeArray(moduleInstanceSets, size);

		return new ModuleInstanceSets(moduleInstanceSets);
	}



	// constructors
	private ModuleInstanceSets() {
		this.map = new LinkedHashMap<String, ModuleInstanceSet>(0);
	}

	/**
	 * Rebuilds the map in array order; every id is already unique because create checked
	 * duplicates.
	 */
	private ModuleInstanceSets(ModuleInstanceSet[] moduleInstanceSets) {
		Arguments.require.notNull(moduleInstanceSets);
		this.map = new LinkedHashMap<String, ModuleInstanceSet>(moduleInstanceSets.length);
		for (ModuleInstanceSet moduleInstanceSet : moduleInstanceSets) {
			CollectionUtils.extend(this.map, moduleInstanceSet.getId(),  moduleInstanceSet);
		}
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public int getMaxElementsPerBucket() {
		return -1;
	}

	/**
	 * Returns null for an unknown id; a null id is rejected.
	 */
	public ModuleInstanceSet get(String moduleId) {
		Arguments.require.notNull(moduleId);
		return map.get(moduleId);
	}

	@Override
	public String toString() {
		return this == NONE ? "NONE" : "size=" + size();
	}

	@Override
	public long getMemorySize() {
		// NONE reports 0. Otherwise the total is this object, the map shell, and the size of each
		// set.
		if (this == NONE) return 0;

		long size = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(map);
		for (ModuleInstanceSet moduleInstanceSet : map.values()) {
			size += moduleInstanceSet.getMemorySize();
		}
		return size;
	}
}
