/*
 * Keeps a process-wide registry of location attribute definitions, which can be looked up by id or
 * by index in order of registration.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationAttributeDefs {
	private static final Map<String, LocationAttributeDef> MAP = new HashMap<String, LocationAttributeDef>();
	private static final ArrayList<LocationAttributeDef> LIST = new ArrayList<LocationAttributeDef>();

	private LocationAttributeDefs() {
	}

	public static boolean contains(String id) {
		return MAP.containsKey(id);
	}

	public static int size() {
		return MAP.size();
	}

	public static LocationAttributeDef get(int index) {
		return LIST.get(index);
	}

	public static LocationAttributeDef get(String id) {
		return MAP.get(id);
	}

	public static LocationAttributeDef addIfAbsent(String id, LocationAttributeDef.Type type) {
		LocationAttributeDef res = MAP.get(id);
		if (res != null) {
			// Re-registering an id with another type throws. Otherwise the existing definition is
			// returned.
			if (res.getType() != type) throw new IllegalStateException("Attribute " + id + " already assigned to " + res.getType());
			return res;
		}
		// The new definition's index is its position in LIST, which stays aligned with MAP.
		res = new LocationAttributeDef(id, LIST.size(), type);
		LIST.add(res);
		MAP.put(id, res);
		assert LIST.size() == MAP.size();
		return res;
	}
}
