/*
 * Holds the archive settings of a system configuration as one immutable value, with a shared empty
 * instance NONE. The public constructor derives the server base URL from the catalogue URL. It
 * uses that base to fill in the file-server and OpenDAP URLs when they are not given, while the
 * search URL falls back to the catalogue host. Time-series selection calls are passed on to the
 * seamless integration filter, and the nested record turns an optional parsed export element into
 * four flags.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ExportWithoutMetadaFileComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

@Immutable
public final class Archive implements None
{

    /**
     * Shared empty instance; isNone compares by identity, so only this object counts as none, even
     * if another instance holds equal values.
     */
    public static final Archive NONE = new Archive();
    private final String catalogueUrl;
    private final Set<String> areaLocationAttributeFunctions;
    private final String fileServerUrl;
    private final String openDAPUrl;
    private final String dataFolder;
    private final String baseUrlServer;
    private final boolean createFewsConfigFromArchive;
    private final String elasticSearchURL;
    private final int maxConnectionRetryCount;
    private final boolean seamlessIntegrationIsOptional;
    private final boolean webServiceAlwaysImportsDataFromArchive;
    private final boolean uploadEditedDataToOpenArchive;
    private final ExportWithoutMetadataFile exportWithoutMetadataFile;
    private final SeamlessIntegrationFilter seamlessIntegrationFilter;

    /**
     * Keyed by export folder type and filled only by the public constructor, which copies the
     * caller's entries so later changes to that map are not seen here; NONE leaves it empty.
     */
    private final EnumMap<CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes, String> customExportFolders = new EnumMap<>(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.class);

    /**
     * Builds the none value: strings and the filter are null, the retry count is -1, every flag is
     * false and the attribute-function set is empty.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private Archive()
    {
        this.areaLocationAttributeFunctions = Collections.emptySet();
        this.catalogueUrl = null;
        this.fileServerUrl = null;
        this.openDAPUrl = null;
        this.dataFolder = null;
        this.baseUrlServer = null;
        this.createFewsConfigFromArchive = false;
        this.elasticSearchURL = null;
        this.maxConnectionRetryCount = -1;
        this.seamlessIntegrationIsOptional = false;
        this.webServiceAlwaysImportsDataFromArchive = false;
        this.uploadEditedDataToOpenArchive = false;
        this.seamlessIntegrationFilter = null;
        this.exportWithoutMetadataFile = new ExportWithoutMetadataFile(false, false, false, false);
    }

    public Archive(String catalogueUrl, Set<String> areaLocationAttributeFunctions, String fileServerUrlOption, String openDAPUrlOption, String elasticSearchURL,
        boolean createFewsConfigFromArchive, boolean webServiceAlwaysImportsDataFromArchive, int maxConnectionRetryCount,
        EnumMap<CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes, String> customExportFolderMap, boolean seamlessIntegrationIsOptional, SeamlessIntegrationFilter seamlessIntegrationFilter,
        boolean uploadEditedDataToOpenArchive, String dataFolder, ConfigFile configFile, ExportWithoutMetadataFile exportWithoutMetadataFile) throws ConfigException
    {
        this.catalogueUrl = catalogueUrl;
        this.customExportFolders.putAll(customExportFolderMap);
        this.seamlessIntegrationFilter = seamlessIntegrationFilter;
        this.seamlessIntegrationIsOptional = seamlessIntegrationIsOptional;
        this.webServiceAlwaysImportsDataFromArchive = webServiceAlwaysImportsDataFromArchive;
        this.uploadEditedDataToOpenArchive = uploadEditedDataToOpenArchive;
        // The base URL is everything before the archive-server marker, or before the catalogue
        // marker when that is absent; catalogueUrl must be non-null, as indexOf is called on it
        // before any check.
        int indexOf = catalogueUrl.indexOf("deltares-archive-server");
        if (indexOf == -1)
        {
            // fall back to the catalogue path to determine the server base url
            indexOf = catalogueUrl.indexOf("catalogue");
        }
        if (indexOf == -1)
        {
            // Neither marker was found, so no base URL can be cut out; the error is raised through
            // the config file so it refers to that file.
            throw configFile.error("The defined URL should always be a valid URL for a FEWS Archive. "
                + "A valid URL for a FEWS archive should always contain deltares-archive-server. "
                + "The configured URL " + catalogueUrl + " is therefore not a valid URL");
        }
        // Example: a catalogue URL made of a prefix P followed by "catalogue/x", with no
        // archive-server marker, gives base P, so both defaults below become P followed by their
        // fixed path.
        this.baseUrlServer = catalogueUrl.substring(0, indexOf);
        // The supplier runs only when the option is null, so an explicit URL is kept as given even
        // if it does not start with the base.
        this.fileServerUrl = Objects.requireNonNullElseGet(fileServerUrlOption, () -> baseUrlServer + "thredds/fileServer/data");
        this.openDAPUrl = Objects.requireNonNullElseGet(openDAPUrlOption, () -> baseUrlServer + "thredds/dodsC/data");
        if (elasticSearchURL != null)
        {
            this.elasticSearchURL = elasticSearchURL;
        }
        else
        {
            try
            {
                // The default search URL uses http on port 9200 of the catalogue's host, dropping
                // its scheme, port and path; the URL is parsed only here, so a catalogue string
                // that is not a well-formed URL fails only when no search URL is given.
                this.elasticSearchURL = "http://" + new URL(this.catalogueUrl).getHost() + ":9200";
            }
            catch (MalformedURLException e)
            {
                throw configFile.error(e.getMessage());
            }
        }
        this.createFewsConfigFromArchive = createFewsConfigFromArchive;
        this.maxConnectionRetryCount = maxConnectionRetryCount;
        this.dataFolder = dataFolder;
        // Copied into a new set so the caller's set can change afterwards; the getter hands out a
        // read-only view of this copy, and a null set throws here.
        this.areaLocationAttributeFunctions = new HashSet<>(areaLocationAttributeFunctions);
        this.exportWithoutMetadataFile = exportWithoutMetadataFile;
    }

    public CustomOpenArchiveExportFolderProvider getCustomExportFolderProvider()
    {
        // Each call builds a new provider over this archive's folder map.
        return new CustomOpenArchiveExportFolderProvider(customExportFolders);
    }

    public Set<String> getAreaLocationAttributeFunctions()
    {
        return Collections.unmodifiableSet(areaLocationAttributeFunctions);
    }

    public String getOpenDAPUrl()
    {
        return openDAPUrl;
    }

    /**
     * This and the next two methods pass straight to the seamless integration filter and need it
     * to be non-null; NONE, and any archive built with a null filter, has none.
     */
    public boolean containsTimeSeries(final TimeSeriesSet timeSeriesSet, final Location location, final RegionConfig regionConfig)
    {
        return seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig);
    }

    public TimeSeriesArrays<FewsTimeSeriesHeader> findSuitableArrays(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries, final RegionConfig regionConfig)
    {
        return seamlessIntegrationFilter.findSuitableTimeSeriesArrays(timeSeries, regionConfig);
    }

    public FewsTimeSeriesHeaders findSuitableHeaders(final FewsTimeSeriesHeaders suitableHeaders, final RegionConfig regionConfig)
    {
        return seamlessIntegrationFilter.getSuitableHeaders(suitableHeaders, regionConfig);
    }

    public int getMaxConnectionRetryCount()
    {
        return maxConnectionRetryCount;
    }

    public String getCatalogueUrl() {
        return catalogueUrl;
    }

    public String getBaseUrlServer()
    {
        return baseUrlServer;
    }

    public boolean isCreateFewsConfigFromArchive()
    {
        return createFewsConfigFromArchive;
    }

    public String getDataFolder()
    {
        return dataFolder;
    }

    public String getElasticSearchURL()
    {
        return elasticSearchURL;
    }

    public String getFileServerURL()
    {
        return fileServerUrl;
    }

    public boolean getUploadEditedDataToOpenArchive()
    {
        return uploadEditedDataToOpenArchive;
    }

    public boolean isSeamlessIntegrationIsOptional()
    {
        return seamlessIntegrationIsOptional;
    }

    @Override
    public boolean isNone()
    {
        return this == NONE;
    }

    public boolean isWebServiceAlwaysImportsDataFromArchive()
    {
        return webServiceAlwaysImportsDataFromArchive;
    }

    /**
     * Returns the export-without-metadata flags; NONE holds all four as false.
     */
    public ExportWithoutMetadataFile getDontExportMetadata()
    {
        return exportWithoutMetadataFile;
    }

    public record ExportWithoutMetadataFile(boolean externalHistorical, boolean externalForecast,
                                            boolean simulatedForecast, boolean simulatedHistorical) {
        /**
         * A missing element yields all four flags false; otherwise each flag is true only when the
         * element both sets it and sets it to true, so an absent flag counts as false.
         */
        public static ExportWithoutMetadataFile createFromCastor(final ExportWithoutMetadaFileComplexType exportWithoutMetadataFile)
        {
            if (exportWithoutMetadataFile == null)
            {
                return new ExportWithoutMetadataFile(false, false, false, false);
            }
            else
            {
                return new ExportWithoutMetadataFile(
                    exportWithoutMetadataFile.hasExternalHistorical() && exportWithoutMetadataFile.getExternalHistorical(),
                    exportWithoutMetadataFile.hasExternalForecast() && exportWithoutMetadataFile.getExternalForecast(),
                    exportWithoutMetadataFile.hasSimulatedForecast() && exportWithoutMetadataFile.getSimulatedForecast(),
                    exportWithoutMetadataFile.hasSimulatedHistorical() && exportWithoutMetadataFile.getSimulatedHistorical());
            }
        }

    }

}
