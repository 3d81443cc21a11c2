/*
 * Imports NetCDF data from either one configured file or the entries of a configured folder,
 * optionally filtered by a wildcard pattern on file names. The constructor records which of the
 * two forms is configured, the horizontal and vertical snap distances, the sigma-layer mapping
 * flag and the run-during-execute flag, and builds the filtered TimeSeriesSets. run chooses a
 * parser from the sets: vertical profiles when every set has domain parameters, with a spectrum
 * fallback when no profile is found, otherwise scalars or grids. Each parse method builds its own
 * content handler with the same snap settings and goes through the same file list.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportNetcdfActivityComplexType;
import nl.ixvodex.fews.castor.ImportNetcdfActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.netcdf.NetcdfGridTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfScalarTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfSpectrumTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfVerticalProfileTimeSeriesParser;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportNetcdfActivity extends ImportActivity implements TimeSeriesSetsProvider {
    private static final Logger log = LogManager.getLogger();
    private final TimeSeriesSets timeSeriesSets;
    private final boolean exportPlaceholder;
    private final String importFileName;
    private final boolean runDuringExecuteActivities;
    private final double maximumHorizontalSnapDistanceInMeters;
    private final double maximumVerticalSnapDistanceInMeters;
    private final boolean mapLocationsByLayerSigmaCoordinate;
    private final String importFolderName;
    /**
     * Null means no filtering, so every folder entry is listed; it is set only in folder mode with
     * a non-empty pattern.
     */
    private FilenameFilter textFilter = null;

    public ImportNetcdfActivity(final ImportNetcdfActivityComplexType activity, final GeneralAdapter generalAdapter) throws Exception {
        super(activity.getImportTimeSeriesActivitySequence().getDescription(), generalAdapter);
        final ImportTimeSeriesActivitySequence importTimeSeriesActivitySequence = activity.getImportTimeSeriesActivitySequence();

        ImportTimeSeriesActivitySequenceChoiceSequence importTimeSeriesActivitySequenceChoiceSequence = importTimeSeriesActivitySequence.getImportTimeSeriesActivitySequenceChoice().getImportTimeSeriesActivitySequenceChoiceSequence();

        // The config holds either the single-file sequence or the folder sequence; when the first
        // is null the folder form is used.
        if (importTimeSeriesActivitySequenceChoiceSequence != null) {
            exportPlaceholder = importTimeSeriesActivitySequenceChoiceSequence.getExportPlaceholderFile();
            importFileName = importTimeSeriesActivitySequenceChoiceSequence.getImportFile();
            importFolderName = null;
            textFilter = null;
        }else {
            ImportTimeSeriesActivitySequenceChoiceSequence2 sequence2 = importTimeSeriesActivitySequence.getImportTimeSeriesActivitySequenceChoice().getImportTimeSeriesActivitySequenceChoiceSequence2();
            importFolderName = sequence2.getFolder();
            String fileNameFilter = sequence2.getFileNamePatternFilter();
            // A missing or empty pattern leaves textFilter null, so all entries of the folder are
            // imported.
            if (fileNameFilter != null && !fileNameFilter.isEmpty()) {
                WildcardPattern wildcardPattern = new WildcardPattern(fileNameFilter, true);
                textFilter = (dir, name) -> wildcardPattern.matches(name);
            }
            // Folder mode never writes a placeholder and leaves importFileName null, which
            // getImportFile relies on to fall back to the folder.
            exportPlaceholder = false;
            importFileName = null;
        }
        // NaN stands for "not configured" for both distances.
        maximumHorizontalSnapDistanceInMeters = CastorUtils.parseDouble(activity.getMaximumSnapDistance(), Double.NaN, "maximumSnapDistance", generalAdapter.getConfigFile());
        final ImportNetcdfActivityComplexTypeChoice choice = activity.getImportNetcdfActivityComplexTypeChoice();
        // The vertical distance is only read when the optional choice element is present;
        // otherwise it stays NaN.
        maximumVerticalSnapDistanceInMeters = choice != null ? CastorUtils.parseDouble(choice.getMaximumVerticalSnapDistance(), Double.NaN, "maximumVerticalSnapDistance", generalAdapter.getConfigFile()) : Double.NaN;
        // Setting both distances only logs an error; construction continues and both values are
        // passed on to the content handlers.
        if (!Double.isNaN(maximumHorizontalSnapDistanceInMeters) && (!Double.isNaN(maximumVerticalSnapDistanceInMeters)))
            log.error("Config.Error: cannot configure both maximumSnapDistance and maximumVerticalSnapDistance in generalAdapter importNetcdfActivity config.");
        // False when the choice element is absent.
        mapLocationsByLayerSigmaCoordinate = choice != null && choice.getMapLocationsByLayerSigmaCoordinate();
        runDuringExecuteActivities = activity.getStartWhileRunningExecuteActivities();

        final GeneralAdapter ga = getGeneralAdapter();
        TimeSeriesSetComplexType[] timeSeriesSetCastors = importTimeSeriesActivitySequence.getTimeSeriesSets().getTimeSeriesSet();
        LocationSets locationSets = generalAdapter.getRegionConfig().getLocationSets();
        if (importTimeSeriesActivitySequence.getIgnoreNonExistingLocationSets()) {
            timeSeriesSetCastors = Clasz.get(TimeSeriesSetComplexType.class).newArrayFromWhere(timeSeriesSetCastors, timeSeriesSet ->
                    !DataStoreCastorUtils.referencesNonExistingLocationSet(timeSeriesSet, locationSets));
            log.debug("Skip import, referenced locations sets don't exist");
        }
        timeSeriesSets = TimeSeriesSets.createForImportFromCastor(
                timeSeriesSetCastors,
                ga.getRegionConfig(),
                ga.getConfigFile(),
                ga.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());
    }

    public void run() throws Exception {
        if (timeSeriesSets.isEmpty())
            return;

        // Example: with three sets where the second has no domain parameters, the loop stops at i
        // = 1 and the profile path is skipped.
        boolean hasVerticalProfiles = true;
        for (int i = 0; i < timeSeriesSets.size(); i++) {
            if (timeSeriesSets.get(i).getDomainParameters().isEmpty()) {
                hasVerticalProfiles = false;
                break;
            }
        }
        if (hasVerticalProfiles) {
            // Spectra are tried only when the profile parser reported no profile in any file; that
            // includes an empty file list.
            if (!parseVerticalProfiles())
                parseSpectra();
        } else if (timeSeriesSets.containsOnlyScalarsAndSamples())
            parseScalars();
        else
            parseGrids();
    }

    /**
     * A non-empty file name wins; otherwise the folder path is returned; with neither an
     * IllegalStateException is thrown, and toString goes through here too.
     */
    public File getImportFile() {
        if (importFileName == null || importFileName.isEmpty()) {
            if (importFolderName != null) {
                return getGeneralAdapter().resolveImportFile(importFolderName);
            } else {
                throw new IllegalStateException("No import file or folder");
            }
        }
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    public FileType getImportFileType() {
        return FileType.NETCDF;
    }

    public boolean getExportPlaceholder() {
        return exportPlaceholder;
    }

    /**
     * In folder mode the file name is null and is passed on as is.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);
    }

    public boolean isRunDuringExecuteActivities() {
        return runDuringExecuteActivities;
    }

    @Override
    public String toString() {
        List parts = new ArrayList(4);
        parts.add("ImportNetcdfActivity:");
        parts.add(getImportFile());
        parts.add(super.toString());
        return TextUtils.join(parts, ' ');
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Every parse method walks the folder entry by entry when a folder is configured.
     */
    private void parseGrids() throws Exception {
        final TimeSeriesContentHandler timeSeriesContentHandler = getGeneralAdapter().createTimeSeriesContentHandler(
                timeSeriesSets, this, maximumHorizontalSnapDistanceInMeters, maximumVerticalSnapDistanceInMeters, mapLocationsByLayerSigmaCoordinate, Properties.NONE);
        final NetcdfGridTimeSeriesParser parser = new NetcdfGridTimeSeriesParser();
        try {
            // Grids and spectra set the parser period to Period.ANY_TIME; the scalar and vertical
            // profile paths set no period.
            parser.setPeriod(Period.ANY_TIME);

            // Lists the folder with the same filter rule and null handling as getImportFiles.
            if (importFolderName != null) {
                final File importFolder = getGeneralAdapter().resolveImportFile(importFolderName);

                // parse every (filtered) entry of the import folder
                final File[] fileList = textFilter == null ? importFolder.listFiles() : importFolder.listFiles(textFilter);
                // File.listFiles returns null when the path is not a directory or cannot be read,
                // which is logged instead of failing.
                if (fileList == null) {
                    log.warn("No files found to import in " + importFolderName);
                } else {
                    for (File file : fileList)
                        parser.parse(file, timeSeriesContentHandler);
                }
            } else {
                parser.parse(getImportFile(), timeSeriesContentHandler);
            }
        } catch (Exception e) {
            // Any parse failure is rewrapped as a GeneralAdapterException that keeps the original
            // message and cause.
            throw new GeneralAdapterException(e.getMessage(), e);
        }
    }

    private void parseSpectra() throws Exception {
        final TimeSeriesContentHandler timeSeriesContentHandler = getGeneralAdapter().createTimeSeriesContentHandler(
                timeSeriesSets, this, maximumHorizontalSnapDistanceInMeters, maximumVerticalSnapDistanceInMeters, mapLocationsByLayerSigmaCoordinate, Properties.NONE);
        final NetcdfSpectrumTimeSeriesParser parser = new NetcdfSpectrumTimeSeriesParser();
        try {
            parser.setPeriod(Period.ANY_TIME);
            for (File file : getImportFiles())
                parser.parse(file, timeSeriesContentHandler);
        } catch (Exception e) {
            throw new GeneralAdapterException(e.getMessage(), e);
        }
    }

    /**
     * Parses every file and ORs the per-file result; for example, files reporting false then true
     * give true, and the caller then skips spectra.
     */
    private boolean parseVerticalProfiles() throws Exception {
        final TimeSeriesContentHandler timeSeriesContentHandler = getGeneralAdapter().createTimeSeriesContentHandler(
                timeSeriesSets, this, maximumHorizontalSnapDistanceInMeters, maximumVerticalSnapDistanceInMeters, mapLocationsByLayerSigmaCoordinate, Properties.NONE);
        final NetcdfVerticalProfileTimeSeriesParser parser = new NetcdfVerticalProfileTimeSeriesParser();
        try {
            boolean anyVerticalProfileFound = false;
            for (File file : getImportFiles()) {
                parser.parse(file, timeSeriesContentHandler);
                anyVerticalProfileFound |= parser.isAnyVerticalProfileFound();
            }
            return anyVerticalProfileFound;
        } catch (Exception e) {
            throw new GeneralAdapterException(e.getMessage(), e);
        }
    }

    /**
     * Parses each file with the scalar parser into one shared content handler.
     */
    private void parseScalars() throws Exception {
        final TimeSeriesContentHandler timeSeriesContentHandler = getGeneralAdapter().createTimeSeriesContentHandler(
                timeSeriesSets, this, maximumHorizontalSnapDistanceInMeters, maximumVerticalSnapDistanceInMeters, mapLocationsByLayerSigmaCoordinate, Properties.NONE);
        final NetcdfScalarTimeSeriesParser parser = new NetcdfScalarTimeSeriesParser();
        try {
            for (File file : getImportFiles())
                parser.parse(file, timeSeriesContentHandler);
        } catch (Exception e) {
            throw new GeneralAdapterException(e.getMessage(), e);
        }
    }

    /**
     * In file mode returns just the resolved import file; in folder mode returns the listed
     * entries, or an empty array when listing fails, in which case the parse methods parse
     * nothing.
     */
    private File[] getImportFiles() {
        if (importFolderName == null) return new File[]{getImportFile()};
        final File importFolder = getGeneralAdapter().resolveImportFile(importFolderName);
        final File[] fileList = textFilter == null ? importFolder.listFiles() : importFolder.listFiles(textFilter);
        if (fileList == null) {
            log.warn("No files found to import in " + importFolderName);
            return new File[0];
        }
        return fileList;
    }
}
