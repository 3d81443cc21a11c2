/*
 * Builds the explorer plugin's Swing panel: a PrtfMainPanel backed by a PrtfMainModel, with a
 * command row below it whose buttons mostly forward to that panel. The explorer may call
 * setConfigFile first and then must call run, which loads the config (falling back to the plugin
 * argument), creates the model and panel, and marks the plugin alive. The main panel calls back
 * into editEnabled, approveEnabled, showTuneDialog and showSchedulingOptionsDialog, so buttons are
 * enabled and dialogs opened from both sides. dispose closes the main panel and drops the model,
 * after which isAlive reports false.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.systemmonitor.LogBrowserPanel;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Acts at once as the plugin body, its title source and the receiver of the config file; the panel
 * itself is the component the explorer shows.
 */
public class PrtfDialog extends JPanel implements FewsExplorerPlugin, TitleProvider, ConfigFileConsumer {
    private static final Logger log = Logger.getLogger(PrtfDialog.class);

    private ConfigFile configFile = null;

    protected FewsEnvironment environment;
    /**
     * 15 * 60 * 1000 ms is a 15-minute step; being static, it is shared by every instance and used
     * by the "show from" date field.
     */
    public static TimeStep timeStep = SimpleEquidistantTimeStep.getInstance(15 * 60 * 1000);

    /**
     * Only stored and returned through the protected accessors below; nothing else in this class
     * reads it.
     */
    private long cursorTime;
    private static Messages messages = PrtfMessages.getLanguage();
    private PrtfMainPanel mainTab;
    private PrtfMainModel mainModel;
    private JToggleButton cmdShowAll;
    private JButton cmdRun;
    private JButton cmdApprove;
    private JButton cmdEdit;
    private JButton cmdRemove;
    private DateField dateField;
    /**
     * Set only after run finishes without an exception and cleared by dispose, so a failed
     * initialization leaves the plugin reported as not alive.
     */
    private boolean alive;
    /**
     * Resolved once, when the instance is created, and returned unchanged by getTitle.
     */
    private String title = messages.getString("PRTFDialog.title");

