/*
 * Exports grid time series as map stack files. The constructor reads the configuration and maps
 * the configured grid format to a PiGridFileType. It splits the grid-name mappings into two
 * groups: those keyed by a location that the time series sets use, and those whose id is assumed
 * to be an external location id. It also rejects non-grid sets and sets without a period. run()
 * first tries to recycle files written by an earlier call. Otherwise it reads the time series,
 * updates the run period, builds the content and writes it through a PiMapStackSerializer. The
 * serializer is fed the external-id-to-grid-name map from getExternalLocationIdToGridNameMap. When
 * conditions allow, run records the written files in lastTimeCreatedFiles so a later call can
 * reuse them instead of writing again.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType;
import nl.ixvodex.fews.castor.GridFile;
import nl.ixvodex.fews.castor.types.GridFormatEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportMapStacksActivity extends ExportActivity implements TimeSeriesSetsProvider
{
    private static final Logger log = LogManager.getLogger();

    private final boolean ignoreRunPeriod;
    private final TimeSeriesSets timeSeriesSets;
    private final boolean ensembleDependent;
    private final PiGridFileType gridFormat;
    private final int nrOfDecimals;
    private final int nrOfBits;
    private final String exportFileName;

    /**
     * Set to true only for the ASCII_LLCORNER format and passed on to the serializer in run.
     */
    private boolean useCornerCoordinate = false;

    /**
     * Grid name patterns keyed by locations that are both declared in the region config and
     * present in the time series sets at time0.
     */
    private final Map<Location, String> locationToGridFileNameMap;
    /**
     * Mappings whose id matched no such location, treated as external location ids. Stays null
     * when every mapping matched, and getExternalLocationIdToGridNameMap uses that null to choose
     * its mode.
     */
    private final Map<String, String> obsoleteExternalLocationIdToGridFileNameMap;

    /**
     * Paths, relative to the temp dir, of the files written by the first eligible run. Null means
     * there is nothing to recycle. It is reset to null if writing fails, so a partial list is
     * never reused.
     */
    private List<String> lastTimeCreatedFiles = null;
    /**
     * Run period computed by the last run that read data; it is applied again when run recycles
     * files.
     */
    private Period runPeriod = null;

    public ExportMapStacksActivity(ExportMapStacksActivityComplexType castor, GeneralAdapter generalAdapter) throws Exception
    {
        super(castor.getDescription(), generalAdapter);
        this.exportFileName = castor.getExportFile();
        GridFormatEnumStringType gridFormat = castor.getGridFormat();
        // ASCII_LLCORNER has no PiGridFileType of its own, so it becomes ASCII plus the corner
        // flag. Other formats are looked up by name, and a failed lookup yields null, which is
        // rejected just below.
        if (gridFormat.equals(GridFormatEnumStringType.ASCII_LLCORNER))
        {
            this.gridFormat = PiGridFileType.ASCII;
            this.useCornerCoordinate = true;
        }
        else
        {
            this.gridFormat = PiGridFileType.get(gridFormat.toString());
        }
        if (this.gridFormat == null)
            throw new GeneralAdapterException("Unknown gridType configured : " + gridFormat);

        this.timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.createFromCastor(castor.getTimeSeriesSet(), generalAdapter.getTaskRunDescriptor(),
                generalAdapter.getConfigFile()));

        // True if any set selects more than the main ensemble member; run then never records files
        // for recycling.
        boolean ensembleDependent = false;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
            if (timeSeriesSets.get(i).getEnsembleSelection() != EnsembleSelection.ONLY_MAIN)
                ensembleDependent = true;
        this.ensembleDependent = ensembleDependent;

        ignoreRunPeriod = castor.getIgnoreRunPeriod();

        locationToGridFileNameMap = new HashMap<>();
        Map<String, String> obsoleteMap = null;
        // The locations used by the sets are evaluated at the time0 of the task run.
        Locations locationsInSet = timeSeriesSets.getLocations(generalAdapter.getTaskRunDescriptor().getTime0());
        RegionLocations declaredLocations = generalAdapter.getRegionConfig().getLocations();
        for (int i = 0, n = castor.getGridFileCount(); i < n; i++)
        {
            GridFile mapping = castor.getGridFile(i);
            String locationId = mapping.getLocationId();
            String pattern = mapping.getGridName();
            Location location = declaredLocations.get(locationId);
            // A mapping is keyed by Location only if the id is declared and used by a set;
            // otherwise it is kept as an external id and verified later against the export id map.
            // A duplicate id overwrites the earlier pattern.
            if (location != null && locationsInSet.contains(location))
            {
                locationToGridFileNameMap.put(location, pattern);
            }
            else
            {
                log.debug("Location %s not found in configured time series sets, assume that this id is an external location id", locationId);
                if (obsoleteMap == null)
                    obsoleteMap = new HashMap<>();
                obsoleteMap.put(locationId, pattern);
            }
        }
        this.obsoleteExternalLocationIdToGridFileNameMap = obsoleteMap;

        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
        {
            TimeSeriesSet set = timeSeriesSets.get(i);
            if (set.getValueType() != TimeSeriesValueType.GRID)
                throw new GeneralAdapterException("Only grids can be exported to map stack");

            if (!set.isPeriodDefined() && !generalAdapter.isStateLoopDefined())
                throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time " +
                        "series failed. \nCan not export time series without relative view/forecast period.");
        }

        Properties properties = MapBeanCastorUtils.toJavaProperties(
                CastorUtils.createPropertiesFromCastor(castor.getProperties(), generalAdapter.getConfigFile()), "");
        // Both values default to 0 when the property is absent. A non-numeric value makes parseInt
        // throw NumberFormatException out of the constructor.
        nrOfDecimals = Integer.parseInt(properties.getProperty("nrDecimals", "0"));
        nrOfBits = Integer.parseInt(properties.getProperty("nrBits", "0"));
    }

    /**
     * Builds a map from external location id to grid name. Each header's internal location is
     * looked up in locationToGridFileNameMap, and the header is converted to external ids through
     * the export id map. Example: location A has grid name "gridA" and maps to external id "X",
     * giving {"X" -> "gridA"}. Obsolete entries are checked to exist among the external ids and
     * are added last, so they override a name derived from a location for the same id.
     */
    private Map<String, String> getExternalLocationIdToGridNameMap() throws Exception
    {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        IdMap exportIdMap = generalAdapter.getExportIdMap();

        // Scratch objects reused for every header: copyFrom refills the internal id and toExternal
        // fills the external ids.
        InternalId internalId = new InternalId();
        ExternalIds externalIds = new ExternalIds();

        FewsTimeSeriesHeaders timeSeriesHeaders = getGeneralAdapter().createActiveTimeSeriesView().createTimeSeriesHeaders(timeSeriesSets);
        Map<String, String> locationIdMap = new HashMap<>(timeSeriesHeaders.size());
        // Null when there are no obsolete mappings, which matches the guard before each add below.
        Set<String> externalLocationIds = obsoleteExternalLocationIdToGridFileNameMap == null ? null : new HashSet<>();
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++)
        {
            FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            String gridFileName = locationToGridFileNameMap.get(header.getLocation());
            // A warning is logged and the header is skipped only when no obsolete mappings exist;
            // otherwise its external ids are still collected for the check below.
            if (gridFileName == null && obsoleteExternalLocationIdToGridFileNameMap == null)
            {
                log.warn("No grid name configured for " + header.getLocation() + "\n" + generalAdapter.getConfigFile());
                continue;
            }

            internalId.copyFrom(header);
            exportIdMap.toExternal(internalId, externalIds);

            if (!externalIds.isEmpty())
            {
                for (int j = 0, m = externalIds.size(); j < m; j++)
                {
                    String locationId = externalIds.get(j).getLocationId();
                    if (obsoleteExternalLocationIdToGridFileNameMap != null)
                        externalLocationIds.add(locationId);
                    if (gridFileName != null)
                        locationIdMap.put(locationId, gridFileName);
                }
            }
        }
        if (obsoleteExternalLocationIdToGridFileNameMap == null)
            return locationIdMap;

        for (Map.Entry<String, String> entry : obsoleteExternalLocationIdToGridFileNameMap.entrySet())
        {
            final String locationId = entry.getKey();
            final String gridFileName = entry.getValue();
            // Every obsolete id must match an external id of some header, otherwise a config error
            // is thrown.
            if (!externalLocationIds.contains(locationId))
                throw generalAdapter.getConfigFile().error("Location with id %s not found for grid name %s\n%s", locationId, gridFileName, generalAdapter.getConfigFile());
            locationIdMap.put(locationId, gridFileName);
        }

        return locationIdMap;
    }

    public void run() throws Exception
    {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        final File exportFile = getExportFile();
        generalAdapter.ensureDirExists(exportFile.getParentFile());
        final File tempDir = generalAdapter.getTempDir();

        // Recycling is attempted before any data is read. On success only the stored run period is
        // reapplied, and nothing is written.
        if (recycleLastMapStack())
        {
            generalAdapter.updateRunPeriod(runPeriod);
            return;
        }

        TimeSeriesArrays timeSeries = generalAdapter.readTimeSeries(timeSeriesSets, false, false, null, false);
        if (!ignoreRunPeriod)
        {
            runPeriod = generalAdapter.getRunPeriod(timeSeries, false);
            generalAdapter.updateRunPeriod(runPeriod);
        }

        final TimeSeriesContent timeSeriesContent = generalAdapter.createTimeSeriesContent(timeSeries, false, Collections.emptyMap());
        // No file is written when the content has no times, and lastTimeCreatedFiles is left
        // unchanged.
        if (timeSeriesContent.getContentTimeCount() == 0)
        {
            log.debug("no content available for %s", exportFile);
            return;
        }

        // determine the object that will actually serialize the MapStack(s)
        PiMapStackSerializer serializer = new PiMapStackSerializer(gridFormat);
        serializer.setLocationGridFileNames(getExternalLocationIdToGridNameMap());
        serializer.setNrOfBits(nrOfBits);
        serializer.setNrOfDecimals(nrOfDecimals);
        serializer.setUseCornerCoordinate(useCornerCoordinate);
        // Files are recorded only once, and only when all of these hold: a temp dir exists, the
        // sets do not depend on the ensemble, the adapter ensemble is not ONLY_MAIN and has at
        // most one member, and the export file lies under the temp dir so its path can be made
        // relative.
        if (lastTimeCreatedFiles == null
                && tempDir != null
                && ! ensembleDependent
                && generalAdapter.getEnsemble() != Ensemble.ONLY_MAIN
                && generalAdapter.getEnsemble().size() <= 1
                && exportFile.getPath().startsWith(getGeneralAdapter().getTempDir().getPath()))
        {
            lastTimeCreatedFiles = new ArrayList<>();
            try
            {
                File[] createdFiles = FileUtils.write(exportFile, timeSeriesContent, (Serializer) serializer);
                registerFile(tempDir, exportFile);
                for (int i = 0; i < createdFiles.length; i++)
                    registerFile(tempDir, createdFiles[i]);
            }
            catch (Exception e)
            {
                // The list is dropped so that a partial set of files is never recycled; the
                // exception is then rethrown.
                lastTimeCreatedFiles = null;
                throw e;
            }
        }
        else
        {
            FileUtils.write(exportFile, timeSeriesContent, (Serializer) serializer);
        }
    }

    /**
     * Stores the path relative to tempDir by cutting off the prefix and one separator. For
     * example, tempDir "/tmp/ga" and file "/tmp/ga/maps/a.asc" give "maps/a.asc". A file outside
     * tempDir raises an IOException, which run turns into a reset of the list.
     */
    private void registerFile(File tempDir, File file) throws IOException
    {
        if (!file.getPath().startsWith(tempDir.getPath()))
            throw new IOException("Grid file created outside temp dir\n" + file);

        lastTimeCreatedFiles.add(file.getPath().substring(tempDir.getPath().length() + 1));
    }

    /**
     * Returns true only when the adapter recycles every recorded file. The first failure returns
     * false, and run then reads the data and writes the files again.
     */
    private boolean recycleLastMapStack()
    {
        if (lastTimeCreatedFiles == null)
            return false;

        GeneralAdapter generalAdapter = getGeneralAdapter();
        File tempDir = generalAdapter.getTempDir();
        for (int i = 0, n = lastTimeCreatedFiles.size(); i < n; i++)
        {
            if (!generalAdapter.recycle(new File(tempDir, lastTimeCreatedFiles.get(i))))
                return false;
        }
        return true;
    }

    /**
     * A loop over ensemble members is needed only when the export file name contains the ensemble
     * member index tag.
     */
    public boolean isRunEnsembleMemberLoopRequired()
    {
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    public File getExportFile()
    {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    public FileType getExportFileType()
    {
        return FileType.MAP_STACK;
    }

    public TimeSeriesSets getTimeSeriesSets()
    {
        return timeSeriesSets;
    }

    @Override
    public String toString()
    {
        return StringJoiner.newSkipMissing(" ")
                .add("ExportMapStacksActivity:")
                .add(gridFormat)
                .add(getExportFile())
                .toString();
    }
}
