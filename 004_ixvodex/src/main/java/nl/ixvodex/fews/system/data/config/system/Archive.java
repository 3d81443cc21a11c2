/*
 * Holds the connection settings of one external archive, derived from a catalogue URL. The
 * constructor cuts a base server URL from the catalogue URL and fills in default file server,
 * OpenDAP and search URLs for any that are null. The three time-series queries are handed to the
 * seamless integration filter given at construction. NONE is an empty sentinel recognised only by
 * identity through isNone.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.regex.Pattern;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.None;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class Archive implements None {
	public static final Archive NONE = new Archive();
	private static final Pattern CATALOGUE_PATTERN = Pattern.compile("/catalogue", Pattern.LITERAL);

	private String catalogueUrl = null;
	private String fileServerUrl = null;

	private final String openDAPUrl;
	private String dataFolder = null;
	private String baseUrlServer = null;
	private boolean createFewsConfigFromArchive = false;
	private String elasticSearchURL = null;
	private int maxConnectionRetryCount = -1;
	private boolean seamlessIntegrationIsOptional = false;
	private boolean webServiceAlwaysImportsDataFromArchive = false;

	private ExternalStorageSeamlessIntegrationFilter seamlessIntegrationFilter;

	/**
	 * Used only for NONE: every field keeps its default and the seamless integration filter stays
	 * null.
	 */
	private Archive() {
		openDAPUrl = null;
	}

	public String getOpenDAPUrl() {
		return openDAPUrl;
	}

	/**
	 * catalogueUrl must be non-null, because indexOf is called on it directly; a catalogue URL
	 * that is not a valid URL makes new URL throw MalformedURLException, which propagates to the
	 * caller.
	 */
	public Archive(String catalogueUrl, String fileServerUrl, String openDapUrl, String elasticSearchURL, boolean createFewsConfigFromArchive, boolean webServiceAlwaysImportsDataFromArchive, int maxConnectionRetryCount,boolean seamlessIntegrationIsOptional, ExternalStorageSeamlessIntegrationFilter seamlessIntegrationFilter) throws DataStoreException, MalformedURLException {
		this.catalogueUrl = catalogueUrl;
		this.seamlessIntegrationFilter = seamlessIntegrationFilter;
		this.seamlessIntegrationIsOptional = seamlessIntegrationIsOptional;
		this.webServiceAlwaysImportsDataFromArchive = webServiceAlwaysImportsDataFromArchive;

		// The first marker is tried before "catalogue", so it decides the cut point even when
		// "catalogue" occurs earlier in the URL.
		int indexOf = catalogueUrl.indexOf("deltares-archive-server") ;
		if(indexOf == -1){
			indexOf = catalogueUrl.indexOf("catalogue");
		}

		if(indexOf == -1){
			throw new DataStoreException("The defined URL should always be a valid URL for a FEWS Archive. A valid URL for a FEWS archive should always contain deltares-archive-server. The configured URL " + catalogueUrl + " is therefore not a valid URL");
		}

		this.baseUrlServer = catalogueUrl.substring(0, indexOf);
		if (fileServerUrl == null)
			this.fileServerUrl = baseUrlServer + "thredds/fileServer/data";
		else
			this.fileServerUrl = fileServerUrl;

		// Must run after fileServerUrl is assigned, because the default reads this.fileServerUrl;
		// the supplier is evaluated only when openDapUrl is null.
		this.openDAPUrl = Objects.requireNonNullElseGet(openDapUrl, () -> this.fileServerUrl);

		if (elasticSearchURL != null){
			this.elasticSearchURL = elasticSearchURL;
		} else {
			this.elasticSearchURL = "http://" + new URL(this.catalogueUrl).getHost() + ":9200";
		}

		this.createFewsConfigFromArchive = createFewsConfigFromArchive;
		this.maxConnectionRetryCount = maxConnectionRetryCount;
	}

	/**
	 * This and the two methods below delegate to the seamless integration filter, passing the
	 * region configuration along.
	 */
	public boolean containsTimeSeries(TimeSeriesSet set, RegionConfig regionConfig){
		return this.seamlessIntegrationFilter.containsTimeSeries(set, regionConfig);
	}

	public TimeSeriesArrays<FewsTimeSeriesHeader> findSuitableArrays(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, RegionConfig regionConfig){
		return this.seamlessIntegrationFilter.findSuitableTimeSeriesArrays(arrays, regionConfig);
	}

	public FewsTimeSeriesHeaders findSuitableHeaders(FewsTimeSeriesHeaders headers, RegionConfig regionConfig){
		return this.seamlessIntegrationFilter.getSuitableHeaders(headers, regionConfig);
	}

	public int getMaxConnectionRetryCount() {
		return maxConnectionRetryCount;
	}

	public String getBaseUrlServer() {
		return baseUrlServer;
	}

	public boolean isCreateFewsConfigFromArchive() {
		return createFewsConfigFromArchive;
	}

	/**
	 * Not set by the constructor, so it stays null unless set after construction.
	 */
	public void setDataFolder(String dataFolder) {
		this.dataFolder = dataFolder;
	}

	public String getDataFolder() {
		return dataFolder;
	}

	public String getElasticSearchURL() {
		return elasticSearchURL;
	}

	public String getFileServerURL() {
		return this.fileServerUrl;
	}

	public boolean isSeamlessIntegrationIsOptional() {
		return seamlessIntegrationIsOptional;
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}

	public boolean isWebServiceAlwaysImportsDataFromArchive() {
		return this.webServiceAlwaysImportsDataFromArchive;
	}
}
