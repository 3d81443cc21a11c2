/*
 * Builds the output files of one configured report: it renders schematic status display panels as
 * animated GIFs, AVIs and PNG or SVG snapshots, and fills XML templates for flood scenario, HyFS
 * model result and forecast threshold crossing reports from named time series. Every generator
 * reads its settings from the ReportComplexType, checks that each referenced time series variable
 * is present in the supplied map, and then passes a writing lambda to writeReportFile. That method
 * writes straight into the destination directory or, when saveDirectly is false, into a temporary
 * file that is copied into the zip stream. Generated file names and per-period table contents are
 * stored in the shared ReportSettings, which the Template parser also reads. Log entry lookup and
 * the temporary file prefix derived from the forecasting shell are helpers for the same plugin.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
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
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ReportGenerationUtils
{

    /**
     * Every member is static, so the private constructor stops the class from being instantiated.
     */
    private ReportGenerationUtils()
    {
    }

    /**
     * Start of the default snapshot PNG name, which continues with the report number, the snapshot
     * group index and the snapshot index, for example "ssd_png0_1_3.png".
     */
    private final static String SSD_PNG_PREFIX = "ssd_png";
    /**
     * Start of the default snapshot SVG name, built the same way as the PNG name but ending in
     * ".svg".
     */
    private final static String SSD_SVG_PREFIX = "ssd_svg";
    /**
     * Start of the default AVI name, which continues with the report number and the panel index
     * only, for example "ssd_avi2_0.avi".
     */
    private final static String SSD_AVI_PREFIX = "ssd_avi";
    /**
     * Start of the default animated GIF name; report 2, panel 0 gives "ssd_gif_png2_0.gif".
     */
    private final static String SSD_ANIMATED_GIF_PREFIX = "ssd_gif_png";
    /**
     * Logs configuration problems that do not stop the report, such as invalid file name date
     * patterns, unknown number format ids and duplicate thresholds.
     */
    private final static Logger log = LogManager.getLogger();

    /**
     * Returns the name for one copy of a template file. A "%LOCATIONID%" placeholder is replaced
     * by id, so "site_%LOCATIONID%.html" with id "X1" becomes "site_X1.html". Without the
     * placeholder, id is inserted before the extension, so "report.html" becomes "report_X1.html".
     */
    public static String getReportCopyFilename(String templateFilename, String id)
    {
        if (templateFilename.contains("%LOCATIONID%"))
            return TextUtils.replace(templateFilename, "%LOCATIONID%", id, 1);
        else
        {
            // The extension is taken off first so that the id can go between the base name and the
            // extension rather than after it.
            String extension = FileUtils.getFileExt(templateFilename);
            return FileUtils.getNameWithoutExt(templateFilename) + "_" + id + "." + extension;
        }
    }

    /**
     * For each animated GIF panel declared in the report, builds a scada display from the panel
     * configuration and the report's date and number formats, then renders it from reportSettings'
     * time0 at the configured width and height. The file name actually used is recorded in
     * reportSettings under the panel id.
     */
    static void generateSsdAnimatedGifs(DataStore store, TaskRunDescriptor runDescriptor, TimeZone timeZone, ReportsDeclarationsComplexType reportsDeclarations, boolean saveDirectly, int reportNr, ReportComplexType reportComplexType, File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String relativeDestinationDirectory, ConfigFile resolveConfigFile) throws Exception
    {
        for (int i = 0; i < reportComplexType.getSchematicStatusDisplayPanelAnimatedGifCount(); i++)
        {

            SchematicStatusDisplayPanelAnimationComplexType ssdAnimatedGif = reportComplexType.getSchematicStatusDisplayPanelAnimatedGif(
                i);
            // The panel's own id is passed along with the formats, while the snapshot methods pass
            // a generated label instead.
            ScadaDisplayComplexType scadaDisplayComplexType = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType(
                ssdAnimatedGif.getId(), ssdAnimatedGif, reportsDeclarations.getDateFormat(), reportsDeclarations.getNumberFormat(),
                store.getConfig());
            // Only the first choice of the built display is read, and its item is expected to hold
            // a scada panel.
            ScadaPanelComplexType scadaPanelComplexType = scadaDisplayComplexType.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();
            String fileName = ssdAnimatedGif.getFileName();
            // A configured file name takes precedence. Otherwise a name unique within this report
            // is built from the report number and the panel index.
            if (fileName == null)
                fileName = SSD_ANIMATED_GIF_PREFIX + Integer.toString(reportNr) + "_" + Integer.toString(i) + ".gif";
            // Width and height are copied into finals so the lambda passed to writeReportFile can
            // capture them.
            final int width = ssdAnimatedGif.getWidth();
            final int height = ssdAnimatedGif.getHeight();
            // Rendering happens inside the callback, so writeReportFile decides whether the GIF
            // goes to the destination directory or into the zip through a temporary file.
            writeReportFile(store, runDescriptor, saveDirectly, destinationDirectory, zipOutputStream, relativeDestinationDirectory, fileName, ".gif",
                (outputFile) -> SchematicStatusDisplayReportUtils.createAnimatedGif(scadaDisplayComplexType, scadaPanelComplexType, store,
                    runDescriptor.getRunTime().getRegionConfig(), runDescriptor, reportSettings.getTime0(), timeZone, outputFile, width, height, resolveConfigFile));
            // The name is recorded even when writeReportFile has logged an IOException rather than
            // thrown.
            reportSettings.putSsdAnimatedGifFilename(ssdAnimatedGif.getId(), fileName);
        }
    }

    /**
     * Works like generateSsdAnimatedGifs, but for the AVI panel list. Each panel is rendered by
     * createAvi from reportSettings' time0, and its file name is recorded through
     * putSsdAviFilename.
     */
    static void generateSsdAvis(DataStore store, TaskRunDescriptor runDescriptor, TimeZone timeZone, ReportsDeclarationsComplexType reportsDeclarations, boolean saveDirectly, int reportNr, ReportComplexType reportComplexType, File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String relativeDestinationDirectory, ConfigFile resolveConfigFile) throws Exception
    {
        for (int i = 0; i < reportComplexType.getSchematicStatusDisplayPanelAviCount(); i++)
        {
            SchematicStatusDisplayPanelAnimationComplexType ssdAvi = reportComplexType.getSchematicStatusDisplayPanelAvi(i);
            ScadaDisplayComplexType scadaDisplayComplexType = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType(
                ssdAvi.getId(), ssdAvi, reportsDeclarations.getDateFormat(), reportsDeclarations.getNumberFormat(), store.getConfig());
            ScadaPanelComplexType scadaPanelComplexType = scadaDisplayComplexType.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();
            String fileName = ssdAvi.getFileName();
            // With no configured name, panel 1 of report 3 becomes "ssd_avi3_1.avi".
            if (fileName == null)
                fileName = SSD_AVI_PREFIX + Integer.toString(reportNr) + "_" + Integer.toString(i) + ".avi";
            final int width = ssdAvi.getWidth();
            final int height = ssdAvi.getHeight();
            writeReportFile(store, runDescriptor, saveDirectly, destinationDirectory, zipOutputStream, relativeDestinationDirectory, fileName, ".avi",
                (outputFile) -> SchematicStatusDisplayReportUtils.createAvi(scadaDisplayComplexType, scadaPanelComplexType, store,
                    runDescriptor.getRunTime().getRegionConfig(), runDescriptor, reportSettings.getTime0(), timeZone, outputFile, width, height,
                    resolveConfigFile));
            reportSettings.putSsdAviFilename(ssdAvi.getId(), fileName);
        }
    }

    /**
     * For each PNG snapshot group, builds one scada display and then writes one PNG per snapshot
     * in that group. Each snapshot has its own time, which is time0 shifted by the snapshot's
     * relative time, and its own file name, which may be given a formatted time-zero prefix or
     * suffix. Every snapshot in a group uses the group's width and height.
     */
    static void generateSsdSnapshotsPngs(DataStore store, TaskRunDescriptor runDescriptor, TimeZone timeZone, ReportsDeclarationsComplexType reportsDeclarations, boolean saveDirectly, int reportNr, ReportComplexType reportComplexType, File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String relativeDestinationDirectory, ConfigFile resolveConfigFile) throws Exception
    {
        for (int i = 0; i < reportComplexType.getSchematicStatusDisplayPanelSnapshotsPngCount(); i++)
        {
            SchematicStatusDisplayPanelSnapshotsComplexType ssdSnapshotsPng = reportComplexType.getSchematicStatusDisplayPanelSnapshotsPng(i);
            // Groups have no id here, so the display is labelled with a 1-based position such as
            // "schematicStatusDisplayPanelSnapshotsPng nr.1".
            ScadaDisplayComplexType scadaDisplayComplexType = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType(
                "schematicStatusDisplayPanelSnapshotsPng nr." + (i + 1), ssdSnapshotsPng, reportsDeclarations.getDateFormat(),
                reportsDeclarations.getNumberFormat(), store.getConfig());
            ScadaPanelComplexType scadaPanelComplexType = scadaDisplayComplexType.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();
            // The snapshot count is read once, when the loop starts.
            for (int j = 0, ssdSnapshotsPngCount = ssdSnapshotsPng.getSnapshotCount(); j < ssdSnapshotsPngCount; j++)
            {
                SchematicStatusDisplayPanelSnapshotComplexType ssdSnapshotPng = ssdSnapshotsPng.getSnapshot(j);

                // get the start time
                long ssdSnapShotTime = getSsdSnapShotTime(reportSettings, ssdSnapshotPng);

                // determine output file
                String fileName = ssdSnapshotPng.getFileName();
                // The default name holds all three indices so that snapshots from different groups
                // and reports stay distinct: report 0, group 1, snapshot 3 gives
                // "ssd_png0_1_3.png".
                if (fileName == null)
                    fileName = SSD_PNG_PREFIX + Integer.toString(reportNr) + "_" + Integer.toString(i) + "_" + Integer.toString(j) + ".png";
                // The prefix is applied only when a formatting pattern is configured. It is
                // formatted from the run descriptor's time0, while the snapshot time comes from
                // reportSettings' time0.
                if (ssdSnapshotPng.getFileNamePrefix() != null && ssdSnapshotPng.getFileNamePrefix().getTimeZeroFormattingString() != null)
                {
                    try
                    {
                        SimpleDateFormat fileNamePrefixDateFormat
                            = new SimpleDateFormat(ssdSnapshotPng.getFileNamePrefix().getTimeZeroFormattingString());
                        // The pattern is evaluated in the report time zone rather than the JVM
                        // default, so the prefix matches the times shown in the report.
                        fileNamePrefixDateFormat.setTimeZone(timeZone);
                        // The formatted time is put in front of the name, so pattern "HH" applied
                        // to a time zero at 06 hours turns "a.png" into "06a.png".
                        fileName = fileNamePrefixDateFormat.format(new Date(runDescriptor.getTime0())) + fileName;
                    }
                    catch (IllegalArgumentException e)
                    {
                        // An invalid pattern is only logged. The name keeps whatever it had before
                        // this step, and the snapshot is still written.
                        log.error(String.format("Invalid file name prefix date pattern: %s ", ssdSnapshotPng.getFileNamePrefix().getTimeZeroFormattingString()));
                    }
                }
                // The suffix is applied after the prefix, so a snapshot that configures both gets
                // both.
                if (ssdSnapshotPng.getFileNameSuffix() != null && ssdSnapshotPng.getFileNameSuffix().getTimeZeroFormattingString() != null)
                {
                    try
                    {
                        SimpleDateFormat fileNameSuffixDateFormat
                            = new SimpleDateFormat(ssdSnapshotPng.getFileNameSuffix().getTimeZeroFormattingString());
                        fileNameSuffixDateFormat.setTimeZone(timeZone);
                        // The ".png" is removed so the suffix can go before the extension.
                        // String.replace removes every occurrence of ".png" in the name, not just
                        // the final one.
                        if (fileName.endsWith(".png"))
                            fileName = fileName.replace(".png", "");
                        // With pattern "HH" and a time zero at 06 hours, "a.png" becomes
                        // "a06.png". The ".png" extension is added back whether or not the name
                        // ended in ".png" before.
                        fileName = fileName + fileNameSuffixDateFormat.format(new Date(runDescriptor.getTime0())) + ".png";
                    }
                    catch (IllegalArgumentException e)
                    {
                        log.error(String.format("Invalid file name suffix date pattern: %s ", ssdSnapshotPng.getFileNameSuffix().getTimeZeroFormattingString()));
                    }
                }
                // Size comes from the enclosing group, so every snapshot in one group is rendered
                // at the same dimensions.
                final int width = ssdSnapshotsPng.getWidth();
                final int height = ssdSnapshotsPng.getHeight();

                // ssdSnapShotTime, rather than time0, is passed to the renderer, so each snapshot
                // shows the display at its own offset time.
                writeReportFile(store, runDescriptor, saveDirectly, destinationDirectory, zipOutputStream, relativeDestinationDirectory, fileName, ".png",
                    (outputFile) -> SchematicStatusDisplayReportUtils.createSnapshotPng(scadaDisplayComplexType, scadaPanelComplexType, store,
                        runDescriptor.getRunTime().getRegionConfig(), runDescriptor, ssdSnapShotTime, timeZone, outputFile, width, height,
                        resolveConfigFile));
                // The name stored under the snapshot id is the final one, with any prefix and
                // suffix already applied.
                reportSettings.putSsdSnapshotPngFilename(ssdSnapshotPng.getId(), fileName);
            }
        }
    }

    /**
     * SVG counterpart of generateSsdSnapshotsPngs. Default names end in ".svg", and snapshot names
     * get no time-zero prefix or suffix. Each snapshot is rendered at time0 plus its relative time
     * and registered under its id.
     */
    static void generateSsdSnapshotsSvgs(DataStore store, TaskRunDescriptor runDescriptor, TimeZone timeZone, ReportsDeclarationsComplexType reportsDeclarations, boolean saveDirectly, int reportNr, ReportComplexType reportComplexType, File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String relativeDestinationDirectory, ConfigFile resolveConfigFile)
        throws Exception
    {
        for (int i = 0; i < reportComplexType.getSchematicStatusDisplayPanelSnapshotsSvgCount(); i++)
        {
            SchematicStatusDisplayPanelSnapshotsComplexType ssdSnapshotsSvg = reportComplexType.getSchematicStatusDisplayPanelSnapshotsSvg(i);
            final ScadaDisplayComplexType scadaDisplayComplexType = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType(
                "schematicStatusDisplayPanelSnapshotsSvg nr." + (i + 1), ssdSnapshotsSvg, reportsDeclarations.getDateFormat(),
                reportsDeclarations.getNumberFormat(), store.getConfig());
            final ScadaPanelComplexType scadaPanelComplexType = scadaDisplayComplexType.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();
            for (int j = 0, ssdSnapshotsSvgCount = ssdSnapshotsSvg.getSnapshotCount(); j < ssdSnapshotsSvgCount; j++)
            {
                final SchematicStatusDisplayPanelSnapshotComplexType ssdSnapshotSvg = ssdSnapshotsSvg.getSnapshot(j);
                String fileName = ssdSnapshotSvg.getFileName();
                // Report 1, group 0, snapshot 2 gives "ssd_svg1_0_2.svg" when no name is
                // configured.
                if (fileName == null)
                    fileName = SSD_SVG_PREFIX + Integer.toString(reportNr) + "_" + Integer.toString(i) + "_" + Integer.toString(j) + ".svg";
                final long ssdSnapShotTime = getSsdSnapShotTime(reportSettings, ssdSnapshotSvg);
                final int width = ssdSnapshotsSvg.getWidth();
                final int height = ssdSnapshotsSvg.getHeight();
                // This final copy of the name is what gets registered after the file is written.
                final String mappedFilename = fileName;
                writeReportFile(store, runDescriptor, saveDirectly, destinationDirectory, zipOutputStream, relativeDestinationDirectory, fileName, ".svg",
                    (outputFile) -> SchematicStatusDisplayReportUtils.createSnapshotSvg(scadaDisplayComplexType, scadaPanelComplexType, store,
                        runDescriptor.getRunTime().getRegionConfig(), runDescriptor, ssdSnapShotTime, timeZone, outputFile, width, height,
                        resolveConfigFile));
                reportSettings.putSsdSnapshotSvgFilename(ssdSnapshotSvg.getId(), mappedFilename);
            }
        }
    }

    /**
     * Returns reportSettings' time0 plus the snapshot's relative time converted by CastorUtils.
     * Without a relative time the result is time0 itself; with an offset of 3600000 it is time0 +
     * 3600000. Only the relative time is read from the snapshot, so the PNG and SVG paths both use
     * this method.
     */
    private static long getSsdSnapShotTime(ReportSettings reportSettings, SchematicStatusDisplayPanelSnapshotComplexType ssdSnapshotSvg) throws
        ValidationException
    {
        long ssdSnapShotTime = reportSettings.getTime0();
        RelativeTimeComplexType relativeTime = ssdSnapshotSvg.getRelativeTime();
        if (relativeTime != null)
            ssdSnapShotTime += CastorUtils.getRelativeTimeFromCastor(relativeTime);
        return ssdSnapShotTime;
    }

    /**
     * Writes one HTML file per entry in reportSettings' per-time table map. Before parsing, it
     * loads that entry's period and table contents into reportSettings, so the template picks up
     * that time slice. Every entry changes reportSettings, and after the loop the last entry's
     * period and table contents are still set. When tableWriteHtml is true, each HTML file is also
     * converted to a PDF beside it.
     */
    public static void createTablesPerTime(ReportSettings reportSettings, String htmlTemplate, File reportDirectory, String tableName, String forecastShortName, final boolean tableWriteHtml, HtmlReportConvertor convertor) throws Exception
    {
        // No time zone is set on this format, so file names use the JVM default zone for the
        // period start.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        Map<CompoundKey, String> tableMapPerTime = reportSettings.getTableContentsPerTime();
        for (Iterator<CompoundKey> i = tableMapPerTime.keySet().iterator(); i.hasNext(); )
        {
            CompoundKey<Period, String> compoundKey = i.next();
            // Keys pair a period with a table name. Setting the filter period here lets the
            // template restrict its data to this time slice.
            reportSettings.setDataFilterPeriod(compoundKey.getKey0());
            // The table content for this time replaces the content stored under the same table
            // name, so the template renders this entry's table.
            reportSettings.putTableContents(compoundKey.getKey1(), tableMapPerTime.get(compoundKey));
            long startPeriod = compoundKey.getKey0().getStartTime();
            // Period start as yyyyMMddHHmm goes into the name through getReportCopyFilename,
            // either replacing %LOCATIONID% or appended before the extension.
            String filename = getReportCopyFilename(tableName, dateFormat.format(new Date(startPeriod)));
            File htmlReportFile = new File(reportDirectory, filename);

            // The template writes htmlReportFile when parse() runs. '$' is passed as the marker
            // character.
            Template htmlTemplateFile = new Template(htmlTemplate, htmlReportFile, forecastShortName, reportSettings, '$');
            htmlTemplateFile.parse();
            if (tableWriteHtml)
            {
                // The PDF takes the HTML file's name with the extension changed to "pdf" and is
                // created only after the HTML has been written.
                File pdfReportFile = FileUtils.getFileWithOtherExtension(htmlReportFile, "pdf");
                convertor.convert(htmlReportFile, pdfReportFile);
            }
        }
    }

    /**
     * Builds the flood scenario XML when the report configures one; otherwise it returns without
     * doing anything. It reads the background map and catchment viewport settings, collects one
     * data object per scenario with its flood class and height series from the timeSeries map, and
     * passes everything with the expanded template to FloodScenarioReport. A variable that is
     * named but missing from the map stops the report with a WorkflowPluginException.
     */
    static void generateFloodScenarioXml(RegionLocations regionLocations, AttributeDefs attributeDefs, DataStore store, TaskRunDescriptor runDescriptor, TimeZone timeZone, boolean saveDirectly, ReportComplexType reportComplexType, File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String relativeDestinationDirectory, Map<String, TimeSeriesArrays> timeSeries, String binariesDirectory) throws Exception
    {
        if (reportComplexType.getFloodScenarioXml() == null)
            return;
        // parse template
        String xmlTemplateId = reportComplexType.getFloodScenarioXml().getFloodScenarioXmlTemplate();
        // The template is expanded before the scenario check, so a missing template id fails even
        // when no scenarios are configured.
        String templateText = getTemplateText(runDescriptor, reportSettings, binariesDirectory, xmlTemplateId);

        FloodScenarioSequenceXmlComplexType[] floodScenario = reportComplexType.getFloodScenarioXml().getScenarios();
        // An empty scenario list is only a warning, and no file is written.
        if (floodScenario == null || floodScenario.length == 0)
        {
            log.warn("No scenarios specified. No FloodScenario.xml file will be generated");
            return;
        }

        String fileName = reportComplexType.getFloodScenarioXml().getFileName();
        String locationAttributeId = reportComplexType.getFloodScenarioXml().getCatchmentLocationAttribute();
        String locationNameAttributeId = reportComplexType.getFloodScenarioXml().getCatchmentLocationNameAttribute();
        // Resolved early, so an unknown sorting attribute id fails before any time series is
        // checked.
        final AttributeDef catchmentSortingAttributeDef = getCatchmentSortingAttributeDef(attributeDefs, reportComplexType);
        int timeStepsAggregation = reportComplexType.getFloodScenarioXml().getTimeStepsAggregation();
        int timeStepsInForecast = reportComplexType.getFloodScenarioXml().getTimeStepsInForecast();
        String locationIdAttribute = reportComplexType.getFloodScenarioXml().getLocationIdAttribute();
        String externalLocationIdAttribute = reportComplexType.getFloodScenarioXml().getExternalLocationIdAttribute();

        // Read background map coordinates and dimensions
        final Double bottomLatitude = Double.parseDouble(reportComplexType.getFloodScenarioXml().getBackgroundMap().getBottomLatitude());
        // Coordinates and pixel sizes are configured as strings and parsed here. Text that does
        // not parse throws NumberFormatException and stops the report.
        final Double topLatitude = Double.parseDouble(reportComplexType.getFloodScenarioXml().getBackgroundMap().getTopLatitude());
        final Double leftLongitude = Double.parseDouble(reportComplexType.getFloodScenarioXml().getBackgroundMap().getLeftLongitude());
        final Double rightLongitude = Double.parseDouble(reportComplexType.getFloodScenarioXml().getBackgroundMap().getRightLongitude());
        final int height = Integer.parseInt(reportComplexType.getFloodScenarioXml().getBackgroundMap().getHeight());
        final int width = Integer.parseInt(reportComplexType.getFloodScenarioXml().getBackgroundMap().getWidth());
        final int top = Integer.parseInt(reportComplexType.getFloodScenarioXml().getBackgroundMap().getTop());
        final int left = Integer.parseInt(reportComplexType.getFloodScenarioXml().getBackgroundMap().getLeft());
        // The map's pixel size and offset are kept together so the viewport attributes can relate
        // the map's pixels to its latitude and longitude bounds.
        FloodScenarioBackgroundMap backgroundMap = new FloodScenarioBackgroundMap(width, height, top, left);

        // Read location attributes needed to locate all catchment viewports on the screen
        final String catchmentViewportLeft = reportComplexType.getFloodScenarioXml().getCatchmentViewportAttribute().getLeft();
        final String catchmentViewportTop = reportComplexType.getFloodScenarioXml().getCatchmentViewportAttribute().getTop();
        final String catchmentViewportWidth = reportComplexType.getFloodScenarioXml().getCatchmentViewportAttribute().getWidth();
        final String catchmentViewportHeight = reportComplexType.getFloodScenarioXml().getCatchmentViewportAttribute().getHeight();
        // The four arguments hold attribute ids naming where each location's viewport left, top,
        // width and height are found. They are combined with the map bounds and pixel layout.
        CatchmentViewportLocationAttributes catchmentViewportAttributes = new CatchmentViewportLocationAttributes(
            catchmentViewportLeft, catchmentViewportTop, catchmentViewportWidth, catchmentViewportHeight,
            leftLongitude, rightLongitude, topLatitude, bottomLatitude, backgroundMap);

        // Groups the ids of the location attributes for catchment, catchment name, location id and
        // external location id.
        FloodScenarioLocationAttributes floodScenarioLocationAttributes = new FloodScenarioLocationAttributes(locationAttributeId, locationNameAttributeId, locationIdAttribute, externalLocationIdAttribute);

        List<FloodScenarioReportXmlData> xmlData = new ArrayList<>();

        for (int i = 0; i < floodScenario.length; i++)
        {
            FloodScenarioSequenceXmlComplexType scenarioSequence = floodScenario[i];
            // Scenarios from every sequence go into one flat list, in sequence order and then in
            // scenario order.
            for (int j = 0; j < scenarioSequence.getScenarioCount(); j++)
            {
                String floodClassTimeSeriesVariable = scenarioSequence.getScenario(j).getFloodClassTimeSeries();
                String heightTimeSeriesVariable = scenarioSequence.getScenario(j).getHeightTimeSeries().getContent();
                String waterLevelNumberFormatId = scenarioSequence.getScenario(j).getHeightTimeSeries().getNumberFormatId();
                // A missing or unknown number format id gives a null format, and getNumberFormat
                // logs a warning for an unknown id.
                Format waterLevelNumberFormat = getNumberFormat(reportSettings, waterLevelNumberFormatId);

                FloodScenarioReportXmlData data = new FloodScenarioReportXmlData(scenarioSequence.getScenario(j).getId(), waterLevelNumberFormat);

                // Both variables are checked before either is stored, so a scenario is never half
                // filled when the second variable is missing.
                if (floodClassTimeSeriesVariable != null)
                {
                    if (!timeSeries.containsKey(floodClassTimeSeriesVariable))
                        throw new WorkflowPluginException("Flood Scenario floodClassTimeSeries variable not defined: " + floodClassTimeSeriesVariable);
                }
                if (heightTimeSeriesVariable != null)
                {
                    if (!timeSeries.containsKey(heightTimeSeriesVariable))
                        throw new WorkflowPluginException("Flood Scenario heightTimeSeriesVariable variable not defined: " + heightTimeSeriesVariable);
                }

                // Either series may be left out of the configuration. The matching setter is then
                // skipped and the data object keeps its default.
                if (floodClassTimeSeriesVariable != null)
                    data.setFloodClassTimeSeriesArrays(timeSeries.get(floodClassTimeSeriesVariable));
                if (heightTimeSeriesVariable != null)
                    data.setHeightTimeSeriesArrays(timeSeries.get(heightTimeSeriesVariable));

                xmlData.add(data);
            }
        }
        // Every scenario is written to one file with the configured name, and the callback
        // captures the lists and settings built above.
        writeReportFile(store, runDescriptor, saveDirectly, destinationDirectory, zipOutputStream, relativeDestinationDirectory, fileName, ".xml",
            (outputFile) -> FloodScenarioReport.createFloodScenarioReportXml(regionLocations, runDescriptor, timeZone, outputFile, xmlData, templateText, floodScenarioLocationAttributes, backgroundMap, catchmentViewportAttributes, timeStepsAggregation, timeStepsInForecast, catchmentSortingAttributeDef));
    }

    /**
     * Returns AttributeDef.NONE when no sorting attribute is configured, so callers never receive
     * null. An id that is configured but not defined in attributeDefs throws a configuration
     * error.
     */
    private static AttributeDef getCatchmentSortingAttributeDef(AttributeDefs attributeDefs, ReportComplexType reportComplexType) throws Exception
    {
        final String catchmentSortingAttributeId = reportComplexType.getFloodScenarioXml().getCatchmentSortingAttributeId();
        if (catchmentSortingAttributeId == null)
            return AttributeDef.NONE;

        AttributeDef catchmentSortingAttributeDef = attributeDefs.get(catchmentSortingAttributeId);
        if (catchmentSortingAttributeDef == null)
            throw new Exception("Config.Error: catchmentSortingAttributeId " + catchmentSortingAttributeId + " does not exist");
        return catchmentSortingAttributeDef;
    }

    static void generateHyFSModelReportXml(RegionLocations regionLocations, DataStore store, TaskRunDescriptor runDescriptor, TimeZone timeZone, boolean saveDirectly, ReportComplexType reportComplexType, File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String relativeDestinationDirectory, Map<String, TimeSeriesArrays> timeSeries, String binariesDirectory) throws Exception
    {
        // A report without a forecastModelResultsXml element produces nothing here.
        if (reportComplexType.getForecastModelResultsXml() == null)
            return;

        HyFSModelReportComplexType hyFSModelReportComplexType = reportComplexType.getForecastModelResultsXml();
        final String xmlTemplateId = hyFSModelReportComplexType.getModelResultXmlTemplate();
        // Missing template ids throw from getTemplateText before any time series is read.
        final String templateText = getTemplateText(runDescriptor, reportSettings, binariesDirectory, xmlTemplateId);

        final TimeSeriesArrays observedArrays;
        final TimeSeriesArrays observedFloodClassArrays;
        final TimeSeriesArrays predictedArrays;
        final TimeSeriesArrays predictedFloodClassArrays;
        final TimeSeriesArrays maxPredictedArrays;
        final TimeSeriesArrays maxPredictedFloodClassArrays;

        final String predictedTimeSeriesVariable = hyFSModelReportComplexType.getForecastTimeSeries().getContent();
        String waterLevelNumberFormatId = hyFSModelReportComplexType.getForecastTimeSeries().getNumberFormatId();
        final String predictedFloodClassTimeSeriesVariable = hyFSModelReportComplexType.getForecastFloodClassTimeSeries();
        Format predictedNumberFormat = getNumberFormat(reportSettings, waterLevelNumberFormatId);

        // Validates the forecast pair before lookup. Either variable may be null, and it is then
        // skipped and its arrays stay null.
        checkTimeSeriesPresence(timeSeries, predictedTimeSeriesVariable, predictedFloodClassTimeSeriesVariable,
            "HyFS model report forecastFloodClassTimeSeries variable not defined: ",
            "HyFS model report forecastTimeSeriesVariable variable not defined: ");
        // Locals are final and assigned through if/else so that each of the six arrays is set
        // exactly once, whether to a series or to null.
        if (predictedFloodClassTimeSeriesVariable != null)
            predictedFloodClassArrays = timeSeries.get(predictedFloodClassTimeSeriesVariable);
        else
            predictedFloodClassArrays = null;
        if (predictedTimeSeriesVariable != null)
            predictedArrays = timeSeries.get(predictedTimeSeriesVariable);
        else
            predictedArrays = null;

        final String observedTimeSeriesVariable = hyFSModelReportComplexType.getObservedTimeSeries().getContent();
        String observedNumberFormatId = hyFSModelReportComplexType.getObservedTimeSeries().getNumberFormatId();
        final String observedFloodClassTimeSeriesVariable = hyFSModelReportComplexType.getObservedFloodClassTimeSeries();
        Format observedNumberFormat = getNumberFormat(reportSettings, observedNumberFormatId);

        checkTimeSeriesPresence(timeSeries, observedTimeSeriesVariable, observedFloodClassTimeSeriesVariable,
            "HyFS model report observedFloodClassTimeSeries variable not defined: ",
            "HyFS model report observedTimeSeriesVariable variable not defined: ");
        if (observedTimeSeriesVariable != null)
            observedArrays = timeSeries.get(observedTimeSeriesVariable);
        else
            observedArrays = null;
        if (observedFloodClassTimeSeriesVariable != null)
            observedFloodClassArrays = timeSeries.get(observedFloodClassTimeSeriesVariable);
        else
            observedFloodClassArrays = null;

        final String maxPredictedTimeSeriesVariable = hyFSModelReportComplexType.getMaxForecastTimeSeries().getContent();
        String maxPredictedNumberFormatId = hyFSModelReportComplexType.getMaxForecastTimeSeries().getNumberFormatId();
        final String maxPredictedFloodClassTimeSeriesVariable = hyFSModelReportComplexType.getMaxForecastFloodClassTimeSeries();
        Format maxPredictedNumberFormat = getNumberFormat(reportSettings, maxPredictedNumberFormatId);

        checkTimeSeriesPresence(timeSeries, maxPredictedTimeSeriesVariable, maxPredictedFloodClassTimeSeriesVariable,
            "HyFS model report maxFloodClassTimeSeries variable not defined: ",
            "HyFS model report maxTimeSeriesVariable variable not defined: ");
        if (maxPredictedFloodClassTimeSeriesVariable != null)
            maxPredictedFloodClassArrays = timeSeries.get(maxPredictedFloodClassTimeSeriesVariable);
        else
            maxPredictedFloodClassArrays = null;
        if (maxPredictedTimeSeriesVariable != null)
            maxPredictedArrays = timeSeries.get(maxPredictedTimeSeriesVariable);
        else
            maxPredictedArrays = null;

        // The builder collects the three value and flood class series pairs with their formats,
        // together with locations, the run descriptor and the aggregation settings. Any pair may
        // be null when its variables are not configured.
        HyFSModelReportData hyFSModelReportData = new HyFSModelReportData.HyFSModelReportDataBuilder().
            withObservedNumberFormat(observedNumberFormat).
            withForecastNumberFormat(predictedNumberFormat).
            withMaxNumberFormat(maxPredictedNumberFormat).
            withObservedTimeSeriesArrays(observedArrays).
            withObservedFloodClassTimeSeriesArrays(observedFloodClassArrays).
            withForecastTimeSeriesArrays(predictedArrays).
            withForecastFloodClassTimeSeriesArrays(predictedFloodClassArrays).
            withMaxForecastTimeSeriesArrays(maxPredictedArrays).
            withMaxForecastFloodClassTimeSeries(maxPredictedFloodClassArrays).
            withRegionLocations(regionLocations).withExternalLocationIdAttribute(hyFSModelReportComplexType.getExternalLocationIdAttribute()).
            withTaskRunDescriptor(runDescriptor).
            withAggregation(hyFSModelReportComplexType.getTimeStepsAggregation()).
            withAggregationStepCount(hyFSModelReportComplexType.getTimeStepsInForecast()).build();

        // The data model wraps the configuration, the run and the built data for the template
        // writer.
        HyFSReportDataModel hyFSReportDataModel = new HyFSReportDataModel(hyFSModelReportComplexType, runDescriptor, hyFSModelReportData, regionLocations);

        // The configured file name is used directly, because this report has no default name.
        writeReportFile(store, runDescriptor, saveDirectly, destinationDirectory, zipOutputStream, relativeDestinationDirectory, hyFSModelReportComplexType.getFileName(), ".xml",
            (outputFile) -> HyFSModelReport.createFHyFSModelReportXml(timeZone, outputFile, templateText, hyFSReportDataModel));

    }

    /**
     * Throws a WorkflowPluginException when a non-null variable is absent from the map. The flood
     * class variable is checked first and reported with message1, then the main series with
     * message2. Null variables are allowed and skipped.
     */
    private static void checkTimeSeriesPresence(Map<String, TimeSeriesArrays> timeSeries, String timeseriesKey,
        String floodClassVariable, String message1, String message2) throws WorkflowPluginException
    {
        if (floodClassVariable != null)
        {
            if (!timeSeries.containsKey(floodClassVariable))
                throw new WorkflowPluginException(message1 + floodClassVariable);
        }
        if (timeseriesKey != null)
        {
            if (!timeSeries.containsKey(timeseriesKey))
                throw new WorkflowPluginException(message2 + timeseriesKey);
        }
    }

    /**
     * Builds the forecast threshold crossing XML from an ensemble forecast, optional extra
     * forecast scenarios and a current level series. All of them must share the locations of the
     * first ensemble series under parameterGroupId. The method resolves flood classes, additional
     * thresholds, site figures and exceedance settings from configuration and hands them to
     * ForecastThresholdCrossingReport. Any configuration error found here throws before a file is
     * opened.
     */
    public static void generateForecastThresholdCrossingXml(DataStore store, long parameterGroupId, AttributeDefs attributeDefs, TimeSteps timeSteps, TaskRunDescriptor runDescriptor, TimeZone timeZone, boolean saveDirectly, ReportComplexType reportComplexType, File destinationDirectory, ReportSettings reportSettings, ZipOutputStream zipOutputStream, String relativeDestinationDirectory, Map<String, TimeSeriesArrays> timeSeries, String binariesDirectory) throws Exception
    {
        // Without a forecastThresholdCrossingXml element the method returns and writes nothing.
        if (reportComplexType.getForecastThresholdCrossingXml() == null)
            return;

        // parse template
        ForecastThresholdCrossingXmlComplexType forecastThresholdCrossingXmlComplexType = reportComplexType.getForecastThresholdCrossingXml();
        final String xmlTemplateId = forecastThresholdCrossingXmlComplexType.getForecastThresholdCrossingXmlTemplate();
        final String templateText = getTemplateText(runDescriptor, reportSettings, binariesDirectory, xmlTemplateId);
        String fileName = forecastThresholdCrossingXmlComplexType.getFileName();

        // getTimeSeriesArrays throws for a variable that is missing or empty, so the ensemble has
        // at least one series after this line.
        TimeSeriesArrays<FewsTimeSeriesHeader> forecastTimeSeriesArrays = getTimeSeriesArrays(timeSeries, forecastThresholdCrossingXmlComplexType.getForecastEnsembleTimeSeries(), "Forecast Threshold Crossing Xml forecastEnsembleTimeSeries");
        // A null common period means the ensemble members do not cover one shared period, and that
        // is rejected.
        if (forecastTimeSeriesArrays.getCommonPeriod() == null)
            throw new WorkflowPluginException("Config.Error: the ensemble input time series must all have the same period.");
        // Always true once getTimeSeriesArrays has returned, because it rejects empty arrays.
        assert !forecastTimeSeriesArrays.isEmpty();
        // The locations of the first ensemble member become the reference that every other input
        // is compared with.
        Locations locations = forecastTimeSeriesArrays.get(0).getHeader().getTimeSeriesSet().getLocations(parameterGroupId);

        // Scenarios are checked against the same locations and get the parameter group id through
        // the locationId parameter.
        ForecastThresholdCrossingScenario[] extraForecastScenarioTimeSeries = getForecastThresholdCrossingScenarios(reportSettings, timeSeries, forecastThresholdCrossingXmlComplexType, locations, parameterGroupId);

        TimeSeriesArrays levelTimeSeriesArrays = getTimeSeriesArrays(timeSeries, forecastThresholdCrossingXmlComplexType.getCurrentLevelTimeSeries().getContent(), "Forecast Threshold Crossing Xml currentLevelTimeSeries");
        // The current level series must cover exactly the ensemble's locations, or a configuration
        // error is thrown.
        validateLocations(levelTimeSeriesArrays, parameterGroupId, locations);
        Format levelFormat = getNumberFormat(reportSettings, forecastThresholdCrossingXmlComplexType.getCurrentLevelTimeSeries().getNumberFormatId());
        // These two attributes are optional: a null id gives AttributeDef.NONE, and an unknown id
        // throws.
        AttributeDef locationNameAttributeDef = getAttributeDef(attributeDefs, forecastThresholdCrossingXmlComplexType.getLocationNameAttribute());
        AttributeDef externalLocationIdAttributeDef = getAttributeDef(attributeDefs, forecastThresholdCrossingXmlComplexType.getExternalLocationIdAttribute());
        String defaultFloodClass = forecastThresholdCrossingXmlComplexType.getFloodClasses().getDefault();
        // Maps each threshold id to its flood class label and throws when a threshold appears
        // twice.
        Map<String, String> thresholdIdToFloodClassMap = getThresholdIdToFloodClassMap(forecastThresholdCrossingXmlComplexType);
        // Needs the flood class map so that thresholds already covered by a flood class are not
        // listed again.
        String[] additionalThresholdIds = getAdditionalThresholdIds(forecastThresholdCrossingXmlComplexType.getAdditionalThresholds(), thresholdIdToFloodClassMap);
        SiteFigure[] siteFigures = getSiteFigures(forecastThresholdCrossingXmlComplexType);
        ThresholdCrossingXmlExceedanceComplexType exceedance = forecastThresholdCrossingXmlComplexType.getExceedance();
        Format exceedanceProbabilityFormat = getNumberFormat(reportSettings, exceedance.getNumberFormatId());
        // A missing minEnsembleMembers falls back to 1, and the value is parsed as a positive
        // integer.
        int minEnsembleCount = CastorUtils.parsePositiveInt(exceedance.getMinEnsembleMembers(), 1, "minEnsembleMembers");
        String belowMinimumLabel = exceedance.getBelowMinimumLabel();
        // The earliest exceedance time step is built in GMT, not in the report time zone.
        TimeStep earliestExceedanceTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(exceedance.getEarliestExceedanceTimeStep(), timeSteps, TimeZoneUtils.GMT);
        ThresholdCrossingXmlScenariosComplexType scenariosComplexType = exceedance.getScenarios();
        // Groups the probability format, the minimum member count, the label used below that
        // minimum, the earliest time step and the scenario settings.
        ForecastThresholdCrossingExceedance forecastThresholdCrossingExceedance = new ForecastThresholdCrossingExceedance(exceedanceProbabilityFormat, minEnsembleCount, belowMinimumLabel, earliestExceedanceTimeStep, scenariosComplexType);

        // All resolved inputs are captured by the callback, so writing the file does no further
        // configuration lookups here.
        writeReportFile(store, runDescriptor, saveDirectly, destinationDirectory, zipOutputStream, relativeDestinationDirectory, fileName, ".xml",
            (outputFile) -> ForecastThresholdCrossingReport.createForecastThresholdCrossingReportXml(store, parameterGroupId, runDescriptor, timeZone, outputFile, templateText, extraForecastScenarioTimeSeries, forecastTimeSeriesArrays, levelTimeSeriesArrays, levelFormat, locationNameAttributeDef, externalLocationIdAttributeDef, defaultFloodClass, thresholdIdToFloodClassMap, additionalThresholdIds, siteFigures, forecastThresholdCrossingExceedance, locations));

    }

    /**
     * Returns the configured additional threshold ids in order, leaving out any id already mapped
     * to a flood class and any repeat. For example, flood class threshold A with additional ids A,
     * B, B, C gives [B, C], with two info messages logged.
     */
    private static String[] getAdditionalThresholdIds(AdditionalThresholdsComplexType additionalThresholds, Map<String, String> thresholdIdToFloodClassMap)
    {
        // A missing element or an empty list gives an empty array, never null.
        if (additionalThresholds == null || additionalThresholds.getThresholdIdCount() == 0)
            return Clasz.strings.emptyArray();

        int additionalThresholdCount = additionalThresholds.getThresholdIdCount();
        List<String> additionalThresholdIds = new ArrayList<>(additionalThresholdCount);
        for (int i = 0; i < additionalThresholdCount; i++)
        {
            String additionalThresholdId = additionalThresholds.getThresholdId(i);
            // Flood classes win. A threshold listed in both places is reported only through its
            // flood class.
            if (thresholdIdToFloodClassMap.get(additionalThresholdId) != null)
                log.info("Threshold " + additionalThresholdId + " configured as an additional threshold but already included in the floodClasses. Each threshold will only be reported once.");
            else if (additionalThresholdIds.contains(additionalThresholdId))
                log.info("Threshold " + additionalThresholdId + " included as an additional threshold several times. Each threshold will only be reported once.");
            else
                additionalThresholdIds.add(additionalThresholdId);
        }
        // The list was presized to the configured count, and the array is as long as the ids
        // actually kept.
        return additionalThresholdIds.toArray(new String[additionalThresholdIds.size()]);
    }

    /**
     * Converts each configured site figure into a SiteFigure with an integer viewport. Any
     * viewport value that cannot be read stops the report with an error naming the figure id.
     */
    private static SiteFigure[] getSiteFigures(ForecastThresholdCrossingXmlComplexType forecastThresholdCrossingXmlComplexType) throws ValidationException, WorkflowPluginException
    {
        int siteFigureCount = forecastThresholdCrossingXmlComplexType.getSiteFigures().getSiteFigureCount();
        SiteFigure[] siteFigures = new SiteFigure[siteFigureCount];
        for (int i = 0; i < siteFigureCount; i++)
        {
            ThresholdCrossingXmlSiteFigureComplexType siteFigureXml = forecastThresholdCrossingXmlComplexType.getSiteFigures().getSiteFigure(i);
            // Integer.MIN_VALUE is passed as the default returned on failure, so the check below
            // can tell which values failed to parse.
            int left = CastorUtils.parseInt(siteFigureXml.getViewPort().getLeft(), Integer.MIN_VALUE, "left");
            int top = CastorUtils.parseInt(siteFigureXml.getViewPort().getTop(), Integer.MIN_VALUE, "top");
            int width = CastorUtils.parseInt(siteFigureXml.getViewPort().getWidth(), Integer.MIN_VALUE, "width");
            int height = CastorUtils.parseInt(siteFigureXml.getViewPort().getHeight(), Integer.MIN_VALUE, "height");
            // A single bad coordinate or size rejects the whole figure.
            if (left == Integer.MIN_VALUE || top == Integer.MIN_VALUE || width == Integer.MIN_VALUE || height == Integer.MIN_VALUE)
                throw new WorkflowPluginException("Config.Error: Unable to interpret viewport of site figure " + siteFigureXml.getId() + " for Forecast Threshold Crossing Xml.");
            // Figures keep their configured order, because the array index matches the
            // configuration index.
            siteFigures[i] = new SiteFigure(siteFigureXml.getId(), siteFigureXml.getName(), siteFigureXml.getFileName(), siteFigureXml.getType(), siteFigureXml.getAlternativeText(), left, top, width, height);
        }
        return siteFigures;
    }

    /**
     * Builds one scenario per configured forecast time series, in configuration order. Each series
     * must exist, be non-empty, share the reference locations and have a common period. The
     * locationId parameter receives the parameter group id and is passed on to validateLocations.
     */
    private static ForecastThresholdCrossingScenario[] getForecastThresholdCrossingScenarios(ReportSettings reportSettings, Map<String, TimeSeriesArrays> timeSeries, ForecastThresholdCrossingXmlComplexType forecastThresholdCrossingXmlComplexType, Locations locations, long locationId) throws WorkflowPluginException, ValidationException
    {
        int scenarioCount = forecastThresholdCrossingXmlComplexType.getForecastScenarios().getForecastTimeSeriesCount();
        ForecastThresholdCrossingScenario[] extraForecastScenarios = new ForecastThresholdCrossingScenario[scenarioCount];
        for (int i = 0; i < scenarioCount; i++)
        {
            ForecastScenarioTimeSeriesComplexType scenarioComplexType = forecastThresholdCrossingXmlComplexType.getForecastScenarios().getForecastTimeSeries(i);
            // A missing id defaults to 1, and the id must be positive.
            int id = CastorUtils.parsePositiveInt(scenarioComplexType.getId(), 1, "forecastId");
            String name = scenarioComplexType.getName();
            TimeSeriesArrays<FewsTimeSeriesHeader> extraForecastTimeSeries = getTimeSeriesArrays(timeSeries, scenarioComplexType.getContent(), "Forecast Threshold Crossing Xml forecastTimeSeries");
            // Locations are checked before the common period, so a series that fails both checks
            // is reported for its locations.
            validateLocations(extraForecastTimeSeries, locationId, locations);
            // The name is included in the error so that it points to the failing scenario.
            if (extraForecastTimeSeries.getCommonPeriod() == null)
                throw new WorkflowPluginException("Config.Error: the input time series arrays for forecast scenario " + name + " do not have the same period.");
            Format forecastTimeSeriesLevelFormat = getNumberFormat(reportSettings, scenarioComplexType.getNumberFormatId());
            extraForecastScenarios[i] = new ForecastThresholdCrossingScenario(id, name, extraForecastTimeSeries, forecastTimeSeriesLevelFormat);
        }
        return extraForecastScenarios;
    }

    /**
     * Compares the locations of the first series in the given arrays with the reference locations
     * and throws when they differ. Only the first series is inspected.
     */
    private static void validateLocations(TimeSeriesArrays<FewsTimeSeriesHeader> forecastTimeSeriesArrays, long locationId, Locations locations) throws WorkflowPluginException
    {
        Locations forecastLocations = forecastTimeSeriesArrays.get(0).getHeader().getTimeSeriesSet().getLocations(locationId);
        if (!forecastLocations.equals(locations))
            throw new WorkflowPluginException("Config.Error: all input time series must be defined for the same locations.");
    }

    /**
     * Returns AttributeDef.NONE for a null id, so callers always receive a definition object. An
     * id that is not found throws a configuration error.
     */
    private static AttributeDef getAttributeDef(AttributeDefs attributeDefs, String floodClassLevelAttributeId) throws WorkflowPluginException
    {
        if (floodClassLevelAttributeId == null)
            return AttributeDef.NONE;
        AttributeDef attributeDef = attributeDefs.get(floodClassLevelAttributeId);
        if (attributeDef == null)
            throw new WorkflowPluginException("Config.Error: no attribute with id " + floodClassLevelAttributeId + " found.");
        return attributeDef;
    }

    /**
     * Builds a map from threshold id to flood class label. A threshold id that repeats throws a
     * configuration error. The check relies on put returning the previous value, so a repeat with
     * the same label is rejected too.
     */
    private static Map<String, String> getThresholdIdToFloodClassMap(ForecastThresholdCrossingXmlComplexType forecastThresholdCrossingXmlComplexType) throws WorkflowPluginException
    {
        int floodClassCount = forecastThresholdCrossingXmlComplexType.getFloodClasses().getFloodClassCount();
        Map<String, String> thresholdIdToFloodClassMap = new HashMap<>();
        for (int i = 0; i < floodClassCount; i++)
        {
            FloodClassComplexType floodClassComplexType = forecastThresholdCrossingXmlComplexType.getFloodClasses().getFloodClass(i);
            String thresholdId = floodClassComplexType.getThresholdId();
            String floodClass = floodClassComplexType.getContent();
            // put returns the label replaced by this call, which is non-null when the same
            // threshold was already mapped.
            String existingValue = thresholdIdToFloodClassMap.put(thresholdId, floodClass);
            if (existingValue != null)
                throw new WorkflowPluginException("Config.Error: Attempting to define two different flood classes for the same threshold " + thresholdId + ": " + existingValue + " and " + floodClass + ".");
        }
        return thresholdIdToFloodClassMap;
    }

    /**
     * Looks up a named input and guarantees a non-empty result. A missing variable and an empty
     * set give different messages, and both include exceptionDescription.
     */
    private static TimeSeriesArrays<FewsTimeSeriesHeader> getTimeSeriesArrays(Map<String, TimeSeriesArrays> allTimeSeries, String input, String exceptionDescription) throws WorkflowPluginException
    {
        TimeSeriesArrays timeSeries = allTimeSeries.get(input);
        if (timeSeries == null)
            throw new WorkflowPluginException("Config.Error: " + exceptionDescription + " variable not defined: " + input);
        // The empty check is what makes the later get(0) calls on these arrays safe from index
        // errors.
        if (timeSeries.isEmpty())
            throw new WorkflowPluginException("Config.Error: No time series found for input variable " + input + ", " + exceptionDescription + " time series set is not allowed to be empty.");
        return timeSeries;
    }

    /**
     * Returns null for a null id. For an unknown id it logs a warning and returns null instead of
     * throwing, so reports go on without a format.
     */
    private static Format getNumberFormat(ReportSettings reportSettings, String input) throws WorkflowPluginException
    {
        if (input == null)
            return null;

        Format numberFormat = reportSettings.getNumberFormat(input);
        if (numberFormat == null)
            log.warn("No number format configured with id '" + input + "'.");
        return numberFormat;
    }

    /**
     * Runs callback against a file and decides where the result ends up. With saveDirectly the
     * file is created in destinationDirectory under its final name. Otherwise a temporary file
     * with extension ext is written and copied into zipOutputStream at
     * relativeDestinationDirectory/destinationFileName, then deleted. Only an IOException from the
     * callback is caught and logged; any other exception propagates.
     */
    private static void writeReportFile(DataStore store, TaskRunDescriptor runDescriptor, boolean saveDirectly, File destinationDirectory, ZipOutputStream zipOutputStream, String relativeDestinationDirectory, String destinationFileName, String ext, Consumer<File, Exception> callback) throws Exception
    {
        if (saveDirectly)
        {
            File destinationFile = new File(destinationDirectory, destinationFileName);
            try
            {
                // An IOException is logged with the target file and is not rethrown, so the
                // calling loop moves on to the next file.
                callback.accept(destinationFile);
            }
            catch (IOException ioException)
            {
                log.error("Can not create " + destinationFile, ioException);
            }
        }
        else
        {
            // The temporary file prefix comes from the forecasting shell group and id, or "none"
            // when the run has none.
            File tempAnimatedGif = File.createTempFile(getFssGroupFssID(runDescriptor, store), ext);
            try
            {
                try
                {
                    // An IOException here is logged, and the copy below still runs after it.
                    callback.accept(tempAnimatedGif);
                }
                catch (IOException ioException)
                {
                    log.error("Can not create " + tempAnimatedGif, ioException);
                }
                // The zip entry path joins the relative directory and the final name with "/", and
                // the copy uses a 1024-byte buffer.
                ZipUtils.copy(tempAnimatedGif, relativeDestinationDirectory + "/" + destinationFileName, zipOutputStream, new byte[1024]);
            }
            finally
            {
                // The finally block deletes the temporary file even when the callback or the copy
                // throws.
                tempAnimatedGif.delete();
            }
        }
    }

    /**
     * Looks up the template by id among the run's active report template files and expands it with
     * a '$' Template over reportSettings. It returns the expanded text for a report writer to use.
     * An unknown id throws a WorkflowPluginException.
     */
    private static String getTemplateText(TaskRunDescriptor runDescriptor, ReportSettings reportSettings, String binariesDirectory, String xmlTemplateId) throws Exception
    {
        Map<String, ConfigFile> activeReportTemplateFileMap = runDescriptor.getRunTime().getActiveConfigFiles().getActiveReportTemplateFiles();
        ConfigFile xmlTemplate = activeReportTemplateFileMap.get(xmlTemplateId);
        if (xmlTemplate == null)
        {
            throw new WorkflowPluginException("XML template file missing: " + xmlTemplateId);
        }
        String text = xmlTemplate.getText();
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
        {
            // A null output file makes the Template write to the stream passed to
            // parseOutputstream instead of to disk.
            Template template = new Template(text, null, binariesDirectory, reportSettings, '$');
            template.parseOutputstream(outputStream);
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            return outputStream.toString();
        }
    }

    /**
     * Fetches log entries whose event code contains eventCode, sorted by event time. Entries are
     * then filtered to period unless period is null or Period.ANY_TIME. A failed lookup is logged
     * and returns an empty array instead of throwing.
     */
    public static LogEntry[] getLogEntries(String eventCode, Period period)
    {
        LogEntry[] entries = null;
        try
        {
            // The query matches event codes that contain the given text, not only exact codes.
            LogEntriesTableSql logEntriesTableSql = new LogEntriesTableSql.Builder().logType(5).eventCodeContains(eventCode).build();
            LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            // This assert only runs when assertions are enabled. Otherwise a missing appender
            // throws a NullPointerException on the next line, which the catch below turns into an
            // empty result.
            assert (appender != null);
            entries = appender.getLogTable().getLogEntries(logEntriesTableSql);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            return LogEntry.clasz.emptyArray();
        }
        // An empty result is returned before sorting or filtering.
        if (entries.length < 1)
        {
            if (log.isDebugEnabled())
                log.debug("No message found in LogEntries for eventCode " + eventCode);
            return entries;
        }
        // Sorting first keeps the filtered result in event time order as well.
        LogEntry.sort(entries, true, LogEntryColumn.EVENT_TIME);
        // Identity comparison with ANY_TIME treats only that shared instance as unbounded; any
        // other period is filtered.
        if (period == null || period == Period.ANY_TIME)
        {
            return entries;
        }
        else
            return getLastMessageWithEventTimeInPeriod(entries, period);
    }

    /**
     * Keeps each entry whose event time lies in period, in input order, and returns an empty array
     * when none match.
     */
    private static LogEntry[] getLastMessageWithEventTimeInPeriod(LogEntry[] logEntries, Period period)
    {
        List<LogEntry> result = new ArrayList<>(logEntries.length);
        for (LogEntry entry : logEntries)
        {
            if (period.contains(entry.getEventTime()))
                result.add(entry);
        }
        return result.toArray(new LogEntry[result.size()]);
    }

    /**
     * Returns the forecasting shell id of the run as a number, or -1 when there is none or the id
     * is "none". Text that does not parse as a long throws.
     */
    private static long getFssId(TaskRunDescriptor runDescriptor) throws Exception
    {
        String fssIdText = runDescriptor.getRunTime().getForecastingShellId();
        // -1 is used as the "no shell" result, and getFssGroupFssID tests for it.
        if (fssIdText == null || fssIdText.equals("none"))
            return -1L;
        long fssId = TextUtils.tryParseLong(fssIdText, -1L);
        // tryParseLong returns -1 on failure, so "12" gives 12 and "abc" throws here.
        if (fssId == -1L)
            throw new Exception(runDescriptor + ": invalid fssId '" + fssIdText + "', cannot create temporary file with fssGroup+fssId as prefix");
        return fssId;
    }

    /**
     * Builds a text prefix naming the run's forecasting shell: "none" without a shell, the group
     * name followed by the id when the group is found (group "North" with id 12 gives "North12"),
     * and "UnknownFssGroup for 12" otherwise. Three table lookups through the store's data source
     * resolve the master controller, its shell groups and the shell.
     */
    static String getFssGroupFssID(TaskRunDescriptor runDescriptor, DataStore store) throws Exception
    {
        final long fssId = getFssId(runDescriptor);
        if (fssId == -1)
            return "none";
        // Reading the shell needs the master controller and its groups, so these lookups must run
        // in this order.
        McDescriptor mcDescriptor = (new MasterControllersTable(store.getDataSource())).get(runDescriptor.getMasterControllerId());
        FssGroups fssGroups = new FssGroupsTable(store.getDataSource()).getFssGroups(mcDescriptor);
        FssDescriptor fss = (new ForecastingShellsTable(store.getDataSource())).read(fssGroups.getMc().getId(), fssId, fssGroups, LongConsumer.NULL);
        // Both a missing shell and a shell without a group fall back to the "UnknownFssGroup" text
        // instead of throwing.
        if (fss != null && fss.getGroup() != null)
            return fss.getGroup().getName() + fssId;
        else
            return "UnknownFssGroup for " + fssId;
    }

}
