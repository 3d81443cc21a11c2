/*
 * A modal Swing dialog for editing explorer options on four tabs: map overlays, status bar items,
 * the current system time, and the color scheme with display scale. The full constructor first
 * builds the widgets through jbInit and then fills each tab from an ExplorerOptions object and
 * from user settings. OK and Apply both write the tab values back through optionsStore, which
 * persists them. If the color scheme or the scale changed, optionsStore also closes the dialog and
 * asks the environment to exit with a restart. Apply also reactivates the options in the GUI
 * environment and notifies the registered apply listeners.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.FewsColorScheme;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The tab panels are created empty in jbInit and filled only by the jbInit*Panel methods that the
 * full constructor calls, so the three-argument constructor alone gives a dialog with blank tabs.
 */
public class FewsOptionsDialog extends JDialog {
    JPanel contentPanel = new JPanel();
    JTabbedPane tabbedPane = new JTabbedPane();
	BorderLayout borderLayout1 = new BorderLayout();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
	JButton jButton3 = new JButton();
    private JToolBar toolBar;
    FewsOptionCheckPanel mapCheckPanel;
	FewsOptionCheckPanel statusBarCheckPanel;
	FewsOptionTimePanel	timePanel;
    FewsOptionColorSchemePanel displayOptionsPanel;
    /**
     * Count of real map checkboxes; slots from this index up to the count passed to
     * jbInitMapCheckPanel are hidden.
     */
    private int numberOfCheckBoxesMapPanel = 3;
    // the next line and name should be changed when more options should be available
    private int numberOfCheckBoxesStatusBarPanel = 9;
    /**
     * Both check panels are built with this count, so each gets 9 slots; the map panel shows 3 and
     * hides slots 3 to 8.
     */
    private int maxNumberOfCheckBoxes = numberOfCheckBoxesStatusBarPanel;
    private FewsExplorerEnvironment environment = null;
    private FewsExplorerGuiEnvironment explorerGuiEnvironment = null;
    private TimeStep timeStep;
    private FastDateFormat dateFormat;
    private ExplorerOptions expOptions;

	/**
	 * Scale read from user settings at init, clamped to 100..150, and kept so optionsStore can
	 * detect whether the user changed it.
	 */
	private int displayScalePercentage = 100;

    /**
     * Listeners run after every Apply click, in the order they were added.
     */
    private java.util.ArrayList<ActionListener> applyListeners = new ArrayList<ActionListener>();

    /**
     * jbInit runs after super, so it replaces the given title with the localized one before pack
     * sizes the dialog.
     */
    public FewsOptionsDialog(JFrame frame, String title, boolean modal) {
        super(frame, title, modal);
        jbInit();
        pack();
    }

    public JComponent getGUI() {
        return contentPanel;
    }

