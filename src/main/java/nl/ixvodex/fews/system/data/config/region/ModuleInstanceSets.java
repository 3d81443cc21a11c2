/*
 * Indexes module instance sets by id, keeping configuration order. The factory builds each set
 * from its castor element and logs any set that fails. A failing set includes one whose id is
 * already taken, and it is left out without stopping the rest. Lookup is by id through the map.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ModuleInstanceSetComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceSetsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ModuleInstanceSets {

	private static final Logger log = Logger.getLogger(ModuleInstanceSets.class);

	/**
	 * A LinkedHashMap, so iteration follows the order the sets were given in.
	 */
	private final Map<String, ModuleInstanceSet> map; // 0 or more items

	/**
	 * Any exception from building a set, including ValidationException, is logged with that set's
	 * id and the set is skipped. For a repeated id the first set wins and the later one is
	 * reported.
	 */
	public static ModuleInstanceSets createModuleInstanceSets(final ModuleInstanceSetsComplexType castor,
															  final ModuleInstanceDescriptors moduleInstanceDescriptors,
															  final ConfigFile configFile)
		throws ValidationException {

		final Set<String> set = new HashSet<String>(castor.getModuleInstanceSetCount());
		int j = 0;
		final ModuleInstanceSet[] moduleInstanceSets = new ModuleInstanceSet[castor.getModuleInstanceSetCount()];
		for (int i = 0, n = castor.getModuleInstanceSetCount(); i < n; i++) {
			final ModuleInstanceSetComplexType moduleInstanceSetComplexType = castor.getModuleInstanceSet(i);
			try {
				final ModuleInstanceSet moduleInstanceSet = ModuleInstanceSet.createModuleInstanceSetFromCastor(moduleInstanceSetComplexType, moduleInstanceDescriptors, configFile);
				boolean successful = set.add(moduleInstanceSet.getId());
				if (!successful) throw new Exception("Duplicate moduleInstanceSet id found");
				moduleInstanceSets[j++] = moduleInstanceSet;
			} catch (final Exception e) {
				log.error("Config.Error: module instance set id " + moduleInstanceSetComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
			}
		}
		// Trims the array to the j sets that succeeded before indexing them.
		return new ModuleInstanceSets(ObjectArrayUtils.resize(moduleInstanceSets, j));
	}

	/**
	 * An empty collection.
	 */
	public ModuleInstanceSets() {
		map = new LinkedHashMap<String, ModuleInstanceSet>(0);
	}

	/**
	 * Array order is kept. If two entries share an id, the later one replaces the earlier in the
	 * map.
	 */
	public ModuleInstanceSets(final ModuleInstanceSet[] moduleInstanceSets) {
		if (moduleInstanceSets == null) throw new NullPointerException("argument moduleInstanceSets");
		map = new LinkedHashMap<String, ModuleInstanceSet>(moduleInstanceSets.length);
		for (int i = 0; i < moduleInstanceSets.length; i++) {
			final ModuleInstanceSet moduleInstanceSet = moduleInstanceSets[i];
			map.put(moduleInstanceSet.getId(), moduleInstanceSet);
		}
	}

	public int size() {
		return map.size();
	}

	public ModuleInstanceSet get(final String moduleInstanceSetId) {
		// A null id throws NullPointerException rather than returning null; an unknown id returns
		// null.
		if (moduleInstanceSetId == null) throw new NullPointerException("argument moduleInstanceSetId");
		return map.get(moduleInstanceSetId);
	}

}
