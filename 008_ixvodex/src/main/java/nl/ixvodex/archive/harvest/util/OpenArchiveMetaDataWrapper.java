/*
 * Wraps one parsed MetaData object and answers catalogue-style questions about it, such as title,
 * keywords, extents, resource location, name and size, for one identification entry and one
 * distribution entry at a time. The two static createInstance factories read the XML schema name
 * of a metadata document and pick a matching reader. One fetches the document from an SVN
 * repository and the other reads it from a local file; both return null for an unknown schema or
 * an empty read result. Callers must choose the entries with setIdentificationInfoIndex and
 * setDistributionInfoIndex before using the per-entry getters, which otherwise throw
 * IllegalStateException. Resource locations join the file server root URL, the metadata
 * directory's path below the archive meta-data root (computed once in the constructor) and the
 * entry's URL.
 */
package nl.ixvodex.archive.harvest.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventReader;
import nl.ixvodex.archive.util.metadata.AbsoluteURLProvider;
import nl.ixvodex.archive.util.metadata.HeaderInfoThresholdsConsumer;
import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaData;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataReader;
import nl.ixvodex.archive.util.metadata.event.EventMetaData;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaData;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataReader;
import nl.ixvodex.archive.util.metadata.messages.MessagesMetaData;
import nl.ixvodex.archive.util.metadata.messages.MessagesMetaDataReader;
import nl.ixvodex.archive.util.metadata.observed.MetaDataReader;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaData;
import nl.ixvodex.archive.util.metadata.product.ProductMetaDataReader;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaData;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaData;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaDataReader;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaData;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaData;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaDataReader;
import nl.ixvodex.archive.util.metadata.wti.WtiMetaData;
import nl.ixvodex.archive.util.metadata.wti.WtiMetaDataReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.geometry.BoundingBox;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Provides access to the MetaData objects.
 */
public class OpenArchiveMetaDataWrapper {
    private final MetaData metaData;
    private final String fileServerRootUrl;
    /**
     * Only setRecordId changes this; the wrapper never derives it from the metadata.
     */
    private String recordId = null;
    /**
     * Forward-slash path of the metadata file's directory below the archive meta-data root, for
     * example "/observed/run1"; getItemPath puts it into every location that is not an absolute
     * URL.
     */
    private final String relativePathToMetaData;
    /**
     * Both counts are read once from metaData in the constructor, so later changes to the
     * underlying MetaData are not reflected.
     */
    private final int identificationInfoCount;
    private final int distributionInfoCount;

    /**
     * -1 means no distribution entry is chosen yet; getResourceDescription and everything built on
     * getItemPath throw until setDistributionInfoIndex is called. The setter makes no check
     * against distributionInfoCount.
     */
    private int distributionInfoIndex = -1;
    /**
     * -1 means no identification entry is chosen yet; getKeywords, getTemporalExtent and
     * getSpatialExtent throw until setIdentificationInfoIndex is called.
     */
    private int identificationInfoIndex = -1;

    /**
     * Pattern for the creation-time suffix that getTitle appends to the first identification
     * entry's title.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    /**
     * The thresholds are passed on only when the wrapped metadata implements
     * HeaderInfoThresholdsConsumer; for any other MetaData the call does nothing. The local
     * variable below shadows the field with the cast view.
     */
    public void setThreshold(int onlyAddParametersThreshold, int onlyAddParametersAndLocationsListThreshold)
    {
        if (metaData instanceof HeaderInfoThresholdsConsumer)
        {
            HeaderInfoThresholdsConsumer metaData = (HeaderInfoThresholdsConsumer) this.metaData;
            metaData.setOnlyAddParametersToMetaDataThreshold(onlyAddParametersThreshold);
            metaData.setOnlyAddParametersAndLocationsListToMetaDataThreshold(onlyAddParametersAndLocationsListThreshold);
        }
    }

    /**
     * True for exactly five types: simulated, simulated_time_series, modifiers, states and
     * reports. Every other value, null included, gives false.
     */
    public static boolean isSimulated(MetaDataType metaDataType)
    {
        if (metaDataType == MetaDataType.simulated)
            return true;
        if (metaDataType == MetaDataType.simulated_time_series)
            return true;
        if (metaDataType == MetaDataType.modifiers)
            return true;
        if (metaDataType == MetaDataType.states)
            return true;
        if (metaDataType == MetaDataType.reports)
            return true;

        // If we arrive here, we have some other metaDataType
        return false;
    }

