/*
 * Writes selected time series into NetCDF archive files. The static createFromCastor factories
 * turn an export activity's configuration into a writer that holds its time series sets, metadata,
 * include flags and threshold groups. writeForecast, writeExternalForecasts and writeObserved each
 * read arrays through a TimeSeriesView, drop the empty ones and pass the rest to the shared
 * private write. write picks a serializer from the kind of arrays, maps source headers to export
 * headers, collects threshold crossings and registers the content with a NetcdfContentCollector.
 * It then serializes through a hook that writes to a .tmp file, fills station x/y coordinates
 * before the file is closed and renames the result into place. The writer keeps state between
 * calls: exportedHeaders gathers the headers written per target file, and locationMetaDataMap
 * supplies coordinates; clear empties both.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaData;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataReader;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataWriter;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContentCollector;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossing;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.fews.castor.MetadataGroup;
import nl.ixvodex.fews.castor.NcMetaDataComplexType;
import nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType;
import nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType;
import nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.netcdf.NetcdfWriterUtil;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.LocationMetaData;
import nl.ixvodex.netcdf.NetcdfFileWriterPrePostProcessingFunction;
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

import ucar.ma2.ArrayDouble;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

/**
 * exportedHeaders grows with every write call until clear is invoked. The location map is also
 * held here between calls, so an instance carries state from one export to the next unless it is
 * cleared.
 */
public class NetcdfWriter {

    private static final Logger log = LogManager.getLogger();

    /**
     * This is the bare file name of the archive file. write resolves it against each export
     * folder, and executePreExportChecks compares the folder entries with it to decide whether a
     * new file is being added.
     */
    private final String fileName;
    /**
     * The same object is handed to every serializer. writeForecast adds a What-if scenario
     * attribute to it, so whatever it holds is shared by all writes of this instance.
     */
    private final ExportMetadata metadata;
    /**
     * These are the sets read by every write entry point. For SIMULATED archives, getNetcdfWriter
     * has already switched the forecast sets among them to READ_COMPLETE_FORECAST mode.
     */
    private final TimeSeriesSets timeSeriesSets;
    /**
     * Used to build the observed and external forecast folder paths, and passed to the content
     * collector with each file.
     */
    private final String catchmentId;
    private final String sourceId;
    /**
     * These default values are always replaced by the constructor. write forwards all five flags
     * unchanged as serializer properties.
     */
    private boolean includeComments = true;
    private boolean includeFlags = true;
    private boolean includeTSProperties = false;
    private boolean includeTimeRanges = false;
    private boolean includeValueRanges = false;
    /**
     * When this is null, write skips the threshold crossing search and gives the collector an
     * empty crossings list.
     */
    private ThresholdGroup[] thresholdsGroups = null;
    /**
     * SIMULATED makes getNetcdfWriter read complete forecasts. The value is also passed to the
     * content collector for each file.
     */
    private ArchiveTimeSeriesType archiveTimeSeriesType = null;
    /**
     * Read by the XML decorator each time the serializer invokes it, not when write starts.
     */
    private boolean amalgamate = false;
    /**
     * Needed to rebuild time series sets from the XML stored in existing files during the
     * duplicate checks.
     */
    private final RegionConfig regionConfig;
    /**
     * Maps station ids to location metadata. When it is null, updateXYVariable leaves the
     * coordinates as the serializer wrote them. It holds the caller's map by reference, so clear
     * empties that very map.
     */
    Map<String, LocationMetaData> locationMetaDataMap = null;
    /**
     * Maps each target file to the set of headers written into it, accumulated over every write
     * call.
     */
    Map<File, Set<FewsTimeSeriesHeader>> exportedHeaders = new HashMap<>();

    /**
     * Called while the intermediate file is still open. It reads the station ids from the time
     * series id variable and writes each station's x and y from locationMetaDataMap into
     * projection_x_coordinate and projection_y_coordinate. It returns quietly without a map or
     * without an id variable, but throws when an id variable exists and either coordinate variable
     * is absent.
     */
    private void updateXYVariable(NetcdfFileWriteable file) throws IOException, InvalidRangeException			{
        if (locationMetaDataMap == null) return;
        // Wraps the open file so the coordinate variables can be looked up through
        // NetcdfUtils.findVariable.
        NetcdfDataset dataset = new NetcdfDataset(file);
        Variable stat = NetcdfUtils.getTimeSeriesIdVariable(file);
        if (stat == null) return;
        String[] stationIds = NetcdfUtils.readStationIds(file,stat);
        // Both arrays are indexed like stationIds, so slot i belongs to station i. Stations
        // missing from the map keep the Java default 0.0. For example, ids [A, B] with only B
        // known give x = [0.0, xB].
        ArrayDouble.D1 x = new ArrayDouble.D1(stationIds.length);
        ArrayDouble.D1 y = new ArrayDouble.D1(stationIds.length);
        for (int i=0; i<stationIds.length; i++)	{
            LocationMetaData data = locationMetaDataMap.get(stationIds[i]);
            if (data != null)	{
                x.set(i,data.getX());
                y.set(i, data.getY());
            }
        }
        // A file with station ids but no projection coordinates is treated as an unsupported
        // format, and the RuntimeException ends the whole write.
        Variable xVariable = NetcdfUtils.findVariable(dataset, "projection_x_coordinate");
        if (xVariable == null)
            throw new RuntimeException("Unsupported netcdf format detected");
        Variable yVariable = NetcdfUtils.findVariable(dataset, "projection_y_coordinate");
        if (yVariable == null)
            throw new RuntimeException("Unsupported netcdf format detected");
        file.write(xVariable.getFullName(), x);
        file.write(yVariable.getFullName(), y);
    }
    /**
     * The map must be set before a write for coordinates to be filled. It is kept by reference,
     * not copied.
     */
    public void setLocationMetaDataMap(Map<String, LocationMetaData> locationMetaDataMap)	{
        this.locationMetaDataMap = locationMetaDataMap;
    }

