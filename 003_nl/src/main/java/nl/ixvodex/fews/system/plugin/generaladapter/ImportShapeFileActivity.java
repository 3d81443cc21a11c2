/*
 * Imports time series from every file in a shapefile directory, taking each file's time zero from
 * its name. The constructor builds the file-name date format in the adapter's time zone and picks
 * the geo datum, WGS 1984 when none is configured. It then builds time series sets from the single
 * configured set. run checks the directory, creates a content handler with that datum, and parses
 * each file whose name matches the pattern with one shared parser. Files whose names do not match
 * are skipped, and an error is raised if none matched.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.fews.castor.ImportShapeFileActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.timeseriesparsers.ShapeFileTimeSeriesParser;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.Parser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportShapeFileActivity extends ImportActivity implements TimeSeriesSetsProvider {
    private final static Logger log = LogManager.getLogger();

    private final TimeSeriesSets timeSeriesSets;
    private final GeoDatum geoDatum;
    private final FastDateFormat dateFormat;
    private String importDirectoryName;

    public ImportShapeFileActivity(ImportShapeFileActivityComplexType activityCastor,
                                   GeneralAdapter generalAdapter) throws Exception {
        super("", generalAdapter);

        String fileDateTimePattern = activityCastor.getFileDateTimePattern();
        try {
            // Any failure creating the format, such as an invalid pattern, is reported as a
            // configuration error naming the pattern.
            dateFormat = FastDateFormat.getInstance(fileDateTimePattern, getGeneralAdapter().getTimeZone(), Locale.US, null);
        } catch (Exception e) {
            throw generalAdapter.getConfigFile().error("Invalid date time pattern " + fileDateTimePattern);
        }

        geoDatum = activityCastor.getGeoDatum() == null ? GeoDatum.WGS_1984 : GeoDatum.get(activityCastor.getGeoDatum());
        importDirectoryName = activityCastor.getShapeFileImportDir();

        // The activity configures exactly one time series set; it is wrapped in an array to fit
        // createForImportFromCastor.
        TimeSeriesSetComplexType[] castorTimeSeriesSets = {activityCastor.getTimeSeriesSet()};

        final GeneralAdapter adapter = getGeneralAdapter();
        timeSeriesSets = TimeSeriesSets.createForImportFromCastor(castorTimeSeriesSets, adapter.getRegionConfig(),
                adapter.getConfigFile(), adapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());
    }

    // Activity

    @Override
    public void run() throws Exception {
        File directory = getImportFile();
        if (!directory.exists()) {
            throw new GeneralAdapterException("GA.Import.Profiles: Import directory does not exist: " + directory);
        } else if (!directory.isDirectory()) {
            throw getGeneralAdapter().getConfigFile().error("configured importDir is not a directory");
        }

        // The cast requires the adapter to return an import content handler, whose default geo
        // datum is then set for parsed locations.
        final TimeSeriesImportContentHandler handler = (TimeSeriesImportContentHandler) getGeneralAdapter().createTimeSeriesContentHandler(
                timeSeriesSets, this);
        handler.setDefaultGeoDatum(geoDatum);
        ShapeFileTimeSeriesParser shapeFileTimeSeriesParser= new ShapeFileTimeSeriesParser();

        int count = 0;
        // listFiles returns null when the path cannot be listed, which is an error here, while an
        // empty directory ends the run quietly, unlike a directory whose files all fail the
        // pattern.
        final File[] shapeFiles = directory.listFiles();
        if (shapeFiles == null) {
            throw new GeneralAdapterException("No files found to import in " + importDirectoryName);
        } else if (shapeFiles.length == 0) {
            return;
        }

        for (File file : shapeFiles) {
            try {
                String filename = file.getName();
                // The whole file name is parsed with the configured pattern in the adapter's time
                // zone; a name that does not parse throws ParseException and only that file is
                // skipped.
                long time0 = dateFormat.parseToMillis(filename);
                // The parser is reused across files, so its time zero must be set before each
                // parse.
                shapeFileTimeSeriesParser.setTimeZero(time0);
                FileUtils.parse(file, (Parser) shapeFileTimeSeriesParser, handler);
                count++;
            } catch (ParseException e) {
                if (log.isDebugEnabled())
                    log.debug("Skipping file because it does not match fileDateTimePattern " + file);
            }
        }

        // count includes only files whose name parsed and whose content was read without
        // exception, so a directory with no matching names fails here.
        if (count == 0)
            throw new GeneralAdapterException("No files found to import that match fileDateTimePattern " + importDirectoryName);
    }

    // Importable

    @Override
    public File getImportFile() {
        // Without a configured directory, the adapter's default import directory is used.
        return importDirectoryName != null ? getGeneralAdapter().resolveImportFile(importDirectoryName)
                : getGeneralAdapter().getImportDir();
    }

    @Override
    public FileType getImportFileType() {
        return FileType.SHAPE;
    }

    @Override
    public boolean getExportPlaceholder() {
        return false;
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        return false;
    }

    // TimeSeriesSetsProvider

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

}