    /**
     * Default constructor
     *
     * @param metaData           the MetaData object to get to all the information of the current md-file
     * @param fileServerRootUrl  the url prefix for all the resources (ie. file) described by the metadata file provided
     * @param archiveMetaDataRoot The root directory for the open archive/meta-data directory.
     *                            When having the following structure:
     *                            <pre>archive-root
     *                                          |-data
     *                                          |-meta-data
     *                               </pre>
     *                            it should refer to the meta-data dir so use: <pre>[somedir]/archive-root/meta-data</pre>
     */
    public OpenArchiveMetaDataWrapper(MetaData metaData, String fileServerRootUrl, String archiveMetaDataRoot)
    {
        // All three arguments are checked before any field is assigned, so a rejected call leaves
        // no partly built wrapper.
        if (metaData == null)
            throw new IllegalArgumentException("metaData == null");
        if (fileServerRootUrl == null)
            throw new IllegalArgumentException("fileServerRootUrl == null");
        if (archiveMetaDataRoot == null)
            throw new IllegalArgumentException("archiveMetaDataRoot == null") ;

        this.metaData = metaData;
        final File metaDataFile = metaData.getMetaDataFile();

        this.fileServerRootUrl = fileServerRootUrl;
        final File archiveRoot;
        if (archiveMetaDataRoot.startsWith("file://"))
            archiveRoot = new File(archiveMetaDataRoot.substring("file://".length()));
        else
            archiveRoot = new File(archiveMetaDataRoot);

        // Get the document count
        this.distributionInfoCount = metaData.getDistributionInfoCount();

        // Get the identification info count
        this.identificationInfoCount = metaData.getIdentificationInfoCount();

        // Get the relative pathname to the file with metaData from the archive root
        relativePathToMetaData = getRelativePath(archiveRoot, metaDataFile.getParentFile());
    }

    public File getMetaDataFile()
    {
        return metaData.getMetaDataFile();
    }

    public MetaData getMetaData()
    {
        return metaData;
    }

    /**
     * Returns the title corresponding to the title of the resource described by the provided index.
     *
     * @param identificationIndex the index that identifies the identificationInfo-element to be used.
     * @return the title
     */
    public String getTitle(int identificationIndex)
    {
        // This getter checks the passed index rather than identificationInfoIndex, so it works
        // without setIdentificationInfoIndex as long as the caller passes a real index.
        if (identificationIndex == -1)
            throw new IllegalStateException("First call setIdentificationInfoIndex before calling this function!");

        // Only entry 0 gets the decorated form "title dd-MM-yyyy HH:mm", built from the data set
        // creation time; other entries return the plain title.
        if (identificationIndex == 0)
        {
            String title = metaData.getTitle(0);
            final StringBuilder builder = new StringBuilder(40);
            builder.append(title).append(" ");
            // Start and end both come from the creation time, and the "-end" part is appended only
            // when the period's duration is positive.
            final Period period = new Period(metaData.getDataSetCreationTime(), metaData.getDataSetCreationTime());
            builder.append(dateFormat.format(period.getStartDate()));
            if (period.getDuration() > 0)
                builder.append("-" + dateFormat.format(period.getEndDate()));
            return builder.toString();
        }

        return metaData.getTitle(identificationIndex);
    }

    /**
     * Returns the keywords of the resource described by the metaData
     *
     * @return the keywords
     */
    public String[] getKeywords()
    {
        if (identificationInfoIndex == -1)
            throw new IllegalStateException("First call setIdentificationInfoIndex before calling this function!");

        return metaData.getKeyWords(identificationInfoIndex);
    }

    /**
     * Returns the time extent of the resource described by the metaData
     *
     * @return the time extent.
     */
    public Period getTemporalExtent()
    {
        if (identificationInfoIndex == -1)
            throw new IllegalStateException("First call setIdentificationInfoIndex before calling this function!");

        return metaData.getTemporalExtent(identificationInfoIndex);
    }

    /**
     * Returns the spatial extent of the resource described by the metaData
     *
     * @return the spatial extent
     */
    public BoundingBox getSpatialExtent()
    {
        if (identificationInfoIndex == -1)
            throw new IllegalStateException("First call setIdentificationInfoIndex before calling this function!");

        return metaData.getSpatialExtent(identificationInfoIndex);
    }

    /**
     * Returns the location of the resource described by the metaData
     *
     * @return the location
     */
    public String getOnlineResource()
    {
        // Backslashes are turned into forward slashes so a Windows-style path still reads as a
        // URL.
        return getItemPath().replace('\\', '/');
    }