    /**
     * This hook is given to every serializer in write. Output goes to name.tmp, coordinates are
     * patched just before close, and afterwards the temporary file is moved to the target in two
     * atomic steps. The target is therefore only replaced by a completed file.
     */
    private final NetcdfFileWriterPrePostProcessingFunction intermediateNetcdfFileWriterFunction = new NetcdfFileWriterPrePostProcessingFunction() {
        // Pure name derivation that postProcess reuses to find the same temporary file. For
        // example, archive.nc gives archive.nc.tmp in the same folder.
        @Override
        public File preProcess(File file) {
            // Compose an intermediate file name
            //  - this prevents writing an invalid archive file when writing
            //  fails and protects the originally archived file.
            return new File(file.getParentFile(), file.getName() + ".tmp");
        }

        // Runs before close because updateXYVariable needs the file open for writing to store the
        // coordinate arrays.
        @Override
        public void postProcessBeforeClose(NetcdfFileWriteable file) throws IOException, InvalidRangeException {
            updateXYVariable(file);
        }

        // AccessDeniedException is caught before FileSystemException because it is a subclass; the
        // reverse order would not compile. Both are only logged, leaving the .tmp or .new file on
        // disk, while any other exception propagates to the serializer. If the first move fails,
        // the existing target is untouched. If the second fails, the data stays in the .new file.
        @Override
        public void postProcess(File file) throws Exception {
            // Recreate output file - "failsafe writing", atomic moves are needed
            // 1) move temporary to .new file
            // 2) move .new to output file;
            File newFile = new File(file.getParentFile(), file.getName() + ".new");
            // file must be the final target, not the .tmp name, because the temporary name is
            // recomputed from it.
            File tmpFile = preProcess(file);
            try {
                // Step 1: move temporary file to to .new file
                Files.move(tmpFile.toPath(), newFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
                log.debug("File: " + tmpFile + " renamed to: " + newFile);

                // Step 2: move .new to output file
                Files.move(newFile.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
                log.debug("File: " + newFile + " renamed to: " + file);

            } catch (AccessDeniedException e) {
                // e.g. when the open file is used by another process

                log.warn("File: " + tmpFile + " not renamed to: " + file + ". Access denied, file might be in use by other process.");

            } catch (FileSystemException e) {
                // This also covers other file system failures such as
                // AtomicMoveNotSupportedException, which extends FileSystemException. In that case
                // the target is not updated either.
                log.warn("File: " + tmpFile + " not renamed to: " + file + ", due to file system exception.");
            }
        }
    };

    /**
     * Stores the configuration as given, without checks. getNetcdfWriter builds these arguments,
     * including the export metadata and possibly re-moded time series sets, from configuration.
     */
    public NetcdfWriter(
            String fileName,
            String catchmentId,
            String sourceId,
            TimeSeriesSets timeSeriesSets,
            ExportMetadata metadata,
            boolean includeComments,
            boolean includeFlags,
            boolean includeTSProperties,
            boolean includeTimeRanges,
            boolean includeValueRanges,
            ThresholdGroup[] thresholdsGroups,
            ArchiveTimeSeriesType archiveTimeSeriesType,
            RegionConfig regionConfig) {
        this.fileName = fileName;
        this.metadata = metadata;
        this.timeSeriesSets = timeSeriesSets;
        this.catchmentId = catchmentId;
        this.sourceId = sourceId;
        this.includeComments = includeComments;
        this.includeFlags = includeFlags;
        this.includeTSProperties = includeTSProperties;
        this.includeTimeRanges = includeTimeRanges;
        this.includeValueRanges = includeValueRanges;
        this.thresholdsGroups = thresholdsGroups;
        this.archiveTimeSeriesType = archiveTimeSeriesType;
        this.regionConfig = regionConfig;
    }

    /**
     * Takes effect for any serialization that runs after the call, because the decorator reads the
     * field when it is invoked.
     */
    public void setAmalgamate(boolean amalgamate) {
        this.amalgamate = amalgamate;
    }


    /**
     * Reads the configured sets with whatever forecast selection the view already has and drops
     * the empty arrays. It records the task runs behind the series in the caller's
     * taskRunDescriptors set and tags the metadata with the what-if scenario names. It then writes
     * one file to exportFolder without an external forecast time.
     */
    public void writeForecast(
            TimeSeriesView timeSeriesView,
            GeneralForecastSettings exportSettings,
            NetcdfContentCollector netcdfContentCollector,
            File exportFolder,
            Set<TaskRunDescriptor> taskRunDescriptors) throws Exception{

        TimeSeriesArrays ta = timeSeriesView.read(timeSeriesSets);

        // remove the empty arrays, if all arrays are empty, we do not write a file.
        ta = ArchiveUtil.filterEmptyArrays(ta);
        // filterEmptyArrays returns null when nothing remains. In that case no folder or file is
        // created and taskRunDescriptors is left unchanged.
        if (ta == null)
            return;

        // A set, so a scenario shared by several series contributes its name only once. The names
        // follow HashSet iteration order.
        Set<WhatIfScenarioDescriptor> whatIfScenarios = new HashSet<WhatIfScenarioDescriptor>();
        for (int i = 0; i < ta.size(); i++) {
            FewsTimeSeriesHeader tsHeader = (FewsTimeSeriesHeader)ta.get(i).getHeader();
            // Series without a task run (NONE) add nothing, and task runs without a what-if
            // scenario (null in the task descriptor) add no name.
            if (tsHeader.getTaskRunDescriptor() != TaskRunDescriptor.NONE) {
                // The caller's set is filled as a side effect, one entry per distinct task run.
                taskRunDescriptors.add(tsHeader.getTaskRunDescriptor());
                WhatIfScenarioDescriptor whatIfScenarioDescriptor = tsHeader.getTaskRunDescriptor().getTaskDescriptor().getWhatIfScenarioDescriptor();
                if (whatIfScenarioDescriptor != null && whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE)
                    whatIfScenarios.add(tsHeader.getTaskRunDescriptor().getTaskDescriptor().getWhatIfScenarioDescriptor());
            }
        }
        // Joins the names with commas. For example, scenarios Dry and Wet give "Dry,Wet" or
        // "Wet,Dry", depending on the set order.
        StringBuilder sb = new StringBuilder();
        whatIfScenarios.forEach(descriptor -> {
            if (!sb.toString().isEmpty())
                sb.append(",");
            sb.append(descriptor.getName());
        });
        // With no scenarios, no attribute is added in this call.
        if (!sb.toString().isEmpty())
            metadata.addStringAttribute("What-if scenario", sb.toString());

        // The folder is created only once there is data to write.
        createExportFolders(exportFolder);
        // Long.MIN_VALUE marks a write without an external forecast time. It selects the plain log
        // line and is passed on to the collector.
        write(
            timeSeriesView,
            exportSettings.getIdMap(),
            netcdfContentCollector,
            exportFolder,
            ta,
            Long.MIN_VALUE,
            sourceId);
    }

    /**
     * An existing path is accepted as is. Otherwise mkdirs must succeed, for example in a writable
     * parent, or an Exception naming the folder is thrown.
     */
    private static void createExportFolders(File exportFolder) throws Exception {
        if (exportFolder.exists()) return;
        // Ensure that the folder exists:
        if (!exportFolder.mkdirs())
            throw new Exception("Could not create directory " + exportFolder);
    }

    /**
     * Shared by all export paths. It builds export content in GMT with missing value -999, chooses
     * the serializer, maps each source header to its export header and gathers threshold
     * crossings. It then records the headers per target file, registers the content with the
     * collector, configures the serializer and serializes. The collector entry is added before
     * serialization starts.
     */
    private void write(
            TimeSeriesView timeSeriesView,
            IdMap idMap,
            NetcdfContentCollector netcdfContentCollector,
            File exportFolder,
            TimeSeriesArrays timeSeriesArrays,
            long externalForecast,
            String sourceId) throws Exception	{
        // The missing value -999.0f.
        float missingValue = -999.0f;
        // The export content converts headers through the id map. Its export headers are the ones
        // written to the file and handed to the collector.
        TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(
                timeSeriesArrays,
                TimeZone.getTimeZone("GMT"),
                null,
                null,
                idMap,
                missingValue,
                false,
                null,
                false
                );

        // Throws before any file work when the arrays mix kinds or the scalar arrays lack a common
        // time step.
        NetcdfTimeSeriesAbstractSerializer serializer = getSuitableSerializer(timeSeriesArrays);;

        // Map the FEWS headers of the selected time series to their export headers:
        TimeSeriesHeader[] timeSeriesHeaders = new TimeSeriesHeader[timeSeriesArrays.size()];
        // This mapping from source header to export header is handed to the XML decorator below.
        TimeSeriesHeaderMapping tsHeaderMapping = new TimeSeriesHeaderMapping();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
            // Entries can be null. The array keeps positions aligned with timeSeriesArrays, and
            // only the non-null entries are passed to verifyInput.
            TimeSeriesHeader timeSeriesHeader = timeSeriesExportContent.getTimeSeriesHeader(header);
            tsHeaderMapping.addMapping(header, timeSeriesHeader);
            timeSeriesHeaders[i] = timeSeriesHeader;
        }
        // Verify the non-null export headers
        NetcdfWriterUtil.verifyInput(TimeSeriesHeader.clasz.removeNull(timeSeriesHeaders));

        // Stays empty when no threshold groups are configured; the collector still receives the
        // list.
        ArrayList<ThresholdCrossings> thresholdCrossingsArray = new ArrayList<ThresholdCrossings>();
        if (thresholdsGroups != null) {
            addThresholds(timeSeriesArrays, thresholdCrossingsArray);
        }
        File targetFile = new File(exportFolder, fileName);

        // putIfAbsent creates the set on the first header for this target file. Later writes to
        // the same file add to it, and repeated headers collapse in the set.
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
            exportedHeaders.putIfAbsent(targetFile, new HashSet<FewsTimeSeriesHeader>());
            Set<FewsTimeSeriesHeader> headers = exportedHeaders.get(targetFile);
            headers.add(header);
        }
        // The creation time handed to the collector is taken before serialization starts.
        long createTime = System.currentTimeMillis();

        netcdfContentCollector
                        .addNetcdfContent(
                        fileName,
                        this.catchmentId,
                        this.archiveTimeSeriesType,
                        timeSeriesArrays,
                        timeSeriesHeaders,
                        createTime,
                        externalForecast,            // default is Long.MIN_VALUE
                        thresholdCrossingsArray,
                        exportFolder,
                        sourceId);
        // For each time series array id, this builds the time series set XML from the headers and
        // threshold crossings, using the header mapping and the current amalgamate flag.
        VariableDecoratorFunction xmlDecoratorFunction = (timeSeriesArrayId, fewsTimeSeriesHeaders, thresholdCrossings) -> TimeSeriesSetXmlCreator.createXml(
                tsHeaderMapping,
                timeSeriesArrayId,
                fewsTimeSeriesHeaders,
                thresholdCrossings,
                amalgamate);

        // The settings for the serialization to NetCDF:
        serializer.setMetadata(metadata);
        // Only the include flags come from configuration. Grid extremes, compaction, the netcdf4
        // format and deflate level 5 are applied on every write.
        Properties.Builder pb = new Properties.Builder();

        pb.addBoolean("includeComments", this.includeComments);
        pb.addBoolean("includeFlags", this.includeFlags);
        pb.addBoolean("includeTSProperties", this.includeTSProperties);
        pb.addBoolean("includeTimeRanges", this.includeTimeRanges);
        pb.addBoolean("includeValueRanges", this.includeValueRanges);
        pb.addBoolean("includeGridExtremes", true);
        pb.addBoolean("tryCompactingNetCDFData", true);
        pb.addString("netCDFWriteFormat", "netcdf4");
        pb.addInt("netCDF4DeflateLevel", 5);

        Properties p = pb.build();
        serializer.setProperties(p);

        serializer.setVariableDecoratorFunction(xmlDecoratorFunction);

        // Sends the output to the .tmp file and moves it into place after closing; see
        // intermediateNetcdfFileWriterFunction.
        serializer.setNetcdfFileWriterPrePostProcessingFunction(intermediateNetcdfFileWriterFunction);

        // serialize the new export to netcdf
        if (externalForecast == Long.MIN_VALUE)
            log.info("writing file " +  targetFile.getAbsolutePath());
        else
            log.info("writing file " +  targetFile.getAbsolutePath() + " for external forecast time " + ArchiveUtil.getExternalForecastTimeAsString(externalForecast));

        // The target file is replaced only through the hook's postProcess moves.
        serializer.serialize(timeSeriesExportContent, targetFile);
    }

