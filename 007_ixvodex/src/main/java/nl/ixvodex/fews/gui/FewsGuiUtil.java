/*
 * Collects static helpers for the FEWS desktop GUI: an interactive time series export driven by a
 * save dialog, lazy display of a help PDF or help web page, acknowledgement icons, lookup of
 * display config files, an OC/MC version check, a database size warning, and file backup, copy and
 * snapshot freshness checks. The export path calls getFileChooser, fillFilterCollections,
 * getSerializers and setLastUsedFileFilter in that order to build a filter list, a reliable-filter
 * list and a filter-to-serializer map, then builds content for the chosen filter and writes it.
 * The help methods share the static helpFile, helpUri and help fields: initHelpFile or the setters
 * fill the first two, and the PdfViewer is created on first use. User settings carry the last
 * export directory and format from one export to the next.
 */
package nl.ixvodex.fews.gui;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import nl.ixvodex.archive.util.metadata.ArchiveMetaDataReader;
import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.SystemMonitorDisplayComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeUtils;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.FlagSourceColumnUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.dataExport.DinoTufTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.GINTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.GeneralCsvTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.IbeverTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.KwaliteitsCsvSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.UvfTimeSeriesSerializer;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.libx.pdf.PdfViewer;
import nl.ixvodex.timeseriesserializers.CsvDutchTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvDutchWithQualityAndCommentsTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvDutchWithQualityTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvWithQualityAndCommentsTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvWithQualityTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.MenyanthesTimeSeriesSerializer;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LeftAndRightIcons;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesContentDelay;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings({"AutoUnboxing", "AutoBoxing", "UtilityClass"})
public final class FewsGuiUtil {
    private static final Logger log = LogManager.getLogger();

    // Shown by checkMcVersionMatch when no OC version is given, and by getVersionWarningMessage
    // when the OC version string holds no version fragment.
    public static final String UNKNOWN_VERSION_MESSAGE = "It was not possible to determine the version of the MC, this might cause errors.";
    // Returned by getVersionWarningMessage when the OC version fragment is the all-zero value
    // "0000.00".
    public static final String MC_NOT_STARTED_MESSAGE = "Could not determine MC version because it did not start yet. A version mismatch between OC and MC can cause errors, please contact the FEWS administrator.";

    // Created lazily by initHelp from helpFile on the first help request and reused after that;
    // stays null while no PDF help file is set, so each request retries initHelp.
    private static PdfViewer help = null;
    // Filled by initHelpFile or setHelpFile; initHelp opens it only when its extension is pdf.
    private static File helpFile = null;
    // When set, help requests open this URI in the desktop browser and the PDF viewer is not used.
    private static URI helpUri = null;

    // User settings subject under which both the last export directory and the last export format
    // description are stored.
    private static final String SELECTED_EXPORT_DIRECTORY_SUBJECT = "Export";
    private static final String SELECTED_EXPORT_DIRECTORY_VARIABLE = "LastUsedExportDir";
    private static final String SELECTED_EXPORT_TYPE = "LastUsedExportType";

    // Four digits, a dot, two digits; find on "abc1234.56x" yields "1234.56". Used by
    // getArchiveVersion, checkMcVersionMatch and getVersionWarningMessage through the compiled
    // pattern below.
    private static final String VERSION_PATTERN = "[0-9]{4}\\.[0-9]{2}";

    private static final Pattern pattern = Pattern.compile(VERSION_PATTERN);

