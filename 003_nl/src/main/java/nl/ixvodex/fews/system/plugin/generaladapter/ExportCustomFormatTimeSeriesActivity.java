/*
 * Exports configured time series to a file in a format chosen by a serializer class that is loaded
 * by name. The constructor builds the time series requests by filtering and subsetting each
 * configured set. It fixes the forecast selection period against time0 and creates the serializer
 * once, from either this class's own loader or a bin dir class loader. run reads the series,
 * optionally checks for missing values, records the run period, and writes the content through
 * that serializer. It may instead reuse an existing export file. runPeriod is the only mutable
 * field, and it carries the last computed period into later recycled runs.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import nl.ixvodex.fews.castor.ExportCustomFormatTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.ModuleDataSetUpdater;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.io.VirtualOutputDirConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportCustomFormatTimeSeriesActivity extends ExportActivity implements TimeSeriesSetsProvider {

    /**
     * Debug option: try to load the serializer from the FEWS classpath instead of the configured bin dir.
     */
    private static final boolean TRY_USE_FEWS_CLASSPATH = System.getProperty("tryUseFewsClasspath", "false").equalsIgnoreCase("true");

    private static final Logger log = LogManager.getLogger();

    private final String exportFileName;
    private final TimeSeriesSets timeSeriesSets;
    private final boolean ensembleDependent;
    private final boolean omitMissingValues;
    private final boolean omitEmptyTimeSeries;
    private final boolean omitEmptyFiles;
    private final boolean ignoreRunPeriod;
    private final Period forecastSelectionPeriod;
    private final Serializer<TimeSeriesContent> timeSeriesSerializer;
    private final boolean checkMissing;
    private final String serializerClassName;

    /**
     * Package prefixes handed to the module data set update and the bin dir class loader. The
     * Serializer interface and TimeSeriesContent sit under nl.ixvodex.util. They must resolve to
     * the same classes as in this loader, or the instanceof check and cast in createSerializer
     * fail.
     */
    private static final String[] REDIRECT_CLASSES = new String[] { //
            "nl.ixvodex.util", //
            "nl.ixvodex.csf", //
            "org.apache.log4j", //
            "org.apache.logging.log4j", //
            "com.sun.jna" //
    };

    /**
     * Holds null until a run that reads data with ignoreRunPeriod false computes a period. A
     * recycled run reports whatever value it holds at that moment.
     */
    private Period runPeriod = null;

    public ExportCustomFormatTimeSeriesActivity(ExportCustomFormatTimeSeriesActivityComplexType xml, GeneralAdapter generalAdapter) throws Exception {
        super(xml.getDescription(), generalAdapter);

        this.exportFileName = xml.getExportFile();
        this.omitMissingValues = xml.getOmitMissingValues();
        this.omitEmptyTimeSeries = xml.getOmitEmptyTimeSeries();
        this.omitEmptyFiles = xml.getOmitEmptyFiles();
        this.ignoreRunPeriod = xml.getIgnoreRunPeriod();

        // create time series requests
        TaskProperties taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        TimeSeriesSetsWithConstraintsComplexType[] xmlTimeSeriesSets = xml.getTimeSeriesSets();

        TimeSeriesSets[] requests = new TimeSeriesSets[xmlTimeSeriesSets.length];
        RegionConfig regionConfig = generalAdapter.getRegionConfig();
        RegionLocations locations = regionConfig.getLocations();
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();

        // A single raw map is shared by every createSubSets call in the loop below, so whatever it
        // collects carries over from one configured set to the next.
        HashMap filterMap = new HashMap<>();
        for (int i = 0; i < xmlTimeSeriesSets.length; i++) {
            // For each configured set, the steps run in order: build the sets, build its location
            // constraint, narrow the sets by the task's location selection, then subset them by
            // the constraint.
            TimeSeriesSets sets = TimeSeriesSet.createFromCastor(xmlTimeSeriesSets[i].getTimeSeriesSet(), generalAdapter.getTaskRunDescriptor(), generalAdapter.getConfigFile());
            Constraint constraints = ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, locations.getRelations(),
                    xmlTimeSeriesSets[i].getLocationConstraints(), generalAdapter.getConfigFile().getBareName(), RegionConfigType.LOCATION_SETS, ConfigFile.NONE);

            // resolve taskProperties.locationSelector
            sets = GeneralAdapterUtils.filterTaskPropertiesLocationSelection(xml.getAllowLocationSelection(),
                    taskProperties, sets, generalAdapter.getTaskRunDescriptor().getTime0(), locations);

            // create a subset using constraints
            requests[i] = sets.createSubSets(constraints, filterMap);
        }
        // All per-set requests are merged into one TimeSeriesSets, which is what run reads and
        // what getTimeSeriesSets returns.
        this.timeSeriesSets = new TimeSeriesSets(requests);

        RelativePeriodComplexType castorForecastSelection = xml.getForecastSelectionPeriod();
        // The relative forecast selection period is turned into an absolute period against time0
        // once, at construction. It stays null when it is not configured.
        this.forecastSelectionPeriod = castorForecastSelection == null ?
                null :
                CastorUtils.createRelativePeriodFromCastor(castorForecastSelection, "forecastSelectionPeriod", generalAdapter.getConfigFile()).getPeriod(generalAdapter.getTaskRunDescriptor().getTime0());

        boolean ensembleDepPeriod = false;
        // If any set selects more than the main ensemble member, the export counts as ensemble
        // dependent, which turns off file recycling in run. A set without a period is accepted
        // only when the general adapter defines a state loop.
        for (int i = 0, n = this.timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet timeSeries = this.timeSeriesSets.get(i);
            if (timeSeries.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN) {
                ensembleDepPeriod = true;
            }
            if (!timeSeries.isPeriodDefined()) {
                if (!generalAdapter.isStateLoopDefined())
                    throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: " + "Export of time series failed. " + "\nCan not export time series without relative view/forecast period.");
            }
        }

        this.ensembleDependent = ensembleDepPeriod;
        // checkMissing is true only when the element is present and set to true.
        this.checkMissing = xml.hasCheckMissing() && xml.getCheckMissing();

        String serializerClass = xml.getSerializerClassName();
        if (TextUtils.equals(serializerClass, "nl.ixvodex.fews.system.plugin.dataExport.NetcdfTimeSeriesTsStfSerializer"))
            serializerClass = "nl.ixvodex.netcdf.NetcdfTimeSeriesTsStfSerializer"; // redirect to updated location
        // This is assigned before the class loader choice below, because both
        // isFewsClassLoaderUsed and createSerializer read serializerClassName.
        this.serializerClassName = serializerClass;

        if (isFewsClassLoaderUsed(xml)) {
            ClassLoader urlClassLoader = (ClassLoader) ObjectUtils.ignoreCloseable(getClass().getClassLoader());
            // In this branch the bin dir argument appears only in the "cannot find class" error
            // message.
            this.timeSeriesSerializer = createSerializer(BaseBuildUtils.getLoadedBinDir(), urlClassLoader);

        } else {
            // The bin dir is resolved and loaded once, at construction, so an ensemble member
            // index tag in its path is rejected as a configuration error.
            if (generalAdapter.fileContainsEnsembleMemberIndexTag(xml.getBinDir()))
                throw generalAdapter.getConfigFile().error("Don't use %%ENSEMBLE_MEMBER_INDEX%% in bin dir for execute java activity", new Object[0]);

            // update the bin dir with the files of the module data set
            File binDir = generalAdapter.resolveRootFile(xml.getBinDir());
            // The bin dir is updated from the module data set before the class loader is built
            // over it, so that loader sees the updated files.
            ModuleDataSetUpdater.updateModuleDataSetBinDir(binDir, xml.getModuleDataSetName(), generalAdapter.getTaskRunDescriptor(), getClass().getClassLoader(), REDIRECT_CLASSES,
                    FewsInstance.getRegionDir(), generalAdapter.getConfigFile());
            ClassLoader classLoader = BinDirClassLoader.get(binDir, null, getClass().getClassLoader(), REDIRECT_CLASSES);

            this.timeSeriesSerializer = createSerializer(binDir, classLoader);
        }
    }

    /**
     * Loads the class by name and instantiates it through its no-argument constructor. A failure
     * at either step, or an instance that does not implement Serializer, is raised as an Exception
     * naming the class. The generic parameter is not checked, so the cast only confirms that the
     * object is a Serializer.
     */
    private Serializer<TimeSeriesContent> createSerializer(final File binDir, final ClassLoader classLoader) throws Exception {
        final Class<?> serializerClass;
        try {
            serializerClass = classLoader.loadClass(serializerClassName);
        } catch (ClassNotFoundException e) {
            throw new Exception("Can not find class " + serializerClassName + " in " + binDir, e);
        }

        final Object serializer;
        try {
            serializer = serializerClass.newInstance();
        } catch (Exception e) {
            throw new Exception("Can not create serializer from class " + serializerClassName, e);
        }

        if (!(serializer instanceof Serializer)) {
            throw new Exception("Class " + serializerClassName + " should implement a time series serializer interface");
        }

        //noinspection unchecked
        return (Serializer<TimeSeriesContent>) serializer;
    }

    /**
     * With no bin dir, the FEWS loader is always used. With a bin dir, the FEWS loader is used
     * only if the tryUseFewsClasspath debug property is set and the system class loader can find
     * the serializer class. In that case a warning is logged, and the caller then uses this
     * class's own loader rather than the system loader.
     */
    private boolean isFewsClassLoaderUsed(ExportCustomFormatTimeSeriesActivityComplexType xml) {
        if (xml.getBinDir() == null)
            return true;

        if (!TRY_USE_FEWS_CLASSPATH)
            return false;

        try {
            ClassLoader.getSystemClassLoader().loadClass(serializerClassName);
            log.warn("WARNING. Debug option tryUseFewsClasspath enabled, " + serializerClassName + " NOT LOADED from " + xml.getBinDir());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /* ==================================================================================================================================================================
     * public interface Activity
     * ================================================================================================================================================================== */

    @Override
    public void run() throws Exception {
        // skip running if no timeSeriesSets available after filtering for taskProperties locationSelection
        if (timeSeriesSets == null) {
            log.debug("timeSeriesSets empty after filtering locationSelection");
            return;
        }

        GeneralAdapter generalAdapter = getGeneralAdapter();
        File exportFile = getExportFile();

        // The parent directory is created before the recycle check, so it exists on both paths.
        generalAdapter.ensureDirExists(exportFile.getParentFile());

        // only recycle an existing export file when the export is ensemble independent and the serializer does not consume a virtual output dir
        if (!ensembleDependent && !(timeSeriesSerializer instanceof VirtualOutputDirConsumer) && generalAdapter.recycle(exportFile)) {
            // A recycled file reports the run period stored by an earlier run instead of computing
            // it from data.
            if (!ignoreRunPeriod)
                generalAdapter.updateRunPeriod(runPeriod);
            return;
        }

        TimeSeriesArrays timeSeriesArrays = generalAdapter.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, forecastSelectionPeriod, false);

        // With omitEmptyFiles, an empty read ends the run before the run period is updated, so no
        // file is written and runPeriod keeps its previous value.
        if (omitEmptyFiles && timeSeriesArrays.isEmpty())
            return;

        if (checkMissing) {
            GeneralAdapter.checkForMissingValues(timeSeriesArrays);
        }

        if (!ignoreRunPeriod) {
            // The period computed here is stored in the field so that a later recycled run can
            // report it again.
            runPeriod = generalAdapter.getRunPeriod(timeSeriesArrays, omitMissingValues);
            generalAdapter.updateRunPeriod(runPeriod);
        }

        TimeSeriesContent content = generalAdapter.createTimeSeriesContent(timeSeriesArrays, omitMissingValues, Collections.emptyMap());
        // The content built from the arrays is written to the export file through the serializer
        // created at construction.
        FileUtils.write(exportFile, content, timeSeriesSerializer);
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.TIME_SERIES;
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The ensemble member loop is needed only when the export file name contains the ensemble
        // member index tag.
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        // Returns the merged requests built by the constructor.
        return timeSeriesSets;
    }

    @Override
    public String toString() {
        return StringJoiner.newSkipMissing(" ").add("ExportTimeSeriesActivity:").add(getExportFile()).add(super.toString()).toString();
    }
}
