/*
 * Imports time series from one file through a parser class that the activity config names, loaded
 * either through this class's own class loader or from a configured bin directory. The constructor
 * filters the configured time series sets and builds the TimeSeriesSets. It then resolves the
 * parser class name, picks a class loader, instantiates the parser and hands it the task's time
 * zero if it accepts one. run later resolves the import file and feeds it through that single
 * parser instance into a content handler built from the same sets.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportCustomFormatTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.ModuleDataSetUpdater;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportCustomFormatTimeSeriesActivity  extends ImportActivity implements TimeSeriesSetsProvider {
    /**
     * Read once when the class loads; only the system property value "true", in any case, enables
     * it, and it defaults to off.
     */
    private static final boolean TRY_USE_FEWS_CLASSPATH = "true".equalsIgnoreCase(System.getProperty("tryUseFewsClasspath", "false"));
    private static final Logger log = LogManager.getLogger();
    private final TimeSeriesSets timeSeriesSets;
    private final String importFileName;
    private final Parser<TimeSeriesContentHandler> timeSeriesParser;
    private final String parserClassName;
    /**
     * Package prefixes passed to both the module data set update and the bin-dir class loader.
     */
    private final String[] REDIRECT_CLASSES = new String[] {"nl.ixvodex.util", "nl.ixvodex.csf", "org.apache.log4j", "org.apache.logging.log4j", "com.sun.jna"};
    
    public ImportCustomFormatTimeSeriesActivity(final ImportCustomFormatTimeSeriesActivityComplexType activity, final GeneralAdapter generalAdapter) throws Exception {
        super(activity.getDescription(), generalAdapter);

        importFileName = activity.getImportFile();
        TimeSeriesSetComplexType[] timeSeriesSetCastors = activity.getTimeSeriesSets().getTimeSeriesSet();

        LocationSets locationSets = generalAdapter.getRegionConfig().getLocationSets();
        if (activity.getIgnoreNonExistingLocationSets()) {
            // Keeps only the sets whose location set references exist; the debug message below is
            // logged whenever the option is on, whether or not any set was removed.
            timeSeriesSetCastors = Clasz.get(TimeSeriesSetComplexType.class).newArrayFromWhere(timeSeriesSetCastors, timeSeriesSet ->
                    !DataStoreCastorUtils.referencesNonExistingLocationSet(timeSeriesSet, locationSets));
            log.debug("Skip import, referenced locations sets don't exist");
        }

        timeSeriesSets = TimeSeriesSets.createForImportFromCastor(
                timeSeriesSetCastors,
                generalAdapter.getRegionConfig(),
                generalAdapter.getConfigFile(),
                generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());

        String parserClassName = activity.getParserClassName();
        if (TextUtils.equals(parserClassName, "nl.ixvodex.fews.system.plugin.dataImport.NetcdfTimeSeriesTsStfParser")) {
            // map the old class name to the netcdf package
            parserClassName = "nl.ixvodex.netcdf.NetcdfTimeSeriesTsStfParser";
        }
        // Must be assigned before isFewsClassLoaderUsed runs, because that method reads this field
        // rather than the local variable.
        this.parserClassName = parserClassName;

        final ClassLoader classLoader;
        final File binDir;
        // Uses this class's own loader when no bin dir is configured or the debug probe succeeds;
        // binDir then only feeds the error message if the class is not found.
        if (isFewsClassLoaderUsed(activity)) {
            classLoader = getClass().getClassLoader();
            binDir = BaseBuildUtils.getLoadedBinDir();
        }
        else {
            // The bin dir is resolved once at construction, so a per-member tag there is rejected
            // as a config error.
            if (generalAdapter.fileContainsEnsembleMemberIndexTag(activity.getBinDir()))
                throw generalAdapter.getConfigFile().error("Don't use %%ENSEMBLE_MEMBER_INDEX%% in bin dir for execute java activity");
            binDir = generalAdapter.resolveRootFile(activity.getBinDir());
            // Updates the bin dir from the module data set before the class loader is built over
            // that same directory.
            ModuleDataSetUpdater.updateModuleDataSetBinDir(binDir, activity.getModuleDataSetName(), generalAdapter.getTaskRunDescriptor(), getClass().getClassLoader(), REDIRECT_CLASSES, FewsInstance.getRegionDir(), generalAdapter.getConfigFile());
            classLoader = ObjectUtils.ignoreCloseable(BinDirClassLoader.get(binDir, null, getClass().getClassLoader(), REDIRECT_CLASSES));
        }

        // instantiate parser
        final Class parserClass;
        try {
            // The bin dir is included in the error so a wrong directory can be told apart from a
            // wrong class name.
            parserClass = classLoader.loadClass(parserClassName);
        }
        catch (ClassNotFoundException e) {
            throw new Exception("Can not find class " + parserClassName + " in " + binDir, e);
        }
        final Object parserObject;
        try {
            // Requires an accessible no-argument constructor; any failure is rewrapped with the
            // class name.
            parserObject = parserClass.newInstance();
        }
        catch (Exception e) {
            throw new Exception("Can not create parser from class " + parserClassName, e);
        }
        // Only the raw Parser interface is checked; the TimeSeriesContentHandler type argument is
        // erased at runtime, so the cast below is unchecked.
        if (!(parserObject instanceof Parser))
            throw new Exception("Class " + parserClassName + " should implement a time series parser interface");
        this.timeSeriesParser = (Parser<TimeSeriesContentHandler>) parserObject;
        // Time zero comes from the task run descriptor and is set once, at construction.
        if (timeSeriesParser instanceof TimeZeroConsumer){
            long time0 = generalAdapter.getTaskRunDescriptor().getTime0();
            ((TimeZeroConsumer)timeSeriesParser).setTimeZero(time0);
        }
    }

    /**
     * Returns true when no bin dir is set; with the flag off it returns false; with the flag on it
     * returns true only if the system class loader finds the class, logging a warning that the bin
     * dir copy is bypassed.
     */
    private boolean isFewsClassLoaderUsed(ImportCustomFormatTimeSeriesActivityComplexType activity) {
        if (activity.getBinDir() == null) return true;
        if (!TRY_USE_FEWS_CLASSPATH) return false;
        try {
            ClassLoader.getSystemClassLoader().loadClass(parserClassName);
            log.warn("WARNING. Debug option tryUseFewsClasspath enabled, " + parserClassName + " NOT LOADED from "+activity.getBinDir());
            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * With no sets, for example after every set was filtered out, the method returns before
     * checking that the file exists.
     */
    public void run() throws Exception {
        if (timeSeriesSets.isEmpty())
            return;

        final File importFile = getImportFile();
        if (!importFile.exists())
            throw new GeneralAdapterException("GA.Import.TimeSeries: Import file does not exist: " + importFile);

        final TimeSeriesContentHandler timeSeriesContentHandler = getGeneralAdapter().createTimeSeriesContentHandler(timeSeriesSets, this);
        FileUtils.parse(importFile, timeSeriesParser, timeSeriesContentHandler);
    }

    /**
     * Resolved on every call, so toString resolves the path as well.
     */
    public File getImportFile() {
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    public FileType getImportFileType() {
        return FileType.TIME_SERIES;
    }

    public boolean getExportPlaceholder() {
        return false;
    }

    /**
     * The ensemble member loop is needed when the import file name carries the member index tag.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    public String toString() {
        List parts = new ArrayList(3);
        parts.add("ImportCustomTimeSeriesActivity:");
        parts.add(getImportFile());
        parts.add(super.toString());
        return TextUtils.join(parts, ' ');
    }
}
