/*
 * Serves the PI REST archive requests through a single shared path. Each public method passes the
 * region's data store and the HTTP headers provider to connect. connect builds an archive server
 * from the active Archives.xml and connects to it, returning the archive's name. notQueried then
 * turns that name into the IOException the method throws. The filter and period arguments of the
 * public methods are not read along this path.
 */
package nl.ixvodex.webservice.archive;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.util.Period;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveAttribute;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveAttributes;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveLocations;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveParameters;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveProduct;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ExternalNetcdfStorageForecast;

/**
 * The archive queries of the PI REST service. Each connects to the archive server of the region's
 * Archives.xml first: no archive configured or the server not reachable gives the IOException the
 * requests answer with their error. The archive's catalogue of data sets, attributes and products
 * is not queried (there is no catalogue client): once connected, a
 * query ends in an IOException that says so.
 */
public final class PiArchiveUtils {

	/**
	 * Only static methods, so no instances.
	 */
	private PiArchiveUtils() {
	}

	public static ArchiveAttributes getArchiveAttributes(DataStore dataStore, List<String> parameterIds, List<String> locationIds,
														 List<String> moduleInstanceIds, List<String> areaIds, List<String> sourceIds,
														 List<String> attributes, HttpHeadersProvider httpHeadersProvider) throws IOException {
		// connect runs first, as the argument, so a failed connection throws its own IOException
		// and notQueried is never reached. Only a successful connection gets to the not-queried
		// error.
		throw notQueried(connect(dataStore, httpHeadersProvider), "attributes");
	}

	public static ArchiveParameters getFilteredArchiveParameters(DataStore dataStore, List<String> locationIds, List<String> moduleInstanceIds,
																 List<String> areaIds, List<String> sourceIds, List<ArchiveAttribute> attributes,
																 HttpHeadersProvider httpHeadersProvider) throws IOException {
		throw notQueried(connect(dataStore, httpHeadersProvider), "parameters");
	}

	public static List<ExternalNetcdfStorageForecast> getExternalNetCdfStorageForecasts(DataStore dataStore, Period period, List<ArchiveAttribute> attributes,
																						 Set<String> requestedAttributes, int forecastCount,
																						 HttpHeadersProvider httpHeadersProvider) throws IOException {
		throw notQueried(connect(dataStore, httpHeadersProvider), "netcdf storage forecasts");
	}

	public static ArchiveLocations getArchiveLocations(DataStore dataStore, List<String> parameterIds, List<String> moduleInstanceIds,
													   List<String> areaIds, List<String> sourceIds, List<ArchiveAttribute> attributes, long configTime,
													   HttpHeadersProvider httpHeadersProvider) throws IOException {
		throw notQueried(connect(dataStore, httpHeadersProvider), "locations");
	}

	public static Set<String> getArchiveAttributeValues(DataStore dataStore, List<String> externalStorageIds, String attribute,
														HttpHeadersProvider httpHeadersProvider) throws IOException {
		// The attribute is put into the message text, so attribute "x" gives "values of attribute
		// x". A null attribute appears as "null".
		throw notQueried(connect(dataStore, httpHeadersProvider), "values of attribute " + attribute);
	}

	public static long getProductVersion(DataStore dataStore, long analysisTime, Map<String, String> attributes,
										 HttpHeadersProvider httpHeadersProvider) throws IOException {
		throw notQueried(connect(dataStore, httpHeadersProvider), "product versions");
	}

	public static List<ArchiveProduct> getArchiveProducts(DataStore dataStore, Set<String> versionKeys, Period forecastPeriod,
														  Map<String, String> attributes, HttpHeadersProvider httpHeadersProvider) throws IOException {
		throw notQueried(connect(dataStore, httpHeadersProvider), "products");
	}

	/**
	 * Reads the Archives settings on every call, so a configuration change takes effect at the
	 * next request. Nothing is cached between calls.
	 */
	private static String connect(DataStore dataStore, HttpHeadersProvider httpHeadersProvider) throws IOException {
		Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
		Archive archive = archives.getArchive();
		// Takes its arguments from the configured Archive, in the same order as the region
		// configuration synchronizer.
		ArchiveServer archiveServer = ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer(),
				archive.getFileServerURL(), archives.hasExternalNetcdfSorages(), httpHeadersProvider);
		// Any IOException raised while connecting propagates to the caller unchanged. The returned
		// name identifies the archive in the later error message.
		return archiveServer.tryToConnectToArchiveServer();
	}

	/**
	 * Returns the exception rather than throwing it, so each caller can write "throw
	 * notQueried(...)". The compiler then sees the method end without a return value.
	 */
	private static IOException notQueried(String archiveName, String what) {
		return new IOException("The " + what + " of archive " + archiveName + " can not be queried: this build has no catalogue client of the archive");
	}
}
