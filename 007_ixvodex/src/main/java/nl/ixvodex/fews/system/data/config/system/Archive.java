/*
 * Holds archive server settings. The public constructor derives a base server URL from the
 * catalogue URL and, when no file server URL is given, builds one from that base. NONE is a
 * placeholder whose fields are all null or false. After construction, only the data folder can be
 * changed.
 */
package nl.ixvodex.fews.system.data.config.system;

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

    private Archive(){
        //NO-OP
    }

    public Archive(String catalogueUrl, String fileServerUrl, boolean createFewsConfigFromArchive) throws DataStoreException {
        this.catalogueUrl = catalogueUrl;

        //the catalogueUrl has to contain either deltares-archive-server or catalogue
        int catalogueIndex = this.catalogueUrl.indexOf("deltares-archive-server");
        if  (catalogueIndex == -1) {
            catalogueIndex = this.catalogueUrl.indexOf("catalogue");
        }
        if (catalogueIndex == -1) {
            throw new DataStoreException("The defined URL should always be a valid URL for a FEWS Archive. " +
                "A valid URL for a FEWS archive should always contain deltares-archive-server. " +
                "The configured URL " + catalogueUrl + " is therefore not a valid URL");
        }
        // The base is everything before the matched text. For example, if "catalogue" starts at
        // index 20, the base is the first 20 characters, so it keeps the slash just before the
        // match.
        this.baseUrlServer = this.catalogueUrl.substring(0, catalogueIndex);
        if (fileServerUrl == null) {
            //derive the file server url from the base url of the server
            this.fileServerUrl = baseUrlServer + "thredds/fileServer/data";
        }
        else {
            this.fileServerUrl = fileServerUrl;
        }
        this.createFewsConfigFromArchive = createFewsConfigFromArchive;
    }

    public String getBaseUrlServer() {
        return baseUrlServer;
    }

    public boolean isCreateFewsConfigFromArchive() {
        return createFewsConfigFromArchive;
    }

    public void setDataFolder(String dataFolder){
        this.dataFolder = dataFolder;
    }

    public String getDataFolder()  {
        return dataFolder;
    }

    public String getCatalogueUrl() {
        return catalogueUrl;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }
}
