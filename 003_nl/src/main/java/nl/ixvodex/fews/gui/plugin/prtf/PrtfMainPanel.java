/*
 * Builds the panel where a user composes a forecast run, browses finished task runs and approves
 * them. A one-row edit table holds the run being composed: the location, model, rainfall and flow
 * combos and two start-time fields write into that row, and edits to it are copied back onto the
 * selected PrtfLocation. A results table below it, filled by the main model's showAll, lists task
 * runs, and the time series panel at the bottom charts output series for whichever rows are
 * selected. Selection in the two tables is kept exclusive, and each selection change redraws the
 * chart. A task-run completion listener only sets guiDirty, and a one-second Swing timer turns
 * that flag into a refresh of the results table while the dialog is visible. The constructor must
 * build the GUI before it loads data, and close stops the timer and removes the data-store
 * listeners.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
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
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jfree.ui.tabbedui.VerticalLayout;

/**
 * Holds the Swing state for one dialog. All domain work, such as loading locations, building task
 * properties, dispatching and filling the results rows, is delegated to PrtfMainModel.
 */
public class PrtfMainPanel extends JPanel
{
	/**
	 * Class-wide logger, used for run submission logs and for scenario or castor lookups that
	 * fail.
	 */
	private static final Logger log  = Logger.getLogger(PrtfMainPanel.class);
    /**
     * Static message bundle, shared by every instance and by the static column-name builder.
     */
    private static Messages messages = PrtfMessages.getLanguage();

    /**
     * Column positions shared by both tables. They must match the order in initializeColumnNames:
     * the ID column is the eleventh name, index 10, and setColumnWidths hides it at width zero.
     */
    protected static final int STATUS_INDEX= 0;
    protected static final int ID_INDEX = 10;
    protected static final int NAME_INDEX= 1;
    protected static final int APPROVE_INDEX = 2;
    protected static final int LOCATION_INDEX= 3;
    protected static final int MODELS_INDEX = 4;
    protected static final int RAINFALL_INDEX = 5;
    protected static final int FLOW_INDEX = 6;
    protected static final int MODEL_TIME_INDEX = 7;
    protected static final int RAINFALL_TIME_INDEX = 8;
    protected static final int BASEFLOW_HOURS_INDEX = 9;

    /**
     * Region codes chosen in the constructor from the "region" parameter. The only effect seen
     * here is that loadLocationCombo gives the "all locations" entry the models of every location
     * when the region is SW.
     */
    private static final int NW = 0;
    private static final int SW = 1;

    /**
     * Fixed choices at the top of the rainfall and flow combos. editProfile also compares the cell
     * value against them to tell a profile from a what-if scenario id.
     */
    protected static final String DEFAULT = "default";
    protected static final String USER_PROFILE = "user profile";

    /**
     * Status codes in the STATUS column. isCellEditable locks the edit row while it is RUNNING,
     * and approve only sends rows whose status is SUCCESSFULL.
     */
    protected static final String APPROVED = "a";
    protected static final String CURRENT = "c";
    protected static final String SUCCESSFULL = "s";
    protected static final String FAILED = "f";
    protected static final String RUNNING = "r";

    /**
     * Action commands that popupMenu_actionPerformed uses to tell the four chart popup items
     * apart.
     */
    private static final String SET_RAIN_FORECAST_START_TIME = "SET_RAIN_FORECAST_START_TIME";
    private static final String AUTO_RAIN_FORECAST_START_TIME = "AUTO_RAIN_FORECAST_START_TIME";
    private static final String SET_MODEL_START_TIME = "SET_MODEL_START_TIME";
    private static final String AUTO_MODEL_START_TIME = "AUTO_MODEL_START_TIME";
    
    /**
     * Set when a task run completes or the results data changes, and cleared after the timer
     * refreshes. Because it is volatile, a write from any thread is visible to the timer's read.
     */
    private volatile boolean guiDirty;

