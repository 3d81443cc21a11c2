package nl.ixvodex.webservice.fewspiservicerest.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;

import nl.ixvodex.webservice.common.ValidationErrors;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveAttribute;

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

	/**
	 * The archive attributes a request filters by: each request parameter attribute(NAME)=VALUE
	 * (repeatable) gives the attribute NAME with VALUE, in the order of the request. A parameter
	 * that starts with "attribute(" but has no name or no closing parenthesis is an error.
	 */
	public static List<ArchiveAttribute> extractArchiveAttributesFromRequest(HttpServletRequest request) throws ValidationErrors {
		List<ArchiveAttribute> res = new ArrayList<>();
		ValidationErrors errors = new ValidationErrors();
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements(); ) {
			String parameter = names.nextElement();
			if (!parameter.startsWith("attribute(")) continue;
			if (!parameter.endsWith(")") || parameter.length() == "attribute()".length()) {
				errors.add("Invalid archive attribute parameter " + parameter + ", use attribute(name)=value");
				continue;
			}
			String name = parameter.substring("attribute(".length(), parameter.length() - 1);
			for (String value : request.getParameterValues(parameter)) {
				res.add(new ArchiveAttribute(name, value));
			}
		}
		if (errors.containsErrors()) throw errors;
		return res;
	}

	/**
	 * The task properties a request passes in its URL: each request parameter property(NAME)=VALUE
	 * is added to the builder as the string property NAME. A parameter that starts with "property("
	 * but has no name or no closing parenthesis is an error.
	 */
	public static nl.ixvodex.util.Properties.Builder getPropertiesFromRequest(HttpServletRequest request, nl.ixvodex.util.Properties.Builder builder) throws ValidationErrors {
		ValidationErrors errors = new ValidationErrors();
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements(); ) {
			String parameter = names.nextElement();
			if (!parameter.startsWith("property(")) continue;
			if (!parameter.endsWith(")") || parameter.length() == "property()".length()) {
				errors.add("Invalid property parameter " + parameter + ", use property(name)=value");
				continue;
			}
			String name = parameter.substring("property(".length(), parameter.length() - 1);
			for (String value : request.getParameterValues(parameter)) builder.addString(name, value);
		}
		if (errors.containsErrors()) throw errors;
		return builder;
	}
}
