/*
 * Exports FEWS time series into NetCDF archive files in three ways: forecasts into a given folder,
 * observed data cut to a period, and one folder per external forecast time. Each public entry
 * point reads arrays from a TimeSeriesView, drops empty arrays, prepares the target folder and
 * passes the arrays to the private write method. That method picks a serializer by array kind,
 * maps headers, finds threshold crossings, sets properties and callbacks, serializes, and reports
 * the file to a content collector. exportedHeaders and locationMetaDataMap persist across calls
 * until clear(); instances come from the static factory methods.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaData;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataReader;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataWriter;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContentCollector;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossing;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType;
import nl.ixvodex.fews.castor.MetadataGroup;
import nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.archiveamalgamate.LocationMetaData;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.LocationAttributeFunction;
import nl.ixvodex.netcdf.NetcdfFileWriterPrePostProcessingFunction;
import nl.ixvodex.netcdf.NetcdfGridTimeSeriesSerializer;
import nl.ixvodex.netcdf.NetcdfScalarNonEquidistantTimeSeriesSerializer;
import nl.ixvodex.netcdf.NetcdfScalarTimeSeriesSerializer;
import nl.ixvodex.netcdf.NetcdfTimeSeriesAbstractSerializer;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.netcdf.NetcdfVerticalProfileSerializer;
import nl.ixvodex.netcdf.VariableDecoratorFunction;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStepType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;

import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

/**
 * One instance writes files named fileName, into whatever folder each write call chooses. The
 * export flags are copied from the settings once, in the constructor, so later changes to the
 * settings object are not seen by an existing writer.
 */