    // Picks the help file in this order: a root config file with a pdf extension, then one with a
    // chm extension, then help/Help.chm under the region dir when it exists. The result, which may
    // be null, replaces helpFile; any exception is only logged and leaves helpFile as it was.
    public static void initHelpFile() {
        checkForObsoleteChmHelpFile();
        try {
            File helpFile = FewsInstance.getRootConfigFile(".pdf");
            if (helpFile == null) helpFile = FewsInstance.getRootConfigFile(".chm");
            if (helpFile == null) {
                helpFile = new File(FewsInstance.getRegionDir(), "help/Help.chm");
                if (!helpFile.exists())
                    helpFile = null;
            }
            FewsGuiUtil.helpFile = helpFile;
        } catch (RuntimeException e) {
            log.error("Error: " + ExceptionUtils.getMessage(e), e);
        } catch (Exception e) {
            log.error("Config.Error: " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Logs a config error if a chm help file is found
     */
    private static void checkForObsoleteChmHelpFile() {
        // Looks at the chm root config file, or else help/Help.chm in the region dir, and only
        // logs when one exists; every exception is swallowed so this check cannot stop
        // initHelpFile.
        try {
            File hmtlHelpFile = FewsInstance.getRootConfigFile(".chm");
            if (hmtlHelpFile == null)
                hmtlHelpFile = new File(FewsInstance.getRegionDir(), "help/Help.chm");
            if (!hmtlHelpFile.exists()) return;
            log.error("Config.Error: chm help file not supported since 2016.01. Use pdf help file instead\n" + hmtlHelpFile);
        } catch (Exception e) {
        }
    }

    // Asks the user for a target file and format, builds time series content for that format from
    // the arrays and writes it with the matching serializer. When reliableOnly is true, only the
    // reliable filters are offered. Early exits (cancel, no file, no serializer, invalid idMap)
    // return without writing or saving settings; a failed write is shown in a dialog but the
    // directory and format are still saved.
    public static void exportTimeSeriesFromGui(
            final Container parent, Config config, RegionConfig regionConfig, final TimeSeriesArrays arrays,
            final boolean reliableOnly, boolean exportFlags, FlagSourceColumn sourceColumn, InteractiveExportFormats exportFormats) throws DataStoreException {
        Arguments.require.notNull(sourceColumn);

        // Built-in filters must be filled before getSerializers runs, because
        // isValidInteractiveExportType checks configured types against the built-in serializer
        // map, and both lists must be complete before setLastUsedFileFilter hands them to the
        // chooser.
        final JFileChooser fc = getFileChooser();
        final ArrayList<SimpleFileFilter> filters = new ArrayList<>();
        ArrayList<SimpleFileFilter> reliableFilters = new ArrayList<>();
        HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> serializersToUse = new HashMap<>();
        SimpleFileFilter piXsmFilter = new SimpleFileFilter(new String[]{"xml"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.PI_XML), InteractiveExportFormats.ExportType.PI_XML.name());
        fillFilterCollections(filters, reliableFilters, serializersToUse, piXsmFilter);
        getSerializers(filters, reliableFilters, exportFormats, serializersToUse);
        setLastUsedFileFilter(reliableOnly, fc, filters, reliableFilters, piXsmFilter);

        final int option = fc.showSaveDialog(parent);
        // Read right after the dialog closes so the directory the user browsed to can be saved at
        // the end.
        File exportDir = fc.getCurrentDirectory();
        // Cancel chosen.
        if (option == JFileChooser.CANCEL_OPTION) return;

        // Get the export file
        File outFile = fc.getSelectedFile();
        // Only CANCEL_OPTION returns above; other outcomes such as an error result reach here and
        // stop when no file was selected.
        if (outFile == null) return;

        // Get time zone and file format.
        TimeZone timeZone = TimeZoneUtils.getTimeZone(TimeZone.getDefault().getRawOffset());
        // The cast holds because getFileChooser removes the chooser's own filters and only
        // SimpleFileFilters are added afterwards.
        SimpleFileFilter selectedFilter = (SimpleFileFilter) fc.getFileFilter();
        // Appends the filter's first extension when the name does not match it; "results" with a
        // CSV filter becomes "results.csv".
        if (!selectedFilter.accept(outFile))
            outFile = new File(outFile.getPath() + "." + selectedFilter.getExtension(0));

        // The two HYMOS filters have no serializer in the map, so choosing one ends here with the
        // "Can not find serializer" dialog.
        Serializer<TimeSeriesContent> timeSeriesContentSerializer = serializersToUse.get(selectedFilter);
        if (timeSeriesContentSerializer == null) {
            String errorMessage = "Can not find serializer for export " + selectedFilter.getDescription();
            JOptionPane.showMessageDialog(parent, "Export was not started because:" + errorMessage);
            return;
        }
        TimeSeriesContent content = null;
        // Looked up by the filter description: built-in filters carry the description from
        // getExportTypeDescription, configured ones carry the format name. A null result takes the
        // plain content branch below, without flag, unit or id conversions.
        InteractiveExportFormat selectedFormat = exportFormats.getInteractiveExportFormat(selectedFilter.getDescription());
        FewsCalendar calendar = new FewsCalendar(TimeZone.getDefault());
        // Delay taken from a calendar in the default zone; both branches wrap their content in
        // TimeSeriesContentDelay with this offset.
        long systemTimeOffset = calendar.getTimeDelayMillis();
        if (selectedFormat != null) {
            FlagConversions flagConversions = config.getDefaultFlagConversions(selectedFormat.getFlagConversionsId());
            UnitConversions unitConversions = config.getDefaultUnitConversions(selectedFormat.getUnitConversionsId());
            IdMap idMapCfg = config.unmarshalIdMap(regionConfig, selectedFormat.getIdMapId(), FewsInstance.getEnvironment().getSystemTime());
            // The conversions above are not checked, but an unknown idMap id stops the export
            // before any view is created.
            if (idMapCfg == null) {
                String errorMessage = selectedFormat.getIdMapId() + " is not a valid idMap id";
                JOptionPane.showMessageDialog(parent, "Export was not started because:" + errorMessage);
                return;
            }

            final TimeSeriesView timeSeriesView = FewsInstance.getDataStore().createTimeSeriesView(regionConfig, FewsInstance.getEnvironment().getSystemTime());
            FewsTimeSeriesHeaders headers = FewsTimeSeriesHeaders.getHeaders(arrays);
            // Headers are sorted so series are written in comparator order rather than in array
            // order.
            headers.sort(FewsTimeSeriesHeader::comparator);

            AttributeDef[] headerAttributeDefs = AttributeUtils.getHeaderAttributeDefs(regionConfig.getAttributeDefs(), selectedFormat.getTimeSeriesTableMetadata());
            final Map<AttributeDef, String> attributeDefMap = selectedFormat.getAttributeDefMap();
            // Adds each header attribute def of the region, as selected by the format's table
            // metadata, to the map the format returns, keyed to its own id.
            for (int i = 0; i < headerAttributeDefs.length; i++) {
                AttributeDef headerAttributeDef = headerAttributeDefs[i];
                attributeDefMap.put(headerAttributeDef, headerAttributeDef.getId());
            }

            // The inverted exportFlags value is passed on, as it is to SimpleTimeSeriesContent in
            // the other branch.
            content = new TimeSeriesExportContent(timeSeriesView, headers, timeZone, flagConversions, unitConversions, idMapCfg,
                    selectedFormat.getMissingValue(), selectedFormat.getMissingValueText(), false, selectedFormat.isConvertValuesToEnumerationLabels(),
                    !exportFlags, attributeDefMap, sourceColumn, false);
            content = new TimeSeriesContentDelay(content, systemTimeOffset);
        } else {
            // Plain content straight from the arrays; custom flag sources and flag source column
            // ids and storage keys are copied only when the region config has flag source columns.
            SimpleTimeSeriesContent simpleContent = new SimpleTimeSeriesContent(arrays, !exportFlags);
            if (regionConfig.getFlagSourceColumns() != null) {
                simpleContent.setCustomFlagSources(FlagSourceColumnUtils.getCustomFlagSourceIds(regionConfig.getCustomFlagSources()));
                simpleContent.setFlagSourceColumnIds(FlagSourceColumnUtils.getFlagSourceColumnIds(regionConfig.getFlagSourceColumns()));
                simpleContent.setFlagSourceColumnStorageKeys(FlagSourceColumnUtils.getFlagSourceColumnStorageKeys(regionConfig.getFlagSourceColumns()));
            }
            simpleContent.setDefaultTimeZone(timeZone);
            content = new TimeSeriesContentDelay(simpleContent, systemTimeOffset);
        }
        //serialize
        try {
            // Any exception from writing is reported in a dialog and not rethrown, so the settings
            // below are still saved.
            FileUtils.write(outFile, content, timeSeriesContentSerializer);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parent, ExceptionUtils.getMessage(e));
        }

        // Read back by getFileChooser and setLastUsedFileFilter on the next export.
        UserSettings.setString(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_DIRECTORY_VARIABLE, exportDir.getPath());
        UserSettings.setString(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_TYPE, selectedFilter.getDescription());
    }

    // Adds the filters in list order, only those in reliableFilters when reliableOnly is true, and
    // selects the one whose description equals the saved export type. When nothing is saved, or
    // the saved format is not among the offered filters, PI XML stays selected; it is in the
    // reliable list, so it is offered in both modes.
    private static void setLastUsedFileFilter(boolean reliableOnly, JFileChooser fc, ArrayList<SimpleFileFilter> filters, ArrayList<SimpleFileFilter> reliableFilters, SimpleFileFilter piXsmFilter) {
        SimpleFileFilter lastUsedFilter = piXsmFilter;
        String lastUsedFileTypeFromUserSettings = getLastSelectedExportTypeFromUserSettings(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_TYPE);
        for (SimpleFileFilter simpleFileFilter : filters) {
            if (!reliableOnly || reliableFilters.contains(simpleFileFilter)) {
                fc.addChoosableFileFilter(simpleFileFilter);
                if (lastUsedFileTypeFromUserSettings.equals(simpleFileFilter.getDescription()))
                    lastUsedFilter = simpleFileFilter;
            }
        }
        fc.setFileFilter(lastUsedFilter);
    }

    // Starts in the last saved export directory; when none is saved the null directory makes Swing
    // use its default directory. All choosable filters, including the accept-all one, are removed
    // so callers decide exactly which formats are offered.
    public static JFileChooser getFileChooser() {
        JFileChooser fc = new JFileChooser();
        File lastUsedDir = getLastSelectedDirFromUserSettings(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_DIRECTORY_VARIABLE);
        fc.setCurrentDirectory(lastUsedDir);
        FileFilter[] fileFilters = fc.getChoosableFileFilters();
        for (FileFilter fileFilter : fileFilters) {
            fc.removeChoosableFileFilter(fileFilter);
        }
        return fc;
    }

    // Fills the built-in formats: fifteen filters, five of them also marked reliable, and thirteen
    // serializers, since the two HYMOS filters get none. The PI XML filter is created by the
    // caller so setLastUsedFileFilter can fall back to it.
    private static void fillFilterCollections(ArrayList<SimpleFileFilter> filters, ArrayList<SimpleFileFilter> reliableSimpleFileFilters, HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> serializersToUse, SimpleFileFilter piXsmFilter) {

        SimpleFileFilter sgmXmlFilter = new SimpleFileFilter(new String[]{"xml"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.GIN_XML), InteractiveExportFormats.ExportType.GIN_XML.name());
        SimpleFileFilter csvFilter = new SimpleFileFilter(new String[]{"csv"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV), InteractiveExportFormats.ExportType.CSV.name());
        SimpleFileFilter csvDutchFilter = new SimpleFileFilter(new String[]{"csv"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_DUTCH), InteractiveExportFormats.ExportType.CSV_DUTCH.name());
        SimpleFileFilter csvWithQualityFilter = new SimpleFileFilter(new String[]{"csv"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_WITH_QUALITY), InteractiveExportFormats.ExportType.CSV_WITH_QUALITY.name());
        SimpleFileFilter csvDutchWithQualityFilter = new SimpleFileFilter(new String[]{"csv"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY), InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY.name());
        SimpleFileFilter csvWithQualityCommentsFilter = new SimpleFileFilter(new String[]{"csv"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_WITH_QUALITY_COMMENTS), InteractiveExportFormats.ExportType.CSV_WITH_QUALITY_COMMENTS.name());
        SimpleFileFilter csvDutchWithQualityCommentsFilter = new SimpleFileFilter(new String[]{"csv"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY_COMMENTS), InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY_COMMENTS.name());
        SimpleFileFilter ibeverFilter = new SimpleFileFilter(new String[]{"csv"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.IBEVER), InteractiveExportFormats.ExportType.IBEVER.name());
        SimpleFileFilter kwaliteitsCsvFilter = new SimpleFileFilter(new String[]{"csv"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_KWALITEIT), InteractiveExportFormats.ExportType.CSV_KWALITEIT.name());
        SimpleFileFilter hymos450 = new SimpleFileFilter(new String[]{"mdb"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.HYMOS_450), InteractiveExportFormats.ExportType.HYMOS_450.name());
        SimpleFileFilter hymos403FileFilter = new SimpleFileFilter(new String[]{"mdb"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.HYMOS_403), InteractiveExportFormats.ExportType.HYMOS_403.name());
        SimpleFileFilter menyanthesFilter = new SimpleFileFilter(new String[]{"csv"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.MENYANTHES), InteractiveExportFormats.ExportType.MENYANTHES.name());
        SimpleFileFilter uvfFileFilter = new SimpleFileFilter(new String[]{"uvf"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.UNIVERSAL_VARIABLES_FORMAT), InteractiveExportFormats.ExportType.UNIVERSAL_VARIABLES_FORMAT.name());
        SimpleFileFilter dinoTufFileFilter = new SimpleFileFilter(new String[]{"tuf"}, InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.DINO_TUF), InteractiveExportFormats.ExportType.DINO_TUF.name());

        filters.add(piXsmFilter);
        filters.add(sgmXmlFilter);
        filters.add(csvFilter);
        filters.add(csvDutchFilter);
        filters.add(csvWithQualityFilter);
        filters.add(csvDutchWithQualityFilter);
        filters.add(csvWithQualityCommentsFilter);
        filters.add(csvDutchWithQualityCommentsFilter);
        filters.add(ibeverFilter);
        filters.add(kwaliteitsCsvFilter);
        filters.add(hymos450);
        filters.add(hymos403FileFilter);
        filters.add(menyanthesFilter);
        filters.add(uvfFileFilter);
        filters.add(dinoTufFileFilter);

        reliableSimpleFileFilters.add(csvWithQualityFilter);
        reliableSimpleFileFilters.add(csvDutchWithQualityFilter);
        reliableSimpleFileFilters.add(csvWithQualityCommentsFilter);
        reliableSimpleFileFilters.add(csvDutchWithQualityCommentsFilter);
        reliableSimpleFileFilters.add(piXsmFilter);

        // PI XML export is fixed to this PI version.
        serializersToUse.put(piXsmFilter, new PiTimeSeriesSerializer(PiVersion.VERSION_1_23));
        serializersToUse.put(sgmXmlFilter, new GINTimeSeriesSerializer());
        serializersToUse.put(csvFilter, new CsvTimeSeriesSerializer());
        serializersToUse.put(csvDutchFilter, new CsvDutchTimeSeriesSerializer());
        serializersToUse.put(csvWithQualityFilter, new CsvWithQualityTimeSeriesSerializer());
        serializersToUse.put(csvDutchWithQualityFilter, new CsvDutchWithQualityTimeSeriesSerializer());
        serializersToUse.put(csvWithQualityCommentsFilter, new CsvWithQualityAndCommentsTimeSeriesSerializer());
        serializersToUse.put(csvDutchWithQualityCommentsFilter, new CsvDutchWithQualityAndCommentsTimeSeriesSerializer());
        serializersToUse.put(ibeverFilter, new IbeverTimeSeriesSerializer());
        serializersToUse.put(kwaliteitsCsvFilter, new KwaliteitsCsvSerializer());
        serializersToUse.put(menyanthesFilter, new MenyanthesTimeSeriesSerializer());
        serializersToUse.put(uvfFileFilter, new UvfTimeSeriesSerializer());
        serializersToUse.put(dinoTufFileFilter, new DinoTufTimeSeriesSerializer());
    }

    // Adds one filter and serializer per configured interactive export format, appended after the
    // built-ins so they show after them in the chooser. A format with type "generalCsv" gets a
    // GeneralCsvTimeSeriesSerializer and a csv filter named after the format; any other type adds
    // nothing and is only checked against the built-in types, logging a config error when unknown.
    // A format with a serializer class gets an instance loaded by reflection and a filter for its
    // configured extension.
    private static void getSerializers(ArrayList<SimpleFileFilter> filters, ArrayList<SimpleFileFilter> reliableSimpleFileFilters, InteractiveExportFormats exportFormats, HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> serializersToUse) {
        for (InteractiveExportFormat exportFormat : exportFormats.getInteractiveExportFormats()) {
            SimpleFileFilter fileFilter = null;
            Serializer<TimeSeriesContent> serializer = null;
            if (exportFormat.getExportType() != null) {
                if (TextUtils.equals(exportFormat.getExportType(), "generalCsv")) {
                    serializer = new GeneralCsvTimeSeriesSerializer();
                    fileFilter = new SimpleFileFilter(new String[]{"csv"}, exportFormat.getName(), exportFormat.getExportType());
                } else {
                    if (!isValidInteractiveExportType(exportFormat.getExportType(), serializersToUse))
                        log.error("Config.Error: Interactive export format " + exportFormat.getName() + " with type " + exportFormat.getExportType() + " in Explorer.xml not available for interactive time series export.");
                }
            } else if (exportFormat.getSerializerClass() != null) {
                serializer = getSerializerFromClass(exportFormat.getSerializerClass(), exportFormat.getBinPath());
                fileFilter = new SimpleFileFilter(new String[]{exportFormat.getFileFilter()}, exportFormat.getName(), exportFormat.getExportType());
                if (serializer == null)
                    log.error("Config.Error: Serializer class " + exportFormat.getSerializerClass() + " of interactive export format " + exportFormat.getName() + " in Explorer.xml not available for interactive time series export.");
            }
            // Formats whose serializer could not be made are left out of the chooser altogether.
            if (serializer != null) {
                filters.add(fileFilter);
                // Formats flagged by isExportUnreliable go into the reliable list and so are
                // offered even when reliableOnly is true.
                if (exportFormat.isExportUnreliable())
                    reliableSimpleFileFilters.add(fileFilter);
                Properties properties = exportFormat.getProperties();
                if (properties != null && !properties.isEmpty()) {
                    addProperties(exportFormat, serializer, properties);
                }
                TimeSeriesTableMetadata timeSeriesTableMetadata = exportFormat.getTimeSeriesTableMetadata();
                if (timeSeriesTableMetadata != null) {
                    addTimeSeriesTableMetadata(exportFormat, serializer, timeSeriesTableMetadata);
                }
                // Keyed by the new filter so exportTimeSeriesFromGui can find this serializer from
                // the chosen filter.
                serializersToUse.put(fileFilter, serializer);
            }
        }
    }

    // Matches on the export type stored in each filter; built-in filters store their ExportType
    // name.
    private static boolean isValidInteractiveExportType(String exportType, HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> serializersToUse) {
        for (SimpleFileFilter fileFilter : serializersToUse.keySet()) {
            if (TextUtils.equals(exportType, fileFilter.getExportType()))
                return true;
        }
        return false;
    }

    // Hands the table metadata to the serializer only when it implements
    // TimeSeriesTableMetadataConsumer; otherwise logs a warning and the metadata is not used.
    private static void addTimeSeriesTableMetadata(InteractiveExportFormat exportFormat,
                                                   Serializer<TimeSeriesContent> serializer,
                                                   TimeSeriesTableMetadata timeSeriesTableMetadata) {
        if (serializer instanceof TimeSeriesTableMetadataConsumer) {
            TimeSeriesTableMetadataConsumer consumer = (TimeSeriesTableMetadataConsumer) serializer;
            consumer.setTimeSeriesTableMetadata(timeSeriesTableMetadata);
        } else
            log.warn(String.format("Table with columns configured for export %s that can not handle it", exportFormat.getName()));
    }

    // Hands the properties to the serializer only when it implements PropertiesConsumer; otherwise
    // logs an error and the properties are dropped.
    private static void addProperties(InteractiveExportFormat format, Serializer<TimeSeriesContent> timeSeriesSerializer, Properties properties) {
        if (timeSeriesSerializer instanceof PropertiesConsumer) {
            PropertiesConsumer propertiesConsumer = (PropertiesConsumer) timeSeriesSerializer;
            propertiesConsumer.setProperties(properties);
        } else
            log.error(String.format("Properties configured for export %s that can not handle them", format.getName()));
    }

    // Returns null when no directory was saved, which getFileChooser passes straight to the
    // chooser.
    private static File getLastSelectedDirFromUserSettings(String subject, String property) {
        File lastUsedExportDir = null;
        if (UserSettings.variableExists(subject, property)) {
            lastUsedExportDir = new File(UserSettings.getString(subject, property));
        }
        return lastUsedExportDir;
    }

    // Returns an empty string when nothing was saved, so no filter description matches in
    // setLastUsedFileFilter.
    private static String getLastSelectedExportTypeFromUserSettings(String subject, String property) {
        String lastUsedExportType = "";
        if (UserSettings.variableExists(subject, property)) {
            lastUsedExportType = UserSettings.getString(subject, property);
        }
        return lastUsedExportType;
    }

    // A PdfViewer already held in help keeps showing the previous file, since initHelp only runs
    // while help is null.
    public static void setHelpFile(File helpFile) {
        FewsGuiUtil.helpFile = helpFile;
    }

    // A non-null URI takes priority over the help file in showHelpTopic and showTableOfContents.
    public static void setHelpUri(URI uri) {
        helpUri = uri;
    }

    private FewsGuiUtil() {
    }

    // Each action event calls showHelpTopic with the captured window, page and topic.
    public static ActionListener createHelpTopicListener(final Window parent, final int helpPage, final String topicNameInHtml) {
        return new ActionListenerDecorator(e -> showHelpTopic(parent, helpPage, topicNameInHtml));
    }

    public static ActionListener createHelpTableOfContentsListener(final Window parent) {
        return new ActionListenerDecorator(e -> showTableOfContents(parent));
    }

    // Precondition: help is null, which both callers check first. A null helpFile shows an
    // information dialog on every request; a file without a pdf extension, such as a chm file from
    // initHelpFile, only logs a warning. In both cases help stays null, so the next request tries
    // again.
    private static void initHelp(Window parent) {
        assert help == null;
        if (helpFile == null) {
            JOptionPane.showMessageDialog(parent, "Help PDF file in root of " + FewsInstance.getRegionDir() + " not found", "Fews", JOptionPane.INFORMATION_MESSAGE);
        } else if (FileUtils.getFileExt(helpFile).equalsIgnoreCase("pdf")) {
            help = new PdfViewer(helpFile);
        } else log.warn("No help file defined");
    }

    // True when any display config file uses the forecaster notes schema; otherwise looks for a
    // system monitor display config and reports whether it has a bulletin board plus element. A
    // missing or unreadable system monitor config gives false.
    public static boolean bulletinBoardPlusConfigured(Config config) {
        if (FewsUtils.getDisplayConfigFiles(config, "forecasterNotesDisplay.xsd").length > 0) {
            return true;
        }
        SystemMonitorDisplayComplexType systemMonitorDisplayComplexType;
        try {
            ConfigFile systemMonitorDisplayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(config, null, SystemMonitorDialog.class);
            if (systemMonitorDisplayConfigFile == null) return false;
            systemMonitorDisplayComplexType = systemMonitorDisplayConfigFile.unmarshal(SystemMonitorDisplayComplexType.class);
        } catch (Exception e) {
            return false;
        }
        return systemMonitorDisplayComplexType.getBulletinBoardPlus() != null;
    }

    // Places the manual acknowledgement icon to the right of the normal one; with no manual level,
    // or no manual icon, only the normal icon is returned.
    public static Icon getAcknowledgementIcon(Level acknowledgementLevel, Level manualAcknowledgementLevel, boolean showWarningUnacknowledged) {
        Icon ackIcon = getAcknowledgementIcon(acknowledgementLevel, showWarningUnacknowledged);
        if (manualAcknowledgementLevel == null)
            return ackIcon;
        Icon manIcon = getManualAcknowledgementIcon(manualAcknowledgementLevel);
        if (manIcon == null)
            return ackIcon;
        return new LeftAndRightIcons(ackIcon, manIcon);
    }

    // FATAL and ERROR always give their unacknowledged icons, WARN does so only when
    // showWarningUnacknowledged is true; any other level, including null, gives the acknowledged
    // icon.
    public static Icon getAcknowledgementIcon(Level acknowledgementLevel, boolean showWarningUnacknowledged) {
        if (acknowledgementLevel == Level.FATAL) {
            return FewsIcons.MESSAGE_UNACKN_FATAL;
        }
        if (acknowledgementLevel == Level.ERROR) {
            return FewsIcons.MESSAGE_UNACKN_ERROR;
        }
        if (acknowledgementLevel == Level.WARN && showWarningUnacknowledged) {
            return FewsIcons.MESSAGE_UNACKN_WARNING;
        }
        return FewsIcons.MESSAGE_ACKNOWLEDGED;
    }

    // FATAL and ERROR both map to the error mail icon; every other level, including null, maps to
    // the plain mail icon.
    public static Icon getManualAcknowledgementIcon(Level acknowledgementLevel) {
        if (acknowledgementLevel == Level.FATAL) {
            return FewsIcons.EMAIL_ERROR;
        }
        if (acknowledgementLevel == Level.ERROR) {
            return FewsIcons.EMAIL_ERROR;
        }
        return FewsIcons.EMAIL;
    }

    // Rejects a null environment and searches the config of its data store.
    public static ConfigFile getObsoleteDisplayConfigFile(FewsEnvironment environment, String displayId, Class<? extends FewsExplorerPlugin> pluginClass) throws FileNotFoundException {
        if (environment == null)
            throw new IllegalArgumentException("environment == null");
        DataStore dataStore = environment.getDataStore();
        return getObsoleteDisplayConfigFile(dataStore.getConfig(), displayId, pluginClass);
    }

    // Searches in three steps: the active display config file for a non-blank displayId, then the
    // active file of the first display instance whose descriptor class name equals the plugin
    // class name, then the first default display config file with the plugin's schema name. When
    // all three find nothing it throws FileNotFoundException rather than returning null.
    public static ConfigFile getObsoleteDisplayConfigFile(Config config, String displayId, Class<? extends FewsExplorerPlugin> pluginClass) throws FileNotFoundException {
        if (config == null)
            throw new IllegalArgumentException("config == null");
        if (TextUtils.trimToNull(displayId) != null) {
            ConfigFile displayConfigFile = config.getDefaultConfigFiles().getActiveDisplayConfigFiles().get(displayId);
            if (displayConfigFile != null)
                return displayConfigFile;
            if (log.isDebugEnabled())
                log.debug("Can not find " + displayId + " display config file configured for " + pluginClass.getSimpleName() + " in Explorer.xml");
        }
        for (DisplayInstanceDescriptor displayInstanceDescriptor : config.getSystemConfig().getDisplayInstanceDescriptors()) {
            if (!TextUtils.equals(pluginClass.getName(), displayInstanceDescriptor.getDisplayDescriptor().getClassName()))
                continue;
            ConfigFile displayConfigFile = config.getDefaultConfigFiles().getActiveDisplayConfigFiles().get(displayInstanceDescriptor);
            if (displayConfigFile != null)
                return displayConfigFile;
        }
        String  SchemaName = FewsExplorerPluginRepository.getSchemaName(pluginClass);
        if(SchemaName != null) {
            ConfigFile displayConfigFile = getConfigFile(config, SchemaName);
            if (displayConfigFile != null)
                return displayConfigFile;
        }
        throw new FileNotFoundException("No config file specified as argument for  " + pluginClass.getSimpleName());
    }
    // Returns the first default display config file whose schema name equals SchemaName, skipping
    // files whose schema name cannot be read. When none matches, a second pass reads each schema
    // name again only to log the ones that fail, and null is returned.
    public static ConfigFile getConfigFile(Config config, String SchemaName){
    ConfigFileSelection displayConfigFiles = config.getDisplayConfigFiles().getDefaults();
    for (int i = 0, n = displayConfigFiles.size(); i < n; i++) {
          ConfigFile  configFile = displayConfigFiles.get(i);
          try {
              if (TextUtils.equals(SchemaName, configFile.getSchemaName()))
                  return configFile;
          } catch (Exception ignored) {
          }
    }
        for (int i = 0, n = displayConfigFiles.size(); i < n; i++) {
            ConfigFile  configFile = displayConfigFiles.get(i);
            try {
                configFile.getSchemaName();
            } catch (Exception e) {
                log.error("Error:" + e.getMessage(),e);
            }
        }
    return null;
}
    // A help URI wins; otherwise the PDF viewer is created on first use and shown at the given
    // page and topic. When no viewer can be made, initHelp has already told the user or logged it
    // and nothing more happens.
    public static void showHelpTopic(Window parent, int helpPage, String topicNameInHtml) {
        if (helpUri != null) {
            openHelpUri(topicNameInHtml);
            return;
        }
        if (help == null) {
            initHelp(parent);
        }
        if (help == null) return;
        help.showTopic(parent, helpPage, topicNameInHtml);
    }

    // Appends the topic as a fragment with its spaces removed: base "manual" and topic "Time
    // Series" give "manual#TimeSeries". When the base already has a "#" the topic is appended
    // after the existing fragment. A topic that makes the URI invalid falls back to the base URI,
    // and a failure to open the browser is only logged.
    private static void openHelpUri(String topicNameInHtml) {
        try {
            URI uriToOpen = helpUri;
            String uri = helpUri.toString();
            if (topicNameInHtml != null) {
                try {
                    if (!uri.contains("#")) {
                        uri += "#";
                    }
                    uri += topicNameInHtml.replaceAll(" ", "");
                    uriToOpen = new URI(uri);
                } catch (URISyntaxException e) {
                    log.error("Invalid URI: " + uri + ". Retry without anchor");
                    uriToOpen = helpUri;
                }
            }
            Desktop.getDesktop().browse(uriToOpen);
        } catch (IOException e) {
            log.error("Can not reach help URL: " + helpUri);
        }
    }

    // Same choice as showHelpTopic; with a help URI the base URI is opened without a fragment.
    public static void showTableOfContents(Window parent) {
        if (helpUri != null) {
            openHelpUri(null);
            return;
        }
        if (help == null) {
            initHelp(parent);
        }
        if (help == null) return;
        help.showTableOfContents(parent);
    }

    // Without a bin path the class comes from this class's loader, and the loaded bin dir is used
    // only in the error message; with a bin path a BinDirClassLoader is built over that directory.
    // Every failure, from building the loader to an instance of the wrong type, is logged and
    // returns null, which getSerializers reports as a config error.
    private static Serializer<TimeSeriesContent> getSerializerFromClass(String serializerClass, String binPath) {
        ClassLoader cl;
        File binDir;
        if (binPath == null) {
            cl = FewsGuiUtil.class.getClassLoader();
            binDir = BaseBuildUtils.getLoadedBinDir();
        } else
            try {
                binDir = new File(binPath);
                // Passes this class's loader and the listed package prefixes to BinDirClassLoader
                // together with the bin directory.
                cl = BinDirClassLoader.get(binDir,
                        null,
                        FewsGuiUtil.class.getClassLoader(),
                        "nl.ixvodex.util",
                        "nl.ixvodex.csf",
                        "org.apache.log4j",
                        "org.apache.logging.log4j",
                        "com.sun.jna");
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                return null;
            }
        final Class<?> cls;
        try {
            cls = cl.loadClass(serializerClass);
        } catch (ClassNotFoundException e) {
            log.error("Can not find class " + serializerClass + " in " + binDir, e);
            return null;
        }
        Object serializer;
        try {
            // Needs an accessible no-argument constructor; anything it throws is caught below.
            serializer = cls.newInstance();
        } catch (Exception e) {
            log.error("Can not create serializer from class " + serializerClass, e);
            return null;
        }
        if (!(serializer instanceof Serializer)) {
            log.error("Class " + serializerClass + " should implement a time series serializer interface");
            return null;
        }
        // The instanceof check above covers only the raw Serializer type; the TimeSeriesContent
        // type argument is not checked.
        return ((Serializer<TimeSeriesContent>) serializer);
    }

    public static String getImplementationVersion() {
        return App.getManifest().getImplementationVersion();
    }

    // Returns the first version fragment found in appType, or "none" when there is none.
    public static String getArchiveVersion(String appType) {
        Matcher matcher = pattern.matcher(appType);
        return matcher.find() ? matcher.group() : "none";
    }

    // A null OC version asks the user whether to go on. Otherwise the versions match when the OC
    // version string contains the MC implementation version, for example "x-1234.56-y" contains
    // "1234.56", and nothing is shown.
    public static void checkMcVersionMatch(String fewsOcVersion) {
        if (fewsOcVersion == null) {
            showOcMcMismatchConfirmDialog(UNKNOWN_VERSION_MESSAGE);
            return;
        }
        String fewsMcVersion = App.getManifest().getImplementationVersion();
        if (fewsOcVersion.contains(fewsMcVersion)) {
            if (log.isDebugEnabled()) {
                Matcher matcher = pattern.matcher(fewsOcVersion);
                if (matcher.find())
                    log.debug("Mc version version: " + matcher.group() + " matches FEWS Version: " + fewsMcVersion);
            }
            return;
        }
        showOcMcMismatchConfirmDialog(getVersionWarningMessage(fewsOcVersion, fewsMcVersion));
    }

    // Picks the text for a mismatch: no version fragment in the OC string gives the
    // unknown-version text, the all-zero fragment gives the not-started text, and any other
    // fragment is put in the mismatch message.
    private static String getVersionWarningMessage(String fewsOcVersion, String fewsMcVersion) {
        Matcher matcher = pattern.matcher(fewsOcVersion);
        if (!matcher.find()) {
            return UNKNOWN_VERSION_MESSAGE;
        }
        String version = matcher.group();
        if (TextUtils.equals(version, "0000.00"))
            return MC_NOT_STARTED_MESSAGE;

        return "FEWS OC Version: " + fewsMcVersion + " does not match MC version: " + version + ", this can cause errors, please contact the FEWS administrator.";
    }

    // With YES_NO_OPTION a result of 1 is NO_OPTION, which ends the process with exit code -1;
    // yes, or closing the dialog, lets the application go on.
    private static void showOcMcMismatchConfirmDialog(String warningMessage) {
        int n = JOptionPane.showConfirmDialog(App.getMainWindow(), warningMessage + "\nDo you wish to continue?",
                "OC-MC Version mismatch",
                JOptionPane.YES_NO_OPTION);
        if (n == 1)
            System.exit(-1);
    }

    // The limit is the configured numberOfTimeSeriesBlobsForWarning, else 1,000,000 for an
    // embedded local database and 5,000,000 otherwise. The indexed blob count is checked first and
    // the full size is read only when that count reaches the limit. With a limit of 1,000,000, an
    // indexed count of 999,999 returns at once; a full size of 1,000,000 still returns and
    // 1,000,001 warns.
    public static void checkNumberOfTimeSeriesBlobs(final DataStore dataStore, ExplorerComplexType explorerComplexType) throws DataStoreException {
        final int maxNumberOfBlobs = explorerComplexType.hasNumberOfTimeSeriesBlobsForWarning() ? explorerComplexType.getNumberOfTimeSeriesBlobsForWarning() : (dataStore.getDataSource().getLocal().isEmbedded() ? 1000000 : 5000000);

        int limitedSize = dataStore.getRuns().getTimeSeriesBlobs().getIndexedBlobCount();

        if (limitedSize < maxNumberOfBlobs) return;

        final int size = dataStore.getRuns().getTimeSeriesBlobs().size();
        if (size <= maxNumberOfBlobs) return;

        log.warn(size + " time series rows in database. This amount might cause FEWS to run slow.");

        // The dialog is queued on the event dispatch thread, so this method may be called from any
        // thread and does not wait for the user.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(App.getMainWindow(), size + " time series rows in database. This amount might cause FEWS to run slow. \nYou can check whether the amalgamate module is running correctly. \nThe number of time series for this warning is configurable by numberOfTimeSeriesBlobsForWarning in explorer.xml.", "High amount of time series in database", JOptionPane.WARNING_MESSAGE);
            }
        });
    }

    // Only the first entry is used: it is split at the platform path separator and each part
    // becomes a File, so "a" and "b" joined by the separator give two files. An empty input gives
    // an empty array.
    public static File[] getRegionDirParents(String[] regionDirs) {
        if (regionDirs.length == 0) return Clasz.files.emptyArray();
        String[] cmpts = TextUtils.split(regionDirs[0], File.pathSeparatorChar, '\0', '\0', true);
        return Clasz.files.newArrayFromMapped(cmpts, fileName -> new File(fileName));
    }

    // Zips every file under the region dir's subdirectories into config.zip in a new backup
    // directory, then deletes those subdirectories. Returns false on an IOException, which can
    // leave the subdirectories in place when it happens before the deletes.
    public static boolean zipConfigFilesToBackupDir(File regionDir) {
        DateFormat df = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZone.getDefault(), Locale.getDefault(), null);
        // The minute stamp is appended to the region path with no separator, so the backup is a
        // sibling directory named like the region dir followed by twelve digits.
        File backupDir = new File(regionDir.getAbsolutePath() + df.format(Long.valueOf(System.currentTimeMillis())));
        try {
            FileUtils.ensureDirExists(backupDir);
            File backupFile = new File(backupDir, "config.zip");
            log.info("Backup configuration to " + backupFile.getAbsolutePath() + " ...");

            // Only directories are listed, so files lying directly in the region dir are neither
            // zipped nor deleted.
            File[] pathLevel0 = regionDir.listFiles(FileUtils.DIRS);
            File[] filesToZip = Clasz.files.emptyArray();
            for (File dir : pathLevel0) {
                File[] files = FileUtils.searchDirectoryStructure(dir, FileUtils.ALL_FILES, true);
                filesToZip = Clasz.files.join(filesToZip, files);
            }

            try (ZipOutputStream out = new ZipOutputStream(FileUtils.newBufferedOutputStream(backupFile))) {
                // Entry paths are given relative to regionDir, which is passed as the base.
                ZipUtils.zipFiles(filesToZip, regionDir, out);
            }

            // Runs only after the zip stream has been closed by the try-with-resources block
            // above.
            for (File dir : pathLevel0)
                FileUtils.deleteIfExists(dir);
            return true;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    // Deletes the destination first, then copies with REPLACE_EXISTING and makes the copy writable
    // for all users. Any IOException is logged and returns false; the final log line reports the
    // size of the copied file.
    public static boolean copy(File fileToCopy, File destinationFile) {
        log.info("Start copying " + fileToCopy.toPath() + "   to   " + destinationFile.toPath());
        try {
            FileUtils.deleteIfExists(destinationFile);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }
        try {
            Files.copy(fileToCopy.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            FileUtils.setWritableForAllUsers(destinationFile);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }
        log.info("Copying " + destinationFile.toPath() + "   finished.  File size=" + destinationFile.length());
        return true;
    }

    // True only when both the snapshot metaData.xml in the local data store and the metaData.xml
    // beside newFdb exist and can be read, and the new creation time is strictly later. Any
    // missing file or unreadable metadata gives false.
    public static boolean isNewerFdbAvailable(String newFdb) {
        File oldMetaDataFile = new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/metaData.xml");
        if (!oldMetaDataFile.exists()) {
            log.error("No snapshot metaData.xml available in localDatastore folder, 'Load latest snapshot' will not work !");
            return false;
        }
        File backupFile = new File(newFdb);
        if (!FileUtils.exists(backupFile))
            return false;
        File newMetaDataFile = new File(backupFile.getParentFile(), "/metaData.xml");
        if (!FileUtils.exists(newMetaDataFile))
            return false;
        long oldTime = readCreationTime(oldMetaDataFile, "snapShotMetaData.xsd");
        if (oldTime == Long.MIN_VALUE)
            return false;
        long newTime = readCreationTime(newMetaDataFile, "snapShotMetaData.xsd");
        if (newTime == Long.MIN_VALUE)
            return false;
        return (newTime > oldTime);
    }

    // Long.MIN_VALUE stands for no usable time, both when the reader returns null and when it
    // throws an IOException; callers test for it before comparing.
    public static long readCreationTime(File metaDataFile, String schemaName) {
        try {
            MetaData md = ArchiveMetaDataReader.readMetaData(metaDataFile, schemaName);
            return (md == null) ? Long.MIN_VALUE : md.getDataSetCreationTime();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return Long.MIN_VALUE;
        }
    }
}
