/*
 * Provides the Swing page of a task-run dialog for archive import and export tasks, switching
 * between the two modes from the model handed to setModel. In import mode a criteria table built
 * for the configured archive type is sent to a remote archive query service, matching results fill
 * the shared results table, and the selected zip archives are downloaded into the import
 * directory; alternatively local zip files are picked directly. In export mode the same table
 * lists the data store's visible forecast task runs, with a filter by the forecaster and workflow
 * of the selected rows. The fields type, queryResultSet and importFiles are shared state: every
 * change goes through setModelDisableRun or fireModelUpdateEvent so the registered TaskRunDialog
 * listeners can re-read the flags and button texts. The constructor must build the components
 * before attaching listeners, and setModel must run before nearly every other method, because they
 * dereference model and type.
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
import nl.ixvodex.fews.archiveserver.query.CustomDataQuery;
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
import nl.ixvodex.fews.configmanagement.revisionmanagement.ConfigRevisionData;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionStorageTables;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRuns;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.ModelUpdateEvent;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.ArchiveTaskType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.archive.ArchiveDataType;
import nl.ixvodex.fews.system.plugin.archive.ArchiveQueryService;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.fews.system.rolling.RollingBarrelException;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.log4j.Logger;

/**
 * Page that the task-run dialog drives through the TaskPage methods and the onButton callbacks;
 * its run-enable state is pushed into the model as a disable-run flag rather than returned.
 */