    /**
     * The FewsExplorer calls this method to run the dialog and perform
     * its initialization. The argument parameter supplies the obsolete
     * configFile plugin argument, which is only used when no config file
     * was set through the ConfigFileConsumer interface.
     */
    @Override
    public void run(final FewsEnvironment environment, final String arguments) throws Exception {
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");

        // The main window's current cursor is saved so the finally block can restore it even when
        // initializeGui throws.
        final Window topWindow = App.getMainWindow();
        Cursor cursor = topWindow.getCursor();
        topWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        this.environment = environment;

        // GUI
        try {
            initializeGui(arguments);
        } finally {
            topWindow.setCursor(cursor);
        }
        // Capping the maximum at the preferred size stops layouts from stretching the panel past
        // the screen-derived size set in initializeGui.
        setMaximumSize(getPreferredSize());
        alive = true;
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void toFront() {
        // Bringing the display forward amounts to making this panel visible again.
        setVisible(true);
    }

    private void initializeGui(final String obsoleteConfigFilePluginArgument) throws Exception {
        setLayout(new BorderLayout());
        JPanel contentPanel = new JPanel();
        add(contentPanel, BorderLayout.CENTER);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Sized from the screen: on a 1920x1080 screen the content is 1890x960, leaving room for
        // window decorations and the command row.
        contentPanel.setPreferredSize(new Dimension((int) screenSize.getWidth() - 30, (int) screenSize.getHeight() - 120));
        contentPanel.setLayout(new BorderLayout());

        // A config file passed to setConfigFile before run takes precedence; the plugin argument
        // is consulted only when none was set.
        if (configFile == null) {
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, obsoleteConfigFilePluginArgument, this.getClass());
        }
        // The model has to exist before initializeTab, because the main panel is constructed with
        // it.
        mainModel = new PrtfMainModel(environment, configFile);

        mainTab = (PrtfMainPanel) initializeTab("mainTab");
        contentPanel.add(mainTab, BorderLayout.CENTER);
        contentPanel.add(initializeButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * There is a single tab; the name is only applied as the component name.
     */
    private JComponent initializeTab(final String tabName) {
        PrtfMainPanel mainPanel = new PrtfMainPanel(this, mainModel);
        mainPanel.setName(tabName);
        return mainPanel;
    }

    private Component initializeButtonPanel() {
        // The order of additions fixes the order in the standard command row, with close placed
        // before help at the end.
        List buttons = new ArrayList();

        // The date field snaps its times to the shared 15-minute step.
        this.dateField = new DateField(environment.getDateFormat(), timeStep);
        // show from one day before the system time
        dateField.setTime(environment.getSystemTime() - 86400000L);

        final JLabel lblShow = new JLabel(messages.getString("PrtfDialog.showfrom"));
        lblShow.setDisplayedMnemonic(messages.getMnemonic("PrtfDialog.showfrom"));
        lblShow.setLabelFor(dateField);
        JPanel pnlShow = new JPanel(new FlowLayout());
        pnlShow.add(lblShow);
        pnlShow.add(dateField);
        buttons.add(pnlShow);

        this.cmdShowAll = new JToggleButton(messages.getString("PrtfDialog.showall"));
        cmdShowAll.setMnemonic(messages.getMnemonic("PrtfDialog.showall"));
        // Show-all starts off, so remove starts disabled to match the toggle;
        // showAll_actionPerformed keeps the two in step.
        cmdShowAll.setSelected(false);
        cmdShowAll.addActionListener(e -> showAll_actionPerformed());
        buttons.add(cmdShowAll);

        this.cmdRemove = new JButton(messages.getString("PrtfDialog.remove"));
        cmdRemove.setMnemonic(messages.getMnemonic("PrtfDialog.remove"));
        cmdRemove.setEnabled(false);
        cmdRemove.addActionListener(e -> remove_actionPerformed());
        buttons.add(cmdRemove);

        final JButton cmdTune = new JButton(messages.getString("PrtfDialog.tune"));
        cmdTune.setMnemonic(messages.getMnemonic("PrtfDialog.tune"));
        cmdTune.addActionListener(e -> tune_actionPerformed());
        buttons.add(cmdTune);

        this.cmdEdit = new JButton(messages.getString("PrtfDialog.edit"));
        cmdEdit.setMnemonic(messages.getMnemonic("PrtfDialog.edit"));
        // Edit and approve stay disabled until the main panel enables them through editEnabled and
        // approveEnabled.
        cmdEdit.setEnabled(false);
        cmdEdit.addActionListener(e -> edit_actionPerformed());
        buttons.add(cmdEdit);

        this.cmdRun = new JButton(messages.getString("PrtfDialog.run"));
        cmdRun.setMnemonic(messages.getMnemonic("PrtfDialog.run"));
        cmdRun.addActionListener(e -> run_actionPerformed());
        buttons.add(cmdRun);

        this.cmdApprove = new JButton(messages.getString("PrtfDialog.approve"));
        cmdApprove.setMnemonic(messages.getMnemonic("PrtfDialog.approve"));
        cmdApprove.setEnabled(false);
        cmdApprove.addActionListener(e -> approve_actionPerformed());
        buttons.add(cmdApprove);

        JButton help = getHelpButton();
        JButton close = getCloseButton();
        buttons.add(close);
        buttons.add(help);

        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    private void remove_actionPerformed() {
        mainTab.removeSelectedRecords();
    }

    private void showAll_actionPerformed() {
        // Remove is available only while all records are shown; the date field's time is passed
        // along as the start of the shown range.
        this.cmdRemove.setEnabled(cmdShowAll.isSelected());
        this.mainTab.showAll(cmdShowAll.isSelected(), dateField.getTime());
    }

    private void edit_actionPerformed() {
        mainTab.editProfile();
    }

    private void tune_actionPerformed() {
        // The tune panel gets this model object, editable, and afterwards mainTab.tune is handed
        // the same object.
        PrtfModel currentModel = mainTab.getCurrentModel();
        showTuneDialog(currentModel, true);
        mainTab.tune(currentModel);
    }

    /**
     * Dispose the dialog and all resources it possesses.
     */
    @Override
    public void dispose() {
        // Child components are removed first, then the main panel is closed and both references
        // are dropped so the display holds no resources.
        removeAll();
        if (mainTab != null) {
            mainTab.close();
            mainTab = null;
        }
        mainModel = null;
        alive = false;
    }

    private ActionListener createHelpTopicListener() {
        // The same help window, topic number and topic name are used by the tune and scheduling
        // dialogs' help handlers.
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 23, "PRTF Display");
    }

    /**
     * The name is ignored; the single main panel is always returned.
     */
    protected Component getTab(String tabName) {
        return mainTab;
    }

    protected void setCursorTime(long time) {
        this.cursorTime = time;
    }

    protected long getCursorTime() {
        return cursorTime;
    }

    private void run_actionPerformed() {
        mainTab.run();
    }

    private void approve_actionPerformed() {
        // Scheduling starts from the model's time zero and its current approve workflow.
        showSchedulingOptionsDialog(mainModel.getTimeZero(), mainModel.getCurrentApproveWorkflowDescriptor());
    }

    public void showTuneDialog(PrtfModel model, boolean isEditable) {
        PrtfConfig config = mainModel.getPrtfConfig();
        // The region id comes from the first item key of the "region" parameter; without that
        // parameter the tune panel receives null.
        PrtfParameter parameter = config.getParameter(null, "region");
        String regiondId = null;
        if (parameter != null) {
            String[] keys = parameter.getItemKeys();
            regiondId = keys[0];
        }

        final ModelTunePanel comp = new ModelTunePanel(this, regiondId, config.getDisplayOptions());
        comp.initialize(model);
        comp.setEditable(isEditable);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Slightly larger than the main content: screen width minus 20 and height minus 150.
        comp.setPreferredSize(new Dimension((int) screenSize.getWidth() - 20, (int) screenSize.getHeight() - 150));

        final FewsDialog tuneDialog = new FewsDialog(this, comp) {
            // OK and Apply both apply the panel's changes; Cancel leaves undoing to the panel's
            // own cancel.
            public void performOk() {
                comp.applyChanges();
            }

            public void performCancel() {
                comp.cancel();
            }

            public void performApply() {
                comp.applyChanges();
            }

            public void performHelp() {
                FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 23,
                        "PRTF Display").actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
            }

        };
        // Kept above the explorer window while it is open.
        tuneDialog.setAlwaysOnTop(true);
        tuneDialog.showStandardDialog();
    }

    public void showSchedulingOptionsDialog(long timeZero, final WorkflowDescriptor validationDescriptor) {

        final FewsDialog optionsDialog = new FewsDialog(this) {
            // Created as part of constructing the anonymous dialog, so the panel is built before
            // any of the perform methods can run.
            private PrtfSchedulingOptionsPanel schedulePanel = new PrtfSchedulingOptionsPanel(this,
                    getShell(), environment, timeZero, validationDescriptor);

            public void performOk() {
                // Passes 2 to synchDisplay when "display on completion" is ticked and 1 otherwise,
                // together with the queued time, auto-approve flag and the three synch times.
                mainTab.synchDisplay(
                        schedulePanel.getInitialQueuedTime(),
                        schedulePanel.isDisplayOnCompletion() ? 2 : 1,
                        schedulePanel.isAutoApprove(),
                        schedulePanel.getSynchWarmUpTime(),
                        schedulePanel.getSynchRunTime(),
                        schedulePanel.getSynchReportTime());
            }

            public void performCancel() {
                // nothing to do on cancel
            }

            public void performHelp() {
                FewsGuiUtil.createHelpTopicListener(this, 23,
                        "PRTF Display").actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
            }
        };

        // A fixed 280x350 size, unlike the screen-derived size of the tune dialog.
        optionsDialog.setPreferredSize(new Dimension(280, 350));
        optionsDialog.setTitle(messages.getString("PrtfSynchPanel.Title"));
        optionsDialog.setAlwaysOnTop(true);
        optionsDialog.showDialog(false, true);
    }

    public void editEnabled(boolean enable) {
        cmdEdit.setEnabled(enable);
    }

    public void approveEnabled(boolean enable) {
        cmdApprove.setEnabled(enable);
    }

    public FewsEnvironment getEnvironment() {
        return environment;
    }

    public static void showLogBrowser(JFrame parent, FewsEnvironment environment, TaskRunDescriptor taskRunDescriptor) {
        // The third argument makes the dialog modal, so setVisible below blocks until the user
        // closes it.
        JDialog logDialog = new JDialog(parent, messages
                .getString("PrtfMainPanel.LogBrowser"), true);
        logDialog.setSize(900, 500);
        Container contentPane = logDialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        LogBrowserPanel logPanel = new LogBrowserPanel(logDialog);
        try {
            contentPane.add(logPanel, BorderLayout.CENTER);
            logPanel.initialize(environment);
            logPanel.showPrtfTaskRunDescriptorLogs(taskRunDescriptor);

            logDialog.setVisible(true);
        } finally {
            // Runs whether initialization succeeded or threw, so the log panel is always closed
            // and the dialog disposed.
            logPanel.close();
            logDialog.dispose();
        }
    }

    public JButton getCloseButton() {
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // cancel an active FewsDialog, otherwise dispose this display
                Window focusedWindow = FocusManager.getCurrentManager().getActiveWindow();

                if (focusedWindow instanceof FewsDialog) {
                    ((FewsDialog) focusedWindow).cancel();
                } else {
                    dispose();
                }
            }
        };
        // The listener is bound to this panel's root pane, which FewsDialogUtil uses when building
        // the close button.
        return FewsDialogUtil.createCloseButton(this.getRootPane(), actionListener);
    }

    public JButton getHelpButton() {
        return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setConfigFile(final ConfigFile configFile) {
        // Only read by initializeGui, so a file set after run has no effect on the model already
        // built.
        this.configFile = configFile;
    }

}
