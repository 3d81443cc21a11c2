package nl.ixvodex.webservice.fewspiservicerest.weboc;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.system.ConfigType;

/**
 * The static resources that the web operator client reads through the PI REST service: the files
 * of the configuration's WebResourceFiles folder, by their path relative to that folder.
 */
public final class WebOperatorClientResourcesUtils {

	private WebOperatorClientResourcesUtils() {
	}

	/**
	 * The file with the relative path, with the media type its name tells (octet stream when
	 * unknown); 404 when there is no such file in the folder (a path that leaves the folder
	 * included) or when the configuration is kept in the database tables rather than in a folder.
	 */
	public static Response getStaticFile(String path, DataStore dataStore) throws IOException {
		File configDir = dataStore.getConfigDir();
		if (configDir == null) {
			return Response.status(Response.Status.NOT_FOUND).type(MediaType.TEXT_PLAIN)
					.entity("Resource " + path + " not found: the configuration is not kept in a folder").build();
		}
		File folder = new File(configDir, ConfigType.WEB_RESOURCE.getDirName()).getCanonicalFile();
		File file = new File(folder, path).getCanonicalFile();
		if (!file.toPath().startsWith(folder.toPath()) || !file.isFile()) {
			return Response.status(Response.Status.NOT_FOUND).type(MediaType.TEXT_PLAIN)
					.entity("Resource " + path + " not found").build();
		}
		String mediaType = URLConnection.guessContentTypeFromName(file.getName());
		return Response.ok(Files.readAllBytes(file.toPath()), mediaType == null ? MediaType.APPLICATION_OCTET_STREAM : mediaType).build();
	}
}
