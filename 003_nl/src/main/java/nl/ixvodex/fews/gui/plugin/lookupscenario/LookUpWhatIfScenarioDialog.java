/*
 * A Swing plugin panel that reads a lookup display configuration, lets the user pick a lookup
 * descriptor, edit the what-if inputs for it in a table, set a time zero, and start a background
 * run that produces a report. run validates the environment and calls initialize, which builds the
 * widgets, loads the configuration and fills the combo box. Choosing an item rebuilds the
 * parameter, operator, value and time series lists and a fresh WhatIfScenarioDataSet, which the
 * table bean then shows. The Report button parses T0, snaps it to the environment time step and
 * starts a LookupWhatifScenarioRun thread that is handed this panel. showReport opens the report
 * file either in a configured external browser or in an info dialog.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import nl.ixvodex.fews.castor.LookupDisplayComplexType;
import nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.process.ShowWindow;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

/**
 * The panel keeps the selection state in fields shared by the listeners; the combo box items and
 * lookupWorkFlowDescriptor are parallel lists, so item i always belongs to workflow descriptor i.
 */
public class LookUpWhatIfScenarioDialog
    extends FewsPanel
    implements FewsExplorerPlugin, ConfigFileConsumer {

    /**
     * Joins a parameter name and a location id into one variable id, as name + "_" + localized
     * word + "_" + locationId; it needs the message bundle, so getLanguage is called during class
     * initialization.
     */
    private static final String VARIABLELOCATIONSEPARATOR ="_"+getLanguage().getString("LookUpWhatIfScenarioDialog.0")+"_" ;

    /**
     * Loaded on demand by getLanguage; read it through that method rather than directly.
     */
    private static Messages MESSAGES = null;

    private final JPanel lookupPanel = new JPanel();
    private final JPanel whatIfScenarioPanel = new JPanel();
    private ConfigFile configFile=null;
    private JToolBar toolBar;
    /**
     * The tooltip shows the workflow descriptor id of the selected item, found by the same index
     * in lookupWorkFlowDescriptor, and falls back to the normal tooltip while that list is unset
     * or the index is out of range.
     */
    private final JComboBox lookupDescriptorComboBox = new JComboBox() {
        @Override
        public String getToolTipText() {
            int index = getSelectedIndex();
            if (lookupWorkFlowDescriptor == null || index < 0 || index >= lookupWorkFlowDescriptor.size()) {
                return super.getToolTipText();
            }
            return lookupWorkFlowDescriptor.get(index).getId();
        }
    };
    private final JTextField lookupDescription = new JTextField();
    private final JButton viewTimeSeriesButton = new JButton();
    private final JLabel t0Label = new JLabel();
    private final JTextField t0TextField = new JTextField();
    private LookupTableBean lookupReportTableBean=null;
    private SimpleDateFormat dateFormat = null;

    private FewsEnvironment environment=null;
    private RegionConfig regionConfig=null;
    private long systemTime=0;
    /**
     * Filled by getLookupDescription in the same order as the combo box items, so a combo index
     * can be used to look up the workflow to run.
     */
    private ArrayList<WorkflowDescriptor> lookupWorkFlowDescriptor = null;
    private LookupDisplayComplexType displayComplexType = null;
    /**
     * These lists are rebuilt on every selection; values, operators and inputTimeSeriesSetList get
     * one entry per input time series set, while parameterList gets one per location of each set.
     * For example, two input sets with three and one locations give four parameters but only two
     * values.
     */
    private ArrayList<TimeSeriesSet> inputTimeSeriesSetList = null;
    private ArrayList<String> parameterList =null ;
    private ArrayList<Double> values =null ;
    private ArrayList<String> operators =null ;
    private ArrayList<TimeSeriesSet> outputTimeSeriesList = null;
    private final boolean showNoReport = false;
    private SystemActivityDescriptor creatorSystemActivityDescriptor = null;
    private WhatIfScenarioDataSet whatIfScenarioDataSet = null;
    private String reportDirectory = null;
    /**
     * Set on each selection from reportDirectory plus the descriptor's report file name, and read
     * by showReport.
     */
    private File reportFileName = null;
    /**
     * Stays null unless the configured external browser path exists on disk.
     */
    private File browser=null;
    private String description=null;
    private LookupWhatifScenarioRun lookupWhatifScenarioRun=null;
    /**
     * Loads the message bundle on the first call and returns the cached one afterwards.
     */
    public static Messages getLanguage() {
        if (MESSAGES == null) {
               initLanguage();
        }
        return MESSAGES;
    }

    public LookUpWhatIfScenarioDialog(String title) throws HeadlessException {
        super(title);
    }

    public LookUpWhatIfScenarioDialog() {
        this(getLanguage().getString("LookUpWhatIfScenarioDialog.1"));
    }

    /**
     * Panels are added to the vertical lookupPanel in call order, so the workflow combo and
     * description sit above the T0 field; the toolbar must exist before getCommandRow is asked for
     * it.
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
        // This text is replaced by reinitialize, which shows the date pattern instead.
        FewsDialogUtil.setLabelText(t0Label,getLanguage().getString("LookUpWhatIfScenarioDialog.2"));
        time0Panel.add(t0Label,BorderLayout.NORTH);
        time0Panel.add(t0TextField,BorderLayout.SOUTH);
        lookupPanel.add(time0Panel,null);
        }

    private void jbInitWorkFlowPanel() {
        JPanel workFlowPanel = new JPanel(new BorderLayout());
        JLabel label = FewsDialogUtil.getLabel(getLanguage().getString("LookUpWhatIfScenarioDialog.3"));
        label.setDisplayedMnemonic(getLanguage().getMnemonic("LookUpWhatIfScenarioDialog.3"));
        label.setLabelFor(lookupDescriptorComboBox);
        // A preferred width of 1 keeps long descriptor ids from setting the panel's width;
        // BorderLayout.CENTER still stretches the combo to the space available.
        lookupDescriptorComboBox.setPreferredSize(new Dimension(1, 20));
        lookupDescriptorComboBox.setMinimumSize(new Dimension(1, 20));
        lookupDescriptorComboBox.setRenderer(new LookupDescriptorComboBoxRenderer());
        lookupDescriptorComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events are handled, so the DESELECTED event for the previous item
                // does not trigger a second rebuild.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    lookupDescriptionComboBox_actionPerformed();
                }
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
        lookupPanel.add(descriptionPanel,null);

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


         // Created once; each new selection clears it and initializes it again with the new data
         // set in addNewScenario.
         lookupReportTableBean = new LookupTableBean();


        whatIfScenarioPanel.add(whatIfScenarioDescriptorPanel, BorderLayout.NORTH);
        whatIfScenarioPanel.add(lookupReportTableBean, BorderLayout.CENTER);


     }




    /**
     * Builds the command row through FewsPanel.getStandardCommandRow from the button list, which
     * holds the report button.
     */
    private void jbInitToolBar() {
        JButton reportButton = new JButton(getLanguage().getString("Global.Report"));
        reportButton.setMnemonic(getLanguage().getMnemonic("Global.Report"));
        reportButton.addActionListener(e -> reportButton_actionPerformed());

        JButton saveButton = new JButton(getLanguage().getString("Global.Save"));
        saveButton.setMnemonic(getLanguage().getMnemonic("Global.Save"));
        saveButton.addActionListener(e -> saveButton_actionPerformed());

        List<JButton> buttons = new ArrayList<>();

        buttons.add(reportButton);

        toolBar = super.getStandardCommandRow(buttons);
        toolBar.setFloatable(false);


    }

    /**
     * Matches the chosen item against the descriptor ids case-insensitively and rebuilds all input
     * lists, the report file and the table for the first match; nothing changes while no item is
     * selected.
     */
    private void lookupDescriptionComboBox_actionPerformed() {
        int selIndex = lookupDescriptorComboBox.getSelectedIndex();

        if (selIndex > -1) {
            String description = (String) lookupDescriptorComboBox.getItemAt(selIndex);

            // Reading  input values from display table
            parameterList = new ArrayList<>();
            values =new ArrayList<>();
            operators =new ArrayList<>();
            inputTimeSeriesSetList = new ArrayList<>();
            outputTimeSeriesList = new ArrayList<>();

            // displayComplexType is set in initialize before the combo box is filled, so it is
            // available whenever a selection can occur.
            int m = displayComplexType.getLookupDisplayDescriptorCount();
            for (int j = 0; j < m; j++) {
                LookupDisplayDescriptorComplexType displayDescriptorComplexType =displayComplexType.getLookupDisplayDescriptor(j);
                if (description.equalsIgnoreCase(displayDescriptorComplexType.getDescriptorId())) {
                    lookupDescription.setText(displayDescriptorComplexType.getDescription());
                    int l=displayDescriptorComplexType.getInputVariableCount();

                    for (int k = 0; k < l; k++) {
                        VariableComplexType variableComplexType = displayDescriptorComplexType.getInputVariable(k);
                        if (variableComplexType.getTimeSeriesSet() !=null) {
                            TimeSeriesSet timeSeriesSet;
                            try {
                                // Time series sets are built in GMT; a ValidationException is
                                // rethrown unchecked, so it leaves the item listener and no data
                                // set is built for that selection.
                                timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT);
                            } catch (ValidationException e1) {
                                throw new RuntimeException(e1);
                            }
                            String name = timeSeriesSet.getParameter().getName();

                            name = WhatIfScenarioUtil.getCorrectedVariableId(name);
                            // Each input set starts with a value of 0.0 and the operator with
                            // index 0, kept at the same position as the set in
                            // inputTimeSeriesSetList.
                            values.add(0.0);
                            operators.add(WhatIfScenarioUtil.getOperatorName(0));
                            inputTimeSeriesSetList.add(timeSeriesSet);

                            // Locations are resolved at the environment system time, not at the T0
                            // typed in the text field.
                            Locations locations = timeSeriesSet.getLocations(environment.getSystemTime());


                            int n = locations.size();
                            for (int i = 0; i < n; i++) {
                                Location location = (Location) locations.get(i);
                                // For a corrected parameter name H and location L1 the variable
                                // becomes H + separator + L1, then passed through
                                // getCorrectedVariableId again because the location id and
                                // separator are new text.
                                String variable = name + VARIABLELOCATIONSEPARATOR + location.getId();
                                variable = WhatIfScenarioUtil.getCorrectedVariableId(variable);
                                parameterList.add(variable);
                            }


                        }
                    }

                     // A descriptor has a single output variable; it is added to
                     // outputTimeSeriesList only when it refers to a time series set.
                     VariableComplexType variableComplexType = displayDescriptorComplexType.getOutputVariable();

                        if (variableComplexType.getTimeSeriesSet() !=null) {
                            TimeSeriesSet timeSeriesSet;
                                    try {
                                    timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT);
                                } catch (ValidationException e1) {
                                    throw new RuntimeException(e1);
                                }


                            outputTimeSeriesList.add(timeSeriesSet);

                        }

                    // If the configuration gives no report directory, reportDirectory is null and
                    // java.io.File treats the report file name as a path on its own.
                    reportFileName = new File(reportDirectory, displayDescriptorComplexType.getReportFileName());
                    this.description =displayDescriptorComplexType.getDescription();

                    // The table bean is created in jbInit, which runs before the combo box can be
                    // filled.
                    if (lookupReportTableBean !=null) {
                       addNewScenario();

                    }


                    // Stops at the first match, so with duplicate descriptor ids only the first
                    // one is used.
                    break;

                }
            }

        }
    }


    private void saveButton_actionPerformed() {

    }

    /**
     * Drops the reference to any previous run before starting a new one. A run starts only when an
     * item is selected and a data set was built for it; otherwise an information message is shown.
     */
    private void reportButton_actionPerformed() {

        if (lookupWhatifScenarioRun!=null) {

            lookupWhatifScenarioRun = null;

        }

        int selIndex = lookupDescriptorComboBox.getSelectedIndex();

        if (selIndex > -1) {

            // Uses the parallel lookupWorkFlowDescriptor list, so the combo index selects the
            // matching workflow.
            WorkflowDescriptor workflowDescriptor= lookupWorkFlowDescriptor.get(selIndex);

            if (whatIfScenarioDataSet != null) {


                // The boolean result is not checked: an empty or unparseable T0 leaves systemTime
                // at its previous value, which the run then uses.
                setTimeZero();
                lookupReportTableBean.getUpdatedDataSet();
                // The description typed by the user overrides the one from the configuration
                // before the data set is handed to the run.
                whatIfScenarioDataSet.setDescription(lookupDescription.getText());

                lookupWhatifScenarioRun =
                        new LookupWhatifScenarioRun(
                                environment.getDataStore(),
                                workflowDescriptor,
                                environment.getLocalTaskDispatcher(),
                                creatorSystemActivityDescriptor,
                                EnsembleMember.MAIN,
                                whatIfScenarioDataSet, systemTime,
                                this);

                updateButtons(true);
                // The run executes on its own thread, one step below normal priority, with a name
                // built from a leading underscore and a localized text.
                Thread thread =
                        new Thread(lookupWhatifScenarioRun,
                                '_'+getLanguage().getString("LookUpWhatIfScenarioDialog.5"));
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                thread.start();




            } else {

                JOptionPane.showMessageDialog(this,getLanguage().getString("LookUpWhatIfScenarioDialog.6"),
                                              "LookupWhatifScenarioDialog",JOptionPane.INFORMATION_MESSAGE);

            }

        }

    }


    void updateButtons(boolean b) {

    }


    /**
     * Builds a new data set named after LookupWhatifScenarioRun.getWhatifScenarioName, passing
     * that name twice, with the lists collected by the selection handler, and reloads the table
     * with it.
     */
    private void addNewScenario() {

        String name = LookupWhatifScenarioRun.getWhatifScenarioName();

        // The description field holds the descriptor's description, so this fallback applies when
        // the configuration gives none.
        if (description ==null) {
            description =name;
        }

        whatIfScenarioDataSet =
                new WhatIfScenarioDataSet(name, name, description, parameterList, operators, values, inputTimeSeriesSetList, Properties.NONE);

        lookupReportTableBean.setVisible(true);
        // Removes the previous scenario's components before init adds the ones for the new data
        // set.
        lookupReportTableBean.removeAll();

        lookupReportTableBean.init(whatIfScenarioDataSet);


    }

     /**
      * Opens the report in the configured browser, maximized, when the os.name property starts
      * with Win and a browser was found; any other case shows a modal info dialog linking the
      * report file. An IOException from starting the browser is rethrown unchecked.
      */
     void showReport() {
         if (System.getProperty("os.name").startsWith("Win") && browser != null){

             String[] args = new String[1];
             args[0] =reportFileName.getAbsolutePath();

             try {
                 SystemUtils.exec(browser, args, null, null, ShowWindow.MAXIMIZE);
             } catch (IOException e) {
                 throw new RuntimeException(e);
             }
         }
         else   {
          FewsInfoDialog dlg = new FewsInfoDialog(WindowUtils.getParentFrame(this),getLanguage().getString("Global.Report"),true);
          dlg.setInfoLabel(getLanguage().getString("Global.Report")+": "+reportFileName.getAbsolutePath());
          dlg.setInfoURL(reportFileName);
         dlg.showDialog();

         // The view button is enabled only in the dialog branch.
         viewTimeSeriesButton.setEnabled(true);
         }
    }


    /**
     * Resets lookupWorkFlowDescriptor and returns the descriptor ids whose workflow id exists in
     * the region configuration; descriptors without a known workflow are skipped in both lists at
     * once, keeping them parallel.
     */
    private ArrayList<String> getLookupDescription(LookupDisplayComplexType displayComplexType) {
        ArrayList<String> list = new ArrayList<>();
        lookupWorkFlowDescriptor =new ArrayList<>();

        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();

        Enumeration enumeration = displayComplexType.enumerateLookupDisplayDescriptor();
        while (enumeration.hasMoreElements()) {
            LookupDisplayDescriptorComplexType displayDescriptorComplexType = (LookupDisplayDescriptorComplexType) enumeration.nextElement();
            String workFlowId =  displayDescriptorComplexType.getWorkflowDescriptorId();
            String description =  displayDescriptorComplexType.getDescriptorId();

            if (workflowDescriptors.get(workFlowId) !=null) {
                WorkflowDescriptor wDesc = workflowDescriptors.get(workFlowId);
                list.add(description);
                lookupWorkFlowDescriptor.add(wDesc);
            }
        }
        return list;
    }

    /**
     * Adding the first item to an empty JComboBox selects it and fires a SELECTED event, so the
     * first descriptor's scenario is built while the list is being filled.
     */
    private void displayLookupDescriptions(ArrayList<String> lookupDescriptions) {
        Iterator<String> iterator = lookupDescriptions.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            lookupDescriptorComboBox.addItem(s);
        }
    }


    /**
     * Returns false for empty or unparseable text without touching systemTime; otherwise
     * systemTime takes the parsed time, replaced by timeStep.previousTime when it is not a valid
     * time of the environment's equidistant time step.
     */
    private boolean setTimeZero() {

        String t0Text = t0TextField.getText().trim();
        if (t0Text == null || t0Text.trim().isEmpty()) {
            return false;
        }
        Date t0Date = parseDate(t0Text);

        if (t0Date == null) {
           return false;
        }


        systemTime = t0Date.getTime();


        TimeStep timeStep = environment.getSimpleEquidistantTimeStep();

        if (!timeStep.isValidTime(systemTime)) {
            systemTime=timeStep.previousTime(systemTime);
        }

         return true;
    }


    /**
     * Any exception from parsing is mapped to null; DateFormat.parse(String) may stop before the
     * end of the text, so trailing characters after a valid date do not cause a failure.
     */
    private Date parseDate(String strDate) {
        Date date;
        try {
            date = dateFormat.parse(strDate);
        } catch (Exception ex) {
            date = null;
        }
        return date;
    }

    /**
     * Needs dateFormat, so it can only run after initialize has read it from the environment; it
     * shows the pattern in the label and the current systemTime in the field.
     */
    private void reinitialize() {

        FewsDialogUtil.setLabelText(t0Label," " +
                             '('+ dateFormat.toPattern()+')');

        t0TextField.setText(dateFormat.format(new Date(systemTime)));
    }



    /**
     * Requires run to have set this.environment first. The order matters: reportDirectory and
     * browser are set before the combo box is filled, because the first added item triggers the
     * selection handler, which builds the report file from reportDirectory.
     */
    private void initialize(FewsEnvironment environment,String obsoleteConfigFilePluginArgument) throws Exception {


        try {
            jbInit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        DataStore dataStore = this.environment.getDataStore();
        systemTime = this.environment.getSystemTime();
        dateFormat = this.environment.getDateFormat();
        creatorSystemActivityDescriptor = this.environment.getSystemActivityDescriptor();
        regionConfig = dataStore.getConfig().getDefaultRegionConfig();

        // A config file injected through setConfigFile takes precedence over the one resolved from
        // the plugin argument.
        if( configFile==null)
          configFile=FewsGuiUtil.getObsoleteDisplayConfigFile(environment, obsoleteConfigFilePluginArgument, this.getClass());

        displayComplexType = configFile.unmarshal(LookupDisplayComplexType.class);

        // A configuration that does not unmarshal to a lookup display fails with the plugin
        // argument appended to the message.
        if (displayComplexType==null) {
           throw new IllegalArgumentException(getLanguage().getString("LookUpWhatIfScenarioDialog.9") +obsoleteConfigFilePluginArgument);
        }

        reportDirectory =displayComplexType.getGeneral().getReportDirectory();

        // Reset before each initialization so a browser found earlier is not kept when the new
        // configuration lacks one.
        browser=null;

        if(displayComplexType.getGeneral().getExternalBrowser() !=null){
            File externalBrowser = new File(displayComplexType.getGeneral().getExternalBrowser());
            if (externalBrowser.exists()) {
               browser=externalBrowser;
            }
        }

        ArrayList<String> lookupDescription = getLookupDescription(displayComplexType);
        displayLookupDescriptions(lookupDescription);
        reinitialize();
        showDialog();

    }

    /**
     * The lookup controls sit at the top and the scenario table fills the remaining space.
     */
    @Override
    public JComponent getGUI() {
        JPanel contentPanel = new JPanel(new BorderLayout());

        contentPanel.add(lookupPanel, BorderLayout.NORTH);
        contentPanel.add(whatIfScenarioPanel, BorderLayout.CENTER);

        contentPanel.setPreferredSize(new Dimension(725, 380));


        return contentPanel;
    }

    @Override
    public JComponent getStatusBar() {
        return null;
    }

    @Override
    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 5, "Lookup Table Display");
    }

    @Override
    public JToolBar getCommandRow() {
        return toolBar;
    }

    @Override
    public JButton getDefaultButton() {
        return null;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Checks that the environment and its data store, selection and system activity descriptor are
     * present before initializing; the environment field is assigned before the remaining checks
     * run.
     */
    @Override
    public void run(FewsEnvironment environment, String obsoleteConfigFilePluginArgument) throws Exception {

        if (environment == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }

        this.environment = environment;

        if (environment.getDataStore() == null) {
            throw new IllegalArgumentException("datastore is null");
        }

        if (environment.getSelection() == null) {
            throw new IllegalArgumentException("selection is null");
        }

        if (environment.getSystemActivityDescriptor() == null) {
            throw new IllegalArgumentException("systemactivitydescriptor is null");
        }

        initialize(environment,obsoleteConfigFilePluginArgument);

    }

    /**
     * Loads the messages bundle for this class's package.
     */
    private static void initLanguage() {
        MESSAGES = Messages.initLanguage(LookUpWhatIfScenarioDialog.class.getPackage().getName(), "messages");
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
      this.configFile=configFile;

    }

    /**
     * Gives each combo entry the id of its workflow descriptor as tooltip, using the same
     * parallel-list lookup as the combo box itself.
     */
    private class LookupDescriptorComboBoxRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // index -1 is used for the closed combo box showing the current selection
            int descriptorIndex = index == -1 ? lookupDescriptorComboBox.getSelectedIndex() : index;
            if (lookupWorkFlowDescriptor != null && descriptorIndex > -1 && descriptorIndex < lookupWorkFlowDescriptor.size()) {
                setToolTipText(lookupWorkFlowDescriptor.get(descriptorIndex).getId());
            }
            return component;
        }
    }
}