    /**
     * A single listener shared by the four start-time popup items, which dispatches on the action
     * command.
     */
    private ActionListener popupMenuActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            popupMenu_actionPerformed(e);
        }
    };

    /**
     * Static, so every construction overwrites it. getColumnCount reads it, and it must be set
     * before either table model is created.
     */
    private static String[] columnNames;

    /**
     * editTable always has exactly one row, the scenario being composed. resultsTable lists runs
     * and shares the edit table's header and column widths.
     */
    private JTable editTable;
    private JTable resultsTable;
    /**
     * Kept in a field so that programmatic writes of the time cells can detach it and not trigger
     * marker redraws or chart reloads.
     */
    private TableModelListener editTableListener;

    private PrtfTimeSeriesPanel timeSeriesPanel;
    private JComboBox cmbGroups;
    private JComboBox cmbSubGroups;
    private JComboBox cmbLocations;
    private JComboBox cmbModels;
    private JComboBox cmbRainfall;
    private JComboBox cmbFlow;
    private JComboBox cmbResultsLocations;
    
    /**
     * Editors for the two time columns. Popup items and the apply checkboxes also set them
     * directly.
     */
    private DateField dflModelStart;
    private DateField dflRainStart;

    /**
     * chkApply1 controls the rainfall forecast start time and chkApply2 controls the model start
     * time. When a box is unchecked, its time is forced to time zero.
     */
    private JCheckBox chkApply1;
    private JCheckBox chkApply2;
    private JSplitPane splitPane;

    private JRadioButtonMenuItem setRainForecast;
    private JRadioButtonMenuItem autoRainForecast;
    private JMenuItem setModel;
    private JMenuItem autoModel;

    private JLabel lblSubGroups;

    /**
     * Remembered divider position. It is restored each time showTaskRun redraws the chart, because
     * hiding the chart panel moves the divider.
     */
    private int dividerLocation = 200;

    /**
     * The last arguments given to showAll. The timer, the group and subgroup handlers and
     * removeSelectedRecords reuse them, so a refresh keeps the same filter.
     */
    private long showFrom;
    private boolean isShowAll;
    private PrtfMainModel mainModel;

    private FastDateFormat dateFormat;
    private WhatIfScenarioDescriptors whatIfScenarioDescriptors;

    /**
     * Set by run after a submission. The next updateResultsTableSelection uses it once to select
     * row 0 of the refreshed results.
     */
    private boolean addingNew;
    /**
     * Every second, refreshes the results only if something marked the GUI dirty and the dialog is
     * showing. Several completions within one tick are merged into one showAll call.
     */
    private Timer refreshTimer = new Timer(1000, new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (guiDirty && parent.isVisible())
            {
                showAll(isShowAll, showFrom);
                guiDirty = false;
            }
        }
    });

    /**
     * Stays 0 (NW) when no region parameter is configured.
     */
    private int region;
    private FewsEnvironment environment;
    private PrtfDialog parent;

    /**
     * Both arguments are required because the environment, date format and configuration all come
     * from them during construction.
     */
    public PrtfMainPanel(PrtfDialog parent, PrtfMainModel model)
    {
        if (parent == null)
        {
            throw new IllegalArgumentException("Argument 'parent' missing");
        }
        if (model == null)
        {
            throw new IllegalArgumentException("Argument 'model' missing");
        }
        this.parent = parent;
        environment = parent.getEnvironment();
        dateFormat = environment.getDateFormat();
        // The column names must exist before initializeGui creates the two PrtfTableModels from
        // them.
        columnNames = initializeColumnNames();

        mainModel = model;

        DataStore dataStore = environment.getDataStore();
        // The listener is registered with this panel as owner, so close can remove it with
        // removeListeners(this). It only flags the GUI, and the timer does the refresh.
        dataStore.getRuns().getTaskRunDescriptors().addCompletedListener(this, event -> guiDirty = true);

        whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();

        // A null group asks for the global "region" parameter. Only its first item key is checked:
        // "southwest" selects SW, "northwest" selects NW, and any other key fails construction
        // with the keys in the message.
        PrtfParameter parameter = mainModel.getPrtfConfig().getParameter(null, "region");
        if (parameter != null)
        {
            String keys[] = parameter.getItemKeys();
            if (keys[0].equals("southwest"))
            {
                region = SW;
            }
            else if (keys[0].equals("northwest"))
            {
                region = NW;
            }
            else
            {
                throw new IllegalArgumentException("Unknown region : " + TextUtils.join(keys, ','));
            }
        }

        // The order matters: initializeData fills combos whose handlers write into editTable and
        // the chart, and those components are created in initializeGui.
        initializeGui();
        initializeData();

        // The timer starts only after the data is loaded, so its first refresh sees filled combos.
        refreshTimer.start();

        // F5 anywhere in the window shows all runs from time 0, which stores true and 0 as the new
        // refresh filter.
        registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showAll(true, 0L);
            }
        }, KeyStroke.getKeyStroke("F5"), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private void initializeGui()
    {
        cmbLocations = new JComboBox();
        // A location change first rebuilds the model combo and restores that location's rainfall
        // and flow choices, then copies the resulting selections into the edit row.
        cmbLocations.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cmbLocations_actionPerformed();
                setEditTableValues();
            }
        });
        cmbModels = new JComboBox();
        
        cmbRainfall = new JComboBox();
        // A new rainfall choice is stored on the selected location, so it is restored when the
        // user returns to that location.
        cmbRainfall.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cmbRainFall_actionPerformed();
            }
        });
        
        cmbFlow = new JComboBox();
        cmbFlow.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cmbFlow_actionPerformed();
            }
        });
        
        cmbResultsLocations = new JComboBox();
        
        dflModelStart = new DateField();
        dflRainStart = new DateField();

        dflModelStart.customize(dateFormat, PrtfDialog.timeStep);
        dflRainStart.customize(dateFormat, PrtfDialog.timeStep);

        // Pressing Enter in the model start field ticks the model-time box and applies the typed
        // time at once, without needing a checkbox click.
        DateField.getTextField(dflModelStart).addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    chkApply2.setSelected(true);
                    chkApply_actionPerformed("modelStartTime");
                }
            }
        });

        // The same for the rainfall start field, which ticks the rainfall-time box.
        DateField.getTextField(dflRainStart).addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    chkApply1.setSelected(true);
                    chkApply_actionPerformed("rainfallStartTime");
                }
            }
        });

        setLayout(new BorderLayout());
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        // The label mnemonic moves focus to the group combo through setLabelFor.
        JLabel lbl1 = new JLabel(messages.getString("PrtfMainPanel.groups"));
        lbl1.setDisplayedMnemonic(messages.getMnemonic("PrtfMainPanel.groups"));
        
        cmbGroups = new JComboBox();
        cmbGroups.setPreferredSize(new Dimension(100, 20));
        // A group change reloads subgroups or locations, then refreshes the results.
        cmbGroups.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cmbGroups_actionPerformed();
            }
        });
        
        lbl1.setLabelFor(cmbGroups);
        pnlButtons.add(lbl1);
        pnlButtons.add(cmbGroups);

        lblSubGroups = new JLabel(messages.getString("PrtfMainPanel.subgroups"));
        lblSubGroups.setDisplayedMnemonic(messages.getMnemonic("PrtfMainPanel.subgroups"));
        
        cmbSubGroups = new JComboBox();
        cmbSubGroups.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cmbSubGroups_actionPerformed();
            }
        });
        
        lblSubGroups.setLabelFor(cmbSubGroups);
        // Hidden until cmbGroups_actionPerformed finds a group that has subgroup ids.
        lblSubGroups.setVisible(false);
        cmbSubGroups.setVisible(false);
        cmbSubGroups.setPreferredSize(new Dimension(100, 20));
        
        pnlButtons.add(lblSubGroups);
        pnlButtons.add(cmbSubGroups);

        chkApply2 = new JCheckBox(messages.getString("PrtfMainPanel.apply2"), false);
        chkApply2.setMnemonic(messages.getMnemonic("PrtfMainPanel.apply2"));
        
        // Ticking or unticking the box switches the model start time between the typed value and
        // time zero.
        chkApply2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chkApply_actionPerformed("modelStartTime");
            }
        });
        pnlButtons.add(chkApply2);

        chkApply1 = new JCheckBox(messages.getString("PrtfMainPanel.apply1"), false);
        chkApply1.setMnemonic(messages.getMnemonic("PrtfMainPanel.apply1"));
        
        // The same switch for the rainfall forecast start time.
        chkApply1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chkApply_actionPerformed("rainfallStartTime");
            }
        });
        pnlButtons.add(chkApply1);
        add(pnlButtons, BorderLayout.NORTH);

        splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerLocation(0.3);

        JPanel pnlTables = new JPanel(new BorderLayout());
        initializeEditTable();
        initializeResultsTable();

        // Both tables sit in one vertical viewport so they scroll together. Only the edit table's
        // header is shown, so the results table depends on setColumnWidths giving it the same
        // widths.
        JPanel pnlViewPort = new JPanel(new VerticalLayout());
        pnlViewPort.add(editTable);
        pnlViewPort.add(resultsTable);

        JScrollPane scrollPane = new JScrollPane(pnlViewPort);
        scrollPane.setColumnHeaderView(editTable.getTableHeader());
        pnlTables.add(scrollPane, BorderLayout.CENTER);
        splitPane.add(pnlTables, "top");

        // The chart stays hidden until showTaskRun finds at least one location to plot.
        timeSeriesPanel = new PrtfTimeSeriesPanel(mainModel.getPrtfConfig().getDisplayOptions(), environment.getDateFormat());
        timeSeriesPanel.setEditable(false);
        timeSeriesPanel.setVisible(false);
        // The items are radio menu items, so the chart popup shows which start-time mode is
        // active. chkApply_actionPerformed keeps them in step with the checkboxes.
        setRainForecast = new JRadioButtonMenuItem(messages.getString("PrtfMainPanel.setRainStartTime"));
        autoRainForecast = new JRadioButtonMenuItem(messages.getString("PrtfMainPanel.autoRainStartTime"));
        setModel = new JRadioButtonMenuItem(messages.getString("PrtfMainPanel.setModelStartTime"));
        autoModel = new JRadioButtonMenuItem(messages.getString("PrtfMainPanel.autoModelStartTime"));

        setRainForecast.setActionCommand(SET_RAIN_FORECAST_START_TIME);
        autoRainForecast.setActionCommand(AUTO_RAIN_FORECAST_START_TIME);
        setModel.setActionCommand(SET_MODEL_START_TIME);
        autoModel.setActionCommand(AUTO_MODEL_START_TIME);

        setRainForecast.addActionListener(popupMenuActionListener);
        autoRainForecast.addActionListener(popupMenuActionListener);
        autoModel.addActionListener(popupMenuActionListener);
        setModel.addActionListener(popupMenuActionListener);

        // The auto items start selected to match the two apply checkboxes, which start unticked.
        autoModel.setSelected(true);
        autoRainForecast.setSelected(true);
        timeSeriesPanel.addPopupMenuItems(new JMenuItem[] { setModel, autoModel }, true);
        timeSeriesPanel.addPopupMenuItems(new JMenuItem[] { setRainForecast, autoRainForecast }, true);
        splitPane.add(timeSeriesPanel, "bottom");
        add(splitPane, BorderLayout.CENTER);

        // Each edit-table header uses the sort renderer. Column reordering is turned off because
        // all code addresses columns by the fixed index constants. The header listener is given
        // the results table, which is the table that holds multiple rows.
        SortButtonRenderer sortButtonRenderer = new SortButtonRenderer();
        TableColumnModel columnModel = editTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {
            columnModel.getColumn(i).setHeaderRenderer(sortButtonRenderer);
        }
        JTableHeader tableHeader = editTable.getTableHeader();
        tableHeader.setReorderingAllowed(false);
        PrtfHeaderListener prtfHeaderListener = new PrtfHeaderListener(tableHeader, sortButtonRenderer,resultsTable);
        tableHeader.addMouseListener(prtfHeaderListener);
    }

    private void initializeData()
    {
        // Listeners are detached while the items are added. Adding to an empty JComboBox selects
        // the first item and fires an action event, and the flow handler would then cast a
        // location that is not loaded yet.
        ActionListener[] flowActionListeners = cmbFlow.getActionListeners();
        for (int i = 0; i < flowActionListeners.length; i++)
        {
            cmbFlow.removeActionListener(flowActionListeners[i]);
        }
        cmbFlow.addItem(DEFAULT);
        cmbFlow.addItem(USER_PROFILE);
        for (int i = 0; i < flowActionListeners.length; i++)
        {
            cmbFlow.addActionListener(flowActionListeners[i]);
        }

        ActionListener[] rainfallActionListeners = cmbRainfall.getActionListeners();
        for (int i = 0; i < rainfallActionListeners.length; i++)
        {
            cmbRainfall.removeActionListener(rainfallActionListeners[i]);
        }
        cmbRainfall.addItem(DEFAULT);
        cmbRainfall.addItem(USER_PROFILE);
        // Only persistent what-if scenarios are offered. Their ids become rainfall choices after
        // the two fixed entries.
        for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : whatIfScenarioDescriptors)
        {
            if (whatIfScenarioDescriptor.isPersistent())
            {
                cmbRainfall.addItem(whatIfScenarioDescriptor.getId());
            }
        }
        for (int i = 0; i < rainfallActionListeners.length; i++)
        {
            cmbRainfall.addActionListener(rainfallActionListeners[i]);
        }

        // The group listeners are detached while filling for the same reason, and are restored
        // before the selection below so that it does fire.
        ActionListener[] groupActionListeners = cmbGroups.getActionListeners();
        for (int i = 0; i < groupActionListeners.length; i++)
        {
            cmbGroups.removeActionListener(groupActionListeners[i]);
        }
        PrtfGroup[] groups = mainModel.getPrtfConfig().getGroups();
        for (int i = 0; i < groups.length; i++)
        {
            cmbGroups.addItem(groups[i]);
        }
        for (int i = 0; i < groupActionListeners.length; i++)
        {
            cmbGroups.addActionListener(groupActionListeners[i]);
        }
        // With listeners back, selecting the first group runs cmbGroups_actionPerformed, which
        // loads subgroups or locations, selects a location and refreshes the results.
        cmbGroups.setSelectedIndex(0);

        // Fills row 0 from the combos just selected, then records a copy of that row in the model
        // as its original values.
        setEditTableValues();

        Vector editTableValues = getEditTableValues();
        Vector originals = (Vector) editTableValues.get(0);
        mainModel.setOriginalValues(originals.toArray());
    }

    /**
     * Any cell being edited is committed first, so the returned vector holds what the user typed.
     * DefaultTableModel returns its live data vector, so changes to it, as in run, go straight
     * into the table.
     */
    protected Vector getEditTableValues()
    {
        if (editTable.isEditing())
        {
            editTable.getCellEditor().stopCellEditing();
        }
        return ((DefaultTableModel) editTable.getModel()).getDataVector();
    }

    /**
     * Commits a pending edit in the results table, then returns that table's live row vector.
     */
    protected Vector getResultsTableValues()
    {
        if (resultsTable.isEditing())
        {
            resultsTable.getCellEditor().stopCellEditing();
        }
        return ((DefaultTableModel) resultsTable.getModel()).getDataVector();
    }

    /**
     * Returns the indexes of results rows whose approve cell is true, in row order, found in two
     * passes: first the count, then the filling. For example, approve cells [true, null, true]
     * give count 2 and the result [0, 2]. A null cell counts as not approved.
     */
    protected int[] getResultsTableApproveRows()
    {
        if (resultsTable.isEditing())
        {
            resultsTable.getCellEditor().stopCellEditing();
        }
        int count = 0;

        Vector resultsTableValues = getResultsTableValues();
        boolean[] approve = new boolean[resultsTableValues.size()];

        for (int i = 0; i < resultsTableValues.size(); i++)
        {
            Vector row = (Vector) resultsTableValues.get(i);
            Boolean isApproved = (Boolean) row.get(APPROVE_INDEX);
            if (isApproved != null && isApproved)
            {
                count++;
                approve[i] = true;
            }
        }

        int[] indexes = new int[count];
        count = 0;
        for (int i = 0; i < approve.length; i++)
        {
            if (approve[i])
            {
                indexes[count++] = i;
            }
        }
        return indexes;
    }

    /**
     * The id and name are only filled when empty, so a name the user typed survives location and
     * combo changes. The location, model, rainfall and flow cells are always overwritten from the
     * combos.
     */
    private void setEditTableValues()
    {
        if (editTable.getValueAt(0, ID_INDEX) == null)
        {
            editTable.setValueAt(mainModel.getUniekId(), 0, ID_INDEX);
        }

        if (editTable.getValueAt(0, NAME_INDEX) == null)
        {
            editTable.setValueAt("new scenario", 0, NAME_INDEX);
        }
        // These writes fire editTableListener, which copies the same values back onto the location
        // in row 0.
        editTable.setValueAt(cmbLocations.getSelectedItem(), 0, LOCATION_INDEX);
        editTable.setValueAt(cmbModels.getSelectedItem(), 0, MODELS_INDEX);
        editTable.setValueAt(cmbRainfall.getSelectedItem(), 0, RAINFALL_INDEX);
        editTable.setValueAt(cmbFlow.getSelectedItem(), 0, FLOW_INDEX);

        // There must be a selected location. loadLocationCombo always adds the "all locations"
        // entry first, so one exists once the locations are loaded.
        PrtfLocation selectedItem = (PrtfLocation) cmbLocations.getSelectedItem();
        // The baseflow search hours come from the location, and an empty string is shown when it
        // has none.
        Object searchHours = selectedItem.getParameter("baseflowsearchhours");
        if (searchHours == null)
        {
            editTable.setValueAt("", 0, BASEFLOW_HOURS_INDEX);
        }
        else
        {
            editTable.setValueAt(searchHours, 0, BASEFLOW_HOURS_INDEX);
        }

        // Both start times are reset to time zero with the listener detached, so a location change
        // does not redraw markers or reload the chart a second time.
        editTable.getModel().removeTableModelListener(editTableListener);
        editTable.setValueAt(new Date(mainModel.getTimeZero()), 0, MODEL_TIME_INDEX);
        editTable.setValueAt(new Date(mainModel.getTimeZero()), 0, RAINFALL_TIME_INDEX);
        editTable.getModel().addTableModelListener(editTableListener);
    }

    /**
     * Builds the header names in column-index order. STATUS and APPROVE have blank headers, and
     * the hidden ID column is last.
     */
    private static String[] initializeColumnNames()
    {
        columnNames = new String[] { "", // STATUS
                        messages.getString("PrtfMainPanel.name"), // NAME
                        "", // APPROVE
                        messages.getString("PrtfMainPanel.sitename"), // LOCATION
                        messages.getString("PrtfMainPanel.modelname"), // MODELS
                        messages.getString("PrtfMainPanel.rainfall"), // RAINFALL
                        messages.getString("PrtfMainPanel.flow"), // FLOW
                        messages.getString("PrtfMainPanel.modelStartTime"), // MODEL_TIME
                        messages.getString("PrtfMainPanel.rainfallStartTime"), // RAINFALL_TIME
                        messages.getString("PrtfMainPanel.baseflowsearchhours"), // BASEFLOW_HOURS
                        messages.getString("PrtfMainPanel.id") }; // ID
        return columnNames;
    }

    private void initializeResultsTable()
    {
        // Starts with no rows. mainModel.showAll fills the rows through the data vector.
        PrtfTableModel resultsTableModel = new PrtfTableModel(columnNames, 0);
        resultsTable = new JTable();
        resultsTable.setModel(resultsTableModel);
        resultsTable.setShowHorizontalLines(true);
        resultsTable.setShowVerticalLines(true);
        resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        resultsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        resultsTable.setRowHeight(20);
        TableColumnModel columnModel = resultsTable.getColumnModel();
        setColumnWidths(columnModel);

        // The status column keeps the plain default rendering of the status code.
        TableColumn column = columnModel.getColumn(STATUS_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        column = columnModel.getColumn(MODELS_INDEX);
        // Model values are shown through the message bundle, using the value's string form as the
        // key.
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                value = messages.getString(value + "");
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        column = columnModel.getColumn(RAINFALL_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            // For a value containing "prtf", the first four characters are removed and the rest is
            // looked up in the bundle, with no prefix. For example, "prtfdefault" is looked up as
            // "default". Other values, such as a what-if id, are shown as they are.
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                if (value.toString().indexOf("prtf") != -1)
                {
                    value = value.toString().substring("prtf".length());
                    value = messages.getString(value + "");
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        column = columnModel.getColumn(FLOW_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                if (value.toString().indexOf("prtf") != -1)
                {
                    value = value.toString().substring("prtf".length());
                    value = messages.getString(value + "");
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        column = columnModel.getColumn(RAINFALL_TIME_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            // A start time is shown through the environment date format, and an empty cell is
            // shown for a null time.
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                Object text = value == null ? "" : dateFormat.formatDate(((Date) value).getTime());
                return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
            }
        });

        column = columnModel.getColumn(MODEL_TIME_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                Object text = value == null ? "" : dateFormat.formatDate(((Date) value).getTime());
                return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
            }
        });

        // The checkbox editor writes the approve flag into the row. Its action listener also
        // writes the flag into the run's what-if scenario module parameters.
        column = columnModel.getColumn(APPROVE_INDEX);
        JCheckBox checkBox = new JCheckBox();
        checkBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chkApprove_actionPerformed(e);
            }
        });
        column.setCellEditor(new CheckBoxCellEditor(checkBox));
        column.setCellRenderer(new CheckBoxTableCellRenderer());

        column = columnModel.getColumn(LOCATION_INDEX);
        column.setCellEditor(new DefaultCellEditor(cmbResultsLocations)
        {
            // The results location combo is filled on first use with the locations of the edited
            // row's group and subgroup. loadLocationCombo empties it on every group change, so it
            // is filled again for the new group.
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
            {
                PrtfLocation location = (PrtfLocation) value;
                if (location != null && cmbResultsLocations.getItemCount() == 0)
                {
                    // the results location combo is filled on first use for the current group
                    PrtfLocation[] locations = mainModel.loadLocations(location.getGroupId(), location.getSubGroupId());
                    for (int i = 0; i < locations.length; i++)
                    {
                        cmbResultsLocations.addItem(locations[i]);
                    }
                }
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }

            // The editing row is read before super.stopCellEditing because stopping clears it.
            // After the edit, the chart shows that run at the newly chosen location. The bounds
            // check guards against a refresh having removed the row.
            public boolean stopCellEditing()
            {
                int row = resultsTable.getEditingRow();
                boolean stopped = super.stopCellEditing();
                if (row != -1 && row < resultsTable.getRowCount())
                {
                    showTaskRun((String) resultsTable.getValueAt(row, ID_INDEX), (PrtfLocation) cmbResultsLocations.getSelectedItem());
                }
                return stopped;
            }
        });

        ListSelectionModel lsm = resultsTable.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Ignored while the edit table is editing. A non-empty results selection clears
                // the edit table's column selection with that table's listeners detached, so the
                // two handlers do not clear each other in a loop.
                if (!editTable.isEditing())
                {
                    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                    if (!lsm.isSelectionEmpty())
                    {
                        clearSelection((DefaultListSelectionModel) editTable.getColumnModel().getSelectionModel());
                        // The chart is updated only on the final, non-adjusting event of a drag or
                        // shift selection.
                        if (!e.getValueIsAdjusting())
                        {
                            updateResultsTableSelection();  
                        }
                    }
                    else
                    {
                        // When the results selection becomes empty, focus returns to the edit row.
                        editTable.setRowSelectionInterval(0, 0);
                    }
                }
            }
        });

        resultsTable.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    showPopupMenu(e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    showPopupMenu(e);
                }
            }

            // The menu acts on the selected row, not on the clicked row. The run is looked up in
            // the current session first, then in the previous session, and missing runs and the
            // NONE sentinel get no menu.
            private void showPopupMenu(MouseEvent e)
            {
                int selected = resultsTable.getSelectedRow();
                if (selected == -1)
                {
                    return;
                }
                String id = (String) resultsTable.getValueAt(selected, ID_INDEX);
                TaskRunDescriptor td = (TaskRunDescriptor) mainModel.getCurrentTaskRuns().get(id);
                if (td == null)
                {
                    td = (TaskRunDescriptor) mainModel.getPreviousTaskRuns().get(id);
                }
                if (td == null)
                {
                    return;
                }
                if (td == TaskRunDescriptor.NONE)
                {
                    return;
                }

                WhatIfScenario scenario = td.getTaskDescriptor().getWhatIfScenarioDescriptor().getWhatIfScenario();
                if (scenario == null)
                {
                    log.error("What if scenario no longer in database " + td.getTaskDescriptor().getWhatIfScenarioDescriptor().getId());
                    return;
                }

                JPopupMenu popupMenu;
                // A future run gets a menu built from the scenario and the descriptor. Any other
                // run also gets a data set built from the scenario's castor object at the run's
                // scenario start time, and the menu is dropped if that fails validation.
                boolean isFutureRun = td.isFutureRun();
                if (isFutureRun)
                {
                    popupMenu = environment.createPopupMenu(Arrays.asList(new Object[] { scenario, td }));
                }
                else
                {
                    WhatIfScenarioDataSet dataSet;
                    try
                    {
                        dataSet = WhatIfScenarioDataSet.createFromCastor(scenario.getCastorObject(),
                                                                         environment.getDataStore().getConfig(),
                                                                         td.getWhatIfScenarioStartTime());
                    }
                    catch (ValidationException ex)
                    {
                        log.error("Can not create what if scenario data set from castor", ex);
                        return;
                    }
                    popupMenu = environment.createPopupMenu(Arrays.asList(new Object[] { td, scenario, dataSet, td }));
                }
                // The separator added at index 1 shifts later items, so the second one lands at
                // index 3 of the new order.
                popupMenu.insert(new JSeparator(), 1);
                popupMenu.insert(new JSeparator(), 3);

                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
    }
    
    /**
     * Gathers the id and location of each selected edit row. With no selection both arrays stay
     * null, and showTaskRun then hides the chart.
     */
    private void updateEditTableSelection()
    {
        String[] ids = null;
        PrtfLocation[] locs = null;
        int[] currentSelection = editTable.getSelectedRows();
        if (currentSelection.length > 0)
        {
            ids = new String[currentSelection.length];
            locs = new PrtfLocation[currentSelection.length];
            for (int i = 0; i < currentSelection.length; i++)
            {
                ids[i] = (String) editTable.getValueAt(currentSelection[i], ID_INDEX);
                locs[i] = (PrtfLocation) editTable.getValueAt(currentSelection[i], LOCATION_INDEX);
            }
        }
        showTaskRun(ids, locs);
    }
    
    /**
     * After a submission, row 0 of the refreshed results is selected once. A row index that the
     * refresh pushed past the row count leaves a null slot in both arrays, which showTaskRun
     * skips.
     */
    private void updateResultsTableSelection()
    {
        String[] ids = null;
        PrtfLocation[] locs = null;
        if (addingNew && resultsTable.getRowCount() > 0)
        {
            resultsTable.setRowSelectionInterval(0, 0);
            addingNew = false;
        }
        int[] currentSelection = resultsTable.getSelectedRows();
        if (currentSelection.length > 0)
        {
            ids = new String[currentSelection.length];
            locs = new PrtfLocation[currentSelection.length];
            for (int i = 0; i < currentSelection.length; i++)
            {
                if (currentSelection[i] < resultsTable.getRowCount())
                {
                    ids[i] = (String) resultsTable.getValueAt(currentSelection[i], ID_INDEX);
                    locs[i] = (PrtfLocation) resultsTable.getValueAt(currentSelection[i], LOCATION_INDEX);
                }
            }
            // Any results selection enables approval in the dialog.
            parent.approveEnabled(true);
        }
        if (ids != null && ids.length > 0)
        {
            showTaskRun(ids, locs);
        }
    }

    /**
     * Wraps a single id and location into arrays. A null id gives a one-element array holding
     * null, which matches no run.
     */
    private void showTaskRun(String whatIfId, PrtfLocation location)
    {
        showTaskRun(new String[] { whatIfId }, new PrtfLocation[] { location });
    }

    /**
     * The divider is saved only while the chart is visible, because a hidden chart has no
     * meaningful divider position. The system time is read once, so all plotted runs share one
     * display time.
     */
    private void showTaskRun(String[] whatIfScenarioIds, PrtfLocation[] locations)
    {
        if (timeSeriesPanel.isVisible())
        {
            dividerLocation = splitPane.getDividerLocation();
        }
        long showTime = environment.getSystemTime();
        timeSeriesPanel.setVisible(false);
        HashMap currentSessionTaskRuns = mainModel.getCurrentTaskRuns();
        HashMap previousSessionTaskRuns = mainModel.getPreviousTaskRuns();

        TaskRunDescriptorSelection taskRunDescriptors;
        // A null id array shows the configured output series with no runs selected. Ids not found
        // in the current or previous session, or mapped to NONE, are skipped.
        if (whatIfScenarioIds == null)
        {
            taskRunDescriptors = TaskRunDescriptorSelection.NONE;
        }
        else
        {
            ArrayList<TaskRunDescriptor> list = new ArrayList<TaskRunDescriptor>();
            for (int i = 0; i < whatIfScenarioIds.length; i++)
            {
                TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) currentSessionTaskRuns.get(whatIfScenarioIds[i]);
                if (taskRunDescriptor == null)
                {
                    taskRunDescriptor = (TaskRunDescriptor) previousSessionTaskRuns.get(whatIfScenarioIds[i]);  
                }    
                if (taskRunDescriptor != null && (taskRunDescriptor != TaskRunDescriptor.NONE))
                {
                    list.add(taskRunDescriptor);
                }
            }
            taskRunDescriptors = TaskRunDescriptorSelection.asSelection(list);
        }

        // Locations are resolved to FEWS locations and collected in a set, so duplicate selections
        // are plotted once. The "all locations" entry stands for the location chosen in the
        // results location combo.
        if (locations != null)
        {
            HashSet<Location> list = new HashSet<Location>();
            for (int i = 0; i < locations.length; i++)
            {
                PrtfLocation location = locations[i];
                if (location != null)
                {
                    Location fewsLocation = null;
                    if (location.getId().equals("all locations"))
                    {
                        PrtfLocation selectedLocation = (PrtfLocation) cmbResultsLocations.getSelectedItem();
                        if (selectedLocation != null)
                        {
                            fewsLocation = selectedLocation.getFewsLocation();
                        }
                    }
                    else
                    {
                        fewsLocation = location.getFewsLocation();
                    }
                    if (fewsLocation != null)
                    {
                        list.add(fewsLocation);
                    }
                }
            }
            TimeSeriesSets sets = mainModel.getPrtfConfig().getOutputTimeSeriesSets();
            Location[] fewsLocations = (Location[]) list.toArray(new Location[list.size()]);
            // With no resolvable location the method returns early, so the chart stays hidden and
            // the divider is not restored.
            if (fewsLocations.length == 0)
            {
                return;
            }
            // The output series sets are narrowed to the selected locations, keeping all their
            // parameters.
            TimeSeriesSets timeSeriesSets = sets.createSubSets(sets.getParameters(),LocationUtils.asList(fewsLocations));            
            timeSeriesPanel.run(environment, timeSeriesSets, null, taskRunDescriptors, showTime);
            timeSeriesPanel.setVisible(true);
        }
        splitPane.setDividerLocation(dividerLocation);
    }

    private void initializeEditTable()
    {
        // The single edit row. STATUS and ID are never editable, and the whole row is locked while
        // its status is RUNNING, which run sets on submission.
        PrtfTableModel o = new PrtfTableModel(columnNames, 1)
        {
            public boolean isCellEditable(int row, int column)
            {
                if (column == STATUS_INDEX || column == ID_INDEX)
                {
                    return false;
                }

                if (getRowCount() == 0)
                {
                    return false;
                }

                Vector rows = getDataVector();
                Vector listVector = (Vector) rows.get(row);
                Object statusObj = listVector.get(STATUS_INDEX);
                if (statusObj != null && statusObj.toString().equals(RUNNING))
                {
                    return false;
                }
                return true;
            }
        };
        editTable = new JTable();
        editTable.setModel(o);
        editTable.setAlignmentY(JTable.BOTTOM_ALIGNMENT);
        editTable.setShowHorizontalLines(true);
        editTable.setBorder(BorderFactory.createLineBorder(PredefinedColor.SELECTION_BORDER.getColor(), 2));
        editTable.setShowVerticalLines(true);
        editTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Cell selection is enabled so that editProfile can read the selected column. Column
        // selection events also drive the chart here.
        editTable.setCellSelectionEnabled(true);
        editTable.setRowHeight(20);
        TableColumnModel columnModel = editTable.getColumnModel();

        // Each editor wraps the shared combo or date field, so the combo handlers also fire when a
        // cell is edited.
        columnModel.getColumn(LOCATION_INDEX).setCellEditor(new DefaultCellEditor(cmbLocations));
        columnModel.getColumn(MODELS_INDEX).setCellEditor(new DefaultCellEditor(cmbModels));
        columnModel.getColumn(RAINFALL_INDEX).setCellEditor(new DefaultCellEditor(cmbRainfall));
        columnModel.getColumn(FLOW_INDEX).setCellEditor(new DefaultCellEditor(cmbFlow));
        columnModel.getColumn(MODEL_TIME_INDEX).setCellEditor(new DateFieldCellEditor(dflModelStart));
        columnModel.getColumn(RAINFALL_TIME_INDEX).setCellEditor(new DateFieldCellEditor(dflRainStart));

        ListSelectionModel csm = columnModel.getSelectionModel();
        // The column selection model is used because the edit table has one row, so moving between
        // cells mostly changes the column. A selection here clears the results selection with its
        // listeners detached and redraws the chart. Clearing guiDirty drops any refresh that is
        // still pending.
        csm.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!resultsTable.isEditing())
                {
                    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                    if (!lsm.isSelectionEmpty())
                    {
                        clearSelection((DefaultListSelectionModel) resultsTable.getSelectionModel());
                        if (!e.getValueIsAdjusting())
                        {
                            updateEditTableSelection();
                            guiDirty = false;
                        }
                    }
                }
            }
        });

        TableColumn column = columnModel.getColumn(MODELS_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                value = messages.getString(value + "");
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        column = columnModel.getColumn(MODEL_TIME_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                // The two time cells are always Dates, because setEditTableValues and
                // chkApply_actionPerformed fill them from time zero or a DateField.
                return super.getTableCellRendererComponent(table, dateFormat.formatDate(((Date) value).getTime()), isSelected, hasFocus, row, column);
            }
        });

        column = columnModel.getColumn(RAINFALL_TIME_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                return super.getTableCellRendererComponent(table, dateFormat.formatDate(((Date) value).getTime()), isSelected, hasFocus, row, column);
            }
        });

        column = columnModel.getColumn(RAINFALL_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                // The edit table looks up "PrtfMainPanel." plus the text after the first four
                // characters. For example, "prtfdefault" is looked up as "PrtfMainPanel.default".
                if (value.toString().indexOf("prtf") != -1)
                {
                    value = value.toString().substring("prtf".length());
                    value = messages.getString("PrtfMainPanel." + value);
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        column = columnModel.getColumn(FLOW_INDEX);
        column.setCellRenderer(new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                if (value.toString().indexOf("prtf") != -1)
                {
                    value = value.toString().substring("prtf".length());
                    value = messages.getString("PrtfMainPanel." + value);
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        // Copies each edit back onto the location in row 0: the model becomes its default model,
        // and the rainfall, flow and baseflow search hours become parameters.
        // cmbLocations_actionPerformed restores the model, rainfall and flow from these when the
        // location is picked again.
        editTableListener = new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                if (e == null)
                {
                    return;
                }
                int row = e.getFirstRow();
                int column = e.getColumn();
                // Header and whole-table events report -1 for the row or the column and carry no
                // single cell to copy.
                if (row == -1 || column == -1)
                {
                    return;
                }

                if (column == MODELS_INDEX)
                {
                    PrtfLocation lo = (PrtfLocation) editTable.getValueAt(0, LOCATION_INDEX);
                    PrtfModel mo = (PrtfModel) editTable.getValueAt(row, column);
                    lo.setDefaultModel(mo);
                }
                if (column == FLOW_INDEX)
                {
                    PrtfLocation lo = (PrtfLocation) editTable.getValueAt(0, LOCATION_INDEX);
                    lo.addParameter("flow", editTable.getValueAt(0, FLOW_INDEX));
                }
                if (column == RAINFALL_INDEX)
                {
                    PrtfLocation lo = (PrtfLocation) editTable.getValueAt(0, LOCATION_INDEX);
                    lo.addParameter("rainfall", editTable.getValueAt(0, RAINFALL_INDEX));
                }
                if (column == BASEFLOW_HOURS_INDEX)
                {
                    PrtfLocation lo = (PrtfLocation) editTable.getValueAt(0, LOCATION_INDEX);
                    Object baseflow = editTable.getValueAt(0, BASEFLOW_HOURS_INDEX);
                    lo.addParameter("baseflowsearchhours", baseflow);
                }
                // A time edit moves the chart markers. A model start edit also replots the
                // location with no runs, and then marks the GUI dirty so the next timer tick
                // refreshes the results.
                if (column == MODEL_TIME_INDEX || column == RAINFALL_TIME_INDEX)
                {
                    setTimeMarkers();
                    if (column == MODEL_TIME_INDEX)
                    {
                        guiDirty = false;
                        showTaskRun(null, (PrtfLocation) editTable.getValueAt(0, LOCATION_INDEX));
                        guiDirty = true;
                    }
                }
            }
        };
        editTable.getModel().addTableModelListener(editTableListener);
        setColumnWidths(columnModel);
    }

    /**
     * The selection is cleared first so that its listeners do not act on rows while they are being
     * removed. Each id is dropped from the previous-session map and added to the deleted list,
     * then the table is refreshed showing all runs with the current start filter.
     */
    public void removeSelectedRecords()
    {
        int[] selectedRows = resultsTable.getSelectedRows();
        resultsTable.clearSelection();

        for (int i = 0; i < selectedRows.length; i++)
        {
            if (selectedRows[i] < resultsTable.getRowCount())
            {
                Object value = resultsTable.getValueAt(selectedRows[i], ID_INDEX);
                mainModel.getPreviousTaskRuns().remove(value);
                mainModel.getDeletedTaskRuns().add(value);
            }
        }
        showAll(true, showFrom);
    }

    /**
     * Both tables get the same widths, so results columns line up under the shared header. STATUS
     * and APPROVE are 5 px, ID is pinned at 0 px by equal minimum and maximum widths so it is
     * hidden but still readable, and every other column is 100 px.
     */
    private void setColumnWidths(TableColumnModel columnModel)
    {
        int width;
        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {
            switch (i)
            {
            case STATUS_INDEX:
            case APPROVE_INDEX:
                width = 5;
                break;
            case ID_INDEX:
                columnModel.getColumn(i).setMaxWidth(0);
                columnModel.getColumn(i).setMinWidth(0);
                width = 0;
                break;
            default:
                width = 100;
            }
            columnModel.getColumn(i).setPreferredWidth(width);
            columnModel.getColumn(i).setWidth(width);
        }
    }

    /**
     * Stores the rainfall choice on the selected location. This assumes a location is selected,
     * which initializeData guarantees by detaching this handler while it fills the combo.
     */
    private void cmbRainFall_actionPerformed()
    {
        Object selectedItem = cmbRainfall.getSelectedItem();
        PrtfLocation selectedLocation = (PrtfLocation) cmbLocations.getSelectedItem();
        selectedLocation.addParameter("rainfall", selectedItem);
    }

    /**
     * Stores the flow choice on the selected location, under the same rule as the rainfall choice.
     */
    private void cmbFlow_actionPerformed()
    {
        Object selectedItem = cmbFlow.getSelectedItem();
        PrtfLocation selectedLocation = (PrtfLocation) cmbLocations.getSelectedItem();
        selectedLocation.addParameter("flow", selectedItem);
    }

    /**
     * Ignores the transient null selection that occurs while loadLocationCombo empties the combo.
     */
    private void cmbLocations_actionPerformed()
    {
        PrtfLocation selectedLocation = (PrtfLocation) cmbLocations.getSelectedItem();
        if (selectedLocation == null)
        {
            return;
        }
        // The model combo is rebuilt with its listeners detached, so the intermediate selections
        // made while filling do not fire its listeners.
        ActionListener[] modelActionListeners = cmbModels.getActionListeners();
        for (int i = 0; i < modelActionListeners.length; i++)
        {
            cmbModels.removeActionListener(modelActionListeners[i]);
        }
        cmbModels.removeAllItems();
        PrtfModel[] models = selectedLocation.getModels();
        for (int i = 0; i < models.length; i++)
        {
            cmbModels.addItem(models[i]);
        }
        for (int i = 0; i < modelActionListeners.length; i++)
        {
            cmbModels.addActionListener(modelActionListeners[i]);
        }
        // The location's default model is selected, which is either the one set through the edit
        // table or the location's own default.
        if (cmbModels.getItemCount() > 0)
        {
            cmbModels.setSelectedItem(selectedLocation.getDefaultModel());
        }

        // A location without a stored choice falls back to DEFAULT. The guards skip a combo that
        // initializeData has not filled yet.
        if (cmbRainfall.getItemCount() > 0)
        {
            Object rainparam = selectedLocation.getParameter("rainfall");
            if (rainparam == null)
            {
                rainparam = DEFAULT;
            }
            cmbRainfall.setSelectedItem(rainparam);
        }

        if (cmbFlow.getItemCount() > 0)
        {
            Object flowparam = selectedLocation.getParameter("flow");
            if (flowparam == null)
            {
                flowparam = DEFAULT;
            }
            cmbFlow.setSelectedItem(flowparam);
        }
        // Plots the newly selected location with no runs.
        showTaskRun(null, selectedLocation);
    }

    /**
     * The subgroup becomes the model's current subgroup, the locations for the group and subgroup
     * are loaded, and the results are refreshed with the last filter.
     */
    private void cmbSubGroups_actionPerformed()
    {
        String subGroupId = (String) cmbSubGroups.getSelectedItem();
        mainModel.setCurrentSubGroupId(subGroupId);
        loadLocationCombo(getCurrentGroupId(), subGroupId);
        showAll(isShowAll, showFrom);
    }

    private void cmbGroups_actionPerformed()
    {
        PrtfGroup selectedGroup = (PrtfGroup) cmbGroups.getSelectedItem();

        // A group's workflow id serves as the current group id, and run later uses it to look up
        // the workflow descriptor.
        String currentGroupId = selectedGroup.getWorkflowId();
        mainModel.setCurrentGroupId(currentGroupId);

        String[] subGroupIds = selectedGroup.getSubGroupIds();
        // With subgroups, the combo is refilled silently and then selecting index 0 fires
        // cmbSubGroups_actionPerformed, which loads the locations and refreshes. Without
        // subgroups, this method does both itself and clears the model's subgroup.
        if (subGroupIds != null)
        {
            cmbSubGroups.setVisible(true);
            lblSubGroups.setVisible(true);
            ActionListener[] subActionListeners = cmbSubGroups.getActionListeners();
            for (int i = 0; i < subActionListeners.length; i++)
            {
                cmbSubGroups.removeActionListener(subActionListeners[i]);
            }
            cmbSubGroups.removeAllItems();
            for (int i = 0; i < subGroupIds.length; i++)
            {
                cmbSubGroups.addItem(subGroupIds[i]);
            }
            for (int i = 0; i < subActionListeners.length; i++)
            {
                cmbSubGroups.addActionListener(subActionListeners[i]);
            }
            if (cmbSubGroups.getItemCount() > 0)
            {
                cmbSubGroups.setSelectedIndex(0);
            }
        }
        else
        {
            mainModel.setCurrentSubGroupId(null);
            cmbSubGroups.setVisible(false);
            lblSubGroups.setVisible(false);
            loadLocationCombo(currentGroupId, null);
            showAll(isShowAll, showFrom);

        }
    }

    /**
     * Empties the results location combo so the results location editor fills it again for the new
     * group. The location combo is rebuilt with its listeners detached.
     */
    private void loadLocationCombo(String groupId, String subGroupId)
    {
        cmbResultsLocations.removeAllItems();
        ActionListener[] locActionListeners = cmbLocations.getActionListeners();
        for (int i = 0; i < locActionListeners.length; i++)
        {
            cmbLocations.removeActionListener(locActionListeners[i]);
        }
        cmbLocations.removeAllItems();
        PrtfLocation[] locations = mainModel.loadLocations(groupId, subGroupId);
        // A synthetic "all locations" entry is always placed first and is tagged with the group
        // and subgroup. In the SW region it collects every model of every location. In NW it gets
        // no models in this method.
        PrtfLocation allLocations = new PrtfLocation("all locations");
        allLocations.setGroupId(groupId);
        allLocations.setSubGroupId(subGroupId);
        cmbLocations.addItem(allLocations);
        for (int i = 0; i < locations.length; i++)
        {
            cmbLocations.addItem(locations[i]);
            if (region == SW)
            {
                PrtfModel[] models = locations[i].getModels();
                for (int j = 0; j < models.length; j++)
                {
                    allLocations.addModel(models[j]);
                }
            }
        }
        for (int i = 0; i < locActionListeners.length; i++)
        {
            cmbLocations.addActionListener(locActionListeners[i]);
        }
        // Selecting index 0 with listeners back fires the location handler, which refreshes the
        // models and the edit row for "all locations".
        if (cmbLocations.getItemCount() > 0)
        {
            cmbLocations.setSelectedIndex(0);
        }
    }

    /**
     * "Auto" resets a start time to time zero and unticks its box. "Set" takes the time under the
     * chart cursor and ticks the box. Long.MIN_VALUE means there is no cursor position, and time
     * zero is used instead.
     */
    private void popupMenu_actionPerformed(ActionEvent e)
    {
        long timeZero = mainModel.getTimeZero();
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals(AUTO_MODEL_START_TIME))
        {
            dflModelStart.setTime(timeZero);
            chkApply2.setSelected(false);
            chkApply_actionPerformed("modelStartTime");
        }
        else if (actionCommand.equals(SET_MODEL_START_TIME))
        {
            long cursorTime = timeSeriesPanel.getCursorTime();
            if (cursorTime == Long.MIN_VALUE)
            {
                cursorTime = timeZero;
            }
            dflModelStart.setTime(cursorTime);
            chkApply2.setSelected(true);
            chkApply_actionPerformed("modelStartTime");
        }
        else if (actionCommand.equals(AUTO_RAIN_FORECAST_START_TIME))
        {
            dflRainStart.setTime(timeZero);
            chkApply1.setSelected(false);
            chkApply_actionPerformed("rainfallStartTime");
        }
        else if (actionCommand.equals(SET_RAIN_FORECAST_START_TIME))
        {
            long cursorTime = timeSeriesPanel.getCursorTime();
            if (cursorTime == Long.MIN_VALUE)
            {
                cursorTime = timeZero;
            }
            dflRainStart.setTime(cursorTime);
            chkApply1.setSelected(true);
            chkApply_actionPerformed("rainfallStartTime");
        }
    }

    /**
     * The table listener is detached because this method already redraws the markers itself.
     * Leaving it attached would also replot the chart for model-time writes.
     */
    private void chkApply_actionPerformed(String parameterKey)
    {
        editTable.getModel().removeTableModelListener(editTableListener);
        long timeZero = mainModel.getTimeZero();
        if (parameterKey.equals("modelStartTime"))
        {
            // The popup radio items follow the checkbox. An unticked box forces the field back to
            // time zero before its value is copied into the row.
            if (chkApply2.isSelected())
            {
                setModel.setSelected(true);
            }
            else
            {
                autoModel.setSelected(true);
                dflModelStart.setTime(timeZero);
            }
            editTable.setValueAt(dflModelStart.getValue(), 0, MODEL_TIME_INDEX);
            setTimeMarkers();
            // The model records whether an explicit model start time applies, for building the
            // run.
            mainModel.setIsModelTimeSelected(chkApply2.isSelected());
        }
        else if (parameterKey.equals("rainfallStartTime"))
        {
            if (chkApply1.isSelected())
            {
                setRainForecast.setSelected(true);
            }
            else
            {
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
     * Time zero and system time markers are always set. The "rainfall" marker follows the rainfall
     * start cell and the "flow" marker follows the model start cell, each only while its box is
     * ticked. The chart is rebuilt only while visible, and a hidden chart picks the markers up
     * when it is shown.
     */
    private void setTimeMarkers()
    {
        TimeSeriesChartBean timeSeriesChartBean = timeSeriesPanel.getTimeSeriesChartBean();
        
        timeSeriesChartBean.putTimeMarker("timeZero", mainModel.getTimeZero());

        if (chkApply1.isSelected())
        {
            Date date = (Date) editTable.getValueAt(0, RAINFALL_TIME_INDEX);
            timeSeriesChartBean.putTimeMarker("rainfall", date.getTime());
        }
        else
        {
            timeSeriesChartBean.removeTimeMarker("rainfall");
        }
        if (chkApply2.isSelected())
        {
            Date date = (Date) editTable.getValueAt(0, MODEL_TIME_INDEX);
            timeSeriesChartBean.putTimeMarker("flow", date.getTime());
        }
        else
        {
            timeSeriesChartBean.removeTimeMarker("flow");
        }
        
        timeSeriesChartBean.putTimeMarker("systemTime", environment.getSystemTime());
        if (timeSeriesPanel.isVisible())
        {
            timeSeriesChartBean.rebuild();
        }
    }

    /**
     * Marks the edit row RUNNING before validation, which locks it for editing. Every early return
     * puts the previous status back.
     */
    public void run()
    {
        Vector tableValues = getEditTableValues();
        Vector values = (Vector) tableValues.get(0);
        Object previousStatus = values.get(STATUS_INDEX);
        values.set(STATUS_INDEX, RUNNING);
        Object name = values.get(NAME_INDEX);
        // A blank or whitespace-only name is refused with a message, and the default name is put
        // back.
        if (name == null || name.toString().trim().length() == 0)
        {
            JOptionPane.showMessageDialog(this, messages.getString("Exception.validName"), messages.getString("PRTFDialog.title"), JOptionPane.INFORMATION_MESSAGE);
            values.set(NAME_INDEX, "new scenario");
            values.set(STATUS_INDEX, previousStatus);
            return;
        }

        TaskProperties taskProperties;
        try
        {
            // The workflow comes from the current group id. A missing descriptor, or any failure
            // while building the task properties, is reported in a warning dialog and the run is
            // abandoned.
            String workflowId = mainModel.getCurrentGroupId();
            DataStore dataStore = environment.getDataStore();
            WorkflowDescriptor workflowDescriptor = (WorkflowDescriptor) dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
            
            if (workflowDescriptor == null)
            {
            	throw new IllegalArgumentException("Cannot find workflow descriptor " + workflowId);
            }
            taskProperties = mainModel.getRunTaskProperties(workflowDescriptor, values);
        }
        catch (Exception e)
        {
            values.set(STATUS_INDEX, previousStatus);
            JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), messages.getString("PRTFDialog.title"), JOptionPane.WARNING_MESSAGE);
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
        
        // After dispatch the row gets a fresh id and the default name, ready for the next
        // scenario.
        mainModel.localDispatch(taskProperties);
        values.set(ID_INDEX, mainModel.getUniekId());
        values.set(NAME_INDEX, "new scenario");

        // doClick unticks each box through its listener, which resets both start times to time
        // zero for the next run.
        if (chkApply1.isSelected())
        {
            chkApply1.doClick();
        }
        if (chkApply2.isSelected())
        {
            chkApply2.doClick();
        }
        // The GUI is marked dirty so the next timer tick refreshes the results, and that refresh
        // selects the first row.
        addingNew = true;
        guiDirty = true;
    }

    /**
     * Sends the ticked results rows to the current approve workflow. Nothing happens when no row
     * is ticked.
     */
    public void approve()
    {
        int[] selectedRows = getResultsTableApproveRows();
        if (selectedRows.length == 0)
        {
            log.info(messages.getString("PrtfMainPanel.noRecordsSelected"));
            return;
        }

        Vector dataVector = getResultsTableValues();
        Vector vector = new Vector();
        Object prevDate = null;
        for (int i = 0; i < selectedRows.length; i++)
        {
            Vector row = (Vector) dataVector.get(selectedRows[i]);
            Object[] values = row.toArray();
            // All approved rows must share one rainfall start time. The first row sets the
            // reference, and a later row with a different time, or with null against a non-null
            // time, stops with a warning. For example, times T, T, U stop at the third row.
            Object date = values[RAINFALL_TIME_INDEX];
            if (date == null ? prevDate != null : !date.equals(prevDate))
            {
                if (i > 0)
                {
                    JOptionPane.showMessageDialog(this, messages.getString("PrtfMainPanel.multipleT0"),
                                                  messages.getString("PRTFDialog.title"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                prevDate = date;
            }
            // Only successful runs are included. Each included row is marked RUNNING and the GUI
            // is flagged dirty.
            if (values[STATUS_INDEX].equals(SUCCESSFULL))
            {
                resultsTable.setValueAt(RUNNING, selectedRows[i], STATUS_INDEX);
                guiDirty = true;
                vector.add(row);
            }
        }
        if (vector.size() == 0)
        {
            log.warn("No valid task to run approved forecast!");
            return;
        }

        WorkflowDescriptor currentApproveWorkflowDescriptor = mainModel.getCurrentApproveWorkflowDescriptor();
        TaskProperties taskProperties;
        try
        {
            taskProperties = mainModel.getApproveTaskProperties(currentApproveWorkflowDescriptor, vector);
        }
        catch (PrtfException e)
        {
            JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), messages.getString("PRTFDialog.title"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        StringBuffer msg = new StringBuffer();
        msg.append("Approving PRTF task: \n");
        msg.append("Workflow id: ");
        msg.append(taskProperties.getWorkflowId());
        msg.append("\n");
        msg.append("WhatIfScenario name: ");
        // The approve task may carry the NONE scenario descriptor, and "none" is logged in that
        // case.
        if (taskProperties.getWhatIfScenarioDescriptor() == WhatIfScenarioDescriptor.NONE)
        {
            msg.append("none");
        }
        else
        {
        	msg.append(taskProperties.getWhatIfScenarioDescriptor().getName());
        }
        log.info(msg);
        
        mainModel.dispatch(taskProperties);
    }

    /**
     * Works on the selected results row, not on the row of the clicked editor. The run is skipped
     * when its id has no what-if descriptor, its scenario is gone, or it has no module parameters.
     */
    private void chkApprove_actionPerformed(ActionEvent e)
    {
        JCheckBox source = (JCheckBox) e.getSource();
        Boolean value = source.isSelected();
        int selectedRow = resultsTable.getSelectedRow();
        if (selectedRow == -1)
        {
            return;
        }
        String whatIfId = (String) resultsTable.getValueAt(selectedRow, ID_INDEX);
        WhatIfScenarioDescriptor descriptor = whatIfScenarioDescriptors.get(whatIfId);
        if (descriptor == null)
        {
            return;
        }
        WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
        if (whatIfScenario == null)
        {
            log.error("What if scenario no longer in database " + descriptor.getId());
            return;
        }
        PiParameters piParameters = whatIfScenario.getModuleParameters();
        if (piParameters == null)
        {
            return;
        }
        PrtfLocation loc = (PrtfLocation) resultsTable.getValueAt(selectedRow, LOCATION_INDEX);
        // Ticking adds an "approve" parameter for the row's location id. Unticking removes it.
        if (value)
        {
            PiParameter piParameter = new PiParameter(loc.getId(), "approve", value);
            piParameters.addParameter(piParameter);
        }
        else
        {
            piParameters.removeParameter(loc.getId(), "approve");
        }

        // The castor parameter list is cleared and rebuilt from all the PiParameters, so the
        // castor object matches the updated parameter set exactly.
        WhatIfScenarioComplexType castorObject = whatIfScenario.getCastorObject();
        ModuleParametersComplexType castorParameters = castorObject.getConfigFiles().getModuleParameters();
        castorParameters.clearParam();

        ModuleParameterComplexType[] params = CastorUtils.getModuleParametersCastorObject(piParameters).getParam();
        for (int j = 0; j < params.length; j++)
        {
            castorParameters.addParam(params[j]);
        }
    }

    /**
     * Commits any cell edit, then requires the rainfall or flow column of the edit row to be
     * selected.
     */
    public void editProfile()
    {
        if (editTable.isEditing())
        {
            editTable.getCellEditor().stopCellEditing();
        }
        int selectedColumn = editTable.getSelectedColumn();
        if (!(selectedColumn == RAINFALL_INDEX || selectedColumn == FLOW_INDEX))
        {
            JOptionPane.showMessageDialog(this, messages.getString("Exception.editSelection"),
                                          messages.getString("PRTFDialog.title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The item key starts as "rainfall" or "flow" and is replaced by the default item key
        // configured for the current group, when there is one.
        String itemKey = selectedColumn == RAINFALL_INDEX ? "rainfall" : "flow";
        PrtfConfig prtfConfig = mainModel.getPrtfConfig();
        PrtfParameter parameter = prtfConfig.getParameter(mainModel.getCurrentGroupId(), itemKey);
        if (parameter != null)
        {
            PrtfItem defaultItem = parameter.getDefaultItem();
            if (defaultItem != null)
            {
                itemKey = defaultItem.getKey();
            }
        }

        // Rainfall uses the rainfall start time and flow uses the model start time.
        Date timeValue = selectedColumn == RAINFALL_INDEX ? (Date) editTable.getValueAt(0, RAINFALL_TIME_INDEX) : (Date) editTable
                .getValueAt(0, MODEL_TIME_INDEX);
        long time = timeValue.getTime();
        Object value = editTable.getValueAt(0, selectedColumn);
        PrtfTimeSeriesDialog prtfTimeSeriesDialog = new PrtfTimeSeriesDialog();

        TimeSeriesSet inputTimeSeriesSet = prtfConfig.getInputTimeSeriesSet(itemKey);
        if (inputTimeSeriesSet == null)
        {
            log.warn(messages.getString("Exception.noTimeSeriesSet") + itemKey);
            return;
        }

        PrtfLocation location = (PrtfLocation) editTable.getValueAt(0, LOCATION_INDEX);
        // The input series set is narrowed to the FEWS location of the edited row.
        TimeSeriesSet subset = inputTimeSeriesSet.newLocations(location.getFewsLocation().asList());
        TimeSeriesArrays arrays = null;
        // DEFAULT and USER_PROFILE edit the model's stored profiles. Editing DEFAULT switches the
        // cell to USER_PROFILE.
        if (value.equals(USER_PROFILE) || value.equals(DEFAULT))
        {
            arrays = mainModel.getProfiles(itemKey, subset);
            prtfTimeSeriesDialog.run(environment, new TimeSeriesSets(subset), arrays, environment.getSystemTime(), selectedColumn == RAINFALL_INDEX);
            if (value.equals(DEFAULT))
            {
                editTable.setValueAt(USER_PROFILE, 0, selectedColumn);  
            }
        }
        else
        {
            // Any other value is treated as a what-if scenario id. Its typical profile whose
            // variable equals the item key is loaded at the start time, and when several match,
            // the last one is used. After editing, the cell becomes USER_PROFILE, so the
            // scenario's profile is copied into the user profile.
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfScenarioDescriptors.get((String) value);
            if (whatIfScenarioDescriptor == null)
            {
                JOptionPane.showMessageDialog(this, messages.getString("Exception.notValidWhatIfId") + value,
                                              messages.getString("PRTFDialog.title"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
            if (whatIfScenario == null)
            {
                log.error("What if scenario no longer in database " + whatIfScenarioDescriptor.getId());
                return;
            }

            try
            {
            	WhatIfScenarioDataSet dataSet = WhatIfScenarioDataSet.createFromCastor(whatIfScenario.getCastorObject(),
            			                                                               environment.getDataStore().getConfig(), 
            			                                                               time);
            	for (int i = 0; i < dataSet.getTotalTypicalProfile(); i++)
            	{
            		String typicalProfileVariable = dataSet.getTypicalProfileVariable(i);
            		if (itemKey.equals(typicalProfileVariable))
            		{	
            			TimeSeriesArray typicalProfileDataList = dataSet.getTypicalProfileDataList(i);
            			arrays = new TimeSeriesArrays(typicalProfileDataList);
            		}
            	}
            }
            catch (ValidationException e)
            {
                log.error("Can not create float  time series from castor", e);
                return;
            }
            prtfTimeSeriesDialog.run(environment, new TimeSeriesSets(subset), arrays, System.currentTimeMillis(), selectedColumn == RAINFALL_INDEX);
            editTable.setValueAt(USER_PROFILE, 0, selectedColumn);
        }
        // Whatever the dialog returns is stored as the profile for this item key and location
        // subset.
        TimeSeriesArrays updatedTimeSeriesArrays = prtfTimeSeriesDialog.getUpdatedTimeSeriesArrays();
        mainModel.setProfiles(itemKey, subset, updatedTimeSeriesArrays);
        prtfTimeSeriesDialog.dispose();
    }

    /**
     * Opens a profile dialog for a results row, looking up its run in the current session first
     * and then in the previous session. The item key's default item for the run's workflow selects
     * the input series set.
     */
    protected void showProfile(String profileKey, Object[] values)
    {
        TaskRunDescriptor descriptor = (TaskRunDescriptor) mainModel.getCurrentTaskRuns().get(values[ID_INDEX]);
        if (descriptor == null)
        {
            descriptor = (TaskRunDescriptor) mainModel.getPreviousTaskRuns().get(values[ID_INDEX]);
        }
        if (descriptor == null)
        {
            return;
        }

        long time = System.currentTimeMillis();
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();

        PrtfConfig prtfConfig = mainModel.getPrtfConfig();
        String timeSeriesSetId = profileKey;

        PrtfParameter parameter = prtfConfig.getParameter(descriptor.getTaskDescriptor().getWorkflowId(), profileKey);
        if (parameter != null)
        {
            PrtfItem defaultItem = parameter.getDefaultItem();
            if (defaultItem != null)
            {
                timeSeriesSetId = defaultItem.getKey();
            }
        }

        TimeSeriesSet inputTimeSeriesSet = prtfConfig.getInputTimeSeriesSet(timeSeriesSetId);
        if (inputTimeSeriesSet == null)
        {
            log.warn(messages.getString("Exception.noTimeSeriesSet") + timeSeriesSetId);
            return;
        }

        PrtfLocation prtfLocation = (PrtfLocation) values[LOCATION_INDEX];
        TimeSeriesSet subset = inputTimeSeriesSet.newLocations(prtfLocation.getFewsLocation().asList());
        WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
        if (whatIfScenario == null)
        {
            log.error("What if scenario no longer in database " + whatIfScenarioDescriptor.getId());
            return;
        }

        try
        {
        	// The scenario's data set is built at the current wall-clock time. Every typical
        	// profile whose variable matches the corrected id is shown in its own dialog, one
        	// after another.
        	WhatIfScenarioDataSet dataSet = WhatIfScenarioDataSet.createFromCastor(whatIfScenario.getCastorObject(),
                    																   environment.getDataStore().getConfig(), 
                    																   time);
        	String correctedVariableName = WhatIfScenarioUtil.getCorrectedVariableId(timeSeriesSetId);
        	for (int i = 0; i < dataSet.getTotalTypicalProfile(); i++)
        	{
        		String typicalProfileVariable = dataSet.getTypicalProfileVariable(i);
        		if (correctedVariableName.equals(typicalProfileVariable))
        		{	
        			TimeSeriesArray typicalProfileDataList = dataSet.getTypicalProfileDataList(i);
	    	        PrtfTimeSeriesDialog prtfTimeSeriesDialog = new PrtfTimeSeriesDialog();
	    	        prtfTimeSeriesDialog.run(environment, new TimeSeriesSets(subset),new TimeSeriesArrays(typicalProfileDataList), time);
	    	        prtfTimeSeriesDialog.dispose();
        		}
        	}
        		
        }
        catch (ValidationException e)
        {
            log.error("Validation error while initializing PRTF from xml", e);
        }
    }
    
    /**
     * Detaches every selection listener, clears the selection, and then re-attaches the listeners.
     * This lets one table clear the other's selection without that table's handler clearing back.
     */
    private void clearSelection(DefaultListSelectionModel selectionModel)
    {
        ListSelectionListener[] listeners = (ListSelectionListener[]) selectionModel.getListeners(ListSelectionListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            ListSelectionListener listener = listeners[i];
            selectionModel.removeListSelectionListener(listener);
        }
        selectionModel.clearSelection();
        for (int i = 0; i < listeners.length; i++)
        {
            ListSelectionListener listener = listeners[i];
            selectionModel.addListSelectionListener(listener);
        }
    }

    public PrtfModel getCurrentModel()
    {
        return (PrtfModel) cmbModels.getSelectedItem();
    }

    public String getCurrentGroupId()
    {
        return mainModel.getCurrentGroupId();
    }

    public PrtfLocation getCurrentLocation()
    {
        return (PrtfLocation) cmbLocations.getSelectedItem();
    }

    /**
     * Stores the filter for later refreshes. mainModel rewrites the results rows in the live data
     * vector, the selection is reapplied, and updateUI forces a redraw.
     */
    protected void showAll(boolean selected, long showFrom)
    {
        this.showFrom = showFrom;
        this.isShowAll = selected;
        mainModel.showAll(selected, showFrom, getResultsTableValues());
        updateResultsTableSelection();
        resultsTable.updateUI();
    }

    /**
     * Returns 0 until a panel has been constructed and has built the column names.
     */
    protected static int getColumnCount()
    {
        if (columnNames == null)
        {
            return 0;
        }
        return columnNames.length;
    }

    /**
     * Writing the model cell fires editTableListener, which makes this model the default for the
     * location in row 0.
     */
    protected void tune(PrtfModel currentModel)
    {
        editTable.setValueAt(currentModel, 0, MODELS_INDEX);
    }

    /**
     * Stops the refresh timer and removes every data-store listener this panel registered. The
     * references to the dialog and model are then cleared, so the panel must not be used after
     * this call.
     */
    protected void close()
    {
        refreshTimer.stop();
        environment.getDataStore().removeListeners(this);
        parent = null;
        mainModel = null;
    }
}
