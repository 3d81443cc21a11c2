/*
 * Drives one archive task in the task run dialog: it either imports archives or exports forecast
 * runs, depending on which choice the task model carries. setModel must be called first, since it
 * picks the mode, connects to the archive query service and builds the tables; most other methods
 * read the model or the mode it set. In import mode the user fills a query criteria table,
 * runQuery shows the matching archives, and onButtonSaveToFile downloads the selected zips into
 * the import directory; onButtonSelectImportFiles picks local zips instead. In export mode the
 * page lists forecast task runs, which can be filtered by the selected rows. The shared state
 * queryResultSet and importFiles decides whether running is allowed, and each change is pushed to
 * the registered TaskRunDialog listeners.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.archiveserver.model.ForecastRun;
import nl.ixvodex.fews.archiveserver.query.ConfigurationQuery;
import nl.ixvodex.fews.archiveserver.query.ConfigurationQueryResult;
import nl.ixvodex.fews.archiveserver.query.CustomDataQueryResult;
import nl.ixvodex.fews.archiveserver.query.ExportedZipArchive;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQuery;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQueryResult;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQuery;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQueryResult;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQuery;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQueryResult;
import nl.ixvodex.fews.castor.TaskRunDialogArchiveTaskComplexType;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRuns;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.ModelUpdateEvent;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.archive.ArchiveQueryService;
import nl.ixvodex.fews.system.plugin.archive.ArchiveTaskType;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.fews.system.rolling.RollingBarrelException;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.log4j.Logger;

public class ArchiveTaskPage implements TaskPage {
    private static final Logger log = Logger.getLogger(ArchiveTaskPage.class);

    private JScrollPane spResults;
    private JTable tblCriteria;
    private JTable tblArchive;
    private JButton cmdRunQuery;
    private JButton cmdNewQuery;
    private JCheckBox chkSingleFile;
    private JLabel lblFile;
    private JButton cmdFile;
    private JPanel pnlFile;
    private JPanel taskPage;
    private JPanel pnlCommands;
    private JPanel pnlTable;
    private JPanel pnlCriteria;
    private JButton activateFilterButton;
    private JButton deactivateFilterButton;

    private TaskGui taskGui;

    /**
     * Set by setModel to IMPORT or EXPORT; stays null when the model's choice holds neither, and
     * then every mode-specific control is hidden.
     */
    private ArchiveTaskType type;

    private TaskRunDialogArchiveTaskComplexType model;
    private Messages messages = Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), "TaskRunDialog");
    /**
     * Both directories start from global properties, falling back to the application directory;
     * setModel may replace them with the task's configured paths, and the file choosers update
     * them afterwards.
     */
    private File importDirectory = GlobalProperties.getFile("ARCHIVE_IMPORT_PATH", App.getDir());
    private File exportDirectory = GlobalProperties.getFile("ARCHIVE_EXPORT_PATH", App.getDir());
    private TableComparatorChooser tableSorter;
    /**
     * Empty until setModel fetches the what-if scenarios for the region; loadImportTable passes
     * the current list to the criteria cell editor, so it must be filled before that call.
     */
    private Collection<String> availableWhatIfScenarios = new ArrayList<String>();

    public File getExportDirectory() {
        return exportDirectory;
    }

    private SimpleDateFormat dateFormat = (SimpleDateFormat)TaskRunDialogFewsExplorerPlugin.getEnvironment().getDateFormat();
    private DataStore dataStore;
    private ForecastTaskRuns forecastTaskRuns;
    private WorkflowDescriptors workflowDescriptors;
    private FewsEnvironment environment;
    private ArchiveQueryService archiveQueryService;
    /**
     * Raw result objects from the last executed query; null after resetResultSets or a failed
     * query. The rows in the results table are these same objects, which isQueryResultSelected
     * depends on.
     */
    private Set queryResultSet;
    /**
     * Holds either the zips picked in the file chooser or the zips downloaded from the archive
     * server; getSelectedImportFiles hands this array out as it stands.
     */
    private File[] importFiles;
    /**
     * A null workflow id is treated as importing a configuration archive, which disables the run
     * button and the file selection.
     */
    private String workflowId;

    /**
     * The UI setup has to run before createUIComponents, because that method attaches listeners to
     * components the setup creates.
     */
    public ArchiveTaskPage(TaskGui taskGui) {
        $$$setupUI$$$();
        this.taskGui = taskGui;
        createUIComponents();
        environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
        dataStore = environment.getDataStore();
        workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
    }

    /**
     * Reads the given view column of tblArchive for every selected row and casts each value to
     * String. For rows {0, 3} and column 2 it returns the two workflow cells of those rows.
     */
    private String[] getSelectedItems(int[] selectedRows, int column) {
        ArrayList<String> selectedList = new ArrayList<String>();
        for (int i = 0; i < selectedRows.length; i++) {
            selectedList.add((String) tblArchive.getValueAt(selectedRows[i], column));
        }
        return selectedList.toArray(new String[selectedList.size()]);
    }

    /**
     * Builds a fresh ForecastTaskRuns on every call and keeps it in the field, so
     * getSelectedForcastRunIds resolves ids against the same runs that the export table was last
     * built from.
     */
    private ForecastTaskRun[] loadForecastTaskRuns() {
        forecastTaskRuns = new ForecastTaskRuns(dataStore, workflowDescriptors, dateFormat);
        return forecastTaskRuns.getVisibleTaskRuns();
    }

    /**
     * Throws IllegalArgumentException on a null model; otherwise it sets up the mode, the service
     * and the tables, then recomputes the disable-run flag.
     */
    public void setModel(TaskRunDialogArchiveTaskComplexType model) throws RemoteException {
        if (model == null) {
            throw new IllegalArgumentException("Model missing");
        }
        this.model = model;
        // Querying is possible only when a service URL is configured; the run-query button is
        // enabled on that alone, even if loading the service fails below.
        boolean isQueryPossible = model.getQueryServiceUrl() != null;
        cmdRunQuery.setEnabled(isQueryPossible);
        if (isQueryPossible) {
            try {
                // A load failure is only logged and leaves the service null, and runQuery then
                // does nothing.
                archiveQueryService = ArchiveQueryService.loadQueryService(model.getQueryServiceUrl());
            }
            catch (Exception e) {
                log.error("ArchiveTaskPage.Error: " + "Could not load ArchiveQueryService: " + model.getQueryServiceUrl(), e);
                archiveQueryService = null;
            }

            String regionId = FewsInstance.getRegionId();
            // Scenarios are fetched only when both the service and a region id are available; a
            // connection failure also drops the service, so no later query is sent.
            if (archiveQueryService != null && archiveQueryService.getQueryService() != null && regionId != null) {
                try {
                    availableWhatIfScenarios = archiveQueryService.getQueryService().findWhatIfScenarios(regionId);
                }
                catch (Exception e) {
                    log.error("Unable to connect to the remote Archive Server.", e);
                    archiveQueryService = null;
                }
            }
        }

        workflowId = model.getWorkflowId();
        // The import choice is checked first, so import wins if both choices are present.
        if (model.getArchiveRun().getArchiveRunComplexTypeChoice().getImportArchiveRun() != null) {
            type = ArchiveTaskType.IMPORT;

            String dir = model.getArchiveRun().getImportDirectory();
            if (dir != null) {
                // Only the first placeholder is replaced by the absolute default path, so
                // "%ARCHIVE_IMPORT_PATH%/zips" becomes the default import directory followed by
                // "/zips".
                dir = TextUtils.replaceFirst(dir, "%ARCHIVE_IMPORT_PATH%", importDirectory.getAbsolutePath());
                importDirectory = new File(dir);
            }
            // Runs after the scenarios have been fetched above, so the criteria editor gets the
            // loaded list.
            loadImportTable();
        } else if (model.getArchiveRun().getArchiveRunComplexTypeChoice().getExportArchiveRun() != null) {
            type = ArchiveTaskType.EXPORT;

            String dir = model.getArchiveRun().getExportDirectory();
            if (dir != null) {
                dir = TextUtils.replaceFirst(dir, "%ARCHIVE_EXPORT_PATH%", exportDirectory.getAbsolutePath());
                exportDirectory = new File(dir);
            }
            lblFile.setText(exportDirectory.getPath());

            loadExportTable();
        }

        if (isImporting()) {
            cmdRunQuery.setText(messages.getString("ArchiveTaskGui.runQuery"));
            cmdRunQuery.setMnemonic(messages.getMnemonic("ArchiveTaskGui.runQuery"));
            cmdNewQuery.setText(messages.getString("ArchiveTaskGui.returnQuery"));
            cmdNewQuery.setMnemonic(messages.getMnemonic("ArchiveTaskGui.returnQuery"));
            // The return-to-query button follows the run-query button's enabled state, so both
            // stay off when no service URL is configured.
            cmdNewQuery.setEnabled(cmdRunQuery.isEnabled());
        } else if (isExporting()) {
            cmdFile.setText(messages.getString("ArchiveTaskGui.exportFolder"));
            cmdFile.setMnemonic(messages.getMnemonic("ArchiveTaskGui.exportFolder"));
            // The export folder can be changed only in a stand-alone session.
            cmdFile.setEnabled(isStandAlone());
            lblFile.setText(exportDirectory.getPath());
            chkSingleFile.setText(messages.getString("ArchiveTaskGui.exportSingleFile"));
            chkSingleFile.setMnemonic(messages.getMnemonic("ArchiveTaskGui.exportSingleFile"));
        }

        // Filter buttons, export folder and single-file box belong to export mode; query buttons
        // and the criteria table belong to import mode.
        deactivateFilterButton.setVisible(isExporting());
        activateFilterButton.setVisible(isExporting());
        cmdRunQuery.setVisible(isImporting());
        cmdNewQuery.setVisible(cmdRunQuery.isVisible());
        tblCriteria.setVisible(isImporting());
        pnlFile.setVisible(isExporting());
        chkSingleFile.setVisible(isExporting());

        // Called last so that the mode, the service and the tables are all set before the flag is
        // computed and listeners are told.
        setModelDisableRun();
    }

    private boolean isExporting() {
        return ArchiveTaskType.EXPORT.equals(type);
    }

    /**
     * Wires the buttons only; the labels and the visibility are set later by setModel.
     */
    private void createUIComponents() {
        taskPage.setLocale(messages.getLocale());

        cmdFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectExportFolder();
            }
        });

        cmdRunQuery.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Stops any cell edit in progress so the value being typed is stored in the query
                // before runQuery reads it.
                tblCriteria.editingStopped(new ChangeEvent(this));
                runQuery();
            }
        });

        cmdNewQuery.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectQuery();
            }
        });

        activateFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] selectedRows = tblArchive.getSelectedRows();
                if (selectedRows.length == 0) {
                    return;
                }
                // View columns 5 and 2 are read as forecaster and workflow names and then matched
                // against each run's FDO name and workflow name in filterTaskRuns, so the column
                // order of the export table model has to keep those names at these indices.
                String[] selectedForecasters = getSelectedItems(selectedRows, 5);
                String[] selectedWorkflows = getSelectedItems(selectedRows, 2);
                loadExportTable(selectedForecasters, selectedWorkflows);
            }
        });

        deactivateFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadExportTable();
            }
        });
    }

    /**
     * Acts only when the criteria table holds an ArchiveQueryTableModel and a service is loaded;
     * in any other case nothing happens apart from an optional debug line.
     */
    private void runQuery() {
        TableModel tableModel = tblCriteria.getModel();
        if (tableModel instanceof ArchiveQueryTableModel) {
            Object query = ((ArchiveQueryTableModel)tableModel).getQuery();
            if (archiveQueryService != null) {
                loadQueryResults(query);
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Ignoring instance of " + tableModel.getClass());
            }
        }
    }

    /**
     * Clears the previous results and files first, so a failed query leaves no stale results and
     * the run stays disabled.
     */
    private void loadQueryResults(Object query) {
        resetResultSets();

        try {
            queryResultSet = archiveQueryService.executeQuery(query);
        }
        catch (RemoteException e) {
            log.error("ArchiveQueryService.Error", e);
            // On a remote failure queryResultSet stays null and the table is not rebuilt.
            return;
        }
        Object[] objects = queryResultSet.toArray();
        // The factory chooses the result columns from the query's type; the rows are the same
        // objects that are held in queryResultSet.
        SortedListEventTableModel resultsTableModel = ArchiveQueryResultsTableModelFactory
            .createArchiveQueryResultsTableModel(query, objects);
        tblArchive.setVisible(true);
        tblArchive.setModel(resultsTableModel);
        tblArchive.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The old comparator chooser is disposed before a new one is attached, so the table header
        // does not end up with two sorters on the same table.
        if (tableSorter != null) {
            tableSorter.dispose();
        }
        tableSorter = new TableComparatorChooser(tblArchive, resultsTableModel.getSortedList(), false);

        setModelDisableRun();
    }

    /**
     * Export runs are never disabled here. An import is disabled when the session is not
     * stand-alone, when there are neither query results nor import files, or when a configuration
     * archive is being imported. For example, a stand-alone session with three results and
     * workflow id "X" gives false, so the run is enabled.
     */
    private void setModelDisableRun() {
        boolean disableRun = false;
        if (isImporting()) {
            disableRun = !isStandAlone() || (!hasQueryResults() && !hasImportFiles()) || isImportingConfigurationArchive();
        }

        // Requires setModel to have stored a model; the event lets the dialog refresh its buttons
        // from the new flag.
        model.setDisableRun(disableRun);
        fireModelUpdateEvent(new ModelUpdateEvent(this));
    }

    /**
     * True only when the current session's type id equals 2; export folder choice, file selection,
     * saving and running depend on it.
     */
    public boolean isStandAlone() {
        boolean isStandAlone = environment.getSessionManager().getSession().getSessionTypeId() == 2;
        return isStandAlone;
    }

    private boolean hasImportFiles() {
        boolean hasImportFiles = importFiles != null && importFiles.length > 0;
        return hasImportFiles;
    }

    private boolean isImportingConfigurationArchive() {
        boolean isImportConfiguration = workflowId == null;
        return isImportConfiguration;
    }

    /**
     * Also recomputes the disable flag and notifies listeners, so every caller gets the run
     * disabled again in import mode.
     */
    private void resetResultSets() {
        queryResultSet = null;
        importFiles = null;
        setModelDisableRun();
    }

    /**
     * Returning to the query discards the old criteria, because loadImportTable builds a fresh
     * query object, and it hides the results table.
     */
    private void selectQuery() {
        resetResultSets();
        loadImportTable();
    }

    /**
     * Cancelling the chooser keeps the current export directory and label.
     */
    private void selectExportFolder() {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Start in current directory
        if (exportDirectory != null) {
            fc.setCurrentDirectory(exportDirectory);
        }

        // Show dialog; this method does not return until dialog is closed
        int returnVal = fc.showOpenDialog(this.taskPage);

        // Process results if OK not cancel
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            exportDirectory = fc.getSelectedFile();
            lblFile.setText(exportDirectory.getPath());

        }
    }

    /**
     * Empty arrays mean no filter, so every visible task run is listed.
     */
    private void loadExportTable() {
        loadExportTable(new String[0], new String[0]);
    }

    /**
     * Reloads the task runs from the data store on each call, then applies the filter and rebuilds
     * model, sorter and renderers.
     */
    private void loadExportTable(String[] selectedForecasters, String[] selectedWorkflows) {
        ForecastTaskRun[] taskRuns = loadForecastTaskRuns();
        taskRuns = filterTaskRuns(selectedForecasters, selectedWorkflows, taskRuns);

        SortedListEventTableModel resultsTableModel;
        resultsTableModel = ArchiveForecastRunTableModelFactory.createArchiveQueryResultsTableModel(taskRuns);
        TableModel tableModel = resultsTableModel;
        tblArchive.setVisible(true);
        tblArchive.setModel(tableModel);
        tblArchive.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        if (tableSorter != null) {
            tableSorter.dispose();
        }
        tableSorter = new TableComparatorChooser(tblArchive, resultsTableModel.getSortedList(), false);

        TableColumnModel columnModel = tblArchive.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn tableColumn = columnModel.getColumn(i);
            // Every column gets its own renderer instance, which is needed again after each
            // rebuild because a new model creates new columns.
            tableColumn.setCellRenderer(new ArchiveForecastRunTableCellRenderer());
        }

    }

    /**
     * Filters only when both arrays are non-empty and matches names without regard to case. Each
     * name is checked on its own, so with selected rows (A, W1) and (B, W2) a run with forecaster
     * A and workflow W2 also passes.
     */
    private ForecastTaskRun[] filterTaskRuns(String[] selectedForecaster, String[] selectedWorkflow,
                                                    ForecastTaskRun[] taskRuns) {
        if (selectedForecaster.length > 0 && selectedWorkflow.length > 0) {
            ArrayList<ForecastTaskRun> taskRunList = new ArrayList<ForecastTaskRun>();
            for (int i = 0; i < taskRuns.length; i++) {
                ForecastTaskRun forecastTaskRun = taskRuns[i];
                if (StringArrayUtils.indexOfIgnoreCase(selectedForecaster, forecastTaskRun.getFdoName()) != -1 &&
                    StringArrayUtils.indexOfIgnoreCase(selectedWorkflow, forecastTaskRun.getWorkflowName()) != -1) {
                    taskRunList.add(forecastTaskRun);
                }
            }
            taskRuns = taskRunList.toArray(new ForecastTaskRun[taskRunList.size()]);
        }
        return taskRuns;
    }

    /**
     * Resets before the chooser opens, so cancelling also clears earlier results and files.
     */
    private void selectImportFiles() {
        resetResultSets();
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new SimpleFileFilter("zip"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        // Start in current directory
        if (importDirectory != null) {
            fc.setCurrentDirectory(importDirectory);
        }

        // Show dialog; this method does not return until dialog is closed
        int returnVal = fc.showOpenDialog(this.taskPage);

        // Process results if OK not cancel
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The chooser's last directory is kept as the start directory for the next selection.
            importDirectory = fc.getCurrentDirectory();
            importFiles = fc.getSelectedFiles();
            if (importFiles != null) {
                // The rolling barrel is run before the chosen files are listed; its errors are
                // only logged, so the listing goes ahead either way.
                runRollingBarel();
                loadImportTable(importFiles);
            }
            // Recomputed after the files are stored, so a non-empty selection can enable the run.
            setModelDisableRun();
        }
    }

    /**
     * Chooses the query class from the configured archive type and sets the region id on each
     * query. If the type is null or matches none of the four, the criteria table keeps its
     * previous model.
     */
    private void loadImportTable() {
        TableModel tableModel = null;
        String regionId = FewsInstance.getRegionId();

        ArchiveTypeStringType archiveTypeStringType = model.getArchiveRun()
            .getArchiveRunComplexTypeChoice().getImportArchiveRun().getArchiveType();
        if (archiveTypeStringType != null) {

            if (archiveTypeStringType.equals(ArchiveTypeStringType.FORECASTARCHIVE)) {
                ForecastRunQuery query = new ForecastRunQuery();
				query.getZipArchiveQuery().setRegionId(regionId);
                tableModel = new ArchiveQueryTableModel(query);
            } else if (archiveTypeStringType.equals(ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE)) {
                ThresholdCrossingsQuery query = new ThresholdCrossingsQuery();
				query.getZipArchiveQuery().setRegionId(regionId);
                tableModel = new ArchiveQueryTableModel(query);
            } else if (archiveTypeStringType.equals(ArchiveTypeStringType.TIMESERIESARCHIVE)) {
                ExternalDataQuery query = new ExternalDataQuery();
				query.getZipArchiveQuery().setRegionId(regionId);
                tableModel = new ArchiveQueryTableModel(query);
            } else if (archiveTypeStringType.equals(ArchiveTypeStringType.CONFIGURATIONARCHIVE)) {
                ConfigurationQuery query = new ConfigurationQuery();
				query.getZipArchiveQuery().setRegionId(regionId);
                tableModel = new ArchiveQueryTableModel(query);
            }
        }

        if (tableModel != null) {
            tblCriteria.setModel(tableModel);
        }
        tblCriteria.setCellSelectionEnabled(true);
        // Column 1 of the criteria model gets the scenario-aware editor and its renderer;
        // getColumn throws if the model has fewer than two columns.
        TableColumn tableColumn = tblCriteria.getColumnModel().getColumn(1);
        ArchiveQueryCellEditor cellEditor = new ArchiveQueryCellEditor(availableWhatIfScenarios);
        tableColumn.setCellEditor(cellEditor);
        tableColumn.setCellRenderer(new ArchiveQueryCellRenderer());

        // Results stay hidden until a query is run.
        tblArchive.setVisible(false);
    }

    /**
     * Shows the chosen files in a one-column, read-only table with one row per file; each cell
     * shows the File's string form.
     */
    private void loadImportTable(File[] importFiles) {

        DefaultTableModel tableModel = new DefaultTableModel(0, 0) {
            // make cells not editable
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        tblArchive.setVisible(true);
        // The model is set on the table before the column is added, so the table builds its column
        // from the model's structure change.
        tblArchive.setModel(tableModel);
        tableModel.addColumn(messages.getString("ArchiveTaskGui.fileSelection"));
        for (int row = 0; row < importFiles.length; row++) {
            tableModel.addRow(new Object[]{importFiles[row]});
        }
    }

    /**
     * Session lookup failures and rolling barrel failures are logged and end the method without
     * being rethrown.
     */
    private void runRollingBarel() {
        // start rollingbarel
        FewsSession session;
        try {
            session = SessionManager.getInstance().getSession();
        }
        catch (SessionException e) {
            log.error("ArchiveTaskPage.Error", e);
            return;
        }
        // The instanceof test is false for a null session, so the rolling barrel runs only when a
        // session was returned.
        if (session instanceof FewsSession) {
            log.info("ArchiveTaskPage.Info: " + messages.getString("ArchiveTaskGui.starRollingBarel"));
            try {
                RollingBarrel rollingBarrel = new RollingBarrel(TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataSource(), TaskRunDescriptor.NONE);
                rollingBarrel.run();
            }
            catch (RollingBarrelException e) {
                log.error("ArchiveTaskPage.Error", e);
                return;
            }
            log.info("ArchiveTaskPage.Info: " + messages.getString("ArchiveTaskGui.stopRollingBarel"));
        }
    }

    /**
     * Needs tblArchive to hold an EventTableModel, otherwise the cast fails. Rows are read by view
     * index, so sorting does not mix up the runs. Returns null when no row is selected.
     */
    private ForecastTaskRun[] getSelectedForecastRuns() {
        ForecastTaskRun[] runs = null;
        EventTableModel tableModel = (EventTableModel)tblArchive.getModel();
        if (tblArchive.getSelectedRowCount() > 0) {
            runs = new ForecastTaskRun[tblArchive.getSelectedRowCount()];
            int[] rowNrs = tblArchive.getSelectedRows();
            for (int i = 0; i < rowNrs.length; i++) {
                runs[i] = (ForecastTaskRun)tableModel.getElementAt(rowNrs[i]);
            }
        }
        return runs;
    }

    /**
     * An export run's own description is used when present; otherwise, and for imports, the task
     * model's name is used.
     */
    public String getDescription() {
        if (ArchiveTaskType.EXPORT.equals(type)) {
            String description = model.getArchiveRun().getArchiveRunComplexTypeChoice().getExportArchiveRun().getDescription();
            if (description != null) {
                return description;
            }
        }
        return model.getName();
    }

    /**
     * Returns null when nothing is selected; the ids come from the ForecastTaskRuns built by the
     * last loadExportTable.
     */
    public String[] getSelectedForcastRunIds() {
        ForecastTaskRun[] forecastRuns = getSelectedForecastRuns();
        if (forecastRuns == null) {
            return null;
        }
        return forecastTaskRuns.getTaskRunIds(forecastRuns);
    }

    public File[] getSelectedImportFiles() {
        return importFiles;
    }

    /**
     * Collects the archives behind the selected query results (all results when no row is
     * selected), warns about configuration differences, downloads each archive once into the
     * import directory and stores the files as importFiles.
     */
    private void downloadImportFilesFromArchiveServer() throws Exception {
        ArrayList<File> files = new ArrayList<File>();

        if (queryResultSet != null && queryResultSet.size() > 0) {
            Set<ExportedZipArchive> zipArchives = new HashSet<ExportedZipArchive>();

            // The current version is "local" when the configuration comes from the database,
            // otherwise the latest revision id; if that lookup fails the value stays empty.
            String currentConfigurationVersion = "";
            if (dataStore.getConfig().isUsedFromDatabase()) {
                currentConfigurationVersion = "local";
            } else {
                try {
                    currentConfigurationVersion = dataStore.getRunsStorage().getConfigRevisionsStorage().getLatestRevisionId();
                } catch (DataStoreException e) {
                    log.error("Configuration version could not be found", e);
                }
            }

            // Remembers the last differing version so the same difference is not warned twice in a
            // row. With current version r5, an archive with versions r5 and r7 warns about r7 and
            // stops; a next archive with r7 is skipped, while r8 would warn again.
            String differentConfigurationVersion = null;
            for (Object queryResult : queryResultSet) {
                if (!isQueryResultSelected(queryResult)) {
                    continue;
                }
                ExportedZipArchive zipArchive = getZipArchiveFromQueryResult(queryResult);
                if (zipArchive != null) {
                    if (zipArchive.getForecastRuns() != null) {
                        for (ForecastRun forecastRun : zipArchive.getForecastRuns()) {
                            String configurationVersion = forecastRun.getConfigurationVersion();
                            if (configurationVersion == null) {
                                continue;
                            }
                            if (configurationVersion.equals(currentConfigurationVersion)
                                    || configurationVersion.equals(differentConfigurationVersion)) {
                                continue;
                            }
                            differentConfigurationVersion = configurationVersion;
                            if (currentConfigurationVersion == null) {
                                currentConfigurationVersion = "a local configuration";
                            }
                            log.warn("The zip archive " + zipArchive.getArchiveId() + " uses a different configuration: "
                                    + differentConfigurationVersion + ". This client uses " + currentConfigurationVersion + ".");
                            break;
                        }
                    }
                    // A version mismatch only produces a warning; the archive is still downloaded.
                    // The HashSet keeps archives that are equal by equals and hashCode only once.
                    zipArchives.add(zipArchive);
                }
            }

            // The first failed download is rethrown and ends the method, so importFiles is not
            // updated and files already downloaded stay on disk.
            for (ExportedZipArchive zipArchive : zipArchives) {
                try {
                    File zipFile = getDownloadedZipFile(zipArchive);
                    files.add(zipFile);
                } catch (Exception e) {
                    log.error("Zip archive " + zipArchive.getArchiveId() + " could not be downloaded", e);
                    throw new Exception(e);
                }
            }
        }
        // With no query results this stores an empty array, which setModelDisableRun counts as
        // having no import files.
        importFiles = files.toArray(new File[files.size()]);
        fireModelUpdateEvent(new ModelUpdateEvent(this));
    }

    /**
     * No selection counts as all selected. Results are compared by identity with the table's rows,
     * which works because the results table was built from the very objects in queryResultSet.
     */
    private boolean isQueryResultSelected(Object queryResult) {
        if (tblArchive.getSelectedRowCount() == 0) {
            return true;
        }
        // With a selection but no EventTableModel on the table, no result counts as selected.
        if (tblArchive.getModel() instanceof EventTableModel) {
            EventTableModel tableModel = (EventTableModel) tblArchive.getModel();
            for (int index : tblArchive.getSelectedRows()) {
                if (tableModel.getElementAt(index) == queryResult) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps each known result type to its zip archive; any other type gives null, and the caller
     * skips it.
     */
    private ExportedZipArchive getZipArchiveFromQueryResult(Object queryResult) {
        ExportedZipArchive zipArchive = null;
        if (queryResult instanceof ForecastRunQueryResult) {
            zipArchive = ((ForecastRunQueryResult)queryResult).getForecastRunArchive();
        } else if (queryResult instanceof ThresholdCrossingsQueryResult) {
            zipArchive = ((ThresholdCrossingsQueryResult)queryResult).getThresholdCrossingArchive();
        } else if (queryResult instanceof ExternalDataQueryResult) {
            zipArchive = ((ExternalDataQueryResult)queryResult).getExternalDataArchive();
        } else if (queryResult instanceof ConfigurationQueryResult) {
            zipArchive = ((ConfigurationQueryResult)queryResult).getConfigurationArchive();
        } else if (queryResult instanceof CustomDataQueryResult) {
            zipArchive = ((CustomDataQueryResult)queryResult).getCustomDataArchive();
        }
        return zipArchive;
    }

    /**
     * Opens the archive's download URL and copies the stream into the import directory under the
     * archive's file name. Every failure is logged and rethrown wrapped in an Exception, and the
     * input stream is closed on each path that has opened it.
     */
    private File getDownloadedZipFile(ExportedZipArchive zipArchive) throws Exception {
        // create connection
        URL downloadUrl = null;
        URLConnection connection;
        try {
            downloadUrl = ArchiveQueryService.getDownloadUrl(zipArchive);
            connection = null;
        }
        catch (Exception e) {
            log.error("The download URL could not be formed correctly.");
            throw new Exception(e);
        }
        try {
            connection = downloadUrl.openConnection();
        }
        catch (IOException e) {
            log.error("The URL could not be connected at " + downloadUrl.getQuery(), e);
            throw new Exception(e);
        }

        // create inputstream
        InputStream downloadStream = null;
        try {
            downloadStream = connection.getInputStream();
        }
        catch (IOException e) {
            log.error("The zip file could not be downloaded from " + downloadUrl.getQuery(), e);
            throw new Exception(e);
        }

        // create file
        BufferedInputStream in = new BufferedInputStream(downloadStream);

        File zipFile;
        boolean fileExists = false;
        try {
            zipFile = new File(importDirectory, zipArchive.getFileName());
            // The canonical check rejects file names such as "../x.zip" that would put the file
            // outside the import directory.
            if (!isInsideDirectory(importDirectory, zipFile)) {
                throw new IOException("The zip file name " + zipArchive.getFileName() + " does not resolve to a file inside the import directory " + importDirectory.getAbsolutePath());
            }
            // An existing file is reused, not overwritten; the stream is then closed without being
            // read.
            fileExists = zipFile.exists();
            if (fileExists) {
                log.warn("This zip file already exists and will not be downloaded again: " + zipFile.getAbsolutePath());
            }
        }
        catch (Exception e) {
            log.error("The zip file could not be copied to the import directory", e);
            in.close();
            throw new Exception(e);
        }

        if (!fileExists) {
            // create outputstream
            OutputStream out = null;
            try {
                out = new FileOutputStream(zipFile);
            }
            catch (IOException e) {
                log.error("The zip file could not be copied to the import directory: " + zipFile.getAbsolutePath(), e);
                in.close();
                throw new Exception(e);
            }

            // copy data from instream to outstream
            DecimalFormat format = new DecimalFormat("#######0.# Mb");
            String fileSizeMb = format.format(zipArchive.getFileSize() / (1024.0 * 1024.0));
            if (log.isDebugEnabled()) {
                log.debug("Downloading " + zipFile.getAbsolutePath() + " (" + fileSizeMb + ")...");
            }
            int byteCount;
            byte[] buffer = new byte[1024];
            try {
                // read returns -1 at the end of the stream, which ends the 1 KB copy loop.
                while ((byteCount = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, byteCount);
                }
                out.flush();
                out.close();
            }
            catch (IOException e) {
                log.error("The zip file could not be copied to the import directory: " + zipFile.getAbsolutePath(), e);
                try {
                    out.close();
                }
                catch (IOException closeException) {
                    log.error("The zip file could not be closed: " + zipFile.getAbsolutePath(), closeException);
                }
                // The partial file is deleted so a later attempt does not take it for a finished
                // download and skip it.
                zipFile.delete();
                in.close();
                throw new Exception(e);
            }
            if (log.isDebugEnabled()) {
                log.debug("Download complete");
            }
        }

        // close in
        in.close();

        return zipFile;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the parents of the file are walked
     * upward. For directory /a/imp, the name "../b.zip" resolves to /a/b.zip, whose parents /a and
     * / do not match, so the result is false. A file equal to the directory itself also gives
     * false.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        File canonicalDirectory = directory.getCanonicalFile();
        File parent = file.getCanonicalFile().getParentFile();
        while (parent != null) {
            if (parent.equals(canonicalDirectory)) {
                return true;
            }
            parent = parent.getParentFile();
        }
        return false;
    }

    /**
     * Reads the single-file check box, which is shown only in export mode.
     */
    public boolean singleFile() {
        return chkSingleFile.isSelected();
    }

    public JPanel getControl() {
        return taskPage;
    }

    public TaskGui getTaskGui() {
        return taskGui;
    }

    /**
     * This page returns null for its editors.
     */
    public Editor[] getEditors() {
        return null;
    }

    public void onModelUpdateEvent(ModelUpdateEvent event) {
    }

    /**
     * Holds TaskRunDialog listeners under the TaskRunDialog class key.
     */
    protected EventListenerList listenerList = new EventListenerList();

    public void addUpdateEventListener(TaskRunDialog listener) {
        listenerList.add(TaskRunDialog.class, listener);
    }

    public void removeUpdateEventListener(TaskRunDialog listener) {
        listenerList.remove(TaskRunDialog.class, listener);
    }

    /**
     * EventListenerList stores pairs of class and listener in one array, so the loop steps by two
     * and calls the listener that follows each matching key.
     */
    void fireModelUpdateEvent(ModelUpdateEvent event) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == TaskRunDialog.class) {
                ((TaskRunDialog)listeners[i + 1]).onModelUpdateEvent(event);
            }
        }
    }

    /**
     * Saving needs an import in a stand-alone session and at least one query result.
     */
    public boolean isSaveToFileEnabled() {
        return isSaveToFileUsed() && hasQueryResults();
    }

    private boolean hasQueryResults() {
        boolean hasQueryResults = queryResultSet != null && queryResultSet.size() > 0;
        return hasQueryResults;
    }

    public boolean isSaveToFileUsed() {
        return isImporting() && isStandAlone();
    }

    private boolean isImporting() {
        return ArchiveTaskType.IMPORT.equals(type);
    }

    /**
     * Selecting files is blocked when a configuration archive is being imported.
     */
    public boolean isSelectImportFilesEnabled() {
        return isSelectImportFilesUsed() && !isImportingConfigurationArchive();
    }

    public boolean isSelectImportFilesUsed() {
        return isImporting() && isStandAlone();
    }

    /**
     * Exports can always run; imports can run only in a stand-alone session.
     */
    public boolean isRunUsed() {
        return isExporting() || isStandAlone();
    }

    public String getTextPropertySaveToFile() {
        return "ArchiveTaskGui.ActionSave";
    }

    public String getTextPropertySelectImportFiles() {
        return "ArchiveTaskGui.ActionImport";
    }

    /**
     * Returns a message key, not text; the generic run key is used when the mode is unset.
     */
    public String getTextPropertyRun() {
        String runText = "taskRun.run";
        if (isImporting()) {
            runText = "ArchiveTaskGui.ActionDownload";
        }
        if (isExporting()) {
            runText = "ArchiveTaskGui.ActionUpload";
        }
        return runText;
    }

    /**
     * Tooltip keys add ".tooltip" to the text key, for example
     * "ArchiveTaskGui.ActionDownload.tooltip" in import mode.
     */
    public String getTooltipPropertyRun() {
        return getTextPropertyRun() + ".tooltip";
    }

    public String getTooltipPropertySaveToFile() {
        return getTextPropertySaveToFile() + ".tooltip";
    }

    public String getTooltipPropertySelectImportFiles() {
        return getTextPropertySelectImportFiles() + ".tooltip";
    }

    public Icon getIconRun() {
        return null;
    }

    /**
     * Any download failure reaches the caller as an Exception.
     */
    public void onButtonSaveToFile() throws Exception {
        downloadImportFilesFromArchiveServer();
    }

    public void onButtonSelectImportFiles() {
        selectImportFiles();
    }


    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Places the tables in the center, the command buttons on the east side and the export
        // folder row on the north side.
        taskPage = new JPanel();
        taskPage.setLayout(new BorderLayout(0, 0));
        pnlTable = new JPanel();
        // Two grid rows: the criteria table in row 0 and the results scroll pane in row 1.
        pnlTable.setLayout(new GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1));
        taskPage.add(pnlTable, BorderLayout.CENTER);
        spResults = new JScrollPane();
        pnlTable.add(spResults, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(600, -1), null, 0, false));
        // The results table shows each cell's value as its tooltip.
        tblArchive = new TooltipJTable();
        spResults.setViewportView(tblArchive);
        pnlCriteria = new JPanel();
        pnlCriteria.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        pnlTable.add(pnlCriteria, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        tblCriteria = new JTable();
        tblCriteria.setPreferredScrollableViewportSize(new Dimension(450, 150));
        pnlCriteria.add(tblCriteria, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        pnlCommands = new JPanel();
        // Six rows; the spacer in the last row takes the spare height so the buttons stay at the
        // top.
        pnlCommands.setLayout(new GridLayoutManager(6, 1, new Insets(5, 0, 5, 5), -1, -1));
        taskPage.add(pnlCommands, BorderLayout.EAST);
        cmdRunQuery = new JButton();
        cmdRunQuery.setText("cmdQuery");
        pnlCommands.add(cmdRunQuery, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, new Dimension(-1, 24), null, 0, false));
        final Spacer spacer1 = new Spacer();
        pnlCommands.add(spacer1, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        cmdNewQuery = new JButton();
        cmdNewQuery.setActionCommand("cmdNewQuery");
        cmdNewQuery.setText("Button");
        pnlCommands.add(cmdNewQuery, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        chkSingleFile = new JCheckBox();
        chkSingleFile.setText("chkSingleFile");
        pnlCommands.add(chkSingleFile, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, new Dimension(-1, 22), null, 0, false));
        activateFilterButton = new JButton();
        activateFilterButton.setText("Filter by selection");
        pnlCommands.add(activateFilterButton, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        deactivateFilterButton = new JButton();
        deactivateFilterButton.setText("remove Filter");
        pnlCommands.add(deactivateFilterButton, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        pnlFile = new JPanel();
        pnlFile.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        taskPage.add(pnlFile, BorderLayout.NORTH);
        cmdFile = new JButton();
        cmdFile.setHorizontalAlignment(2);
        cmdFile.setHorizontalTextPosition(11);
        cmdFile.setText("cmdFile");
        cmdFile.setVerticalAlignment(0);
        pnlFile.add(cmdFile);
        lblFile = new JLabel();
        lblFile.setText(" lblFile");
        lblFile.putClientProperty("html.disable", Boolean.FALSE);
        pnlFile.add(lblFile);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return taskPage;
    }

    /**
     * Sets the tooltip of each rendered cell to its value's string form; for a null value the
     * tooltip is left as it was, and components that are not JComponents get none.
     */
    public static class TooltipJTable extends JTable {

        public Component prepareRenderer( TableCellRenderer renderer, int rowIndex, int colIndex ) {

            Component component = super.prepareRenderer( renderer, rowIndex, colIndex );
            if ( component instanceof JComponent ) {
                JComponent jComponent = ( JComponent ) component;
                Object value = getValueAt( rowIndex, colIndex );
                if ( value != null ) {
                    jComponent.setToolTipText( value.toString() );
                }
            }
            return component;
        }
    }
}
