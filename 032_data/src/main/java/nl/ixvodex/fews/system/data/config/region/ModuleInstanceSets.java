package nl.ixvodex.fews.system.data.config.region;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ModuleInstanceSetComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceSetsComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class ModuleInstanceSets implements CollectionMemorySizeProvider, None {
	public static final Clasz<ModuleInstanceSets> clasz = Clasz.get(ModuleInstanceSets.class);

	private static final Logger log = LogManager.getLogger();

	private final Map<String, ModuleInstanceSet> map;

	public static final ModuleInstanceSets NONE = new ModuleInstanceSets();

	static ModuleInstanceSets create(
		final ConfigFileSelection<Type.Regions> configFiles,
		final RegionModuleInstanceDescriptors moduleInstanceDescriptors
	) {
		Arguments.require.notNull(configFiles).notNull(moduleInstanceDescriptors);
		ConfigFile[] files = configFiles.getAll(RegionConfigType.MODULE_INSTANCE_SETS);
		int count = 0;
		ModuleInstanceSet[] array = ModuleInstanceSet.clasz.emptyArray();
		// used to detect duplicate ids across all config files
		Map<String, ModuleInstanceSet> moduleInstanceSets = new HashMap<String, ModuleInstanceSet>();

		for (ConfigFile file : files) {
			// Checked per file and per set so that a long load can be interrupted.
			ThreadUtils.checkInterrupted();
			ModuleInstanceSetsComplexType moduleInstanceSetsComplexType;
			try {
				moduleInstanceSetsComplexType = file.unmarshal(ModuleInstanceSetsComplexType.class);
			} catch (Exception e) {
				log.error("Config.Error:%s", e);
				// An unreadable file is logged and skipped; sets from the other files still load.
				continue;
			}
			// Capacity grows by this file's set count before the loop, so the writes below stay in
			// bounds; e.g. with 3 sets kept and 4 in this file, the array holds at least 7.
			array = ModuleInstanceSet.clasz.ensureCapacity(array, count, count + moduleInstanceSetsComplexType
				.getModuleInstanceSetCount());
			int moduleInstanceSetCount = moduleInstanceSetsComplexType.getModuleInstanceSetCount();
			for (int i = 0; i < moduleInstanceSetCount; i++) {
				ThreadUtils.checkInterrupted();
				ModuleInstanceSetComplexType moduleInstanceSetComplexType = moduleInstanceSetsComplexType
					.getModuleInstanceSet(i);
				try {
					ModuleInstanceSet stage = ModuleInstanceSet.createModuleInstanceSetFromCastor(
						moduleInstanceSetComplexType,
						moduleInstanceDescriptors,
						file);
					// A null result means no set is built for this entry; it is left out without
					// an error.
					if (stage != null) {
						// This call comes before the array write, so when it throws, the stage is
						// left out of the array and count does not advance.
						CollectionUtils.extend(moduleInstanceSets, stage.getId(), stage);

						array[count++] = stage;
					}
				} catch (DuplicateException e) {
					log.error("Config.Error: duplicate module instance set id:%s", moduleInstanceSetComplexType
						.getId());
				} catch (Exception e) {
					log.error("Config.Error: module instance set id %s %s%n%s",
						moduleInstanceSetComplexType.getId(),
						e,
						file);
				}
			}
		}
		// Trimming to count keeps unused trailing slots out of the constructor, which calls getId
		// on every element.
		return new ModuleInstanceSets(ModuleInstanceSet.clasz.resizeArray(array, count));
	}

	@NoneConstructor(ReferencesOtherNones.NO)
	private ModuleInstanceSets() {
		this.map = Collections.emptyMap();
	}

	private ModuleInstanceSets(
		final ModuleInstanceSet[] stages
	) {
		Arguments.require.notNull(stages);

		// Insertion order keeps the sets in the order they were read from the config files.
		map = new LinkedHashMap<String, ModuleInstanceSet>(stages.length);
		for (ModuleInstanceSet stage : stages) {
			CollectionUtils.extend(map, stage.getId(), stage);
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

	@Nullable
	public ModuleInstanceSet get(final String id) {
		Arguments.require.notNull(id);
		return map.get(id);
	}

	@Override
	public String toString() {
		if (this == NONE) {
			return "NONE";
		}
		return String.format("size=%d", size());
	}

	@Override
	public long getMemorySize() {
		// Counts a shared instance only once per measurement.
		if (MemorySizeUtils.isAlreadyCounted(this)) {
			return 0;
		}
		long size = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(map);
		for (ModuleInstanceSet moduleDescriptor : map.values()) {
			size += moduleDescriptor.getMemorySize();
		}
		return size;
	}

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
