/*
 * Generates the report artifacts of a task run: schematic status display panel images and
 * animations, flood scenario, HyFS model and forecast threshold crossing XML files, HTML threshold
 * label tables, tables per period, and filtered log entries. Most generators read their part of a
 * ReportComplexType, resolve inputs from a map of time series arrays keyed by variable id and from
 * ReportSettings, and pass a file-producing lambda to writeReportFile. writeReportFile either
 * writes straight into the destination directory for a reference run, or writes a temporary file
 * and copies it into the zip stream under runInfoBasePath. ReportSettings is the shared state:
 * generators store produced file names and table HTML in it, and Template parsing reads from it.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.AdditionalThresholdsComplexType;
import nl.ixvodex.fews.castor.FloodClassComplexType;
import nl.ixvodex.fews.castor.FloodScenarioSequenceXmlComplexType;
import nl.ixvodex.fews.castor.ForecastScenarioTimeSeriesComplexType;
import nl.ixvodex.fews.castor.ForecastThresholdCrossingXmlComplexType;
import nl.ixvodex.fews.castor.HyFSModelReportComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.ReportComplexType;
import nl.ixvodex.fews.castor.ReportsDeclarationsComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.castor.SchematicStatusDisplayPanelAnimationComplexType;
import nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType;
import nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotsComplexType;
import nl.ixvodex.fews.castor.ThresholdCrossingXmlExceedanceComplexType;
import nl.ixvodex.fews.castor.ThresholdCrossingXmlScenariosComplexType;
import nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType;
import nl.ixvodex.fews.castor.ThresholdLabelTableComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntriesTableSql;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.logging.LogEntryColumn;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.floodscenarios.CatchmentViewportLocationAttributes;
import nl.ixvodex.fews.system.plugin.report.floodscenarios.FloodScenarioBackgroundMap;
import nl.ixvodex.fews.system.plugin.report.floodscenarios.FloodScenarioLocationAttributes;
import nl.ixvodex.fews.system.plugin.report.floodscenarios.FloodScenarioReport;
import nl.ixvodex.fews.system.plugin.report.floodscenarios.FloodScenarioReportXmlData;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.HyFSModelReport;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.HyFSReportDataModel;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses.HyFSModelReportData;
import nl.ixvodex.fews.system.plugin.report.thresholdcrossing.ForecastThresholdCrossingExceedance;
import nl.ixvodex.fews.system.plugin.report.thresholdcrossing.ForecastThresholdCrossingReport;
import nl.ixvodex.fews.system.plugin.report.thresholdcrossing.ForecastThresholdCrossingScenario;
import nl.ixvodex.fews.system.plugin.report.thresholdcrossing.SiteFigure;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class ReportGenerationUtils
{
    /**
     * Shared by every method for warnings about configuration that can be worked around, such as
     * unknown number formats or empty series, and for errors that are logged instead of thrown.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Prefixes for default file names when a panel or snapshot has no configured file name. They
     * are joined with the report index and loop indices so names stay distinct within one run:
     * report 0, panel 1, snapshot 2 gives ssd_png0_1_2.png.
     */
    private static final String SSD_ANIMATED_GIF_PREFIX = "ssd_gif_png";
    private static final String SSD_AVI_PREFIX = "ssd_avi";
    private static final String SSD_PNG_PREFIX = "ssd_png";
    private static final String SSD_SVG_PREFIX = "ssd_svg";

    /**
     * HTML fragments used by the threshold label table builders. The table header string opens the
     * table and the body string closes it, so the two only form valid HTML once joined. ROW_END
     * carries a newline, so each row ends on its own line.
     */
    public static final String TABLE_START = "<table id=\"tableStyle\">";
    public static final String TABLE_END = "</table>";
    public static final String ROW_START = "<tr>";
    public static final String ROW_END = "</tr>\n";
    public static final String TOP_ROW_COLUMN_START = "<th>";
    public static final String TOP_ROW_COLUMN_END = "</th>";
    public static final String COLUMN_START = "<td class=\"@Replace@\">";
    public static final String COLUMN_END = "</td>";
    /**
     * Base CSS class for data cells. Cells for a crossed threshold extend it with a color suffix,
     * and empty cells keep it unchanged.
     */
    public static final String TABLE_STYLE_DATA = "tableStyle_data";
    public static final String REPLACE = "@Replace@";

    /**
     * Never called; all access goes through the static methods.
     */
    private ReportGenerationUtils()
    {
    }

    /**
     * Derives a per-item file name from a base name and a label. If the base contains the
     * %LOCATIONID% token, the label replaces it. Otherwise the label is inserted before the
     * extension with an underscore: base "report.html" with label "abc" gives "report_abc.html".
     * createTablesPerTime uses this with a formatted period start as the label.
     */
    public static String getReportCopyFilename(String filename, String label)
    {
        if (filename.contains("%LOCATIONID%"))
        {
            return TextUtils.replace(filename, "%LOCATIONID%", label, 1);
        }
        else
        {
            String ext = FileUtils.getFileExt(filename);
            return FileUtils.getNameWithoutExt(filename) + "_" + label + "." + ext;
        }
    }

    /**
     * Produces one animated GIF per configured animated-GIF panel. For each panel it builds a
     * display definition from the panel config and the report's global date and number formats,
     * writes the GIF through writeReportFile, and records the file name in reportSettings under
     * the panel id so templates can refer to it. Every frame sequence starts from
     * reportSettings.getTime0().
     */
    static void generateSsdAnimatedGifs(DataStore dataStore, TaskRunDescriptor task, TimeZone displayTimeZone,
                                        ReportsDeclarationsComplexType declarations, boolean isReferenceRun, int reportIndex, ReportComplexType reportComplexType,
                                        File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String runInfoBasePath, ConfigFile timeSeriesSelection) throws Exception
    {
        int count = reportComplexType.getSchematicStatusDisplayPanelAnimatedGifCount();

        for (int agIndex = 0; agIndex < count; ++agIndex)
        {
            SchematicStatusDisplayPanelAnimationComplexType ssdPanelAniType = reportComplexType.getSchematicStatusDisplayPanelAnimatedGif(agIndex);
            ScadaDisplayComplexType ssdComplexType = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType(ssdPanelAniType.getId(), ssdPanelAniType, declarations.getDateFormat(), declarations.getNumberFormat(), dataStore.getConfig());
            // The panel is taken from the first choice of the generated display, so this code
            // depends on createScadaDisplayComplexType putting the panel there; an empty choice
            // list would fail here.
            ScadaPanelComplexType ssdPanelComplexType = ssdComplexType.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();

            String pngFile = ssdPanelAniType.getFileName();
            // Default name when none is configured, built from the report index and the panel's
            // position. The third panel of report 2 becomes ssd_gif_png2_2.gif.
            if (pngFile == null)
            {
                pngFile = SSD_ANIMATED_GIF_PREFIX + reportIndex + "_" + agIndex + ".gif";
            }

            int width = ssdPanelAniType.getWidth();
            int height = ssdPanelAniType.getHeight();
            // The lambda runs only inside writeReportFile, which decides whether outputFile is the
            // final destination file or a temporary file that is zipped afterwards. Width and
            // height are copied to locals first so the lambda can capture them.
            writeReportFile(dataStore, task, isReferenceRun, destinationDirectory, zipOutputStream, runInfoBasePath, pngFile, ".gif",
                    outputFile -> SchematicStatusDisplayReportUtils.createAnimatedGif(ssdComplexType, ssdPanelComplexType, dataStore, task.getRunTime().getRegionConfig(), task, reportSettings.getTime0(), displayTimeZone, outputFile, width, height, timeSeriesSelection));

            // The recorded name is the configured or default relative name, not the temporary
            // path, which matches the entry name used in the zip or destination directory.
            reportSettings.putSsdAnimatedGifFilename(ssdPanelAniType.getId(), pngFile);
        }
    }

    /**
     * Same flow as the animated GIF generator, but for AVI panels: a display definition per panel,
     * one file per panel through writeReportFile, and the file name recorded in reportSettings
     * under the panel id.
     */
    static void generateSsdAvis(DataStore dataStore, TaskRunDescriptor task, TimeZone displayTimeZone,
                                ReportsDeclarationsComplexType declarations, boolean isReferenceRun, int reportIndex, ReportComplexType reportComplexType,
                                File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String runInfoBasePath, ConfigFile timeSeriesSelection) throws Exception
    {
        int count = reportComplexType.getSchematicStatusDisplayPanelAviCount();

        for (int aIndex = 0; aIndex < count; ++aIndex)
        {
            SchematicStatusDisplayPanelAnimationComplexType ssdPanelAniType = reportComplexType.getSchematicStatusDisplayPanelAvi(aIndex);
            ScadaDisplayComplexType ssdComplexType = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType(ssdPanelAniType.getId(), ssdPanelAniType, declarations.getDateFormat(), declarations.getNumberFormat(), dataStore.getConfig());
            ScadaPanelComplexType ssdPanelComplexType = ssdComplexType.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();

            String aviFile = ssdPanelAniType.getFileName();
            if (aviFile == null)
            {
                // Default AVI name; the second AVI panel of report 0 becomes ssd_avi0_1.avi.
                aviFile = SSD_AVI_PREFIX + reportIndex + "_" + aIndex + ".avi";
            }

            int width = ssdPanelAniType.getWidth();
            int height = ssdPanelAniType.getHeight();
            writeReportFile(dataStore, task, isReferenceRun, destinationDirectory, zipOutputStream, runInfoBasePath, aviFile, ".avi",
                    outputFile -> SchematicStatusDisplayReportUtils.createAvi(ssdComplexType, ssdPanelComplexType, dataStore, task.getRunTime().getRegionConfig(), task, reportSettings.getTime0(), displayTimeZone, outputFile, width, height, timeSeriesSelection));

            reportSettings.putSsdAviFilename(ssdPanelAniType.getId(), aviFile);
        }
    }

    /**
     * Writes one PNG per snapshot of each configured snapshot panel, in two nested loops. Each
     * snapshot gets its own time zero from getSsdSnapShotTime. Its file name can gain a formatted
     * time prefix or suffix, and the final name is recorded in reportSettings under the snapshot
     * id.
     */
    static void generateSsdSnapshotsPngs(DataStore dataStore, TaskRunDescriptor task, TimeZone displayTimeZone,
                                         ReportsDeclarationsComplexType declarations, boolean isReferenceRun, int reportIndex, ReportComplexType reportComplexType,
                                         File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String runInfoBasePath, ConfigFile timeSeriesSelection) throws Exception
    {
        int pngCount = reportComplexType.getSchematicStatusDisplayPanelSnapshotsPngCount();

        for (int pngIndex = 0; pngIndex < pngCount; ++pngIndex)
        {
            SchematicStatusDisplayPanelSnapshotsComplexType ssdPanelSnapshotsType = reportComplexType.getSchematicStatusDisplayPanelSnapshotsPng(pngIndex);
            // A 1-based descriptive label, for example "schematicStatusDisplayPanelSnapshotsPng
            // nr.1" for the first panel, is passed where the animation generators pass the panel
            // id.
            ScadaDisplayComplexType ssdComplexType = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType("schematicStatusDisplayPanelSnapshotsPng nr." + (pngIndex + 1), ssdPanelSnapshotsType, declarations.getDateFormat(), declarations.getNumberFormat(), dataStore.getConfig());
            ScadaPanelComplexType ssdPanelComplexType = ssdComplexType.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();

            int snapshotCount = ssdPanelSnapshotsType.getSnapshotCount();

            for (int snapshotIndex = 0; snapshotIndex < snapshotCount; ++snapshotIndex)
            {
                SchematicStatusDisplayPanelSnapshotComplexType snapshotType = ssdPanelSnapshotsType.getSnapshot(snapshotIndex);
                // The snapshot's own time is used to render the image. The optional prefix and
                // suffix below are formatted from task.getTime0() instead, so the file name
                // reflects the run time even when the snapshot is shifted.
                long timeZero = getSsdSnapShotTime(reportSettings, snapshotType, timeSeriesSelection);

                String pngFile = snapshotType.getFileName();
                if (pngFile == null)
                {
                    // Default name from report, panel and snapshot indices, e.g. ssd_png1_0_3.png
                    // for the fourth snapshot of the first panel in report 1.
                    pngFile = SSD_PNG_PREFIX + reportIndex + "_" + pngIndex + "_" + snapshotIndex + ".png";
                }
                // The prefix is applied only when a formatting pattern is configured. The
                // formatted time is glued to the front with no separator, in the display time zone
                // with US locale. An invalid pattern makes FastDateFormat throw
                // IllegalArgumentException, which is logged, and the name stays as it was so the
                // snapshot is still written.
                if (snapshotType.getFileNamePrefix() != null && snapshotType.getFileNamePrefix().getTimeZeroFormattingString() != null)
                {
                    try
                    {
                        FastDateFormat dateFormat = FastDateFormat.getInstance(snapshotType.getFileNamePrefix().getTimeZeroFormattingString(), displayTimeZone, Locale.US, null);
                        String timeZeroAsString = dateFormat.format(new Date(task.getTime0()));
                        pngFile = timeZeroAsString + pngFile;
                    }
                    catch (IllegalArgumentException e)
                    {
                        log.error(String.format("Invalid file name prefix date pattern: %s ", snapshotType.getFileNamePrefix().getTimeZeroFormattingString()));
                    }
                }
                if (snapshotType.getFileNameSuffix() != null && snapshotType.getFileNameSuffix().getTimeZeroFormattingString() != null)
                {
                    try
                    {
                        FastDateFormat dateFormat = FastDateFormat.getInstance(snapshotType.getFileNameSuffix().getTimeZeroFormattingString(), displayTimeZone, Locale.US, null);
                        // Removes ".png" so the formatted time can go before a re-added extension:
                        // "snap.png" becomes "snap" plus the formatted time plus ".png".
                        // String.replace removes every occurrence, not only a trailing one. A name
                        // without ".png" simply gains the extension.
                        if (pngFile.endsWith(".png")){
                            pngFile = pngFile.replace(".png","");
                        }

                        pngFile = pngFile + dateFormat.format(task.getTime0()) + ".png";

                    }
                    catch (IllegalArgumentException e)
                    {
                        log.error(String.format("Invalid file name suffix date pattern: %s ", snapshotType.getFileNameSuffix().getTimeZeroFormattingString()));
                    }
                }

                // Width and height are per panel, so every snapshot of one panel is rendered at
                // the same size.
                int width = ssdPanelSnapshotsType.getWidth();
                int height = ssdPanelSnapshotsType.getHeight();
                writeReportFile(dataStore, task, isReferenceRun, destinationDirectory, zipOutputStream, runInfoBasePath, pngFile, ".png",
                        outputFile -> SchematicStatusDisplayReportUtils.createSnapshotPng(ssdComplexType, ssdPanelComplexType, dataStore, task.getRunTime().getRegionConfig(), task, timeZero, displayTimeZone, outputFile, width, height, timeSeriesSelection));
                // Stored under the snapshot id, not the panel id, because one panel yields several
                // files.
                reportSettings.putSsdSnapshotPngFilename(snapshotType.getId(), pngFile);
            }
        }
    }

    /**
     * SVG counterpart of the PNG snapshot generator. It uses the same nested loops, per-snapshot
     * time and default naming, but has no prefix or suffix handling. Here the time is computed
     * after the name, which has no effect because neither step depends on the other.
     */
    static void generateSsdSnapshotsSvgs(DataStore dataStore, TaskRunDescriptor task, TimeZone displayTimeZone,
                                         ReportsDeclarationsComplexType declarations, boolean isReferenceRun, int reportIndex, ReportComplexType reportComplexType,
                                         File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String runInfoBasePath, ConfigFile timeSeriesSelection) throws Exception
    {
        int svgCount = reportComplexType.getSchematicStatusDisplayPanelSnapshotsSvgCount();

        for (int svgIndex = 0; svgIndex < svgCount; ++svgIndex)
        {
            SchematicStatusDisplayPanelSnapshotsComplexType ssdPanelSnapshotsType = reportComplexType.getSchematicStatusDisplayPanelSnapshotsSvg(svgIndex);
            ScadaDisplayComplexType ssdComplexType = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType("schematicStatusDisplayPanelSnapshotsSvg nr." + (svgIndex + 1), ssdPanelSnapshotsType, declarations.getDateFormat(), declarations.getNumberFormat(), dataStore.getConfig());
            ScadaPanelComplexType ssdPanelComplexType = ssdComplexType.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();

            int snapshotCount = ssdPanelSnapshotsType.getSnapshotCount();

            for (int snapshotIndex = 0; snapshotIndex < snapshotCount; ++snapshotIndex)
            {
                SchematicStatusDisplayPanelSnapshotComplexType snapshotType = ssdPanelSnapshotsType.getSnapshot(snapshotIndex);

                String svgFile = snapshotType.getFileName();
                if (svgFile == null)
                {
                    // Default SVG name, e.g. ssd_svg0_2_0.svg for the first snapshot of the third
                    // panel in report 0.
                    svgFile = SSD_SVG_PREFIX + reportIndex + "_" + svgIndex + "_" + snapshotIndex + ".svg";
                }

                long timeZero = getSsdSnapShotTime(reportSettings, snapshotType, timeSeriesSelection);
                int width = ssdPanelSnapshotsType.getWidth();
                int height = ssdPanelSnapshotsType.getHeight();
                writeReportFile(dataStore, task, isReferenceRun, destinationDirectory, zipOutputStream, runInfoBasePath, svgFile, ".svg",
                        outputFile -> SchematicStatusDisplayReportUtils.createSnapshotSvg(ssdComplexType, ssdPanelComplexType, dataStore, task.getRunTime().getRegionConfig(), task, timeZero, displayTimeZone, outputFile, width, height, timeSeriesSelection));

                reportSettings.putSsdSnapshotSvgFilename(snapshotType.getId(), svgFile);
            }
        }
    }

    /**
     * Returns reportSettings.getTime0(), shifted by the snapshot's relative time when one is
     * configured. With no relative time the report time zero is returned unchanged. With an offset
     * of minus one hour, the result is one hour before time zero. timeSeriesSelection is passed on
     * to CastorUtils for converting the relative time.
     */
    private static long getSsdSnapShotTime(ReportSettings reportSettings, SchematicStatusDisplayPanelSnapshotComplexType snapshotType, ConfigFile timeSeriesSelection) throws Exception
    {
        long timeZero = reportSettings.getTime0();
        RelativeTimeComplexType relativeTimeCastor = snapshotType.getRelativeTime();
        if (relativeTimeCastor != null)
        {
            long relativeTime = CastorUtils.getRelativeTimeFromCastor(relativeTimeCastor, timeSeriesSelection);
            timeZero = timeZero + relativeTime;
        }
        return timeZero;
    }

    /**
     * Writes one report file per entry in reportSettings' per-time table map. Each CompoundKey
     * holds a Period and a table id. For each entry the method narrows the shared settings to that
     * period and table contents, parses the template into a file named after the period start, and
     * optionally converts it to PDF. Because the settings are changed in place, each parse sees
     * only the current entry's period and table.
     */
    public static void createTablesPerTime(ReportSettings reportSettings, String reportTemplateContents, File outputFolder, String basePreferredOutputFileLocation, String plainLogBasePath, boolean outputPdf, HtmlReportConvertor htmlReportConvertor) throws Exception
    {
        // Uses a fixed GMT zone and a minute-resolution pattern, so file names do not depend on
        // the display time zone and two periods starting in the same minute get the same name.
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);

        for (Map.Entry<CompoundKey, String> entry : reportSettings.getTableContentsPerTime().entrySet())
        {
            CompoundKey key = entry.getKey();

            // Set name of file and datafilterPeriod which is iterated.
            reportSettings.setDataFilterPeriod((Period) key.getKey0());
            // The second key part is the table id. Putting the entry's HTML under it means the
            // template's reference to that table picks up this period's version.
            reportSettings.putTableContents((String) key.getKey1(), entry.getValue());

            long t1 = ((Period) key.getKey0()).getStartTime();
            String t1StringYYYYMMDDHHMM = dateFormat.format(new Date(t1));
            // With base "table_%LOCATIONID%.html", the token is replaced by the 12-digit start
            // stamp. Without the token, "_" plus the stamp is inserted before the extension.
            String dataFileLocation = getReportCopyFilename(basePreferredOutputFileLocation, t1StringYYYYMMDDHHMM);

            File reportFile = new File(outputFolder, dataFileLocation);

            // The template is given the target file and the settings just updated, so parse()
            // writes this period's report to reportFile.
            Template template = new Template(reportTemplateContents, reportFile, plainLogBasePath, reportSettings, '$');
            template.parse();

            if (outputPdf)
            {
                // The PDF goes next to the HTML file with the same base name and a pdf extension,
                // converted from the HTML just written.
                File pdfReportFile = FileUtils.getFileWithOtherExtension(reportFile, "pdf");
                htmlReportConvertor.convert(reportFile, pdfReportFile);
            }
        }

    }

    /**
     * Builds the flood scenario XML. It does nothing when no floodScenarioXml section is
     * configured. It expands the XML template, stops with a warning when no scenario sequences
     * exist, and reads background map geometry and attribute names from config. It then flattens
     * all scenarios of all sequences into one list, each with its flood class and height series,
     * and hands everything to FloodScenarioReport through writeReportFile.
     */
    static void generateFloodScenarioXml(RegionLocations regionLocations, AttributeDefs attributeDefs, DataStore dataStore,
                                         TaskRunDescriptor task, TimeZone displayTimeZone, boolean isReferenceRun, ReportComplexType reportComplexType,
                                         File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream,
                                         String runInfoBasePath, Map<String, TimeSeriesArrays> timeSeriesArraysMap, String plainLogBasePath) throws Exception
    {
        if (reportComplexType.getFloodScenarioXml() == null)
        {
            return;
        }

        // The template is expanded before the scenario check, so a missing template id fails with
        // WorkflowPluginException even when there would be nothing to write.
        String template = getTemplateText(task, reportSettings, plainLogBasePath, reportComplexType.getFloodScenarioXml().getFloodScenarioXmlTemplate());
        FloodScenarioSequenceXmlComplexType[] floodScenariosInDisplayGroups = reportComplexType.getFloodScenarioXml().getScenarios();
        if (floodScenariosInDisplayGroups == null || floodScenariosInDisplayGroups.length == 0)
        {
            log.warn("No scenarios specified. No FloodScenario.xml file will be generated");
            return;
        }

        String fileName = reportComplexType.getFloodScenarioXml().getFileName();
        String catchmentsTimeSeries = reportComplexType.getFloodScenarioXml().getCatchmentLocationAttribute();
        String nameAttribute = reportComplexType.getFloodScenarioXml().getCatchmentLocationNameAttribute();
        // ConfigFile.NONE supplies the message context if the configured sorting attribute id is
        // unknown; with no sorting id the result is AttributeDef.NONE.
        AttributeDef sorting = getCatchmentSortingAttributeDef(attributeDefs, reportComplexType, ConfigFile.NONE);
        // The map bounds and pixel geometry are stored as strings in config. Double.parseDouble
        // and Integer.parseInt throw NumberFormatException for non-numeric text and
        // NullPointerException for null, which aborts the report.
        double bottomLatitude = Double.parseDouble(reportComplexType.getFloodScenarioXml().getBackgroundMap().getBottomLatitude());
        double topLatitude = Double.parseDouble(reportComplexType.getFloodScenarioXml().getBackgroundMap().getTopLatitude());
        double leftLongitude = Double.parseDouble(reportComplexType.getFloodScenarioXml().getBackgroundMap().getLeftLongitude());
        double rightLongitude = Double.parseDouble(reportComplexType.getFloodScenarioXml().getBackgroundMap().getRightLongitude());
        int height = Integer.parseInt(reportComplexType.getFloodScenarioXml().getBackgroundMap().getHeight());
        int width = Integer.parseInt(reportComplexType.getFloodScenarioXml().getBackgroundMap().getWidth());
        int top = Integer.parseInt(reportComplexType.getFloodScenarioXml().getBackgroundMap().getTop());
        int left = Integer.parseInt(reportComplexType.getFloodScenarioXml().getBackgroundMap().getLeft());
        FloodScenarioBackgroundMap map = new FloodScenarioBackgroundMap(width, height, top, left);
        // The four viewport attribute names are read in left, top, width, height order and passed
        // to the constructor in that same order, followed by the map's geographic bounds and pixel
        // geometry.
        String catchmentViewPortHeightTimeSeries = reportComplexType.getFloodScenarioXml().getCatchmentViewportAttribute().getLeft();
        String catchmentViewPortTopTimeSeries = reportComplexType.getFloodScenarioXml().getCatchmentViewportAttribute().getTop();
        String catchmentViewPortWidthTimeSeries = reportComplexType.getFloodScenarioXml().getCatchmentViewportAttribute().getWidth();
        String catchmentViewPortHeightInclReferenceTimeSeries = reportComplexType.getFloodScenarioXml().getCatchmentViewportAttribute().getHeight();
        CatchmentViewportLocationAttributes catchmentViewportLocationAttributes = new CatchmentViewportLocationAttributes(catchmentViewPortHeightTimeSeries, catchmentViewPortTopTimeSeries, catchmentViewPortWidthTimeSeries, catchmentViewPortHeightInclReferenceTimeSeries, leftLongitude, rightLongitude, topLatitude, bottomLatitude, map);
        String locationIdAttribute = reportComplexType.getFloodScenarioXml().getLocationIdAttribute();
        String regionIdAttribute = reportComplexType.getFloodScenarioXml().getExternalLocationIdAttribute();
        FloodScenarioLocationAttributes floodScenarioLocationAttributes = new FloodScenarioLocationAttributes(catchmentsTimeSeries, nameAttribute, locationIdAttribute, regionIdAttribute);
        int timeStepsAggregation = reportComplexType.getFloodScenarioXml().getTimeStepsAggregation();
        int timeStepsInForecast = reportComplexType.getFloodScenarioXml().getTimeStepsInForecast();

        final List<FloodScenarioReportXmlData> floodScenarios = new ArrayList<>();

        // Scenarios are appended sequence by sequence, and within a sequence in configured order,
        // so the XML sees them in configuration order with the grouping flattened.
        for (FloodScenarioSequenceXmlComplexType floodScenarioSequence : floodScenariosInDisplayGroups)
        {
            for (int i = 0; i < floodScenarioSequence.getScenarioCount(); i++)
            {
                String floodClassTimeSeries = floodScenarioSequence.getScenario(i).getFloodClassTimeSeries();
                String heightTimeSeries = floodScenarioSequence.getScenario(i).getHeightTimeSeries().getContent();
                // A scenario without a number format id gets a null format, and one with an
                // unknown id gets null plus a warning from getNumberFormat.
                Format floodScenarioNumberFormat = getNumberFormat(reportSettings, floodScenarioSequence.getScenario(i).getHeightTimeSeries().getNumberFormatId());

                FloodScenarioReportXmlData floodScenarioReportXmlData = new FloodScenarioReportXmlData(floodScenarioSequence.getScenario(i).getId(), floodScenarioNumberFormat);
                // Fails fast with WorkflowPluginException if a named variable is missing from the
                // map. Unset (null) names pass, and the null checks below then leave that series
                // unset on the data object.
                checkTimeSeriesPresence(timeSeriesArraysMap, heightTimeSeries, floodClassTimeSeries, "Flood Scenario floodClassTimeSeries variable not defined: ", "Flood Scenario heightTimeSeriesVariable variable not defined: ");

                if (floodClassTimeSeries != null)
                {
                    floodScenarioReportXmlData.setFloodClassTimeSeriesArrays(timeSeriesArraysMap.get(floodClassTimeSeries));
                }
                if (heightTimeSeries != null)
                {
                    floodScenarioReportXmlData.setHeightTimeSeriesArrays(timeSeriesArraysMap.get(heightTimeSeries));
                }
                floodScenarios.add(floodScenarioReportXmlData);
            }
        }

        // Renders the collected scenarios into the already-expanded template text inside the
        // writeReportFile lambda.
        writeReportFile(dataStore, task, isReferenceRun, destinationDirectory, zipOutputStream, runInfoBasePath, fileName, ".xml",
                outputFile -> FloodScenarioReport.createFloodScenarioReportXml(regionLocations, task, displayTimeZone, outputFile, floodScenarios, template, floodScenarioLocationAttributes, map, catchmentViewportLocationAttributes, timeStepsAggregation, timeStepsInForecast, sorting));
    }

    /**
     * Builds the HyFS model results XML from three pairs of series: forecast, observed and maximum
     * forecast, each with a value series and a flood class series. Each pair is resolved the same
     * way: look up its number format, check that any named variable exists in the map, then fetch
     * the arrays, leaving null for unset names. Everything goes into a HyFSModelReportData
     * builder, is wrapped in a HyFSReportDataModel and written through writeReportFile.
     */
    static void generateHyFSModelReportXml(RegionLocations regionLocations,
                                           DataStore dataStore,
                                           TaskRunDescriptor task,
                                           TimeZone displayTimeZone,
                                           boolean isReferenceRun,
                                           ReportComplexType reportComplexType,
                                           File destinationDirectory,
                                           ReportSettings reportSettings,
                                           ZipOutputStream zipOutputStream,
                                           String runInfoBasePath,
                                           Map<String, TimeSeriesArrays> timeSeriesArraysMap,
                                           String plainLogBasePath) throws Exception
    {
        // Returns without writing when no model results section is configured.
        if (reportComplexType.getForecastModelResultsXml() == null)
        {
            return;
        }

        HyFSModelReportComplexType modelReportXml = reportComplexType.getForecastModelResultsXml();
        String template = getTemplateText(task, reportSettings, plainLogBasePath, modelReportXml.getModelResultXmlTemplate());
        String forecastTimeSeriesVariable = modelReportXml.getForecastTimeSeries().getContent();
        String forecastTimeSeriesNumberFormatId = modelReportXml.getForecastTimeSeries().getNumberFormatId();
        String forecastFloodClassTvd = modelReportXml.getForecastFloodClassTimeSeries();
        Format forecastTimeSeriesNumberFormat = getNumberFormat(reportSettings, forecastTimeSeriesNumberFormatId);
        // Throws if either named forecast variable is absent from the map; the flood class id is
        // checked before the value series id.
        checkTimeSeriesPresence(timeSeriesArraysMap, forecastTimeSeriesVariable, forecastFloodClassTvd, "HyFS model report forecastFloodClassTimeSeries variable not defined: ", "HyFS model report forecastTimeSeriesVariable variable not defined: ");

        TimeSeriesArrays forecastFloodClassArrays = null;
        if (forecastFloodClassTvd != null)
        {
            forecastFloodClassArrays = timeSeriesArraysMap.get(forecastFloodClassTvd);
        }

        TimeSeriesArrays forecastTimeSeriesArrays = null;
        if (forecastTimeSeriesVariable != null)
        {
            forecastTimeSeriesArrays = timeSeriesArraysMap.get(forecastTimeSeriesVariable);
        }

        String observedTimeSeriesVariable = modelReportXml.getObservedTimeSeries().getContent();
        String observedTimeSeriesNumberFormatId = modelReportXml.getObservedTimeSeries().getNumberFormatId();
        String observedFloodClassTv = modelReportXml.getObservedFloodClassTimeSeries();
        Format observedTimeSeriesNumberFormat = getNumberFormat(reportSettings, observedTimeSeriesNumberFormatId);
        checkTimeSeriesPresence(timeSeriesArraysMap, observedTimeSeriesVariable, observedFloodClassTv, "HyFS model report observedFloodClassTimeSeries variable not defined: ", "HyFS model report observedTimeSeriesVariable variable not defined: ");

        TimeSeriesArrays observedTimeSeriesArrays = null;
        if (observedTimeSeriesVariable != null)
        {
            observedTimeSeriesArrays = timeSeriesArraysMap.get(observedTimeSeriesVariable);
        }

        TimeSeriesArrays observedFloodClassArrays = null;
        if (observedFloodClassTv != null)
        {
            observedFloodClassArrays = timeSeriesArraysMap.get(observedFloodClassTv);
        }

        String maxForecastTimeSeriesVariable = modelReportXml.getMaxForecastTimeSeries().getContent();
        String maxForecastTimeSeriesNumberFormatId = modelReportXml.getMaxForecastTimeSeries().getNumberFormatId();
        String maxForecastFloodClassTv = modelReportXml.getMaxForecastFloodClassTimeSeries();
        Format maxForecastNumberFormat = getNumberFormat(reportSettings, maxForecastTimeSeriesNumberFormatId);
        checkTimeSeriesPresence(timeSeriesArraysMap, maxForecastTimeSeriesVariable, maxForecastFloodClassTv, "HyFS model report maxFloodClassTimeSeries variable not defined: ", "HyFS model report maxTimeSeriesVariable variable not defined: ");

        TimeSeriesArrays maxForecastFloodClassArrays = null;
        if (maxForecastFloodClassTv != null)
        {
            maxForecastFloodClassArrays = timeSeriesArraysMap.get(maxForecastFloodClassTv);
        }

        TimeSeriesArrays maxForecastArrays = null;
        if (maxForecastTimeSeriesVariable != null)
        {
            maxForecastArrays = timeSeriesArraysMap.get(maxForecastTimeSeriesVariable);
        }

        // Any of the six arrays may be null here when its variable is not configured; the builder
        // receives them as they are.
        HyFSModelReportData reportData = new HyFSModelReportData.HyFSModelReportDataBuilder()
                .withObservedNumberFormat(observedTimeSeriesNumberFormat)
                .withForecastNumberFormat(forecastTimeSeriesNumberFormat)
                .withMaxNumberFormat(maxForecastNumberFormat)
                .withObservedTimeSeriesArrays(observedTimeSeriesArrays)
                .withObservedFloodClassTimeSeriesArrays(observedFloodClassArrays)
                .withForecastTimeSeriesArrays(forecastTimeSeriesArrays)
                .withForecastFloodClassTimeSeriesArrays(forecastFloodClassArrays)
                .withMaxForecastTimeSeriesArrays(maxForecastArrays)
                .withMaxForecastFloodClassTimeSeries(maxForecastFloodClassArrays)
                .withRegionLocations(regionLocations)
                .withExternalLocationIdAttribute(modelReportXml.getExternalLocationIdAttribute())
                .withTaskRunDescriptor(task)
                .withAggregation(modelReportXml.getTimeStepsAggregation())
                .withAggregationStepCount(modelReportXml.getTimeStepsInForecast())
                .build();

        // The model combines the raw config section, the task and the resolved data, and is the
        // only input the XML writer gets besides the template and time zone.
        HyFSReportDataModel model = new HyFSReportDataModel(modelReportXml, task, reportData, regionLocations);

        writeReportFile(dataStore, task, isReferenceRun, destinationDirectory, zipOutputStream, runInfoBasePath, modelReportXml.getFileName(), ".xml",
                outputFile -> HyFSModelReport.createFHyFSModelReportXml(displayTimeZone, outputFile, template, model));
    }

    /**
     * Throws WorkflowPluginException when a non-null variable id is not a key of the map. The
     * fourth argument is the message prefix for a missing tv id and the fifth the prefix for a
     * missing content id, whatever their names. tv is checked first, so when both are missing only
     * the tv id is reported. Null ids are treated as unset and pass.
     */
    private static void checkTimeSeriesPresence(Map<String, TimeSeriesArrays> timeSeriesArraysMap, String content, String tv, String floodClassTimeSeries, String heightTimeSeriesVariable) throws WorkflowPluginException
    {
        if (tv != null && !timeSeriesArraysMap.containsKey(tv))
        {
            throw new WorkflowPluginException(floodClassTimeSeries + tv);
        }
        if (content != null && !timeSeriesArraysMap.containsKey(content))
        {
            throw new WorkflowPluginException(heightTimeSeriesVariable + content);
        }
    }

    /**
     * Returns AttributeDef.NONE when there is no flood scenario section or no sorting attribute
     * id. Otherwise it returns the matching definition, and ObjectUtils.requireNonNull rejects an
     * id that attributeDefs does not know, with a message built by the given ConfigFile.
     */
    private static AttributeDef getCatchmentSortingAttributeDef(AttributeDefs attributeDefs, ReportComplexType reportComplexType, ConfigFile timeSeriesReader) throws Exception
    {
        String attributeId = null;
        if (reportComplexType.getFloodScenarioXml() != null)
        {
            attributeId = reportComplexType.getFloodScenarioXml().getCatchmentSortingAttributeId();
        }
        if (attributeId == null)
        {
            return AttributeDef.NONE;
        }
        return ObjectUtils.requireNonNull(attributeDefs.get(attributeId), timeSeriesReader.message("catchmentSortingAttributeId %s does not exist", attributeId));
    }

    /**
     * Builds the forecast threshold crossing XML. Before any file is written it validates the
     * config: the ensemble series must be present, non-empty and share one period. Their locations
     * for runinfoLocationId become the reference set, which every scenario and the current level
     * series must match. Attribute ids must resolve, flood classes must not repeat a threshold,
     * and site figure viewports must parse. A configuration error therefore throws before anything
     * is produced.
     */
    public static void generateForecastThresholdCrossingXml(DataStore dataStore, long runinfoLocationId,
                                                            AttributeDefs attributeDefs, TimeSteps timeSteps, TaskRunDescriptor task,
                                                            TimeZone displayTimeZone, boolean isReferenceRun,
                                                            ReportComplexType reportComplexType, File destinationDirectory,
                                                            ReportSettings reportSettings, ZipOutputStream zipOutputStream, String runInfoBasePath,
                                                            Map<String, TimeSeriesArrays> timeSeriesArraysMap, String plainLogBasePath,
                                                            ConfigFile timeSeriesReader)
            throws Exception
    {
        if (reportComplexType.getForecastThresholdCrossingXml() == null)
        {
            return;
        }
        ForecastThresholdCrossingXmlComplexType thresholdCrossingXmlComplexType = reportComplexType.getForecastThresholdCrossingXml();
        String template = getTemplateText(task, reportSettings, plainLogBasePath, thresholdCrossingXmlComplexType.getForecastThresholdCrossingXmlTemplate());
        String fileName = thresholdCrossingXmlComplexType.getFileName();
        TimeSeriesArrays<FewsTimeSeriesHeader> forecastEnsembleArrays =
                getTimeSeriesArrays(timeSeriesArraysMap, thresholdCrossingXmlComplexType.getForecastEnsembleTimeSeries(), "Forecast Threshold Crossing Xml forecastEnsembleTimeSeries", timeSeriesReader);
        // getCommonPeriod() returns null when the arrays differ in period, which this report does
        // not accept.
        if (forecastEnsembleArrays.getCommonPeriod() == null)
        {
            throw timeSeriesReader.error("the ensemble input time series must all have the same period.");
        }
        // getTimeSeriesArrays already throws on an empty set, so index 0 below always exists.
        assert !forecastEnsembleArrays.isEmpty();
        // The locations of the first ensemble series are the reference set that the scenario and
        // current level series are checked against in validateLocations.
        Locations runInfoLocations = forecastEnsembleArrays.get(0).getHeader().getTimeSeriesSet().getLocations(runinfoLocationId);
        ForecastThresholdCrossingScenario[] scenarios = getForecastThresholdCrossingScenarios(reportSettings, timeSeriesArraysMap, thresholdCrossingXmlComplexType, runInfoLocations, runinfoLocationId, timeSeriesReader);
        TimeSeriesArrays<FewsTimeSeriesHeader> currentLevelArrays = getTimeSeriesArrays(timeSeriesArraysMap, thresholdCrossingXmlComplexType.getCurrentLevelTimeSeries().getContent(), "Forecast Threshold Crossing Xml currentLevelTimeSeries", timeSeriesReader);
        validateLocations(currentLevelArrays, runinfoLocationId, runInfoLocations, timeSeriesReader);
        Format currentLevelNumberFormat = getNumberFormat(reportSettings, thresholdCrossingXmlComplexType.getCurrentLevelTimeSeries().getNumberFormatId());

        AttributeDef locationNameAttributeDef = getAttributeDef(attributeDefs, thresholdCrossingXmlComplexType.getLocationNameAttribute(), timeSeriesReader);
        AttributeDef externalLocationIdAttributeDef = getAttributeDef(attributeDefs, thresholdCrossingXmlComplexType.getExternalLocationIdAttribute(), timeSeriesReader);
        String defaultFloodClassName = thresholdCrossingXmlComplexType.getFloodClasses().getDefault();
        Map<String, String> floodClassNames = getThresholdIdToFloodClassMap(thresholdCrossingXmlComplexType, timeSeriesReader);
        // The additional ids exclude thresholds that already have a flood class, so each threshold
        // appears once in the output.
        String[] additionalThresholdIds = getAdditionalThresholdIds(thresholdCrossingXmlComplexType.getAdditionalThresholds(), floodClassNames);
        SiteFigure[] siteFigures = getSiteFigures(thresholdCrossingXmlComplexType, timeSeriesReader);
        ThresholdCrossingXmlExceedanceComplexType exceedanceCastor = thresholdCrossingXmlComplexType.getExceedance();
        Format exceedanceNumberFormat = getNumberFormat(reportSettings, exceedanceCastor.getNumberFormatId());
        // minEnsembleMembers must parse as a positive integer; the call is given 1 and a field
        // name for its parsing and error message.
        int minEnsembleMembers = CastorUtils.parsePositiveInt(exceedanceCastor.getMinEnsembleMembers(), 1, "minEnsembleMembers", timeSeriesReader);
        String belowMinimumLabel = exceedanceCastor.getBelowMinimumLabel();
        // The earliest exceedance time step is built in GMT, independent of the display time zone
        // used for output.
        TimeStep earliestExceedanceTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(exceedanceCastor.getEarliestExceedanceTimeStep(), timeSteps, TimeZoneUtils.GMT, timeSeriesReader);
        ThresholdCrossingXmlScenariosComplexType scenariosCastor = exceedanceCastor.getScenarios();
        ForecastThresholdCrossingExceedance exceedance = new ForecastThresholdCrossingExceedance(exceedanceNumberFormat, minEnsembleMembers, belowMinimumLabel, earliestExceedanceTimeStep, scenariosCastor);

        writeReportFile(dataStore, task, isReferenceRun, destinationDirectory, zipOutputStream, runInfoBasePath, fileName, ".xml",
                outputFile -> ForecastThresholdCrossingReport.createForecastThresholdCrossingReportXml(
                        dataStore, runinfoLocationId, task, displayTimeZone, outputFile, template,
                        scenarios, forecastEnsembleArrays, currentLevelArrays, currentLevelNumberFormat,
                        locationNameAttributeDef, externalLocationIdAttributeDef, defaultFloodClassName, floodClassNames,
                        additionalThresholdIds, siteFigures, exceedance, runInfoLocations));
    }

    /**
     * Builds HTML threshold label tables. Each configured table collects the non-empty series of
     * its input variables and groups them by location in first-seen order. All series must share
     * exactly the same times. The header row and body are rendered separately and stored in
     * reportSettings under the table id in three forms: header only, body only, and both joined.
     */
    public static void generateThresholdLabelTable(ReportComplexType reportComplexType, RegionConfig regionConfig, Map<String, TimeSeriesArrays> timeSeriesArraysMap, ReportSettings reportSettings, TaskRunDescriptor task) throws Exception
    {
        int count = reportComplexType.getThresholdLabelTableCount();
        if (count == 0)
        {
            return;
        }

        // The report template must exist among the active report template files; it is stored in
        // reportSettings before any table is built.
        ConfigFileSelection reportTemplates = task.getRunTime().getActiveConfigFiles().getActiveReportTemplateFiles();
        String reportTemplate = reportComplexType.getTemplate();
        ConfigFile configFile = reportTemplates.get(reportTemplate);
        if (configFile == null)
        {
            throw new Exception("Report template file missing: " + reportTemplate);
        }

        reportSettings.setReportTemplateFile(configFile);

        for (int i = 0; i < count; ++i)
        {
            ThresholdLabelTableComplexType labelTableComplexType = reportComplexType.getThresholdLabelTable(i);

            boolean includeLocationColumn = labelTableComplexType.getIncludeLocationColumn();
            int inputCount = labelTableComplexType.getInputVariableIdCount();
            String dateFormatId = labelTableComplexType.getDateFormatId();
            // The date format for the column headings must be one of the globally declared
            // formats; an unknown id throws.
            DateFormat dateFormat = reportSettings.getDateFormat(dateFormatId);
            if (dateFormat == null)
            {
                throw new Exception("No global date format found with id " + dateFormatId);
            }

            long[] times = null;
            Map<Location, TimeSeriesArrays<FewsTimeSeriesHeader>> arraysPerLocation = new LinkedHashMap<>();

            // An input variable id missing from the map throws. An empty series is only logged and
            // skipped, so it neither sets nor checks the shared times.
            for (int j = 0; j < inputCount; ++j)
            {
                String inputId = labelTableComplexType.getInputVariableId(j);
                TimeSeriesArrays timeSeriesArrays = timeSeriesArraysMap.get(inputId);
                if (timeSeriesArrays != null)
                {
                    for (int k = 0; k < timeSeriesArrays.size(); ++k)
                    {
                        TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(k);
                        FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
                        if (timeSeriesArray.isEmpty())
                        {
                            log.debug("Skipping empty time series: " + header);
                        }
                        else
                        {
                            // The first non-empty series fixes the reference times. Every later
                            // one must match them in length and value, otherwise the whole table
                            // fails. For example, series with times {t0,t1} and {t0,t1,t2} throw.
                            long[] taTimes = timeSeriesArray.toTimesArray();
                            if (times == null)
                            {
                                times = taTimes;
                            }
                            else if (!LongArrayUtils.equals(taTimes, 0, taTimes.length, times, 0, times.length))
                            {
                                throw new Exception("Not all time series have the exact same times");
                            }

                            Location location = header.getLocation();

                            TimeSeriesArrays<FewsTimeSeriesHeader> locationArrays;
                            // Adds the series to the location's existing container, or to a new
                            // one that putIfAbsent then registers. The LinkedHashMap keeps rows in
                            // the order locations were first seen.
                            locationArrays = arraysPerLocation.getOrDefault(location, new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 3));
                            locationArrays.add(timeSeriesArray);
                            arraysPerLocation.putIfAbsent(location, locationArrays);
                        }
                    }
                }
                else
                {
                    throw new Exception("No global report input variable found with id " + inputId);
                }
            }

            // When every input was empty, an empty times array yields a header with at most the
            // Location column and body rows without time cells.
            if (times == null)
            {
                times = Clasz.longs.emptyArray();
            }

            String header = getHeader(includeLocationColumn, dateFormat, times);
            String table = getTable(regionConfig, includeLocationColumn, times, arraysPerLocation);
            String reportId = labelTableComplexType.getId();

            reportSettings.putTableHeaderContents(reportId, header);
            reportSettings.putTableWithoutHeaderContents(reportId, table);
            // The joined form is a complete table because the header string opens the table and
            // the body string closes it; the two separate forms are fragments for templates that
            // build their own table.
            reportSettings.putTableContents(reportId, header + "\n" + table);
        }
    }

    /**
     * Renders the table body: one row per location, an optional cell with the location name, then
     * one cell per time index showing the most severe crossed threshold among that location's
     * series. It ends with the closing table tag and no opening tag, because getHeader opens the
     * table.
     */
    private static String getTable(RegionConfig regionConfig, boolean includeLocationColumn, long[] times, Map<Location, TimeSeriesArrays<FewsTimeSeriesHeader>> arraysPerLocation)
    {
        StringBuilder sb = new StringBuilder(100);

        for (Map.Entry<Location, TimeSeriesArrays<FewsTimeSeriesHeader>> entry : arraysPerLocation.entrySet())
        {
            Location location = entry.getKey();
            TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = entry.getValue();

            sb.append(ReportGenerationUtils.ROW_START);

            if (includeLocationColumn)
            {
                sb.append(ReportGenerationUtils.COLUMN_START.replace(ReportGenerationUtils.REPLACE, ReportGenerationUtils.TABLE_STYLE_DATA));
                sb.append(location.getName());
                sb.append(ReportGenerationUtils.COLUMN_END);
            }

            for (int j = 0; j < times.length; ++j)
            {
                addCellContentsForHighestThresholdCrossing(regionConfig, sb, timeSeriesArrays, j);
            }
            sb.append(ReportGenerationUtils.ROW_END);
        }
        sb.append(ReportGenerationUtils.TABLE_END);
        return sb.toString();
    }

    /**
     * Fills the cell for time index j. Every series at the location is checked, and of all crossed
     * thresholds the one with the highest severity wins. Severity comes from the down or up
     * warning level depending on the threshold's crossing direction. Example: one series crosses a
     * severity-1 threshold and another a severity-3 threshold; the cell shows the severity-3
     * label. On a tie the first one found is kept, because the comparison is strict.
     */
    private static void addCellContentsForHighestThresholdCrossing(RegionConfig regionConfig, StringBuilder sb, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, int j)
    {
        // Starting at -1 lets a crossed threshold with severity 0 still be selected.
        int highestSeverity = -1;
        LevelThresholdValue activeLevelThresholdValue = null;
        for (int k = 0; k < timeSeriesArrays.size(); ++k)
        {
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(k);

            FewsTimeSeriesHeader locTaHeader = timeSeriesArray.getHeader();
            ThresholdValueSet thresholdValueSet = locTaHeader.getThresholdValueSet();

            if (thresholdValueSet == null)
            {
                log.warn("No threshold value set found for: " + locTaHeader);
            }

            // NaN values are skipped. A series without a threshold value set is logged on every
            // cell, but its values cannot mark a crossing.
            float level = timeSeriesArray.getValue(j);
            if (!Float.isNaN(level) && thresholdValueSet != null)
            {
                // Asks the series' threshold set which thresholds this value crosses, using the
                // region's threshold groups, and ranks the returned list below.
                List<LevelThresholdValue> levelThresholdValues = thresholdValueSet.getCrossedLevelThresholdValues(level, 0L, regionConfig.getThresholdGroups(), Season.ALL_YEAR);

                for (int l = 0; l < levelThresholdValues.size(); ++l)
                {
                    LevelThresholdValue levelThresholdValue = levelThresholdValues.get(l);
                    LevelThreshold levelThreshold = levelThresholdValue.getLevelThreshold();
                    int severity = (levelThreshold.isDownCrossingThreshold() ? levelThreshold.getDownWarningLevel() : levelThreshold.getUpWarningLevel()).getSeverity();

                    if (severity > highestSeverity)
                    {
                        activeLevelThresholdValue = levelThresholdValue;
                        highestSeverity = severity;
                    }
                }
            }
        }

        if (activeLevelThresholdValue != null)
        {
            LevelThreshold levelThreshold = activeLevelThresholdValue.getLevelThreshold();
            Color color = (levelThreshold.isDownCrossingThreshold() ? levelThreshold.getDownWarningLevel() : levelThreshold.getUpWarningLevel()).getColor();
            String className = TABLE_STYLE_DATA;
            // Only an HtmlColor carries a name for the CSS class, e.g. tableStyle_data plus "_"
            // and its name; any other Color leaves the plain data class.
            if (color instanceof HtmlColor)
            {
                HtmlColor htmlColor = (HtmlColor) color;
                className += ("_" + htmlColor.getName());
            }

            sb.append(COLUMN_START.replace(REPLACE, className));
            sb.append(activeLevelThresholdValue.getLabel());
        }
        else
        {
            // Without a crossing the cell is still written, empty, so the columns stay aligned
            // with the header.
            sb.append(COLUMN_START.replace(REPLACE, TABLE_STYLE_DATA));
        }
        sb.append(COLUMN_END);
    }

    /**
     * Opens the table and writes the single heading row: an optional "Location" heading, then one
     * formatted time per column. DateFormat.format accepts a Number and treats it as epoch
     * milliseconds, so the long values need no conversion to Date.
     */
    private static String getHeader(boolean includeLocationColumn, DateFormat dateFormat, long[] times)
    {
        StringBuilder sb = new StringBuilder(100);
        sb.append(TABLE_START);
        sb.append(ROW_START);
        if (includeLocationColumn)
        {
            sb.append(TOP_ROW_COLUMN_START);
            sb.append("Location");
            sb.append(TOP_ROW_COLUMN_END);
        }
        for (long time : times)
        {
            sb.append(TOP_ROW_COLUMN_START);
            sb.append(dateFormat.format(time));
            sb.append(TOP_ROW_COLUMN_END);
        }
        sb.append(ROW_END);
        return sb.toString();
    }

    /**
     * Returns the configured additional threshold ids in order, skipping any that already have a
     * flood class and any repeated id, each skip logged at info level. With ids A, B, A and a
     * flood class for B, the result is just A. A missing element or zero ids gives an empty array.
     */
    private static String[] getAdditionalThresholdIds(AdditionalThresholdsComplexType additionalThresholds, Map<String, String> floodClassNames)
    {
        if (additionalThresholds == null || additionalThresholds.getThresholdIdCount() == 0)
        {
            return Clasz.strings.emptyArray();
        }

        int count = additionalThresholds.getThresholdIdCount();

        List<String> additionalThresholdIds = new ArrayList<>(count);

        for (int i = 0; i < count; i++)
        {
            String thresholdId = additionalThresholds.getThresholdId(i);
            if (floodClassNames.get(thresholdId) != null)
            {
                log.info("Threshold " + thresholdId + " configured as an additional threshold but already included in the floodClasses. Each threshold will only be reported once.");
            }
            else if (additionalThresholdIds.contains(thresholdId))
            {
                log.info("Threshold " + thresholdId + " included as an additional threshold several times. Each threshold will only be reported once.");
            }
            else
            {
                additionalThresholdIds.add(thresholdId);
            }
        }
        return additionalThresholdIds.toArray(Clasz.strings.emptyArray());
    }

    /**
     * Builds one SiteFigure per configured site figure. The four viewport values are parsed with
     * Integer.MIN_VALUE as the fallback, and that value is then tested, so any coordinate that
     * yields it makes the method throw a configuration error naming the figure.
     */
    private static SiteFigure[] getSiteFigures(ForecastThresholdCrossingXmlComplexType thresholdCrossingXmlComplexType, ConfigFile timeSeriesReader) throws Exception
    {
        int siteFigureCount = thresholdCrossingXmlComplexType.getSiteFigures().getSiteFigureCount();
        SiteFigure[] siteFigures = new SiteFigure[siteFigureCount];
        for (int i = 0; i < siteFigureCount; i++)
        {
            ThresholdCrossingXmlSiteFigureComplexType siteFigureComplexType = thresholdCrossingXmlComplexType.getSiteFigures().getSiteFigure(i);
            int left = CastorUtils.parseInt(siteFigureComplexType.getViewPort().getLeft(), Integer.MIN_VALUE, "left", timeSeriesReader);
            int top = CastorUtils.parseInt(siteFigureComplexType.getViewPort().getTop(), Integer.MIN_VALUE, "top", timeSeriesReader);
            int width = CastorUtils.parseInt(siteFigureComplexType.getViewPort().getWidth(), Integer.MIN_VALUE, "width", timeSeriesReader);
            int height = CastorUtils.parseInt(siteFigureComplexType.getViewPort().getHeight(), Integer.MIN_VALUE, "height", timeSeriesReader);

            if (left == Integer.MIN_VALUE || top == Integer.MIN_VALUE || width == Integer.MIN_VALUE || height == Integer.MIN_VALUE)
            {
                throw timeSeriesReader.error("Unable to interpret viewport of site figure %s for Forecast Threshold Crossing Xml.", siteFigureComplexType.getId());
            }
            siteFigures[i] = new SiteFigure(siteFigureComplexType.getId(), siteFigureComplexType.getName(), siteFigureComplexType.getFileName(), siteFigureComplexType.getType(),
                    siteFigureComplexType.getAlternativeText(), left, top, width, height);
        }
        return siteFigures;
    }

    /**
     * Builds one scenario per configured forecast time series. Each has a positive integer id, a
     * name, non-empty arrays that must match the run info locations and share one period, and an
     * optional number format. Any violation throws a configuration error before the report is
     * written.
     */
    private static ForecastThresholdCrossingScenario[] getForecastThresholdCrossingScenarios(ReportSettings reportSettings, Map<String, TimeSeriesArrays> timeSeriesArraysMap,
                                                                                             ForecastThresholdCrossingXmlComplexType thresholdCrossingXmlComplexType, Locations runInfoLocations,
                                                                                             long runinfoLocationId, ConfigFile timeSeriesReader) throws Exception
    {
        int count = thresholdCrossingXmlComplexType.getForecastScenarios().getForecastTimeSeriesCount();
        ForecastThresholdCrossingScenario[] scenarios = new ForecastThresholdCrossingScenario[count];
        for (int i = 0; i < count; i++)
        {
            ForecastScenarioTimeSeriesComplexType forecastComplexType = thresholdCrossingXmlComplexType.getForecastScenarios().getForecastTimeSeries(i);
            int forecastId = CastorUtils.parsePositiveInt(forecastComplexType.getId(), 1, "forecastId", timeSeriesReader);
            String forecastName = forecastComplexType.getName();
            TimeSeriesArrays<FewsTimeSeriesHeader> forecastTimeSeriesArrays = getTimeSeriesArrays(timeSeriesArraysMap, forecastComplexType.getContent(), "Forecast Threshold Crossing Xml forecastTimeSeries", timeSeriesReader);
            validateLocations(forecastTimeSeriesArrays, runinfoLocationId, runInfoLocations, timeSeriesReader);
            if (forecastTimeSeriesArrays.getCommonPeriod() == null)
            {
                throw timeSeriesReader.error("the input time series arrays for forecast scenario %s do not have the same period.", forecastName);
            }
            Format numberFormat = getNumberFormat(reportSettings, forecastComplexType.getNumberFormatId());
            scenarios[i] = new ForecastThresholdCrossingScenario(forecastId, forecastName, forecastTimeSeriesArrays, numberFormat);
        }
        return scenarios;
    }

    /**
     * Compares the locations of only the first series in the set with the reference locations;
     * equal sets pass, anything else throws. The caller must pass a non-empty set, which
     * getTimeSeriesArrays guarantees.
     */
    private static void validateLocations(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, long runinfoLocationId, Locations runInfoLocations, ConfigFile timeSeriesReader) throws Exception
    {
        Locations taLocations = timeSeriesArrays.get(0).getHeader().getTimeSeriesSet().getLocations(runinfoLocationId);
        if (!taLocations.equals(runInfoLocations))
        {
            throw timeSeriesReader.error("all input time series must be defined for the same locations.");
        }
    }

    /**
     * A null id means no attribute is wanted and yields AttributeDef.NONE; a non-null id that
     * attributeDefs does not know throws with a message naming it.
     */
    private static AttributeDef getAttributeDef(AttributeDefs attributeDefs, String attributeId, ConfigFile timeSeriesReader) throws Exception
    {
        if (attributeId == null)
        {
            return AttributeDef.NONE;
        }
        return ObjectUtils.requireNonNull(attributeDefs.get(attributeId), timeSeriesReader.message("no attribute with id %s found.", attributeId));

    }

    /**
     * Maps threshold id to flood class name. A threshold listed twice throws, even when both
     * entries give the same name, because put returns the earlier non-null name either way.
     */
    private static Map<String, String> getThresholdIdToFloodClassMap(ForecastThresholdCrossingXmlComplexType thresholdCrossingXmlComplexType,
                                                                     ConfigFile timeSeriesReader) throws Exception
    {
        int count = thresholdCrossingXmlComplexType.getFloodClasses().getFloodClassCount();
        Map<String, String> floodClassNames = new HashMap<>();
        for (int i = 0; i < count; i++)
        {
            FloodClassComplexType floodClassComplexType = thresholdCrossingXmlComplexType.getFloodClasses().getFloodClass(i);
            String thresholdId = floodClassComplexType.getThresholdId();
            String floodClassName = floodClassComplexType.getContent();
            String previousFloodClassName = floodClassNames.put(thresholdId, floodClassName);
            if (previousFloodClassName != null)
            {
                throw timeSeriesReader.error("Attempting to define two different flood classes for the same threshold %s: %s and %s.", thresholdId, previousFloodClassName, floodClassName);
            }
        }
        return floodClassNames;
    }

    /**
     * Fetches a variable's arrays, throwing when the variable is not in the map and again when it
     * holds no series. The raw map value is cast to the FewsTimeSeriesHeader type, hence the
     * suppressed warning.
     */
    @SuppressWarnings("unchecked")
    private static TimeSeriesArrays<FewsTimeSeriesHeader> getTimeSeriesArrays(Map<String, TimeSeriesArrays> timeSeriesArraysMap, String variableId, String variableConfigFileName, ConfigFile timeSeriesReader) throws Exception
    {
        TimeSeriesArrays timeSeriesArrays = ObjectUtils.requireNonNull(timeSeriesArraysMap.get(variableId), timeSeriesReader.message("%s variable not defined: %s", variableConfigFileName, variableId));
        if (timeSeriesArrays.isEmpty())
        {
            throw timeSeriesReader.error("No time series found for input variable %s, %s time series set is not allowed to be empty.", variableId, variableConfigFileName);
        }
        return timeSeriesArrays;
    }

    /**
     * Returns null for a null id. For an unknown id it logs a warning and still returns null, so
     * callers get no number format instead of an error.
     */
    private static Format getNumberFormat(ReportSettings reportSettings, String formatId) throws WorkflowPluginException
    {
        if (formatId == null)
        {
            return null;
        }
        else
        {
            Format format = reportSettings.getNumberFormat(formatId);
            if (format == null)
            {
                log.warn("No number format configured with id '" + formatId + "'.");
            }
            return format;
        }
    }

    /**
     * Runs the file-producing lambda and places its output. For a reference run the file is
     * written straight to destinationDirectory/outputLocation. Otherwise a temporary file is
     * filled, copied into the zip under runInfoBasePath/outputLocation and deleted. IOException
     * from the lambda is only logged; other exceptions propagate. In the zip branch the copy still
     * runs after a logged IOException.
     */
    private static void writeReportFile(DataStore dataStore, TaskRunDescriptor task, boolean isReferenceRun,
                                        File destinationDirectory, ZipOutputStream zipOutputStream, String runInfoBasePath,
                                        String outputLocation, String extension, Consumer<File, Exception> exceptionIConsumer) throws Exception
    {
        if (isReferenceRun)
        {
            File file = new File(destinationDirectory, outputLocation);
            try
            {
                exceptionIConsumer.accept(file);
            }
            catch (IOException e)
            {
                log.error("Can not create {} {}", file, e);
            }
        }
        else
        {

            // The FSS group and id become the temp file prefix; File.createTempFile rejects
            // prefixes shorter than three characters.
            String fileNamePrefix = getFssGroupFssID(task, dataStore);
            File tempFile = File.createTempFile(fileNamePrefix, extension);
            try
            {
                try
                {
                    exceptionIConsumer.accept(tempFile);
                }
                catch (IOException e)
                {
                    log.error("Can not create {} {}", tempFile, e);
                }
                // Copies through a 1024-byte buffer; the entry path always uses "/", as zip entry
                // names do.
                ZipUtils.copy(tempFile, runInfoBasePath + "/" + outputLocation, zipOutputStream, new byte[1024]);
            }
            finally
            {
                // Deletion runs in finally so the temp file is removed even when the copy fails; a
                // failed delete is only logged at debug level.
                boolean deleted = tempFile.delete();
                if (!deleted)
                {
                    log.debug("Failed to delete file {}", tempFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Looks up the active report template with the given id and throws WorkflowPluginException
     * when it is missing. The template is then parsed with no output file into an in-memory
     * stream, so placeholders are filled from reportSettings as they stand at call time. The text
     * is decoded with the platform default charset, as ByteArrayOutputStream.toString() does.
     */
    private static String getTemplateText(TaskRunDescriptor task, ReportSettings reportSettings, String plainLogBasePath, String templateId) throws Exception
    {
        ConfigFileSelection reportTemplates = task.getRunTime().getActiveConfigFiles().getActiveReportTemplateFiles();
        ConfigFile itemXmlTemplateConfigFile = reportTemplates.get(templateId);
        if (itemXmlTemplateConfigFile == null)
        {
            throw new WorkflowPluginException("XML template file missing: " + templateId);
        }

        String template = itemXmlTemplateConfigFile.getText();
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream())
        {
            Template reportTemplate = new Template(template, null, plainLogBasePath, reportSettings, '$');
            reportTemplate.parseOutputstream(byteArrayOutputStream);
            return byteArrayOutputStream.toString();
        }

    }


    /**
     * Queries the log table for entries of log type 5 whose event code contains eventCode, then
     * sorts them by event time. With no period, or Period.ANY_TIME, all entries are returned;
     * otherwise only those whose event time lies in the period. Any failure during the query is
     * logged and yields an empty array.
     */
    public static LogEntry[] getLogEntries(String eventCode, Period messagePeriod)
    {
        LogEntry[] logEntries;
        try
        {
            LogEntriesTableSql query = new LogEntriesTableSql.Builder().logType(5).eventCodeContains(eventCode).build();
            LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            // With assertions disabled, a missing appender causes a NullPointerException on the
            // next line, which the catch turns into an empty result.
            assert appender != null;
            logEntries = appender.getLogTable().getLogEntries(query);
        }
        catch (Exception e)
        {
            log.error(e.getStackTrace());
            return LogEntry.clasz.emptyArray();
        }
        // An empty result is returned as it is, without sorting or filtering.
        if (logEntries.length < 1)
        {
            if (log.isDebugEnabled())
            {
                log.debug("No message found in LogEntries for eventCode " + eventCode);

            }
            return logEntries;
        }
        else
        {
            LogEntry.sort(logEntries, true, LogEntryColumn.EVENT_TIME);
        }

        if (messagePeriod == null || messagePeriod == Period.ANY_TIME)
        {
            return logEntries;
        }
        else
        {
            return getLastMessageWithEventTimeInPeriod(logEntries, messagePeriod);
        }
    }

    /**
     * Keeps every entry whose event time falls inside the period, in the sorted order it receives,
     * so the result may hold several entries or none.
     */
    private static LogEntry[] getLastMessageWithEventTimeInPeriod(LogEntry[] logEntries, Period messagePeriod)
    {
        ArrayList<LogEntry> copy = new ArrayList<>(logEntries.length);
        for (LogEntry logEntry : logEntries)
        {
            if (messagePeriod.contains(logEntry.getEventTime()))
            {
                copy.add(logEntry);
            }
        }
        return copy.toArray(Clasz.get(LogEntry.class).emptyArray());
    }

    /**
     * Returns -1 when the run has no forecasting shell (null or "none"), otherwise the parsed id:
     * "12" gives 12. Text that cannot be parsed, and the text "-1" itself, which collides with the
     * fallback value, throw an exception.
     */
    private static long getFssId(TaskRunDescriptor task) throws Exception
    {
        String fssIdStr = task.getRunTime().getForecastingShellId();
        if (fssIdStr == null || fssIdStr.equals("none"))
        {
            return -1;
        }
        long fssId = TextUtils.tryParseLong(fssIdStr, -1);
        if (fssId == -1)
        {
            throw new Exception(task + ": invalid fssId '" + fssIdStr + "', cannot create temporary file with fssGroup+fssId as prefix");
        }
        return fssId;
    }

    /**
     * Builds the temp file prefix for writeReportFile. Without a forecasting shell it returns
     * "none". Otherwise it reads the master controller, its FSS groups and the shell descriptor
     * from the database and returns group name plus id, e.g. group "G" and id 12 give "G12". When
     * no descriptor or group is found it returns "UnknownFssGroup for 12". The three table reads
     * happen on every call.
     */
    static String getFssGroupFssID(TaskRunDescriptor task, DataStore store) throws Exception
    {
        long fssId = getFssId(task);

        if (fssId == -1)
        {
            return "none";
        }

        McDescriptor masterController = new MasterControllersTable(store.getDataSource()).get(task.getMasterControllerId());
        FssGroups fssGroups = new FssGroupsTable(store.getDataSource()).getFssGroups(masterController);
        FssDescriptor fssDescriptor = new ForecastingShellsTable(store.getDataSource()).read(fssGroups.getMc().getId(),  fssId, fssGroups, LongConsumer.NULL, null);

        if (fssDescriptor != null && fssDescriptor.getGroup() != null)
        {
            return fssDescriptor.getGroup().getName() + fssId;
        }
        else
        {
            return "UnknownFssGroup for " + fssId;
        }
    }
}
