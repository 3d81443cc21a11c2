/*
 * Loads unit-conversions descriptors from the region config file into an id-keyed LinkedHashMap,
 * so iteration follows file order. create unmarshals the file and converts each entry with
 * UnitConversionsDescriptor.createFromCastor. It logs and drops entries that throw or repeat an
 * id, then passes only the accepted ones to the private constructor. A missing or unreadable file
 * returns the shared empty NONE. get, iterator and size then read the map, which nothing changes
 * after construction.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType;
import nl.ixvodex.fews.castor.UnitConversionsDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public final class UnitConversionsDescriptors {

	private static final Logger log = Logger.getLogger(UnitConversionsDescriptors.class);

	public static final UnitConversionsDescriptors NONE = new UnitConversionsDescriptors();

	static UnitConversionsDescriptors create(ConfigFileSelection<RegionConfigType> configFiles) {
		if (configFiles == null) throw new IllegalArgumentException("configFiles == null");

		final ConfigFile configFile = configFiles.get(RegionConfigType.UNIT_CONVERSIONS_DESCRIPTORS);
		if (configFile == null) return NONE;

		final UnitConversionsDescriptorsComplexType castor;
		try {
            castor = configFile.unmarshal(UnitConversionsDescriptorsComplexType.class);
		} catch (Exception e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return NONE;
		}

		// Sized for every entry in the file; j is the write position and ends as the number of
		// accepted descriptors.
		final UnitConversionsDescriptor[] unitConversionsDescriptors = new UnitConversionsDescriptor[castor.getUnitConversionsDescriptorCount()];
		final Set<String> set = new HashSet<String>(unitConversionsDescriptors.length);
		int j = 0;
		for (int i = 0, n = castor.getUnitConversionsDescriptorCount(); i < n; i++) {
			final UnitConversionsDescriptorComplexType descriptorComplexType = castor.getUnitConversionsDescriptor(i);
			try {
                final UnitConversionsDescriptor descriptor = UnitConversionsDescriptor.createFromCastor(descriptorComplexType);
                // A false result from set.add means an earlier entry already used this id;
                // throwing sends the duplicate to the same log-and-skip path as a conversion
                // failure.
                boolean successful = set.add(descriptor.getId());
				if (!successful) throw new Exception("duplicate unit conversions id ");
				unitConversionsDescriptors[j++] = descriptor;
			} catch (Exception e) {
				log.error("Config.Error: unit conversion id " + descriptorComplexType.getId() + ' '
					+ ExceptionUtils.getMessage(e) + '\n'
					+ configFile, e);
			}
		}
		// Example: 3 entries where the second is a duplicate leave j = 2, so the array is resized
		// to length 2; otherwise the null in the last slot would fail at getId in the constructor.
		if (unitConversionsDescriptors.length != j) {
			return new UnitConversionsDescriptors((UnitConversionsDescriptor[]) ObjectArrayUtils.resize(unitConversionsDescriptors, j));
		} else {
			return new UnitConversionsDescriptors(unitConversionsDescriptors);
		}
	}

	private final Map<String, UnitConversionsDescriptor> map = new LinkedHashMap<String, UnitConversionsDescriptor>();

	private UnitConversionsDescriptors(UnitConversionsDescriptor[] unitConversionsDescriptors) {
		if (unitConversionsDescriptors == null) throw new NullPointerException("argument unitConversionsDescriptors");
		for (UnitConversionsDescriptor unitConversionsDescriptor : unitConversionsDescriptors) {
			map.put(unitConversionsDescriptor.getId(), unitConversionsDescriptor);
		}
	}

	private UnitConversionsDescriptors() {
	}

	public UnitConversionsDescriptor get(String id) {
		if (id == null) throw new NullPointerException("argument id");
		// When nothing was loaded, every id still gets a descriptor built from the empty string
		// and the id, while a non-empty map returns null for unknown ids.
		if (map.isEmpty()) return new UnitConversionsDescriptor("", id, id);
		return map.get(id);
	}

    public Iterator<UnitConversionsDescriptor> iterator()
    {
        // Iterates the accepted descriptors in the order they appeared in the file; for NONE it
        // yields nothing.
        return map.values().iterator();
    }

	public int size() {
		return map.size();
	}

	public String toString() {
		// NONE is recognised by reference, so an instance built from a file with no valid entries
		// prints "size=0" instead.
		if (this == NONE) return "NONE";
		return "size=" + size();
	}
}
