package nl.ixvodex.webservice.common.utils;

import jakarta.servlet.ServletContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiVersionData;

/**
 * What the web services read from their web application: the version of its manifest
 * (META-INF/MANIFEST.MF) and its OpenAPI specifications.
 */
public final class WebserviceRequestUtils {

	private static final String MANIFEST = "/META-INF/MANIFEST.MF";

	private WebserviceRequestUtils() {
	}

	/**
	 * The version line of the web application's manifest, as the master controller writes its
	 * version: "version: 2026.01, build: 1234, January 5, 2026, type: release"; empty when the web
	 * application has no manifest.
	 */
	public static String getVersionInfo(ServletContext context) throws IOException {
		XManifest manifest = getManifest(context);
		if (manifest == null) return "";
		FastDateFormat df = FastDateFormat.getInstance("MMMM d, yyyy", TimeZoneUtils.GMT, Locale.US, null);
		return "version: " + manifest.getImplementationVersion() +
				", build: " + manifest.getBuildNumber() +
				", " + df.format(manifest.getBuildTime()) +
				", type: " + manifest.getBuildType();
	}

	/**
	 * The version data of the web application's manifest; an empty manifest (no version, build 0)
	 * when it has none.
	 */
	public static PiVersionData getVersionData(ServletContext context) throws IOException {
		XManifest manifest = getManifest(context);
		if (manifest == null) manifest = new XManifest(new Manifest());
		return new PiVersionData(manifest.getImplementationVersion(), manifest.getBuildType(), manifest.getBuildNumber(), manifest.getBuildTime());
	}

	/**
	 * The OpenAPI specifications of the web application (its files named *-oas3.json), by file
	 * name; empty when it has none.
	 */
	public static Map<String, String> getOpenApiSpecifications(ServletContext context) throws IOException {
		Map<String, String> res = new HashMap<>();
		addOpenApiSpecifications(context, "/", res);
		return res;
	}

	private static void addOpenApiSpecifications(ServletContext context, String dir, Map<String, String> res) throws IOException {
		Set<String> paths = context.getResourcePaths(dir);
		if (paths == null) return;
		for (String path : paths) {
			if (path.endsWith("/")) {
				addOpenApiSpecifications(context, path, res);
				continue;
			}
			if (!path.endsWith("-oas3.json")) continue;
			try (InputStream inputStream = context.getResourceAsStream(path)) {
				if (inputStream == null) continue;
				res.put(path.substring(path.lastIndexOf('/') + 1), new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
	}

	private static XManifest getManifest(ServletContext context) throws IOException {
		try (InputStream inputStream = context.getResourceAsStream(MANIFEST)) {
			if (inputStream == null) return null;
			return new XManifest(new Manifest(inputStream));
		}
	}
}
