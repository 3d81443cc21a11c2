/*
 * Collects NetcdfContent entries and writes them as Castor-marshalled netcdfMetaData XML. Callers
 * add content through addNetcdfContent, can attach threshold crossings to entries by URL, then
 * call write for one target file or organiseAndWriteContent to write one metaData.xml per export
 * folder. Both paths go through writeAndMergeXml. That method keeps any entries already in an
 * existing file whose relative file path is not among the new ones, then overwrites the file.
 * Collected content stays in memory until clear is called.
 */
package nl.ixvodex.archive.util.metadata.observed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContentCollector;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.fews.castor.archive.ContentHeaderComplexType;
import nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.ObservedNetcdfComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.MetaDataVersionType;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public class MetaDataWriter implements NetcdfContentCollector
{
    /**
     * Shared state between the add methods and the two writers. Nothing removes entries after a
     * write, so a second write without clear writes the same entries again.
     */
    private final ArrayList<NetcdfContent> netcdfContents = new ArrayList<>();
    /**
     * When null, organiseAndWriteContent writes no shared general settings group.
     */
    private String dataSetName = null;
    private final Properties properties;

    public MetaDataWriter(String dataSetName, Properties properties) {
        this.dataSetName = dataSetName;
        this.properties = properties;
    }

    public void clear() {
        netcdfContents.clear();
    }

    /**
     * Adds the given list to the statistics of every stored content whose URL matches, not just
     * the first. If no URL matches, nothing changes.
     */
    public void addThresholdCrossing(String netcdfRelativeUrl, ArrayList<ThresholdCrossings> thresholdCrossings) {
        for (int i = 0; i < netcdfContents.size(); i++) {
            NetcdfContent nc = netcdfContents.get(i);
            if (TextUtils.equals(nc.getUrl(), netcdfRelativeUrl)) {
                nc.getTimeSeriesStatistics().add(thresholdCrossings);
            }
        }
    }

    @Override
    public void addNetcdfContent(final String url, final String sourceId, final ArchiveTimeSeriesType timeSeriesType, final TimeSeriesArrays timeSeriesArrays,
            final TimeSeriesHeader[] timeSeriesHeaders, final long elasticSearchRecordCreationTime, final long fileSize,
            final ArrayList<ThresholdCrossings> thresholdCrosses, final File exportFile, final String relativeUrl) {
        // Start is the minimum of all array start times and end is the maximum of all end times.
        // For example, arrays spanning 10–50 and 5–40 give start 5 and end 50. With no arrays the
        // values stay Long.MAX_VALUE and Long.MIN_VALUE.
        long startTime = Long.MAX_VALUE, endTime = Long.MIN_VALUE;

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

            if (startTime > timeSeriesArray.getStartTime()) {
                startTime = timeSeriesArray.getStartTime();
            }
            if (endTime < timeSeriesArray.getEndTime()) {
                endTime = timeSeriesArray.getEndTime();
            }
        }

        NetcdfContent netcdfContent = new NetcdfContent(timeSeriesArrays, timeSeriesType, startTime, endTime, sourceId, url, timeSeriesHeaders, elasticSearchRecordCreationTime, fileSize, thresholdCrosses, exportFile, relativeUrl);
        netcdfContents.add(netcdfContent);
    }

    public void addNetcdfContent(NetcdfContent netcdfContent) {
        netcdfContents.add(netcdfContent);
    }

    /**
     * Writes every collected entry into the single given file with version VALUE_0. Unlike
     * organiseAndWriteContent, it sets no shared settings group.
     */
    public void write(File file) throws IOException {

        // With nothing collected, the file is left untouched, including any existing content.
        if (netcdfContents.isEmpty())
            return;

        final NetcdfMetaDataComplexType netcdfMetaDataComplexType = new NetcdfMetaDataComplexType();
        netcdfMetaDataComplexType.setVersion(MetaDataVersionType.VALUE_0);

        for (int i = 0; i < netcdfContents.size(); i++) {
            final NetcdfContent netcdfContent = netcdfContents.get(i);
            netcdfMetaDataComplexType.addNetcdf(netcdfContent.createObservedComplexType());
        }

        writeAndMergeXml(netcdfMetaDataComplexType, file);
    }

    /**
     * If the file exists, its entries are read first, and those whose relative file path is not
     * among the new entries are appended. Then the whole file is rewritten. For example, new a,b
     * plus disk b,c gives a, the new b, then c.
     */
    private static void writeAndMergeXml(NetcdfMetaDataComplexType netcdfMetaDataComplexType, File file) throws IOException {

        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                final NetcdfMetaDataComplexType netcdfMetaDataComplexTypeInDisk = ArchiveCastorUtils
                        .unmarshal(reader, file.getPath(), NetcdfMetaDataComplexType.class);
                mergeMetaDataFiles(netcdfMetaDataComplexType, netcdfMetaDataComplexTypeInDisk);
            }
        }

        writeXml(netcdfMetaDataComplexType, file);
    }

    /**
     * Validation is switched off, so the object tree is written as it is. Marshalling errors, and
     * IOExceptions from opening or writing the file, are rethrown wrapped in a RuntimeException.
     * Only the close in finally can throw a plain IOException.
     */
    public static void writeXml(NetcdfMetaDataComplexType netcdfMetaDataComplexType, File file) throws IOException {
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            final Marshaller marshaller = new Marshaller(fw);
            marshaller.setValidation(false);
            marshaller.setRootElement("netcdfMetaData");
            marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/archive http://fews.ixvodex.nl/schemas//version1.0/archive-schemas/netcdfMetaData.xsd");
            marshaller.marshal(netcdfMetaDataComplexType);
        } catch (MarshalException | ValidationException | IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (fw != null)
                fw.close();
        }
    }

    private static ObservedNetcdfComplexType getObservedNetcdfComplexType(String relativeFilePath, NetcdfMetaDataComplexType netcdfMetaDataComplexType) {
        for (int i = 0; i < netcdfMetaDataComplexType.getNetcdfCount(); i++) {
            if (netcdfMetaDataComplexType.getNetcdf(i).getRelativeFilePath().equals(relativeFilePath))
                return netcdfMetaDataComplexType.getNetcdf(i);
        }
        return null;
    }

    private static boolean updateOrWriteNewMetaDataFile(File file, NetcdfMetaDataComplexType netcdfMetaDataComplexType) throws IOException {

        if (!file.exists())
            return true;

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            final NetcdfMetaDataComplexType netcdfMetaDataComplexTypeInDisk = ArchiveCastorUtils
                    .unmarshal(reader, file.getPath(), NetcdfMetaDataComplexType.class);

            if (netcdfMetaDataComplexTypeInDisk.getNetcdfCount() != netcdfMetaDataComplexType.getNetcdfCount())
                return true;

            for (int i = 0; i < netcdfMetaDataComplexTypeInDisk.getNetcdfCount(); i++) {

                final String relativeFilePath = netcdfMetaDataComplexTypeInDisk.getNetcdf(i).getRelativeFilePath();
                final ObservedNetcdfComplexType observedNetcdfComplexType = netcdfMetaDataComplexTypeInDisk.getNetcdf(i);
                final ObservedNetcdfComplexType observedNetcdfComplexTypeResult = getObservedNetcdfComplexType(relativeFilePath,
                        netcdfMetaDataComplexType);

                if (observedNetcdfComplexTypeResult == null)
                    return true;

                if (verifyIfNetdfIsChanged(observedNetcdfComplexType, observedNetcdfComplexTypeResult)) {
                    return true;
                }
            }

        }

        return false;
    }

    private static boolean verifyIfNetdfIsChanged(ObservedNetcdfComplexType observedNetcdfComplexType,
            ObservedNetcdfComplexType observedNetcdfComplexType1) {

        final Map<String, Set<String>> parameterAndLocationReadInFile = createParametersAndLocationsMap(observedNetcdfComplexType);
        final Map<String, Set<String>> parameterAndLocationToWrite = createParametersAndLocationsMap(observedNetcdfComplexType1);

        if (parameterAndLocationToWrite.size() != parameterAndLocationReadInFile.size())
            return true;

        for (Map.Entry<String, Set<String>> entry : parameterAndLocationToWrite.entrySet()) {
            String parameterId = entry.getKey();

            if (!parameterAndLocationReadInFile.containsKey(parameterId))
                return true;

            final Set<String> valuesRead = parameterAndLocationReadInFile.get(parameterId);
            final Set<String> valuesReadToWrite = parameterAndLocationToWrite.get(parameterId);

            if (!valuesRead.containsAll(valuesReadToWrite) || !valuesReadToWrite.containsAll(valuesRead)) {
                return true;
            }
        }

        return false;
    }

    private static Map<String, Set<String>> createParametersAndLocationsMap(ObservedNetcdfComplexType observedNetcdfComplexType) {
        Map<String, Set<String>> set = new HashMap<>();
        for (ContentHeaderComplexType contentHeaderComplexType : observedNetcdfComplexType.getHeader()) {

            set.putIfAbsent(contentHeaderComplexType.getParameterId(), new HashSet<>());

            for (String locationId : contentHeaderComplexType.getLocationId()) {
                set.get(contentHeaderComplexType.getParameterId()).add(locationId);
            }
        }

        return set;
    }

    // adds the entries read from disk whose relative file path is not yet present
    private static void mergeMetaDataFiles(NetcdfMetaDataComplexType netcdfMetaDataComplexType, NetcdfMetaDataComplexType netcdfMetaDataComplexTypeInDisk) {

        // The presence check runs against the growing target list. So if the disk file itself
        // lists the same path twice, only the first of those entries is carried over.
        for (int i = 0; i < netcdfMetaDataComplexTypeInDisk.getNetcdfCount(); i++) {

            final String relativeFilePath = netcdfMetaDataComplexTypeInDisk.getNetcdf(i).getRelativeFilePath();

            if (!existsIsExistingMetaDataFile(netcdfMetaDataComplexType, relativeFilePath)) {
                netcdfMetaDataComplexType.addNetcdf(netcdfMetaDataComplexTypeInDisk.getNetcdf(i));
            }

        }
    }

    /**
     * A linear scan per lookup, so merging costs time proportional to the product of the two entry
     * counts.
     */
    private static boolean existsIsExistingMetaDataFile(NetcdfMetaDataComplexType netcdfMetaDataComplexType, String relativeFilePath) {
        for (int i = 0; i < netcdfMetaDataComplexType.getNetcdfCount(); i++) {
            if (TextUtils.equals(netcdfMetaDataComplexType.getNetcdf(i).getRelativeFilePath(), relativeFilePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups the collected entries by their export folder and writes each group to metaData.xml in
     * that folder, merging with an existing file there. Each group keeps the order in which its
     * entries were added.
     */
    public void organiseAndWriteContent() throws IOException {

        final Map<File, NetcdfMetaDataComplexType> netcdfFiles = new HashMap<>();

        for (NetcdfContent timeSeriesContent : netcdfContents) {
            final File exportFolder = timeSeriesContent.getExportFolder();

            // File keys compare by path string, so the same folder given under two different path
            // spellings forms two separate groups and two writes to the same file.
            if (netcdfFiles.get(exportFolder) != null) {
                netcdfFiles.get(exportFolder).addNetcdf(timeSeriesContent.createObservedComplexType());
            } else {
                NetcdfMetaDataComplexType netcdfMetaDataComplexType = new NetcdfMetaDataComplexType();
                // The shared settings group is attached once, when a folder's group is first
                // created.
                if (dataSetName != null) {
                    netcdfMetaDataComplexType.setSharedGeneralSettingsGroup(ArchiveUtil.createSharedGeneralSettingsGroup(properties, dataSetName));
                }
                netcdfMetaDataComplexType.addNetcdf(timeSeriesContent.createObservedComplexType());
                netcdfFiles.put(exportFolder, netcdfMetaDataComplexType);
            }
        }

        // HashMap iteration order is unspecified, so the order in which folders are written can
        // vary. A failure on one folder stops writing the ones after it.
        for (Map.Entry<File, NetcdfMetaDataComplexType> entry : netcdfFiles.entrySet()) {
            File file = new File(entry.getKey(), "metaData.xml");
            writeAndMergeXml(entry.getValue(), file);
        }
    }
}
