/*
 * Holds the connection settings of an archive server and derives missing ones from the catalogue
 * URL. The base URL is the catalogue URL cut just before the first marker found, and the default
 * file server and search URLs are built from it. NONE is a placeholder whose strings are all null
 * and whose retry count is -1.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import nl.ixvodex.fews.system.data.DataStoreException;

public final class Archive {

    public static final Archive NONE = new Archive();

    private static final Pattern CATALOGUE_PATTERN = Pattern.compile("/catalogue", Pattern.LITERAL);

    private String catalogueUrl = null;
    private String fileServerUrl = null;
    private String dataFolder = null;
    private String baseUrlServer = null;
    private boolean createFewsConfigFromArchive = false;
    private String elasticSearchURL = null;

    private int maxConnectionRetryCount = -1;

    private Archive() {
        // only to be used for Archive.NONE;
    }

    public Archive(String catalogueUrl, String fileServerUrl, String elasticSearchURL, boolean createFewsConfigFromArchive, int maxConnectionRetryCount) throws DataStoreException, MalformedURLException {
        this.catalogueUrl = catalogueUrl;
        // The server-name marker is searched for first, then 'catalogue'; a null catalogueUrl
        // throws NullPointerException here.
        int indexOf = catalogueUrl.indexOf("deltares-archive-server");
        if (indexOf == -1) {
            indexOf = catalogueUrl.indexOf("catalogue");
        }
        if (indexOf == -1) {
            throw new DataStoreException("The defined URL should always be a valid URL for a FEWS Archive. A valid URL for a FEWS archive should always contain deltares-archive-server. The configured URL " + catalogueUrl + " is therefore not a valid URL");
        }
        // Keeps everything before the marker: a URL of the form P + 'catalogue/...' gives base P,
        // and the default file server URL becomes P + 'thredds/fileServer/data'.
        baseUrlServer = catalogueUrl.substring(0, indexOf);
        if (fileServerUrl == null) {
            this.fileServerUrl = baseUrlServer + "thredds/fileServer/data";
        } else {
            this.fileServerUrl = fileServerUrl;
        }
        if (elasticSearchURL != null) {
            this.elasticSearchURL = elasticSearchURL;
        } else {
            // The default search URL uses the catalogue URL's host on port 9200; only this branch
            // parses the URL, so a MalformedURLException can arise only when no search URL was
            // given.
            this.elasticSearchURL = "http://" + new URL(this.catalogueUrl).getHost() + ":9200";
        }
        this.createFewsConfigFromArchive=createFewsConfigFromArchive;
        this.maxConnectionRetryCount = maxConnectionRetryCount;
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
        return fileServerUrl;
    }
}