    /**
     * Writes one file per external forecast time, each into its own folder under the archive
     * folder. With an export period, every external forecast found in that period is exported.
     * Without one, only the latest forecast that is neither what-if nor modifier is exported, or
     * nothing when there is none. Each folder keeps a metaData.xml that starts from its earlier
     * content.
     */
    void writeExternalForecasts(
            TimeSeriesView timeSeriesView,
            GeneralArchiveSettings exportSettings,
            Period exportPeriod) throws Exception {

        long [] externalForecasts;

        Period searchPeriods = exportPeriod;

        // Create a list of externalForecasts that we should export
        if (timeSeriesSets.getTimeStep() == null) {
            throw new Exception("All timeseries which are to be archived in the netcdf-file should have the same timestep");
        }
        if (searchPeriods != null) {
                // Get the list of available external forecasts for the requested period
                timeSeriesView.setMissingExternalForecastVisible(false);
                timeSeriesView.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
                timeSeriesView.setForecastSearchPeriods(searchPeriods);
                timeSeriesView.setSelectedExternalForecastTimes(null);
                externalForecasts = timeSeriesView.getForecastTimes(timeSeriesSets);
        } else if (timeSeriesView.getLastNonWhatIfNonModifierExternalForecastTime(timeSeriesSets) == Long.MIN_VALUE)
            externalForecasts = Clasz.longs.emptyArray();
        else {
            // only the last external forecast is exported.
            externalForecasts = new long[1];
            // The same query is evaluated twice, once for the test and once for the value.
            externalForecasts[0] = timeSeriesView.getLastNonWhatIfNonModifierExternalForecastTime(timeSeriesSets);
        }

        // The view's selection is replaced for each forecast and stays on the last time after the
        // loop.
        for (long externalForecastTime : externalForecasts) {
            timeSeriesView.setSelectedExternalForecastTimes(new long[] {externalForecastTime});
            TimeSeriesArrays ta = timeSeriesView.read(timeSeriesSets);
            // The folder path comes from the archive folder, catchment, source and forecast time.
            // It is created only after the arrays prove non-empty.
            File externalForecastFolder =
                    ArchiveUtil.getExternalForecastExportFolder(
                            exportSettings.getArchiveFolder(),
                            catchmentId,
                            sourceId,
                            externalForecastTime);

            ta = ArchiveUtil.filterEmptyArrays(ta);
            if (ta == null)
                continue;

            // A folder that cannot be created skips only this forecast and is logged as an error.
            // createExportFolders, by contrast, throws.
            if (!externalForecastFolder.exists() && !externalForecastFolder.mkdirs()) {
                log.error("Could not create directory " + externalForecastFolder);
                continue;
            }
            File metaDataFile = new File(externalForecastFolder, "metaData.xml");

            // Starting from the existing metaData.xml keeps the files exported earlier into this
            // folder listed.
            ExternalForecastMetaDataWriter metaDataWriter =
                    getExternalForecastMetaDataWriter(metaDataFile);
            // The metadata writer serves as the content collector here, so write adds this file's
            // entry to it.
            write(
                    timeSeriesView,
                    exportSettings.getIdMap(),
                    metaDataWriter,
                    externalForecastFolder,
                    ta,
                    externalForecastTime,
                    sourceId);

            // metaData.xml is rewritten only when removeEmptyExportFolder returns true.
            if (ArchiveExportUtils.removeEmptyExportFolder(externalForecastFolder)) {
                metaDataWriter.write(metaDataFile);

                // The file just written is read back and verified, so a metadata file that cannot
                // be read back fails the export.
                ExternalForecastMetaData externalForecastMetaData =
                        ExternalForecastMetaDataReader.readMetaData(metaDataFile);

                ArchiveExportUtils.verifyMetaDataFile(externalForecastFolder, null, externalForecastMetaData);
            }

        }
    }

