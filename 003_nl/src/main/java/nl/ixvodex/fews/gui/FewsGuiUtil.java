/*
 * Provides static Swing helpers for an explorer GUI: finding and showing help, exporting time
 * series interactively, choosing acknowledgement icons, looking up display config files, and small
 * file, backup and snapshot tasks. Help state is held in static fields. initHelpFile, setHelpFile
 * or setHelpUri must run before showHelpTopic or showTableOfContents, and a non-null help URI
 * always wins over the PDF viewer. An export builds file filters and serializers in a fixed order
 * (built-in formats, then configured formats, then the chooser), shows a save dialog, wraps the
 * chosen data in a delayed content object and writes it. The last export directory and format are
 * kept in UserSettings so the next export can restore them.
 */
package nl.ixvodex.fews.gui;

import com.sun.jna.platform.win32.Shell32Util;

import java.awt.Color;
import java.awt.Component;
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
import java.util.Iterator;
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

import mslinks.ShellLink;

import nl.ixvodex.archive.util.metadata.ArchiveMetaDataReader;
import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.SystemMonitorDisplayComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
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
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.LeftAndRightIcons;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesContentDelay;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static members and has a private constructor, so it carries no per-instance state;
 * everything shared lives in the static help fields below.
 */
public final class FewsGuiUtil
{
    private static final Logger log = LogManager.getLogger();
    public static final String UNKNOWN_VERSION_MESSAGE = "It was not possible to determine the version of the MC, this might cause errors.";
    public static final String MC_NOT_STARTED_MESSAGE = "Could not determine MC version because it did not start yet. A version mismatch between OC and MC can cause errors, please contact the FEWS administrator.";

    /**
     * Lazily created viewer, built by initHelp on the first help request. It stays null when there
     * is no help file or the file is not a PDF, so every later request tries initHelp again.
     */
    private static PdfViewer help = null;
    /**
     * Set by initHelpFile or setHelpFile and read only by initHelp. Once the viewer exists it is
     * reused, so changing this afterwards does not change what is shown.
     */
    private static File helpFile = null;
    /**
     * When non-null, help requests open this URI in a browser instead of using the PDF viewer.
     */
    private static URI helpUri = null;
    /**
     * UserSettings subject, plus the two keys below under it, used to remember the last export
     * directory and the description of the last chosen export filter between exports.
     */
    private static final String SELECTED_EXPORT_DIRECTORY_SUBJECT = "Export";
    private static final String SELECTED_EXPORT_DIRECTORY_VARIABLE = "LastUsedExportDir";
    private static final String SELECTED_EXPORT_TYPE = "LastUsedExportType";
    /**
     * Matches four digits, a dot and two digits; getArchiveVersion returns the first such match.
     */
    private static final Pattern pattern = Pattern.compile("[0-9]{4}\\.[0-9]{2}");

    /**
     * Logs any obsolete chm file first, then picks the help file in this order: a root config file
     * ending in .pdf, else one ending in .chm, else help/Help.chm in the region dir if it exists.
     * A chm result is stored, but initHelp later only warns about it because it opens PDFs only.
     */
    public static void initHelpFile()
    {
        checkForObsoleteChmHelpFile();
        try
        {
            File file = FewsInstance.getRootConfigFile(".pdf");
            if (file == null)
                file = FewsInstance.getRootConfigFile(".chm");
            if (file == null)
            {
                File chmFile = new File(FewsInstance.getRegionDir(), "help/Help.chm");
                if (chmFile.exists())
                    file = chmFile;
            }
            // Reached only when no lookup threw, so on an exception helpFile keeps its previous
            // value; it is set to null when none of the three candidates is found.
            helpFile = file;
        }
        catch (RuntimeException e)
        {
            log.error("Error: %s", e);
        }
        catch (Exception e)
        {
            log.error("Config.Error: %s", e);
        }
    }

    public static File getHelpFile()
    {
        return helpFile;
    }

    /**
     * Only logs; every exception is swallowed so this check can never stop initHelpFile from
     * finding a help file.
     */
    private static void checkForObsoleteChmHelpFile()
    {
        try
        {
            File file = FewsInstance.getRootConfigFile(".chm");
            // With no chm root config file, the default help/Help.chm path in the region dir is
            // checked instead.
            if (file == null)
                file = new File(FewsInstance.getRegionDir(), "help/Help.chm");
            if (!file.exists())
                return;
            log.error("Config.Error: chm help file not supported since 2016.01. Use pdf help file instead\n" + file);
        }
        catch (Exception e)
        {
            // ignore
        }
    }

    /**
     * Runs the whole interactive export: builds filters and serializers, shows the save dialog,
     * builds content from either the given arrays or the filtered headers, writes the file and
     * remembers directory and format. Configured formats (found by filter description) get
     * conversions, an id map and attribute columns; other formats get a plain content object.
     * Invalid input stops with a message dialog rather than an exception, except
     * DataStoreException from config or view access.
     */
    public static void exportTimeSeriesFromGui(Container parent,
                                               Config config,
                                               RegionConfig regionConfig,
                                               TimeSeriesArrays timeSeriesArrays,
                                               boolean isConsideringReliability,
                                               boolean excludeFlags,
                                               FlagSourceColumn flagSourceColumn,
                                               InteractiveExportFormats interactiveExportFormats,
                                               FewsTimeSeriesHeaders filteredValuesHeaders) throws DataStoreException
    {
        // Exactly one data source must be given: the XOR is false when both filteredValuesHeaders
        // and timeSeriesArrays are null or both are non-null, and the call then fails here.
        Arguments.require.notNull(flagSourceColumn).isTrue(filteredValuesHeaders == null ^ timeSeriesArrays == null);
        // The chooser starts with every built-in filter removed and the last used export directory
        // set.
        JFileChooser fileChooser = getFileChooser();

        ArrayList<SimpleFileFilter> fileFilters = new ArrayList<SimpleFileFilter>();
        ArrayList<SimpleFileFilter> unreliableFileFilters = new ArrayList<SimpleFileFilter>();
        HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> serializers = new HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>>();
        // Created here rather than inside fillFilterCollections because the same object is also
        // passed to setLastUsedFileFilter as the default selection.
        SimpleFileFilter piFileFilter = new SimpleFileFilter(new String[]{"xml"},
                InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.PI_XML), InteractiveExportFormats.ExportType.PI_XML.name());
        // Order matters: getSerializers validates configured export types against the keys that
        // fillFilterCollections puts into serializers, and the chooser may only be filled once
        // both lists are complete.
        fillFilterCollections(fileFilters, unreliableFileFilters, serializers, piFileFilter);
        getSerializers(fileFilters, unreliableFileFilters, interactiveExportFormats, serializers);
        setLastUsedFileFilter(isConsideringReliability, fileChooser, fileFilters, unreliableFileFilters, piFileFilter);