    public String getResourceName()
    {
        final String itemPath = getItemPath();
        // Takes the last path segment; a location ending in "/observed/a.nc" gives "a.nc".
        return new File(itemPath).getName();
    }

    public String getResourceDescription()
    {
        if (distributionInfoIndex == -1)
            throw new IllegalStateException("First call setDistributionInfoIndex before calling this function!");

        return metaData.getResourceDescription(distributionInfoIndex);
    }

    private String getItemPath()
    {
        if (distributionInfoIndex == -1)
            throw new IllegalStateException("First call setDistributionInfoIndex before calling this function!");

        // Three cases are handled. When the metadata marks this entry as an absolute URL, its URL
        // is returned unchanged. When a metadata file is known, the result is root URL + relative
        // directory + "/" + URL, for example "R" + "/observed" + "/" + "a.nc" gives
        // "R/observed/a.nc". Otherwise the root URL is left out.
        boolean absoluteURL = (metaData instanceof AbsoluteURLProvider) && ((AbsoluteURLProvider)metaData).absoluteURL(distributionInfoIndex);
        return (absoluteURL)
                ? metaData.getUrl(distributionInfoIndex)
                : (metaData.getMetaDataFile() != null) ?
                        fileServerRootUrl.replace('\\', '/') + relativePathToMetaData + "/" + metaData.getUrl(distributionInfoIndex)
                        : relativePathToMetaData + "/" + metaData.getUrl(distributionInfoIndex);

    }
    /**
     * The size is a real value only when the item path names a file that exists on the local disk;
     * URL locations and missing files give 0. The long file length is widened to float.
     */
    public float getResourceSize()
    {
        final String itemPath = getItemPath();

        File file = new File(itemPath);
        if (file.exists())
            return file.length();
        // The item is not available locally, so its size cannot be determined.
        return 0;
    }

    public int getIdentificationInfoCount()
    {
        return identificationInfoCount;
    }

    public int getDistributionInfoCount()
    {
        return distributionInfoCount;
    }

    /**
     * Strips the archive root from the directory's absolute path and turns backslashes into
     * slashes. With root "/data/archive/meta-data" and directory
     * "/data/archive/meta-data/observed/run1", the result is "/observed/run1".
     */
    private static String getRelativePath(File archiveRoot, File file) {
        final String directoryAbsolutePath = file.getAbsolutePath();
        final String rootPath = archiveRoot.getPath();
        // indexOf matches the root anywhere in the path, not only at its start, and the text after
        // the first match is kept.
        final int rootIndex = directoryAbsolutePath.indexOf(rootPath);
        final String relativePath;
        if (rootIndex > -1) {
            relativePath = directoryAbsolutePath.substring(rootIndex + rootPath.length()).replace('\\', '/');
        } else {
            // When the root is not found, only the directory's own name is kept, for example
            // "/run1".
            relativePath = "/" + file.getName();
        }
        return relativePath;
    }


    /**
     * (Re-)Sets the record id to use for opensearch.
     *
     * @param recordId the uuid of the record
     */
    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    public String getRecordId()
    {
        return recordId;
    }

    public void setDistributionInfoIndex(int distributionInfoIndex)
    {
        this.distributionInfoIndex = distributionInfoIndex;
    }


    public void setIdentificationInfoIndex(int identificationInfoIndex)
    {
        this.identificationInfoIndex = identificationInfoIndex;
    }

    /**
     * Reads the entry's file at the entry's own revision into memory and wraps it. Only
     * "wtiMetaData.xsd" is recognised here; every other schema, a missing schema or a null read
     * result gives null. SVN and IO failures propagate to the caller.
     */
    public static OpenArchiveMetaDataWrapper createInstance(SVNDirEntry dirEntry, String fileServerRootUrl,
                                                            String archiveMetaDataRoot, SVNRepository svnRepository) throws IOException, SVNException {
        final SVNProperties fileProperties = new SVNProperties();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        svnRepository.getFile(ArchiveUtil.getRelativePathInSvnRepository(svnRepository, dirEntry),
            dirEntry.getRevision(), fileProperties, baos);
        // ByteArrayOutputStream.toString() decodes with the platform default charset.
        final String xml = baos.toString();

        final String schemaName = XmlUtils.getSchemaName(xml);
        // A document that names no schema cannot be matched to a reader, so no wrapper is made.
        if (schemaName == null) {
            // It seems we have a file that is not associated with any XML schema
            return null;
        }

        switch (schemaName) {
            case "wtiMetaData.xsd":
                final WtiMetaData metaData = WtiMetaDataReader.readMetaData(xml,dirEntry);
                if (metaData == null) {
                    return null;
                } else {
                    return new OpenArchiveMetaDataWrapper(metaData, fileServerRootUrl, archiveMetaDataRoot);
                }

            default:
                return null;
        }
    }

