/*
 * Swing explorer plugin that lets the user pick a lookup descriptor from a lookup display
 * configuration and edit its input variables as a what-if scenario in a table. When the user
 * presses Report, the scenario is run in the background for the chosen workflow. run checks the
 * environment and calls initialize, which builds the components, reads time zero, date format and
 * configuration, and fills the combo box. Each selection in the combo box rebuilds the parallel
 * variable lists and a new WhatIfScenarioDataSet. The combo box items and lookupWorkFlowDescriptor
 * share indexes, and both the report action and the renderer depend on that.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import nl.ixvodex.fews.castor.LookupDisplayComplexType;
import nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.explorer.ExplorerLocations;
import nl.ixvodex.fews.gui.explorer.ExplorerParameter;
import nl.ixvodex.fews.gui.explorer.ExplorerParameters;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.process.NativeProcess;
import nl.ixvodex.util.process.ShowWindow;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

public class LookUpWhatIfScenarioDialog extends FewsPanel implements FewsExplorerPlugin {
    private JPanel lookupPanel = new JPanel();
    private JPanel whatIfScenarioPanel = new JPanel();
    private JToolBar toolBar;
    /**
     * Uses a multi-line tooltip because the renderer sets this combo box's tooltip text to the
     * description of the highlighted workflow.
     */
    private JComboBox lookupDescriptorComboBox = new JComboBox() {
        public JToolTip createToolTip() {
            return new MultiLineToolTip();
        }
    };
    private JTextField lookupDescription = new JTextField();
    private JButton viewTimeSeriesButton = new JButton();
    private JLabel t0Label = new JLabel();
    private JTextField t0TextField = new JTextField();
    private LookupTableBean lookupReportTableBean = null;
    private SimpleDateFormat dateFormat = null;
    private FewsEnvironment environment = null;
    private RegionConfig regionConfig = null;
    /**
     * Forecast time zero in epoch milliseconds. It is first taken from the environment and is
     * replaced only when setTimeZero parses the text field successfully.
     */
    private long timeZero = 0;
    /**
     * Holds one WorkflowDescriptor per combo box item, at the same index. getLookupDescription
     * fills both together, so item i runs workflow i.
     */
    private ArrayList lookupWorkFlowDescriptor = null;
    private LookupDisplayComplexType displayComplexType = null;
    private ExplorerParameters explorerParameters = new ExplorerParameters();
    private ExplorerLocations explorerLocations = new ExplorerLocations();
    /**
     * These lists are rebuilt on every selection. values, operators and inputTimeSeriesSetList get
     * one entry per input variable, while parameterList gets one entry per variable and location
     * pair. For example, a variable with three locations adds one entry to each of the first three
     * lists and three entries to parameterList.
     */
    private ArrayList inputTimeSeriesSetList = null;
    private ArrayList parameterList = null;
    private ArrayList values = null;
    private ArrayList operators = null;
    private ArrayList outputTimeSeriesList = null;
    private boolean showNoReport = false;
    private SystemActivityDescriptor creatorSystemActivityDescriptor = null;
    private WhatIfScenarioDataSet whatIfScenarioDataSet = null;
    private String reportDirectory = null;
    private File reportFileName = null;
    private File browser = null;
    private String description = null;
    private LookupWhatifScenarioRun lookupWhatifScenarioRun = null;
    /**
     * Joins a parameter name to a location id to form a scenario variable id, as name + "_" +
     * localized text + "_" + locationId.
     */
    private static final String VARIABLELOCATIONSEPERATOR = "_" + getLanguage().getString("LookUpWhatIfScenarioDialog.0") + "_";
    /**
     * Java runs static initializers in textual order, so this null assignment runs after the
     * separator's initializer has called getLanguage. Those messages are dropped, and the next
     * getLanguage call loads them again.
     */
    private static Messages messages = null;

    public LookUpWhatIfScenarioDialog(String title) throws HeadlessException {
        super(title);
    }

    public LookUpWhatIfScenarioDialog() {
        this(getLanguage().getString("LookUpWhatIfScenarioDialog.1"));
    }

    /**
     * Panels are added to the vertical flow in call order, so the workflow and description rows
     * appear above the T0 row. The scenario panel and toolbar are kept separately for getGUI and
     * getCommandRow.
     */
    private void jbInit() throws Exception {
        lookupPanel.setLayout(new VerticalFlowLayout());
        jbInitWorkFlowPanel();
        jbInitT0Panel();
        jbInitWhatIfScenarioPanel();
        jbInitToolBar();
    }

    private void jbInitT0Panel() {
        JPanel time0Panel = new JPanel(new BorderLayout());
        FewsDialogUtil.setLabelText(t0Label, getLanguage().getString("LookUpWhatIfScenarioDialog.2"));
        time0Panel.add(t0Label, BorderLayout.NORTH);
        time0Panel.add(t0TextField, BorderLayout.SOUTH);
        lookupPanel.add(time0Panel, null);
    }

    private void jbInitWorkFlowPanel() {
        JPanel workFlowPanel = new JPanel(new BorderLayout());
        JLabel label = FewsDialogUtil.getLabel(getLanguage().getString("LookUpWhatIfScenarioDialog.3"));
        label.setDisplayedMnemonic(getLanguage().getMnemonic("LookUpWhatIfScenarioDialog.3"));
        label.setLabelFor(lookupDescriptorComboBox);
        // A width of 1 keeps long descriptor ids from widening the panel's preferred size, while
        // the BorderLayout centre still stretches the box to the available width.
        lookupDescriptorComboBox.setPreferredSize(new Dimension(1, 20));
        lookupDescriptorComboBox.setMinimumSize(new Dimension(1, 20));
        lookupDescriptorComboBox.setRenderer(new LookupDescriptorComboBoxRenderer());
        lookupDescriptorComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // JComboBox also fires DESELECTED for the previous item, so filtering on SELECTED
                // rebuilds the scenario only once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) lookupDescriptionComboBox_actionPerformed();
            }
        });
        workFlowPanel.add(lookupDescriptorComboBox, BorderLayout.CENTER);
        workFlowPanel.add(label, BorderLayout.NORTH);
        JPanel descriptionPanel = new JPanel(new BorderLayout());
        JLabel descLabel = FewsDialogUtil.getLabel(getLanguage().getString("LookUpWhatIfScenarioDialog.description"));
        descLabel.setDisplayedMnemonic(getLanguage().getMnemonic("LookUpWhatIfScenarioDialog.description"));
        descLabel.setLabelFor(lookupDescription);
        descriptionPanel.add(lookupDescription, BorderLayout.CENTER);
        descriptionPanel.add(descLabel, BorderLayout.NORTH);
        lookupPanel.add(workFlowPanel, null);
        lookupPanel.add(descriptionPanel, null);
    }

    private void jbInitWhatIfScenarioPanel() {
        whatIfScenarioPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(getLanguage().getString("LookUpWhatIfScenarioDialog.4")));
        whatIfScenarioPanel.setLayout(new BorderLayout());
        whatIfScenarioPanel.setPreferredSize(new Dimension(600, 200));
        JPanel whatIfScenariosComboBoxPanel = new JPanel();
        whatIfScenariosComboBoxPanel.setLayout(new BorderLayout());
        JPanel whatIfScenarioDescriptorPanel = new JPanel(new BorderLayout());
        whatIfScenarioDescriptorPanel.setLayout(new BorderLayout());
        whatIfScenarioDescriptorPanel.add(whatIfScenariosComboBoxPanel, BorderLayout.CENTER);
        // The table bean exists from this point on. The selection handler checks for null so that
        // it creates no scenario before this.
        lookupReportTableBean = new LookupTableBean();
        whatIfScenarioPanel.add(whatIfScenarioDescriptorPanel, BorderLayout.NORTH);
        whatIfScenarioPanel.add(lookupReportTableBean, BorderLayout.CENTER);
    }

    private void jbInitToolBar() {
        JButton reportButton = new JButton(getLanguage().getString("Global.Report"));
        reportButton.setMnemonic(getLanguage().getMnemonic("Global.Report"));
        reportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reportButton_actionPerformed();
            }
        });

        JButton saveButton = new JButton(getLanguage().getString("Global.Save"));
        saveButton.setMnemonic(getLanguage().getMnemonic("Global.Save"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed();
            }
        });

        // Only the list is handed to the base class, and the toolbar it returns becomes the result
        // of getCommandRow.
        List buttons = new ArrayList();
        buttons.add(reportButton);
        toolBar = super.getStandardCommandRow(buttons);
        toolBar.setFloatable(false);
    }

    /**
     * Finds the display descriptor whose id matches the selected item, ignoring case, and rebuilds
     * every scenario list from it. The first match wins because of the break. A
     * ValidationException from a time-series set is wrapped in a RuntimeException.
     */
    private void lookupDescriptionComboBox_actionPerformed() {
        int selIndex = lookupDescriptorComboBox.getSelectedIndex();
        if (selIndex > -1) {
            // The items are descriptor ids, not descriptions; getLookupDescription adds
            // getDescriptorId. This local variable hides the description field.
            String description = (String) lookupDescriptorComboBox.getItemAt(selIndex);
            // Fresh collections make sure no variables from the previously selected descriptor
            // carry over into the new data set.
            explorerLocations = new ExplorerLocations();
            explorerParameters = new ExplorerParameters();
            parameterList = new ArrayList();
            values = new ArrayList();
            operators = new ArrayList();
            inputTimeSeriesSetList = new ArrayList();
            outputTimeSeriesList = new ArrayList();
            for (Enumeration enumeration = displayComplexType.enumerateLookupDisplayDescriptor(); enumeration.hasMoreElements();) {
                LookupDisplayDescriptorComplexType displayDescriptorComplexType = (LookupDisplayDescriptorComplexType) enumeration.nextElement();
                if (description.equalsIgnoreCase(displayDescriptorComplexType.getDescriptorId())) {
                    lookupDescription.setText(displayDescriptorComplexType.getDescription());
                    for (Enumeration inputDataSet = displayDescriptorComplexType.enumerateInputVariable(); inputDataSet.hasMoreElements();) {
                        VariableComplexType variableComplexType = (VariableComplexType) inputDataSet.nextElement();
                        // A variable without a time-series set adds nothing to any list, so the
                        // lists stay aligned with each other.
                        if (variableComplexType.getTimeSeriesSet() == null) {
                            continue;
                        }
                        TimeSeriesSet timeSeriesSet = null;
                        try {
                            timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(),
                                    regionConfig, DateUtils.GMT);
                        } catch (ValidationException e1) {
                            throw new RuntimeException(e1);
                        }
                        explorerParameters.add(new ExplorerParameter(timeSeriesSet.getParameter()));
                        String name = timeSeriesSet.getParameter().getName();
                        // The parameter name is corrected once on its own, and the combined
                        // name-and-location id is corrected again below.
                        name = WhatIfScenarioUtil.getCorrectedVariableId(name);
                        // Each input starts with value 0 and the operator name for code 0. The
                        // user then changes these in the table.
                        values.add(new Double(0));
                        operators.add(WhatIfScenarioUtil.getOperatorName(0));
                        inputTimeSeriesSetList.add(timeSeriesSet);
                        Locations locations = timeSeriesSet.getLocations();
                        int n = locations.size();
                        for (int i = 0; i < n; i++) {
                            Location location = locations.get(i);
                            explorerLocations.add(new ExplorerLocation(location));
                            String variable = name + VARIABLELOCATIONSEPERATOR + location.getId();
                            variable = WhatIfScenarioUtil.getCorrectedVariableId(variable);
                            parameterList.add(variable);
                        }
                    }
                    // Only one output variable is read. It is added to outputTimeSeriesList only
                    // when it has a time-series set.
                    VariableComplexType variableComplexType = displayDescriptorComplexType.getOutputVariable();
                    if (variableComplexType.getTimeSeriesSet() != null) {
                        TimeSeriesSet timeSeriesSet = null;
                        try {
                            timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(),
                                    regionConfig, DateUtils.GMT);
                        } catch (ValidationException e1) {
                            throw new RuntimeException(e1);
                        }
                        outputTimeSeriesList.add(timeSeriesSet);
                    }
                    // The report file is resolved inside reportDirectory. With a null directory,
                    // File uses the child name on its own.
                    reportFileName = new File(reportDirectory, displayDescriptorComplexType.getReportFileName());
                    this.description = displayDescriptorComplexType.getDescription();
                    // addNewScenario needs parameterList, operators, values and
                    // inputTimeSeriesSetList to be complete, so it runs last.
                    if (lookupReportTableBean != null) {
                        addNewScenario();
                    }
                    break;
                }
            }
        }
    }

    private void saveButton_actionPerformed() {
    }

    /**
     * Reads the time zero from the text field and takes the table's data set and the edited
     * description. It then starts a LookupWhatifScenarioRun for the workflow at the selected combo
     * index on a new thread. Without a data set it only shows an information message.
     */
    private void reportButton_actionPerformed() {
        if (lookupWhatifScenarioRun != null) {
            lookupWhatifScenarioRun = null;
        }
        int selIndex = lookupDescriptorComboBox.getSelectedIndex();
        if (selIndex > -1) {
            // The selected index also indexes lookupWorkFlowDescriptor, because both were filled
            // in the same loop.
            WorkflowDescriptor workflowDescriptor = (WorkflowDescriptor) lookupWorkFlowDescriptor.get(selIndex);
            if (whatIfScenarioDataSet != null) {
                // The boolean result is ignored. If the text is blank or unparseable, timeZero
                // keeps its previous value.
                setTimeZero();
                lookupReportTableBean.getUpdatedDataSet();
                whatIfScenarioDataSet.setDescription(lookupDescription.getText());
                lookupWhatifScenarioRun = new LookupWhatifScenarioRun(environment.getDataStore(),
                        workflowDescriptor, environment.getLocalTaskDispatcher(),
                        creatorSystemActivityDescriptor, EnsembleMember.MAIN, whatIfScenarioDataSet, timeZero,
                        this);
                updateButtons(true);
                Thread t = new Thread(lookupWhatifScenarioRun, getLanguage().getString("LookUpWhatIfScenarioDialog.5"));
                // Priority 4 is one below Thread.NORM_PRIORITY, so the scenario run competes less
                // with the Swing event thread.
                t.setPriority(4);
                t.start();
            }
            else {
                JOptionPane.showMessageDialog(this, getLanguage().getString("LookUpWhatIfScenarioDialog.6"),
                        "LookupWhatifScenarioDialog",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    void updateButtons(boolean isRunning) {

    }

    /**
     * Builds a data set whose id and name both come from
     * LookupWhatifScenarioRun.getWhatifScenarioName. The descriptor's description is used as the
     * data set description, or the name if that is null. The table is then cleared and filled from
     * it.
     */
    private void addNewScenario() {
        String descriptionName = LookupWhatifScenarioRun.getWhatifScenarioName();
        if (description == null) description = descriptionName;
        whatIfScenarioDataSet = new WhatIfScenarioDataSet(descriptionName, descriptionName, description,
                parameterList, operators, values, inputTimeSeriesSetList);
        // removeAll drops the table's existing child components before init builds them again for
        // the new data set.
        lookupReportTableBean.setVisible(true);
        lookupReportTableBean.removeAll();
        lookupReportTableBean.init(whatIfScenarioDataSet);
    }

    /**
     * Opens the report file. On Windows, when an existing external browser is configured, the
     * browser is started maximized with the file path as its argument. Otherwise a modal info
     * dialog shows and links the file, and viewTimeSeriesButton is enabled after the dialog
     * returns.
     */
    void showReport() {

        if (showNoReport) return;

        if (System.getProperty("os.name").startsWith("Win") && browser != null) {
            NativeProcess.exec(browser, new String[] { reportFileName.getAbsolutePath() },
                    null, null, ShowWindow.MAXIMIZE);
        }
        else {
            FewsInfoDialog dlg = new FewsInfoDialog(WindowUtils.getParentFrame(this), getLanguage().getString(
                    "Global.Report"), true);
            dlg.setInfoLabel(getLanguage().getString("Global.Report") + ": " + reportFileName.getAbsolutePath());
            dlg.setInfoURL(reportFileName);
            dlg.showDialog();
            viewTimeSeriesButton.setEnabled(true);
        }
    }

    /**
     * Returns the descriptor ids to show in the combo box and refills lookupWorkFlowDescriptor in
     * step with them. A descriptor whose workflow id is not in the region's workflow descriptors
     * is dropped from both lists. For example, A on wf1, B on a missing workflow and C on wf2 give
     * the items A and C and the workflows wf1 and wf2, so index 1 selects C and runs wf2.
     */
    private ArrayList getLookupDescription(LookupDisplayComplexType displayComplexType) {
        ArrayList list = new ArrayList();
        lookupWorkFlowDescriptor = new ArrayList();
        WorkflowDescriptors descriptors = regionConfig.getWorkflowDescriptors();
        Enumeration e = displayComplexType.enumerateLookupDisplayDescriptor();
        while (e.hasMoreElements()) {
            LookupDisplayDescriptorComplexType displayDescriptorComplexType = (LookupDisplayDescriptorComplexType) e
                    .nextElement();
            String workFlowId = displayDescriptorComplexType.getWorkflowDescriptorId();
            String description = displayDescriptorComplexType.getDescriptorId();
            if (descriptors.get(workFlowId) != null) {
                WorkflowDescriptor wDesc = descriptors.get(workFlowId);
                list.add(description);
                lookupWorkFlowDescriptor.add(wDesc);
            }
        }
        return list;
    }

    /**
     * The first addItem into the empty combo box also selects that item, which fires the item
     * listener and builds the initial scenario.
     */
    private void displayLookupDescriptions(ArrayList lookupDescriptions) {
        Iterator iterator = lookupDescriptions.iterator();
        while (iterator.hasNext()) {
            String s = (String) iterator.next();
            lookupDescriptorComboBox.addItem(s);
        }
    }

    /**
     * Returns false and leaves timeZero unchanged for blank or unparseable text. Otherwise it
     * stores the parsed time and, if it is not on the environment's equidistant time step, moves
     * it to timeStep.previousTime.
     */
    private boolean setTimeZero() {
        String t0Text = t0TextField.getText().trim();
        Date t0Date;
        // Short-circuiting means parseDate runs only for non-blank text, and the assignment inside
        // the condition makes t0Date available below.
        if (t0Text == null || t0Text.trim().equals(new String("")) || (t0Date = parseDate(t0Text)) == null) { return false; }
        timeZero = t0Date.getTime();
        TimeStep timeStep = environment.getSimpleEquidistantTimeStep();
        if (!timeStep.isValidTime(timeZero)) {
            timeZero = timeStep.previousTime(timeZero);
        }
        return true;
    }

    /**
     * Returns null instead of throwing for any parse failure, so callers test for null only.
     */
    private Date parseDate(String strDate) {
        Date date;
        try {
            date = dateFormat.parse(strDate);
        }
        catch (Exception ex) {
            date = null;
        }
        return date;
    }

    /**
     * Must run after initialize has assigned dateFormat and timeZero. It passes the date pattern
     * to the T0 label and fills the field with time zero formatted in that pattern.
     */
    private void reinitialize() {
        FewsDialogUtil.setLabelText(t0Label, " (" + dateFormat.toPattern() + ")");
        t0TextField.setText(dateFormat.format(new Date(timeZero)));
    }

    /**
     * jbInit runs first so that every component exists before the configuration fills the combo
     * box. If no display instance matches the argument, a message is shown and the dialog is not
     * opened. If there is no config file, an IllegalArgumentException is thrown.
     */
    private void initialize(FewsEnvironment environment, String lookupInstanceDescriptor) throws DataStoreException {
        try {
            jbInit();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Reads from the field that run assigned before calling this method, which refers to the
        // same environment as the parameter.
        DataStore dataStore = this.environment.getDataStore();
        timeZero = this.environment.getTimeZero();
        dateFormat = (SimpleDateFormat) this.environment.getDateFormat();
        creatorSystemActivityDescriptor = this.environment.getSystemActivityDescriptor();
        SystemConfig systemConfig = WhatIfScenarioUtil.getSystemConfiguration(dataStore);
        regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig,
                FewsGuiUtil.getDisplayDescriptor(systemConfig, LookUpWhatIfScenarioDialog.class),
                lookupInstanceDescriptor);
        if (displayInstanceDescriptor == null) {
            JOptionPane.showMessageDialog(environment.getExplorerFrame(), getLanguage().getString("LookUpWhatIfScenarioDialog.7") + lookupInstanceDescriptor);
            return;
        }
        ConfigFile configFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(
                displayInstanceDescriptor);
        if (configFile == null)
            throw new IllegalArgumentException(getLanguage().getString("LookUpWhatIfScenarioDialog.8") + lookupInstanceDescriptor);

        displayComplexType = configFile.unmarshal(LookupDisplayComplexType.class);
        reportDirectory = displayComplexType.getGeneral().getReportDirectory();
        browser = null;
        // The browser is kept only if the configured file exists, so showReport otherwise falls
        // back to the info dialog.
        if (displayComplexType.getGeneral().getExternalBrowser() != null) {
            File externalBrowser = new File(displayComplexType.getGeneral().getExternalBrowser());
            if (externalBrowser.exists()) browser = externalBrowser;
        }

        if (displayComplexType == null)
            throw new IllegalArgumentException(getLanguage().getString("LookUpWhatIfScenarioDialog.9") + lookupInstanceDescriptor);

        ArrayList lookupDescription = getLookupDescription(displayComplexType);
        displayLookupDescriptions(lookupDescription);
        reinitialize();
        // showDialog is reached only after the combo box is filled and the T0 field is formatted,
        // so the first scenario is already shown in the table.
        showDialog();
    }

    /**
     * Each call builds a new wrapper panel around the same two shared panels, with the lookup rows
     * at the top and the scenario table filling the centre.
     */
    public JComponent getGUI() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(lookupPanel, BorderLayout.NORTH);
        contentPanel.add(whatIfScenarioPanel, BorderLayout.CENTER);
        contentPanel.setPreferredSize(new Dimension(725, 380));
        return contentPanel;
    }

    public JComponent getStatusBar() {
        return null;
    }

    public ActionListener createHelpTopicListener() {
        // Opens the "Lookup Table Display" help topic from the window that contains this panel.
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 5, "Lookup Table Display");
    }

    public JToolBar getCommandRow() {
        return toolBar;
    }

    public JButton getDefaultButton() {
        return null;
    }

    /**
     * Should be called when the dialog is closed
     */
    public void dispose() {
        super.dispose();
    }

    /**
     * arguments must not be null. An empty string is passed on as a null instance descriptor id.
     * The data store, selection and system activity descriptor must all be present, or an
     * IllegalArgumentException is thrown. A DataStoreException from initialize is rethrown
     * unchecked.
     */
    public void run(FewsEnvironment environment, String arguments) {
        if (environment == null) throw new IllegalArgumentException("Argument 'environment' is null.");
        this.environment = environment;
        String lookupInstanceDescriptor = null;
        if (!arguments.equalsIgnoreCase("")) lookupInstanceDescriptor = arguments;

        if (environment.getDataStore() == null) throw new IllegalArgumentException("datastore is null");
        if (environment.getSelection() == null) throw new IllegalArgumentException("selection is null");
        if (environment.getSystemActivityDescriptor() == null)
            throw new IllegalArgumentException("systemactivitydescriptor is null");

        try {
            initialize(environment, lookupInstanceDescriptor);
        }
        catch (DataStoreException e) {
            throw new RuntimeException(e);
        }

    }

    private static void initLanguage() {
        // Loads the "messages" bundle for this class's package.
        messages = Messages.initLanguage(LookUpWhatIfScenarioDialog.class.getPackage().getName(), "messages");
    }

    /**
     * Returns the language messages.
     */
    public static Messages getLanguage() {
        // Loads the messages on first use, so static initializers and constructors can call this
        // before any instance exists.
        if (messages == null) initLanguage();
        return messages;
    }

    /**
     * Besides standard highlighting, it sets the combo box tooltip to the description of the
     * workflow at the highlighted row. It relies on items and lookupWorkFlowDescriptor sharing
     * indexes.
     */
    class LookupDescriptorComboBoxRenderer extends BasicComboBoxRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {

            setFont(list.getFont());
            setText((value == null) ? "" : value.toString());

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());

                // Swing renders the closed combo box's display area with index -1, which has no
                // matching workflow entry, so it is skipped.
                if (index >= 0) {
                    WorkflowDescriptor workflowDescriptor = (WorkflowDescriptor) lookupWorkFlowDescriptor
                            .get(index);
                    lookupDescriptorComboBox.setToolTipText(workflowDescriptor.getDescription());
                }
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            return this;
        }
    }
}