    /**
     * Copies every netcdf entry of an existing metaData.xml into a fresh writer, in file order. A
     * missing file gives an empty writer.
     */
    private static ExternalForecastMetaDataWriter getExternalForecastMetaDataWriter(File metaDataFile)
            throws IOException {
        ExternalForecastMetaDataWriter externalForecastMetaDataWriter = new ExternalForecastMetaDataWriter();

        if (metaDataFile.exists()) {
            ExternalForecastMetaData externalForecastMetaData =
                    ExternalForecastMetaDataReader.readMetaData(metaDataFile);

            int nrNetcdfFiles = externalForecastMetaData.netcdfFileCount();
            for (int i = 0; i < nrNetcdfFiles; i++) {
                externalForecastMetaDataWriter.addNetcdfContent(externalForecastMetaData.getNetcdf(i));
            }

        }
        return externalForecastMetaDataWriter;
    }

    /**
     * Builds one ThresholdCrossings per array, keyed by location, parameter, ensemble id and
     * ensemble member id. Only those with at least one crossing are kept, in array order.
     */
    private void addThresholds(TimeSeriesArrays timeSeriesArrays, ArrayList<ThresholdCrossings> thresholdCrossingsArray) {
            // Wraps the configured groups so the value sets can take them as a ThresholdGroupList.
            UnmodifiableThresholdGroupList thresholdGroupsList = new UnmodifiableThresholdGroupList(thresholdsGroups);
            for (int i = 0; i < timeSeriesArrays.size(); i++) {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                ThresholdCrossings thresholdCrossings = new ThresholdCrossings(fewsTimeSeriesHeader.getLocationId(),
                        timeSeriesArray.getHeader().getParameterId(), timeSeriesArray.getHeader().getEnsembleId(),
                        timeSeriesArray.getHeader().getEnsembleMemberId());
                searchForThresholdCrossings(fewsTimeSeriesHeader, thresholdGroupsList, timeSeriesArray, thresholdCrossings);
                if (!thresholdCrossings.isEmpty()) {
                    thresholdCrossingsArray.add(thresholdCrossings);
                }
            }
        }
        /**
         * Uses the range from the lowest to the highest reliable or doubtful value of the whole
         * array. It asks the header's threshold value set which level thresholds are crossed in
         * that range and adds one crossing per result. Headers without a value set, and arrays
         * without a usable value, add nothing.
         */
        private static void searchForThresholdCrossings(
                FewsTimeSeriesHeader fewsTimeSeriesHeader,
                ThresholdGroupList thresholdGroupList,
                TimeSeriesArray timeSeriesArray,
                ThresholdCrossings thresholdCrossings) {
            if (fewsTimeSeriesHeader.getThresholdValueSet() != null) {

                ThresholdValueSet thresholdValueSet = fewsTimeSeriesHeader.getThresholdValueSet();
                // An index of -1 means there is no reliable or doubtful value. For example, values
                // 2.0, 5.0 and 3.5 give a minimum of 2.0 at index 0 and a maximum of 5.0 at index
                // 1.
                int firstIndex = TimeSeriesUtils.indexOfMinReliableOrDoubtful(
                        timeSeriesArray, 0, timeSeriesArray.size());

                float minimumBottomValue = firstIndex == -1 ? Float.NaN :
                    timeSeriesArray.getMinFloatValue(firstIndex);

                int lastIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(
                        timeSeriesArray, 0, timeSeriesArray.size());

                float maximumTopValue = lastIndex == -1 ? Float.NaN :
                    timeSeriesArray.getMaxFloatValue(lastIndex);

                // Either NaN, whether from a -1 index or a NaN value, ends the search for this
                // array.
                if (Float.isNaN(minimumBottomValue) || Float.isNaN(maximumTopValue)) return;


                List<LevelThresholdValue> levelThresholdValues = new ArrayList<LevelThresholdValue>();
                // The threshold values have no seasons and no aggregation-dependent values.
                levelThresholdValues.addAll(
                        thresholdValueSet.getCrossedLevelThresholdValues(minimumBottomValue, maximumTopValue, thresholdGroupList));
                // Each crossing keeps the level threshold id and its value, in the order returned
                // by the value set.
                for (int j = 0; j < levelThresholdValues.size(); j++) {

                        ThresholdCrossing thresholdCrossing = new ThresholdCrossing(
                                levelThresholdValues.get(j).getLevelThresholdId(),
                                levelThresholdValues.get(j).getValue());
                    thresholdCrossings.addThresholdCrossing(
                            thresholdCrossing);
                }
                }
        }
    /**
     * A linear identity search. An empty types array makes every set unexpected, which only
     * produces warnings.
     */
    private static boolean verifyTimeSeriesType(TimeSeriesType[] types, TimeSeriesType type) {
            for (TimeSeriesType t : types) {
                if (t == type)
                    return true;
            }
            return false;
        }

