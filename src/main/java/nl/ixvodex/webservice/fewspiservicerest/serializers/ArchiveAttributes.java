package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The values that the archived data sets have for the requested attributes, per attribute name.
 */
public class ArchiveAttributes {

	private final Map<String, Set<String>> valuesByAttribute;

	public ArchiveAttributes(Map<String, Set<String>> valuesByAttribute) {
		this.valuesByAttribute = valuesByAttribute;
	}

	/**
	 * The values of all attributes together, sorted.
	 */
	public Set<String> getValues() {
		Set<String> res = new TreeSet<>();
		for (Set<String> values : valuesByAttribute.values()) res.addAll(values);
		return res;
	}

	public Map<String, Set<String>> getValuesByAttribute() {
		return Collections.unmodifiableMap(valuesByAttribute);
	}
}
