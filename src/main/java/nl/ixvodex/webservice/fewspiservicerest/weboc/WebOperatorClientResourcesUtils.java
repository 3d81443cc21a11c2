package nl.ixvodex.webservice.fewspiservicerest.weboc;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import nl.ixvodex.fews.system.data.DataStore;

/**
 * The static resources (WebResourceFiles of the configuration) that the web operator client reads
 * through the PI REST service. The configuration of this build keeps no web resource files
 * (ConfigType.WEB_RESOURCE has no storage), so every resource is not found (404).
 */
public final class WebOperatorClientResourcesUtils {

	private WebOperatorClientResourcesUtils() {
	}

	public static Response getStaticFile(String path, DataStore dataStore) {
		return Response.status(Response.Status.NOT_FOUND).type(MediaType.TEXT_PLAIN)
				.entity("Resource " + path + " not found: the configuration has no web resource files").build();
	}
}