    /**
     * Counts the scalar, coverage and single-domain-parameter arrays independently. Only
     * all-scalar or all-vertical-profile selections get a serializer. For example, three scalars
     * with a regular common time step give NetcdfScalarTimeSeriesSerializer, and an irregular one
     * gives the non-equidistant serializer. Two scalars plus one grid throw, as does a selection
     * of grids only.
     */
    private static NetcdfTimeSeriesAbstractSerializer getSuitableSerializer(
            TimeSeriesArrays timeSeriesArrays) throws Exception {
        int numberOfScalars = 0;
        int numberOfGrids = 0;
        int numberOfVerticalProfiles = 0;
        Parameter firstSelectedParameter = null;
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader tsHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (firstSelectedParameter == null)
                firstSelectedParameter = tsHeader.getParameter();
            if (timeSeriesArray.isScalar())
                numberOfScalars += 1;
            if (timeSeriesArray.isCoverage())
                numberOfGrids += 1;
            // An array that is both scalar and has one domain parameter raises two counts, so
            // neither the scalar nor the profile case then applies.
            if (timeSeriesArray.getHeader().getDomainParameterCount() == 1) {
                numberOfVerticalProfiles += 1;
            }
        }
        boolean exportAsGrid =
                numberOfGrids > 0 && numberOfScalars == 0 && numberOfVerticalProfiles == 0;
        boolean exportAsScalar =
                numberOfScalars > 0 && numberOfGrids == 0 && numberOfVerticalProfiles == 0;
        boolean exportAsVertProfile =
                numberOfVerticalProfiles > 0 && numberOfScalars == 0 && numberOfGrids == 0;

