/*
 * Locates an archive netcdf file and passes it to a NetcdfArchiveFileImporter. It reads from the
 * local data folder when that is allowed and the file exists there; otherwise it reads the file
 * over the file server URL, using credentials taken from the HTTP headers provider.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.io.File;
import java.net.URL;

import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class OpenArchiveNetcdfFileImporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * When false, files are always fetched from the file server, even if a local copy exists.
     */
    private final boolean allowreadingFromFile;
    private final String dataFolder;
    private final String fileServerUrl;
    private final HttpHeadersProvider httpHeadersProvider;

    /**
     * Only the file server URL is required. The data folder and the headers provider may be null,
     * and both are checked where they are used.
     */
    public OpenArchiveNetcdfFileImporter(boolean allowreadingFromFile, String dataFolder, String fileServerURL, HttpHeadersProvider httpHeadersProvider) {
        Arguments.require.notNull(fileServerURL);
        this.allowreadingFromFile = allowreadingFromFile;
        this.dataFolder = dataFolder;
        this.fileServerUrl = fileServerURL;
        this.httpHeadersProvider = httpHeadersProvider;
    }

    public HttpHeadersProvider getHttpHeadersProvider() {
        return httpHeadersProvider;
    }

    public void importNetcdfFile(String relativePath, NetcdfArchiveFileImporter netcdfArchiveFileImporter, ValueType valueType) throws Exception {
        // File(String, String) accepts a null parent, so this line cannot fail; the null check
        // below keeps a bare relative path from being read.
        File file = new File(dataFolder, relativePath);
        // The local path reads the file over Period.ANY_TIME and does not use valueType; only the
        // URL path passes the value type on.
        if (allowreadingFromFile && dataFolder != null && file.exists()) {
            if (log.isDebugEnabled()) log.debug("Importing data from archive from file:" + file.getAbsolutePath());
            //file exists, import the timeseries directly from the file
            netcdfArchiveFileImporter.importNetcdfFile(file, Period.ANY_TIME);
        } else {
            //read the netcdf file from the file server url
            String username = null;
            String password = null;
            // When the provider gives no credentials, username and password stay null and the
            // request is sent without them.
            Box<String, String> userNameAndPassword = ArchiveIntegrationUtil.getUserNameAndPassword(httpHeadersProvider);
            if (userNameAndPassword != null) {
                username = userNameAndPassword.getObject0();
                password = userNameAndPassword.getObject1();
            }
            readDataFromUrl(relativePath, netcdfArchiveFileImporter, valueType, username, password);
        }
    }

    /**
     * The URL is fileServerUrl, a slash and the relative path, with every backslash turned into a
     * forward slash. For example "a\b.nc" becomes "<fileServerUrl>/a/b.nc". The period from year
     * 1000 to year 3000 covers every time the importer could read.
     */
    private void readDataFromUrl(String relativePath, NetcdfArchiveFileImporter netcdfArchiveFileImporter, ValueType valueType, String username, String password) throws Exception {
        String netcdfFileUrl = fileServerUrl + "/" + relativePath;
        if (log.isDebugEnabled()) log.debug("Importing data from archive from URL:" + netcdfFileUrl);
        netcdfArchiveFileImporter.importNetcdfFile(new URL(netcdfFileUrl.replace('\\', '/')), valueType, new Period(DateUtils.YEAR1000, DateUtils.YEAR3000), username, password);
    }
}