public class ArchiveTaskPage implements TaskPage {
    private static final Logger log = Logger.getLogger(ArchiveTaskPage.class);
    /**
     * Region of the active explorer system configuration; it is set on every criteria query and
     * used to look up what-if scenarios, which are skipped when it is null.
     */
    private final String regionId;
    private JScrollPane spResults;
    /**
     * Editable criteria grid, shown only when importing; its model is an ArchiveQueryTableModel
     * whenever loadImportTable found a supported archive type.
     */
    private JTable tblCriteria;
    /**
     * Results table shared by all modes: it holds query results, chosen local import files or
     * export forecast runs, and its model is replaced on each load.
     */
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
     * Stays null until setModel finds an import or export run in the model; with neither, both
     * isImporting and isExporting are false and the run texts fall back to the generic keys.
     */
    private ArchiveTaskType type;
    private TaskRunDialogArchiveTaskComplexType model;
    private Messages messages = Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), "TaskRunDialog");
    /**
     * Defaults come from global properties with the application directory as fallback; setModel
     * may override them from the model, and the file and folder choosers update them later.
     */
    private File importDirectory = GlobalProperties.getFile("ARCHIVE_IMPORT_PATH", App.getDir());
    private File exportDirectory = GlobalProperties.getFile("ARCHIVE_EXPORT_PATH", App.getDir());
    /**
     * Replaced whenever tblArchive gets a new sortable model, so sorting always works on the list
     * behind the current model.
     */
    private TableComparatorChooser tableSorter;
    /**
     * Empty until setModel fetches the region's what-if scenarios; loadImportTable passes it to
     * the criteria cell editor, so the editor only sees scenarios fetched before the table was
     * built.
     */
    private Collection<String> availableWhatIfScenarios = new ArrayList<String>();

    public File getExportDirectory() {
        return exportDirectory;
    }

    /**
     * Field initialisers run before the constructor body, so this static environment lookup
     * happens before the constructor fetches the same environment.
     */
    private SimpleDateFormat dateFormat = TaskRunDialogFewsExplorerPlugin.getEnvironment().getDateFormat();
    private DataStore dataStore;
    private ForecastTaskRuns forecastTaskRuns;
    private WorkflowDescriptors workflowDescriptors;
    private FewsEnvironment environment;
    private ArchiveQueryService archiveQueryService;
    /**
     * Raw set returned by the last executeQuery; null after a reset or a failed query, which
     * hasQueryResults reads as "no results".
     */
    private Set queryResultSet;
    /**
     * Holds either the zip files chosen locally or the files downloaded from the archive server;
     * hasImportFiles counts only a non-empty array.
     */
    private File[] importFiles;
    /**
     * Copied from the model; a null value marks the import as a configuration archive, which
     * disables running and local file selection.
     */
    private String workflowId;

    /**
     * $$$setupUI$$$ must run first because createUIComponents attaches listeners to the buttons it
     * creates; the environment lookups come after, so the region and workflow descriptors are read
     * once per page.
     */
    public ArchiveTaskPage(TaskGui taskGui) {
        $$$setupUI$$$();
        this.taskGui = taskGui;
        createUIComponents();
        environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
        dataStore = environment.getDataStore();
        regionId = FewsUtils.getRegionId(dataStore.getConfig().getSystemConfigFiles().getActive(SystemConfigType.EXPLORER));
        workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
    }

    /**
     * Collects the cell in the given column of every selected row, in selection order and with
     * duplicates kept; the cast requires that column to hold Strings, e.g. rows {0, 3} and column
     * 2 yield two workflow names.
     */
    private String[] getSelectedItems(int[] selectedRows, int column) {
        ArrayList<String> selectedList = new ArrayList<String>();
        for (int i = 0; i < selectedRows.length; i++) {
            selectedList.add((String) tblArchive.getValueAt(selectedRows[i], column));
        }
        return selectedList.toArray(new String[selectedList.size()]);
    }

    /**
     * A new ForecastTaskRuns is built on every call, so each export refresh or filter re-reads the
     * runs from the data store.
     */
    private ForecastTaskRun[] loadForecastTaskRuns() {
        forecastTaskRuns = new ForecastTaskRuns(dataStore, workflowDescriptors, dateFormat);
        return forecastTaskRuns.getVisibleTaskRuns();
    }

    /**
     * Configures the whole page from the model: connects to the query service, picks the import or
     * export mode with its directory, builds the matching table, labels and shows the mode's
     * controls, then recomputes the disable-run flag.
     */
    public void setModel(TaskRunDialogArchiveTaskComplexType model) throws RemoteException {
        if (model == null) {
            throw new IllegalArgumentException("Model missing");
        }

        this.model = model;

        // Querying needs a service URL; without one the query button stays disabled and
        // archiveQueryService stays null.
        boolean isQueryPossible = model.getQueryServiceUrl() != null;
        cmdRunQuery.setEnabled(isQueryPossible);

        if (isQueryPossible) {
            try {
                // A failure to load the service is only logged; the null service then makes
                // runQuery do nothing.
                archiveQueryService = ArchiveQueryService.loadQueryService(model.getQueryServiceUrl());
            } catch (Exception e) {
                log.error("ArchiveTaskPage.Error: Could not load ArchiveQueryService: " + model.getQueryServiceUrl(), e);
                archiveQueryService = null;
            }
            // What-if scenarios are fetched only when the service, its inner query service and the
            // region are all present; a remote failure also clears the service so later queries
            // are skipped.
            if (archiveQueryService != null && archiveQueryService.getQueryService() != null && regionId != null) {
                try {
                    availableWhatIfScenarios = archiveQueryService.getQueryService().findWhatIfScenarios(regionId);
                } catch (Exception e) {
                    log.error("Unable to connect to the remote Archive Server.", e);
                    archiveQueryService = null;
                }
            }
        }

        workflowId = model.getWorkflowId();
        // The import choice is checked before the export choice, so a model carrying both is
        // treated as an import.
        if (model.getArchiveRun().getArchiveRunComplexTypeChoice().getImportArchiveRun() != null) {
            type = ArchiveTaskType.IMPORT;
            String dir = model.getArchiveRun().getImportDirectory();
            if (dir != null) {
                // Only the first placeholder is replaced by the default directory's absolute path,
                // e.g. "%ARCHIVE_IMPORT_PATH%/forecasts" becomes that path followed by
                // "/forecasts"; a path without the placeholder is used as given.
                dir = TextUtils.replaceFirst(dir, "%ARCHIVE_IMPORT_PATH%", importDirectory.getAbsolutePath());
                importDirectory = new File(dir);
            }
            // Runs after the scenario lookup above, so the criteria editor receives the fetched
            // scenario list.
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
            // The button that returns to a new query is usable only when querying itself is
            // possible.
            cmdNewQuery.setEnabled(cmdRunQuery.isEnabled());
        } else if (isExporting()) {
            cmdFile.setText(messages.getString("ArchiveTaskGui.exportFolder"));
            cmdFile.setMnemonic(messages.getMnemonic("ArchiveTaskGui.exportFolder"));
            cmdFile.setEnabled(isStandAlone()); // only in stand-alone mode able to change export directory
            lblFile.setText(exportDirectory.getPath());
            chkSingleFile.setText(messages.getString("ArchiveTaskGui.exportSingleFile"));
            chkSingleFile.setMnemonic(messages.getMnemonic("ArchiveTaskGui.exportSingleFile"));
        }

        // Visibility is set on every call, so controls of the other mode are hidden even when they
        // were shown by an earlier model.
        deactivateFilterButton.setVisible(isExporting());
        activateFilterButton.setVisible(isExporting());
        cmdRunQuery.setVisible(isImporting());
        cmdNewQuery.setVisible(cmdRunQuery.isVisible()); // do not show these buttons when exporting
        tblCriteria.setVisible(isImporting());
        pnlFile.setVisible(isExporting());
        chkSingleFile.setVisible(isExporting());

        // Called last so the flag reflects the mode and the freshly reset tables, and listeners
        // are notified once the page is fully configured.
        setModelDisableRun();
    }

    private boolean isExporting() {
        return ArchiveTaskType.EXPORT.equals(type);
    }

    /**
     * Attaches the button listeners; it needs the components created by $$$setupUI$$$ and is
     * therefore called after it in the constructor.
     */
    private void createUIComponents() {
        taskPage.setLocale(messages.getLocale());
        cmdFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectExportFolder();
            }
        });
        cmdRunQuery.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stops any cell edit still in progress so its value is written into the criteria
                // model before the query object is read; otherwise the last typed criterion would
                // be left out.
                tblCriteria.editingStopped(new ChangeEvent(this));
                runQuery();
            }
        });
        cmdNewQuery.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectQuery();
            }
        });

        // Restricts the export list to runs whose forecaster appears in column 5 and whose
        // workflow appears in column 2 of the selected rows; with nothing selected the table is
        // left unchanged.
        activateFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int[] selectedRows = tblArchive.getSelectedRows();
                if (selectedRows.length == 0) {
                    return;
                }
                String[] selectedForecasters = getSelectedItems(selectedRows, 5);
                String[] selectedWorkflows = getSelectedItems(selectedRows, 2);
                loadExportTable(selectedForecasters, selectedWorkflows);
            }
        });
        deactivateFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reloading with empty filter arrays makes filterTaskRuns return every visible run
                // again.
                loadExportTable();
            }
        });
    }

    /**
     * Acts only when the criteria table holds an ArchiveQueryTableModel and a query service is
     * loaded; in every other case nothing happens apart from an optional debug log.
     */
    private void runQuery() {
        TableModel tableModel = tblCriteria.getModel();
        if (tableModel instanceof ArchiveQueryTableModel) {
            Object query = ((ArchiveQueryTableModel) tableModel).getQuery();
            if (archiveQueryService != null) {
                loadQueryResults(query);
            }
        } else {
            if (log.isDebugEnabled()) log.debug("Ignoring instance of " + tableModel.getClass());
        }
    }

    /**
     * Clears earlier results first, so a failing query leaves no stale results and the run stays
     * disabled; on success the results are shown in a sortable table built by the factory for this
     * query type.
     */
    private void loadQueryResults(Object query) {
        resetResultSets();
        try {
            queryResultSet = archiveQueryService.executeQuery(query);
        } catch (RemoteException e) {
            log.error("ArchiveQueryService.Error", e);
        }
        // Reached when the remote call threw, since the reset had set the field to null, or when
        // the service returned null; the results table keeps its current model then.
        if (queryResultSet == null) {
            return;
        }
        Object[] objects = queryResultSet.toArray();
        SortedListEventTableModel resultsTableModel = ArchiveQueryResultsTableModelFactory.createArchiveQueryResultsTableModel(query, objects);
        tblArchive.setVisible(true);
        tblArchive.setModel(resultsTableModel);
        tblArchive.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tableSorter = new TableComparatorChooser(tblArchive, resultsTableModel.getSortedList(), false);
        setModelDisableRun();
    }

    /**
     * When importing, the run is disabled if the session is not stand-alone, or there are neither
     * query results nor import files, or a configuration archive is imported; export is never
     * disabled here.
     */
    private void setModelDisableRun() {
        boolean disableRun = false;
        if (isImporting()) {
            // Because && binds tighter than ||, this reads !standAlone || (!results && !files) ||
            // config; e.g. stand-alone with two results and workflowId "wf" gives false || false
            // || false, so running stays enabled.
            disableRun = !isStandAlone() || (!hasQueryResults() && !hasImportFiles() || isImportingConfigurationArchive());
        }
        // Requires a model, so resetResultSets and every caller of this method may only run after
        // setModel.
        model.setDisableRun(disableRun);
        fireModelUpdateEvent(new ModelUpdateEvent(this));
    }

    public boolean isStandAlone() {
        // Stand-alone means the current session's type id equals 2; the session is fetched from
        // the environment's session manager on every call.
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
     * Drops both the query results and the chosen files so the previous import source cannot be
     * run, then recomputes the flag and notifies listeners.
     */
    private void resetResultSets() {
        queryResultSet = null;
        importFiles = null;
        setModelDisableRun();
    }

    /**
     * Returns to the criteria view with a freshly built query model, so criteria entered before
     * are discarded and the results table is hidden.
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
        if (exportDirectory != null) {
            fc.setCurrentDirectory(exportDirectory);
        }
        int returnVal = fc.showOpenDialog(taskPage);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            exportDirectory = fc.getSelectedFile();
            lblFile.setText(exportDirectory.getPath());
        }
    }

    /**
     * Empty arrays switch filtering off in filterTaskRuns, so every visible run is listed.
     */
    private void loadExportTable() {
        loadExportTable(new String[0], new String[0]);
    }

    /**
     * Rebuilds the export list from the data store, applies the optional filter and installs a
     * sortable model with the forecast-run renderer on every column.
     */
    private void loadExportTable(String[] selectedForecasters, String[] selectedWorkflows) {
        ForecastTaskRun[] taskRuns = loadForecastTaskRuns();
        taskRuns = filterTaskRuns(selectedForecasters, selectedWorkflows, taskRuns);

        SortedListEventTableModel resultsTableModel = ArchiveForecastRunTableModelFactory.createArchiveQueryResultsTableModel(taskRuns);
        TableModel tableModel = resultsTableModel;
        tblArchive.setVisible(true);
        tblArchive.setModel(tableModel);
        tblArchive.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tableSorter = new TableComparatorChooser(tblArchive, resultsTableModel.getSortedList(), false);

        // Renderers are set after setModel, because by default JTable recreates its columns from a
        // new model and would drop renderers set earlier.
        TableColumnModel columnModel = tblArchive.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn tableColumn = columnModel.getColumn(i);
            tableColumn.setCellRenderer(new ArchiveForecastRunTableCellRenderer());
        }
    }

    /**
     * Filters only when both arrays are non-empty and checks each criterion on its own, ignoring
     * case and keeping the run order; e.g. with selected rows (fdo "X", workflow "W1") and (fdo
     * "Y", workflow "W2"), a run with fdo "x" and workflow "W2" is kept.
     */
    private ForecastTaskRun[] filterTaskRuns(String[] selectedForecaster, String[] selectedWorkflow, ForecastTaskRun[] taskRuns) {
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
     * Resets earlier results before the dialog opens, so even a cancelled selection leaves no
     * query results or files; an approved selection stores the folder and files, runs the rolling
     * barrel and lists the files.
     */
    private void selectImportFiles() {
        resetResultSets();
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new SimpleFileFilter("zip"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        if (importDirectory != null) {
            fc.setCurrentDirectory(importDirectory);
        }
        int returnVal = fc.showOpenDialog(taskPage);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            importDirectory = fc.getCurrentDirectory();
            importFiles = fc.getSelectedFiles();
            if (importFiles != null) {
                runRollingBarrel();
                loadImportTable(importFiles);
            }
            // Recomputes the flag now that importFiles may be non-empty, which can enable the run
            // in stand-alone mode.
            setModelDisableRun();
        }
    }

    /**
     * Builds an empty criteria query for the configured import archive type, each with the page's
     * region; it reads the import run without a null check, so it may only be called in import
     * mode.
     */
    private void loadImportTable() {
        TableModel tableModel = null;
        ArchiveTypeStringType archiveTypeStringType = this.model.getArchiveRun().getArchiveRunComplexTypeChoice().getImportArchiveRun().getArchiveType();
        if (archiveTypeStringType != null) {
            if (archiveTypeStringType.equals(ArchiveTypeStringType.FORECASTARCHIVE)) {
                ForecastRunQuery query = new ForecastRunQuery();
                query.getZipArchiveQuery().setRegionId(regionId);
                tableModel = new ArchiveQueryTableModel(query);
            } else if (archiveTypeStringType.equals(ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE)) {
                ThresholdCrossingsQuery query = new ThresholdCrossingsQuery();
                query.getZipArchiveQuery().setRegionId(regionId);
                tableModel = new ArchiveQueryTableModel(query);
            } else if (archiveTypeStringType.equals(ArchiveTypeStringType.LOGENTRIESARCHIVE)) {
                CustomDataQuery query = new CustomDataQuery();
                // Log entries have no query class of their own; they use a custom-data query whose
                // custom id names the log-entries data type.
                query.setCustomId(ArchiveDataType.LOGENTRIES.toString());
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
            tblCriteria.setCellSelectionEnabled(true);
            // Column 1 gets the scenario-aware editor and matching renderer; this assumes the
            // query model has at least two columns.
            TableColumn tableColumn = tblCriteria.getColumnModel().getColumn(1);
            ArchiveQueryCellEditor cellEditor = new ArchiveQueryCellEditor(availableWhatIfScenarios);
            tableColumn.setCellEditor(cellEditor);
            tableColumn.setCellRenderer(new ArchiveQueryCellRenderer());
        } else {
            // For a missing or unknown archive type the previous criteria model stays in place and
            // only an error is logged.
            log.error(("ArchiveType " + archiveTypeStringType + " not supported yet in ArchiveDialog"));
        }
        // Hidden in every case, so old results disappear until a new query or file selection shows
        // the table again.
        tblArchive.setVisible(false);
    }

    /**
     * Shows the chosen files as a read-only single-column table; each row holds the File object
     * itself, which the default renderer displays through its toString text.
     */
    private void loadImportTable(File[] importFiles) {
        DefaultTableModel tableModel = new DefaultTableModel(0, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tblArchive.setVisible(true);
        tblArchive.setModel(tableModel);
        // The column is added after the model is installed, so the table receives the structure
        // change and builds its column from it.
        tableModel.addColumn(messages.getString("ArchiveTaskGui.fileSelection"));
        for (int row = 0; row < importFiles.length; row++) {
            tableModel.addRow(new Object[]{importFiles[row]});
        }
    }

    /**
     * Runs a rolling barrel synchronously before chosen files are listed; without a session it is
     * skipped, and any failure is only logged, leaving the selection in place.
     */
    private void runRollingBarrel() {
        FewsSession session;
        try {
            session = SessionManager.getInstance().getSession();
        } catch (SessionException e) {
            log.error("ArchiveTaskPage.Error", e);
            return;
        }
        if (session != null) {
            log.info("ArchiveTaskPage.Info: " + messages.getString("ArchiveTaskGui.startRollingBarrel"));
            try {
                RollingBarrel rollingBarrel = new RollingBarrel(TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataSource(), TaskRunDescriptor.NONE);
                rollingBarrel.run();
            } catch (RollingBarrelException e) {
                log.error("ArchiveTaskPage.Error", e);
                return;
            }
            log.info("ArchiveTaskPage.Info: " + messages.getString("ArchiveTaskGui.stopRollingBarrel"));
        }
    }

    /**
     * Returns the forecast runs of the selected rows, or null rather than an empty array when
     * nothing is selected.
     */
    public ForecastTaskRun[] getSelectedForecastRuns() {
        ForecastTaskRun[] runs = null;
        // The cast requires a glazed-lists model, as installed by loadExportTable or
        // loadQueryResults, not the plain model used for local import files.
        EventTableModel tableModel = (EventTableModel) tblArchive.getModel();
        if (tblArchive.getSelectedRowCount() > 0) {
            runs = new ForecastTaskRun[tblArchive.getSelectedRowCount()];
            int[] rowNrs = tblArchive.getSelectedRows();
            for (int i = 0; i < rowNrs.length; i++) {
                // Sorting happens in the sorted list behind the model, not in a JTable row sorter,
                // so the selected row indices address the model's elements directly.
                runs[i] = (ForecastTaskRun) tableModel.getElementAt(rowNrs[i]);
            }
        }
        return runs;
    }

    /**
     * An export run's own description wins; otherwise, and for every import, the task name from
     * the model is returned.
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
     * Returns the field itself, which is null until files are chosen or downloaded.
     */
    public File[] getSelectedImportFiles() {
        return importFiles;
    }

    /**
     * Downloads the zip archives behind the selected query results into the import directory and
     * makes them the import files, warning when an archive's forecast runs use a configuration
     * other than this client's.
     */
    private void downloadImportFilesFromArchiveServer() throws Exception {
        ArrayList<File> files = new ArrayList<File>();
        if (queryResultSet != null && queryResultSet.size() > 0) {
            Set<ExportedZipArchive> zipArchives = new HashSet<ExportedZipArchive>();
            String currentConfigurationVersion = "";
            // The client's configuration version is "local" for a database configuration,
            // otherwise the latest revision id or "unknown"; when the revision lookup fails it
            // stays an empty string.
            if (dataStore.getConfig().isUsedFromDatabase()) {
                currentConfigurationVersion = "local";
            } else {
                try {
                    ConfigRevisionData revisionData = new RevisionStorageTables(dataStore.getDataSource()).getConfigRevisionsStorage().getLatestRevision();
                    currentConfigurationVersion = revisionData != null ? revisionData.getRevisionId() : "unknown";
                } catch (DataStoreException e) {
                    log.error("Configuration version could not be found", e);
                }
            }
            String differentConfigurationVersion = null;
            // With no row selected every result counts as selected, so all results are downloaded.
            for (Object queryResult : queryResultSet) {
                if (!isQueryResultSelected(queryResult)) {
                    continue;
                }
                ExportedZipArchive zipArchive = getZipArchiveFromQueryResult(queryResult);
                if (zipArchive != null) {
                    if (zipArchive.getForecastRuns() != null) {
                        for (Object run : zipArchive.getForecastRuns()) {
                            ForecastRun forecastRun = (ForecastRun) run;
                            String configurationVersion = forecastRun.getConfigurationVersion();
                            // Warns once per distinct foreign version: e.g. with client version
                            // "r7", archive A with runs on "r5" logs a warning, while archive B
                            // also on "r5" matches the remembered version and logs nothing.
                            if (configurationVersion != null && !configurationVersion.equals(currentConfigurationVersion) && !configurationVersion.equals(differentConfigurationVersion)) {
                                differentConfigurationVersion = configurationVersion;
                                if (currentConfigurationVersion == null) {
                                    currentConfigurationVersion = "a local configuration";
                                }
                                log.warn("The zip archive " + zipArchive.getArchiveId() + " uses a different configuration: " + differentConfigurationVersion + ". This client uses " + currentConfigurationVersion + ".");
                                // Only the first mismatching run of an archive is reported; the
                                // archive is still added, as the mismatch is a warning and not a
                                // reason to skip it.
                                break;
                            }
                        }
                    }
                    // Collected in a HashSet so archives that are equal under ExportedZipArchive's
                    // own equality are downloaded only once.
                    zipArchives.add(zipArchive);
                }
            }
            for (ExportedZipArchive zipArchive : zipArchives) {
                try {
                    File zipFile = getDownloadedZipFile(zipArchive);
                    files.add(zipFile);
                } catch (Exception e) {
                    log.error("Zip archive " + zipArchive.getArchiveId() + " could not be downloaded", e);
                    // The first failed download aborts the rest and is rethrown wrapped, so
                    // importFiles keeps its earlier value.
                    throw new Exception(e);
                }
            }
        }
        // Replaces the import files even with an empty array when there was nothing to download,
        // and notifies listeners without recomputing the disable-run flag.
        importFiles = files.toArray(new File[files.size()]);
        fireModelUpdateEvent(new ModelUpdateEvent(this));
    }

    /**
     * Tells whether a query result is among the selected rows of the results table, treating an
     * empty selection as selecting all.
     */
    private boolean isQueryResultSelected(Object queryResult) {
        if (tblArchive.getSelectedRowCount() == 0) {
            return true; // nothing selected is like everything selected
        }
        if (tblArchive.getModel() instanceof EventTableModel) {
            EventTableModel tableModel = (EventTableModel) tblArchive.getModel();
            for (int index : tblArchive.getSelectedRows()) {
                // Compares by identity, so a result only matches when the table's element is the
                // very object held in queryResultSet; a model that is not an EventTableModel never
                // matches.
                if (tableModel.getElementAt(index) == queryResult) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps each known query result type to its exported zip archive; any other object yields null,
     * which the caller skips.
     */
    private ExportedZipArchive getZipArchiveFromQueryResult(Object queryResult) {
        ExportedZipArchive zipArchive = null;
        
        if (queryResult instanceof ForecastRunQueryResult) {
            zipArchive = ((ForecastRunQueryResult) queryResult).getForecastRunArchive();
        } else if (queryResult instanceof ThresholdCrossingsQueryResult) {
            zipArchive = ((ThresholdCrossingsQueryResult) queryResult).getThresholdCrossingArchive();
        } else if (queryResult instanceof CustomDataQueryResult) {
            zipArchive = ((CustomDataQueryResult) queryResult).getCustomDataArchive();
        } else if (queryResult instanceof ExternalDataQueryResult) {
            zipArchive = ((ExternalDataQueryResult) queryResult).getExternalDataArchive();
        } else if (queryResult instanceof ConfigurationQueryResult) {
            zipArchive = ((ConfigurationQueryResult) queryResult).getConfigurationArchive();
        } else if (queryResult instanceof CustomDataQueryResult) {
            zipArchive = ((CustomDataQueryResult) queryResult).getCustomDataArchive();
        }
        return zipArchive;
    }

    /**
     * Opens the archive's download URL and copies the stream into a file of the archive's name in
     * the import directory, skipping the copy when that file already exists; every failure is
     * logged and rethrown wrapped in Exception.
     */
    private File getDownloadedZipFile(ExportedZipArchive zipArchive) throws Exception {
        URL downloadUrl = null;
        URLConnection connection;
        try {
            downloadUrl = ArchiveQueryService.getDownloadUrl(zipArchive);
            connection = null;
        } catch (Exception e) {
            log.error("The download URL could not be formed correctly:" + e.getMessage(), e);
            throw new Exception(e);
        }
        InputStream downloadStream;
        try {
            connection = downloadUrl.openConnection();
            downloadStream = null;
        } catch (IOException e) {
            log.error("The URL could not be connected at " + downloadUrl.getQuery(), e);
            throw new Exception(e);
        }
        try {
            downloadStream = connection.getInputStream();
        } catch (IOException e) {
            log.error("The zip file could not be downloaded from " + downloadUrl.getQuery(), e);
            throw new Exception(e);
        }
        BufferedInputStream in = new BufferedInputStream(downloadStream);

        boolean fileExists = false;
        File zipFile;
        try {
            // The server-supplied file name is resolved against the import directory and must stay
            // inside it after canonicalisation, so a name such as "../x.zip" is rejected.
            zipFile = new File(importDirectory, zipArchive.getFileName());
            if (!isInsideDirectory(importDirectory != null ? importDirectory : new File(""), zipFile)) {
                throw new IOException("Zip file name does not resolve to a file in the import directory: " + zipArchive.getFileName());
            }
            // An existing file is kept as it is and returned as the import file; the opened input
            // stream is still closed at the end.
            fileExists = zipFile.exists();
            if (fileExists) {
                log.warn("This zip file already exists and will not be downloaded again: " + zipFile.getAbsolutePath());
            }
        } catch (Exception e) {
            log.error("The zip file could not be copied to the import directory", e);
            in.close();
            throw new Exception(e);
        }

        if (!fileExists) {
            OutputStream out = null;
            try {
                out = FileUtils.newOutputStream(zipFile);
            } catch (IOException e) {
                log.error("The zip file could not be copied to the import directory: " + zipFile.getAbsolutePath(), e);
                in.close();
                throw new Exception(e);
            }

            // Size in megabytes with at most one decimal, e.g. 5,767,168 bytes / 1,048,576 = 5.5
            // gives "5.5 Mb" and 3,145,728 bytes gives "3 Mb"; it assumes the archive reports a
            // file size.
            DecimalFormat format = new DecimalFormat("#######0.# Mb");
            String fileSizeMb = format.format(zipArchive.getFileSize().longValue() / (1024.0 * 1024));
            if (log.isDebugEnabled()) log.debug("Downloading " + zipFile.getAbsolutePath() + " (" + fileSizeMb + ")...");
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            try {
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // stream.
                while ((byteCount = in.read(buffer)) >= 0) {
                    try {
                        out.write(buffer, 0, byteCount);
                    } catch (IOException e) {
                        log.error("The zip file could not be copied to the import directory: " + zipFile.getAbsolutePath(), e);
                        in.close();
                        throw new Exception(e);
                    }
                }
                out.flush();
            } catch (IOException e) {
                in.close();
                throw e;
            } finally {
                // Closes the output file on every path, including a failed read or write.
                out.close();
            }
            if (log.isDebugEnabled()) log.debug("Download complete");
        }
        in.close();
        return zipFile;
    }

    /**
     * Checks that a file's canonical path lies under the directory's canonical path; canonical
     * paths resolve ".." parts and symbolic links before comparing.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        // The trailing separator stops prefix matches on sibling folders: without it
        // "/data/import" would accept "/data/import2/a.zip".
        if (!directoryPath.endsWith(File.separator)) {
            directoryPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    /**
     * Reads the export single-file check box, which setModel shows only when exporting.
     */
    public boolean singleFile() {
        return chkSingleFile.isSelected();
    }

    @Override
    public JPanel getControl() {
        return taskPage;
    }

    @Override
    public TaskGui getTaskGui() {
        return taskGui;
    }

    @Override
    public Editor[] getEditors() {
        // The page offers no editors of its own.
        return null;
    }

    /**
     * The page ignores model update events sent to it.
     */
    public void onModelUpdateEvent(ModelUpdateEvent event) {
    }

    /**
     * Holds the TaskRunDialog listeners that fireModelUpdateEvent notifies after each state
     * change.
     */
    protected EventListenerList listenerList = new EventListenerList();

    @Override
    public void addUpdateEventListener(TaskRunDialog listener) {
        listenerList.add(TaskRunDialog.class, listener);
    }

    @Override
    public void removeUpdateEventListener(TaskRunDialog listener) {
        listenerList.remove(TaskRunDialog.class, listener);
    }

    /**
     * EventListenerList keeps a flat array of class and listener pairs, so the loop steps by two
     * and casts the element after each matching class entry.
     */
    void fireModelUpdateEvent(final ModelUpdateEvent event) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == TaskRunDialog.class) {
                ((TaskRunDialog) listeners[i + 1]).onModelUpdateEvent(event);
            }
        }
    }

    /**
     * Saving means downloading query results, which is possible only for a stand-alone import that
     * has at least one result.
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
     * Local file selection is offered for stand-alone imports except configuration archives.
     */
    public boolean isSelectImportFilesEnabled() {
        return isSelectImportFilesUsed() && !isImportingConfigurationArchive();
    }

    public boolean isSelectImportFilesUsed() {
        return isImporting() && isStandAlone();
    }

    /**
     * Export can always run; import can run only in a stand-alone session, as setModelDisableRun
     * also requires.
     */
    public boolean isRunUsed() {
        return isExporting() || isStandAlone();
    }

    /**
     * Message keys, not texts; the dialog resolves them through its language resources.
     */
    public String getTextPropertySaveToFile() {
        return "ArchiveTaskGui.ActionSave";
    }

    public String getTextPropertySelectImportFiles() {
        return "ArchiveTaskGui.ActionImport";
    }

    /**
     * Chooses the run button's message key by mode, with the generic task-run key when no mode was
     * found.
     */
    public String getTextPropertyRun() {
        if (isImporting()) {
            return "ArchiveTaskGui.ActionDownload";
        } else if (isExporting()) {
            return "ArchiveTaskGui.ActionUpload";
        } else {
            return "taskRun.run";
        }
    }

    public String getTooltipPropertyRun() {
        if (isImporting()) {
            return "ArchiveTaskGui.ActionDownload.tooltip";
        } else if (isExporting()) {
            return "ArchiveTaskGui.ActionUpload.tooltip";
        } else {
            return "taskRun.run.tooltip";
        }
    }

    public String getTooltipPropertySaveToFile() {
        return "ArchiveTaskGui.ActionSave.tooltip";
    }

    public String getTooltipPropertySelectImportFiles() {
        return "ArchiveTaskGui.ActionImport.tooltip";
    }

    /**
     * No icon is supplied, so the dialog shows the run button without one.
     */
    public Icon getIconRun() {
        return null;
    }

    /**
     * Exceptions from a failed download propagate to the dialog that pressed the button.
     */
    public void onButtonSaveToFile() throws Exception {
        downloadImportFilesFromArchiveServer();
    }

    public void onButtonSelectImportFiles() {
        selectImportFiles();
    }

    /**
     * Builds the fixed layout: criteria above the scrolled results in the centre, a column of six
     * command rows on the right whose last row is a growing spacer that pushes the buttons up, and
     * the export folder button with its label on top; the placeholder texts are replaced in
     * setModel.
     */
    private void $$$setupUI$$$() {
        taskPage = new JPanel();
        taskPage.setLayout(new BorderLayout(0, 0));
        pnlTable = new JPanel();
        pnlTable.setLayout(new GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1));
        taskPage.add(pnlTable, BorderLayout.CENTER);
        spResults = new JScrollPane();
        pnlTable.add(spResults, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(600, -1), null, 0, false));
        // The results table is a TooltipJTable so long cell values can be read in full from the
        // tooltip.
        tblArchive = new TooltipJTable();
        spResults.setViewportView(tblArchive);
        pnlCriteria = new JPanel();
        pnlCriteria.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        pnlTable.add(pnlCriteria, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        tblCriteria = new JTable();
        tblCriteria.setPreferredScrollableViewportSize(new Dimension(450, 150));
        pnlCriteria.add(tblCriteria, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        pnlCommands = new JPanel();
        pnlCommands.setLayout(new GridLayoutManager(6, 1, new Insets(5, 0, 5, 5), -1, -1));
        taskPage.add(pnlCommands, BorderLayout.EAST);
        cmdRunQuery = new JButton();
        cmdRunQuery.setText("cmdQuery");
        pnlCommands.add(cmdRunQuery, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 24), null, 0, false));
        final Spacer spacer1 = new Spacer();
        pnlCommands.add(spacer1, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        cmdNewQuery = new JButton();
        cmdNewQuery.setActionCommand("cmdNewQuery");
        cmdNewQuery.setText("Button");
        pnlCommands.add(cmdNewQuery, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        chkSingleFile = new JCheckBox();
        chkSingleFile.setText("chkSingleFile");
        pnlCommands.add(chkSingleFile, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 22), null, 0, false));
        activateFilterButton = new JButton();
        activateFilterButton.setText("Filter by selection");
        pnlCommands.add(activateFilterButton, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        deactivateFilterButton = new JButton();
        deactivateFilterButton.setText("remove Filter");
        pnlCommands.add(deactivateFilterButton, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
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

    /**
     * Returns the same root panel as getControl.
     */
    public JComponent $$$getRootComponent$$$() {
        return taskPage;
    }

    /**
     * Gives each rendered cell a tooltip with its value's text; cells whose value is null leave
     * the renderer's tooltip untouched.
     */
    public static class TooltipJTable extends JTable {
        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int colIndex) {
            Component component = super.prepareRenderer(renderer, rowIndex, colIndex);
            if (component instanceof JComponent) {
                JComponent jComponent = (JComponent) component;
                Object value = getValueAt(rowIndex, colIndex);
                if (value != null) {
                    jComponent.setToolTipText(value.toString());
                }
            }
            return component;
        }
    }
}