        int ret = fileChooser.showSaveDialog(parent);
        // Read before the cancel check, but stored in UserSettings only at the end, after a
        // selected file was written or its write failed.
        File directory = fileChooser.getCurrentDirectory();
        // Only an explicit cancel returns here; any other result goes on to the selected-file
        // check below.
        if (ret == JFileChooser.CANCEL_OPTION)
            return;
        File chosen = fileChooser.getSelectedFile();
        if (chosen == null)
            return;
        // Only the raw offset is passed, so the resulting zone carries no daylight-saving rules;
        // it is the fallback zone for both content branches.
        TimeZone timeZone = TimeZoneUtils.getTimeZone(TimeZone.getDefault().getRawOffset());
        SimpleFileFilter selectedFileFilter = (SimpleFileFilter)(fileChooser.getFileFilter());
        // When the chosen name is not accepted by the selected filter, its first extension is
        // appended, for example data becomes data.csv with a csv filter.
        if (!selectedFileFilter.accept(chosen))
        {
            chosen = new File(chosen.getPath() + "." + selectedFileFilter.getExtension(0));
        }
        // Serializers are keyed by the very filter objects added to the chooser, so the selected
        // filter finds the serializer registered with it.
        Serializer<TimeSeriesContent> serializer = serializers.get(selectedFileFilter);
        if (serializer == null)
        {
            String msg = "Can not find serializer for export " + selectedFileFilter.getDescription();
            JOptionPane.showMessageDialog(parent, "Export was not started because:" + msg);
            return;
        }
        // Configured formats use their name as filter description; when no configured format has
        // this description the plain content branch below is used.
        InteractiveExportFormat interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat(selectedFileFilter.getDescription());
        // The delay is passed to TimeSeriesContentDelay in both branches.
        long timeSeriesImportDelay = new FewsCalendar(TimeZone.getDefault()).getTimeDelayMillis();
        // Created before the branch because both branches need it: the configured branch for
        // filtered headers and samples, the plain branch for reading filtered headers.
        TimeSeriesView view = FewsInstance.getDataStore().createTimeSeriesView(regionConfig, FewsInstance.getEnvironment().getSystemTime());
        TimeSeriesContentDelay timeSeriesContentDelay;
        if(interactiveExportFormat != null)
        {
            FlagConversions flagConversions = config.getDefaultFlagConversions(interactiveExportFormat.getFlagConversionsId());
            UnitConversions unitConversions = config.getDefaultUnitConversions(interactiveExportFormat.getUnitConversionsId());
            IdMap idMap = config.unmarshalIdMap(regionConfig, interactiveExportFormat.getIdMapId(), FewsInstance.getEnvironment().getSystemTime());
            // A configured id map id that cannot be resolved aborts the export with a dialog, and
            // no settings are saved.
            if (idMap == null)
            {
                String msg = interactiveExportFormat.getIdMapId() + " is not a valid idMap id";
                JOptionPane.showMessageDialog(parent, "Export was not started because:" + msg);
                return;
            }

            // Headers come from the filtered headers or, when those are null, from the given
            // arrays; they are sorted so the export has a stable order.
            FewsTimeSeriesHeaders headers = filteredValuesHeaders != null ? filteredValuesHeaders
                : FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays);
            headers.sort(FewsTimeSeriesHeader::comparator);
            AttributeDef[] headerAttributeDefs = AttributeUtils.getHeaderAttributeDefs(regionConfig.getAttributeDefs(),
                    interactiveExportFormat.getTimeSeriesTableMetadata());
            Map<AttributeDef, String> attributeDefMap = interactiveExportFormat.getAttributeDefMap();
            // Each header attribute is put into the map returned by the format with its own id as
            // the value; existing entries with the same key are overwritten.
            for (int i = 0; i < headerAttributeDefs.length; i++)
            {
                attributeDefMap.put(headerAttributeDefs[i], headerAttributeDefs[i].getId());
            }
            // The format's own time zone wins; without one, the raw-offset zone from above is
            // used.
            TimeZone timeZoneOfFormat = interactiveExportFormat.getTimeZone();
            if(timeZoneOfFormat == null)
                timeZoneOfFormat = timeZone;

