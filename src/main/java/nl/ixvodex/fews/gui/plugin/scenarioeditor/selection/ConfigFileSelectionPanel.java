/*
 * Shows the module dataset files and module parameter files of one config-file selection as a
 * table of checkboxes and names, and keeps at most one of them listed in the what-if scenario
 * dataset. The constructor builds a vertical split pane: a titled table at the top, and below it a
 * tabbed pane with an explanation tab, a description tab and, when needed, map and chart tabs.
 * setConfigFileSelection fills the table and must be called before any checkbox edit, because the
 * edit path reads the stored selection info. Ticking or clearing a checkbox goes through the
 * model's setValueAt into ensureSelection or ensureDeSelection, which rewrite the dataset's module
 * file list and notify the dialog. Selecting a row, apart from its checkbox, refreshes the
 * description, map and chart tabs, and dispose stops the chart listener and disposes the map.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.selection;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.ConfigFileSelectionComplexType;
import nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType;
import nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType;
import nl.ixvodex.fews.castor.EditorTextDisplayComplexType;
import nl.ixvodex.fews.castor.EditorTimeSeriesDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorMap;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ConfigFileSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ChartBeanUtils;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioModuleFile;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.layout.GroupLayout;

public class ConfigFileSelectionPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();

    /**
     * Column identifiers. SELECTED is column 0 and NAME is column 1. setConfigFileSelection looks
     * both up with getColumn, so they must match the entries in COLUMN_NAMES.
     */
    private static final String NAME = "Name";
    private static final String SELECTED = "Selected";

    /**
     * Header vector shared by every model built in setConfigFileSelection. The static block fixes
     * its order, so index 0 is the checkbox column and index 1 holds the file objects.
     */
    private final static Vector<String> COLUMN_NAMES = new Vector<String>(2);

    static {
        COLUMN_NAMES.add(0, SELECTED);
        COLUMN_NAMES.add(1, NAME);
    }


    /**
     * Supplies the data store, region config, config and map copy, and is notified through
     * handleWhatIfScenarioDataSetsStatusChange after each dataset change.
     */
    private final ScenarioEditorDialog scenarioEditorDialog;

    /**
     * Map created in the constructor and disposed in dispose.
     */
    private final ScenarioEditorMap map;
    /**
     * Wraps the map bean and is passed to ScenarioUtils.showMap. The constructor itself never adds
     * it to the tabbed pane.
     */
    private final JScrollPane mapScrollPane;
    private final JEditorPane descriptionEditorPane;
    private final JTable selectionTable;
    /**
     * Index 0 is the explanation tab and index 1 the description tab, whose title
     * populateDescription overwrites. showGraph adds and removes chart tabs.
     */
    private final JTabbedPane tabbedPane;
    /**
     * Carries the titled border that setConfigFileSelection casts to TitledBorder to set the
     * caption.
     */
    private final JPanel topInnerPanel;
    /**
     * Null until a chart is built, and reset to null when building one fails. Its action listener
     * runs only while its chart is shown.
     */
    private ChartBeanUtils chartBeanUtils;
    /**
     * Null until setConfigFileSelection runs. isSelected, ensureSelection and removeAllModuleFiles
     * dereference it.
     */
    private ConfigFileSelectionInfo configFileSelection;

    /**
     * Creates new form ConfigFileSelectionPanel
     */
    public ConfigFileSelectionPanel(final ScenarioEditorDialog scenarioEditorDialog) {
        JSplitPane splitPane = new JSplitPane();
        JPanel outerPanel = new JPanel();
        topInnerPanel = new JPanel();
        JScrollPane selectionScrollPane = new JScrollPane();
        // setValueAt fires an update only for the edited cell, but deselectOtherCheckBoxes also
        // clears other rows directly in the data vector. Repainting the whole table makes those
        // cleared checkboxes show as unchecked.
        selectionTable = new JTable() {
            /*
             * Repaint the whole table whenever the model changes.
             */
            @Override
            public void tableChanged(TableModelEvent e) {
                super.tableChanged(e);
                repaint();
            }
        };
        tabbedPane = new JTabbedPane();
        JScrollPane captionScrollPane = new JScrollPane();
        JTextArea captionArea = new JTextArea();
        JScrollPane descriptionScrollPane = new JScrollPane();
        descriptionEditorPane = new JEditorPane();

        setLayout(new GridLayout(1, 0));

        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        topInnerPanel.setBorder(BorderFactory.createTitledBorder("Selection Caption"));

        selectionScrollPane.setBackground(UIManager.getDefaults().getColor("Table.background"));
        // Placeholder model with one column and two empty rows. setConfigFileSelection replaces
        // it.
        selectionTable.setModel(new javax.swing.table.DefaultTableModel(
                        new Object[][]{
                                {null},
                                {null}
                        },
                        new String[]{
                                "Title 1"
                        }
                ));
        selectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        selectionTable.setGridColor(PredefinedColor.TABLE_BACKGROUND.getColor());
        selectionTable.setOpaque(false);
        selectionTable.setShowHorizontalLines(false);
        selectionTable.setShowVerticalLines(false);
        // No header is shown, so the column widths and renderers are set later by column
        // identifier, not through a header.
        selectionTable.setTableHeader(null);
        selectionScrollPane.setViewportView(selectionTable);

        GroupLayout topInnerLayout = new GroupLayout(topInnerPanel);
        topInnerPanel.setLayout(topInnerLayout);
        topInnerLayout.setHorizontalGroup(
                topInnerLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(topInnerLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(selectionScrollPane, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                                .addContainerGap())
        );
        topInnerLayout.setVerticalGroup(
                topInnerLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(topInnerLayout.createSequentialGroup()
                                .add(selectionScrollPane, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                                .addContainerGap())
        );

        GroupLayout outerLayout = new GroupLayout(outerPanel);
        outerPanel.setLayout(outerLayout);
        outerLayout.setHorizontalGroup(
                outerLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(outerLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(topInnerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        outerLayout.setVerticalGroup(
                outerLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(outerLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(topInnerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        splitPane.setTopComponent(outerPanel);

        captionArea.setColumns(20);
        captionArea.setEditable(false);
        captionArea.setLineWrap(true);
        captionArea.setRows(5);
        // The explanation text states that only a single file can be chosen, which matches the
        // table's single selection mode and the single tick kept by the model.
        captionArea.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SelectionDialog.Explanation.SingleSelect"));
        captionArea.setWrapStyleWord(true);
        captionScrollPane.setViewportView(captionArea);

        tabbedPane.addTab(
                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Explain"),
                captionScrollPane
        );

        descriptionEditorPane.setEditable(false);
        descriptionEditorPane.setContentType("text/html");
        descriptionScrollPane.setViewportView(descriptionEditorPane);

        tabbedPane.addTab("Description", descriptionScrollPane);

        // In a vertical split the right component is the bottom one, so the tabs sit below the
        // selection table.
        splitPane.setRightComponent(tabbedPane);

        add(splitPane);

        // Single selection lets getSelectedRow identify exactly which file's details are shown.
        selectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        selectionScrollPane.setColumnHeader(null);

        selectionTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent event) {
                        selectionTableSelectionValueChanged(event);
                    }
                }
        );

        this.scenarioEditorDialog = scenarioEditorDialog;


        // The map's bean is wrapped in mapScrollPane on the next line, and this panel disposes the
        // map in dispose.
        this.map = scenarioEditorDialog.createNewMapCopy();
        this.mapScrollPane = new JScrollPane(this.map.getMapBean());
    }

    /**
     * Reacts to row selection, not to checkbox state. Events marked as adjusting are skipped, so
     * intermediate events while the selection is still changing do not rebuild the tabs. A row of
     * -1 means nothing is selected, and the description is cleared to empty plain text. Otherwise
     * column 1 holds the editor complex object itself, and its type picks the display. Any other
     * value leaves the tabs as they are.
     */
    protected void selectionTableSelectionValueChanged(ListSelectionEvent event) {
        final boolean isAdjusting = event.getValueIsAdjusting();
        if (!isAdjusting) {
            int selectedRow = selectionTable.getSelectedRow();
            if (selectedRow == -1) {
                descriptionEditorPane.setContentType("text/plain");
                descriptionEditorPane.setText("");
            } else {
                Object item = selectionTable.getValueAt(selectedRow, 1);
                if (item instanceof EditorModuleDataSetFileComplexType) {
                    showEditorModuleDataSetFile(
                            (EditorModuleDataSetFileComplexType) item
                    );
                } else if (item instanceof EditorModuleParameterFileComplexType) {
                    showEditorModuleParameterFile(
                            (EditorModuleParameterFileComplexType) item
                    );
                }
            }

        }
    }

    /**
     * A parameter file has no time series display. Passing null to showGraph therefore only
     * removes existing chart tabs and stops any running chart listener.
     */
    private void showEditorModuleParameterFile(EditorModuleParameterFileComplexType parameterFile) {
        populateDescription(parameterFile.getEditorTextDisplay());
        ScenarioUtils.showMap(
                tabbedPane,
                mapScrollPane,
                this.map,
                parameterFile.getMapDisplayReference()
        );

        showGraph(null, "");
    }

    /**
     * A dataset file may carry a time series display. The chart is named after the module dataset
     * file's name.
     */
    private void showEditorModuleDataSetFile(EditorModuleDataSetFileComplexType file) {
        populateDescription(file.getEditorTextDisplay());
        ScenarioUtils.showMap(
                tabbedPane,
                mapScrollPane,
                this.map,
                file.getMapDisplayReference()
        );

        showGraph(
                file.getEditorTimeSeriesDisplay(),
                file.getModuleDataSetFile().getName()
        );
    }

    /**
     * Always removes chart tabs first. A new chart tab is added only when the display is non-null,
     * the display options are not NONE, a time series set is configured and every step of building
     * the chart succeeds.
     */
    private void showGraph(
            EditorTimeSeriesDisplayComplexType editorTimeSeriesDisplay,
            String chartName
    ) {
        // remove existing graph tabs
        for (int tabIndex = 0; tabIndex < tabbedPane.getComponentCount(); tabIndex++) {
            // Chart tabs are recognised by their component type, TimeSeriesChartBean, not by their
            // title.
            final Component comp = tabbedPane.getComponentAt(tabIndex);
            if (comp instanceof TimeSeriesChartBean) {
                tabbedPane.removeTabAt(tabIndex);
            }
        }

        // The previous chart's listener is stopped before any early return, so a row without a
        // chart leaves no listener running.
        if (chartBeanUtils != null) {
            chartBeanUtils.stopActionListener();
        }

        if (editorTimeSeriesDisplay == null) {
            return;
        }

        TimeSeriesSetComplexType timeseriesSetComplex = editorTimeSeriesDisplay.getTimeSeriesSet();
        final TimeSeriesDisplayOptions options = TimeSeriesDisplayOptions.getInstance(
                scenarioEditorDialog.getDataStore(),
                scenarioEditorDialog.getRegionConfig()
        );
        // NONE means no display options are available for this data store and region, so no chart
        // is built.
        if (options == TimeSeriesDisplayOptions.NONE) {
            return;
        }

        if (timeseriesSetComplex != null) {
            try {
                // Converts the configured set into a region time series set, interpreting times in
                // GMT, and wraps it as a single-element TimeSeriesSets for the chart helper.
                final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(
                        timeseriesSetComplex,
                        scenarioEditorDialog.getRegionConfig(),
                        TimeZoneUtils.GMT
                );

                TimeSeriesSets sets = new TimeSeriesSets(timeSeriesSet);

                // A failure here is logged at info level only. The field is set to null so that
                // dispose and the next showGraph skip it, and no tab is added. Failures anywhere
                // else in this block reach the outer catch, which shows a warning dialog instead.
                try {
                    this.chartBeanUtils = new ChartBeanUtils(
                            scenarioEditorDialog,
                            sets,
                            options.getViewPeriod()
                    );

                } catch (Exception e) {
                    log.info(
                            "An error occurred while obtaining timeseries information for selection. " +
                                    "There may be problems viewing the chart for this location."
                    );
                    if (log.isDebugEnabled()) {
                        log.debug("Exception details: " + e);
                    }
                    this.chartBeanUtils = null;
                    return;
                }

                TimeSeriesChartBean chartBean = chartBeanUtils.createChartBean(chartName);

                // The listener is started only after the chart bean exists. It is stopped again by
                // the next showGraph call or by dispose.
                chartBeanUtils.startActionListener();

                String graphCaption = editorTimeSeriesDisplay.getGraphCaption();
                // A null or empty graph caption falls back to the localized default tab title.
                graphCaption = (graphCaption == null || graphCaption.isEmpty())
                               ? ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Graph")
                               : graphCaption;
                tabbedPane.addTab(graphCaption, chartBean);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this,
                        ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SelectionDialog.InvalidTimeseries"),
                        ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Error"),
                        JOptionPane.WARNING_MESSAGE
                );

                if (log.isDebugEnabled()) {
                    log.debug(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SelectionDialog.InvalidTimeseries"));
                }
            }
        }
    }

    /**
     * An inline description takes precedence over the URL. URL failures are only logged at debug
     * level, and the pane is cleared.
     */
    private void populateDescription(EditorTextDisplayComplexType editorTextDisplay) {
        // Index 1 is the description tab added in the constructor. Its title becomes the display's
        // caption.
        this.tabbedPane.setTitleAt(1, editorTextDisplay.getCaption());

        String description = editorTextDisplay.getDescription();
        // Inline text is converted to HTML with convertToHtmlWithFont and replaces any earlier
        // page. The HTML content type must be set before setText so that the markup is rendered.
        if (description != null) {
            descriptionEditorPane.setContentType("text/html");
            descriptionEditorPane.setText(
                    ScenarioUtils.convertToHtmlWithFont(
                            description,
                            null
                    )
            );
        } else {
            try {
                // With no inline description, the pane loads the page from the configured URL.
                descriptionEditorPane.setPage(new URL(editorTextDisplay.getURL()));
            } catch (MalformedURLException e) {
                descriptionEditorPane.setText("");
                if(log.isDebugEnabled()) {
                    log.debug("Invalid url given for " + editorTextDisplay.getCaption() + ": " + editorTextDisplay.getURL());
                }
            } catch (IOException e) {
                descriptionEditorPane.setText("");
                if(log.isDebugEnabled()) {
                    log.debug("Exception occurred while obtaining url for " + editorTextDisplay.getCaption() + ": " + e);
                }
            }
        }
        //noinspection DuplicateStringLiteralInspection
        descriptionEditorPane.getDocument().putProperty("__EndOfLine__", "\n");
    }

    /**
     * Rebuilds the table for a new selection. It stores the info, sets the box caption, and builds
     * one row per file: dataset files first, then parameter files. Each row holds a Boolean that
     * is true when the file is already in the what-if dataset, and the editor complex object
     * itself. A fresh model and fresh renderers are installed on every call.
     */
    public void setConfigFileSelection(ConfigFileSelectionInfo configFileSelection) {
        this.configFileSelection = configFileSelection;

        ConfigFileSelectionComplexType configFileSelectionComplex = configFileSelection.getConfigFileSelection();

        ((TitledBorder) this.topInnerPanel.getBorder()).setTitle(
                configFileSelectionComplex.getCaptionSelectionBox()
        );

        final ConfigFileSelectionInfo info = configFileSelection;
        int nrOfFiles =
                configFileSelectionComplex.getModuleDataSetFilesCount() +
                        configFileSelectionComplex.getModuleParameterFilesCount();

        // Capacity is the total of both file counts, so one row per file fits without growing.
        Vector dataVector = new Vector(nrOfFiles);
        dataVector.ensureCapacity(nrOfFiles);

        int row = 0;
        for (EditorModuleDataSetFileComplexType moduleDataSetFile : configFileSelectionComplex.getModuleDataSetFiles()) {
            Vector rowVector = new Vector(2);
            rowVector.ensureCapacity(2);
            // isSelected compares the file's name and version with the entries already in the
            // dataset, so a reopened scenario shows its earlier choice as ticked.
            rowVector.add(0, isSelected(moduleDataSetFile.getModuleDataSetFile()));
            rowVector.add(1, moduleDataSetFile);
            dataVector.add(row, rowVector);
            row++;
        }
        for (EditorModuleParameterFileComplexType moduleParameterFile : configFileSelectionComplex.getModuleParameterFiles()) {
            Vector rowVector = new Vector(2);
            rowVector.ensureCapacity(2);
            rowVector.add(0, isSelected(moduleParameterFile.getModuleParameterFile()));
            rowVector.add(1, moduleParameterFile);
            dataVector.add(row, rowVector);
            row++;
        }

        // The table model ties checkbox edits to dataset changes.
        final DefaultTableModel dtm = new DefaultTableModel(dataVector, COLUMN_NAMES) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Only the checkbox column is editable, and only while the dataset is not
                // persistent. A persistent dataset is shown read-only.
                return columnIndex == 0 && !info.getScenarioInfo().getWhatIfScenarioDataSet().isPersistent();
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (columnIndex == 0) {
                    // Declaring Boolean for column 0 makes JTable use its checkbox editor for that
                    // column.
                    return Boolean.class;
                }
                return super.getColumnClass(columnIndex);
            }

            @Override
            public void setValueAt(Object aValue, int row, int column) {
                // Example: row A is ticked and the user ticks row B. A's flag is set to FALSE in
                // the vector, ensureSelection removes both files from the dataset and adds B back,
                // and its TRUE is stored for B. If B is not found in the config, FALSE is stored
                // instead, so B shows unticked. Clearing a tick removes all of this selection's
                // files.
                if(column == 0 && aValue instanceof Boolean) {
                    if((Boolean)aValue) {
                        deselectOtherCheckBoxes(row);
                        aValue = ensureSelection(getValueAt(row, 1));
                    } else {
                        ensureDeSelection();
                    }
                }
                super.setValueAt(aValue, row, column);

            }

            // Writes directly into the model's own data vector without firing events. The
            // repainting table override redraws the rows cleared here.
            private void deselectOtherCheckBoxes(int row) {
                for(int i = 0; i < dataVector.size(); i++) {
                    Vector vec = dataVector.get(i);
                    if(i != row && Boolean.TRUE.equals(vec.get(0))) {
                        vec.set(0, Boolean.FALSE);
                    }
                }
            }
        };

        selectionTable.setModel(dtm);

        BooleanRenderer renderer = new BooleanRenderer();
        // Disabled for persistent datasets so that the checkboxes look greyed out, matching the
        // cells that cannot be edited there.
        renderer.setEnabled(!info.getScenarioInfo().getWhatIfScenarioDataSet().isPersistent());

        TableColumn selectionColumn = selectionTable.getColumn(SELECTED);
        // Fixes the checkbox column at 20 pixels. AUTO_RESIZE_LAST_COLUMN gives the rest of the
        // width to the name column.
        int width = 20;
        selectionColumn.setPreferredWidth(width);
        selectionColumn.setMinWidth(width);
        selectionColumn.setMaxWidth(width);
        selectionColumn.setCellRenderer(renderer);
        TableColumn nameColumn = selectionTable.getColumn(NAME);
        // Shows each file as its name followed by its version in parentheses, for example "rain
        // (2)". Any other value is rendered as it is.
        nameColumn.setCellRenderer(
                new DefaultTableCellRenderer() {
                    @Override
                    public Component getTableCellRendererComponent(
                            JTable table,
                            Object value,
                            boolean isSelected,
                            boolean hasFocus,
                            int row,
                            int column
                    ) {
                        if (value instanceof EditorModuleParameterFileComplexType) {
                            EditorModuleParameterFileComplexType itemComplex = (EditorModuleParameterFileComplexType) value;
                            ConfigFileComplexType moduleParFile = itemComplex.getModuleParameterFile();
                            value = moduleParFile.getName() + " (" + moduleParFile.getVersion() + ")";
                        } else if (value instanceof EditorModuleDataSetFileComplexType) {
                            EditorModuleDataSetFileComplexType itemComplex = (EditorModuleDataSetFileComplexType) value;
                            ConfigFileComplexType moduleParFile = itemComplex.getModuleDataSetFile();
                            value = moduleParFile.getName() + " (" + moduleParFile.getVersion() + ")";
                        }
                        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    }
                }
        );

    }

    /**
     * Removes every file of this selection from the dataset, marks the dataset changed and
     * notifies the dialog, in that order.
     */
    private void ensureDeSelection() {

        removeAllModuleFiles();

        configFileSelection.getScenarioInfo().getWhatIfScenarioDataSet().setChanged();

        scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
    }

    /**
     * Removes only the dataset entries that equal this selection's module files, so files
     * belonging to other selections stay in the list.
     */
    private void removeAllModuleFiles() {
        configFileSelection.getScenarioInfo().getWhatIfScenarioDataSet().getModuleDataSetList().removeAll(
                configFileSelection.getWhatIfScenarioModuleFiles()
        );
    }

    /**
     * Keeps at most one module file of this selection in the what-if dataset: all of them are
     * removed first, then only the chosen one is added back. Returns false when the chosen file is
     * not found in the config.
     */
    private Boolean ensureSelection(Object value) {
        /*
         * Remove all existing dataset files related to this
         * configfileselection. A previously unselected item
         * in this selection might have been previously selected.
         *
         * Start with a "clean" slate.
         */
        removeAllModuleFiles();

        // Files are looked up in the current config by their configured original version.
        WhatIfScenarioDataSet dataSet = configFileSelection.getScenarioInfo().getWhatIfScenarioDataSet();
        Config config = scenarioEditorDialog.getConfig();

        if (value instanceof EditorModuleDataSetFileComplexType) {
            EditorModuleDataSetFileComplexType editorModuleDataSetFileComplex =
                    (EditorModuleDataSetFileComplexType) value;
            ConfigFileComplexType datasetFileComplex = editorModuleDataSetFileComplex.getModuleDataSetFile();
            String moduleDataSetFileName = datasetFileComplex.getName();
            String moduleDataSetFileVersion = datasetFileComplex.getVersion();

            // A match is added with the config file's own version together with the original
            // version. isSelected later matches entries on the original version.
            ConfigFile moduleDataSetFile = WhatIfScenarioUtil.getModuleConfigFileByOriginalVersion(
                    config.getModuleDataSetFiles(),
                    moduleDataSetFileName,
                    moduleDataSetFileVersion
            );

            // No matching config file: this selection's entries were already removed above, so
            // the dataset is marked changed and the dialog notified before returning.
            if (moduleDataSetFile == null) {
                log.warn(
                        "Selected Module Dataset File not found: "+moduleDataSetFileName+" (version: "+moduleDataSetFileVersion+")");
                ensureDeSelection();
                return Boolean.FALSE;
            }

            dataSet.addModuleDataSetFile(
                    moduleDataSetFileName,
                    moduleDataSetFile.getVersion(),
                    moduleDataSetFileVersion
            );
        } else if (value instanceof EditorModuleParameterFileComplexType) {
            EditorModuleParameterFileComplexType editorModuleParameterFileComplex =
                    (EditorModuleParameterFileComplexType) value;
            ConfigFileComplexType datasetFileComplex = editorModuleParameterFileComplex.getModuleParameterFile();
            String moduleParameterFileName = datasetFileComplex.getName();
            String moduleParameterVersion = datasetFileComplex.getVersion();

            ConfigFile moduleParameterFile = WhatIfScenarioUtil.getModuleConfigFileByOriginalVersion(
                    config.getModuleParFiles(),
                    moduleParameterFileName,
                    moduleParameterVersion
            );

            // As in the dataset branch, a missing file leaves this selection with no entries, and
            // the dialog is notified through ensureDeSelection.
            if (moduleParameterFile == null) {
                log.warn("Selected Module Parameter File not found: " + moduleParameterFileName + " (version: " + moduleParameterVersion + ")");
                ensureDeSelection();
                return Boolean.FALSE;
            }

            dataSet.addModuleParameterFile(moduleParameterFileName, moduleParameterFile.getVersion(), moduleParameterVersion);
        }

        // Marking the dataset changed and notifying the dialog happen after the dataset list has
        // been updated, so the dialog sees the new state.
        dataSet.setChanged();

        scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
        return Boolean.TRUE;
    }

    /**
     * Linear scan of the dataset's module list, casting each entry to WhatIfScenarioModuleFile. An
     * entry matches when its module file equals the name and its original version equals the
     * version.
     */
    private Boolean isSelected(ConfigFileComplexType moduleDataSetFile) {
        final WhatIfScenarioDataSet dataSet = configFileSelection.getScenarioInfo().getWhatIfScenarioDataSet();
        final String name = moduleDataSetFile.getName();
        final String version = moduleDataSetFile.getVersion();

        for (Object moduleFile : dataSet.getModuleDataSetList()) {
            WhatIfScenarioModuleFile dsf = (WhatIfScenarioModuleFile) moduleFile;
            if (name.equals(dsf.getModuleFile()) && version.equals(dsf.getOriginalVersion())) {
                return Boolean.TRUE;
            }
        }

        return Boolean.FALSE;
    }

    /**
     * Call this when the panel is discarded. It stops the last chart's listener, if any, and
     * disposes the map created in the constructor.
     */
    public void dispose() {
        if (chartBeanUtils != null) {
            chartBeanUtils.stopActionListener();
        }
        map.dispose();
    }

    /**
     * Checkbox renderer for the selection column. Its enabled state is set once in
     * setConfigFileSelection, and the same instance is returned for every cell.
     */
    private static class BooleanRenderer extends JCheckBox
            implements TableCellRenderer, UIResource {

        private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

        public BooleanRenderer() {
            setHorizontalAlignment(JLabel.CENTER);
            setBorderPainted(true);
        }

        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column
        ) {
            // Foreground and background follow the table's selection colors, so a selected row
            // looks uniform across both columns.
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            // A null cell value is shown as unticked.
            setSelected((value != null && ((Boolean) value)));
            // Uses the look-and-feel focus border for the focused cell. Other cells get a
            // one-pixel empty border, so the cell size stays the same either way.
            setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : NO_FOCUS_BORDER);

            return this;
        }
    }

}
