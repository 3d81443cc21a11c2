/*
 * Imports a map stack file into the configured time series sets using a fixed PiMapStackParser.
 * The constructor reads the import file name and placeholder flag, filters the sets by existing
 * location sets and builds the TimeSeriesSets with the workflow's time zone. run resolves the
 * file, fails if it is absent and streams it into a content handler built from the same sets.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.pi.PiMapStackParser;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportMapStacksActivity extends ImportActivity implements TimeSeriesSetsProvider {
    private static final Logger log = LogManager.getLogger();
    private final TimeSeriesSets timeSeriesSets;
    private final boolean exportPlaceholder;
    private final String importFileName;

    public ImportMapStacksActivity(final ImportTimeSeriesActivityComplexType activity, final GeneralAdapter generalAdapter) throws Exception {
        super(activity.getImportTimeSeriesActivitySequence().getDescription(), generalAdapter);
        final ImportTimeSeriesActivitySequence importTimeSeriesActivitySequence = activity.getImportTimeSeriesActivitySequence();
        final ConfigFile configFile = generalAdapter.getConfigFile();
        // This activity only supports the import-file form of the choice; if that sequence is
        // absent, construction fails with a message tied to the config file.
        final ImportTimeSeriesActivitySequenceChoiceSequence importTimeSeriesActivitySequenceChoiceSequence =
                ObjectUtils.requireNonNull(importTimeSeriesActivitySequence.getImportTimeSeriesActivitySequenceChoice().getImportTimeSeriesActivitySequenceChoiceSequence(), configFile.message("specify an import file for import map stacks activity"));
        // Exposed through getExportPlaceholder.
        exportPlaceholder = importTimeSeriesActivitySequenceChoiceSequence.getExportPlaceholderFile();
        importFileName = importTimeSeriesActivitySequenceChoiceSequence.getImportFile();
        TimeSeriesSetComplexType[] timeSeriesSetCastors = importTimeSeriesActivitySequence.getTimeSeriesSets().getTimeSeriesSet();

        LocationSets locationSets = generalAdapter.getRegionConfig().getLocationSets();
        if (importTimeSeriesActivitySequence.getIgnoreNonExistingLocationSets()) {
            // Drops sets that reference location sets the region config does not have; the debug
            // line is logged whenever the option is on, even if nothing was dropped.
            timeSeriesSetCastors = Clasz.get(TimeSeriesSetComplexType.class).newArrayFromWhere(timeSeriesSetCastors, timeSeriesSet ->
                    !DataStoreCastorUtils.referencesNonExistingLocationSet(timeSeriesSet, locationSets));
            log.debug("Skip import, referenced locations sets don't exist");
        }

        // Time values in the sets are interpreted in the workflow's time zone.
        timeSeriesSets = TimeSeriesSets.createForImportFromCastor(
                timeSeriesSetCastors,
                generalAdapter.getRegionConfig(),
                configFile,
                generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());
    }

    /**
     * An empty set list makes the run a no-op, so a missing file is then not reported.
     */
    public void run() throws Exception {
        if (timeSeriesSets.isEmpty())
            return;

        final File importFile = getImportFile();
        if (!importFile.exists())
            throw new GeneralAdapterException("GA.Import.MapStacks: Import file does not exist: " + importFile);

        final TimeSeriesContentHandler timeSeriesContentHandler = getGeneralAdapter().createTimeSeriesContentHandler(timeSeriesSets, this);
        // A new parser is created for each run; the raw Parser cast lets it be passed where a
        // Parser of TimeSeriesContentHandler is expected.
        FileUtils.parse(importFile, (Parser) new PiMapStackParser(), timeSeriesContentHandler);
    }

    public File getImportFile() {
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    public FileType getImportFileType() {
        return FileType.MAP_STACK;
    }

    public boolean getExportPlaceholder() {
        return exportPlaceholder;
    }

    /**
     * True when the import file name contains the ensemble member index tag.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Calls getImportFile, so building the string resolves the import path.
     */
    public String toString() {
        List parts = new ArrayList(3);
        parts.add("ImportMapStackActivity:");
        parts.add(getImportFile());
        parts.add(super.toString());
        return TextUtils.join(parts, ' ');
    }
}