    /**
     * A null status bar makes showDialog skip adding one.
     */
    public static JComponent getStatusBar() {
        return null;
    }

    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(this, 1, "FEWS Explorer");
    }

    public JToolBar getCommandRow() {
        return toolBar;
    }

    /**
     * A null default button makes showDialog leave the root pane's default button unset.
     */
    public static JButton getDefaultButton() {
        return null;
    }

    /**
     *
     * @param timeStep TimeStep
     * @param environment FewsExplorerEnvironment ,used to restart full explorer after ajusting color scheme
     * @param explorerGuiEnvironment FewsExplorerGuiEnvironment
     * @param expOptions ExplorerOptions
     * @param colorSchemeIds String[]
     */
    public FewsOptionsDialog(JFrame frame, TimeStep timeStep, FastDateFormat dateFormat, FewsExplorerEnvironment environment, FewsExplorerGuiEnvironment explorerGuiEnvironment,
                             ExplorerOptions expOptions, String[] colorSchemeIds){
        // Chains to the basic constructor, which builds all widgets, so the tab panels exist
        // before the init calls below.
        this(frame, "", false);
        // environment is not checked here, but jbInitTimePanel calls it unconditionally, so a null
        // environment fails there.
        Arguments.require.notNull(timeStep).notNull(dateFormat).notNull(expOptions);

        // Modality is forced on even though false was passed to the chained constructor.
        this.setModal(true);
       	this.environment = environment;
        this.explorerGuiEnvironment = explorerGuiEnvironment;
        this.timeStep = timeStep;
        this.dateFormat = dateFormat;
        this.expOptions = expOptions;
        jbInitMapCheckPanel( maxNumberOfCheckBoxes);
        jbInitStatusBarCheckPanel( maxNumberOfCheckBoxes);
        jbInitTimePanel();
        jbInitDisplayOptionsPanel(colorSchemeIds);
        // Centering needs an owner, so it is done only when a frame was given.
        if(frame != null){
        	WindowUtils.centerToOwner(this);
        }
    }

    void jbInit() {
        setTitle(Messages.getGlobal().getString("Global.ExplorerOptions"));
        contentPanel.setLayout(borderLayout1);
        jButton1.setText(Messages.getGlobal().getString("Global.OK"));
        jButton1.setMnemonic(Messages.getGlobal().getMnemonic("Global.OK"));
        jButton1.setBounds(new Rectangle(60, 10, 90, 23));
        jButton2.setText(Messages.getGlobal().getString("Global.Cancel"));
        jButton2.setMnemonic(Messages.getGlobal().getMnemonic("Global.Cancel"));
        jButton2.setBounds(new Rectangle(160, 10, 90, 23));
        jButton3.setText(Messages.getGlobal().getString("Global.Apply"));
        jButton3.setMnemonic(Messages.getGlobal().getMnemonic("Global.Apply"));
        jButton3.setBounds(new Rectangle(260, 10, 90, 23));

        // Each button handler is wrapped in an ActionListenerDecorator rather than registered
        // directly.
        jButton1.addActionListener(new ActionListenerDecorator(this::okButtonActionPerformed));
        jButton2.addActionListener(new ActionListenerDecorator(this::cancelButtonActionPerformed));
        jButton3.addActionListener(new ActionListenerDecorator(this::applyButtonActionPerformed));

        contentPanel.setMinimumSize(new Dimension(420, 400));
        contentPanel.setPreferredSize(new Dimension(420, 400));
        contentPanel.add(tabbedPane, BorderLayout.CENTER);
        mapCheckPanel = new FewsOptionCheckPanel();
        statusBarCheckPanel = new FewsOptionCheckPanel();
		timePanel = new FewsOptionTimePanel();
        displayOptionsPanel = new FewsOptionColorSchemePanel();
        // Tab order is fixed as map 0, status bar 1, time 2, display 3; the setMnemonicAt indices
        // depend on this order.
        tabbedPane.add(mapCheckPanel,  Messages.getGlobal().getString("Global.Map"));
        tabbedPane.setMnemonicAt(0, Messages.getGlobal().getMnemonic("Global.Map"));
        tabbedPane.add(statusBarCheckPanel, Messages.getGlobal().getString("Global.StatusBar"));
        tabbedPane.setMnemonicAt(1, Messages.getGlobal().getMnemonic("Global.StatusBar"));
        tabbedPane.add(timePanel,  Messages.getGlobal().getString("Global.CurrentSystemTime"));
        tabbedPane.setMnemonicAt(2, Messages.getGlobal().getMnemonic("Global.CurrentSystemTime"));
        tabbedPane.add(displayOptionsPanel,  Messages.getGlobal().getString("FewsOptionsDialog.TabDisplayOptions"));
		tabbedPane.setMnemonicAt(3, Messages.getGlobal().getMnemonic("FewsOptionsDialog.TabDisplayOptions"));
        // The dialog opens on the status bar tab, index 1.
        tabbedPane.setSelectedIndex(1);
        List list = new ArrayList();
        list.add(jButton1);
        list.add(jButton2);
        list.add(jButton3);
        // The static getCommandRow builds the toolbar with the buttons in list order: OK, Cancel,
        // Apply.
        toolBar = getCommandRow(list);
        toolBar.setBorder(new EmptyBorder(9, 9, 5, 9));
        toolBar.setFloatable(false);
    }

    private void jbInitTimePanel(){
    	timePanel.initialize(timeStep, dateFormat);
    	// The frame title ends with the date pattern so the user knows how to type the time.
    	timePanel.setFrameTitle(Messages.getGlobal().getString("FewsOptionsDialog.0") + dateFormat.toPattern());
    	timePanel.setFieldTime(expOptions.getCurrentSystemTime());
		// When the environment sets the time itself, the field is only disabled; optionsStore
		// still reads it back, so the loaded value is stored unchanged.
		if (environment.isAdjustSystemTimeAutomatically()) {//Then disabled
			timePanel.setFieldEnabled(false); // User is not allowed to alter system time
		}
    }

    private void jbInitDisplayOptionsPanel(String[] colorSchemeIds){
    	// Example: a stored 175 becomes 150 and a stored 80 becomes 100, so the panel always
    	// starts inside 100..150.
    	displayScalePercentage = UserSettings.getInt("Explorer","DisplayScalePercentage", SwingUtils.DEFAULT_SCALE_PERCENTAGE);
    	if (displayScalePercentage < 100) displayScalePercentage = 100;
    	if (displayScalePercentage > 150) displayScalePercentage = 150;
    	displayOptionsPanel.initialize(colorSchemeIds, FewsColorScheme.getAppliedColorSchemeId(),
		                               displayScalePercentage);
    }
 	/**
 	 * Slot indices must match optionsStore: 0 scale bar, 1 north arrow, 2 labels.
 	 */
 	private void jbInitMapCheckPanel(int numberOfCheckBoxes) {
        mapCheckPanel.setFrameTitle( Messages.getGlobal().getString("FewsOptionsDialog.1"));
        mapCheckPanel.setVerticalScrollBarVisible(false);
        String[] ids = new String[numberOfCheckBoxes];
        ids[0] = Messages.getGlobal().getString("FewsOptionsDialog.4");
        ids[1] = Messages.getGlobal().getString("FewsOptionsDialog.5");
        ids[2] = Messages.getGlobal().getString("FewsOptionsDialog.Labels");
        mapCheckPanel.addCheckBox(ids);
        mapCheckPanel.setCheckBoxMnemonic(0, Messages.getGlobal().getMnemonic("FewsOptionsDialog.4"));
        mapCheckPanel.setCheckBoxMnemonic(1, Messages.getGlobal().getMnemonic("FewsOptionsDialog.5"));
        mapCheckPanel.setCheckBoxMnemonic(2, Messages.getGlobal().getMnemonic("FewsOptionsDialog.Labels"));
        mapCheckPanel.setCheckBoxSelected(0, expOptions.isScaleBar());
        mapCheckPanel.setCheckBoxSelected(1, expOptions.isNorthArrow());
        mapCheckPanel.setCheckBoxSelected(2, expOptions.isMapLabels());
        // With the current counts this hides slots 3 to 8, whose id entries were left null.
        for (int i = numberOfCheckBoxesMapPanel; i < numberOfCheckBoxes; i++) {
            mapCheckPanel.setCheckBoxVisible(i, false);
        }
    }

	/**
	 * Slot indices must match optionsStore: 0 user name, 1 user group, 2 current time, 3 GMT time,
	 * 4 last refresh, 5 system status, 6 mouse coordinates, 7 download speed, 8 memory usage.
	 */
	private void jbInitStatusBarCheckPanel(int numberOfCheckBoxes){
        statusBarCheckPanel.setFrameTitle(Messages.getGlobal().getString("FewsOptionsDialog.7"));
        statusBarCheckPanel.setVerticalScrollBarVisible(false);
        String[] ids = new String[numberOfCheckBoxes];
        ids[0] = Messages.getGlobal().getString("FewsOptionsDialog.14");
        ids[1] = Messages.getGlobal().getString("FewsOptionsDialog.19");
        ids[2] = Messages.getGlobal().getString("FewsOptionsDialog.8");
        ids[3] = Messages.getGlobal().getString("FewsOptionsDialog.9");
        ids[4] = Messages.getGlobal().getString("FewsOptionsDialog.10");
        ids[5] = Messages.getGlobal().getString("FewsOptionsDialog.11");
        ids[6] = Messages.getGlobal().getString("FewsOptionsDialog.12");
        ids[7] = Messages.getGlobal().getString("FewsOptionsDialog.15");
        ids[8] = Messages.getGlobal().getString("FewsOptionsDialog.16");
        statusBarCheckPanel.addCheckBox(ids);
        statusBarCheckPanel.setCheckBoxMnemonic(0, Messages.getGlobal().getMnemonic("FewsOptionsDialog.14"));
        statusBarCheckPanel.setCheckBoxMnemonic(1, Messages.getGlobal().getMnemonic("FewsOptionsDialog.19"));
        statusBarCheckPanel.setCheckBoxMnemonic(2, Messages.getGlobal().getMnemonic("FewsOptionsDialog.8"));
        statusBarCheckPanel.setCheckBoxMnemonic(3, Messages.getGlobal().getMnemonic("FewsOptionsDialog.9"));
        statusBarCheckPanel.setCheckBoxMnemonic(4, Messages.getGlobal().getMnemonic("FewsOptionsDialog.10"));
        statusBarCheckPanel.setCheckBoxMnemonic(5, Messages.getGlobal().getMnemonic("FewsOptionsDialog.11"));
        statusBarCheckPanel.setCheckBoxMnemonic(6, Messages.getGlobal().getMnemonic("FewsOptionsDialog.12"));
        statusBarCheckPanel.setCheckBoxMnemonic(7, Messages.getGlobal().getMnemonic("FewsOptionsDialog.15"));
        statusBarCheckPanel.setCheckBoxMnemonic(8, Messages.getGlobal().getMnemonic("FewsOptionsDialog.16"));
        statusBarCheckPanel.setCheckBoxSelected(0, expOptions.isUserName());
        statusBarCheckPanel.setCheckBoxSelected(1, expOptions.isUserGroup());
        statusBarCheckPanel.setCheckBoxSelected(2, expOptions.isTimeCurrent());
        statusBarCheckPanel.setCheckBoxSelected(3, expOptions.isTimeGMT());
        statusBarCheckPanel.setCheckBoxSelected(4, expOptions.isTimeLastRefresh());
        statusBarCheckPanel.setCheckBoxSelected(5, expOptions.isStatusOfSystem());
        statusBarCheckPanel.setCheckBoxSelected(6, expOptions.isMouseCoordinates());
        statusBarCheckPanel.setCheckBoxSelected(7, expOptions.isDownloadSpeed());
        statusBarCheckPanel.setCheckBoxSelected(8, expOptions.isMemoryUsage());
        // Starts at 9 and is passed 9, so with the current counts no slot is hidden.
        for (int i = numberOfCheckBoxesStatusBarPanel; i < numberOfCheckBoxes; i++) {
            statusBarCheckPanel.setCheckBoxVisible(i, false);
        }
	}

	/**
	 * Copies every tab value into expOptions, persists them and the display settings, and triggers
	 * a restart when the scheme or scale changed. It returns true on every path.
	 */
	private boolean optionsStore() {
		expOptions.setCurrentSystemTime(timePanel.getFieldTime());
		// A time that does not fall on the time step is replaced by timeStep.previousTime, so the
		// stored system time always comes from the step.
		if (!timeStep.isValidTime(expOptions.getCurrentSystemTime())) {
			expOptions.setCurrentSystemTime(timeStep.previousTime(expOptions.getCurrentSystemTime()));
		}
		expOptions.setScaleBar(mapCheckPanel.getCheckBoxSelected(0));
		expOptions.setNorthArrow(mapCheckPanel.getCheckBoxSelected(1));
		expOptions.setMapLabels(mapCheckPanel.getCheckBoxSelected( 2)   );
		expOptions.setTimeCurrent(statusBarCheckPanel.getCheckBoxSelected( 2));
		expOptions.setTimeGMT(statusBarCheckPanel.getCheckBoxSelected(3));
		expOptions.setTimeLastRefresh(statusBarCheckPanel.getCheckBoxSelected( 4));
		expOptions.setStatusOfSystem(statusBarCheckPanel.getCheckBoxSelected( 5));
		expOptions.setMouseCoordinates(statusBarCheckPanel.getCheckBoxSelected( 6));
		expOptions.setUserName(statusBarCheckPanel.getCheckBoxSelected( 0));
		expOptions.setUserGroup(statusBarCheckPanel.getCheckBoxSelected( 1));
		expOptions.setDownloadSpeed(statusBarCheckPanel.getCheckBoxSelected( 7));
		expOptions.setMemoryUsage(statusBarCheckPanel.getCheckBoxSelected( 8));
		// Persisting happens only after all setters, so one store call saves the whole set.
		expOptions.store();
		// No selected scheme is saved as the string "None" rather than by removing the key.
		if (displayOptionsPanel.getSelectedColorSchemeId() == null) {
			UserSettings.setString("Explorer", "ColorScheme", "None");
		} else {
			UserSettings.setString("Explorer", "ColorScheme",
			                       displayOptionsPanel.getSelectedColorSchemeId());
		}

		// The scale is written only when it differs from the clamped value read at init.
		if (displayScalePercentage != displayOptionsPanel.getDisplayScalePercentage()){
			UserSettings.setString("Explorer", "DisplayScalePercentage",
			                       String.valueOf(displayOptionsPanel. getDisplayScalePercentage()));
		}

		// Either change needs a full restart. The water coach time is cleared, the dialog is
		// disposed and the environment exits with RESTART. The method still returns true, so the
		// caller continues after this.
		if (displayOptionsPanel.colorSchemeSelectionChanged() ||
		    displayScalePercentage != displayOptionsPanel.getDisplayScalePercentage()){

			// If the color scheme selection changed, will restart full Explorer.
			// The same if the scaling factor changed.

			VirtualTime.clearWaterCoachTime();
			closeDialog();
			environment.exit(RestartChoice.RESTART);
		}
		return true;
	}

    /**
     * Without a GUI environment, Apply only stores and does not activate the options.
     */
    private void optionsApply() {
        if (explorerGuiEnvironment != null) {
            explorerGuiEnvironment.explorerOptionsActivate();
        }
    }

    /**
     * The dialog is disposed only after optionsStore reports success.
     */
    void okButtonActionPerformed( ActionEvent event ) {
		if ( optionsStore() ) {
			dispose();
		}
    }

    /**
     * Nothing is stored, but values saved by an earlier Apply remain in expOptions and in
     * settings.
     */
    void cancelButtonActionPerformed( ActionEvent event ) {
  		dispose();
    }

    /**
     * After storing, the time field is refreshed from expOptions so the user sees the time after
     * it was moved onto the time step.
     */
    void applyButtonActionPerformed( ActionEvent event ) {
		if ( optionsStore() ) {
			optionsApply();
			timePanel.setFieldTime( expOptions.getCurrentSystemTime() );
		}
		// Listeners get the original button event and run after the store and the activation.
		for( ActionListener listener : applyListeners ) {
            listener.actionPerformed( event );
        }
    }

    /**
     * Returns the same ExplorerOptions instance passed to the constructor, which optionsStore
     * changes in place.
     */
    public ExplorerOptions getOptions()
    {
      return expOptions;
    }

    public void addApplyListener( ActionListener listener ) {
        applyListeners.add( listener );
    }

    /**
     * A null list is replaced by an empty one, giving a toolbar with no buttons.
     */
    public static JToolBar getCommandRow(List commands) {
        if (commands == null) commands = new ArrayList();
        return FewsDialogUtil.getStandardCommandRow(commands);
    }

    //---------------------- Standard Dialog Behaviour ----------------------

    public final void showDialog() {
        // Shows the dialog resizable and centered on its owner.
        showDialog(true, true);
    }
    // @param centerToOwner, when true the window is centered to the owner window automatically,
    // false can be used when the dialog is positioned by another routine
    public final void showDialog(boolean resizable, boolean centerToOwner) {
        // Builds a vertical panel from the GUI, command row and status bar, skipping any that are
        // null, then sets a fixed size and shows the dialog.
        setResizable(resizable);
        addCancelByEscapeKey();
        // Closing the window goes through closeDialog, the same path as Escape.
        addWindowListener(new WindowClosingAdapter(e -> closeDialog()));
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
        dialogPanel.setBorder(FewsDialogUtil.getStandardBorder());
        JComponent gui = getGUI();
        if (gui != null) {
            FewsDialogUtil.alignAllX(gui, FewsDialogUtil.AlignX.LEFT);
            // getGUI returns contentPanel, which holds the tabbed pane.
            dialogPanel.add(getGUI());
        }
        JToolBar commandRow = getCommandRow();
        if (commandRow != null) {
            dialogPanel.add(commandRow);
        }
        JComponent statusBar = getStatusBar();
        if (statusBar != null) {
            FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
            dialogPanel.add(getStatusBar());
        }
        getContentPane().add(dialogPanel);
        if(getDefaultButton() != null) {
            getRootPane().setDefaultButton(getDefaultButton());
        }
        // This fixed 600x600 size replaces the size computed by pack in the constructor.
        setSize(new Dimension(600, 600));
        // Both branches show the dialog; they differ only in whether it is centered first.
        if (centerToOwner) {
        	WindowUtils.centerToOwner(this);
            show();
        }
        else {    // Another routine does the positioning.
            show();
        }
    }

    /**
     * Escape is handled through the root pane's input and action maps, so it works whichever child
     * component has focus.
     */
    private void addCancelByEscapeKey(){
        // Set up the key stroke.  Here it's the Esc key with no modifiers
        String cancelKey = "CANCEL_ACTION_KEY";
        KeyStroke escape = KeyStroke.getKeyStroke(
           KeyEvent.VK_ESCAPE, 0, false);

// Bind the Esc key to the cancel action whenever a component
// inside the root pane has focus.

      getRootPane().getInputMap(
         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
         escape, cancelKey);

      // The key string links the input map entry to this action; both must use the same string.
      getRootPane().getActionMap().put(
         cancelKey,
         new ActionAdapter(e-> closeDialog()));
    }

    /**
     * Used by Escape, by window closing and by the restart path in optionsStore; it only disposes
     * the dialog.
     */
    public void closeDialog() {
        // Override if you need more functionality
        dispose();
     }
    //---------------------- End Behaviour ----------------------


}
