/*
 * Loads travel-times descriptors from the region config into an id-keyed map that keeps file
 * order, through the static create factory and the private constructors. create unmarshals the
 * file and converts each entry. It logs and skips any entry that fails or repeats an id, then
 * trims the array to the accepted count. A missing or unreadable file yields the shared empty NONE
 * instance, whose get answers any id with a new descriptor built from that id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.TravelTimesDescriptorComplexType;
import nl.ixvodex.fews.castor.TravelTimesDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

@Deprecated
public final class TravelTimesDescriptors {

	private static final Logger log = Logger.getLogger(TravelTimesDescriptors.class);

	public static final TravelTimesDescriptors NONE = new TravelTimesDescriptors();

	static TravelTimesDescriptors create(ConfigFileSelection<RegionConfigType> configFiles) {
		if (configFiles == null) throw new IllegalArgumentException("configFiles == null");

		final ConfigFile configFile = configFiles.get(RegionConfigType.TRAVEL_TIMES_DESCRIPTORS);
		if (configFile == null) return NONE;

		final TravelTimesDescriptorsComplexType castor;
		try {
			castor = configFile.unmarshal(TravelTimesDescriptorsComplexType.class);
		} catch (Exception e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return NONE;
		}

		// The array is sized for every entry in the file, while j counts only the entries accepted
		// so far.
		final TravelTimesDescriptor[] descriptors = new TravelTimesDescriptor[castor.getTravelTimesDescriptorCount()];
		final Set<String> set = new HashSet<String>(castor.getTravelTimesDescriptorCount());
		int j = 0;
		for (int i = 0, n = castor.getTravelTimesDescriptorCount(); i < n; i++) {
			final TravelTimesDescriptorComplexType descriptorComplexType = castor.getTravelTimesDescriptor(i);
			try {
				final TravelTimesDescriptor descriptor = TravelTimesDescriptor.createFromCastor(descriptorComplexType);
				// set.add returns false for a repeated id, so the later duplicate is logged and
				// dropped and the first occurrence stays.
				boolean successful = set.add(descriptor.getId());
				if (!successful) throw new Exception("duplicate travel times id");
				descriptors[j++] = descriptor;
			} catch (Exception e) {
				log.error("Config.Error: travel time id " + descriptorComplexType.getId() + ' '
					+ ExceptionUtils.getMessage(e) + '\n'
					+ configFile, e);
			}
		}
		// Example: 5 entries with one failing give j = 4, so the array is resized to 4; without
		// this the constructor would call getId on the trailing null slot.
		if (descriptors.length != j) {
			return new TravelTimesDescriptors((TravelTimesDescriptor[]) ObjectArrayUtils.resize(descriptors, j));
		} else {
			return new TravelTimesDescriptors(descriptors);
		}
	}

	private final Map<String, TravelTimesDescriptor> map = new LinkedHashMap<String, TravelTimesDescriptor>();

	private TravelTimesDescriptors(TravelTimesDescriptor[] descriptors) {
		if (descriptors == null) throw new NullPointerException("argument descriptors");
		for (TravelTimesDescriptor descriptor : descriptors) {
			map.put(descriptor.getId(), descriptor);
		}
	}

	private TravelTimesDescriptors() {
	}

	@Deprecated
	public TravelTimesDescriptor get(String id) {
		if (id == null) throw new NullPointerException("argument id");
		// An empty map, as in NONE or a file with no valid entries, answers every id with a fresh
		// descriptor built from the id alone; otherwise an unknown id returns null.
		if (map.isEmpty()) return new TravelTimesDescriptor(id);
		return map.get(id);
	}
}