            TimeSeriesExportContent exportContent;
            // With filtered headers the content gets the view and headers; with arrays it gets the
            // arrays plus the region's flag sources and the view's samples.
            if (filteredValuesHeaders != null)
            {
                exportContent = new TimeSeriesExportContent(view, headers, timeZoneOfFormat, flagConversions, unitConversions,
                    idMap, interactiveExportFormat.getMissingValue(), interactiveExportFormat.getMissingValueText(),
                    false, interactiveExportFormat.isConvertValuesToEnumerationLabels(), !excludeFlags, attributeDefMap, flagSourceColumn, false);
            }
            else
            {
                exportContent = new TimeSeriesExportContent(timeSeriesArrays, timeZoneOfFormat, flagConversions,
                    view.getRegionConfig().getCustomFlagSources(), view.getRegionConfig().getFlagSourceColumns(),
                    unitConversions, idMap, view.getSamples(), interactiveExportFormat.getMissingValue(),
                    interactiveExportFormat.getMissingValueText(), false, interactiveExportFormat.isConvertValuesToEnumerationLabels(),
                    !excludeFlags, attributeDefMap);
            }
            timeSeriesContentDelay = new TimeSeriesContentDelay(exportContent, timeSeriesImportDelay);
        }
        else
        {
            // When only headers were given, their arrays are read from the view here with the
            // limit 10485760 and the flag true.
            TimeSeriesArrays exportedTimeSeriesArrays = timeSeriesArrays != null ? timeSeriesArrays
                    : view.read(filteredValuesHeaders, 10485760L, true);
            SimpleTimeSeriesContent defaultExportContent = new SimpleTimeSeriesContent(exportedTimeSeriesArrays, !excludeFlags);
            // Custom flag sources and flag source column ids and keys are copied only when the
            // region config defines flag source columns.
            if (regionConfig.getFlagSourceColumns() != null)
            {
                defaultExportContent.setCustomFlagSources(FlagSourceColumnUtils.getCustomFlagSourceIds(regionConfig.getCustomFlagSources()));
                defaultExportContent.setFlagSourceColumnIds(FlagSourceColumnUtils.getFlagSourceColumnIds(regionConfig.getFlagSourceColumns()));
                defaultExportContent.setFlagSourceColumnStorageKeys(FlagSourceColumnUtils.getFlagSourceColumnStorageKeys(regionConfig.getFlagSourceColumns()));
            }
            // This content has no format of its own, so it always uses the raw-offset zone.
            defaultExportContent.setDefaultTimeZone(timeZone);
            timeSeriesContentDelay = new TimeSeriesContentDelay(defaultExportContent, timeSeriesImportDelay);
        }
        try
        {
            // A failed write is shown in a dialog only; the method still goes on and saves the
            // directory and format below.
            FileUtils.write(chosen, timeSeriesContentDelay, serializer);
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(parent, ExceptionUtils.getMessage(e));
        }

        // These two values are what getFileChooser and setLastUsedFileFilter read back on the next
        // export.
        UserSettings.setString(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_DIRECTORY_VARIABLE, directory.getPath());
        UserSettings.setString(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_TYPE, selectedFileFilter.getDescription());
    }

    /**
     * Adds filters to the chooser in list order and selects the one whose description equals the
     * remembered export type, falling back to the PI filter. When reliability is considered only
     * filters in the unreliable list are added; the PI filter is always in that list, so the
     * default is always present. With duplicate descriptions the last match wins.
     */
    private static void setLastUsedFileFilter(boolean isConsideringReliability, JFileChooser fileChooser,
                                              ArrayList<SimpleFileFilter> fileFilters, ArrayList<SimpleFileFilter> unreliableFileFilters,
                                              SimpleFileFilter defaultFileFilter)
    {
        SimpleFileFilter fileFilter = defaultFileFilter;
        String lastUsedExportType = getLastSelectedExportTypeFromUserSettings(SELECTED_EXPORT_DIRECTORY_SUBJECT,
            SELECTED_EXPORT_TYPE);
        for (SimpleFileFilter filter : fileFilters)
        {
            if (!isConsideringReliability || unreliableFileFilters.contains(filter))
            {
                fileChooser.addChoosableFileFilter(filter);
                // lastUsedExportType is never null because its getter returns an empty string when
                // nothing is stored.
                if (lastUsedExportType.equals(filter.getDescription()))
                    fileFilter = filter;
            }
        }
        fileChooser.setFileFilter(fileFilter);
    }

    /**
     * Returns a chooser with no choosable filters at all, including the accept-all filter, so only
     * filters added later appear. With no stored directory the value is null, which JFileChooser
     * treats as the user's default directory.
     */
    public static JFileChooser getFileChooser()
    {
        JFileChooser fileChooser = new FastFileChooser();

        fileChooser.setCurrentDirectory(
                getLastSelectedDirFromUserSettings(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_DIRECTORY_VARIABLE));
        // The filters are taken as an array first, so removing them in the loop does not change
        // what is being iterated.
        FileFilter[] filters = fileChooser.getChoosableFileFilters();

        for (FileFilter filter : filters)
        {
            fileChooser.removeChoosableFileFilter(filter);
        }
        return fileChooser;
    }

    /**
     * Creates thirteen built-in filters, each with a description from InteractiveExportFormats and
     * its ExportType name as export type. All thirteen go into fileFilters, in the order shown in
     * the chooser, and each gets its own serializer. Five of them (the PI filter and the four csv
     * quality variants) also go into the unreliable list.
     */
    private static void fillFilterCollections(ArrayList<SimpleFileFilter> fileFilters,
                                              ArrayList<SimpleFileFilter> unreliableFileFilters,
                                              HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> serializers, SimpleFileFilter piFileFilter)
    {
        SimpleFileFilter ginFileFilter = new SimpleFileFilter(new String[]{"xml"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.GIN_XML), InteractiveExportFormats.ExportType.GIN_XML.name());
        SimpleFileFilter csvFileFilter = new SimpleFileFilter(new String[]{"csv"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV), InteractiveExportFormats.ExportType.CSV.name());
        SimpleFileFilter csvDutchFileFilter = new SimpleFileFilter(new String[]{"csv"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_DUTCH), InteractiveExportFormats.ExportType.CSV_DUTCH.name());
        SimpleFileFilter csvWithQualityFileFilter = new SimpleFileFilter(new String[]{"csv"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_WITH_QUALITY), InteractiveExportFormats.ExportType.CSV_WITH_QUALITY.name());
        SimpleFileFilter csvDutchWithQualityFileFilter = new SimpleFileFilter(new String[]{"csv"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY),
            InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY.name());
        SimpleFileFilter csvWithQualityCommentsFileFilter = new SimpleFileFilter(new String[]{"csv"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_WITH_QUALITY_COMMENTS),
            InteractiveExportFormats.ExportType.CSV_WITH_QUALITY_COMMENTS.name());
        SimpleFileFilter csvDutchWithQualityCommentsFileFilter = new SimpleFileFilter(new String[]{"csv"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY_COMMENTS),
            InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY_COMMENTS.name());
        SimpleFileFilter ibeverFileFilter = new SimpleFileFilter(new String[]{"csv"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.IBEVER), InteractiveExportFormats.ExportType.IBEVER.name());
        SimpleFileFilter hymos450FileFilter = new SimpleFileFilter(new String[]{"csv"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.HYMOS_450), InteractiveExportFormats.ExportType.HYMOS_450.name());
        SimpleFileFilter menyanthesFileFilter = new SimpleFileFilter(new String[]{"csv"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.MENYANTHES), InteractiveExportFormats.ExportType.MENYANTHES.name());
        SimpleFileFilter uvfFileFilter = new SimpleFileFilter(new String[]{"uvf"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.UNIVERSAL_VARIABLES_FORMAT), InteractiveExportFormats.ExportType.UNIVERSAL_VARIABLES_FORMAT.name());

        SimpleFileFilter dinoTufFileFilter = new SimpleFileFilter(new String[]{"tuf"},
            InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.DINO_TUF), InteractiveExportFormats.ExportType.DINO_TUF.name());

        // Filters
        fileFilters.add(piFileFilter);
        fileFilters.add(ginFileFilter);
        fileFilters.add(csvFileFilter);
        fileFilters.add(csvDutchFileFilter);
        fileFilters.add(csvWithQualityFileFilter);
        fileFilters.add(csvDutchWithQualityFileFilter);
        fileFilters.add(csvWithQualityCommentsFileFilter);
        fileFilters.add(csvDutchWithQualityCommentsFileFilter);
        fileFilters.add(ibeverFileFilter);
        fileFilters.add(hymos450FileFilter);
        fileFilters.add(menyanthesFileFilter);
        fileFilters.add(uvfFileFilter);
        fileFilters.add(dinoTufFileFilter);

        // Only these filters are offered when the export considers reliability.
        unreliableFileFilters.add(csvWithQualityFileFilter);
        unreliableFileFilters.add(csvDutchWithQualityFileFilter);
        unreliableFileFilters.add(csvWithQualityCommentsFileFilter);
        unreliableFileFilters.add(csvDutchWithQualityCommentsFileFilter);
        unreliableFileFilters.add(piFileFilter);

        // Serializers
        serializers.put(piFileFilter, new PiTimeSeriesSerializer(PiVersion.VERSION_1_29));
        serializers.put(ginFileFilter, new GINTimeSeriesSerializer());
        serializers.put(csvFileFilter, new CsvTimeSeriesSerializer());
        serializers.put(csvDutchFileFilter, new CsvDutchTimeSeriesSerializer());
        serializers.put(csvWithQualityFileFilter, new CsvWithQualityTimeSeriesSerializer());
        serializers.put(csvDutchWithQualityFileFilter, new CsvDutchWithQualityTimeSeriesSerializer());
        serializers.put(csvWithQualityCommentsFileFilter, new CsvWithQualityAndCommentsTimeSeriesSerializer());
        serializers.put(csvDutchWithQualityCommentsFileFilter, new CsvDutchWithQualityAndCommentsTimeSeriesSerializer());
        serializers.put(ibeverFileFilter, new IbeverTimeSeriesSerializer());
        // The HYMOS 450 filter is served by the KwaliteitsCsvSerializer.
        serializers.put(hymos450FileFilter, new KwaliteitsCsvSerializer());
        serializers.put(menyanthesFileFilter, new MenyanthesTimeSeriesSerializer());
        serializers.put(uvfFileFilter, new UvfTimeSeriesSerializer());
        serializers.put(dinoTufFileFilter, new DinoTufTimeSeriesSerializer());
    }

    /**
     * Adds filters and serializers for formats configured in the explorer config. An export type
     * of generalCsv gets a new general csv serializer; any other export type is only checked
     * against the built-in types and adds nothing; a serializer class is loaded reflectively. A
     * format with neither an export type nor a serializer class is skipped without a log.
     */
    private static void getSerializers(ArrayList<SimpleFileFilter> fileFilters,
                                       ArrayList<SimpleFileFilter> unreliableFileFilters,
                                       InteractiveExportFormats interactiveExportFormats,
                                       HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> serializers)
    {
        for(InteractiveExportFormat interactiveExportFormat : interactiveExportFormats.getInteractiveExportFormats())
        {
            SimpleFileFilter fileFilter = null;
            Serializer<TimeSeriesContent> serializer = null;
            if (interactiveExportFormat.getExportType() != null)
            {
                if (TextUtils.equals(interactiveExportFormat.getExportType(), "generalCsv"))
                {
                    serializer = new GeneralCsvTimeSeriesSerializer();
                    // The filter's description is the format name, which exportTimeSeriesFromGui
                    // later uses to find the configured format again.
                    fileFilter = new SimpleFileFilter(new String[]{"csv"}, interactiveExportFormat.getName(), interactiveExportFormat.getExportType());
                }
                else if(!isValidInteractiveExportType(interactiveExportFormat.getExportType(), serializers))
                {
                    log.error("Config.Error: Interactive export format " + interactiveExportFormat.getName()
                        + " with type " + interactiveExportFormat.getExportType()
                        + " in Explorer.xml not available for interactive time series export.");
                }
            }
            else if (interactiveExportFormat.getSerializerClass() != null)
            {
                serializer = getSerializerFromClass(interactiveExportFormat.getSerializerClass(), interactiveExportFormat.getBinPath());
                // The filter uses the configured extension; it is built even when loading failed,
                // but is then discarded because the serializer is null.
                fileFilter = new SimpleFileFilter(new String[]{interactiveExportFormat.getFileFilter()}, interactiveExportFormat.getName(), interactiveExportFormat.getExportType());
                if(serializer == null)
                    log.error("Config.Error: Serializer class " + interactiveExportFormat.getSerializerClass() +
                                " of interactive export format " + interactiveExportFormat.getName() + " in Explorer.xml not available for interactive time series export.");
            }
            // Only formats with a serializer are registered; a failed or unknown one leaves every
            // collection unchanged.
            if (serializer != null)
            {
                fileFilters.add(fileFilter);
                // Formats flagged as exporting unreliable values are also offered when reliability
                // is considered.
                if(interactiveExportFormat.isExportUnreliable())
                    unreliableFileFilters.add(fileFilter);
                Properties properties = interactiveExportFormat.getProperties();
                if (properties != null && !properties.isEmpty())
                    addProperties(interactiveExportFormat, serializer, properties);
                TimeSeriesTableMetadata timeSeriesTableMetadata = interactiveExportFormat.getTimeSeriesTableMetadata();
                if (timeSeriesTableMetadata != null)
                    addTimeSeriesTableMetadata(interactiveExportFormat, serializer, timeSeriesTableMetadata);
                serializers.put(fileFilter, serializer);
            }
        }
    }

    /**
     * Linear scan over the filters registered so far; returns true when any of them has the given
     * export type.
     */
    private static boolean isValidInteractiveExportType(String interactiveExportType, HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> serializers)
    {
        Iterator<SimpleFileFilter> iterator = serializers.keySet().iterator();
        while (iterator.hasNext())
        {
            SimpleFileFilter validFilter = iterator.next();
            if(TextUtils.equals(interactiveExportType, validFilter.getExportType()))
                return true;
        }
        return false;
    }

    /**
     * Table metadata reaches the serializer only when it implements
     * TimeSeriesTableMetadataConsumer; otherwise a warning is logged and the export still works
     * without it.
     */
    private static void addTimeSeriesTableMetadata(InteractiveExportFormat interactiveExportFormat, Serializer<TimeSeriesContent> serializer, TimeSeriesTableMetadata timeSeriesTableMetadata)
    {
        if (serializer instanceof TimeSeriesTableMetadataConsumer)
            ((TimeSeriesTableMetadataConsumer)serializer).setTimeSeriesTableMetadata(timeSeriesTableMetadata);
        else
            log.warn("Table with columns configured for export %s that can not handle it", interactiveExportFormat.getName());
    }

    /**
     * Same pattern as for table metadata, but a serializer that cannot take properties is logged
     * as an error rather than a warning.
     */
    private static void addProperties(InteractiveExportFormat interactiveExportFormat, Serializer<TimeSeriesContent> serializer, Properties properties)
    {
        if (serializer instanceof PropertiesConsumer)
            ((PropertiesConsumer)serializer).setProperties(properties);
        else
            log.error("Properties configured for export %s that can not handle them", interactiveExportFormat.getName());
    }

    /**
     * Returns null when the setting is missing or empty.
     */
    private static File getLastSelectedDirFromUserSettings(String subject, String variable)
    {
        File selectedDir = null;
        if (UserSettings.variableExistsAndNotEmpty(subject, variable))
            selectedDir = new File(UserSettings.getString(subject, variable));
        return selectedDir;
    }

    /**
     * Returns an empty string rather than null when the setting is missing or empty, so callers
     * can call equals on it directly.
     */
    private static String getLastSelectedExportTypeFromUserSettings(String subject, String variable)
    {
        String lastUsedExportType = "";
        if (UserSettings.variableExistsAndNotEmpty(subject, variable))
            lastUsedExportType = UserSettings.getString(subject, variable);
        return lastUsedExportType;
    }

    /**
     * Has no effect on a viewer that already exists, because help is only created when it is null.
     */
    public static void setHelpFile(File helpFile)
    {
        FewsGuiUtil.helpFile = helpFile;
    }

    /**
     * A non-null URI switches both help entry points to the browser; null switches them back to
     * the PDF viewer.
     */
    public static void setHelpUri(URI uri)
    {
        FewsGuiUtil.helpUri = uri;
    }

    private FewsGuiUtil() {}

    /**
     * The owner, topic and title are captured when the listener is created, not when it fires.
     */
    public static ActionListener createHelpTopicListener(final Window owner, final int topicId, final String title)
    {
        return new ActionListenerDecorator(event ->
        {
            FewsGuiUtil.showHelpTopic(owner, topicId, title);
        });
    }

    public static ActionListener createHelpTableOfContentsListener(final Window owner)
    {
        return new ActionListenerDecorator(event ->
        {
            showTableOfContents(owner);
        });
    }

    /**
     * Called only while help is null, which the assert checks. No help file shows an information
     * dialog; a file with a pdf extension in any letter case gets a viewer; any other file, such
     * as a chm file, only logs a warning. In the first and last cases help stays null, so the next
     * request repeats the dialog or warning.
     */
    private static void initHelp(Window owner)
    {
        assert help == null;
        if (helpFile == null)
            JOptionPane.showMessageDialog(owner, "Help PDF file in root of " + FewsInstance.getRegionDir() + " not found",
                "Fews", JOptionPane.INFORMATION_MESSAGE);
        else if (FileUtils.getFileExt(helpFile).equalsIgnoreCase("pdf"))
            help = new PdfViewer(helpFile);
        else
            log.warn("No help file defined");
    }

    /**
     * Returns true when at least one forecasterNotesDisplay config file exists; otherwise it reads
     * the system monitor display config and reports whether it has a bulletin board plus element.
     * Any failure to find or read that config, including FileNotFoundException, gives false.
     */
    public static boolean bulletinBoardPlusConfigured(Config config)
    {
        if(FewsUtils.getDisplayConfigFiles(config, "forecasterNotesDisplay.xsd").length > 0)
            return true;
        // check systemMonitordisplay
        SystemMonitorDisplayComplexType systemMonitorDisplayComplexType;
        try
        {
            // A null id skips the id lookup, so the file is found through the schema name of the
            // system monitor plugin type.
            ConfigFile configFile = getObsoleteDisplayConfigFile(config, null, SystemMonitorDialog.class);
            if (configFile == null)
                return false;
            systemMonitorDisplayComplexType = (SystemMonitorDisplayComplexType)configFile.unmarshal(SystemMonitorDisplayComplexType.class);
        }
        catch (Exception e)
        {
            return false;
        }
        return systemMonitorDisplayComplexType.getBulletinBoardPlus() != null;
    }

    public static Icon getEndScheduledTaskWarningIcon()
    {
        return FewsIcons.getIcon("scheduledTasks/endScheduledTaskWarning.png");
    }

    /**
     * Shows the manual acknowledgement icon to the right of the level icon when a manual level is
     * given; otherwise only the level icon is returned.
     */
    public static Icon getAcknowledgementIcon(final Level level, final Level manualLevel, boolean highAlarm)
    {
        Icon icon = getAcknowledgementIcon(level, highAlarm);
        if(manualLevel == null)
            return icon;
        Icon manualIcon = getManualAcknowledgementIcon(manualLevel);
        if(manualIcon == null)
            return icon;
        return new LeftAndRightIcons(icon, manualIcon);
    }

    /**
     * Levels are compared by identity with the log4j constants. FATAL and ERROR always get their
     * own icons, WARN gets the warning icon only for a high alarm, and every other case, including
     * null, gets a circle icon scaled from 16 pixels.
     */
    public static Icon getAcknowledgementIcon(final Level level, boolean highAlarm)
    {
        if (level == Level.FATAL)
            return FewsIcons.getIcon("log/message_unackn_fatal.gif");
        else if (level == Level.ERROR)
            return FewsIcons.getIcon("log/message_unackn_error.gif");
        else if (level == Level.WARN)
        {
            if (highAlarm)
                return FewsIcons.getIcon("log/message_unackn_warning.gif");
            else
                return IconUtils.createCircleIcon(new Color(0x0fd0f5a9), Color.LIGHT_GRAY, SwingUtils.scale(16));
        }
        else
            return IconUtils.createCircleIcon(new Color(0x0fd0f5a9), Color.LIGHT_GRAY, SwingUtils.scale(16));
    }

    /**
     * FATAL and ERROR share one icon; every other level, including null, gets the plain icon.
     */
    public static Icon getManualAcknowledgementIcon(final Level level)
    {
        if (level == Level.FATAL)
            return FewsIcons.getIcon("email_error.png");
        else if (level == Level.ERROR)
            return FewsIcons.getIcon("email_error.png");
        else
            return FewsIcons.getIcon("email.png");
    }

    /**
     * Resolves the config of the environment's data store and delegates; a null environment fails
     * fast.
     */
    public static ConfigFile getObsoleteDisplayConfigFile(FewsEnvironment environment, String id,
                                                          Class<? extends FewsExplorerPlugin> type)
               throws FileNotFoundException
    {
        if (environment == null)
            throw new IllegalArgumentException("environment == null");
        return getObsoleteDisplayConfigFile(environment.getDataStore().getConfig(), id, type);
    }

    /**
     * Looks up a display config file first by a non-blank id among the active display config
     * files, then by the schema name registered for the plugin type. It never returns null: when
     * neither step finds a file it throws FileNotFoundException.
     */
    public static ConfigFile getObsoleteDisplayConfigFile(Config config, String id,
                                                          Class<? extends FewsExplorerPlugin> type)
               throws FileNotFoundException
    {
        if (config == null)
            throw new IllegalArgumentException("config == null");
        // A blank id such as three spaces trims to null and goes straight to the schema lookup; an
        // id that is not found is only logged at debug level before falling back.
        if (TextUtils.trimToNull(id) != null)
        {
            ConfigFile configFile = config.getDefaultConfigFiles().getActiveDisplayConfigFiles().get(id);
            if (configFile != null)
                return configFile;
            log.debug("Can not find %s display config file configured for %s in Explorer.xml", id, type.getSimpleName());
        }
        String fileType = FewsExplorerPluginRepository.getSchemaName(type);
        if (fileType != null)
        {
            ConfigFile configFile = getConfigFile(config, fileType);
            if (configFile != null)
                return configFile;
        }
        throw new FileNotFoundException("No config file specified as argument for  " + type.getSimpleName());
    }

    /**
     * Returns the first default display config file whose schema name matches, or null. Files
     * whose schema name throws are skipped in the first pass. The second pass runs only when
     * nothing matched and reads each schema name again, so errors are logged only when the lookup
     * fails.
     */
    public static ConfigFile getConfigFile(Config config, String schemaName)
    {
        ConfigFileSelection displayConfigFiles = config.getDisplayConfigFiles().getDefaults();
        for (int i = 0, size = displayConfigFiles.size(); i < size; i++)
        {
            ConfigFile configFile = displayConfigFiles.get(i);
            try
            {
                if (TextUtils.equals(schemaName, configFile.getSchemaName()))
                        return configFile;
            }
            catch (Exception e)
            {
            }
        }

        // Log errors for display config files whose schema name can not be determined
        for (int i = 0, size = displayConfigFiles.size(); i < size; i++)
        {
            ConfigFile configFile = displayConfigFiles.get(i);
            try
            {
                configFile.getSchemaName();
            }
            catch (Exception e)
            {
                log.error("Error:%s", e);
            }
        }

        return null;
    }

    /**
     * A help URI always takes priority; otherwise the PDF viewer is created on first use, and
     * nothing happens when it cannot be created.
     */
    public static void showHelpTopic(Window owner, int topicId, String title)
    {
        if (helpUri != null)
        {
            openHelpUri(title);
            return;
        }

        if (help == null)
            initHelp(owner);
        if (help == null)
            return;
        help.showTopic(owner, topicId, title);
    }

    /**
     * Appends the title with all spaces removed as a fragment. For base help/index.html and title
     * Time Series the result is help/index.html#TimeSeries. A # is added only when missing, so for
     * a base that already has a fragment the title is appended to that fragment.
     */
    private static void openHelpUri(String title)
    {
        try
        {
            URI uri = helpUri;
            String str = helpUri.toString();
            if (title != null)
            {
                try
                {
                    if (!str.contains("#"))
                        str += "#";
                    str += title.replaceAll(" ", "");
                    uri = new URI(str);
                }
                catch (URISyntaxException e)
                {
                    log.error("Invalid URI: " + str + ". Retry without anchor");
                    uri = helpUri;
                }
            }
            SwingUtils.browse(uri);
        }
        catch (Exception e)
        {
            log.error("Can not reach help URL: " + helpUri);
        }
    }

    /**
     * Opens the help URI without an anchor, or the viewer's table of contents, following the same
     * priority as showHelpTopic.
     */
    public static void showTableOfContents(Window owner)
    {
        if (helpUri != null)
        {
            openHelpUri(null);
            return;
        }

        if (help == null)
            initHelp(owner);
        if (help == null)
            return;
        help.showTableOfContents(owner);
    }

    /**
     * With no bin path the class comes from this class's own loader, and the loaded bin dir is
     * used only in log messages. With a bin path a BinDirClassLoader over that directory is used,
     * with this class's loader as parent and the listed package prefixes. An IOException from
     * creating the loader gives null.
     */
    private static Serializer<TimeSeriesContent> getSerializerFromClass(String timeSeriesSerializerClass, String binPath)
    {
        if(binPath == null)
            return getTimeSeriesContentSerializer(timeSeriesSerializerClass, FewsGuiUtil.class.getClassLoader(), BaseBuildUtils.getLoadedBinDir());
        else
        {
            try
            {
                final File binDir = new File(binPath);
                // the class loader stays open, the serializer keeps loading its classes from it
                BinDirClassLoader classLoader = (BinDirClassLoader)ObjectUtils.ignoreCloseable(BinDirClassLoader.get(binDir, null, FewsGuiUtil.class.getClassLoader(),
                        new String[]{"nl.ixvodex.util", "nl.ixvodex.csf", "org.apache.log4j", "org.apache.logging.log4j", "com.sun.jna"}));
                return getTimeSeriesContentSerializer(timeSeriesSerializerClass, classLoader, binDir);
            }
            catch (IOException e)
            {
                log.error(e);
                return null;
            }
        }
    }

    /**
     * Loads the class, creates it with its no-argument constructor and checks that it implements
     * Serializer; each failure is logged and gives null. Only the raw interface is checked, so the
     * cast does not verify the content type parameter.
     */
    private static Serializer<TimeSeriesContent> getTimeSeriesContentSerializer(String timeSeriesSerializerClass, ClassLoader classLoader, File binDir)
    {
        Class<?> clazz;
        try
        {
            clazz = classLoader.loadClass(timeSeriesSerializerClass);
        }
        catch (ClassNotFoundException e)
        {
            log.error("Can not find class %s in %s %s", timeSeriesSerializerClass, binDir, e);
            return null;
        }
        Object serializer;
        try
        {
            serializer = clazz.newInstance();
        }
        catch (Exception e)
        {
            log.error("Can not create serializer from class %s %s", timeSeriesSerializerClass, e);
            return null;
        }
        if (!(serializer instanceof Serializer))
        {
            log.error("Class " + timeSeriesSerializerClass + " should implement a time series serializer interface");
            return null;
        }
        return (Serializer<TimeSeriesContent>)serializer;
    }

    /**
     * Reads the implementation version from the application's manifest.
     */
    public static String getImplementationVersion()
    {
        return App.getManifest().getImplementationVersion();
    }

    /**
     * Finds the first four-digits-dot-two-digits run anywhere in the text, so x-1234.56.7 gives
     * 1234.56; no match gives none. A null argument makes Pattern.matcher throw
     * NullPointerException.
     */
    public static String getArchiveVersion(String archiveVersion)
    {
        Matcher matcher = pattern.matcher(archiveVersion);
        return matcher.find() ? matcher.group() : "none";
    }

    /**
     * Uses the configured threshold or 5000000. The indexed blob count is checked first, and
     * size() is read only when that count reaches the threshold. A warning is raised only when the
     * size is strictly above it: with 5000000 a size of 5000000 stays silent and 5000001 warns.
     */
    public static void checkNumberOfTimeSeriesBlobs(DataStore dataStore, ExplorerComplexType explorerComplexType) throws DataStoreException
    {
        final int numberOfTimeSeriesBlobs = explorerComplexType.hasNumberOfTimeSeriesBlobsForWarning() ?
            explorerComplexType.getNumberOfTimeSeriesBlobsForWarning() :
            5000000;

        if (dataStore.getRuns().getTimeSeriesBlobs().getIndexedBlobCount() < numberOfTimeSeriesBlobs)
            return;
        int n = dataStore.getRuns().getTimeSeriesBlobs().size();
        if (n <= numberOfTimeSeriesBlobs)
            return;
        log.warn(n + " time series rows in database. This amount might cause FEWS to run slow.");

        // The dialog is queued on the event dispatch thread, so this method can be called from any
        // thread and returns before the dialog is shown.
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(App.getMainWindow(), n +
            " time series rows in database. This amount might cause FEWS to run slow. \n" +
            "You can check whether the amalgamate module is running correctly. \n" +
            "The number of time series for this warning is configurable by numberOfTimeSeriesBlobsForWarning in explorer.xml.",
            "High amount of time series in database", JOptionPane.WARNING_MESSAGE));
    }

    /**
     * Only the first argument is used, split into files; no arguments give an empty array. Under
     * WSL a first argument with : as second character is a Windows path such as C:\a;D:\b and is
     * split on semicolons, because splitting on the Linux separator : would cut the drive letter
     * off.
     */
    public static File[] getRegionDirParents(String[] args)
    {
        if(args.length == 0)
            return (File[])Clasz.files.emptyArray();
        char separator = SystemUtils.isWsl() && args[0].length() >= 2 && args[0].charAt(1) == ':' ? ';' : File.pathSeparatorChar;
        String[] splits = TextUtils.split(args[0], separator, '\0', '\0', true);
        return (File[])Clasz.files.newArrayFromMapped(splits, FileUtils::toFile);
    }

    /**
     * Zips every file in every subdirectory of the region dir into config.zip, with paths relative
     * to the region dir, then deletes those subdirectories. Files directly in the region dir are
     * neither zipped nor deleted. The backup directory is the region path with a yyyyMMddHHmm
     * timestamp appended to its name, so it is a sibling of the region dir, not a child. Any
     * IOException is logged and gives false.
     */
    public static boolean zipConfigFilesToBackupDir(File regionDir)
    {
        DateFormat df = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZone.getDefault(), Locale.getDefault(), null);
        File directoryName = new File(regionDir.getAbsolutePath() + df.format(System.currentTimeMillis()));
        try
        {
            FileUtils.ensureDirExists(directoryName);
            File backup = new File(directoryName, "config.zip");
            log.info("Backup configuration to " + backup.getAbsolutePath() + " ...");
            File[] directoriesWinConfigConsole = regionDir.listFiles(FileUtils.DIRS);
            File[] filesToZip = (File[])Clasz.files.emptyArray();
            for (File dirToZip : directoriesWinConfigConsole)
            {
                File[] fa = FileUtils.searchDirectoryStructure(dirToZip, FileUtils.ALL_FILES, true);
                filesToZip = (File[])Clasz.files.join(filesToZip, fa);
            }
            // The zip stream is closed before any deletion starts, and an exception while writing
            // jumps to the catch, so directories are deleted only after the archive was written
            // completely.
            try(ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(backup)))
            {
                ZipUtils.zipFiles(filesToZip, regionDir, zipOutputStream);
            }
            for (File dir :  directoriesWinConfigConsole)
            {
                FileUtils.deleteIfExists(dir);
            }
        }
        catch (IOException e)
        {
            log.error(e);
            return false;
        }
        return true;
    }

    /**
     * Deletes the target first, then copies with REPLACE_EXISTING and makes the copy writable for
     * all users. Each IOException is logged and gives false; a failed copy after the delete leaves
     * no target behind.
     */
    public static boolean copy(File source, File target)
    {
        log.info("Start copying " + source.toPath() + "   to   " + target.toPath());
        try
        {
            FileUtils.deleteIfExists(target);
        }
        catch (IOException e)
        {
            log.error(e);
            return false;
        }
        try
        {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            FileUtils.setWritableForAllUsers(target);
        }
        catch (IOException e)
        {
            log.error(e);
            return false;
        }
        log.info("Copying " + target.toPath() + "   finished.  File size=" + target.length());
        return true;
    }

    /**
     * Returns true only when the snapshot's creation time is strictly later than the local data
     * store's. The local metaData.xml under localDataStore in REGION_HOME must exist, and so must
     * the snapshot path and a metaData.xml in its parent directory. Missing files or an unreadable
     * creation time give false; only the missing local file is logged.
     */
    public static boolean isNewerFdbAvailable(String snapShotImportDirectory)
    {
        File localDataStoreMetaDataFile = new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/metaData.xml");
        if (!localDataStoreMetaDataFile.exists())
        {
            log.error("No snapshot metaData.xml available in localDatastore folder, 'Load latest snapshot' will not work !");
            return false;
        }
        File snapShotFile = new File(snapShotImportDirectory);
        if (!FileUtils.exists(snapShotFile))
            return false;
        File snapShotMetaDataFile = new File(snapShotFile.getParentFile(), "/metaData.xml");
        if (!FileUtils.exists(snapShotMetaDataFile))
            return false;
        long localDataStoreCreationTime = readCreationTime(localDataStoreMetaDataFile, "snapShotMetaData.xsd");
        if (localDataStoreCreationTime == Long.MIN_VALUE)
            return false;
        long snapShotCreationTime = readCreationTime(snapShotMetaDataFile, "snapShotMetaData.xsd");
        if (snapShotCreationTime == Long.MIN_VALUE)
            return false;
        return snapShotCreationTime > localDataStoreCreationTime;
    }

    /**
     * Long.MIN_VALUE means unknown: it is returned for missing metadata and for an IOException,
     * and callers must check for it before comparing times. Other exceptions from the reader are
     * not caught.
     */
    public static long readCreationTime(final File metaDataFile, final String schemaName)
    {
        try
        {
            MetaData metaData = ArchiveMetaDataReader.readMetaData(metaDataFile, schemaName);
            return metaData == null ? Long.MIN_VALUE : metaData.getDataSetCreationTime();
        }
        catch (IOException e)
        {
            log.error(e);
            return Long.MIN_VALUE;
        }
    }

    /**
     * Returns true as soon as one time series dialog in the document area is not the primary
     * dialog, not locked for change and visible; components of other types are ignored.
     */
    public static boolean isAnyUnlockedTimeSeriesDialogVisible(Displays displays)
    {
        for (final Component component : displays.getDisplays(DockLocation.DOCUMENT))
        {
            if (!(component instanceof TimeSeriesDialog))
                continue;

            TimeSeriesDialog dialog = (TimeSeriesDialog)component;
            if (!dialog.isPrimaryDialog() && !dialog.isLockedForChange() && dialog.isVisible())
                return true;
        }
        return false;
    }

    /**
     * Writes the dialog's time settings under the display name section, using the keys read back
     * by initTimeDialogFromUserSettings. In today mode all relative keys are removed so they
     * cannot be read back next time. Otherwise today is removed and each bound is stored with its
     * unit only when it was set manually and the period has it; a missing bound has its keys
     * removed. displayTime is removed in both modes.
     */
    public static void saveTimeDialogToUserSettings(SetTimesDialog setDateDialog, IniFile iniFile,
                                                          String displayName)
    {
        RelativePeriod relativePeriod = setDateDialog.getRelativePeriod();
        if (setDateDialog.isToday())
        {
            iniFile.setBoolean(displayName, "today", true);
            iniFile.deleteValue(displayName, "relativeStartTime");
            iniFile.deleteValue(displayName, "startTimeUnit");
            iniFile.deleteValue(displayName, "relativeEndTime");
            iniFile.deleteValue(displayName, "endTimeUnit");
            iniFile.deleteValue(displayName, "displayTime");
        }
        else
        {
            iniFile.deleteValue(displayName, "today");
            if (setDateDialog.isRelativeStartManual() && relativePeriod.hasStart())
            {
                iniFile.setLong(displayName, "relativeStartTime", relativePeriod.getRelativeStartTime());
                iniFile.setString(displayName, "startTimeUnit", setDateDialog.getStartTimeUnit().toString());
            }
            else
            {
                iniFile.deleteValue(displayName, "relativeStartTime");
                iniFile.deleteValue(displayName, "startTimeUnit");
            }
            if (setDateDialog.isRelativeEndManual() && relativePeriod.hasEnd())
            {
                iniFile.setLong(displayName, "relativeEndTime", relativePeriod.getRelativeEndTime());
                iniFile.setString(displayName, "endTimeUnit", setDateDialog.getEndTimeUnit().toString());
            }
            else
            {
                iniFile.deleteValue(displayName, "relativeEndTime");
                iniFile.deleteValue(displayName, "endTimeUnit");
            }
            iniFile.deleteValue(displayName, "displayTime");
        }
    }

    /**
     * Restores the settings written by saveTimeDialogToUserSettings: today mode wins when stored.
     * Missing units default to day, and a unit string that TimeUnit.get cannot map falls back to
     * DAY. Missing bounds default to Long.MIN_VALUE and Long.MAX_VALUE, and the period is applied
     * only when it is not the RelativePeriod.ANY_TIME instance, compared by reference.
     */
    public static void initTimeDialogFromUserSettings(SetTimesDialog setDateDialog, IniFile iniFile,
                                                      String displayName)
    {
        boolean today = iniFile.getBoolean(displayName, "today", false);
        if (today)
            setDateDialog.today();
        else
        {
            setDateDialog.setStartTimeUnit((TimeUnit)ObjectUtils.defaultIfNull(TimeUnit.get(iniFile.getString(displayName,
                "startTimeUnit", "day")), TimeUnit.DAY));
            setDateDialog.setEndTimeUnit((TimeUnit)ObjectUtils.defaultIfNull(TimeUnit.get(iniFile.getString(displayName,
                "endTimeUnit", "day")), TimeUnit.DAY));
            RelativePeriod relativePeriod = RelativePeriod.create(iniFile.getLong(displayName, "relativeStartTime", Long.MIN_VALUE),
                    iniFile.getLong(displayName, "relativeEndTime", Long.MAX_VALUE));
            if (relativePeriod != RelativePeriod.ANY_TIME)
                setDateDialog.setManualRelativePeriod(relativePeriod);
        }
    }

    /**
     * Under WSL with X11 a /mnt path is turned into a Windows path for explorer.exe:
     * /mnt/c/Users/x gives c:\Users\x, since the char after /mnt/ is the drive and the rest starts
     * two chars later. Paths outside /mnt/ are passed unchanged. Elsewhere the file manager
     * executable is started with the quoted path in the temp dir, or the desktop default is used.
     * Failures reach the caller.
     */
    public static void openFolder(File folder) throws Exception
    {
        String file = folder.getAbsolutePath();
        if (SystemUtils.isWsl() && SystemUtils.isX11())
        {
            if (file.startsWith("/mnt/"))
                file = file.charAt("/mnt/".length()) + ":\\" + file.substring("/mnt/".length() + 2).replace('/', '\\');
            SystemUtils.exec(new File("explorer.exe"), new String[]{file}, null, folder);
        }
        else
        {
            File totalCommander = getTotalCommanderDir();
            if (totalCommander != null)
                SystemUtils.exec(totalCommander, new String[]{"\"" + file + "\""}, null, SystemUtils.getTempDir());
            else
                Desktop.getDesktop().open(folder);
        }
    }

    /**
     * Returns an executable file or null, and works only on Windows. The COMMANDER_EXE environment
     * variable wins without an existence check; otherwise a shortcut in the shell folder with id
     * 23 is resolved with ShellLink, and its target is returned only if it exists. Any failure to
     * resolve gives null.
     */
    private static File getTotalCommanderDir()
    {
        if (!SystemUtils.IS_MS_WINDOWS)
            return null;
        String commanderExe = SystemUtils.getenv("COMMANDER_EXE");
        if (commanderExe != null)
            return new File(commanderExe);
        try
        {
            File linkFile = new File(Shell32Util.getFolderPath(23), "/Total Commander/Total Commander 64 bit.lnk");
            if (!linkFile.exists())
                return null;
            ShellLink sl = new ShellLink(linkFile);
            String file = sl.resolveTarget();
            File targetFile = new File(file);
            return targetFile.exists() ? targetFile : null;
        }
        catch (Exception e)
        {
            // shortcut can not be resolved
        }
        return null;
    }
}
