/*
 * Exports grid time series to a map stack file in a configured PI grid format. The constructor
 * reads the configuration and builds the time series sets. It then maps external location ids to
 * grid names, checks that every set is a grid export the adapter can place in time, and reads the
 * `nrDecimals` and `nrBits` properties. `run()` builds the time series content and writes it to
 * the resolved export file through a `PiMapStackSerializer`. The serializer gets the grid-name
 * map, bit count and decimal count before it writes.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType;
import nl.ixvodex.fews.castor.GridFile;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.log4j.Logger;

public class ExportMapStacksActivity extends ExportActivity implements TimeSeriesSetsProvider {

    private static final Logger log = Logger.getLogger(ExportMapStacksActivity.class);

    private final boolean ignoreRunPeriod;
    private final TimeSeriesSets timeSeriesSets;
    private final PiGridFileType gridFormat;
    private final int nrOfDecimals;
    private final int nrOfBits;
    private final String exportFileName;
    /**
     * Maps an external location id to the grid name the serializer uses for it. It is filled once,
     * in the constructor.
     */
    private Map<String, String> locationGridFileNames;

    public ExportMapStacksActivity(final ExportMapStacksActivityComplexType activityConfig,
                                   final GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        exportFileName = activityConfig.getExportFile();
        gridFormat = PiGridFileType.get(activityConfig.getGridFormat().toString());
        // All configured sets are built with the workflow's time step time zone.
        timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.createFromCastor(activityConfig.getTimeSeriesSet(), generalAdapter.getRegionConfig(), generalAdapter.getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone()));
        this.ignoreRunPeriod = activityConfig.getIgnoreRunPeriod();
        // This call must come after `timeSeriesSets` is assigned, because `resolveGridNames` and
        // `getExternalLocationIds` both read it. As a result, a grid file configuration error is
        // raised before the grid and period checks below.
        this.locationGridFileNames = resolveGridNames(activityConfig);
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            // Each set must hold grid values. The first set that does not aborts construction.
            if (timeSeriesSet.getValueType() != TimeSeriesValueType.GRID)
                throw new GeneralAdapterException("Only grids can be exported to map stack");
            // A set without its own relative period is accepted only when the adapter defines a
            // state loop time step, because otherwise there is no period to export.
            if (!timeSeriesSet.isPeriodDefined() && !generalAdapter.isStateLoopTimeStepDefined())
                throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time series failed. \nCan not export time series without relative view/forecast period.");
        }
        // Both properties default to "0" when absent. A non-numeric value makes `Integer.parseInt`
        // throw, which aborts construction.
        final Properties properties = CastorUtils.createPropertiesFromCastor(activityConfig.getProperties(), null);
        final String nrDecimalsProperty = properties.getProperty("nrDecimals", "0");
        this.nrOfDecimals = Integer.parseInt(nrDecimalsProperty);
        final String nrBitsText = properties.getProperty("nrBits", "0");
        this.nrOfBits = Integer.parseInt(nrBitsText);
    }

    /**
     * Builds the external-location-id to grid-name map from the configured grid files. An id
     * naming a known internal location is translated through the export id map. An id that is not
     * a known internal location is accepted as an external id only if the sets' own locations map
     * to it. Any other id throws. A known location with no mapping only logs a warning. Because of
     * `put`, a later grid file that yields the same external id replaces the earlier grid name.
     */
    private Map<String, String> resolveGridNames(final ExportMapStacksActivityComplexType castor) throws Exception {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        final Locations locations = generalAdapter.getRegionConfig().getLocations();
        final IdMap idMap = generalAdapter.getExportIdMap();
        final Parameters parameters = timeSeriesSets.getParameters();
        final Map<String, String> res = new HashMap<String, String>();
        // These two objects are reused for every grid file, and only the fields set below change
        // between lookups.
        final InternalId internalId = new InternalId();
        final ExternalIds externalIds = new ExternalIds();
        Set<String> externalLocationIds = null;
        int n = castor.getGridFileCount();
        for (int i = 0; i < n; i++) {
            final GridFile gridFile = castor.getGridFile(i);
            String locationId = gridFile.getLocationId();
            final String gridName = gridFile.getGridName();
            final Location location = locations.get(locationId);
            if (location != null) {
                internalId.setLocation(location);
                internalId.setQualifierSet(QualifierSet.NONE);
                // Lookups use no qualifiers and the main ensemble member only.
                internalId.setEnsembleId(Ensemble.ONLY_MAIN.getEnsembleId());
                int m = parameters.size();
                for (int j = 0; j < m; j++) {
                    final Parameter parameter = parameters.get(j);
                    internalId.setParameter(parameter);
                    idMap.toExternal(internalId, externalIds);
                    // The search stops at the first parameter that yields any external id. For
                    // example, with parameters P1 and P2, if P1 maps to nothing and P2 maps to X1
                    // and X2, then both X1 and X2 get this grid name.
                    if (!externalIds.isEmpty())
                        break;
                }
                if (externalIds.isEmpty())
                    log.warn("Config.Warn:Location with id " + locationId + " for grid name" + gridName + " not mappable to external id\n" + generalAdapter.getConfigFile());
                else {
                    int m1 = externalIds.size();
                    for (int j = 0; j < m1; j++)
                        res.put(externalIds.get(j).getLocationId(), gridName);
                }
            } else {
                // The set of ids the sets map to is computed lazily, at most once, and only when
                // an id is not a known internal location.
                if (externalLocationIds == null)
                    externalLocationIds = getExternalLocationIds();
                if (externalLocationIds.contains(locationId)) {
                    res.put(locationId, gridName);
                } else {
                    throw new GeneralAdapterException("Config Error, Location with id " + locationId + " not found for grid name" + gridName + '\n' + generalAdapter.getConfigFile());
                }
            }
        }
        return res;
    }

    @Override
    public void run() throws Exception {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        File exportFile = getExportFile();
        // The parent directory is created before writing, so a nested export path does not fail.
        generalAdapter.ensureDirExists(exportFile.getParentFile());
        // Missing values and empty series are kept, and no forecast selection period is applied.
        // Only `ignoreRunPeriod` comes from the configuration.
        final TimeSeriesContent content = generalAdapter.createTimeSeriesContent(timeSeriesSets, false, false, null, ignoreRunPeriod);
        PiMapStackSerializer serializer = new PiMapStackSerializer(gridFormat);
        serializer.setLocationGridFileNames(locationGridFileNames);
        serializer.setNrOfBits(nrOfBits);
        serializer.setNrOfDecimals(nrOfDecimals);
        FileUtils.write(exportFile, content, (Serializer) serializer);
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The ensemble member loop is needed only when the adapter finds the ensemble member index
        // tag in the configured export file name.
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    @Override
    public File getExportFile() {
        // The file is resolved from the configured name on every call, so `run` and `toString` use
        // the same resolution rules.
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.MAP_STACK;
    }

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    @Override
    public String toString() {
        final List<Object> res = new ArrayList<Object>(3);
        res.add("ExportMapStacksActivity:");
        res.add(gridFormat);
        res.add(getExportFile());
        return TextUtils.join(res.toArray(), ' ');
    }

    /**
     * Collects every external location id obtained by mapping each location of each set under that
     * set's parameter. Mapping uses no qualifiers and the main ensemble member. `resolveGridNames`
     * uses the result to accept grid file ids that are already external.
     */
    private Set<String> getExternalLocationIds() {
        final Set<String> res = new HashSet<String>(16);
        final IdMap idMap = getGeneralAdapter().getExportIdMap();
        final InternalId internalId = new InternalId();
        internalId.setQualifierSet(QualifierSet.NONE);
        internalId.setEnsembleId(Ensemble.ONLY_MAIN.getEnsembleId());
        final ExternalIds externalIds = new ExternalIds();
        final int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            internalId.setParameter(timeSeriesSet.getParameter());
            final Locations locations = timeSeriesSet.getLocations();
            final int m = locations.size();
            for (int j = 0; j < m; j++) {
                internalId.setLocation(locations.get(j));
                idMap.toExternal(internalId, externalIds);
                final int p = externalIds.size();
                for (int k = 0; k < p; k++)
                    res.add(externalIds.get(k).getLocationId());
            }
        }
        return res;
    }

}
