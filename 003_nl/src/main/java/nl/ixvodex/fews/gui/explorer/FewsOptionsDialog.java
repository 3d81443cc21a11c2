/*
 * Edits an ExplorerOptions object in a modal dialog with four tabs: map check boxes, status bar
 * check boxes, current system time, and color scheme with display scale. The seven-argument
 * constructor chains to the three-argument one, which builds the widgets through jbInit, and then
 * fills each tab from the options. OK and Apply both copy the tab state back through optionsStore,
 * which saves the options and user settings. Apply also asks the GUI environment to activate the
 * options and notifies the registered apply listeners. A changed color scheme selection or scale
 * closes the dialog and exits the environment with a restart choice.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.FewsColorScheme;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.TimeStep;

public class FewsOptionsDialog extends JDisposableDialog {
    JPanel contentPanel = new JPanel();
    JTabbedPane tabbedPane = new JTabbedPane();
    BorderLayout borderLayout1 = new BorderLayout();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    JButton jButton3 = new JButton();
    private JToolBar toolBar;
    FewsOptionCheckPanel mapCheckPanel;
    FewsOptionCheckPanel statusBarCheckPanel;
    FewsOptionTimePanel timePanel;
    FewsOptionColorSchemePanel displayOptionsPanel;

    private int numberOfCheckBoxesMapPanel = 3;
    private int numberOfCheckBoxesStatusBarPanel = 9;
    /**
     * Both check panels are built with this many slots (9). The map panel fills slots 0 to 2 and
     * hides slots 3 to 8. The status bar fills all nine, so its hiding loop runs zero times.
     */
    private int maxNumberOfCheckBoxes = numberOfCheckBoxesStatusBarPanel;

    private FewsExplorerEnvironment environment = null;
    private FewsExplorerGuiEnvironment explorerGuiEnvironment = null;
    private TimeStep timeStep;
    private FastDateFormat dateFormat;
    private ExplorerOptions expOptions;
    /**
     * Value read when the dialog opens, clamped to 100..200; optionsStore compares the panel's
     * value against it to detect a change.
     */
    private int displayScalePercentage = 100;

    /**
     * Called in registration order on every Apply press, whether or not storing succeeded.
     */
    private ArrayList<ActionListener> applyListeners = new ArrayList<>();

    /**
     * Builds and lays out the empty widgets only; the tabs get their contents only through the
     * seven-argument constructor.
     */
    public FewsOptionsDialog(JFrame frame, String title, boolean modal) {
        super(frame, title, modal);
        jbInit();
        pack();
    }

    public JComponent getGUI() {
        return contentPanel;
    }

    public static JComponent getStatusBar() {
        return null;
    }

    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(this, 1, "FEWS Explorer");
    }

    public JToolBar getCommandRow() {
        return toolBar;
    }

    public static JButton getDefaultButton() {
        return null;
    }

    /**
     * The fields must be assigned before the jbInit* calls, because those read timeStep,
     * dateFormat, expOptions and environment. env is not checked here, but jbInitTimePanel
     * dereferences it, so it must be non-null too.
     */
    public FewsOptionsDialog(JFrame frame, TimeStep timeStep, FastDateFormat dateFormat, FewsExplorerEnvironment env, FewsExplorerGuiEnvironment explorerGuiEnvironment, ExplorerOptions expOptions, String[] colorSchemeIds) {
        this(frame, "", false);
        Arguments.require.notNull(timeStep).notNull(dateFormat).notNull(expOptions);
        setModal(true);
        this.environment = env;
        this.explorerGuiEnvironment = explorerGuiEnvironment;
        this.timeStep = timeStep;
        this.dateFormat = dateFormat;
        this.expOptions = expOptions;

        // maxNumberOfCheckBoxes is passed to both panels, so each array has nine entries even
        // where fewer are used.
        jbInitMapCheckPanel(maxNumberOfCheckBoxes);
        jbInitStatusBarCheckPanel(maxNumberOfCheckBoxes);
        jbInitTimePanel();
        jbInitDisplayOptionsPanel(colorSchemeIds);

        // Centering needs an owner, so a dialog without a frame keeps its default position.
        if (frame != null) WindowUtils.centerToOwner(this);
    }

    /**
     * Creates the buttons, the four tabs and the command row without touching any options; the
     * per-tab values are filled in later.
     */
    void jbInit() {
        this.setTitle(MnemonicUtils.removeMnemonic(Messages.get("Global.ExplorerOptions")));
        contentPanel.setLayout(borderLayout1);

        // The Buttons
        MnemonicUtils.setTextAndMnemonic(jButton1, Messages.get("Global.OK"));
        jButton1.setBounds(new Rectangle(60, 10, 90, 23));

        MnemonicUtils.setTextAndMnemonic(jButton2, Messages.get("Global.Cancel"));
        jButton2.setBounds(new Rectangle(160, 10, 90, 23));

        MnemonicUtils.setTextAndMnemonic(jButton3, Messages.get("Global.Apply"));
        jButton3.setBounds(new Rectangle(260, 10, 90, 23));

        // The Button listeners
        jButton1.addActionListener(new ActionListenerDecorator(this::okButtonActionPerformed));
        jButton2.addActionListener(new ActionListenerDecorator(this::cancelButtonActionPerformed));
        jButton3.addActionListener(new ActionListenerDecorator(this::applyButtonActionPerformed));

        contentPanel.setMinimumSize(new Dimension(420, 400));
        contentPanel.setPreferredSize(new Dimension(420, 400));
        contentPanel.add(tabbedPane, BorderLayout.CENTER);

        //create panels
        mapCheckPanel = new FewsOptionCheckPanel();
        statusBarCheckPanel = new FewsOptionCheckPanel();
        timePanel = new FewsOptionTimePanel();
        displayOptionsPanel = new FewsOptionColorSchemePanel();

        // add panels to tabbed pane
        MnemonicUtils.addTab(tabbedPane, mapCheckPanel, Messages.get("Global.Map"));
        MnemonicUtils.addTab(tabbedPane, statusBarCheckPanel, Messages.get("Global.StatusBar"));
        MnemonicUtils.addTab(tabbedPane, timePanel, Messages.get("Global.CurrentSystemTime"));
        MnemonicUtils.addTab(tabbedPane, displayOptionsPanel, Messages.get("FewsOptionsDialog.TabDisplayOptions"));
        // Index 1 opens the dialog on the status bar tab rather than the map tab.
        tabbedPane.setSelectedIndex(1);

        ArrayList<JButton> list = new ArrayList<>();
        list.add(jButton1);
        list.add(jButton2);
        list.add(jButton3);
        // Goes through the static getCommandRow(List), not the instance getter, which would only
        // return the still-null field.
        toolBar = getCommandRow(list);
        toolBar.setBorder(new EmptyBorder(9, 9, 5, 9));
        toolBar.setFloatable(false);

        // OK becomes the root pane default, so Enter triggers okButtonActionPerformed.
        getRootPane().setDefaultButton(jButton1);
    }

    /**
     * The frame title ends with the date pattern to show the expected input format. When the
     * environment adjusts the system time automatically the field is disabled, but optionsStore
     * still reads it back.
     */
    private void jbInitTimePanel() {
        timePanel.initialize(timeStep, dateFormat);
        timePanel.setFrameTitle(Messages.get("FewsOptionsDialog.0") + dateFormat.toPattern());
        timePanel.setFieldTime(expOptions.getCurrentSystemTime());

        if (environment.isAdjustSystemTimeAutomatically()) {
            timePanel.setFieldEnabled(false);
        }
    }

    private void jbInitDisplayOptionsPanel(String[] colorSchemeIds) {
        // Falls back to the platform scaling when no user setting exists. The value is then
        // clamped, so 250 becomes 200 and 90 becomes 100.
        displayScalePercentage = UserSettings.getInt("Explorer", "DisplayScalePercentage", SwingUtils.getDisplayScalingPercentage());
        if (displayScalePercentage < 100) displayScalePercentage = 100;
        if (displayScalePercentage > 200) displayScalePercentage = 200;

        displayOptionsPanel.initialize(colorSchemeIds, FewsColorScheme.getAppliedColorSchemeId(), displayScalePercentage);
    }

    private void jbInitMapCheckPanel(int maxNumberOfCheckBoxesMapPanel) {
        mapCheckPanel.setFrameTitle(Messages.get("FewsOptionsDialog.1"));
        mapCheckPanel.setVerticalScrollBarVisible(false);
        // Entries 3 and up stay null; the loop below hides those slots.
        String[] addCheckBoxTags = new String[maxNumberOfCheckBoxesMapPanel];

        addCheckBoxTags[0] = MnemonicUtils.removeMnemonic(Messages.get("FewsOptionsDialog.4"));
        addCheckBoxTags[1] = MnemonicUtils.removeMnemonic(Messages.get("FewsOptionsDialog.5"));
        addCheckBoxTags[2] = MnemonicUtils.removeMnemonic(Messages.get("FewsOptionsDialog.Labels"));

        // mapCheckPanel.addCheckBox doesn't process mnemonics, but we still use mnemonics in translation files 
        mapCheckPanel.addCheckBox(addCheckBoxTags);
        // The labels above were stripped of their mnemonic markers, so each mnemonic is taken from
        // the same message and set separately by index.
        mapCheckPanel.setCheckBoxMnemonic(0, MnemonicUtils.getMnemonic(Messages.get("FewsOptionsDialog.4")));
        mapCheckPanel.setCheckBoxMnemonic(1, MnemonicUtils.getMnemonic(Messages.get("FewsOptionsDialog.5")));
        mapCheckPanel.setCheckBoxMnemonic(2, MnemonicUtils.getMnemonic(Messages.get("FewsOptionsDialog.Labels")));

        mapCheckPanel.setCheckBoxSelected(0, expOptions.isScaleBar());
        mapCheckPanel.setCheckBoxSelected(1, expOptions.isNorthArrow());
        mapCheckPanel.setCheckBoxSelected(2, expOptions.isMapLabels());

        // With nine slots and three used, this hides indices 3 through 8.
        for (int i = this.numberOfCheckBoxesMapPanel; i < maxNumberOfCheckBoxesMapPanel; i++) {
            mapCheckPanel.setCheckBoxVisible(i, false);
        }
    }

    private void jbInitStatusBarCheckPanel(int maxNumberOfCheckBoxesStatusBarPanel) {
        statusBarCheckPanel.setFrameTitle(Messages.get("FewsOptionsDialog.7"));
        statusBarCheckPanel.setVerticalScrollBarVisible(false);
        String[] addCheckBoxTags = new String[maxNumberOfCheckBoxesStatusBarPanel];

        addCheckBoxTags[0] = Messages.get("FewsOptionsDialog.14");
        addCheckBoxTags[1] = Messages.get("FewsOptionsDialog.19");
        addCheckBoxTags[2] = Messages.get("FewsOptionsDialog.8");
        addCheckBoxTags[3] = Messages.get("FewsOptionsDialog.9");
        addCheckBoxTags[4] = Messages.get("FewsOptionsDialog.10");
        addCheckBoxTags[5] = Messages.get("FewsOptionsDialog.11");
        addCheckBoxTags[6] = Messages.get("FewsOptionsDialog.12");
        addCheckBoxTags[7] = Messages.get("FewsOptionsDialog.15");
        addCheckBoxTags[8] = Messages.get("FewsOptionsDialog.16");
        // The order of these tags fixes the indices that optionsStore reads back: 0 user name, 1
        // user group, 2 current time, and so on up to 8 memory usage.
        statusBarCheckPanel.addCheckBox(addCheckBoxTags);

        statusBarCheckPanel.setCheckBoxSelected(0, expOptions.isUserName());
        statusBarCheckPanel.setCheckBoxSelected(1, expOptions.isUserGroup());
        statusBarCheckPanel.setCheckBoxSelected(2, expOptions.isTimeCurrent());
        statusBarCheckPanel.setCheckBoxSelected(3, expOptions.isTimeGMT());
        statusBarCheckPanel.setCheckBoxSelected(4, expOptions.isTimeLastRefresh());
        statusBarCheckPanel.setCheckBoxSelected(5, expOptions.isStatusOfSystem());
        statusBarCheckPanel.setCheckBoxSelected(6, expOptions.isMouseCoordinates());
        statusBarCheckPanel.setCheckBoxSelected(7, expOptions.isDownloadSpeed());
        statusBarCheckPanel.setCheckBoxSelected(8, expOptions.isMemoryUsage());

        for (int i = this.numberOfCheckBoxesStatusBarPanel; i < maxNumberOfCheckBoxesStatusBarPanel; i++) {
            statusBarCheckPanel.setCheckBoxVisible(i, false);
        }
    }

    /**
     * Copies every tab into expOptions, saves it, then writes the color scheme and, if changed,
     * the scale to user settings. Every path returns true, including the restart path, so callers
     * always continue with their follow-up steps.
     */
    private boolean optionsStore() {
        // get time & date
        expOptions.setCurrentSystemTime(timePanel.getFieldTime());
        // A time that does not fall on the time step is moved back to the step's previous valid
        // time.
        if (!timeStep.isValidTime(expOptions.getCurrentSystemTime())) {
            expOptions.setCurrentSystemTime(timeStep.previousTime(expOptions.getCurrentSystemTime()));
        }

        // get label visibility flags on map
        expOptions.setScaleBar(mapCheckPanel.getCheckBoxSelected(0));
        expOptions.setNorthArrow(mapCheckPanel.getCheckBoxSelected(1));
        expOptions.setMapLabels(mapCheckPanel.getCheckBoxSelected(2));

        // get checkbox flags on status bar
        expOptions.setTimeCurrent(statusBarCheckPanel.getCheckBoxSelected(2));
        expOptions.setTimeGMT(statusBarCheckPanel.getCheckBoxSelected(3));
        expOptions.setTimeLastRefresh(statusBarCheckPanel.getCheckBoxSelected(4));
        expOptions.setStatusOfSystem(statusBarCheckPanel.getCheckBoxSelected(5));
        expOptions.setMouseCoordinates(statusBarCheckPanel.getCheckBoxSelected(6));
        expOptions.setUserName(statusBarCheckPanel.getCheckBoxSelected(0));
        expOptions.setUserGroup(statusBarCheckPanel.getCheckBoxSelected(1));
        expOptions.setDownloadSpeed(statusBarCheckPanel.getCheckBoxSelected(7));
        expOptions.setMemoryUsage(statusBarCheckPanel.getCheckBoxSelected(8));

        // store the options
        expOptions.store();

        // A null scheme id, meaning no scheme is selected, is stored as the literal "None".
        if (displayOptionsPanel.getSelectedColorSchemeId() == null) {
            UserSettings.setString("Explorer", "ColorScheme", "None");
        } else {
            UserSettings.setString("Explorer", "ColorScheme", displayOptionsPanel.getSelectedColorSchemeId());
        }

        // The scale is written only when it differs from the clamped value read at open, so an
        // untouched slider leaves the stored setting alone.
        if (displayScalePercentage != displayOptionsPanel.getDisplayScalePercentage()) {
            UserSettings.setString("Explorer", "DisplayScalePercentage", String.valueOf(displayOptionsPanel.getDisplayScalePercentage()));
        }

        // A scheme or scale change needs a restart to take effect. The dialog is closed before the
        // environment exits with RestartChoice.RESTART.
        if (displayOptionsPanel.colorSchemeSelectionChanged()
		        || displayScalePercentage != displayOptionsPanel.getDisplayScalePercentage()) {
            VirtualTime.clearWaterCoachTime();
            closeDialog();
            environment.exit(RestartChoice.RESTART);
            return true;
        }

        return true;
    }

    private void optionsApply() {
        // Skipped when no GUI environment was supplied; the options are then only stored.
        if (explorerGuiEnvironment != null) explorerGuiEnvironment.explorerOptionsActivate();
    }

    void okButtonActionPerformed(ActionEvent e) {
        if (optionsStore()) this.dispose();
    }

    void cancelButtonActionPerformed(ActionEvent e) {
        this.dispose();
    }

    /**
     * After storing, the time field is refreshed because optionsStore may have snapped the entered
     * time to a valid step.
     */
    void applyButtonActionPerformed(ActionEvent e) {
        if (optionsStore()) {
            optionsApply();
            timePanel.setFieldTime(expOptions.getCurrentSystemTime());
        }

        for (ActionListener listener : applyListeners) {
            listener.actionPerformed(e);
        }

    }

    public ExplorerOptions getOptions() {
        return expOptions;
    }

    public void addApplyListener(ActionListener listener) {
        applyListeners.add(listener);
    }
    // --------- support for the showDialog method ---------------

    // standard JToolBar holding the given buttons

    public static JToolBar getCommandRow(List buttons) {
        // A null list is replaced by an empty one, giving a command row with no buttons.
        if (buttons == null) buttons = new ArrayList();
        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    public final void showDialog() {
        showDialog(true, true);
    }

    /**
     * Before showing, wires Escape and the window close button to closeDialog, then stacks the
     * GUI, command row and status bar vertically. getStatusBar and getDefaultButton always return
     * null, so those branches are skipped and the OK default set in jbInit stays.
     */
    public final void showDialog(boolean resizable, boolean centerToOwner) {
        setResizable(resizable);
        addCancelByEscapeKey();
        addWindowListener(new WindowClosingAdapter(e -> closeDialog()));

        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        
        jp.setBorder(FewsDialogUtil.getStandardBorder());

        // the GUI and status bar are aligned to the west,
        // which looks better than centering all components

        JComponent gui = getGUI();
        if (gui != null) {
            FewsDialogUtil.alignAllX(gui, FewsDialogUtil.AlignX.LEFT);
            jp.add(getGUI());
        }

        JToolBar toolBar = getCommandRow();
        if (toolBar != null) jp.add(toolBar);

        JComponent statusBar = getStatusBar();
        if (statusBar != null) {
            FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
            jp.add(getStatusBar());
        }

        getContentPane().add(jp);

        if (getDefaultButton() != null) getRootPane().setDefaultButton(getDefaultButton());

        final Rectangle workArea = WindowUtils.getWorkArea(this);
        // Both width and height use the work area height, giving a square of at most 600 scaled
        // pixels that is smaller on short screens.
        setSize(new Dimension(
                Math.min(workArea.height, SwingUtils.scale(600)),
                Math.min(workArea.height, SwingUtils.scale(600))));  //todo: hardcode setting!

        if (centerToOwner) WindowUtils.centerToOwner(this);

        // The second constructor makes the dialog modal, so this call blocks until the dialog is
        // disposed.
        show();
    }

    /**
     * Binds Escape on the root pane for any focused descendant. It closes the dialog without
     * storing, like Cancel.
     */
    private void addCancelByEscapeKey() {
        String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
        int noModifiers = 0;

        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStrokes.ESCAPE.getKeyStroke(), CANCEL_ACTION_KEY);
        getRootPane().getActionMap().put(CANCEL_ACTION_KEY, new ActionAdapter(e -> closeDialog()));
    }

    public void closeDialog() {
        dispose();
    }

}
