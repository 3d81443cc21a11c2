package nl.ixvodex.webservice.fewspiservicerest.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Request parameter handling of the PI REST service.
 */
public final class RequestUtils {

	private RequestUtils() {
	}

	/**
	 * A repeatable request parameter may also hold several values separated by commas
	 * (locationIds=A,B is locationIds=A&amp;locationIds=B): each collection is changed in place so
	 * that it holds the single values, trimmed, in order; empty values are dropped. Null
	 * collections are skipped.
	 */
	@SafeVarargs
	public static void splitRequestParametersByCommaDelimiter(Collection<String>... collections) {
		for (Collection<String> collection : collections) {
			if (collection == null || collection.isEmpty()) continue;
			List<String> values = new ArrayList<>(collection.size());
			for (String parameter : collection) {
				if (parameter == null) continue;
				for (String value : parameter.split(",")) {
					String trimmed = value.trim();
					if (!trimmed.isEmpty()) values.add(trimmed);
				}
			}
			collection.clear();
			collection.addAll(values);
		}
	}
}
