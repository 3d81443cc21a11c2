/*
 * Imports NetCDF files from the "netcdfstorage" subfolder of an external data sources folder into
 * the data store, with one storage per subfolder. importFromNetcdfStorage matches each subfolder
 * name to a configured storage and an id map. For every ".nc" file below it, it builds a fresh
 * importer, sets the storage config and parses the file, either locally or through an OPeNDAP URL.
 * During parsing, the parser calls back into the header factory, which maps external ids through
 * the id map and reads the module instance, time step, qualifiers and ensemble from attributes
 * before setting a header on the content handler. setNetcdfStorageServerConfig must be called
 * before either import method, because the parse path reads that config, and dispose then flushes
 * and closes the handler.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.config.NetcdfStorageServerConfig;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.fews.castor.archive.types.NetcdfStorageTimeSeriesType;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.NetcdfTimeSeriesParser;
import nl.ixvodex.netcdf.TimeSeriesHeaderFactory;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.Attribute;
import ucar.nc2.Variable;

public final class NetcdfStorageFileImporter implements Disposable{
    private static final Logger log = LogManager.getLogger();
    private final IdMap idMap;
    /**
     * Passed unchanged to the time series view; importFromNetcdfStorage supplies the current
     * system time for each file.
     */
    private final long timeZero;
    private final DataStore dataStore;
    private final SystemActivityDescriptor systemActivityDescriptor;
    /**
     * Both the view and the handler stay null until an import method runs, and each import call
     * replaces them. The header factory dereferences timeSeriesView, so it only works during a
     * parse.
     */
    private TimeSeriesView timeSeriesView = null;
    private TimeSeriesImportContentHandler contentHandler = null;
    private final RegionConfig regionConfig;
    /**
     * Null until setNetcdfStorageServerConfig is called; the header factory, setQualifiers,
     * setTimeStep and both import methods all dereference it.
     */
    private NetcdfStorageServerConfig netcdfStorageServerConfig = null;
    /**
     * Stays null when the storage type is neither OBSERVED nor EXTERNALFORECAST, and that null is
     * then passed to every time series set builder.
     */
    private TimeSeriesType timeSeriesType = null;

    public void setNetcdfStorageServerConfig(NetcdfStorageServerConfig netcdfStorageServerConfig) {
        this.netcdfStorageServerConfig = netcdfStorageServerConfig;
        // The time series type is derived again from each config that is set, so the two fields
        // always come from the same config.
        setTimeSeriesType(netcdfStorageServerConfig);
    }


    private void setTimeSeriesType(NetcdfStorageServerConfig netcdfStorageServerConfig) {
        // The storage type string from the config is converted to the enum. Only two values change
        // the field; any other value leaves the previously derived type in place.
        NetcdfStorageTimeSeriesType netcdfStorageTimeSeriesType = NetcdfStorageTimeSeriesType.valueOf(netcdfStorageServerConfig.getNetcdfStorageType());

        if (netcdfStorageTimeSeriesType == NetcdfStorageTimeSeriesType.OBSERVED){
            this.timeSeriesType= TimeSeriesType.EXTERNAL_HISTORICAL;
        }
        if (netcdfStorageTimeSeriesType == NetcdfStorageTimeSeriesType.EXTERNALFORECAST){
            this.timeSeriesType= TimeSeriesType.EXTERNAL_FORECASTING;
        }
    }

    /**
     * idMap, dataStore, systemActivityDescriptor and regionConfig must be non-null; timeZero is
     * not checked.
     */
    public NetcdfStorageFileImporter(IdMap idMap, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor, RegionConfig regionConfig, long timeZero) {
        Arguments.require.notNull(idMap).
                notNull(dataStore).
                notNull(systemActivityDescriptor).
                notNull(regionConfig);
        this.idMap = idMap;
        this.dataStore = dataStore;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.timeZero = timeZero;
        this.regionConfig=regionConfig;
    }

    private static TimeSeriesView createTimeSeriesView(DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor, RegionConfig regionConfig, long timeZero) throws DataStoreException {
        // The view keeps archive-missing values on read, accepts geometry and relations from any
        // period, allows dummy module runs and skips validation on write.
        final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfig,timeZero);
        timeSeriesView.setRemoveArchiveMissingOnRead(false);
        timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
        timeSeriesView.setAllowDummyModuleRuns(true);
        timeSeriesView.setValidatedOnWrite(false);
        return timeSeriesView;
    }

    /**
     * Lookup order: global grid attributes first, then the variable's attributes, then the
     * configured attribute map. A grid or variable attribute named parameterId yields the
     * attribute's string value; the map lookup yields a mapped value. Returns null
     * when none match.
     */
    private static String getValueForAttributeId(Variable variable, List<Attribute> gridAttributes, Map<String, String> variableAttributes, String parameterId) {

        // Global attributes win: if a global attribute and a variable attribute share the name,
        // the global value is returned. A null parameterId never matches an attribute, because
        // equals(null) is false, so the lookup falls through to the map.
        for (Attribute gridAttribute: gridAttributes){
            if(gridAttribute.getFullName().equals(parameterId)) return gridAttribute.getStringValue();
        }

        if (variable!=null){
            for (Attribute variableAttribute: variable.getAttributes()){
                if(variableAttribute.getFullName().equals(parameterId)) return variableAttribute.getStringValue();
            }
        }

        return variableAttributes.get(parameterId);
    }

    /**
     * The parser calls this factory; it accepts every variable and builds one header for each call
     * to setNewTimeSeriesHeaderInContentHandler.
     */
    private final TimeSeriesHeaderFactory timeSeriesHeaderFactory = new TimeSeriesHeaderFactory() {
        public boolean isVariableWanted(Variable variable, Variable parition) {
            return true;
        }

        public TimeStep setNewTimeSeriesHeaderInContentHandler(TimeSeriesContentHandler handler,
                                                               List<Attribute> gridAttributes,
                                                               Variable variable,
                                                               Variable parition,
                                                               int numPartitions,
                                                               int ensembleId,
                                                               long forecastDate,
                                                               String parameterId,
                                                               String locationId,
                                                               HashSet<String> unreplacableStdNamesCFCompliant) throws Exception {

            TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
            ExternalId externalId = new ExternalIds().add();

            // When the configured grid-id attribute is found, its value replaces the file's
            // location id and marks the series as a grid. For example, gridId "g1" with locationId
            // "L5" gives external location "g1" and value type GRID.
            String gridId= getValueForAttributeId(variable,
                    gridAttributes,
                    netcdfStorageServerConfig.getAttributes(),
                    netcdfStorageServerConfig.getAttributeForGridId());

            externalId.setLocationId(gridId != null ? gridId : locationId);
            externalId.setParameterId(parameterId);
            InternalIds internalIds = new InternalIds();
            // Fills internalIds with every internal location/parameter pair the id map finds for
            // the external pair.
            idMap.toInternal(externalId, null, internalIds);
            //Strategy: add temporary location/ parameter if enabled
            if (internalIds.isEmpty() && idMap.isOneToOneMappingEnabled()) {

                // Uses the same external location id that was given to the id map, so the
                // temporary location matches the lookup.
                String externalLocationId = gridId != null ? gridId : locationId;
                // Temporary location and parameter entries are created only when absent, so
                // repeated variables in one file do not add duplicates.
                if (regionConfig.getLocations().get(externalLocationId) == null) {
                    log.info(String.format("Adding temporary location %s", externalLocationId));
                    regionConfig.getLocations().createTemporaryLocationBuilder().setId(externalLocationId).setName(externalLocationId).build();
                }
                if (regionConfig.getParameters().get(parameterId) == null) {
                    log.info(String.format("Adding temporary parameter %s", parameterId));
                    regionConfig.getParameters().createTemporaryParameterBuilder().setId(parameterId).setName(parameterId).build();
                }
                // Second lookup after the temporary entries exist, so the one-to-one mapping can
                // now resolve the pair.
                idMap.toInternal(externalId, null, internalIds);
            }

            //Skip this set unless exactly one internal id was found
            if (internalIds.size() != 1) return null;
            // The internal id supplies both the parameter and the original location of the set;
            // when no single match exists, the method returns null before this point and sets no
            // header.
            InternalId internalId = internalIds.get(0);
            // The module instance id is read from attributes with the same lookup order as the
            // grid id.
            String runId = getValueForAttributeId(variable, gridAttributes, netcdfStorageServerConfig.getAttributes(), netcdfStorageServerConfig.getAttributeForModuleInstanceId());

            // Registers a temporary module instance when none is configured, so the get call on
            // the next statement returns a descriptor.
            if (regionConfig.getModuleInstanceDescriptors().get(runId) == null) {
                log.info(String.format("Adding temporary module instance id %s", runId));
                regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent(runId);
            }


            timeSeriesSetBuilder.setModuleInstanceDescriptors(regionConfig.getModuleInstanceDescriptors().get(runId));
            timeSeriesSetBuilder.setParameter(internalId.getParameter());
            // The time step and qualifiers are applied only when their attribute names are
            // configured and found; otherwise the builder keeps its defaults.
            setTimeStep(gridAttributes, variable, timeSeriesSetBuilder);
            setQualifiers(gridAttributes, variable, timeSeriesSetBuilder);

            // Scalar series come from point files, where no grid-id attribute is configured or
            // found.
            final TimeSeriesValueType timeSeriesValueType = gridId != null ? TimeSeriesValueType.GRID : TimeSeriesValueType.SCALAR;
            timeSeriesSetBuilder.setValueType(timeSeriesValueType);
            timeSeriesSetBuilder.setTimeSeriesType(timeSeriesType);
            timeSeriesSetBuilder.setOriginalLocations(internalId.getLocation());
            String ensembleName = getValueForAttributeId(variable, gridAttributes, netcdfStorageServerConfig.getAttributes(), netcdfStorageServerConfig.getAttributeForEnsembleId());
            // The value "none" switches ensembles off, just as a missing attribute does. For
            // example, name "E" with ensembleId 3 gives a selection for member 3 of ensemble "E"
            // only.
            if (ensembleName!=null && !ensembleName.equals("none") ){
                IntRange range = IntRange.create(ensembleId);
                timeSeriesSetBuilder.setEnsembleSelection(new EnsembleSelection(ensembleName, range));
            }


            final TimeSeriesSet timeSeriesSet = timeSeriesSetBuilder.build();
            FewsTimeSeriesHeader timeSeriesHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet);

            // Long.MIN_VALUE means the parser found no forecast date. Only external forecasting
            // headers receive the date, through a copy that replaces the header.
            if (forecastDate != Long.MIN_VALUE && timeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                timeSeriesHeader = timeSeriesHeader.createCopyNewExternalForecastTime(forecastDate);
            }

            handler.setTimeSeriesHeader(timeSeriesHeader);
            // Returns the time step of the built set, which is either the decoded attribute value
            // or the builder's default.
            return timeSeriesSet.getTimeStep();

        }
    };

    /**
     * Reads a comma-separated list of qualifier ids. One unknown id drops the whole list: with
     * "q1,q2" and q2 unknown, no qualifier set is applied, not even q1. split does not trim
     * spaces, so "q1, q2" looks up " q2".
     */
    private void setQualifiers(List<Attribute> globalAttributes, Variable variable, TimeSeriesSet.Builder timeSeriesSetBuilder) {

        if (netcdfStorageServerConfig.getAttributeForQualifiers()==null) return;
        String qualifierIdsStr = getValueForAttributeId(variable, globalAttributes, netcdfStorageServerConfig.getAttributes(), netcdfStorageServerConfig.getAttributeForQualifiers());

        if (qualifierIdsStr==null) return;
        String[] qualifierIds = qualifierIdsStr.split(",");
        Qualifier[] qualifiers = new Qualifier[qualifierIds.length];

        for (int i  = 0; i< qualifierIds.length; i++){
            Qualifier qualifier = regionConfig.getQualifiers().get(qualifierIds[i]);
            if (qualifier == null) {
                log.info(String.format("Qualifier %s is not configured in the region config, this qualifier will not be used", qualifierIds[i]));
                return;
            }
            qualifiers[i] = qualifier;
        }
        timeSeriesSetBuilder.setQualifierSet(regionConfig.getQualifiers().getQualifierSet(qualifiers));
    }

    /**
     * Decodes the attribute value with SimpleEquidistantTimeStep.decode; nothing is set when the
     * attribute name is unconfigured or no value is found.
     */
    private void setTimeStep(List<Attribute> globalAttributes, Variable variable, TimeSeriesSet.Builder timeSeriesSetBuilder) {
        if (netcdfStorageServerConfig.getAttributeForTimeStep()==null) return;
        String timeStepStr = getValueForAttributeId(variable, globalAttributes, netcdfStorageServerConfig.getAttributes(), netcdfStorageServerConfig.getAttributeForTimeStep());
        if(timeStepStr==null) return;
        timeSeriesSetBuilder.setTimeStep(SimpleEquidistantTimeStep.decode(timeStepStr));

    }

    /**
     * Selects one of three parser formats: point time series, grids stored as references, or grids
     * with their values.
     */
    private static NetcdfTimeSeriesParser getParser(boolean pointNetCdf, boolean importGridsAsReferences) {
        NetcdfTimeSeriesParser netcdfTimeSeriesParser;
        if (pointNetCdf) {
            netcdfTimeSeriesParser = new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
        } else {
            netcdfTimeSeriesParser = new NetcdfTimeSeriesParser((importGridsAsReferences) ? "NETCDF-CF_GRID_REFERENCES" : "NETCDF-CF_GRID");
        }
        return netcdfTimeSeriesParser;
    }

    /**
     * Before building the URL, spaces become %20 and backslashes become slashes; for example "a
     * b\c.nc" becomes "a%20b/c.nc".
     */
    public void importFromUrl(String url, boolean importGridsAsReferences) throws Exception {
        timeSeriesView = createTimeSeriesView(dataStore, systemActivityDescriptor, regionConfig,  timeZero);
        contentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
        contentHandler.setImportingPi(true);
        // A storage with no grid-id attribute configured is parsed as point NetCDF.
        NetcdfTimeSeriesParser parser = getParser(netcdfStorageServerConfig.getAttributeForGridId() == null, importGridsAsReferences);
        parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
        // The URL import passes null for both extra parse arguments; the file import takes only
        // the file and the handler.
        parser.parse(new URL(url.replace(" ", "%20").replace("\\", "/")), null, null, contentHandler);
    }

    public void importFromFile(File file, boolean importGridsAsReferences) throws Exception {
        // Builds the view and content handler exactly as importFromUrl does; only the source
        // passed to the parser differs.
        timeSeriesView = createTimeSeriesView(dataStore, systemActivityDescriptor, regionConfig,  timeZero);
        contentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
        contentHandler.setImportingPi(true);
        NetcdfTimeSeriesParser parser = getParser(netcdfStorageServerConfig.getAttributeForGridId() == null, importGridsAsReferences);
        parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
        parser.parse(file, contentHandler);
    }

    @Override
    public void dispose(){
        if (contentHandler!=null){
            contentHandler.flush();
            contentHandler.close();
        }
    }

    /**
     * Entry point for all storages. Errors for a single file are logged and do not stop the walk,
     * while an IOException from walking a folder propagates to the caller.
     */
    public static void importFromNetcdfStorage(final DataStore dataStore,
                                               File externalDatasourcesFolder,
                                               RegionConfig regionConfig,
                                               boolean importGridsAsReferences,
                                               SystemActivityDescriptor systemActivityDescriptor,
                                               HttpHeadersProvider httpHeadersProvider) throws IOException {
        final File netCdfStorageFolder = new File(externalDatasourcesFolder, "netcdfstorage");

        // Returns early when the folder is missing or listFiles returns null, which happens for a
        // non-directory or on an I/O error.
        if (!netCdfStorageFolder.exists()) return;
        if (netCdfStorageFolder.listFiles() == null) return;

        Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
        // Returns without work when the system config defines no external NetCDF storages, before
        // any archive server is created.
        if (!archives.hasExternalNetcdfSorages()) return;
        ArchiveServer archiveServer = ArchiveServer.getArchiveServer(archives, httpHeadersProvider);

        File[] importFolders = netCdfStorageFolder.listFiles();
        if (importFolders == null) return;
        for (File importFolderForStorage : importFolders) {
            if (!importFolderForStorage.isDirectory()) continue;
            final String externalStorageId = importFolderForStorage.getName();
            // A subfolder's name is its storage id; the NONE sentinel means the archive server has
            // no config for it, so the subfolder is skipped.
            final NetcdfStorageServerConfig netcdfStorageServerConfig = archiveServer.getArchiveConfig().getNetcdfStorageServerConfig(externalStorageId);
            if (netcdfStorageServerConfig==NetcdfStorageServerConfig.NONE) {
                log.warn(String.format("No config found for storage %s, the data for this netcdf storage will not be imported", externalStorageId));
                continue;
            }
            log.info(String.format("Config found for storage %s, starting import!", externalStorageId));
            // The archive storage definition supplies the id map id and, for reference imports,
            // the OPeNDAP URL.
            final ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage = archives.getExternalCFCompliantNetCdfStorage(externalStorageId);
            final String idMapId = externalCFCompliantNetCdfStorage.getIdMapId();
            // An id map that cannot be resolved skips the whole storage, not just one file.
            final IdMap idMap = ArchiveIntegrationUtil.getIdMap(idMapId, dataStore.getConfig(), regionConfig);
            if (idMap == null) {
                log.error(String.format("Id mapping %s is not available, skipping this storage %s", idMapId, externalStorageId));
                continue;
            }

            // Walks the storage folder recursively, so .nc files in nested folders are imported as
            // well.
            Files.walkFileTree(importFolderForStorage.toPath(), new SimpleFileVisitor<Path>() {
                        @Override
                        public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) {
                            File file = filePath.toFile();
                            if (!file.isFile()) return FileVisitResult.CONTINUE;
                            // Only files whose extension is exactly "nc" are imported; everything
                            // else is skipped.
                            if (!FileUtils.getFileExt(file).equals("nc")) return FileVisitResult.CONTINUE;
                            log.info(String.format("Starting import of importFolderForStorage %s of netcdf storage %s", file, externalStorageId));

                            NetcdfStorageFileImporter fileImporter = null;
                            try {
                                // A new importer for each file gives every file its own view, its
                                // own handler and a time zero of the moment its import starts.
                                fileImporter = new NetcdfStorageFileImporter(idMap, dataStore, systemActivityDescriptor, regionConfig, System.currentTimeMillis());
                                fileImporter.setNetcdfStorageServerConfig(netcdfStorageServerConfig);

                                // An empty local file is not parsed when grid references are
                                // requested and a grid-id attribute is configured. Instead, its
                                // path relative to the storage folder is turned into an OPeNDAP
                                // URL, which is imported as references.
                                if (importGridsAsReferences && netcdfStorageServerConfig.getAttributeForGridId() != null && file.length() == 0) {
                                    File relativeFile = ArchiveUtil.getRelativeFile(file, importFolderForStorage);
                                    fileImporter.importFromUrl(externalCFCompliantNetCdfStorage.getOpenDapURL(relativeFile.toString()), true);
                                } else {
                                    fileImporter.importFromFile(file, importGridsAsReferences);
                                }
                            } catch (Exception e) {
                                // Logs the failure and lets the walk continue with the next file.
                                log.error(e);
                            } finally {
                                // Disposing in finally flushes and closes the handler even when
                                // parsing failed part-way through a file.
                                if (fileImporter != null) fileImporter.dispose();
                            }
                            return FileVisitResult.CONTINUE;
                        }
                    }
            );
        }
    }

}