        // The used serializer:
        if (exportAsScalar) {
            // the timeSeriesArrays may not have a common time step; in that case they are not exported
            if (timeSeriesArrays.getCommonTimeStep() == null) {
                throw new Exception("Configuration error: time series arrays do not have the same common timestep, they will not be exported");
            }
            // IRREGULAR steps have no fixed spacing, so the scalar data must be written with its
            // own time values.
            if ( timeSeriesArrays.getCommonTimeStep().getType() == TimeStepType.IRREGULAR) {
                return new NetcdfScalarNonEquidistantTimeSeriesSerializer();
            }
            return new NetcdfScalarTimeSeriesSerializer();
        } else if (exportAsVertProfile) {
            return new NetcdfVerticalProfileSerializer();
        } else {
            // Reached for grids, for mixed kinds and for an empty selection, where all counts are
            // 0.
            throw new Exception("A single netcdf archive file can only contain scalars or grids, not both types");
        }


    }



    //
    // Castor handling methods
    //

    public static NetcdfWriter createFromCastor(
            TimeSeriesType[] timeSeriesTypes,
            NetcdfForecastExportActivityComplexType netcdfForecastExportActivityComplexType,
            RegionConfig regionConfig,
            TaskRunDescriptor taskRunDescriptor,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            ThresholdGroup[] thresholdGroups,
            ArchiveTimeSeriesType archiveTimeSeriesType,
            String catchmentId,
            boolean removeTimeSeriesSetsWithoutLocationIds)
                    throws Exception {

        // Full file name of the archive file in the export folder
        String fileName = netcdfForecastExportActivityComplexType.getFileName();

        // Get rid of those time series sets without existing locations when
        // removeTimeSeriesSetsWithoutLocationIds is set; null entries are always removed. The sets
        // stand in the activity's choice (time series sets or a workflow selection).
        TimeSeriesSetComplexType[] allNonNullTimeSeriesSets =
                removeNonExistingLocationSets(
                        regionConfig,
                        removeTimeSeriesSetsWithoutLocationIds,
                        netcdfForecastExportActivityComplexType.getNetcdfForecastExportActivityComplexTypeChoice().getTimeSeriesSet());

        // No writer is created when no set remains, and callers receive null.
        if (allNonNullTimeSeriesSets.length == 0)
            return null;

        // Additional metadata (e.g. for including the configuration file,
        // doing a system check, documenting the activity date, system version,
        // etc...
        NcMetaDataComplexType metaDataCastor = netcdfForecastExportActivityComplexType.getNcMetaData();

        // An activity without ncMetaData gives a null group, which getNetcdfWriter still wraps in
        // export metadata.
        MetadataGroup metadataGroup =
                metaDataCastor != null ? metaDataCastor.getMetadataGroup() : null;

        // Derive the object from the Castor structure:
        return getNetcdfWriter(
                archiveTimeSeriesType,
                timeSeriesTypes,
                regionConfig,
                taskRunDescriptor,
                moduleInstanceDescriptor,
                thresholdGroups,
                fileName,
                allNonNullTimeSeriesSets,
                metadataGroup,
                catchmentId,
                netcdfForecastExportActivityComplexType.getSourceId(),
                netcdfForecastExportActivityComplexType.getIncludeComments(),
                netcdfForecastExportActivityComplexType.getIncludeFlags(),
                netcdfForecastExportActivityComplexType.getIncludeTimeSeriesProperties(),
                netcdfForecastExportActivityComplexType.getIncludeTimeRanges(),
                netcdfForecastExportActivityComplexType.getIncludeValueRanges());


    }


    /**
     * Works like the forecast factory, except that the area id comes from the activity and the
     * sets are read directly from it rather than through a choice element.
     */
    public static NetcdfWriter createFromCastor(
            TimeSeriesType[] timeSeriesTypes,
            NetcdfExternalForecastExportActivityComplexType netcdfExternalForecastExportActivityComplexType,
            RegionConfig regionConfig,
            TaskRunDescriptor taskRunDescriptor,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            ThresholdGroup[] thresholdGroups,
            ArchiveTimeSeriesType archiveTimeSeriesType,
            boolean removeTimeSeriesSetsWithoutLocationIds)
                    throws Exception {

        // Full file name of the archive file:
        String fileName = netcdfExternalForecastExportActivityComplexType.getFileName();

        // Get rid of those time series sets without existing locations when
        // removeTimeSeriesSetsWithoutLocationIds is set; null entries are always removed
        TimeSeriesSetComplexType[] allNonNullTimeSeriesSets =
                removeNonExistingLocationSets(
                        regionConfig,
                        removeTimeSeriesSetsWithoutLocationIds,
                        netcdfExternalForecastExportActivityComplexType.getTimeSeriesSet());

        // Returns null when filtering leaves no set, as the forecast factory does.
        if (allNonNullTimeSeriesSets.length == 0)
            return null;

        // Additional metadata (e.g. for including the configuration file,
        // doing a system check, documenting the activity date, system version,
        // etc...
        NcMetaDataComplexType metaDataCastor = netcdfExternalForecastExportActivityComplexType.getNcMetaData();

        // A missing ncMetaData element gives a null group here as well.
        MetadataGroup metadataGroup =
                metaDataCastor != null ? metaDataCastor.getMetadataGroup() : null;

        // Derive the object from the Castor structure:
        return getNetcdfWriter(
                archiveTimeSeriesType,
                timeSeriesTypes,
                regionConfig,
                taskRunDescriptor,
                moduleInstanceDescriptor,
                thresholdGroups,
                fileName,
                allNonNullTimeSeriesSets,
                metadataGroup,
                netcdfExternalForecastExportActivityComplexType.getAreaId(),
                netcdfExternalForecastExportActivityComplexType.getSourceId(),
                netcdfExternalForecastExportActivityComplexType.getIncludeComments(),
                netcdfExternalForecastExportActivityComplexType.getIncludeFlags(),
                netcdfExternalForecastExportActivityComplexType.getIncludeTimeSeriesProperties(),
                netcdfExternalForecastExportActivityComplexType.getIncludeTimeRanges(),
                netcdfExternalForecastExportActivityComplexType.getIncludeValueRanges());


    }



    /**
     * Resolves the threshold group ids through thresholdGroupsConfig and fixes time and value
     * ranges to false. The file name and the sets come from two separate choice elements of the
     * activity.
     */
    public static NetcdfWriter createFromCastor(
            TimeSeriesType[] timeSeriesTypes,
            NetcdfObservedExportActivityComplexType netcdfObservedExportActivityComplexType,
            RegionConfig regionConfig,
            TaskRunDescriptor taskRunDescriptor,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            ThresholdGroups thresholdGroupsConfig,
            ArchiveTimeSeriesType archiveTimeSeriesType,
            boolean removeTimeSeriesSetsWithoutLocationIds)
                    throws Exception {

        // Full file name of the archive file:
        String fileName = netcdfObservedExportActivityComplexType.getNetcdfObservedExportActivityComplexTypeChoice().getFileName();

        // Get rid of those time series sets without existing locations when
        // removeTimeSeriesSetsWithoutLocationIds is set; null entries are always removed
        TimeSeriesSetComplexType[] allNonNullTimeSeriesSets =
                removeNonExistingLocationSets(
                        regionConfig,
                        removeTimeSeriesSetsWithoutLocationIds,
                        netcdfObservedExportActivityComplexType.getNetcdfObservedExportActivityComplexTypeChoice2().getTimeSeriesSet());

        // Returns null when no set with existing locations remains.
        if (allNonNullTimeSeriesSets.length == 0)
            return null;

        // Additional metadata (e.g. for including the configuration file,
        // doing a system check, documenting the activity date, system version,
        // etc...
        NcMetaDataComplexType metaDataCastor = netcdfObservedExportActivityComplexType.getNcMetaData();

        // The group may be null and is passed on unchanged.
        MetadataGroup metadataGroup =
                metaDataCastor != null ? metaDataCastor.getMetadataGroup() : null;

        final boolean includeComments = netcdfObservedExportActivityComplexType.getIncludeComments();

        // Settings for limiting the embedded metadata:
        final boolean includeFlags = netcdfObservedExportActivityComplexType.getIncludeFlags();

        final boolean includeTSProperties = netcdfObservedExportActivityComplexType.getIncludeTimeSeriesProperties();

        // Convert the array of strings which identify the threshold groups into
        // an array of the corresponding ThresholdGroup type. The thresholds
        // groups are optional, thus the test for the number of entries in the
        // array
        ThresholdGroup[] thresholdGroups = null;

        // With no ids, thresholdGroups stays null and write skips the threshold search. Otherwise
        // the slots are filled in the configured id order.
        if (netcdfObservedExportActivityComplexType.getThresholdGroupIdCount() > 0) {
            thresholdGroups = new ThresholdGroup[netcdfObservedExportActivityComplexType.getThresholdGroupIdCount()];
            for (int i = 0; i < thresholdGroups.length; i++) {
                thresholdGroups[i] =
                        thresholdGroupsConfig.get(netcdfObservedExportActivityComplexType.getThresholdGroupId(i));
            }
        }

        // Derive the object from the Castor structure:
        return getNetcdfWriter(
                archiveTimeSeriesType,
                timeSeriesTypes,
                regionConfig,
                taskRunDescriptor,
                moduleInstanceDescriptor,
                thresholdGroups,
                fileName,
                allNonNullTimeSeriesSets,
                metadataGroup,
                netcdfObservedExportActivityComplexType.getAreaId(),
                netcdfObservedExportActivityComplexType.getSourceId(),
                includeComments,
                includeFlags,
                includeTSProperties,
                false, // includeTimeRanges for observed is always false
                false); // includeValueRanges for observed is always false

    }

    /**
     * When asked, this filters out sets whose locations do not exist, then always removes null
     * entries. No result is taken from the filter call, so it acts on the passed array itself.
     */
    private static TimeSeriesSetComplexType[] removeNonExistingLocationSets(
        RegionConfig regionConfig,
        boolean removeTimeSeriesSetsWithoutLocationIds,
        TimeSeriesSetComplexType[] timeSeriesSetsComplexType)
    {
        if (removeTimeSeriesSetsWithoutLocationIds)
            TimeSeriesSetGroupUtils.filterNonExistingLocationSets(
                regionConfig,
                timeSeriesSetsComplexType);

        return Clasz.get(TimeSeriesSetComplexType.class).removeNull(timeSeriesSetsComplexType);
    }

    /**
     * Builds the sets in GMT and warns about types outside timeSeriesTypes. It creates archive
     * export metadata from the task run and module instance, with the castor metadata group
     * overruling. For SIMULATED archives, forecast sets are switched to READ_COMPLETE_FORECAST
     * while the other sets are kept.
     */
    private static NetcdfWriter getNetcdfWriter(
        ArchiveTimeSeriesType archiveTimeSeriesType,
        TimeSeriesType[] timeSeriesTypes,
        RegionConfig regionConfig,
        TaskRunDescriptor taskRunDescriptor,
        ModuleInstanceDescriptor moduleInstanceDescriptor,
        ThresholdGroup[] thresholdGroups,
        String fileName,
        TimeSeriesSetComplexType[] timeSeriesSetsComplexType,
        MetadataGroup metaData,
        String catchmentId,
        String sourceId,
        boolean includeComments,
        boolean includeFlags,
        boolean includeTSProperties,
        boolean includeTimeRanges,
        boolean includeValueRanges
    )
    throws Exception
    {
        // Set times are interpreted in GMT, matching the GMT export content used in write.
        TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(
                timeSeriesSetsComplexType,
                regionConfig,
                TimeZoneUtils.GMT);

        // Warn about time series types that are not expected for this export
        for (int i = 0; i < timeSeriesSets.size(); i++) {
            TimeSeriesSet tsSet = timeSeriesSets.get(i);
            TimeSeriesType type = tsSet.getTimeSeriesType();
            // An unexpected type only logs a warning; the set is still exported.
            if (!verifyTimeSeriesType(timeSeriesTypes, type))
                log.warn("Warning unexpected type " + type );
        }

        // Export metadata in GMT, stamped with the task run's time0 and its module instance and
        // workflow (taken from the descriptors; no cold state time).
        ExportMetadata exportMetadata = new ExportMetadata(
                "archive",
                TimeZone.getTimeZone("GMT"),
                taskRunDescriptor,
                moduleInstanceDescriptor,
                Long.MIN_VALUE);

        // Additional metadata:
        TimeSeriesExportMetadataComplexType timeSeriesExportMetadataComplexType =
                new TimeSeriesExportMetadataComplexType();

        // A null group still yields a wrapper object, so setOverrulingMetadataFromCastor never
        // receives null.
        timeSeriesExportMetadataComplexType.setMetadataGroup(metaData);
        exportMetadata.setOverrulingMetadataFromCastor(timeSeriesExportMetadataComplexType);

        // Other archive types keep the sets exactly as created above.
        if (archiveTimeSeriesType == ArchiveTimeSeriesType.SIMULATED) {
            // Indexed like timeSeriesSets, so the order of the sets is preserved.
            TimeSeriesSet[] readCompleteTimeSeriesSets= new TimeSeriesSet[timeSeriesSets.size()];

            for (int i = 0; i < timeSeriesSets.size(); i++) {
                TimeSeriesSet tsSet = timeSeriesSets.get(i);
                if (tsSet.getTimeSeriesType().isForecast()) {
                    readCompleteTimeSeriesSets[i] =
                        tsSet.createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
                }
                else {
                    readCompleteTimeSeriesSets[i] = tsSet;
                }
            }

            timeSeriesSets = new TimeSeriesSets(readCompleteTimeSeriesSets);
        }

        return new NetcdfWriter(
                fileName,
                catchmentId,
                sourceId,
                timeSeriesSets,
                exportMetadata,
                includeComments,
                includeFlags,
                includeTSProperties,
                includeTimeRanges,
                includeValueRanges,
                thresholdGroups,
                archiveTimeSeriesType,
                regionConfig);
    }

    /**
     * Empties the header record and the caller's location map. Afterwards no coordinates are
     * written until a map is filled or set again.
     */
    public void clear() {
        this.exportedHeaders.clear();
        if (this.locationMetaDataMap != null)
            this.locationMetaDataMap.clear();
    }

    // When targetFolder is not null it is used instead of the folder derived from the archive folder
    public void writeObserved(
        TimeSeriesView timeSeriesView,
        GeneralArchiveSettings settings,
        NetcdfContentCollector netcdfContentCollector,
        File archiveFolder,
        Period period,
        boolean archiveEachModuleInAnExportFolderSeparately,
        File targetFolder) throws Exception {

        // The FewsTimeSeriesView is set to removeDuplicateTimeSeries
        // to ensure that only one value instance per datetime and per
        // location is exported.
        timeSeriesView.setRemoveDuplicateTimeSeries(true);

        // Read based on the configured period.
        TimeSeriesArrays allObservedTimeSeries = timeSeriesView.read(timeSeriesSets).subArrays(period);

        // Checks every read array, including empty ones, and throws when any extends outside the
        // requested period.
        verifyPeriod(period, allObservedTimeSeries);

        // remove the empty arrays, if all arrays are empty, we do not write a file.
        TimeSeriesArrays nonEmptyObservedTimeSeries = ArchiveUtil.filterEmptyArrays(allObservedTimeSeries);
        // When all arrays are empty, nothing is written and no folder is created.
        if (nonEmptyObservedTimeSeries == null)
            return;

        File exportFolderFromArchiveFolder;
        // Chooses a folder per module or one amalgamated folder, both keyed by the period start
        // and the catchment.
        if (archiveEachModuleInAnExportFolderSeparately) {
            exportFolderFromArchiveFolder =
                ArchiveUtil.getObservedExportFolder(archiveFolder, period.getStartTime(), catchmentId);
        } else {
            exportFolderFromArchiveFolder =
                ArchiveUtil.getAmalgamatedObservedFolder(archiveFolder, period.getStartTime(), catchmentId);
        }
        // targetFolder, when given, overrides the derived folder.
        File exportFolder = targetFolder != null ? targetFolder : exportFolderFromArchiveFolder;
        // Runs on all read arrays, empty ones included, before the folder is created. A folder
        // that does not exist yet makes listFiles return null, so the checks are skipped.
        executePreExportChecks(exportFolder, timeSeriesView, allObservedTimeSeries);
        // Ensure that the folder exists:
        createExportFolders(exportFolder);
        // Do the export for the non-empty time series:
        write(timeSeriesView, settings.getIdMap(), netcdfContentCollector,
            exportFolder, nonEmptyObservedTimeSeries, Long.MIN_VALUE, sourceId);
    }

    // This method replaces the location ids equal to the string dummyLocationId with null.
    // Then it removes all null values from the array.
    private static String [] filterLocationIds(String [] strings) {
        // Changes the caller's array in place before nulls are removed. For example, [A,
        // dummyLocationId, B] becomes [A, null, B] and then [A, B].
        for (int i = 0; i < strings.length; i++) {
            if (TextUtils.equals("dummyLocationId", strings[i]))
                strings[i] = null;
        }
        return Clasz.strings.removeNull(strings);

    }

    /**
     * Searches for duplicates only when this writer's file name is not yet in the folder, that is,
     * when a new file is being added. An unlistable folder returns at once. metaData.xml and
     * non-.nc entries are ignored.
     */
    private void executePreExportChecks(File exportFolder, TimeSeriesView timeSeriesView, TimeSeriesArrays timeSeriesArrays) throws IOException {
        File exportFolders[] = exportFolder.listFiles();
        if (exportFolders == null)
            return;

        for (File testThisFileName : exportFolders) {
            // An existing file of the same name means an overwrite, which needs no duplicate
            // search.
            if (TextUtils.equals(testThisFileName.getName(), this.fileName))
                return;
        }

        // We are adding a file to the export folder. Check that none of the exported
        // time series already exists in one of the other netcdf files in the folder.
        TimeSeriesKeys timeSeriesKeys = collectTimeSeriesKeysForExportedTimeSeries(timeSeriesView, timeSeriesArrays);

        // Every other .nc file in the folder is opened and checked. The first duplicate found ends
        // the export with an IOException.
        for (File exportedFile : exportFolders) {

            if (TextUtils.equals("metaData.xml", exportedFile.getName()))
                continue;

            if (TextUtils.equals(FileUtils.getFileExt(exportedFile), "nc") && !TextUtils.equals(exportedFile.getName(),this.fileName))
                checkForDuplicateExportsInFile(timeSeriesView, timeSeriesKeys, exportedFile);
        }
    }

    /**
     * For each variable that carries time series set XML, this unmarshals the sets and keeps those
     * with real locations and a non-static module instance. It rewrites them as temporary type and
     * rebuilds them against regionConfig. Each location's header is then compared with the keys of
     * the series being exported. Every failure, including a duplicate, is logged and rethrown as
     * an IOException with the message only.
     */
    private void checkForDuplicateExportsInFile(TimeSeriesView timeSeriesView, TimeSeriesKeys timeSeriesKeys, File exportedFile) throws IOException {
        // try-with-resources closes the opened file even when a duplicate is thrown.
        try (NetcdfFile ncFile = NetcdfFile.open(exportedFile.getAbsolutePath())) {
            List<Variable> allVariables = ncFile.getVariables();
            for (int i = 0; i < allVariables.size(); i++) {
                // Variables without time series set XML give null and are skipped.
                String timeSeriesSetsXML = ArchiveUtil.getTimeSeriesSetXml(allVariables.get(i));
                if (timeSeriesSetsXML != null) {
                    TimeSeriesSetsComplexType tsSetsCastor = (TimeSeriesSetsComplexType) Unmarshaller
                        .unmarshal(TimeSeriesSetsComplexType.class, new StringReader(timeSeriesSetsXML));
                    // Collects only the sets that take part in the duplicate comparison.
                    TimeSeriesSetsComplexType newTsSetsCastorType = new TimeSeriesSetsComplexType();
                    for (int j = 0; j < tsSetsCastor.getTimeSeriesSetCount(); j++) {
                        TimeSeriesSetComplexType tsSetCastor = tsSetsCastor.getTimeSeriesSet(j);
                        String [] locationIds = tsSetCastor.getTimeSeriesSetComplexTypeChoice2().getLocationId();
                        // Time series sets without locations are skipped.
                        if (locationIds == null )
                            continue;
                        // Filter all static locations ids
                        locationIds = filterLocationIds(locationIds);
                        // if there are no location ids after we have filtered the static ones then this module didn't
                        // actually export data for this variable and we skip it.
                        if (locationIds.length == 0)
                            continue;
                        // More than 2 module instance ids indicates a faulty castor structure; raise an
                        // exception now instead of failing the later verification of metaData.xml
                        if (tsSetCastor.getTimeSeriesSetComplexTypeChoice().getModuleInstanceId().length > 2)
                            throw new RuntimeException("Unsupported format detected!");

                        // The first module instance id decides whether the set holds static data.
                        if (TextUtils.equals("dummyModuleInstanceId", tsSetCastor.getTimeSeriesSetComplexTypeChoice().getModuleInstanceId()[0]))
                            // Module id "dummyModuleInstanceId" marks static data, which is not checked for duplicates.
                            continue;
                        else {
                            // Use type "temporary" so the keys match those of the exported time series
                            tsSetCastor.setTimeSeriesType(TimeSeriesTypeEnumStringType.valueOf(TimeSeriesType.TEMPORARY.toString()));
                            // The filtered ids replace the originals, so dummy locations are not
                            // rebuilt into headers.
                            tsSetCastor.getTimeSeriesSetComplexTypeChoice2().setLocationId(locationIds);
                            newTsSetsCastorType.addTimeSeriesSet(tsSetCastor);
                        }
                    }
                    // Rebuilt in GMT against the same region configuration, so the headers are
                    // comparable with the exported keys.
                    TimeSeriesSets tsSets = TimeSeriesSet.createFromCastor(newTsSetsCastorType.getTimeSeriesSet(),
                        regionConfig, TimeZoneUtils.GMT);

                    for (int p = 0; p < tsSets.size(); p++) {
                        TimeSeriesSet tsSet = tsSets.get(p);
                        // Period.ANY_TIME takes the set's locations without restricting them to a
                        // period.
                        Locations locations = tsSet.getLocations(Period.ANY_TIME);
                        for (int k = 0; k < locations.size(); k++) {
                            // A one-location subset gives one header per location, matching the
                            // per-location keys collected from the exported arrays.
                            TimeSeriesSet tmpTsSet = tsSet.createSubSet((Locations) locations.get(k));
                            FewsTimeSeriesHeader tsHeader = timeSeriesView.createTimeSeriesHeader(tmpTsSet);
                            // A match means the series already exists in another file of the
                            // folder, and the export stops.
                            if (timeSeriesKeys.contains(tsHeader))
                                throw new RuntimeException("Error detected when exporting time series " +
                                    "to file " + this.fileName + " with header:" + tsHeader + ", this time series already exists in file  " + exportedFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The cause is logged here because the IOException below carries only its message.
            log.error("Error when verifying the merge", e);
            throw new IOException("Error when trying to verify the merge " + e.getMessage());
        }

    }

    /**
     * Builds keys from each exported array's set, rewritten to temporary type for that array's own
     * location, so they compare with the temporary-type headers rebuilt from existing files. A
     * DataStoreException is rethrown as a RuntimeException.
     */
    private static TimeSeriesKeys collectTimeSeriesKeysForExportedTimeSeries(TimeSeriesView timeSeriesView, TimeSeriesArrays timeSeriesArrays) {
        TimeSeriesKeys tsKeys = new TimeSeriesKeys();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            TimeSeriesSet tsSet = fewsHeader.getTimeSeriesSet().createForTimeSeriesType(TimeSeriesType.TEMPORARY);
            FewsTimeSeriesHeader fewsHeader2;
            try {
                fewsHeader2 = timeSeriesView.createTimeSeriesHeader(tsSet, fewsHeader.getLocation());
                // Module instance sets whose header resolves to ModuleInstanceDescriptor.NONE
                // contribute no key and are not checked.
                if (fewsHeader2.getTimeSeriesSet().isModuleInstance() && fewsHeader2.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
                    continue;
                tsKeys.add(fewsHeader2);
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        }
        return tsKeys;
    }

    /**
     * Throws on the first array whose own period starts before or ends after the requested one.
     * For example, with a requested start of 100 and end of 200, an array from 90 to 150 throws
     * because 90 < 100.
     */
    private static void verifyPeriod(Period period, TimeSeriesArrays allObservedTimeSeries) throws Exception {
        for (int i = 0; i < allObservedTimeSeries.size(); i++) {
            Period p = allObservedTimeSeries.get(i).getPeriod();
            if (p.getStartTime() < period.getStartTime() || p.getEndTime() > period.getEndTime())
                throw new Exception("The requested data period to export is " + period + ", the actual period is " + p);
        }
    }


}
