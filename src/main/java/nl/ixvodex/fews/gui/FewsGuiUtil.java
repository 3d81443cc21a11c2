/*
 * Static helpers for the Swing client. The biggest one exports time series through a save dialog:
 * the chosen file filter picks a serializer, and an export format read from the explorer config
 * picks the conversions. Help is shared static state: the help file is resolved once when the
 * class loads, and the viewer is built lazily on the first help request and then kept. Other
 * helpers query the log and synch tables of a data source, look up display descriptors in the
 * system config, walk the docked displays, and back up or copy configuration on disk.
 */
package nl.ixvodex.fews.gui;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptors;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.CsvDutchTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.CsvTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.GINTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.IbeverTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.lib.hymos.transferdb.HymosTransferDbSerializer;
import nl.ixvodex.libx.pdf.PdfViewer;
import nl.ixvodex.timeseriesserializers.MenyanthesTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.UMAquo2009TimeSeriesSerializer;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Help;
import nl.ixvodex.util.HtmlWinHelp;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class FewsGuiUtil {
    /**
     * Used by the static initializer, the backup and the copy helpers.
     */
    private static final Logger log = Logger.getLogger(FewsGuiUtil.class);
    /**
     * Four digits, a dot, two digits; getArchiveVersion returns the first such run found anywhere
     * in its input.
     */
    private static final Pattern pattern = Pattern.compile("[0-9]{4}\\.[0-9]{2}");

    /**
     * Built by initHelp on the first help request. It stays null while no help file is known, so
     * every later request retries initHelp and shows the not-found message again.
     */
    private static Help help;
    /**
     * Resolved when the class loads and replaceable through setHelpFile, but only read while help
     * is still null.
     */
    private static File helpFile;

    static {
        // Search order is a .pdf next to the root config, then a .chm there, then help/Help.chm
        // under the region dir, used only if it exists.
        File helpFile = null;
        try {
            helpFile = FewsInstance.getRootConfigFile(".pdf");
            if (helpFile == null) helpFile = FewsInstance.getRootConfigFile(".chm");
            if (helpFile == null) {
                File file = new File(FewsInstance.getRegionDir(), "help/Help.chm");
                if (file.exists()) helpFile = file;
            }
            // Assigned only after the whole search; an exception leaves the field null, so the
            // error is logged here and initHelp later reports that no help file was found.
            FewsGuiUtil.helpFile = helpFile;
        } catch (Exception e) {
            log.error("Config.Error: " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Shows a save dialog and writes subArrays in the format of the chosen filter. On cancel or no
     * selection it returns the chooser's directory; otherwise it returns the target file, also
     * when the export was refused or failed, since those cases are reported in a dialog instead.
     */
    public static File exportTimeSeriesFromGui(File lastSelectedDir, Container parentFrame,
                                               Config config, TimeSeriesArrays subArrays) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(lastSelectedDir);

        // remove the default FileFilters
        FileFilter[] fileFilters = fileChooser.getChoosableFileFilters();
        // After this only the export filters below remain, which is what makes the cast of
        // getFileFilter to SimpleFileFilter hold.
        for (FileFilter fileFilter : fileFilters) {
            fileChooser.removeChoosableFileFilter(fileFilter);
        }

        // Several filters share an extension (xml, csv, mdb), so the format is decided by which
        // filter object is selected, never by the file's extension.
        SimpleFileFilter piFilter = new SimpleFileFilter(new String[]{"xml"}, "PI xml files");
        SimpleFileFilter ginFilter = new SimpleFileFilter(new String[]{"xml"}, "GIN xml files");
        SimpleFileFilter csvFilter = new SimpleFileFilter(new String[]{"csv"}, "CSV files");
        SimpleFileFilter csvDutchFilter = new SimpleFileFilter(new String[]{"csv"}, "Dutch CSV files");
        SimpleFileFilter iBeverFilter = new SimpleFileFilter(new String[]{"csv"}, "iBever CSV files");
        SimpleFileFilter hymos450Filter = new SimpleFileFilter(new String[]{"mdb"}, "Hymos transfer DB 4.50 files");
        SimpleFileFilter hymos403Filter = new SimpleFileFilter(new String[]{"mdb"}, "Hymos transfer DB 4.03 files");

        SimpleFileFilter menyanthesFilter = new SimpleFileFilter(new String[]{"csv"}, "Menyanthes");
        SimpleFileFilter umAguo2009Filter = new SimpleFileFilter(new String[]{"xml"}, "UM Aquo 2009");

        // The add order is the order the formats are listed in the dialog.
        fileChooser.addChoosableFileFilter(hymos403Filter);
        fileChooser.addChoosableFileFilter(hymos450Filter);
        fileChooser.addChoosableFileFilter(iBeverFilter);
        fileChooser.addChoosableFileFilter(csvFilter);
        fileChooser.addChoosableFileFilter(csvDutchFilter);
        fileChooser.addChoosableFileFilter(piFilter);
        fileChooser.addChoosableFileFilter(ginFilter);
        fileChooser.addChoosableFileFilter(menyanthesFilter);
        fileChooser.addChoosableFileFilter(umAguo2009Filter);

        // Modal; parentFrame is the dialog's owner.
        int state = fileChooser.showSaveDialog(parentFrame);
        // Read before the result is checked, so even a cancel hands back the directory the user
        // browsed to for the next call.
        lastSelectedDir = fileChooser.getCurrentDirectory();

        // Only CANCEL returns here; an ERROR_OPTION result falls through to the null selection
        // check below.
        if (state == JFileChooser.CANCEL_OPTION) {
            return lastSelectedDir;
        }
        File selectedFile = fileChooser.getSelectedFile();
        if (selectedFile == null) {
            return lastSelectedDir;
        }

        // A zone with the default zone's raw offset but no daylight saving. For a default zone at
        // UTC+1 with summer time, exported times are stamped at a fixed +1 all year.
        TimeZone winterTimeZone = TimeZoneUtils.getTimeZone(TimeZone.getDefault().getRawOffset()); //remove DST
        SimpleFileFilter selectedFilter = (SimpleFileFilter) fileChooser.getFileFilter();
        // The extension is appended only when the typed name is not accepted. For example,
        // "levels" with the CSV filter becomes "levels.csv", while "levels.csv" is kept as typed.
        if (!selectedFilter.accept(selectedFile)) {
            if (selectedFilter.equals(piFilter) || selectedFilter.equals(ginFilter)) {
                selectedFile = new File(selectedFile.getPath() + ".xml");
            } else if (selectedFilter.equals(csvFilter) || selectedFilter.equals(iBeverFilter) || selectedFilter.equals(csvDutchFilter) || selectedFilter.equals(menyanthesFilter)) {
                selectedFile = new File(selectedFile.getPath() + ".csv");
            } else if (selectedFilter.equals(hymos403Filter) || selectedFilter.equals(hymos450Filter)) {
                selectedFile = new File(selectedFile.getPath() + ".mdb");
            } else if (selectedFilter.equals(umAguo2009Filter)) {
                selectedFile = new File(selectedFile.getPath() + ".xml");
            }
        }
        // The explorer config is taken from the default system config files and unmarshalled anew
        // on every export.
        ConfigFileSelection<SystemConfigType> activeSystemConfigFiles = config.getSystemConfigFiles().getDefaults();
        ConfigFile explorerConfigFile = activeSystemConfigFiles.get(SystemConfigType.EXPLORER);
        InteractiveExportFormats interactiveExportFormats = null;
        ExplorerComplexType activeExplorerConfig = null;
        // Any failure reading the explorer config or building the formats is rethrown unchecked
        // after the file was chosen; nothing is written.
        try {
            activeExplorerConfig = explorerConfigFile.unmarshal(ExplorerComplexType.class);
            RegionConfig regionConfig = config.getDefaultRegionConfig();
            interactiveExportFormats = InteractiveExportFormats.createFromCastor(activeExplorerConfig.getInteractiveExportFormats(),
                    regionConfig.getFlagSourceColumns(), regionConfig.getAttributeDefs(), explorerConfigFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        InteractiveExportFormat interactiveExportFormat;
        Serializer serializer;
        // Each filter maps to one export format id looked up in the explorer config, plus the
        // serializer that writes it. The two Hymos filters differ only in the version number
        // passed, 403 or 450.
        if (selectedFilter.equals(piFilter)) {
            interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat("pi-xml");
            serializer = new PiTimeSeriesSerializer();
        } else if (selectedFilter.equals(ginFilter)) {
            interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat("gin-xml");
            serializer = new GINTimeSeriesSerializer();
        } else if (selectedFilter.equals(csvFilter)) {
            interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat("csv");
            serializer = new CsvTimeSeriesSerializer();
        } else if (selectedFilter.equals(csvDutchFilter)) {
            interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat("dutch-csv");
            serializer = new CsvDutchTimeSeriesSerializer();
        } else if (selectedFilter.equals(iBeverFilter)) {
            interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat("iBever");
            serializer = new IbeverTimeSeriesSerializer();
        } else if (selectedFilter.equals(hymos403Filter)) {
            interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat("Hymos 4.03");
            serializer = new HymosTransferDbSerializer(403);
        } else if (selectedFilter.equals(hymos450Filter)) {
            interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat("Hymos 4.5");
            serializer = new HymosTransferDbSerializer(450);
        } else if (selectedFilter.equals(menyanthesFilter)) {
            interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat("Menyanthes");
            serializer = new MenyanthesTimeSeriesSerializer();
        } else if (selectedFilter.equals(umAguo2009Filter)) {
            interactiveExportFormat = interactiveExportFormats.getInteractiveExportFormat("UM-Aquo-2009");
            serializer = new UMAquo2009TimeSeriesSerializer();
        } else {
            // Reached only by a filter that was added to the chooser without a branch here.
            throw new UnsupportedOperationException("Unknown filter type: " + selectedFilter.getDescription());
        }

        // A null format means the explorer config defines none for that id. The plain
        // SimpleTimeSeriesContent is then written with only the DST-free zone: no flag or unit
        // conversion and no id mapping.
        Object exportContent;
        if (interactiveExportFormat != null) {
            // The three ids come from the format. Only a missing idMap stops the export; the flag
            // and unit conversions are passed on as returned.
            FlagConversions flagConversions = config.getDefaultFlagConversions(interactiveExportFormat.getFlagConversionsId());
            UnitConversions unitConversions = config.getDefaultUnitConversions(interactiveExportFormat.getUnitConversionsId());
            IdMap idMap = config.getDefaultIdMap(interactiveExportFormat.getIdMapId());
            if (idMap == null) {
                String message = null;
                if (idMap == null)
                    message = interactiveExportFormat.getIdMapId() + " is not a valid idMap id";
                JOptionPane.showMessageDialog(parentFrame, "Export was not started because:" + message);
                // The selected file is returned although nothing was written to it.
                return selectedFile;
            }

            // Both content kinds carry the same DST-free zone, so the serializers write times the
            // same way.
            exportContent = new TimeSeriesExportContent(subArrays, winterTimeZone,
                    flagConversions, unitConversions, idMap, Float.NaN, false, false);
        } else {
            SimpleTimeSeriesContent simpleTimeSeriesContent = new SimpleTimeSeriesContent(subArrays);
            simpleTimeSeriesContent.setDefaultTimeZone(winterTimeZone);
            exportContent = simpleTimeSeriesContent;
        }
        try {
            // Write errors go to the user in a dialog instead of being thrown, and the file is
            // still returned.
            FileUtils.write(selectedFile, exportContent, serializer);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, ExceptionUtils.getMessage(e));
        }
        return selectedFile;
    }

    /**
     * Has effect only before the first help request; after initHelp has built a viewer, the new
     * file is ignored.
     */
    public static void setHelpFile(File helpFile) {
        FewsGuiUtil.helpFile = helpFile;
    }

    /**
     * Not instantiable; every member is static.
     */
    private FewsGuiUtil() {
    }

    /**
     * The help viewer is not touched until the listener fires, so creating listeners never
     * triggers help initialisation.
     */
    public static ActionListener createHelpTopicListener(final Window window, final int topicIntId,
                                                         final String topicStringId) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelpTopic(window, topicIntId, topicStringId);
            }
        };
    }

    public static ActionListener createHelpTableOfContentsListener(final Window window) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTableOfContents(window);
            }
        };
    }

    /**
     * Expects help to be null, checked only when assertions are enabled. A .pdf extension
     * (case-insensitive) gets a PdfViewer; any other file, such as the .chm found at class load,
     * gets HtmlWinHelp.
     */
    private static void initHelp(Window window) {
        assert help == null;
        if (helpFile == null) {
            JOptionPane.showMessageDialog(window,
                    "Help PDF file in root of " + FewsInstance.getRegionDir() + " not found",
                    "Fews", JOptionPane.INFORMATION_MESSAGE);
        } else if (FileUtils.getFileExt(helpFile).equalsIgnoreCase("pdf"))
            help = new PdfViewer(helpFile);
        else
            help = new HtmlWinHelp(helpFile);
    }

    /**
     * Returns FATAL if an unacknowledged fatal entry lies in the window, else ERROR for an
     * unacknowledged error entry, else null. The window ends one minute after now and starts
     * timeSpan earlier. For example, timeSpan 3600000 at time T covers T-3540000 to T+60000, so
     * entries stamped up to a minute ahead of this clock still count.
     */
    public static Level getLastUnacknLogLevel(ExtendedDataSource dataSource, long timeSpan) throws SQLException {
        dataSource.getSqlValueFormat();
        long endTime = System.currentTimeMillis() + 60000;
        long begTime = endTime - timeSpan;

        // MS Access is limited to one row in the SQL itself; other databases rely on setMaxRows(1)
        // alone.
        String sql = TextUtils.containsIgnoreCase(dataSource.getDatabaseTypeName(), "msaccess") ? "SELECT TOP 1 " : "SELECT ";
        sql += "eventAcknowledged" +
                " FROM LogEntries" +
                " WHERE logLevel = ?" +
                " AND logCreationTime >= ?" +
                " AND logCreationTime <= ?" +
                " AND eventAcknowledged = 0";
        // Connection, statement and result sets are closed in nested finally blocks, so the early
        // returns of FATAL or ERROR release them too.
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(sql);
            try {
                statement.setMaxRows(1);
                // Fatal is queried first, so it wins when both levels are present.
                statement.setInt(1, Level.FATAL_INT);
                statement.setTimestamp(2, new Timestamp(begTime));
                statement.setTimestamp(3, new Timestamp(endTime));
                ExtendedResultSet fatalResultSet = statement.executeQuery();
                try {
                    boolean anyFatalRecordAvailable = fatalResultSet.next();
                    if (anyFatalRecordAvailable)
                        return Level.FATAL;
                } finally {
                    fatalResultSet.close();
                }

                // The prepared statement is reused: only the level parameter changes, and the two
                // timestamps stay bound from the first query.
                statement.setInt(1, Level.ERROR_INT);
                ExtendedResultSet errorResultSet = statement.executeQuery();
                try {
                    boolean anyErrorRecordAvailable = errorResultSet.next();
                    if (anyErrorRecordAvailable)
                        return Level.ERROR;
                } finally {
                    errorResultSet.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
        // No unacknowledged fatal or error entry in the window.
        return null;
    }

    /**
     * The newest synchTime in milliseconds, found by descending sort limited to one row; 0 when
     * the table is empty.
     */
    public static long getLastSynchTaskFinishedTime(ExtendedDataSource dataSource) throws SQLException {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedStatement statement = connection.createStatement();
            try {
                statement.setMaxRows(1);
                ExtendedResultSet resultSet = statement.executeQuery("SELECT synchTime FROM SynchTimes ORDER BY synchTime DESC");
                try {
                    boolean hasRow = resultSet.next();
                    if (!hasRow)
                        return 0;

                    return resultSet.getTimeStampAsMillis(1);
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Returns the first instance descriptor of displayDescriptor, or, when instanceDescriptor is
     * given, the first whose id matches it ignoring case. Returns null when none matches and
     * throws IllegalArgumentException for a null displayDescriptor.
     */
    public static DisplayInstanceDescriptor getDisplayInstanceDescriptor(SystemConfig systemConfig,
                                                                         DisplayDescriptor displayDescriptor, String instanceDescriptor) {

        DisplayInstanceDescriptors displayInstanceDescriptors = systemConfig.getDisplayInstanceDescriptors();

        if (displayDescriptor == null) {
            throw new IllegalArgumentException("Display Descriptor cannot be null");
        }
        // Raw iterator; every element is cast to DisplayInstanceDescriptor.
        for (Iterator iterator = displayInstanceDescriptors.iterator(); iterator.hasNext();) {
            DisplayInstanceDescriptor displayInstanceDescriptor = (DisplayInstanceDescriptor) iterator.next();
            if (displayInstanceDescriptor.getDisplayDescriptor().equals(displayDescriptor)) {
                if (instanceDescriptor != null) {
                    if (instanceDescriptor.equalsIgnoreCase(displayInstanceDescriptor.getId())) {
                        return displayInstanceDescriptor;
                    }
                } else {
                    return displayInstanceDescriptor;
                }
            }
        }
        return null;
    }

    /**
     * All docked displays, document area first.
     */
    private static java.util.List<java.awt.Component> getAllDisplays(nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays displays) {
        // A null displays yields an empty list, so both public walkers treat it as nothing docked.
        java.util.List<java.awt.Component> res = new java.util.ArrayList<java.awt.Component>();
        if (displays == null) return res;
        nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation[] locations = {
                nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation.DOCUMENT,
                nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation.RIGHT,
                nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation.LEFT,
                nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation.TOP,
                nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation.BOTTOM};
        for (nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation location : locations) {
            res.addAll(displays.getDisplays(location));
        }
        return res;
    }

    /**
     * Whether a time series dialog that follows the selection (the primary one, not a locked copy)
     * is showing among the docked displays.
     */
    public static boolean isAnyUnlockedTimeSeriesDialogVisible(nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays displays) {
        // Checks only the top-level docked components; a TimeSeriesDialog nested inside another
        // display is not found.
        for (java.awt.Component display : getAllDisplays(displays)) {
            if (!(display instanceof nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog)) continue;
            nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog dialog = (nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog) display;
            if (dialog.isPrimaryDialog() && dialog.isShowing()) return true;
        }
        return false;
    }

    /**
     * Ends the cell editing of every table in the docked displays; false when an editor refuses
     * (its value is invalid), so the caller should not move on.
     */
    public static boolean stopEditingInAllPanels(nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays displays) {
        for (java.awt.Component display : getAllDisplays(displays)) {
            if (!stopEditing(display)) return false;
        }
        return true;
    }

    /**
     * Depth-first over the component tree, stopping at the first editor that refuses. A JTable is
     * itself a Container, so after its own editor is stopped its child components are visited as
     * well.
     */
    private static boolean stopEditing(java.awt.Component component) {
        if (component instanceof javax.swing.JTable) {
            javax.swing.JTable table = (javax.swing.JTable) component;
            // When isEditing is true the table has a cell editor, so getCellEditor does not return
            // null here.
            if (table.isEditing() && !table.getCellEditor().stopCellEditing()) return false;
        }
        if (component instanceof Container) {
            for (java.awt.Component child : ((Container) component).getComponents()) {
                if (!stopEditing(child)) return false;
            }
        }
        return true;
    }

    /**
     * The display config file of a display class: through the display descriptor of the class and
     * its instance with the given id (the first instance when the id is null). Null when the
     * display or the file is not configured.
     */
    public static ConfigFile getObsoleteDisplayConfigFile(nl.ixvodex.fews.gui.explorer.FewsEnvironment environment,
                                                          String instanceId, Class displayClass) {
        return getObsoleteDisplayConfigFile(environment.getDataStore().getConfig(), instanceId, displayClass);
    }

    /**
     * Chain: class to display descriptor by class name, then to the instance descriptor, then to
     * its default display config file. Any null step returns null.
     */
    public static ConfigFile getObsoleteDisplayConfigFile(Config config, String instanceId, Class displayClass) {
        SystemConfig systemConfig = config.getSystemConfig();
        DisplayDescriptor displayDescriptor = getDisplayDescriptor(systemConfig, displayClass);
        if (displayDescriptor == null) return null;
        DisplayInstanceDescriptor displayInstanceDescriptor = getDisplayInstanceDescriptor(systemConfig, displayDescriptor, instanceId);
        if (displayInstanceDescriptor == null) return null;
        return config.getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);
    }

    /**
     * Matches Class.getName, the fully qualified binary name (nested classes use the $ form),
     * against the configured class name; the first match wins, and a null class returns null.
     */
    public static DisplayDescriptor getDisplayDescriptor(SystemConfig systemConfig, Class displayClass) {
        if (displayClass == null) {
            return null;
        }
        DisplayDescriptors displayDescriptors = systemConfig.getDisplayDescriptors();
        for (Iterator iterator = displayDescriptors.iterator(); iterator.hasNext();) {
            DisplayDescriptor displayDescriptor = (DisplayDescriptor) iterator.next();
            if (displayClass.getName().equals(displayDescriptor.getClassName())) {
                return displayDescriptor;
            }
        }
        return null;
    }

    public static String getImplementationVersion() {
        // The Implementation-Version attribute of the manifest obtained through App.
        return App.getManifest().getImplementationVersion();
    }

    /**
     * For example, "rel1234.56b" gives "1234.56", and input without such a run gives "none". A
     * null argument makes Pattern.matcher throw NullPointerException.
     */
    public static String getArchiveVersion(String archiveVersion) {
        Matcher matcher = pattern.matcher(archiveVersion);
        return matcher.find() ? matcher.group() : "none";
    }

    /**
     * The second check covers a missing help file: initHelp has already shown its message, so the
     * call just returns.
     */
    public static void showHelpTopic(Window window, int topicId, String topic) {
        if (help == null) initHelp(window);
        if (help == null) return;
        help.showTopic(window, topicId, topic);
    }

    /**
     * Same lazy initialisation as showHelpTopic, opening the contents instead of a topic.
     */
    public static void showTableOfContents(Window window) {
        if (help == null) initHelp(window);
        if (help == null) return;
        help.showTableOfContents(window);
    }

    /**
     * Zips the files found under each direct subdirectory of regionDir into config.zip in a
     * timestamped backup dir, then deletes those subdirectories. Files lying directly in regionDir
     * are neither zipped nor deleted. Returns false, after logging, on an IOException.
     */
    public static boolean zipConfigFilesToBackupDir(File regionDir) {
        // Minute resolution: two backups started in the same minute resolve to the same directory
        // and the same config.zip name.
        java.text.DateFormat df = nl.ixvodex.util.FastDateFormat.getInstance("yyyyMMddHHmm", TimeZone.getDefault(), java.util.Locale.getDefault(), null);
        // The 12-digit minute timestamp is appended directly to the region dir path with no
        // separator. This makes the backup a sibling of the region dir, not a child, so the zip
        // never lands inside the folders being deleted.
        File backupDir = new File(regionDir.getAbsolutePath() + df.format(Long.valueOf(System.currentTimeMillis())));
        try {
            FileUtils.ensureDirExists(backupDir);
            File backupFile = new File(backupDir, "config.zip");
            log.info("Backup configuration to " + backupFile.getAbsolutePath() + " ...");

            // Only the first level of directories is listed; their contents are collected per
            // directory below.
            File[] pathLevel0 = regionDir.listFiles(FileUtils.DIRS);
            java.util.List<File> filesToZip = new java.util.ArrayList<>();
            for (File dir : pathLevel0) {
                java.util.Collections.addAll(filesToZip, FileUtils.searchDirectoryStructure(dir, FileUtils.ALL_FILES, true));
            }
            nl.ixvodex.util.ZipUtils.zipFiles(filesToZip.toArray(new File[0]), regionDir, backupFile);

            // The subdirectories are deleted only after the zip has been written without error.
            for (File dir : pathLevel0)
                FileUtils.deleteIfExists(dir);
            return true;
        } catch (java.io.IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Deletes destinationFile first, then copies. Each step logs and returns false on IOException,
     * so a false from the copy step can leave the destination already removed.
     */
    public static boolean copy(File fileToCopy, File destinationFile) {
        log.info("Start copying " + fileToCopy.toPath() + "   to   " + destinationFile.toPath());
        try {
            FileUtils.deleteIfExists(destinationFile);
        } catch (java.io.IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }
        try {
            // A file, or a directory with its content (a Derby store).
            FileUtils.copy(fileToCopy, destinationFile);
        } catch (java.io.IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }
        // Logs the destination's length after the copy.
        log.info("Copying " + destinationFile.toPath() + "   finished.  File size=" + destinationFile.length());
        return true;
    }
}
