/*
 * Builds the main Swing panel for setting up, running and approving scenario forecasts, with a
 * one-row edit table stacked above a results table and a time-series chart in a split pane below.
 * Group, sub-group and location combos cascade: picking a group fills the sub-groups, which fill
 * the locations, which fill the models and restore that location's rainfall and flow choices, and
 * each step writes into edit row 0. run() turns row 0 into task properties and dispatches them,
 * and approve() dispatches the ticked successful result rows. A one-second Swing timer refreshes
 * the model and results table only when the guiDirty flag or the model says something changed. The
 * data-store listener and the F5 key set that flag, and close() stops the timer and detaches the
 * listener.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.product.CheckBoxTableCellRenderer;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jfree.ui.tabbedui.VerticalLayout;

/**
 * Most handlers here detach a component's own listeners before changing it programmatically and
 * reattach them afterwards, so filling combos or setting cells does not re-enter the handlers that
 * react to user edits.
 */
public class PrtfMainPanel extends JPanel {
    private static final Logger log = Logger.getLogger(PrtfMainPanel.class);
    private static Messages messages = PrtfMessages.getLanguage();
    /**
     * Region codes compared against the region field; an int field defaults to 0, so NW applies
     * when no "region" parameter is configured.
     */
    private static int NW = 0;
    private static int SW = 1;
    private static final Color LIGHT_BLUE = new Color(135, 206, 250);
    /**
     * Column positions shared by the edit table, the results table and the row vectors handed to
     * the model; ID_INDEX is the last of the 11 columns (0 to 10) and is shown with zero width by
     * setColumnWidths.
     */
    protected static final int STATUS_INDEX           = 0;
    protected static final int ID_INDEX               = 10;
    protected static final int NAME_INDEX             = 1;
    protected static final int APPROVE_INDEX          = 2;
    protected static final int LOCATION_INDEX         = 3;
    protected static final int MODELS_INDEX           = 4;
    protected static final int RAINFALL_INDEX         = 5;
    protected static final int FLOW_INDEX             = 6;
    protected static final int MODEL_TIME_INDEX       = 7;
    protected static final int RAINFALL_TIME_INDEX    = 8;
    protected static final int BASEFLOW_HOURS_INDEX   = 9;
    

    /**
     * Values of the rainfall and flow cells: DEFAULT and USER_PROFILE are fixed entries, and any
     * other value in the rainfall combo is a persistent what-if scenario id.
     */
    protected static String DEFAULT                   = "default";
    protected static String USER_PROFILE              = "user profile";
    /**
     * Single-letter status codes held in the STATUS_INDEX cell; the results status renderer
     * colours SUCCESSFULL green, RUNNING magenta and FAILED red.
     */
    protected static String APPROVED                  = "a";
    protected static String CURRENT                   = "c";
    protected static String SUCCESSFULL               = "s";
    protected static String FAILED                    = "f";
    protected static String RUNNING                   = "r";
    /**
     * Action commands for the chart popup items, which popupMenu_actionPerformed compares to pick
     * the branch.
     */
    private static String SET_RAIN_FORECAST_START_TIME  = "SET_RAIN_FORECAST_START_TIME";
    private static String AUTO_RAIN_FORECAST_START_TIME = "AUTO_RAIN_FORECAST_START_TIME";
    private static String SET_MODEL_START_TIME          = "SET_MODEL_START_TIME";
    private static String AUTO_MODEL_START_TIME         = "AUTO_MODEL_START_TIME";
    /**
     * Volatile so that a write from the data-store change callback or the F5 action is seen when
     * the Swing timer reads and clears it.
     */
    private volatile boolean guiDirty;

