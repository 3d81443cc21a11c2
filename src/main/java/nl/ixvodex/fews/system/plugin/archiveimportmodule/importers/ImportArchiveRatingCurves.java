/*
 * Imports rating curves stored as PI XML. The constructor builds one
 * TimeSeriesImportContentHandler over a TimeSeriesView for the given task run. importArchive
 * recursively scans the import folder, parses every schema-valid rating curve file into that
 * handler, and flushes it after each file. The handler is closed when importArchive finishes, even
 * on failure. Unlike the other archive importers, an exception from one file is not caught here:
 * it ends the scan and skips the folder cleaning.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.FileReader;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.archive.util.ArchiveMetadataUtil;
import nl.ixvodex.fews.castor.ImportRatingCurvesComplexType;
import nl.ixvodex.fews.pi.PiRatingCurveParser;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportArchiveRatingCurves implements ArchiveImporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared by every file of the scan and closed at the end of importArchive.
     */
    private final TimeSeriesImportContentHandler contentHandler;
    private final boolean clearArchiveImportDirectories;
    private File importFolder;


    /**
     * The view uses the task run's system activity, region config and time0, accepts dummy module
     * runs, and allows any time for geometry and relations. The id map comes from the run time.
     */
    public ImportArchiveRatingCurves(final ImportRatingCurvesComplexType complexType,
                                     final DataStore dataStore,
                                     final TaskRunDescriptor taskRunDescriptor,
                                     final boolean clearArchiveImportDirectories)
        throws DataStoreException
    {
        final File fImportFolder = new File(complexType.getImportFolder());
        this.importFolder = fImportFolder.isAbsolute() ? fImportFolder :
            FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), fImportFolder.getPath());
        final TimeSeriesView timeSeriesSetView = dataStore.createTimeSeriesView(
            taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor.getRunTime().getRegionConfig(), taskRunDescriptor.getTime0());
        timeSeriesSetView.setAllowDummyModuleRuns(true);
        timeSeriesSetView.setGeometryAndRelationPeriod(Period.ANY_TIME);
        this.contentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesSetView);
        contentHandler.setIdMap(taskRunDescriptor.getRunTime().getIdMap(null));
        this.clearArchiveImportDirectories = clearArchiveImportDirectories;
    }

    @Override
    public void importArchive() throws Exception {
        if (!importFolder.exists()) {
            log.error("Import folder " + importFolder.getAbsolutePath() + " does not exists!");
            return;
        }
        // close sits in finally, so the handler is released even if the scan throws, before the
        // exception propagates.
        try {
            scanArchiveImportDirectory(importFolder);
            if(this.clearArchiveImportDirectories){
                FileUtils.cleanDir(importFolder);
            }

        } finally {
            contentHandler.close();
        }
    }

    private void scanArchiveImportDirectory(File importFolder) throws Exception {
        // Walks the tree by hand, depth first, descending into each subfolder in listing order.
        for (String childFileName : importFolder.list()) {
            final File childFile = new File(importFolder, childFileName);
            // Skips an entry that vanished between listing and this check.
            if (!childFile.exists()) continue;
            if (!childFile.isDirectory()) {
                // Only .xml files other than metaData.xml are candidates. The suffix check is
                // case-sensitive, so curve.XML is ignored.
                if (childFile.getName().endsWith(".xml") && !TextUtils.equals("metaData.xml", childFile.getName())) {
                    importRatingCurve(childFile);
                }
            } else {
                scanArchiveImportDirectory(childFile);
            }
        }
    }

    private void importRatingCurve(File importXmlFile) throws Exception {
        // A file that does not validate against pi_ratingcurves.xsd is skipped without a log
        // message rather than failing the scan.
        if (!ArchiveMetadataUtil.verifySchema(importXmlFile, "pi_ratingcurves.xsd")) return;
        log.info("starting archive import for rating curve file:" + importXmlFile.getAbsolutePath());
        PiRatingCurveParser piRatingCurveParser = new PiRatingCurveParser();
        try (FileReader fileReader = new FileReader(importXmlFile)) {
            XMLStreamReader streamReader = XmlUtils.createStreamReader(fileReader, importXmlFile.getName());
            // XMLStreamReader is not AutoCloseable, so it is closed in its own finally. Closing it
            // does not close the FileReader; the try-with-resources does that.
            try {
                piRatingCurveParser.parse(streamReader, importXmlFile.getName(), contentHandler);
                // The handler is flushed once per file, after that file has been fully parsed.
                contentHandler.flush();
            } finally {
                streamReader.close();
            }
        }
    }
}
