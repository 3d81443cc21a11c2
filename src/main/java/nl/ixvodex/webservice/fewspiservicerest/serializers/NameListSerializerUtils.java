/*
 * Turns the id-to-name map of archive parameters or of archive locations into one plain-text body
 * and wraps it in an OK response of the NAME_LIST format. Both public methods feed the same
 * private builder.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Map;

import jakarta.ws.rs.core.Response;

import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;

/**
 * The NAME_LIST responses of the archive requests: the names, one per line (plain text).
 */
public final class NameListSerializerUtils {

	private NameListSerializerUtils() {
	}

	public static Response getArchiveParametersNameListResponse(ArchiveParameters archiveParameters) {
		return getNameListResponse(archiveParameters.getNamesById());
	}

	public static Response getArchiveLocationsNameListResponse(ArchiveLocations archiveLocations) {
		return getNameListResponse(archiveLocations.getNamesById());
	}

	private static Response getNameListResponse(Map<String, String> namesById) {
		StringBuilder builder = new StringBuilder();
		// Only the map's values are written, in its iteration order, each followed by a newline.
		// An empty map gives an empty body, and a name shared by several ids appears once per id.
		for (String name : namesById.values()) builder.append(name).append('\n');
		return WebserviceResponseUtils.getOkResponse(builder.toString(), DocumentFormat.NAME_LIST);
	}
}
