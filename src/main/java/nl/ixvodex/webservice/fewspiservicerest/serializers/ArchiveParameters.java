package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Collections;
import java.util.Map;

/**
 * The parameters of the archived data sets that match a request: id to name, in the archive's order.
 */
public class ArchiveParameters {

	private final Map<String, String> namesById;

	public ArchiveParameters(Map<String, String> namesById) {
		this.namesById = namesById;
	}

	public Map<String, String> getNamesById() {
		return Collections.unmodifiableMap(namesById);
	}
}