    /**
     * Opens the file once to find its schema name, then lets the matching reader parse the same
     * file. The xml and eventTypes arguments are used only for "event.xsd" documents.
     */
    public static OpenArchiveMetaDataWrapper createInstance(final File file, final String fileServerRootUrl,
                                                            final String archiveMetaDataRoot, final String xml, final ArchiveEventTypes eventTypes) throws IOException
    {
        final String schemaName;
        // try-with-resources closes this stream before the chosen reader opens the file again.
        try (final InputStream inputStream = FileUtils.newBufferedInputStream(file)) {
            schemaName = XmlUtils.getSchemaName(inputStream);
        }
        if (schemaName == null)
            return null;

        // Each recognised schema maps to exactly one reader, and a null reader result means null
        // rather than a wrapper. Only the event branch catches exceptions here; IO failures in the
        // other branches reach the caller.
        switch (schemaName) {
            case "netcdfMetaData.xsd":
                final ObservedMetaData metaData = MetaDataReader.readMetaData(file);
                if (metaData == null)
                    return null;
                return new OpenArchiveMetaDataWrapper(metaData, fileServerRootUrl, archiveMetaDataRoot);

            case "externalForecastMetaData.xsd":
                final ExternalForecastMetaData externalForecastMetaData = ExternalForecastMetaDataReader.readMetaData(file);
                if (externalForecastMetaData == null)
                    return null;

                return new OpenArchiveMetaDataWrapper(externalForecastMetaData, fileServerRootUrl, archiveMetaDataRoot);

            case "messagesMetaData.xsd":
                final MessagesMetaData messagesMetaData = MessagesMetaDataReader.readMetaData(file);
                if (messagesMetaData == null)
                    return null;

                return new OpenArchiveMetaDataWrapper(messagesMetaData, fileServerRootUrl, archiveMetaDataRoot);

            case "ratingCurvesMetaData.xsd": {
                final RatingCurvesMetaData ratingCurvesMetaData = RatingCurvesMetaDataReader.readMetaData(file);
                if (ratingCurvesMetaData == null)
                    return null;

                return new OpenArchiveMetaDataWrapper(ratingCurvesMetaData, fileServerRootUrl, archiveMetaDataRoot);
            }

            case "simulationMetaData.xsd": {
                final SimulationMetaData simulationMetaData = SimulationMetaDataReader.readMetaData(file);
                if (simulationMetaData == null)
                    return null;

                return new OpenArchiveMetaDataWrapper(simulationMetaData, fileServerRootUrl, archiveMetaDataRoot);
            }

            case "configMetaData.xsd": {
                final ConfigMetaData configMetaData = ConfigMetaDataReader.readMetaData(file);
                if (configMetaData == null)
                    return null;

                return new OpenArchiveMetaDataWrapper(configMetaData, fileServerRootUrl, archiveMetaDataRoot);
            }

            case "snapShotMetaData.xsd": {
                final SnapShotMetaData snapShotMetaData = SnapShotMetaDataReader.readMetaData(file);
                if (snapShotMetaData == null)
                    return null;

                return new OpenArchiveMetaDataWrapper(snapShotMetaData, fileServerRootUrl, archiveMetaDataRoot);
            }

            case "productsMetaData.xsd":
                final ProductsMetaData productsMetaData = ProductMetaDataReader.readMetaData(file);
                if (productsMetaData == null)
                        return null;

                return new OpenArchiveMetaDataWrapper(productsMetaData, fileServerRootUrl, archiveMetaDataRoot);

            case "wtiMetaData.xsd":
                final WtiMetaData wtiMetaData = WtiMetaDataReader.readMetaData(file);
                if (wtiMetaData == null)
                    return null;

                return new OpenArchiveMetaDataWrapper(wtiMetaData, fileServerRootUrl, archiveMetaDataRoot);

            case "event.xsd":
                // Any exception while reading the event or building EventMetaData is swallowed,
                // and the file is treated as having no usable metadata.
                try
                {
                    final Event event = EventReader.readEvent(file);
                    return new OpenArchiveMetaDataWrapper(new EventMetaData(event, xml, eventTypes), fileServerRootUrl, archiveMetaDataRoot);
                } catch (Exception e) {
                    return null;
                }

            // An unrecognised schema name is not an error; the file is skipped by returning null.
            default:
                return null;
        }
    }
}