    private ActionListener popupMenuActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            popupMenu_actionPerformed(e);
        }
    };

    /**
     * Static, so every construction of a panel rebuilds and replaces it; getColumnCount reports 0
     * until the first panel has been constructed.
     */
    private static String[] columnNames;

    private JTable editTable;
    private JTable resultsTable;
    private TableModelListener editTableListener;
    private PrtfTimeSeriesPanel timeSeriesPanel;

    private JComboBox cmbGroups;
    private JComboBox cmbSubGroups;
    private JComboBox cmbLocations;
    private JComboBox cmbModels;
    private JComboBox cmbRainfall;
    private JComboBox cmbFlow;
    private JComboBox cmbResultsLocations;
    private DateField dflModelStart;
    private DateField dflRainStart;
    private JCheckBox chkApply1;
    private JCheckBox chkApply2;
    private JSplitPane splitPane;
    private JRadioButtonMenuItem setRainForecast;
    private JRadioButtonMenuItem autoRainForecast;
    private JMenuItem            setModel;
    private JMenuItem            autoModel;
    private JLabel lblSubGroups;
    /**
     * Remembered divider position, saved each time the chart is hidden and put back after
     * showTaskRun rebuilds it.
     */
    private int dividerLocation = 200;
    /**
     * Last arguments passed to showAll, kept so the refresh timer and the combo handlers can
     * redraw the results with the same filter.
     */
    private long showFrom;
    private boolean isShowAll;
    private PrtfMainModel mainModel;
    private SimpleDateFormat dateFormat;
    private WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    /**
     * Set by run() so that the next updateResultsTableSelection selects the first results row,
     * then cleared.
     */
    private boolean addingNew;
    /**
     * Polls once a second; it does nothing unless the GUI was marked dirty or the model reports
     * itself dirty. Otherwise it clears the flag first, then refreshes the model, redraws the
     * results and re-syncs the chart to the selection.
     */
    private Timer refreshTimer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!guiDirty && !mainModel.isDirty() ) return;
            guiDirty = false;
            mainModel.refresh();
            showAll(isShowAll, showFrom);
            updateResultsTableSelection();
        }
    });
    private int region;
    private FewsEnvironment environment;
    private PrtfDialog parent;
    private ChangeListener dataStoreChangeListener;

    /**
     * Both arguments are required because the environment, date format and data store all come
     * from parent and the configuration from model. The GUI must exist before initializeData fills
     * its combos, and the timer and completed-status listener start only after both, so a refresh
     * never sees half-built tables.
     */
    public PrtfMainPanel(PrtfDialog parent, PrtfMainModel model) {
        if (parent == null) throw new IllegalArgumentException("Argument 'parent' missing");
        if (model == null) throw new IllegalArgumentException("Argument 'model' missing");
        this.parent = parent;
        this.environment = parent.getEnvironment();
        this.dateFormat = (SimpleDateFormat) environment.getDateFormat();
        // Sets the shared static column names before either table is created, since both table
        // models take them as headers.
        columnNames = initializeColumnNames();
        mainModel = model;
        DataStore dataStore = environment.getDataStore();
        dataStoreChangeListener = new ChangeListener() {
            public void changed() {
                guiDirty = true;
            }
        };
        whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        // The region is taken from the first item key of the global "region" parameter:
        // "southwest" gives SW, "northwest" gives NW, and any other key stops construction with an
        // exception.
        PrtfParameter parameter = mainModel.getPrtfConfig().getParameter(null, "region");
        if (parameter != null) {
            String[] keys = parameter.getItemKeys();
            if (keys[0].equals("southwest")) {
                region = SW;
            } else if (keys[0].equals("northwest")) {
                region = NW;
            } else {
                throw new IllegalArgumentException("Unknow region : " + keys[0]);
            }
        }
        initializeGui();
        initializeData();
        dataStore.getRuns().getTaskRunDescriptors().addCompletedStatusChangeListener(dataStoreChangeListener);
        refreshTimer.start();
        // F5 anywhere in the focused window only marks the GUI dirty; the refresh itself happens
        // on the next timer tick.
        registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                guiDirty = true;
            }
        }, KeyStroke.getKeyStroke("F5"), JComponent.WHEN_IN_FOCUSED_WINDOW);

    }

    //initialize methods
    //-----------------------------------------------------------------------------------------------------------------------------------
    private void initializeGui() {

        // controls for location table combo editor
        cmbLocations = new JComboBox();
        // Choosing a location first refills the model, rainfall and flow combos from that location
        // and then copies all combos into edit row 0, so the row always matches the combos.
        cmbLocations.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cmbLocations_actionPerformed();
                        setEditTableValues();
                    }
                });

        cmbModels = new JComboBox();

        // controls for rainfall table combo editor
        cmbRainfall = new JComboBox();
        cmbRainfall.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cmbRainFall_actionPerformed();
                    }
                });

        // controls for flow table combo editor
        cmbFlow = new JComboBox();
        cmbFlow.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cmbFlow_actionPerformed();
                    }
                });
        
        // controls for approve location table editor
        cmbResultsLocations = new JComboBox();
        
        // date field editors for the model and rainfall start time columns
        dflModelStart = new DateField();
        dflRainStart  = new DateField();
        dflModelStart.customize(dateFormat, PrtfDialog.timeStep);
        dflRainStart.customize(dateFormat, PrtfDialog.timeStep);
        // Pressing Enter in either date field's text box commits the cell edit, which writes the
        // date into the table and lets editTableListener react to it.
        DateField.getTextField(dflModelStart).addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
            }
            public void keyTyped(KeyEvent e) {
            }
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) editTable.getCellEditor().stopCellEditing();
            }
        });
        DateField.getTextField(dflRainStart).addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
            }
            public void keyTyped(KeyEvent e) {
            }
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) editTable.getCellEditor().stopCellEditing();
            }
        });
        
        
        // Layout: combos and apply check boxes across the top, and a vertical split pane holding
        // the tables above and the chart below.
        setLayout(new BorderLayout());
        
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        
        JLabel lbl1 = new JLabel(messages.getString("PrtfMainPanel.groups"));
        lbl1.setDisplayedMnemonic(messages.getMnemonic("PrtfMainPanel.groups"));
        
        cmbGroups = new JComboBox();
        cmbGroups.setPreferredSize(new Dimension(100,20));
        cmbGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cmbGroups_actionPerformed();
            }
        });
        lbl1.setLabelFor(cmbGroups);
        
        pnlButtons.add(lbl1);
        pnlButtons.add(cmbGroups);

        lblSubGroups = new JLabel(messages.getString("PrtfMainPanel.subgroups"));
        lblSubGroups.setDisplayedMnemonic(messages.getMnemonic("PrtfMainPanel.subgroups"));
        cmbSubGroups = new JComboBox();
        cmbSubGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cmbSubGroups_actionPerformed();
            }
        });
        lblSubGroups.setLabelFor(cmbSubGroups);
        lblSubGroups.setVisible(false);
        cmbSubGroups.setVisible(false);
        cmbSubGroups.setPreferredSize(new Dimension(100,20));
        pnlButtons.add(lblSubGroups);
        pnlButtons.add(cmbSubGroups);

        // chkApply2 drives the model start time and chkApply1 the rainfall start time. Any open
        // cell edit is committed first so the edited date is not lost when
        // chkApply_actionPerformed rewrites the cell.
        chkApply2 = new JCheckBox(messages.getString("PrtfMainPanel.apply2"),false);
        chkApply2.setMnemonic(messages.getMnemonic("PrtfMainPanel.apply2"));
        chkApply2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (editTable.isEditing()) editTable.getCellEditor().stopCellEditing();
                chkApply_actionPerformed("modelStartTime");
            }
        });
        pnlButtons.add(chkApply2);

        chkApply1 = new JCheckBox(messages.getString("PrtfMainPanel.apply1"),false);
        chkApply1.setMnemonic(messages.getMnemonic("PrtfMainPanel.apply1"));
        chkApply1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (editTable.isEditing()) editTable.getCellEditor().stopCellEditing();
                chkApply_actionPerformed("rainfallStartTime");
            }
        });
        pnlButtons.add(chkApply1);

        add(pnlButtons, BorderLayout.NORTH);

        splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A fraction given before the split pane has been laid out; the pixel value in
        // dividerLocation replaces it once showTaskRun runs.
        splitPane.setDividerLocation(.3);
        JPanel pnlTables = new JPanel(new BorderLayout());
        
        initializeEditTable();
        initializeResultsTable();
        
        // Both tables sit in one vertically laid out viewport, with the edit table's header as the
        // scroll pane's column header. The single edit row therefore appears as the top line
        // directly above the result rows, and both use the same column widths from
        // setColumnWidths.
        JPanel pnlViewPort = new JPanel(new VerticalLayout());
        pnlViewPort.add(editTable);
        pnlViewPort.add(resultsTable);
        
        JScrollPane scrollPane = new JScrollPane(pnlViewPort);
        scrollPane.setColumnHeaderView(editTable.getTableHeader());
        pnlTables.add(scrollPane,BorderLayout.CENTER);
        splitPane.add(pnlTables, "top");
        // The chart stays hidden until showTaskRun has a location to plot.
        timeSeriesPanel = new PrtfTimeSeriesPanel(mainModel.getPrtfConfig().getDisplayOptions());
        timeSeriesPanel.setEditable(false);
        timeSeriesPanel.setVisible(false);
        
       
        // Two pairs of popup items, one for the model start time and one for the rainfall start
        // time. "Auto" resets a time to time zero and "set" takes the chart cursor time. The auto
        // items start selected, matching the unticked apply boxes.
        setRainForecast    = new JRadioButtonMenuItem(messages.getString("PrtfMainPanel.setRainStartTime"));
        autoRainForecast   = new JRadioButtonMenuItem(messages.getString("PrtfMainPanel.autoRainStartTime"));
        setModel           = new JRadioButtonMenuItem(messages.getString("PrtfMainPanel.setModelStartTime"));
        autoModel          = new JRadioButtonMenuItem(messages.getString("PrtfMainPanel.autoModelStartTime"));
       
        setRainForecast.setActionCommand(SET_RAIN_FORECAST_START_TIME);
        autoRainForecast.setActionCommand(AUTO_RAIN_FORECAST_START_TIME);
        setModel.setActionCommand(SET_MODEL_START_TIME);
        autoModel.setActionCommand(AUTO_MODEL_START_TIME);

        setRainForecast.addActionListener(popupMenuActionListener);
        autoRainForecast.addActionListener(popupMenuActionListener);
        autoModel.addActionListener(popupMenuActionListener);
        setModel.addActionListener(popupMenuActionListener);
       
        autoModel.setSelected(true);
        autoRainForecast.setSelected(true);
        
        timeSeriesPanel.addPopupMenuItems(new JMenuItem[] {setModel,autoModel}, true);
        timeSeriesPanel.addPopupMenuItems(new JMenuItem[] {setRainForecast,autoRainForecast}, true);
        splitPane.add(timeSeriesPanel, "bottom");

        add(splitPane, BorderLayout.CENTER);

        // RENDER SORT COLUMN
        SortButtonRenderer sortButtonRenderer = new SortButtonRenderer();
        TableColumnModel columnModel = editTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(sortButtonRenderer);
        }

        JTableHeader tableHeader = editTable.getTableHeader();
        tableHeader.setReorderingAllowed(false);
        PrtfHeaderListener prtfHeaderListener = new PrtfHeaderListener(tableHeader, sortButtonRenderer, resultsTable);
        tableHeader.addMouseListener(prtfHeaderListener);
    }

    /**
     * Runs once, after initializeGui. Each combo is filled with its listeners removed so filling
     * fires no handlers, and then the group selection is made with listeners attached so the whole
     * group, sub-group and location cascade runs once.
     */
    private void initializeData() {

        // flow combo box
        ActionListener[] flowActionListeners = cmbFlow.getActionListeners();
        for (int i = 0; i < flowActionListeners.length; i++) cmbFlow.removeActionListener(flowActionListeners[i]);
        cmbFlow.addItem(DEFAULT);
        cmbFlow.addItem(USER_PROFILE);
        for (int i = 0; i < flowActionListeners.length; i++) cmbFlow.addActionListener(flowActionListeners[i]);

        // rainfall combo box
        ActionListener[] rainfallActionListeners = cmbRainfall.getActionListeners();
        for (int i = 0; i < rainfallActionListeners.length; i++) cmbRainfall.removeActionListener(rainfallActionListeners[i]);
        // The rainfall choices are the two fixed entries followed by the id of each persistent
        // what-if scenario.
        cmbRainfall.addItem(DEFAULT);
        cmbRainfall.addItem(USER_PROFILE);

        WhatIfScenarioDescriptor[] scenarioDescriptors = whatIfScenarioDescriptors.toArray();
        for (int i = 0; i < scenarioDescriptors.length; i++) {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = scenarioDescriptors[i];
            if (whatIfScenarioDescriptor.isPersistent())
            cmbRainfall.addItem(whatIfScenarioDescriptor.getId());
        }
        for (int i = 0; i < rainfallActionListeners.length; i++) cmbRainfall.addActionListener(rainfallActionListeners[i]);

        ActionListener[] groupActionListeners = cmbGroups.getActionListeners();
        for (int i = 0; i < groupActionListeners.length; i++) {
            cmbGroups.removeActionListener(groupActionListeners[i]);
        }

        PrtfGroup[] groups = mainModel.getPrtfConfig().getGroups();
        for (int i = 0; i < groups.length; i++) {
            cmbGroups.addItem(groups[i]);
        }

        for (int i = 0; i < groupActionListeners.length; i++) {
            cmbGroups.addActionListener(groupActionListeners[i]);
        }

        // Selecting a group with its listener attached runs cmbGroups_actionPerformed, which loads
        // sub-groups and locations before row 0 is filled below.
        cmbGroups.setSelectedIndex(0);

        setEditTableValues();

        //set original values to row
        Vector editTableValues = getEditTableValues();
        Vector originals = (Vector) editTableValues.get(0);
        mainModel.setOriginalValues(originals.toArray());
    }
    //-----------------------------------------------------------------------------------------------------------------------------------
    //end initialize methods

    //getters
    //-----------------------------------------------------------------------------------------------------------------------------------
    protected Vector getEditTableValues() {
        if (editTable.isEditing()) editTable.getCellEditor().stopCellEditing();
        return ((DefaultTableModel) editTable.getModel()).getDataVector();
    }

    protected Vector getResultsTableValues() {
        if (resultsTable.isEditing()) resultsTable.getCellEditor().stopCellEditing();
        return ((DefaultTableModel) resultsTable.getModel()).getDataVector();
    }
    
    /**
     * Makes two passes over the approve column. Example: approve cells [true, null, true] give
     * count 2 and then the indexes [0, 2]. Null and false both count as not approved.
     */
    protected int[] getResultsTableApproveRows() {
        if (resultsTable.isEditing()) resultsTable.getCellEditor().stopCellEditing();
        int count = 0;
        Vector resultsTableValues = getResultsTableValues();

        boolean approve[] = new boolean[resultsTableValues.size()];
        for (int i = 0; i < resultsTableValues.size(); i++) {
            Vector row = (Vector) resultsTableValues.get(i);
            Boolean isApproved = (Boolean) row.get(2);
            if (isApproved != null && isApproved) {
                count++;
                approve[i] = true;
            }
        }
        int indexes[] = new int[count];
        
        count = 0;
        for (int i = 0; i < approve.length; i++) {
            if (approve[i]) indexes[count++] = i;
        }
        
        return indexes;

    }

    /**
     * Copies the combos into edit row 0. Id and name are filled only while empty, so they survive
     * combo changes until run() replaces them.
     */
    private void setEditTableValues() {
         if (editTable.getValueAt(0, ID_INDEX) == null) editTable.setValueAt(mainModel.getUniekId(), 0, ID_INDEX);
         if (editTable.getValueAt(0,     NAME_INDEX) == null) editTable.setValueAt("new scenario", 0, NAME_INDEX);

         editTable.setValueAt(cmbLocations.getSelectedItem(), 0, LOCATION_INDEX);
         editTable.setValueAt(cmbModels.getSelectedItem(), 0, MODELS_INDEX);
         editTable.setValueAt(cmbRainfall.getSelectedItem(), 0, RAINFALL_INDEX);
         editTable.setValueAt(cmbFlow.getSelectedItem(), 0, FLOW_INDEX);

        PrtfLocation selectedItem = (PrtfLocation) cmbLocations.getSelectedItem();
        // The base-flow search hours come from the selected location's parameter, shown as an
        // empty string when it is unset.
        Object searchHours = selectedItem.getParameter("baseflowsearchhours");
        if (searchHours == null) {
            editTable.setValueAt("", 0, BASEFLOW_HOURS_INDEX);
        } else {
            editTable.setValueAt(searchHours, 0, BASEFLOW_HOURS_INDEX);
        }

        // put model time to current date
        editTable.getModel().removeTableModelListener(editTableListener);
        editTable.setValueAt(new Date(mainModel.getTimeZero()),0, MODEL_TIME_INDEX);
        editTable.setValueAt(new Date(mainModel.getTimeZero()),0, RAINFALL_TIME_INDEX);
        editTable.getModel().addTableModelListener(editTableListener);
        // If an apply box was ticked it is cleared and applied again, which resets the date field
        // and the popup items to the automatic time zero as well.
        if (chkApply2.isSelected()) {
            chkApply2.setSelected(false);
            chkApply_actionPerformed("modelStartTime");
        }
        if (chkApply1.isSelected()) {
            chkApply1.setSelected(false);
            chkApply_actionPerformed("rainfallStartTime");
        }
    }

    /**
     * The status and approve columns get empty headers; the other headers come from the language
     * messages.
     */
    private static String[] initializeColumnNames() {
        columnNames = new String[11];

        columnNames[STATUS_INDEX]           = "";
        columnNames[NAME_INDEX]             = messages.getString("PrtfMainPanel.name");
        columnNames[APPROVE_INDEX]          = "";
        columnNames[LOCATION_INDEX]         = messages.getString("PrtfMainPanel.sitename");
        columnNames[MODELS_INDEX]           = messages.getString("PrtfMainPanel.modelname");
        columnNames[RAINFALL_INDEX]         = messages.getString("PrtfMainPanel.rainfall");
        columnNames[FLOW_INDEX]             = messages.getString("PrtfMainPanel.flow");
        columnNames[MODEL_TIME_INDEX]       = messages.getString("PrtfMainPanel.modelStartTime");
        columnNames[RAINFALL_TIME_INDEX]    = messages.getString("PrtfMainPanel.rainfallStartTime");
        columnNames[BASEFLOW_HOURS_INDEX]   = messages.getString("PrtfMainPanel.baseflowsearchhours");
        columnNames[ID_INDEX]               = messages.getString("PrtfMainPanel.id");

        return columnNames;
    }
    //-----------------------------------------------------------------------------------------------------------------------------------
    //end getters

    //init tables
    //-----------------------------------------------------------------------------------------------------------------------------------
    private void initializeResultsTable() {
        // The results table starts with no rows; mainModel.showAll fills its data vector later.
        PrtfTableModel resultsTableModel = new PrtfTableModel(columnNames,0);
        resultsTable = new JTable();
        resultsTable.setModel(resultsTableModel);
        resultsTable.setShowHorizontalLines(true);
        resultsTable.setShowVerticalLines(true);
        resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        resultsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        resultsTable.setRowHeight(20);
        TableColumnModel columnModel = resultsTable.getColumnModel();
        setColumnWidths(columnModel);

        // The status cell always shows the letter "i", and its meaning is carried by the
        // background colour. A null or unknown status is drawn white.
        TableColumn column = columnModel.getColumn(0);
        column.setCellRenderer(new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value == null) {
                    setBackground(Color.WHITE);
                } else if (value.equals(SUCCESSFULL)) {
                    setBackground(Color.GREEN);
                } else if (value.equals(RUNNING)) {
                    setBackground(Color.MAGENTA);
                } else if (value.equals(FAILED)) {
                    setBackground(Color.RED);
                } else {
                    setBackground(Color.WHITE);
                }
                setHorizontalAlignment(SwingConstants.CENTER);
                setText("i");
                return this;
            }
        });

        // Model cells not in a selected row are coloured light blue when tuned, green when not the
        // default model, and white otherwise. Tuned is tested first here, which is the reverse of
        // the edit table's model renderer.
        column = columnModel.getColumn(  MODELS_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (!isSelected) {
                    if (value != null && ((PrtfModel) value).isTuned()) {
                        setBackground(LIGHT_BLUE);
                    } else if (value != null && !((PrtfModel) value).isDefault()) {
                        setBackground(Color.GREEN);
                    } else {
                        setBackground(Color.WHITE);
                    }
                }
                return this;
            }
        });

        column = columnModel.getColumn( RAINFALL_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (!isSelected) {
                    if (value != null && value.equals(USER_PROFILE)) {
                        setBackground(Color.GREEN);
                    } else {
                        setBackground(Color.WHITE);
                    }
                }
                return this;
            }
        });

        column = columnModel.getColumn( FLOW_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (!isSelected) {
                    if (value != null && value.equals(USER_PROFILE)) {
                        setBackground(Color.GREEN);
                    } else {
                        setBackground(Color.WHITE);
                    }
                }
                return this;
            }
        });

        // Any rainfall or model start time stored with a result is formatted with the environment
        // date format and drawn green.
        column = columnModel.getColumn( RAINFALL_TIME_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (value != null) setText(dateFormat.format(value));
                if (!isSelected) {
                    if (value != null) {
                        setBackground(Color.GREEN);
                    } else {
                        setBackground(Color.WHITE);
                    }
                }
                return this;
            }
        });

        column = columnModel.getColumn( MODEL_TIME_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (value != null) setText(dateFormat.format(value));
                if (!isSelected) {
                    if (value != null) {
                        setBackground(Color.GREEN);
                        setText(dateFormat.format(value));
                    } else {
                        setBackground(Color.WHITE);
                    }
                }
                return this;
            }
        });

        // Ticking the approve box writes the approval into the row's what-if scenario at once and
        // then ends the edit, so the checkbox value is also committed to the cell.
        column = columnModel.getColumn(  APPROVE_INDEX);
        JCheckBox checkBox = new JCheckBox();
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chkApprove_actionPerformed(e);
                if (resultsTable.isEditing()) resultsTable.getCellEditor().stopCellEditing();
            }
        });
        column.setCellEditor(new CheckBoxCellEditor(checkBox));
        column.setCellRenderer(new CheckBoxTableCellRenderer());

        column = columnModel.getColumn( LOCATION_INDEX);
        // The location editor in the results table offers every location of the same group and
        // sub-group. If the model returns null, only the row's own location is offered.
        column.setCellEditor(new DefaultCellEditor(cmbResultsLocations) {
            private PrtfLocation prtfLocation;
            private String whatIfId;

            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                prtfLocation = (PrtfLocation) value;
                whatIfId = (String) table.getValueAt(row, ID_INDEX);
                PrtfLocation[] locations = mainModel.loadLocations(prtfLocation.getGroupId(), prtfLocation.getSubGroupId());
                cmbResultsLocations.removeAllItems();
                if (locations == null) {
                    cmbResultsLocations.addItem(prtfLocation);
                    return cmbResultsLocations;
                }
                for (int i = 0; i < locations.length; i++) {
                    cmbResultsLocations.addItem(locations[i]);
                }
                return cmbResultsLocations;
            }

            // Picking a location here only plots that location's series for the row's run. The
            // editor returns the original location, so the cell value does not change.
            public Object getCellEditorValue() {
                PrtfLocation location = (PrtfLocation) super.getCellEditorValue();
                showTaskRun(whatIfId, location);
                return prtfLocation;
            }
        });
        
        // Selecting result rows clears the edit table's selection without firing its listeners, so
        // its handler cannot clear this selection back, and then plots the selected runs.
        ListSelectionModel lsm = resultsTable.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                clearSelection((DefaultListSelectionModel) editTable.getSelectionModel());
                updateResultsTableSelection();
            }
        });

        resultsTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int selectedRow = resultsTable.getSelectedRow();
                // Double-click actions depend on the column. On a tuned model it opens the tune
                // dialog read-only and copies the model into the edit row. On rainfall or flow it
                // shows the stored profile, and on status it opens the log browser for that run.
                if (e.getClickCount() == 2) {  
                    if (resultsTable.getSelectedColumn() ==  MODELS_INDEX) {
                        PrtfModel model = (PrtfModel) resultsTable.getValueAt(selectedRow, MODELS_INDEX);
                        if (model == null)		 return;
                        if (model.isTuned()) {
                            parent.showTuneDialog(model, false);
                            tune(model);
                        }

                    } else if (resultsTable.getSelectedColumn() ==  RAINFALL_INDEX) {
                        Vector dataVector = ((DefaultTableModel) resultsTable.getModel()).getDataVector();
                        dataVector = (Vector) dataVector.get(selectedRow);
                        showProfile("rainfall",dataVector.toArray());
                    } else if (resultsTable.getSelectedColumn() ==  FLOW_INDEX) {
                        Vector dataVector = ((DefaultTableModel) resultsTable.getModel()).getDataVector();
                        dataVector = (Vector) dataVector.get(selectedRow);
                        showProfile("flow",dataVector.toArray());
                    } else if (resultsTable.getSelectedColumn() ==  STATUS_INDEX) {
                        PrtfDialog.showLogBrowser(WindowUtils.getParentFrame(parent), environment,
                                mainModel.getTaskRunDescriptor((String) resultsTable.getValueAt(selectedRow, ID_INDEX))); 
                    }
                }
            }
        });

    }
    //-----------------------------------------------------------------------------------------------------------------------------------

    //set selection
    //-----------------------------------------------------------------------------------------------------------------------------------
    private void updateEditTableSelection() {
        String[] ids    = null;
        PrtfLocation[] locs = null;
        int[] currentSelection = editTable.getSelectedRows();
        if (currentSelection.length > 0) {
            ids = new String[currentSelection.length];
            locs = new PrtfLocation[currentSelection.length];
            for (int i = 0; i < currentSelection.length; i++) {
                ids[i]    = (String) editTable.getValueAt(currentSelection[i], ID_INDEX);
                locs[i] = (PrtfLocation)editTable.getValueAt(currentSelection[i], LOCATION_INDEX);
            }
        }
        showTaskRun(ids, locs);

    }

    /**
     * After run(), the first results row is selected once rows are present, which triggers the
     * selection listener. Selected indexes beyond the current row count leave null entries.
     * Approve is enabled whenever any row is selected.
     */
    private void updateResultsTableSelection() {
        String[] ids    = null;
        PrtfLocation[] locs = null;
        if (addingNew && resultsTable.getRowCount() > 0 ) {
            resultsTable.setRowSelectionInterval(0,0);
            addingNew = false;
        }
        int[] currentSelection = resultsTable.getSelectedRows();
        if (currentSelection.length > 0) {
            ids = new String[currentSelection.length];
            locs = new PrtfLocation[currentSelection.length];
            for (int i = 0; i < currentSelection.length; i++) {
                if (currentSelection[i] < resultsTable.getRowCount()) {
                    ids[i]    = (String) resultsTable.getValueAt(currentSelection[i], ID_INDEX);
                    locs[i] = (PrtfLocation) resultsTable.getValueAt(currentSelection[i], LOCATION_INDEX);  
                }
            }
            parent.approveEnabled(true);
        }
        if (ids != null  && ids.length > 0) showTaskRun(ids, locs);
    }
    //-----------------------------------------------------------------------------------------------------------------------------------
    //end set selection
    
    //update rows check if all results are ready update timeseries panel
    //-----------------------------------------------------------------------------------------------------------------------------------
    private void showTaskRun(String whatIfScenarioId, PrtfLocation location) {
        showTaskRun(new String[] {whatIfScenarioId},new PrtfLocation [] {location});
    }
    
    /**
     * Hides the chart and rebuilds it from the given runs and locations. For each id the
     * current-session run is preferred over the previous-session run, and missing or NONE runs are
     * skipped. If no run remains, TaskRunDescriptors.NONE is used, so only the non-run series are
     * shown.
     */
    private void showTaskRun(String[] whatIfScenarioIds, PrtfLocation[] locations) {
        if (timeSeriesPanel.isVisible()) dividerLocation = splitPane.getDividerLocation();

        long showTime = environment.getTimeZero();
        timeSeriesPanel.setVisible(false);

        HashMap<String,TaskRunDescriptor> currentSessionTaskRuns = mainModel.getCurrentTaskRuns();
        HashMap<String,TaskRunDescriptor> previousSessionTaskRuns = mainModel.getPreviousTaskRuns();

        TaskRunDescriptors taskRunDescriptors;
        if (whatIfScenarioIds == null) {
            taskRunDescriptors = TaskRunDescriptors.NONE;
        } else {
            ArrayList list = new ArrayList();
            for (int i = 0; i < whatIfScenarioIds.length; i++) {
                    TaskRunDescriptor taskRunDescriptor = currentSessionTaskRuns.get(whatIfScenarioIds[i]);
                    if (taskRunDescriptor == null) {
                        taskRunDescriptor = previousSessionTaskRuns.get(whatIfScenarioIds[i]);
                    }
                if (taskRunDescriptor != null && taskRunDescriptor != TaskRunDescriptor.NONE)
                list.add(taskRunDescriptor);

            }
                TaskRunDescriptor[] descriptors = (TaskRunDescriptor[]) list.toArray(new TaskRunDescriptor[list.size()]);
            if (descriptors.length > 0) {
                taskRunDescriptors = new TaskRunDescriptors(descriptors);
            } else {
                taskRunDescriptors = TaskRunDescriptors.NONE;
            }
        }

        if (locations != null) {
            // A set, so a location chosen in several rows is plotted only once. The "all
            // locations" entry stands for whatever location the results location combo has
            // selected.
            HashSet list = new HashSet();
            for (int i = 0; i < locations.length; i++) {
                PrtfLocation location = locations[i];
                if (location != null) {
                    Location fewsLocation = null;
                    if (location.getId().equals("all locations")) {
                        PrtfLocation selectedLocation = (PrtfLocation) cmbResultsLocations.getSelectedItem();
                        if (selectedLocation != null) fewsLocation = selectedLocation.getFewsLocation();
                    } else {
                        fewsLocation = location.getFewsLocation();
                    }
                    if (fewsLocation != null) list.add(fewsLocation);
                } 
            }

            TimeSeriesSets sets = mainModel.getPrtfConfig().getOutputTimeSeriesSets();
            Location[] fewsLocations = (Location[]) list.toArray(new Location[list.size()]);
            // When no location could be resolved the method leaves with the chart hidden and skips
            // restoring the divider.
            if (fewsLocations.length == 0) return;
            // The output time series sets are narrowed to the chosen locations, and the chart is
            // drawn with the environment's time zero.
            TimeSeriesSets timeSeriesSets = sets.createSubSets(sets.getParameters(),LocationUtils.asList(fewsLocations));
            timeSeriesPanel.run(environment, timeSeriesSets, null, taskRunDescriptors, showTime);
            timeSeriesPanel.setVisible(true);
        }

        splitPane.setDividerLocation(dividerLocation);
    }
    //-----------------------------------------------------------------------------------------------------------------------------------
    //end update rows
    
    //initialize table
    //-----------------------------------------------------------------------------------------------------------------------------------   
    private void initializeEditTable() {
        // The edit table has exactly one row. The model cell on the "all locations" entry is
        // editable only in the SW region, where loadLocationCombo gathers every location's models
        // into that entry. The approve and id cells are never editable.
        DefaultTableModel editTableModel = new DefaultTableModel(columnNames,1) {
            public boolean isCellEditable(int row, int column) {
                if (column ==  MODELS_INDEX) {
                    if (((PrtfLocation)getValueAt(row, LOCATION_INDEX)).getId().equals("all locations")) {
                        return region == SW;
                    }
                    return true;
                }
                return column !=  APPROVE_INDEX && column !=  ID_INDEX;
            }
        };

        editTable = new JTable();
        editTable.setModel(editTableModel);
        editTable.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
        editTable.setShowHorizontalLines(true);
        editTable.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
        editTable.setShowVerticalLines(true);
        editTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        editTable.setCellSelectionEnabled(true);
        editTable.setRowHeight(20);
        TableColumnModel columnModel = editTable.getColumnModel();

        columnModel.getColumn( LOCATION_INDEX).setCellEditor(new DefaultCellEditor(cmbLocations));
        columnModel.getColumn(  MODELS_INDEX).setCellEditor(new DefaultCellEditor(cmbModels));
        columnModel.getColumn(  RAINFALL_INDEX).setCellEditor(new DefaultCellEditor(cmbRainfall));
        columnModel.getColumn(  FLOW_INDEX).setCellEditor(new DefaultCellEditor(cmbFlow));
        columnModel.getColumn( MODEL_TIME_INDEX).setCellEditor(new DateFieldCellEditor(dflModelStart));
        columnModel.getColumn( RAINFALL_TIME_INDEX).setCellEditor(new DateFieldCellEditor(dflRainStart));

        // Column selection drives the edit-profile action: it is enabled only when the leftmost
        // selected column is 5 (rainfall) or 6 (flow). It also plots the edit row's run and clears
        // the results selection quietly.
        ListSelectionModel csm = columnModel.getSelectionModel();
        csm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel sm = (ListSelectionModel) e.getSource();

                // enable load/save profile
                parent.editEnabled(sm.getMinSelectionIndex() == 5 || sm.getMinSelectionIndex() == 6);

                updateEditTableSelection();
                clearSelection((DefaultListSelectionModel) resultsTable.getSelectionModel());
            }
        });


        //set colors para tabla
        TableColumn column = columnModel.getColumn( MODELS_INDEX);
        // A cell that is not editable is drawn gray, but any PrtfModel value then overrides the
        // colour: green when not the default model, light blue when tuned, and white otherwise.
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value != null) {
                    setText(value.toString());
                } else {
                    setText(null);
                }
                if (!table.isCellEditable(row, column)) {
                    setBackground(Color.gray);
                } else {
                    setBackground(Color.WHITE);
                }
                if (value instanceof PrtfModel) {
                    PrtfModel prtfModel = (PrtfModel) value;
                    if (!prtfModel.isDefault()) {
                        setBackground(Color.GREEN);
                    } else if (prtfModel.isTuned()) {
                        setBackground(LIGHT_BLUE);
                    } else {
                        setBackground(Color.white);
                    }
                }
                return this;
            }
        });

        // The start-time cells turn green while their apply box is ticked, that is, while a manual
        // start time is in force.
        column = columnModel.getColumn( MODEL_TIME_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value != null) {
                    setText(dateFormat.format(value));
                }
                if (chkApply2.isSelected()) {
                    setBackground(Color.GREEN);
                } else {
                    setBackground(Color.WHITE);
                }
                return this;
            }
        });

        column = columnModel.getColumn( RAINFALL_TIME_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value != null) {
                    setText(dateFormat.format(value));
                }
                if (chkApply1.isSelected()) {
                    setBackground(Color.GREEN);
                } else {
                    setBackground(Color.WHITE);
                }
                return this;
            }
        });

        column = columnModel.getColumn( RAINFALL_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value != null) {
                    setValue(value);
                }
                if (value != null && value.equals(USER_PROFILE)) {
                    setBackground(Color.GREEN);
                } else {
                    setBackground(Color.WHITE);
                }
                return this;
            }
        });

        column = columnModel.getColumn( FLOW_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value != null) {
                    setValue(value);
                }
                if (value != null && value.equals(USER_PROFILE)) {
                    setBackground(Color.GREEN);
                } else {
                    setBackground(Color.WHITE);
                }
                return this;
            }
        });

        // Reacts to user edits of the start-time cells. A date other than time zero ticks the
        // matching apply box and applies it. Code that writes these cells detaches this listener
        // first so that its own writes do not tick the boxes.
        editTableListener = new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getColumn() ==  MODEL_TIME_INDEX) {
                    Date date = (Date) editTable.getValueAt(0, MODEL_TIME_INDEX);
                    if (date.getTime() == mainModel.getTimeZero()) return;
                    chkApply2.setSelected(true);
                    chkApply_actionPerformed("modelStartTime");
                } else if (e.getColumn() == RAINFALL_TIME_INDEX) {

                    Date date = (Date) editTable.getValueAt(0, RAINFALL_TIME_INDEX);
                    if (date.getTime() == mainModel.getTimeZero()) return;
                    chkApply1.setSelected(true);
                    chkApply_actionPerformed("rainfallStartTime");
                }
            }
        };
        editTable.getModel().addTableModelListener(editTableListener);

        setColumnWidths(columnModel);
    }
    //-----------------------------------------------------------------------------------------------------------------------------------
    //end initialize table

    //misc
    //-----------------------------------------------------------------------------------------------------------------------------------
    public void removeSelectedRecords() {
        int[] selectedRows = resultsTable.getSelectedRows();
        resultsTable.clearSelection();

        for (int i = 0; i < selectedRows.length; i++) {
            if (selectedRows[i] < resultsTable.getRowCount()) {
                Object value = resultsTable.getValueAt(selectedRows[i], ID_INDEX);
                mainModel.getPreviousTaskRuns().remove(value);
                mainModel.getDeletedTaskRuns().add(value);
            }
        }

        showAll(true, showFrom);
    }
    
    /**
     * Status and approve columns are 5 pixels wide and the id column is pinned to 0 so it is
     * hidden. Every other column is 100 pixels.
     */
    private void setColumnWidths(TableColumnModel columnModel) {
        int width;
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            switch (i) {
                case STATUS_INDEX:
                case APPROVE_INDEX:
                    width = 5;
                    break;
                case ID_INDEX:
                    columnModel.getColumn(i).setMaxWidth(0);   
                    columnModel.getColumn(i).setMinWidth(0);    
                    width = 0;
                    break;
                default : width = 100;
            }
            columnModel.getColumn(i).setPreferredWidth(width);
            columnModel.getColumn(i).setWidth(width);
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------------------
    //end misc

    //actions
    //-----------------------------------------------------------------------------------------------------------------------------------
    private void cmbRainFall_actionPerformed() {
        Object selectedItem = cmbRainfall.getSelectedItem();
        PrtfLocation selectedLocation = (PrtfLocation) cmbLocations.getSelectedItem();
        selectedLocation.addParameter("rainfall",selectedItem);
    }

    private void cmbFlow_actionPerformed() {
        Object selectedItem = cmbFlow.getSelectedItem();
        PrtfLocation selectedLocation = (PrtfLocation) cmbLocations.getSelectedItem();
        selectedLocation.addParameter("flow",selectedItem);
    }

    /**
     * Refills the model combo with its listeners removed and selects the location's default model.
     * Rainfall and flow are restored from the location's stored parameters, falling back to
     * DEFAULT. Finally it plots the location's series with no runs.
     */
    private void cmbLocations_actionPerformed() {
        PrtfLocation selectedLocation = (PrtfLocation) cmbLocations.getSelectedItem();
        if (selectedLocation == null) return;

        ActionListener[] modelActionListeners = cmbModels.getActionListeners();
        for (int i = 0; i < modelActionListeners.length; i++) cmbModels.removeActionListener(modelActionListeners[i]);
        cmbModels.removeAllItems();
        PrtfModel[] models =  selectedLocation.getModels();
        for (int i = 0; i < models.length; i++) {
            cmbModels.addItem(models[i]);
        }

        for (int i = 0; i < modelActionListeners.length; i++) cmbModels.addActionListener(modelActionListeners[i]);

        if (cmbModels.getItemCount() > 0) {
            cmbModels.setSelectedItem(selectedLocation.getDefaultModel());
        }

        if (cmbRainfall.getItemCount() > 0) {
            Object rainparam = selectedLocation.getParameter("rainfall");
            if (rainparam == null) rainparam = DEFAULT;
            cmbRainfall.setSelectedItem(rainparam);
        }

        if (cmbFlow.getItemCount() > 0) {
            Object flowparam = selectedLocation.getParameter("flow");
            if (flowparam == null) flowparam = DEFAULT;
            cmbFlow.setSelectedItem(flowparam);
        }
        showTaskRun(null, selectedLocation);
    }

    /**
     * The selected sub-group is recorded in the model, its locations are loaded, and the results
     * are redrawn with the current filter.
     */
    private void cmbSubGroups_actionPerformed() {
        String subGroupId   = (String) cmbSubGroups.getSelectedItem();
        mainModel.setCurrentSubGroupId(subGroupId);
        loadLocationCombo(getCurrentGroupId(), subGroupId);
        showAll(isShowAll, showFrom);
    }

    /**
     * The group's workflow id is used as the current group id. With sub-groups, selecting the
     * first one with listeners attached runs cmbSubGroups_actionPerformed, which loads the
     * locations. A group with an empty sub-group list loads none. Without sub-groups, the
     * locations are loaded for the group directly.
     */
    private void cmbGroups_actionPerformed() {
        PrtfGroup selectedGroup = (PrtfGroup) cmbGroups.getSelectedItem();
        String currentGroupId   = selectedGroup.getWorkflowId();

        mainModel.setCurrentGroupId(currentGroupId);
        String[] subGroupIds = selectedGroup.getSubGroupIds();
        if (subGroupIds != null) {
            cmbSubGroups.setVisible(true);
            lblSubGroups.setVisible(true);
            ActionListener[] subActionListeners = cmbSubGroups.getActionListeners();
            for (int i = 0; i < subActionListeners.length; i++) {
                cmbSubGroups.removeActionListener(subActionListeners[i]);
            }
            cmbSubGroups.removeAllItems();
            for (int i = 0; i < subGroupIds.length; i++) {
                cmbSubGroups.addItem(subGroupIds[i]);
            }

            for (int i = 0; i < subActionListeners.length; i++) {
                cmbSubGroups.addActionListener(subActionListeners[i]);
            }

            if (cmbSubGroups.getItemCount() > 0) {
                cmbSubGroups.setSelectedIndex(0);
            }

        } else {
            mainModel.setCurrentSubGroupId(null);
            cmbSubGroups.setVisible(false);
            lblSubGroups.setVisible(false);
            loadLocationCombo(currentGroupId, null);
            showAll(isShowAll, showFrom);
        }
    }

    /**
     * The combo's first entry is a synthetic "all locations" location carrying the group and
     * sub-group ids. In the SW region it collects the models of every loaded location. The final
     * selection runs with listeners attached so the location handler fills row 0.
     */
    private void loadLocationCombo(String groupId, String subGroupId) {
        cmbResultsLocations.removeAllItems();
        ActionListener[] locActionListeners = cmbLocations.getActionListeners();
        for (int i = 0; i < locActionListeners.length; i++) cmbLocations.removeActionListener(locActionListeners[i]);
        cmbLocations.removeAllItems();

        PrtfLocation[] locations    = mainModel.loadLocations(groupId, subGroupId);
        PrtfLocation allLocations   = new PrtfLocation("all locations");
        allLocations.setGroupId(groupId);
        allLocations.setSubGroupId(subGroupId);
        cmbLocations.addItem(allLocations);
        for (int i = 0; i < locations.length; i++) {
            cmbLocations.addItem(locations[i]);
            if (region == SW) {
                PrtfModel[] models = locations[i].getModels();
                for (int j = 0; j < models.length; j++) {
                    allLocations.addModel(models[j]);
                }
            }
        }
        for (int i = 0; i < locActionListeners.length; i++)
            cmbLocations.addActionListener(locActionListeners[i]);
        if (cmbLocations.getItemCount() > 0) {
            cmbLocations.setSelectedIndex(0);
        }
    }

    /**
     * Auto commands reset a start time to time zero and untick its apply box. Set commands take
     * the chart cursor time and tick it. A cursor time of Long.MIN_VALUE is treated as having no
     * cursor and falls back to time zero.
     */
    private void popupMenu_actionPerformed(ActionEvent e) {
        long timeZero = mainModel.getTimeZero();
        String actionCommand = e.getActionCommand();

        if (actionCommand.equals(AUTO_MODEL_START_TIME)) {
            dflModelStart.setTime(timeZero);
            chkApply2.setSelected(false);
            chkApply_actionPerformed("modelStartTime");
        } else if (actionCommand.equals(SET_MODEL_START_TIME)) {
            long cursorTime = timeSeriesPanel.getCursorTime();
            if (cursorTime == Long.MIN_VALUE) cursorTime = timeZero;
            dflModelStart.setTime(cursorTime);
            chkApply2.setSelected(true);
            chkApply_actionPerformed("modelStartTime");
        } else if (actionCommand.equals(AUTO_RAIN_FORECAST_START_TIME)) {
            dflRainStart.setTime(timeZero);
            chkApply1.setSelected(false);
            chkApply_actionPerformed("rainfallStartTime");
        } else if (actionCommand.equals(SET_RAIN_FORECAST_START_TIME)) {
            long cursorTime = timeSeriesPanel.getCursorTime();
            if (cursorTime == Long.MIN_VALUE) cursorTime = timeZero;
            dflRainStart.setTime(cursorTime);
            chkApply1.setSelected(true);
            chkApply_actionPerformed("rainfallStartTime");
        }
    }

    /**
     * Applies the apply box state for one start time. Ticked marks the "set" popup item; unticked
     * marks "auto" and resets the date field to time zero. The field value is then written into
     * row 0 with editTableListener detached, because that listener would otherwise re-tick the box
     * and call this method again.
     */
    private void chkApply_actionPerformed(String parameterKey) {
        editTable.getModel().removeTableModelListener(editTableListener);
        long timeZero = mainModel.getTimeZero();
        if (parameterKey.equals("modelStartTime")) {
            if (chkApply2.isSelected()) {
                setModel.setSelected(true);
            } else {
                autoModel.setSelected(true);
                dflModelStart.setTime(timeZero);
            }
            editTable.setValueAt(dflModelStart.getValue(), 0, MODEL_TIME_INDEX);
            setTimeMarkers();
            mainModel.setIsModelTimeSelected(chkApply2.isSelected());
        } else if (parameterKey.equals("rainfallStartTime")) {
            if (chkApply1.isSelected()) {
                setRainForecast.setSelected(true);
            } else {
                autoRainForecast.setSelected(true);
                dflRainStart.setTime(timeZero);
            }
            editTable.setValueAt(dflRainStart.getValue(), 0, RAINFALL_TIME_INDEX);
            setTimeMarkers();
            mainModel.setIsRainfallTimeSelected(chkApply1.isSelected());
        }
        editTable.getModel().addTableModelListener(editTableListener);
    }

    /**
     * Redraws the chart markers. Time zero and system time are always shown. The "rainfall" marker
     * uses the rainfall start time and the "flow" marker the model start time, each only while its
     * apply box is ticked. The chart is rebuilt only when visible.
     */
    private void setTimeMarkers() {
        TimeSeriesChartBean timeSeriesChartBean = timeSeriesPanel.getTimeSeriesChartBean();
        timeSeriesChartBean.putTimeMarker("timeZero",mainModel.getTimeZero());

        if (chkApply1.isSelected()) {
            Date date = (Date) editTable.getValueAt(0, RAINFALL_TIME_INDEX);
            timeSeriesChartBean.putTimeMarker("rainfall", date.getTime());
        } else {
            timeSeriesChartBean.removeTimeMarker("rainfall");
        }

        if (chkApply2.isSelected()) {
            Date date = (Date) editTable.getValueAt(0, MODEL_TIME_INDEX);
            timeSeriesChartBean.putTimeMarker("flow",date.getTime());
        } else {
            timeSeriesChartBean.removeTimeMarker("flow");
        }
        timeSeriesChartBean.putTimeMarker("systemTime",environment.getTimeZero());
        if (timeSeriesPanel.isVisible()) timeSeriesChartBean.rebuild();
    }

    /**
     * Submits edit row 0 as a task. A blank name cancels the run with a message and resets the
     * name. The workflow is looked up from the current group id, and a missing one throws
     * IllegalArgumentException, which the PrtfException handler below does not catch.
     */
    public void run()  {
        Vector tableValues      = getEditTableValues();
        Vector values           = (Vector) tableValues.get(0);

        // The status is set on the live row vector before validation, so it also stays in the row
        // when the name check below returns early.
        values.set(STATUS_INDEX,RUNNING);

        Object name = values.get(NAME_INDEX);
        if (name == null || name.toString().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, messages.getString("Exception.validName"),
                    messages.getString("PRTFDialog.title"), JOptionPane.INFORMATION_MESSAGE);
            values.set(NAME_INDEX,"new scenario");
            return;
        }

        TaskProperties taskProperties;
        try {
            String workflowId = mainModel.getCurrentGroupId();
            
            DataStore dataStore = environment.getDataStore();
            WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
            if (workflowDescriptor == null) throw new IllegalArgumentException("Cannot find workflow descriptor " + workflowId);
            taskProperties = mainModel.getRunTaskProperties(workflowDescriptor, values);
        } catch (PrtfException e) {
            JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), messages.getString("PRTFDialog.title"),JOptionPane.WARNING_MESSAGE);
            return;
        }

        StringBuffer msg = new StringBuffer();
        msg.append("Submitting PRTF task: \n");

        msg.append("Workflow name: ");
        msg.append(taskProperties.getWorkflowId());
        msg.append("\n");

        msg.append("WhatIfScenario name: ");
        msg.append(taskProperties.getWhatIfScenarioDescriptor().getName());
        log.info(msg);

        // After dispatch the row gets a new id and default name, so the next run is a new
        // scenario. doClick unticks each ticked apply box through its listener, resetting the
        // times to time zero. The flags make the next timer tick refresh and select the new first
        // result.
        mainModel.localDispatch(taskProperties);

        values.set(ID_INDEX, mainModel.getUniekId());
        values.set(NAME_INDEX, "new scenario");
        if (chkApply1.isSelected()) chkApply1.doClick();
        if (chkApply2.isSelected()) chkApply2.doClick();
        addingNew = true;
        guiDirty = true;
    }

    /**
     * Approves the ticked results as one task. Every ticked row must share the same rainfall start
     * time: the first row sets the reference (a null time equals a null reference) and any later
     * row that differs aborts with a warning. Only rows with status SUCCESSFULL are sent, and they
     * are marked RUNNING at once.
     */
    public void approve() {
        int selectedRows[] = getResultsTableApproveRows();
        if (selectedRows.length == 0) {
            log.info(messages.getString("PrtfMainPanel.noRecordsSelected"));
            return;
        }
        
        Vector dataVector = getResultsTableValues();
        Vector vector = new Vector();

        Object prevDate = null;
        for (int i = 0; i < selectedRows.length; i++) {
           Vector row = (Vector)dataVector.get(selectedRows[i]);
           Object[] values = row.toArray();
           Object date = values[ RAINFALL_TIME_INDEX];
           if (date == null ? prevDate != null : !date.equals(prevDate)) {
               if (i > 0) {
                   JOptionPane.showMessageDialog(this, messages.getString("PrtfMainPanel.multipleT0"),
                   messages.getString("PRTFDialog.title"), JOptionPane.WARNING_MESSAGE);
                   return;
                }
               prevDate = date;
           }
           if (values[STATUS_INDEX].equals(SUCCESSFULL)) {
               resultsTable.setValueAt(RUNNING, selectedRows[i], STATUS_INDEX);
               guiDirty = true;
               vector.add(row);
           }
        }
        if (vector.size() == 0) {
            log.warn("No valid task to run approved forecast!");
            return;
        }

        WorkflowDescriptor currentApproveWorkflowDescriptor = mainModel.getCurrentApproveWorkflowDescriptor();
        TaskProperties taskProperties;
        try {
            taskProperties = mainModel.getApproveTaskProperties(currentApproveWorkflowDescriptor,vector);
        } catch (PrtfException e) {
            JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), messages.getString("PRTFDialog.title"),JOptionPane.WARNING_MESSAGE);
            return;
        }
        StringBuffer msg = new StringBuffer();
        msg.append("Approving PRTF task: \n");

        msg.append("Workflow id: ");
        msg.append(taskProperties.getWorkflowId());
        msg.append("\n");

        msg.append("WhatIfScenario name: ");
        if (taskProperties.getWhatIfScenarioDescriptor() == null) {
            msg.append("none");
        } else {
            msg.append(taskProperties.getWhatIfScenarioDescriptor().getName());
        }
        log.info(msg);
        mainModel.dispatch(taskProperties);

    }

    /**
     * Records an approval for the selected result row in its what-if scenario. A tick adds an
     * "approve" parameter under the row's location id and an untick removes it. The castor module
     * parameter list is then cleared and rebuilt from the full parameter set. It returns quietly
     * when no row, descriptor or parameter set is found.
     */
    private void chkApprove_actionPerformed(ActionEvent e) {
        JCheckBox source = (JCheckBox) e.getSource();
        Boolean value = new Boolean(source.isSelected());
        int selectedRow = resultsTable.getSelectedRow();
        if (selectedRow == -1) return;

        String whatIfId = (String) resultsTable.getValueAt(selectedRow, ID_INDEX);
        WhatIfScenarioDescriptor descriptor = whatIfScenarioDescriptors.get(whatIfId);

        if (descriptor == null) return;

        WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
        if (whatIfScenario == null) {
            log.error("What if scenario no longer in database " + descriptor.getId());
            return;
        }

        PiParameters piParameters = whatIfScenario.getModuleParameters();
        if (piParameters == null) return;
        PrtfLocation loc = (PrtfLocation) resultsTable.getValueAt(selectedRow,LOCATION_INDEX);

        if (value) {
            PiParameter piParameter = new PiParameter(loc.getId(), "approve", value);
            piParameters.addParameter(piParameter);
        } else { 
            piParameters.removeParameter(loc.getId(), "approve");
        }

        WhatIfScenarioComplexType castorObject = whatIfScenario.getCastorObject();
        ModuleParametersComplexType castorParameters = castorObject.getConfigFiles().getModuleParameters();
        castorParameters.clearParam();
        ModuleParameterComplexType[] params = CastorUtils.getModuleParametersCastorObject(piParameters).getParam();

        for (int j = 0; j < params.length; j++) {
            castorParameters.addParam(params[j]); 
        }
    }

    /**
     * Opens the profile editor for the rainfall or flow cell of row 0 and asks the user to select
     * one of those columns otherwise. The configured default item of the group's parameter, when
     * present, replaces the plain "rainfall" or "flow" key. Rainfall uses the rainfall start time
     * and flow the model start time.
     */
    public void editProfile() {
        if (editTable.isEditing()) editTable.getCellEditor().stopCellEditing();
        int selectedColumn  = editTable.getSelectedColumn();
        if (selectedColumn != RAINFALL_INDEX && selectedColumn != FLOW_INDEX) {
            JOptionPane.showMessageDialog(this, messages.getString("Exception.editSelection"),
                    messages.getString("PRTFDialog.title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        String itemKey = (selectedColumn == RAINFALL_INDEX) ? "rainfall" : "flow";
        PrtfConfig prtfConfig = mainModel.getPrtfConfig();
        PrtfParameter parameter = prtfConfig.getParameter(mainModel.getCurrentGroupId(), itemKey);
        
        if (parameter != null) {
            PrtfItem defaultItem = parameter.getDefaultItem();
            if (defaultItem != null) {
                itemKey = defaultItem.getKey();
            }
        }

        Date timeValue = (Date)(selectedColumn == RAINFALL_INDEX ? editTable.getValueAt(0, RAINFALL_TIME_INDEX) : editTable.getValueAt(0, MODEL_TIME_INDEX));
        long time = timeValue.getTime();

        Object value = editTable.getValueAt(0, selectedColumn);
        PrtfTimeSeriesDialog prtfTimeSeriesDialog = new PrtfTimeSeriesDialog();

        TimeSeriesSet inputTimeSeriesSet = prtfConfig.getInputTimeSeriesSet(itemKey);
        if (inputTimeSeriesSet == null) {
            log.warn(messages.getString("Exception.noTimeSeriesSet") + itemKey);
            return;
        }
        PrtfLocation location = (PrtfLocation) editTable.getValueAt(0, LOCATION_INDEX);
        // The input set is narrowed to the row's location so the editor shows only that location's
        // series.
        TimeSeriesSet subset = inputTimeSeriesSet.newLocations(location.getFewsLocation().asList());

        TimeSeriesArrays arrays = null;
        // For DEFAULT or USER_PROFILE the model's stored profiles are edited, and a DEFAULT cell
        // becomes USER_PROFILE. Any other value is a what-if id whose typical profile for the key
        // is loaded instead; when several match, the last one wins, and when none match the dialog
        // gets null arrays.
        if (value.equals(USER_PROFILE) || value.equals(DEFAULT)) {
            arrays = mainModel.getProfiles(itemKey, subset);
            prtfTimeSeriesDialog.run(environment, new TimeSeriesSets(subset), arrays, environment.getTimeZero(), selectedColumn == RAINFALL_INDEX);
            if (value.equals(DEFAULT)) editTable.setValueAt(USER_PROFILE, 0, selectedColumn);
        } else {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfScenarioDescriptors.get((String) value);
            if (whatIfScenarioDescriptor == null) {
                JOptionPane.showMessageDialog(this, messages.getString("Exception.notValidWhatIfId") + value,
                        messages.getString("PRTFDialog.title"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
            if (whatIfScenario == null) {
                log.error("What if scenario no longer in database " + whatIfScenarioDescriptor.getId());
                return;
            }

            try {
                WhatIfScenarioDataSet dataSet = WhatIfScenarioDataSet.
                        createFromCastor(whatIfScenario.getCastorObject(), environment.getDataStore().getConfig(), time);

                for (int i = 0; i < dataSet.getTotalTypicalProfile(); i++) {
                    String typicalProfileVariable = dataSet.getTypicalProfileVariable(i);
                    if (itemKey.equals(typicalProfileVariable)) {
                        TimeSeriesArray typicalProfileDataList = dataSet.getTypicalProfileDataList(i);
                        arrays = new TimeSeriesArrays(typicalProfileDataList);
                    }
                }
            } catch (ValidationException e) {
                log.error("Can not create float  time series from castor", e);
                return;
            }

            prtfTimeSeriesDialog.run(environment, new TimeSeriesSets(subset), arrays, System.currentTimeMillis(), selectedColumn == RAINFALL_INDEX);
            editTable.setValueAt(USER_PROFILE, 0, selectedColumn);
        }
        // Whatever the dialog returns is stored as the profile for this key and location before
        // the dialog is disposed.
        TimeSeriesArrays updatedTimeSeriesArrays = prtfTimeSeriesDialog.getUpdatedTimeSeriesArrays();
        mainModel.setProfiles(itemKey, subset, updatedTimeSeriesArrays);
        prtfTimeSeriesDialog.dispose();
    }

    /**
     * Shows, read-only, the typical profile stored with a finished run. The run is looked up by
     * the row id, current session first. Its workflow id selects the parameter whose default item
     * may replace profileKey. A dialog is opened for each typical profile whose variable matches
     * the corrected id.
     */
    protected void showProfile(String profileKey, Object[] values) {
        TaskRunDescriptor descriptor;
        descriptor = mainModel.getCurrentTaskRuns().get(values[ID_INDEX]);
        if (descriptor == null) descriptor = mainModel.getPreviousTaskRuns().get(values[ID_INDEX]);
        if (descriptor == null) return;

        long time = System.currentTimeMillis();
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();

        PrtfConfig prtfConfig = mainModel.getPrtfConfig();

        String timeSeriesSetId = profileKey;
        PrtfParameter parameter = prtfConfig.getParameter(descriptor.getTaskDescriptor().getWorkFlowId(), profileKey);

        if (parameter != null) {
            PrtfItem defaultItem = parameter.getDefaultItem();
            if (defaultItem != null) timeSeriesSetId = defaultItem.getKey();
        }

        TimeSeriesSet inputTimeSeriesSet = prtfConfig.getInputTimeSeriesSet(timeSeriesSetId);

        if (inputTimeSeriesSet == null) {
            log.warn(messages.getString("Exception.noTimeSeriesSet") + timeSeriesSetId);
            return;
        }

        PrtfLocation prtfLocation = (PrtfLocation) values[LOCATION_INDEX];
        TimeSeriesSet subset = inputTimeSeriesSet.newLocations(prtfLocation.getFewsLocation().asList());

        WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
        if (whatIfScenario == null) {
            log.error("What if scenario no longer in database " + whatIfScenarioDescriptor.getId());
            return;
        }
        try {
            WhatIfScenarioDataSet dataSet = WhatIfScenarioDataSet.
                    createFromCastor(whatIfScenario.getCastorObject(), environment.getDataStore().getConfig(), time);
            String correctedVariableName = WhatIfScenarioUtil.getCorrectedVariableId(timeSeriesSetId);
            for (int i = 0; i < dataSet.getTotalTypicalProfile(); i++) {
                String typicalProfileVariable = dataSet.getTypicalProfileVariable(i);
                if (correctedVariableName.equals(typicalProfileVariable)) {
                    TimeSeriesArray typicalProfileDataList = dataSet.getTypicalProfileDataList(i);
                    PrtfTimeSeriesDialog prtfTimeSeriesDialog = new PrtfTimeSeriesDialog();
                    prtfTimeSeriesDialog.run(environment, new TimeSeriesSets(subset), new TimeSeriesArrays(typicalProfileDataList), time);
                    prtfTimeSeriesDialog.dispose();
                }
            }
        } catch (ValidationException e) {
            log.error("Validation error while initializing PRTF from xml", e);
        }
    }

    /**
     * Clears a selection without notifying its listeners by detaching them, clearing and
     * reattaching. Each table's selection listener clears the other table, so notifying would
     * bounce between them.
     */
    private void clearSelection(DefaultListSelectionModel selectionModel) {
        EventListener[] listeners = selectionModel.getListeners(ListSelectionListener.class);
        for (int i = 0; i < listeners.length; i++) {
            ListSelectionListener listener = (ListSelectionListener) listeners[i];
            selectionModel.removeListSelectionListener(listener);
        }
        selectionModel.clearSelection();
        for (int i = 0; i < listeners.length; i++) {
            ListSelectionListener listener = (ListSelectionListener) listeners[i];
            selectionModel.addListSelectionListener(listener);
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------------------
    //end actions

    //getters
    //-----------------------------------------------------------------------------------------------------------------------------------
    public PrtfModel getCurrentModel() {
        return (PrtfModel) cmbModels.getSelectedItem();
    }

    public String getCurrentGroupId() {
        return mainModel.getCurrentGroupId();
    }

    public PrtfLocation getCurrentLocation() {
        return  (PrtfLocation) cmbLocations.getSelectedItem();
    }
    
    /**
     * Remembers the filter for later timer refreshes, lets the model rewrite the results table's
     * live data vector, re-syncs the chart, and repaints the table with updateUI.
     */
    protected void showAll(boolean selected, long showFrom) {
        this.showFrom = showFrom;
        this.isShowAll = selected;
        mainModel.showAll(selected, showFrom, getResultsTableValues());
        updateResultsTableSelection();
        resultsTable.updateUI();
    }

    protected static int getColumnCount() {
      if (columnNames == null) return 0;
      return columnNames.length;
    }
    //-----------------------------------------------------------------------------------------------------------------------------------
    //end getters

    protected void tune(PrtfModel currentModel) {
        editTable.setValueAt(currentModel, 0, MODELS_INDEX);   
    }

    /**
     * Stops the timer and removes the data-store listener before dropping parent and model, so no
     * refresh runs after the references are cleared. No method that uses them should run after
     * this.
     */
    protected void close() {
        refreshTimer.stop();
        environment.getDataStore().getRuns().getTaskRunDescriptors().removeCompletedStatusChangeListener(dataStoreChangeListener);
        parent = null;
        mainModel = null;
    }
}
