package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The archive server that the region's Archives.xml names (the base URL of its web service, its
 * elastic search URL and its file server URL), as the web services use it. It connects through the
 * built catalogue archive server ({@link nl.ixvodex.archive.catalogue.ArchiveServer}): the archive's
 * name from its web service ("archive/name"), the archive configuration downloaded from it. One
 * instance per base URL; the headers provider (the OpenID Connect token of a request) is the one of
 * the last caller. Without a configured base URL (no archive) connecting fails with an IOException,
 * which the web service requests answer with their error.
 */
public final class ArchiveServer {
	private static final Logger log = LogManager.getLogger();
	private static final Map<String, ArchiveServer> SERVERS = new HashMap<>();

	private final String elasticSearchUrl;
	private final String baseUrlServer;
	private final String fileServerUrl;
	private final boolean externalNetcdfStorages;
	private volatile nl.ixvodex.archive.catalogue.ArchiveServer catalogueServer = null;
	private volatile HttpHeadersProvider httpHeadersProvider;

	private ArchiveServer(String elasticSearchUrl, String baseUrlServer, String fileServerUrl, boolean externalNetcdfStorages,
						  HttpHeadersProvider httpHeadersProvider) {
		this.elasticSearchUrl = elasticSearchUrl;
		this.baseUrlServer = baseUrlServer;
		this.fileServerUrl = fileServerUrl;
		this.externalNetcdfStorages = externalNetcdfStorages;
		this.httpHeadersProvider = httpHeadersProvider;
	}

	public static synchronized ArchiveServer getArchiveServer(String elasticSearchUrl, String baseUrlServer, String fileServerUrl,
															  boolean externalNetcdfStorages, HttpHeadersProvider httpHeadersProvider) throws IOException {
		String key = baseUrlServer + '|' + elasticSearchUrl + '|' + fileServerUrl + '|' + externalNetcdfStorages;
		ArchiveServer res = SERVERS.get(key);
		if (res == null) {
			res = new ArchiveServer(elasticSearchUrl, baseUrlServer, fileServerUrl, externalNetcdfStorages, httpHeadersProvider);
			SERVERS.put(key, res);
		}
		res.httpHeadersProvider = httpHeadersProvider == null ? HttpHeadersProvider.NONE : httpHeadersProvider;
		return res;
	}

	/**
	 * The name of the archive, asked from its web service. No archive configured or the server not
	 * reachable: IOException.
	 */
	public String tryToConnectToArchiveServer() throws IOException {
		if (baseUrlServer == null || baseUrlServer.isBlank() || baseUrlServer.startsWith("$")) {
			throw new IOException("No archive server configured: Archives.xml names no base URL of the archive server");
		}
		String name = getCatalogueServer().tryToGetArchiveNameFromServer();
		if (log.isDebugEnabled()) log.debug("Archive server " + baseUrlServer + ": " + name);
		return name;
	}

	/**
	 * The configuration of the connected archive (downloaded once from its web service), null when
	 * not connected or when the download fails.
	 */
	public ArchiveConfig getArchiveConfig() {
		if (catalogueServer == null) return null;
		return catalogueServer.getArchiveConfig();
	}

	/**
	 * The products metadata records of the area and sources (none: all), archived in the period,
	 * with a forecast time in the forecast period and the attribute values, at most maxCount. It
	 * connects first (no archive configured: IOException); once connected it ends in an IOException
	 * too: no catalogue client of the archive is implemented.
	 */
	public List<ProductsMetaDataRecord> getProductsMetaDataFromArchive(String areaId, Set<String> sourceIds, Period period, Period forecastPeriod,
																	   Map<String, String> attributes, int maxCount) throws IOException {
		String name = tryToConnectToArchiveServer();
		throw new IOException("The products of archive " + name + " can not be queried: this build has no catalogue client of the archive");
	}

	public String getBaseURLFileServer() {
		return fileServerUrl;
	}

	private synchronized nl.ixvodex.archive.catalogue.ArchiveServer getCatalogueServer() throws IOException {
		if (catalogueServer == null) {
			File workFolder = new File(System.getProperty("java.io.tmpdir"), "FewsArchiveServer");
			catalogueServer = new nl.ixvodex.archive.catalogue.ArchiveServer(elasticSearchUrl, workFolder, baseUrlServer, fileServerUrl);
		}
		return catalogueServer;
	}
}