public class NetcdfWriter {
    public static final Clasz<NetcdfWriter> clasz = Clasz.get(NetcdfWriter.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Holds only a name; each write joins it with that call's folder. executePreExportChecks also
     * compares listed file names against it.
     */
    private final String fileName;
    private final ExportMetadata metadata;
    /**
     * When this is FewsTimeSeriesHeaders.NONE, every read goes through timeSeriesSets; otherwise
     * it goes through these explicit headers. writeForecast, writeObserved and
     * writeExternalForecasts all repeat this choice.
     */
    private final FewsTimeSeriesHeaders timeSeriesHeaders;
    private final TimeSeriesSets timeSeriesSets;
    private final String catchmentId;
    private final String sourceId;
    private final boolean includeComments;
    private final boolean includeFlags;
    private final boolean includeTSProperties;
    private final boolean includeTimeRanges;
    private final boolean includeValueRanges;

    /**
     * Left non-final. A null or empty array means write never installs the location-attribute
     * callback.
     */
    private ExportLocationAttributeAsNetCDFVariableComplexType[] exportLocationAttributes;
    /**
     * When null, write skips the threshold search and hands the collector an empty crossings list.
     */
    private final ThresholdGroup[] thresholdsGroups;
    private final ArchiveTimeSeriesType archiveTimeSeriesType;
    /**
     * Passed to TimeSeriesSetXmlCreator through the decorator built in write, so it affects only
     * files written after it is set.
     */
    private boolean amalgamate = false;
    private final RegionConfig regionConfig;

    /**
     * Keyed by the station ids that updateXYVariable reads back from the written file. A null map
     * leaves the x and y variables untouched.
     */
    Map<String, LocationMetaData> locationMetaDataMap = null;
    /**
     * Maps each target File (File equality compares paths) to the headers sent to it. Entries
     * accumulate over every write call on this instance and are removed only by clear().
     */
    Map<File, Set<FewsTimeSeriesHeader>> exportedHeaders = new HashMap<File, Set<FewsTimeSeriesHeader>>();


    /**
     * Fills the x and y coordinate variables of a file that is still open for writing. It reads
     * the station ids in file order, so index i of both arrays matches station i. For example, ids
     * ["A","B"] with metadata only for "A" set x[0] and y[0] from A and leave index 1 at the
     * array's initial value. It returns quietly when there is no map or no time series id
     * variable. It throws when either coordinate variable is missing.
     */
    private void updateXYVariable(NetcdfFileWriteable ncfile) throws IOException, InvalidRangeException {
        if (locationMetaDataMap == null) {
            return;
        }

        // The dataset wrapper is used only for the by-name variable lookup below; all writes go
        // through ncfile.
        NetcdfDataset ncdataset = new NetcdfDataset(ncfile);
        Variable timeSeriesIdVariable = NetcdfUtils.getTimeSeriesIdVariable(ncfile);

        if (timeSeriesIdVariable == null) {
            return;
        }
        String[] stationIds = NetcdfUtils.readStationIds(ncfile, timeSeriesIdVariable);
        ArrayDouble.D1 xDatas = new ArrayDouble.D1(stationIds.length);
        ArrayDouble.D1 yDatas = new ArrayDouble.D1(stationIds.length);

        for (int i = 0; i < stationIds.length; i++) {
            LocationMetaData locationMetaData = locationMetaDataMap.get(stationIds[i]);
            if (locationMetaData != null) {
                xDatas.set(i, locationMetaData.getX());
                yDatas.set(i, locationMetaData.getY());
            }
        }

        // Both coordinate variables are looked up before either write. A file lacking one of them
        // fails with nothing written, not with only x written.
        Variable xVariable = NetcdfUtils.findVariableByName(ncdataset, new String[]{"x"});
        if (xVariable == null) {
            throw new RuntimeException("Unsupported netcdf format detected");
        }
        Variable yVariable = NetcdfUtils.findVariableByName(ncdataset, new String[]{"y"});
        if (yVariable == null) {
            throw new RuntimeException("Unsupported netcdf format detected");
        }

        ncfile.write("x", xDatas);
        ncfile.write("y", yDatas);
    }

    /**
     * The map is stored by reference, not copied. clear() later empties this same map object,
     * which the caller also holds.
     */
    public void setLocationMetaDataMap(Map<String, LocationMetaData> locationMetaDataMap) {
        this.locationMetaDataMap = locationMetaDataMap;
    }

    /**
     * Serializer hook. preProcess maps a target such as dir/f.nc to dir/f.nc.tmp.
     * postProcessBeforeClose fills coordinates while the file is open. postProcess then moves
     * dir/f.nc.tmp to dir/f.nc.new and from there onto dir/f.nc. postProcess recomputes the .tmp
     * name by calling preProcess, so the two names cannot drift apart.
     */
    private final NetcdfFileWriterPrePostProcessingFunction intermediateNetcdfFileWriterFunction =
            new NetcdfFileWriterPrePostProcessingFunction() {
                public File preProcess(File netcdfFile) {
                    return new File(netcdfFile.getParentFile(), netcdfFile.getName() + ".tmp");
                }

                public void postProcessBeforeClose(NetcdfFileWriteable netcdfWritableFile) throws IOException, InvalidRangeException {
                    updateXYVariable(netcdfWritableFile);
                }

                // Only access-denied and other file-system failures are caught and logged. In
                // those cases the .tmp or .new file may stay behind and the target may keep its
                // earlier content. Any other exception propagates to the serializer.
                public void postProcess(File originalNetcdfFile) throws Exception {
                    File originalInputNetcdfFile = preProcess(originalNetcdfFile);
                    try {
                        File newNetcdfFile = new File(originalNetcdfFile.getParentFile(), originalNetcdfFile.getName() + ".new");
                        // With ATOMIC_MOVE, a file system that cannot move atomically throws
                        // AtomicMoveNotSupportedException, a FileSystemException, which the second
                        // catch logs.
                        Files.move(originalInputNetcdfFile.toPath(), newNetcdfFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
                        log.debug("File: " + originalInputNetcdfFile + " renamed to: " + newNetcdfFile);
                        Files.move(newNetcdfFile.toPath(), originalNetcdfFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
                        log.debug("File: " + newNetcdfFile + " renamed to: " + originalNetcdfFile);
                    } catch (AccessDeniedException e) {
                        log.warn("File: " + originalInputNetcdfFile + " not renamed to: " + originalNetcdfFile
                                + ". Access denied, file might be in use by other process.");
                    } catch (FileSystemException e) {
                        log.warn("File: " + originalInputNetcdfFile + " not renamed to: " + originalNetcdfFile + ", due to file system exception.");
                    }

                }
            };


    /**
     * Scalar flags, metadata and location-attribute config come from the settings. The remaining
     * inputs come from the factory methods, which derive catchmentId and sourceId from the
     * settings' area and source ids.
     */
    public NetcdfWriter(final NetcdfWriterSettings netcdfWriterSettings,
                        final String fileName,
                        final String catchmentId,
                        final String sourceId,
                        final FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
                        final TimeSeriesSets timeSeriesSets,
                        final ThresholdGroup[] thresholdsGroups,
                        final ArchiveTimeSeriesType archiveTimeSeriesType,
                        final RegionConfig regionConfig) {
        this.fileName = fileName;
        this.metadata = netcdfWriterSettings.getMetadata();
        this.timeSeriesHeaders = fewsTimeSeriesHeaders;
        this.timeSeriesSets = timeSeriesSets;
        this.catchmentId = catchmentId;
        this.sourceId = sourceId;
        this.includeComments = netcdfWriterSettings.isIncludeComments();
        this.includeFlags = netcdfWriterSettings.isIncludeFlags();
        this.includeTSProperties = netcdfWriterSettings.isIncludeTSProperties();
        this.includeTimeRanges = netcdfWriterSettings.isIncludeTimeRanges();
        this.includeValueRanges = netcdfWriterSettings.isIncludeValueRanges();
        this.exportLocationAttributes = netcdfWriterSettings.getExportLocationAttributes();
        this.thresholdsGroups = thresholdsGroups;
        this.archiveTimeSeriesType = archiveTimeSeriesType;
        this.regionConfig = regionConfig;
    }

    /**
     * Read only when write builds its decorator lambda, so it must be set before the write call
     * that should use it.
     */
    public void setAmalgamate(boolean amalgamate) {
        this.amalgamate = amalgamate;
    }

    /**
     * Reads the selected series, collects the task runs of non-empty arrays into the caller's set,
     * records the names of any what-if scenarios as a metadata attribute, and writes one file into
     * netcdfRootFolder. It passes Long.MIN_VALUE as the external forecast time, meaning none. When
     * every array is empty it returns before touching taskRunDescriptors or the metadata.
     */
    public void writeForecast(final TimeSeriesView timeSeriesView,
                              final IdMap idMap,
                              final NetcdfContentCollector netcdfContentCollector,
                              final File netcdfRootFolder,
                              final Set<TaskRunDescriptor> taskRunDescriptors) throws Exception {


        final TimeSeriesArrays timeSeriesArrays = timeSeriesHeaders == FewsTimeSeriesHeaders.NONE ?
                timeSeriesView.read(timeSeriesSets) :
                timeSeriesView.read(timeSeriesHeaders);
        final TimeSeriesArrays filteredTimeSeriesArrays = ArchiveUtil.filterEmptyArrays(timeSeriesArrays);
        if (filteredTimeSeriesArrays == null) return;

        Set<WhatIfScenarioDescriptor> whatIfScenarios = new HashSet<>();

        for (int i = 0; i < filteredTimeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = filteredTimeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            // Arrays without a task run contribute neither a task run nor a scenario. NONE
            // sentinels are compared by identity.
            if (fewsTimeSeriesHeader.getTaskRunDescriptor() != TaskRunDescriptor.NONE) {
                taskRunDescriptors.add(fewsTimeSeriesHeader.getTaskRunDescriptor());
                if (fewsTimeSeriesHeader.getTaskRunDescriptor().getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) {
                    whatIfScenarios.add(fewsTimeSeriesHeader.getTaskRunDescriptor().getTaskDescriptor().getWhatIfScenarioDescriptor());
                }

            }
        }

        // Builds a comma-separated list, adding a comma only when text is already present. For
        // example, scenarios S1 and S2 give "S1,S2" or "S2,S1", because HashSet iteration order is
        // not defined.
        StringBuilder s = new StringBuilder(10);

        whatIfScenarios.forEach((Consumer<WhatIfScenarioDescriptor>) whatIfScenarioDescriptor -> {
            if (!s.toString().isEmpty()) {
                s.append(",");
            }
            s.append(whatIfScenarioDescriptor.getName());
        });

        // The attribute goes into the metadata object this writer holds, which write hands to the
        // serializer for this and any later file from the same instance.
        if (!s.toString().isEmpty()) {
            metadata.addStringAttribute("What-if scenario", s.toString());
        }

        // The folder must exist before write builds the file path in it.
        createExportFolders(netcdfRootFolder);
        write(timeSeriesView, idMap, netcdfContentCollector, netcdfRootFolder,
                filteredTimeSeriesArrays, Long.MIN_VALUE, sourceId);
    }

    /**
     * Does nothing when the path already exists, even if it is a plain file. It throws only when
     * mkdirs reports failure for a missing path.
     */
    private static void createExportFolders(File netcdfFolder) throws Exception {
        if (!netcdfFolder.exists() && !netcdfFolder.mkdirs()) {
            throw new Exception("Could not create directory " + netcdfFolder);
        }
    }

    /**
     * Writes one NetCDF file and reports it to the collector. The serializer is chosen first, so
     * mixed array kinds fail before anything else happens. Next come header mapping and uniqueness
     * checks, threshold crossings, recording in exportedHeaders, and serializer configuration.
     * Serialization comes last, and the collector is told only if the file exists afterwards. A
     * Long.MIN_VALUE externalForecastTime marks a non-external export and changes only the log
     * message here.
     */
    private void write(final TimeSeriesView timeSeriesView,
                       final IdMap idMap,
                       final NetcdfContentCollector netcdfContentCollector,
                       final File netcdfRootFolder,
                       final TimeSeriesArrays filteredTimeSeriesArrays,
                       final long externalForecastTime, final String source) throws Exception {


        // The missing value goes to the content both as a float and as its text form,
        // Float.toString(-999f), which is "-999.0".
        final float missingValue = -999;
        TimeSeriesExportContent content = new TimeSeriesExportContent(
                filteredTimeSeriesArrays, TimeZone.getTimeZone("GMT"), null, null, null, null, idMap,
                missingValue, Float.toString(missingValue), false, false, timeSeriesView);

        NetcdfTimeSeriesAbstractSerializer netcdfSerializer = getSuitableSerializer(filteredTimeSeriesArrays);

        // Parallel to filteredTimeSeriesArrays. A slot stays null when the content has no NetCDF
        // header for that array. Nulls are removed before the checks, but the array is passed to
        // the collector with its nulls in place.
        TimeSeriesHeader[] netcdfHeaders = new TimeSeriesHeader[filteredTimeSeriesArrays.size()];
        TimeSeriesHeaderMapping timeSeriesHeaderMapping = new TimeSeriesHeaderMapping();
        for (int i = 0; i < filteredTimeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader)
                    filteredTimeSeriesArrays.get(i).getHeader();
            TimeSeriesHeader netcdfHeader = content.getTimeSeriesHeader(timeSeriesHeader);
            if (netcdfHeader != null) {
                // The mapping lets the XML decorator and the location-attribute callback get back
                // from a NetCDF header to its FEWS header, so every header they receive must have
                // been added here.
                timeSeriesHeaderMapping.addMapping(timeSeriesHeader, netcdfHeader);
                netcdfHeaders[i] = netcdfHeader;
            }
        }
        NetcdfWriterUtil.checkIfParametersAndLocationsAreUnique(TimeSeriesHeader.clasz.removeNull(netcdfHeaders));
        NetcdfWriterUtil.checkIfAllHeadersHaveTheSameEnsemble(TimeSeriesHeader.clasz.removeNull(netcdfHeaders));

        // One entry per array that crosses at least one threshold. Arrays without crossings are
        // left out, so indexes do not line up with filteredTimeSeriesArrays.
        ArrayList<ThresholdCrossings> thresholdCrossings = new ArrayList<ThresholdCrossings>();
        if (thresholdsGroups != null) {
            addThresholds(filteredTimeSeriesArrays, thresholdCrossings);
        }
        File netcdfFile = new File(netcdfRootFolder, fileName);
        // Headers are recorded before serialization, so they stay in exportedHeaders even when
        // serialize throws.
        for (int i = 0; i < filteredTimeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) filteredTimeSeriesArrays.get(i).getHeader();
            exportedHeaders.putIfAbsent(netcdfFile, new HashSet<FewsTimeSeriesHeader>());
            exportedHeaders.get(netcdfFile).add(fewsTimeSeriesHeader);
        }

        // Taken before serialization and passed to the collector unchanged.
        final long startTime = System.currentTimeMillis();

        // The decorator builds each variable's time series set XML from the mapping. It captures
        // the amalgamate value current at this call.
        VariableDecoratorFunction variable =
                (headers, props, crossings) -> TimeSeriesSetXmlCreator.createXml(
                        timeSeriesHeaderMapping, headers, props, crossings, amalgamate);

        netcdfSerializer.setMetadata(metadata);
        // The five include flags come from the settings. Grid extremes, compaction, the netcdf4
        // format and deflate level 5 are fixed for every file this class writes.
        final Properties properties = new Properties.Builder()
                .addBoolean("includeComments", includeComments)
                .addBoolean("includeFlags", includeFlags)
                .addBoolean("includeTSProperties", includeTSProperties)
                .addBoolean("includeTimeRanges", includeTimeRanges)
                .addBoolean("includeValueRanges", includeValueRanges)
                .addBoolean("includeGridExtremes", true)
                .addBoolean("tryCompactingNetCDFData", true)
                .addString("netCDFWriteFormat", "netcdf4")
                .addInt("netCDF4DeflateLevel", 5)
                .build();

        netcdfSerializer.setProperties(properties);
        netcdfSerializer.setVariableDecoratorFunction(variable);
        netcdfSerializer.setNetcdfFileWriterPrePostProcessingFunction(intermediateNetcdfFileWriterFunction);

        if (externalForecastTime == Long.MIN_VALUE) {
            log.info("writing file " + netcdfFile.getAbsolutePath());
        } else {
            log.info("writing file " + netcdfFile.getAbsolutePath() + " for external forecast time " +
                    ArchiveUtil.getExternalForecastTimeAsString(externalForecastTime));
        }

        // Without configured attributes no callback is set, and no attribute variables are defined
        // or written.
        if (exportLocationAttributes != null && exportLocationAttributes.length > 0) {
            setLocationAttributeFunctions(netcdfSerializer, timeSeriesHeaderMapping);
        }
        netcdfSerializer.serialize(content, netcdfFile);
        // A missing file after serialization means nothing is reported, so the collector never
        // lists a file that is absent.
        if (netcdfFile.exists()) {
            netcdfContentCollector.addNetcdfContent(fileName,
                    catchmentId,
                    archiveTimeSeriesType,
                    filteredTimeSeriesArrays,
                    netcdfHeaders,
                    startTime,
                    externalForecastTime,
                    thresholdCrossings,
                    netcdfRootFolder,
                    source);
        }
    }

    /**
     * Installs a two-phase callback. addLocationAttributeVariable defines one character variable
     * per configured attribute. writeLocationAttributeVariableValues later fills them with one row
     * per header. Both phases walk exportLocationAttributes in the same order.
     */
    private void setLocationAttributeFunctions(NetcdfTimeSeriesAbstractSerializer netcdfSerializer,
                                               final TimeSeriesHeaderMapping timeSeriesHeaderMapping) {
        netcdfSerializer.setLocationAttributeFunction(new LocationAttributeFunction() {
            public void addLocationAttributeVariable(NetcdfFileWriteable file, Dimension stationNumberDimension) {
                Arrays.stream(exportLocationAttributes).
                        forEach(locationAttributeComplexType -> {
                            final String netcdfVariable = locationAttributeComplexType.getNcVariable();
                            final String fewsAttributeId = locationAttributeComplexType.getAttributeId();
                            final List<Dimension> dimensions = new ArrayList<Dimension>();
                            // Each variable is two-dimensional: station by a 255-character text
                            // length, under the dimension name char_leng_attribute for every
                            // attribute.
                            final Dimension characterLengthDimension = NetcdfUtils.getNewDimension(file, "char_leng_attribute", 255);
                            dimensions.add(stationNumberDimension);
                            dimensions.add(characterLengthDimension);
                            file.addVariable(netcdfVariable, DataType.CHAR, dimensions);
                            // The NetCDF attribute is named after the FEWS attribute id, and its
                            // value is the fixed text "location attribute value".
                            file.addVariableAttribute(netcdfVariable, fewsAttributeId, "location attribute value");
                        });
            }

            public void writeLocationAttributeVariableValues(final NetcdfFileWriteable file,
                                                             final Collection<TimeSeriesHeader> timeSeriesHeaders)
                    throws Exception {

                // One buffer serves all attributes. Every branch below sets every row before each
                // write, so no value carries over from a previous attribute.
                final ArrayChar.D2 prioritiesArray =
                        new ArrayChar.D2(timeSeriesHeaders.size(), 255);
                // Without a region config the function returns before any value is written,
                // leaving the defined variables empty.
                if (regionConfig == null) return;
                for (ExportLocationAttributeAsNetCDFVariableComplexType locationAttributeComplexType : exportLocationAttributes) {

                    final String netcdfVariable = locationAttributeComplexType.getNcVariable();
                    final String fewsAttributeId = locationAttributeComplexType.getAttributeId();

                    int i = 0;
                    // Row i follows the collection's iteration order, which must match the station
                    // order the serializer used for the station dimension.
                    for (final TimeSeriesHeader header : timeSeriesHeaders) {
                        final FewsTimeSeriesHeader fewsHeader = timeSeriesHeaderMapping.getFewsTimeSeriesHeader(header);

                        final Location location = fewsHeader.getLocation();
                        // Attributes are resolved as valid at the end of the header's view period.
                        final Attributes attributes = location.getAttributes(fewsHeader.getViewPeriod().getEndTime());
                        final AttributeDef attributeDef = attributes.getDefs().get(fewsAttributeId);
                        // A location without the attribute definition gets an empty string and a
                        // config error log, but the export continues.
                        if (attributeDef == null) {
                            log.error("Config.Error: No attribute {} if configured for location {} to be used for NetCdf export",
                                    fewsAttributeId, header.getLocationId());
                            prioritiesArray.setString(i, "");
                        } else {
                            // Null and empty values are both written as an empty string.
                            final String attributeValue = attributes.getText(TaskRunDescriptor.NONE, attributeDef);
                            if (attributeValue != null && !attributeValue.isEmpty()) {
                                prioritiesArray.setString(i, attributeValue);
                            } else {
                                prioritiesArray.setString(i, "");
                            }
                        }
                        i++;
                    }
                    file.write(netcdfVariable, prioritiesArray);
                }
            }
        });
    }

    /**
     * Builds one ThresholdCrossings per array, keyed by location, parameter, ensemble and ensemble
     * member, and adds it only when at least one crossing was found. The configured groups are
     * wrapped once and shared by all arrays.
     */
    private void addThresholds(final TimeSeriesArrays filteredTimeSeriesArrays,
                               final ArrayList<ThresholdCrossings> thresholdCrossings) {
        final UnmodifiableThresholdGroupList thresholdGroups = new UnmodifiableThresholdGroupList(thresholdsGroups);

        for (int i = 0; i < filteredTimeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = filteredTimeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewstimeSeriesHeader =
                    (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            ThresholdCrossings crossings = new ThresholdCrossings(
                    fewstimeSeriesHeader.getLocationId(),
                    timeSeriesArray.getHeader().getParameterId(),
                    timeSeriesArray.getHeader().getEnsembleId(),
                    timeSeriesArray.getHeader().getEnsembleMemberId()
            );
            searchForThresholdCrossings(fewstimeSeriesHeader, thresholdGroups, timeSeriesArray, crossings);
            if (!crossings.isEmpty()) {
                thresholdCrossings.add(crossings);
            }
        }
    }


    /**
     * Does nothing unless the header has a threshold value set. Only the minimum and maximum over
     * the whole array are passed to the threshold set, so the result says which levels lie within
     * the series range, not when they are crossed. For example, a series ranging from 1.2 to 3.4
     * reports every level threshold between those values.
     */
    private static void searchForThresholdCrossings(final FewsTimeSeriesHeader timeSeriesHeader,
                                                    final ThresholdGroupList thresholdGroups,
                                                    final TimeSeriesArray timeSeriesArray,
                                                    final ThresholdCrossings thresholdCrossings) {
        if (timeSeriesHeader.getThresholdValueSet() != null) {
            final ThresholdValueSet thresholdValueSet = timeSeriesHeader.getThresholdValueSet();
            // Only reliable or doubtful values count. An index of -1 means no such value exists,
            // and it becomes NaN below.
            int minReliableIndex = TimeSeriesUtils.indexOfMinReliableOrDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
            final float minValue = minReliableIndex == -1 ? Float.NaN : timeSeriesArray.getMinFloatValue(minReliableIndex);
            int maxReliableIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
            final float maxValue = maxReliableIndex == -1 ? Float.NaN : timeSeriesArray.getMaxFloatValue(maxReliableIndex);

            // With no usable minimum or maximum, no crossings are added for this array.
            if (Float.isNaN(minValue) || Float.isNaN(maxValue)) return;
            List<LevelThresholdValue> crossedValues = new ArrayList<LevelThresholdValue>();

            // Results from all seasons are appended without removing duplicates, so one threshold
            // id can appear once per season.
            for (Season season : ThresholdUtils.getThresholdSeasons(timeSeriesHeader)) {
                crossedValues.addAll(thresholdValueSet.getCrossedLevelThresholdValues(minValue, maxValue,
                        timeSeriesHeader.getAggregationMillis(), thresholdGroups, false, season));
            }

            for (int i = 0; i < crossedValues.size(); i++) {
                String levelThresholdId = crossedValues.get(i).getLevelThresholdId();

                // The threshold value is taken for the header's aggregation length, the same
                // length used when searching.
                float first = crossedValues.get(i).getValue(timeSeriesHeader.getAggregationMillis());
                thresholdCrossings.addThresholdCrossing(new ThresholdCrossing(levelThresholdId, first));
            }
        }
    }

    /**
     * Counts scalar, grid (coverage) and profile arrays and accepts only one kind. An array can
     * add to more than one counter, for example a scalar with one domain parameter, and such a mix
     * also fails. For example, three scalars sharing an hourly step get the scalar serializer,
     * three with an irregular step get the non-equidistant one, and two scalars plus one grid
     * throw. An empty list matches no kind and throws.
     */
    private static NetcdfTimeSeriesAbstractSerializer getSuitableSerializer(TimeSeriesArrays timeSeriesArrays) throws Exception {
        // Check if the list of time series arrays can be assigned to the same netcdf file

        boolean areGridTimeSeriesArrays = false;
        boolean areScalarTimeSeriesArrays = false;
        boolean areProfileTimeSeriesArrays = false;
        int countScalar = 0;
        int countGrid = 0;
        int countProfileTimeSeriesArrays = 0;
        Parameter prevParameter = null;
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewsTimeSeriesHeader =
                    (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

            if (prevParameter == null) {
                prevParameter = fewsTimeSeriesHeader.getParameter();
            }

            if (timeSeriesArray.isScalar()) {
                countScalar++;
            }
            if (timeSeriesArray.isCoverage()) {
                countGrid++;
            }
            if (timeSeriesArray.getHeader().getDomainParameterCount() == 1) {
                countProfileTimeSeriesArrays++;
            }
        }

        // At most one of these three flags can be true, because each requires the other two counts
        // to be zero.
        areGridTimeSeriesArrays = countGrid > 0 && countScalar == 0 && countProfileTimeSeriesArrays == 0;
        areScalarTimeSeriesArrays = countScalar > 0 && countGrid == 0 && countProfileTimeSeriesArrays == 0;
        areProfileTimeSeriesArrays = countProfileTimeSeriesArrays > 0 && countScalar == 0 && countGrid == 0;

        if (areScalarTimeSeriesArrays) {

            // Scalar arrays also need a common time step. Without one the export fails instead of
            // mixing steps in one file.
            if (timeSeriesArrays.getCommonTimeStep() == null) {
                throw new Exception("Configuration error: time series arrays do not have the same common timestep, they will not be exported");
            }
            if (timeSeriesArrays.getCommonTimeStep().getType() == TimeStepType.IRREGULAR) {
                return new NetcdfScalarNonEquidistantTimeSeriesSerializer();
            }
            return new NetcdfScalarTimeSeriesSerializer();
        } else if (areGridTimeSeriesArrays) {
            return new NetcdfGridTimeSeriesSerializer();
        } else if (areProfileTimeSeriesArrays) {
            return new NetcdfVerticalProfileSerializer();
        }
        throw new Exception("A single netcdf archive file can only contain scalars or grids, not both types");
    }

    /**
     * Matches by identity. An empty expected array accepts no type.
     */
    private static boolean verifyTimeSeriesType(TimeSeriesType[] expectedTypes, TimeSeriesType actualType) {
        for (TimeSeriesType at : expectedTypes) {
            if (at == actualType) return true;
        }
        return false;
    }


    /**
     * Builds from time series sets when no headers are given, and from the headers (and their
     * sets) otherwise. Only the set-based path checks the expected types.
     */
    public static NetcdfWriter createWriter(TimeSeriesType[] timeSeriesTypes, NetcdfWriterSettings netcdfWriterSettings,
                                            ExportArchiveWorkflowSettings exportArchiveWorkflowSettings, String fileName,
                                            TimeSeriesSets timeSeriesSets1, FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
                                            ArchiveTimeSeriesType archiveTimeSeriesType) {
        if (fewsTimeSeriesHeaders == FewsTimeSeriesHeaders.NONE) {
            return getNetcdfWriter(netcdfWriterSettings, archiveTimeSeriesType, exportArchiveWorkflowSettings.getRegionConfig(), timeSeriesTypes, fileName, timeSeriesSets1);
        } else {
            return getNetcdfWriterFromHeaders(netcdfWriterSettings, archiveTimeSeriesType, exportArchiveWorkflowSettings.getRegionConfig(), fileName, fewsTimeSeriesHeaders);
        }

    }

    /**
     * Logs a warning for each set whose type is not among the expected types but keeps it. For
     * SIMULATED exports, forecast sets are replaced in place by their complete-forecast read mode,
     * so positions and non-forecast sets stay unchanged.
     */
    public static NetcdfWriter getNetcdfWriter(final NetcdfWriterSettings netcdfWriterSettings,
                                               final ArchiveTimeSeriesType archiveTimeSeriesType,
                                               final RegionConfig regionConfig,
                                               final TimeSeriesType[] expectedTimeSeriesTypes,
                                               final String fileName, final TimeSeriesSets timeSeriesSets) {
        for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
            TimeSeriesType actual = timeSeriesSets.get(i).getTimeSeriesType();
            if (!verifyTimeSeriesType(expectedTimeSeriesTypes, actual)) {
                log.warn("Warning unexpected type " + actual);
            }
        }

        // For any other archive type the caller's sets object is passed through as is.
        TimeSeriesSets filteredTimeSeriesSet = timeSeriesSets;

        if (archiveTimeSeriesType == ArchiveTimeSeriesType.SIMULATED) {
            TimeSeriesSet[] subSet = new TimeSeriesSet[timeSeriesSets.size()];
            for (int i = 0; i < timeSeriesSets.size(); i++) {
                TimeSeriesSet set = timeSeriesSets.get(i);
                if (set.getTimeSeriesType().isForecast()) {
                    subSet[i] = set.createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
                } else {
                    subSet[i] = set;
                }
            }
            filteredTimeSeriesSet = new TimeSeriesSets(subSet);
        }

        return new NetcdfWriter(netcdfWriterSettings, fileName,
                netcdfWriterSettings.getAreaId(),
                netcdfWriterSettings.getSourceId(),
                FewsTimeSeriesHeaders.NONE,
                filteredTimeSeriesSet,
                netcdfWriterSettings.getThresholdGroups(),
                archiveTimeSeriesType,
                regionConfig);
    }

    /**
     * The sets are taken from the headers themselves, so timeSeriesSets and timeSeriesHeaders
     * describe the same selection.
     */
    public static NetcdfWriter getNetcdfWriterFromHeaders(final NetcdfWriterSettings netcdfWriterSettings,
                                                          final ArchiveTimeSeriesType archiveTimeSeriesType,
                                                          final RegionConfig regionConfig,
                                                          final String fileName,
                                                          FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
        return new NetcdfWriter(netcdfWriterSettings, fileName,
                netcdfWriterSettings.getAreaId(),
                netcdfWriterSettings.getSourceId(),
                fewsTimeSeriesHeaders,
                fewsTimeSeriesHeaders.getTimeSeriesSets(),
                netcdfWriterSettings.getThresholdGroups(),
                archiveTimeSeriesType,
                regionConfig);
    }

    /**
     * Builds GMT archive metadata for the task run and module instance. The metadata group is
     * wrapped in a Castor export-metadata type so it can be applied as overruling metadata.
     */
    public static ExportMetadata getExportMetadata(TaskRunDescriptor taskRunDescriptor,
                                                   ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                   final MetadataGroup metadataGroup,
                                                   final long forecastTime) throws Exception {
        final ExportMetadata metadata = new ExportMetadata("archive",
                TimeZoneUtils.GMT, taskRunDescriptor, moduleInstanceDescriptor, forecastTime);
        TimeSeriesExportMetadataComplexType timeSeriesExportMetadataComplexType = new TimeSeriesExportMetadataComplexType();
        timeSeriesExportMetadataComplexType.setMetadataGroup(metadataGroup);
        metadata.setOverrulingMetadataFromCastor(timeSeriesExportMetadataComplexType);
        return metadata;
    }

    /**
     * Resets the per-file header record and empties the location map, which is the caller's own
     * map object (see setLocationMetaDataMap).
     */
    public void clear() {
        exportedHeaders.clear();
        if (locationMetaDataMap != null) {
            locationMetaDataMap.clear();
        }
    }

    /**
     * Reads, cuts and checks the selected series, then writes them into an observed folder for the
     * period start and catchment. Duplicate removal stays switched on for the caller's view
     * afterwards. The period check runs before empty arrays are dropped, so it applies to every
     * selected array.
     */
    public void writeObserved(TimeSeriesView fewsTSView, IdMap idMap, NetcdfContentCollector netcdfContentCollector,
                              File netcdfRootFolder, Period exportPeriod,
                              boolean isObserved, File specialFolderForOnlyArchiveTimeSeries) throws Exception {

        fewsTSView.setRemoveDuplicateTimeSeries(true);
        TimeSeriesArrays fewsTimeSeries = timeSeriesHeaders == FewsTimeSeriesHeaders.NONE ? fewsTSView.read(timeSeriesSets) : fewsTSView.read(timeSeriesHeaders);
        // Arrays are cut to the export period first, so verifyPeriod checks the cut arrays.
        fewsTimeSeries = fewsTimeSeries.subArrays(exportPeriod);
        verifyPeriod(exportPeriod, fewsTimeSeries);
        TimeSeriesArrays nonEmptyFewsTimeSeries = ArchiveUtil.filterEmptyArrays(fewsTimeSeries);
        if (nonEmptyFewsTimeSeries == null) {
            return;
        }
        // isObserved chooses between the observed and amalgamated observed folder layouts. Both
        // are keyed by the period start and catchment id.
        File observedFolder = isObserved ? ArchiveUtil.getObservedExportFolder(netcdfRootFolder,
                exportPeriod.getStartTime(), catchmentId) :
		ArchiveUtil.getAmalgamatedObservedFolder(netcdfRootFolder,
                exportPeriod.getStartTime(), catchmentId);
        // A given special folder replaces the computed folder for the duplicate check, folder
        // creation and the write.
        File thisFolderExportFolder = specialFolderForOnlyArchiveTimeSeries != null ? specialFolderForOnlyArchiveTimeSeries : observedFolder;
        // The duplicate check is built from all cut arrays, including those that are empty.
        executePreExportChecks(thisFolderExportFolder, fewsTSView, fewsTimeSeries);
        createExportFolders(thisFolderExportFolder);
        write(fewsTSView, idMap, netcdfContentCollector, thisFolderExportFolder, nonEmptyFewsTimeSeries, Long.MIN_VALUE, sourceId);
    }

    /**
     * Nulls out "dummyLocationId" entries in the argument array itself, then returns them removed.
     * For example, ["A","dummyLocationId","B"] returns ["A","B"] and leaves the input as
     * ["A",null,"B"].
     */
    private static String[] filterLocationIds(String[] locationIds) {
        for (int i = 0; i < locationIds.length; i++) {
            if (TextUtils.equals("dummyLocationId", locationIds[i])) {
                locationIds[i] = null;
            }
        }
        return Clasz.strings.removeNull(locationIds);
    }

    /**
     * Fails the export when another .nc file in the folder already holds one of the series being
     * written. It skips the check when the folder cannot be listed, for example when it does not
     * exist yet. It also skips the check when a file named fileName is already present.
     */
    private void executePreExportChecks(File exportFolder, TimeSeriesView fewsTSView, TimeSeriesArrays fewsTimeSetArrays) throws IOException {

        File[] filesInExportFolder = exportFolder.listFiles();
        if (filesInExportFolder == null) {
            return;
        }

        // The target file is already present, so no duplicate check against the other files
        for (File exportedFile : filesInExportFolder) {
            if (TextUtils.equals(exportedFile.getName(), fileName)) {
                return;
            }
        }

        // Keys are built only when other files must actually be inspected.
        TimeSeriesKeys keys = collectTimeSeriesKeysForExportedTimeSeries(fewsTSView, fewsTimeSetArrays);

        for (File exportedFile : filesInExportFolder) {
            if (TextUtils.equals("metaData.xml", exportedFile.getName())) continue;
            if (!TextUtils.equals(FileUtils.getFileExt(exportedFile), "nc")) continue;
            if (TextUtils.equals(exportedFile.getName(), fileName)) continue;
            checkForDuplicateExportsInFile(fewsTSView, keys, exportedFile);
        }
    }

    /**
     * Rebuilds each variable's stored time series set XML as TEMPORARY sets, because
     * collectTimeSeriesKeysForExportedTimeSeries also uses TEMPORARY. Headers from both sides can
     * then compare equal in keys.contains. Sets whose locations are all "dummyLocationId", and
     * sets whose first module instance id is "dummyModuleInstanceId", are skipped as carrying no
     * real series.
     */
    private void checkForDuplicateExportsInFile(TimeSeriesView fewsTSView, TimeSeriesKeys keys, File exportedFile) throws IOException {
        try (NetcdfFile ncfileToInspect = NetcdfFile.open(exportedFile.getAbsolutePath())) {
            List<Variable> variables = ncfileToInspect.getVariables();
            for (int i = 0; i < variables.size(); i++) {
                String xmlString = ArchiveUtil.getTimeSeriesSetXml(variables.get(i));
                if (xmlString != null) {
                    TimeSeriesSetsComplexType timeSeriesSetsComplexType0 = (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class, new StringReader(xmlString));
                    TimeSeriesSetsComplexType newCastorTimeSeriesSetsComplexType = new TimeSeriesSetsComplexType();
                    for (int j = 0; j < timeSeriesSetsComplexType0.getTimeSeriesSetCount(); j++) {
                        TimeSeriesSetComplexType timeSeriesSetComplexTypeOriginal = timeSeriesSetsComplexType0.getTimeSeriesSet(j);
                        final String[] locationsIds0 = timeSeriesSetComplexTypeOriginal.getTimeSeriesSetComplexTypeChoice2().getLocationId();
                        if (locationsIds0 == null) continue;
                        String[] locationIds = filterLocationIds(locationsIds0);
                        if (locationIds.length == 0) continue;
                        // Two module instance ids are accepted here, but only the first is
                        // compared with the placeholder id below.
                        if (timeSeriesSetComplexTypeOriginal.getTimeSeriesSetComplexTypeChoice().getModuleInstanceId().length > 2) {
                            throw new RuntimeException("Unsupported format detected!");
                        }
                        if (TextUtils.equals("dummyModuleInstanceId", timeSeriesSetComplexTypeOriginal.getTimeSeriesSetComplexTypeChoice().getModuleInstanceId()[0])) {
                            continue;
                        }

                        timeSeriesSetComplexTypeOriginal.setTimeSeriesType(TimeSeriesType.TEMPORARY.toString());
                        timeSeriesSetComplexTypeOriginal.getTimeSeriesSetComplexTypeChoice2().setLocationId(locationIds);
                        newCastorTimeSeriesSetsComplexType.addTimeSeriesSet(timeSeriesSetComplexTypeOriginal);
                    }

                    TimeSeriesSets[] timeSeriesSetsImplicit = new TimeSeriesSets[newCastorTimeSeriesSetsComplexType.getTimeSeriesSetCount()];

                    // A set that fails to build leaves a null slot, and the loop below skips it.
                    for (int j = 0; j < timeSeriesSetsImplicit.length; j++) {
                        try {
                            timeSeriesSetsImplicit[j] = TimeSeriesSet.createFromCastor(newCastorTimeSeriesSetsComplexType.getTimeSeriesSet(),
                                    regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);
                        } catch (Exception e) {
                            log.warn("It was not possible to create a timeseriesset from the complex type");
                        }
                    }

                    for (TimeSeriesSets timeSeriesSets : timeSeriesSetsImplicit) {
                        if (timeSeriesSets != null) {
                            // Each location is combined with each set. Subsets that do not apply
                            // to a location come back as NONE and are skipped.
                            Locations locations = timeSeriesSets.getLocations(Period.ANY_TIME);
                            for (int j = 0; j < locations.size(); j++) {
                                for (int k = 0; k < timeSeriesSets.size(); k++) {
                                    TimeSeriesSet tss = timeSeriesSets.get(k).createSubSet(locations.get(j));
                                    if (tss != TimeSeriesSet.NONE) {
                                        FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTSView.createTimeSeriesHeader(tss);
                                        // A match means the series being exported already lives in
                                        // exportedFile.
                                        if (keys.contains(fewsTimeSeriesHeader)) {
                                            throw new RuntimeException("Error detected when exporting time series to file "
                                                    + fileName +
                                                    " with header:" + fewsTimeSeriesHeader + ", this time series already exists in file  " + exportedFile);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Every exception in this method, including the duplicate error thrown above and any
            // unmarshalling failure, is logged as a warning. The check of this file then ends, and
            // the caller continues with the next file.
            log.warn("A problem was detected when searching for duplicate time series in the archive export {}", e);
            return;
        }
    }

    /**
     * Builds comparison keys from the arrays' sets recast as TEMPORARY. Module-instance-based sets
     * whose header resolves to no module instance are skipped. A DataStoreException from header
     * creation is rethrown unchecked and aborts the export.
     */
    private static TimeSeriesKeys collectTimeSeriesKeysForExportedTimeSeries(TimeSeriesView fewsTSView, TimeSeriesArrays fewsTimeSetArrays) {
        TimeSeriesKeys keys = new TimeSeriesKeys();
        for (int i = 0; i < fewsTimeSetArrays.size(); i++) {
            FewsTimeSeriesHeader srcHeader = (FewsTimeSeriesHeader) fewsTimeSetArrays.get(i).getHeader();
            TimeSeriesSet timeSeriesSet = srcHeader.getTimeSeriesSet().createForTimeSeriesType(TimeSeriesType.TEMPORARY);
            try {
                FewsTimeSeriesHeader header = fewsTSView.createTimeSeriesHeader(timeSeriesSet, srcHeader.getLocation());
                if (!header.getTimeSeriesSet().isModuleInstance()
                        || header.getModuleInstanceDescriptor() != ModuleInstanceDescriptor.NONE) {
                    keys.add(header);
                }
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        }
        return keys;
    }

    /**
     * Both bounds are inclusive. For example, a requested period of 10 to 20 accepts an actual
     * period of 10 to 20 but rejects 10 to 21.
     */
    private static void verifyPeriod(Period requestedPeriod, TimeSeriesArrays fewsTimeSeries) throws Exception {
        for (int i = 0; i < fewsTimeSeries.size(); i++) {
            Period actualPeriod = fewsTimeSeries.get(i).getPeriod();

            if (actualPeriod.getStartTime() < requestedPeriod.getStartTime() ||
                    actualPeriod.getEndTime() > requestedPeriod.getEndTime()) {

                throw new Exception("The requested data period to export is " + requestedPeriod +
                        ", the actual period is " + actualPeriod);
            }
        }
    }

    /**
     * Writes one folder per external forecast time. Each folder keeps its own metaData.xml, which
     * is merged with any earlier content. With a period, the view is set to return every forecast
     * in it. Without one, only the last non-what-if, non-modifier forecast is used, or the
     * headers' unique times. The view keeps the last selected forecast time after the call.
     */
    public void writeExternalForecasts(final TimeSeriesView timeSeriesView,
                                       final IdMap idMap,
                                       final Period externalForecastPeriod,
                                       final File netcdfRootFolder) throws Exception {
        // A common time step across the sets is required before any folder is touched.
        if (timeSeriesSets.getTimeStep() == null) {
            throw new Exception("All timeseries which are to be archived in the netcdf-file should have the same timestep");
        }

        if (timeSeriesHeaders != FewsTimeSeriesHeaders.NONE && externalForecastPeriod != null) {
            log.error("The combination of a workflow selection and a period is not yet supported");
            return;
        }

        long[] externalForecastTimes = null;

        if (externalForecastPeriod != null) {
            timeSeriesView.setMissingExternalForecastVisible(false);
            timeSeriesView.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
            timeSeriesView.setForecastSearchPeriods(new Period[]{externalForecastPeriod});
            // The selection is cleared before the times are listed, so a selection left from a
            // previous call does not limit them.
            timeSeriesView.setSelectedExternalForecastTimes(null);
            externalForecastTimes = timeSeriesHeaders == FewsTimeSeriesHeaders.NONE ?
                    timeSeriesView.getForecastTimes(timeSeriesSets) : timeSeriesHeaders.getUniqueExternalForecastTimes();

        } else {
            externalForecastTimes = timeSeriesHeaders == FewsTimeSeriesHeaders.NONE ?
                    getExternalForecastTimesUsingTimeSeriesSets(timeSeriesView) : timeSeriesHeaders.getUniqueExternalForecastTimes();
        }

        for (long externalForecastTime : externalForecastTimes) {
            // Restricting the view to one forecast time makes each read return only that forecast.
            timeSeriesView.setSelectedExternalForecastTimes(new long[]{externalForecastTime});
            TimeSeriesArrays timeSeriesArrays = timeSeriesHeaders == FewsTimeSeriesHeaders.NONE ? timeSeriesView.read(timeSeriesSets) :
                    timeSeriesView.read(timeSeriesHeaders);

            File externalForecastFolder =
                    ArchiveUtil.getExternalForecastExportFolder(netcdfRootFolder, catchmentId, sourceId, externalForecastTime);

            TimeSeriesArrays filteredTimeSeriesArrays = ArchiveUtil.filterEmptyArrays(timeSeriesArrays);

            // Times with only empty arrays produce no folder and no metadata.
            if (filteredTimeSeriesArrays == null) {
                continue;
            }
            if (!externalForecastFolder.exists() && !externalForecastFolder.mkdirs()) {
                log.error("Could not create directory " + externalForecastFolder);
                continue;
            }

            File metaDataFile = new File(externalForecastFolder, "metaData.xml");
            // Seeded from an existing metaData.xml, so entries from earlier exports into the
            // folder are kept when it is rewritten.
            ExternalForecastMetaDataWriter metaDataWriter = getExternalForecastMetaDataWriter(metaDataFile);

            // The metadata writer acts as the content collector, so write's report of this file
            // goes straight into the folder's metadata.
            write(timeSeriesView, idMap, metaDataWriter, externalForecastFolder, filteredTimeSeriesArrays,
                    externalForecastTime, sourceId);

            // Metadata is written and read back for verification only when removeEmptyExportFolder
            // returns true.
            if (ArchiveExportUtils.removeEmptyExportFolder(externalForecastFolder)) {
                metaDataWriter.write(metaDataFile);
                ArchiveExportUtils.verifyMetaDataFile(externalForecastFolder, null, ExternalForecastMetaDataReader.readMetaData(metaDataFile));
            }

        }
    }

    /**
     * Returns an empty array when the view reports Long.MIN_VALUE, so writeExternalForecasts
     * writes nothing. Otherwise it returns one-element array with the latest qualifying time.
     */
    private long[] getExternalForecastTimesUsingTimeSeriesSets(TimeSeriesView timeSeriesView) {
        final long lastNonWhatIfNonModifierExternalForecastTime =
                timeSeriesView.getLastNonWhatIfNonModifierExternalForecastTime(timeSeriesSets);
        if (lastNonWhatIfNonModifierExternalForecastTime == Long.MIN_VALUE) {
            return Clasz.longs.emptyArray();
        }
        long[] externalForecastTimes = new long[1];
        externalForecastTimes[0] = timeSeriesView.getLastNonWhatIfNonModifierExternalForecastTime(timeSeriesSets);
        return externalForecastTimes;
    }


    /**
     * Returns an empty writer when no metadata file exists. Otherwise it copies in every NetCDF
     * entry of the existing file. The assert runs only when assertions are enabled.
     */
    private static ExternalForecastMetaDataWriter getExternalForecastMetaDataWriter(File metaDataFile) throws IOException {
        final ExternalForecastMetaDataWriter metaDataWriter = new ExternalForecastMetaDataWriter();
        if (metaDataFile.exists()) {
            final ExternalForecastMetaData metaData = ExternalForecastMetaDataReader.readMetaData(metaDataFile);
            assert (metaData != null);
            final int netcdfFileCount = metaData.netcdfFileCount();
            for (int i = 0; i < netcdfFileCount; i++) {
                metaDataWriter.addNetcdfContent(metaData.getNetcdf(i));
            }
        }
        return metaDataWriter;
    }


}
