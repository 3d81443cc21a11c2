/*
 * Shows a modal login dialog where the user picks a master controller and a synchronisation
 * profile, plus either a maximum synchronisation period or a start and end date range, and
 * optional activities. The constructor loads the controller and profile maps once, and `init`
 * builds stacked panels in a grid. Clicking a profile radio button calls `updateSelectedProfile`,
 * which refreshes the period controls and rebuilds the activity check boxes. OK checks the
 * selections and copies them into fields, and Cancel or closing the window sets `canceled`.
 * Callers read the results through the getters after the modal dialog returns.
 */
package nl.ixvodex.fews.gui.plugin.synch;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchActivity;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.system.synch.SynchProfile;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.NumberField;

public class LoginDialog extends JDialog {

    /**
     * Stored from the constructor argument; no method here reads it.
     */
    private FewsEnvironment environment;
    /**
     * Master controllers keyed by id; radio button action commands are looked up here on OK.
     */
    private Map<String, MCComplexType> masterControllers;
    /**
     * Profiles keyed by profile id, shared by the profile panel, OK handling and profile
     * switching.
     */
    private Map<String, SynchProfile> synchProfiles;
    /**
     * Set only by cancel or window close; OK leaves it false, so callers should check it before
     * reading results.
     */
    private boolean canceled;

    /**
     * The next three fields stay null until OK is accepted.
     */
    private String mcId;
    private String mcName;
    private String profileId;

    /**
     * Filled on OK only for non-customizable profiles, or for customizable ones outside a
     * synchronisation-2 environment; otherwise it stays 0.
     */
    private long maxSynchPeriod;

    /**
     * Stays null unless OK is accepted with a customizable profile selected.
     */
    private List<String> activityIds;

    private ButtonGroup mcButtonGroup, profilesButtonGroup;
    /**
     * Created only outside a synchronisation-2 environment, so it is null when the date choosers
     * are shown instead.
     */
    private JComboBox timeUnitComboBox;

    private NumberField multiplierNumberField;
    /**
     * Keyed by activity id and replaced on each `displayOptionalActivities` call, so OK sees only
     * the current profile's boxes.
     */
    private Map<String, JCheckBox> activitiesCheckBoxes = new HashMap<String, JCheckBox>();

    /**
     * Static and filled lazily by `getLanguage`, so all dialogs share one message bundle.
     */
    private static Messages messages = null;

    private JPanel contentPanel;
    private JPanel activitiesPanel;
    /**
     * Kept as a field so `updateSelectedProfile` can re-add the activities panel at grid row 3
     * after `init` returns.
     */
    private GridBagConstraints contentPanelConstr;
    /**
     * True only when the owner is a `ConfigurationManagementGui`; the explorer flag starts as its
     * negation.
     */
    private boolean isConfigManager;
    private boolean isFewsExplorer;

    /**
     * When true, every panel except the controller choice is disabled, including each nested
     * component.
     */
    private boolean mcSelectionOnly;

    /**
     * Both editors are handed to the date choosers below; the choosers are built with no initial
     * date.
     */
    private JSpinnerDateEditor spinnerStartDateEditor = new JSpinnerDateEditor();
    private JSpinnerDateEditor spinnerEndDateEditor = new JSpinnerDateEditor();

    private JDateChooser startTimeChooser = new JDateChooser(null, null, null, spinnerStartDateEditor);
    private JDateChooser endTimeChooser = new JDateChooser(null, null, null, spinnerEndDateEditor);

    public LoginDialog(FewsEnvironment environment, boolean mcSelectionOnly, JFrame owner) {
        // Passing true makes the dialog modal, so making it visible blocks until it is disposed.
        super(owner, true);
        // Set before `init` runs, because the profile panel filters its buttons using these flags.
        isConfigManager = ( owner instanceof ConfigurationManagementGui);
        isFewsExplorer = !isConfigManager;
        this.mcSelectionOnly = mcSelectionOnly;
        this.environment = environment;
        this.masterControllers = SessionManager.getMasterControllers();
        this.synchProfiles = SynchManagerFactory.getProfiles();

        initLanguage();
        init();
        WindowUtils.centerToScreen(this);
    }

    /**
     * Runs for the Cancel button and also for the window close button; disposing ends the modal
     * wait.
     */
    private void btnCancel_actionPerformed(ActionEvent ignore) {
        canceled = true;
        dispose();
    }

    private void btnOK_actionPerformed(ActionEvent ignore) {
        // Both groups must have a selection. A missing one shows a warning and keeps the dialog
        // open without setting any results.
        if (mcButtonGroup.getSelection() == null) {
            JOptionPane.showMessageDialog(LoginDialog.this,
                    getLanguage().getString("LoginDialog.5"),
                    getLanguage().getString("Global.Warning"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        } else if (profilesButtonGroup.getSelection() == null) {
            JOptionPane.showMessageDialog(LoginDialog.this,
                    getLanguage().getString("LoginDialog.6"),
                    getLanguage().getString("Global.Warning"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        mcId = mcButtonGroup.getSelection().getActionCommand();
        // The action command is the controller id set in `createMasterControllerPanel`, so this
        // lookup finds the matching entry.
        mcName = masterControllers.get(mcId).getName();
        profileId = profilesButtonGroup.getSelection().getActionCommand();
        SynchProfile profile = synchProfiles.get(profileId);
        // Fixed profiles take their period straight from the profile, while customizable ones use
        // the user's inputs.
        if (!profile.isCustomizable()) {
            maxSynchPeriod = profile.getMaxSynchPeriod();
        } else {
            // In a synchronisation-2 environment the combo box does not exist; the period then
            // comes from the date choosers via the start and end getters.
            if (!FewsInstance.isSynchronization2Environment()) {
                // The combo holds `TimeUnit` constants, so their text is mapped back through
                // `TimeUnit.get`. For example, HOUR with multiplier 6 builds `TimeSpan(HOUR, 6,
                // 1)`.
                String timeUnit = timeUnitComboBox.getSelectedItem().toString();
                int multiplier = multiplierNumberField.getIntNumber();
                TimeSpan timeSpan = new TimeSpan(TimeUnit.get(timeUnit), multiplier, 1);
                maxSynchPeriod = timeSpan.getLong();
            }

            //check selected activities
            activityIds = new ArrayList<String>();
            for (Iterator<JCheckBox> iter = activitiesCheckBoxes.values().iterator(); iter.hasNext(); ) {
                JCheckBox box = iter.next();
                // Check box text is the activity id, so the list holds the ids of the checked
                // boxes.
                if (box.isSelected())
                    activityIds.add(box.getText());
            }
        }
        // Disposing without setting `canceled` marks the dialog as accepted.
        dispose();
    }

    private static void initLanguage() {
        messages = Messages.initLanguage(LoginDialog.class.getPackage().getName(), "messages");
    }

    private void init() {
        // The grid rows below are 0 for controllers, 1 for profiles, 2 for the period, 3 for
        // optional activities and 4 for buttons.
        setTitle(getLanguage().getString("LoginDialog.0"));

        this.contentPanel = new JPanel(new GridBagLayout());

        // The default profile decides the first state of the period controls and whether the
        // activities row is shown.
        SynchProfile defaultProfile = SynchManagerFactory.getDefaultProfile();

        JPanel mcPanel = createMasterControllerPanel();

        JPanel synchProfilesPanel = createSynchProfilesPanel();

        JPanel synchPeriodPanel = null;

        // A synchronisation-2 environment gets start and end date choosers; any other environment
        // gets a time unit combo and multiplier.
        if (FewsInstance.isSynchronization2Environment()) {
            synchPeriodPanel = createCombinedPanel(defaultProfile);
        } else {
            synchPeriodPanel = createSynchPeriodPanel(defaultProfile);
        }

        // Created empty even when not shown, so `updateSelectedProfile` can fill it and add it
        // later.
        activitiesPanel = createSynchActivitiesPanel();

        ActionListener helpButtonActionListener = FewsGuiUtil.createHelpTopicListener(this, 15, "Login Dialog");
        JButtonPanel buttonPanel = new JButtonPanel(this.getRootPane());
        buttonPanel.addOkButton(this::btnOK_actionPerformed);
        buttonPanel.addCancelButton(this::btnCancel_actionPerformed);
        buttonPanel.addHelpButton(helpButtonActionListener);

        contentPanelConstr = new GridBagConstraints();

        contentPanelConstr.fill = GridBagConstraints.BOTH;
        contentPanelConstr.insets = new Insets(8, 8, 8, 8);

        contentPanelConstr.gridx = 0;
        contentPanelConstr.gridy = 0;
        this.contentPanel.add(mcPanel, contentPanelConstr);

        contentPanelConstr.gridx = 0;
        contentPanelConstr.gridy = 1;
        this.contentPanel.add(synchProfilesPanel, contentPanelConstr);

        contentPanelConstr.gridx = 0;
        contentPanelConstr.gridy = 2;
        this.contentPanel.add(synchPeriodPanel, contentPanelConstr);

        // Row 3 is added only when the default profile has optional activities; otherwise it stays
        // out of the layout until a profile with activities is chosen.
        if (defaultProfile.getOptionalActivities() != null && !defaultProfile.getOptionalActivities().isEmpty()) {
            displayOptionalActivities(defaultProfile);
            contentPanelConstr.gridx = 0;
            contentPanelConstr.gridy = 3;
            this.contentPanel.add(activitiesPanel, contentPanelConstr);
        }

        contentPanelConstr.gridx = 0;
        contentPanelConstr.gridy = 4;
        contentPanel.add(buttonPanel, contentPanelConstr);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
        //now disable all components if required
        if (mcSelectionOnly) {
            disableComponent(synchProfilesPanel);
            disableComponent(synchPeriodPanel);
            disableComponent(activitiesPanel);
        }

        //closing the window cancels the dialog
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                btnCancel_actionPerformed(null);
            }
        });

        // Add a F1 keyboard action.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        // F1 opens the same help topic as the Help button while any component in the dialog has
        // focus.
        getRootPane().registerKeyboardAction(helpButtonActionListener, stroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        setResizable(false);
        // Resizing is off, so `pack` sets the final size here; `updateSelectedProfile` packs again
        // when rows change.
        pack();
    }

    private JPanel createMasterControllerPanel() {
        JPanel mcPanel = new JPanel();
        TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        border.setTitle(getLanguage().getString("LoginDialog.1"));
        mcPanel.setBorder(border);
        mcPanel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(2, 2, 2, 2);

        this.mcButtonGroup = new ButtonGroup();
        int row = 0;
        // Buttons appear in the map's iteration order, one per grid row.
        for (Iterator<MCComplexType> iter = masterControllers.values().iterator(); iter.hasNext(); ) {
            MCComplexType mcComplexType = iter.next();

            String mcId = mcComplexType.getId();
            JRadioButton btn;
            if (mcComplexType.getName() != null) {
                // The label is the id and name separated by two spaces, while the action command
                // stays the bare id for the OK lookup.
                btn = new JRadioButton(mcId + "  " + mcComplexType.getName());
            } else {
                btn = new JRadioButton(mcId);
            }
            btn.setActionCommand(mcId);
            MCComplexType mc = SessionManager.getDefaultMasterController();
            // The default controller is preselected by a case-insensitive id match. With no
            // default controller, nothing is preselected and OK warns.
            if (mc != null && mcId.equalsIgnoreCase(SessionManager.getDefaultMasterController().getId())) {
                btn.setSelected(true);
            }
            mcButtonGroup.add(btn);

            constraints.gridy = row;
            mcPanel.add(btn, constraints);

            row++;
        }
        return mcPanel;
    }

    private JPanel createSynchProfilesPanel() {
        JPanel profilesPanel = new JPanel();
        TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        border.setTitle(getLanguage().getString("LoginDialog.2"));
        profilesPanel.setBorder(border);
        profilesPanel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(2, 2, 2, 2);

        this.profilesButtonGroup = new ButtonGroup();

        // Every profile button shares this listener, so each click refreshes the period and
        // activity controls.
        ActionListener actionListener = e -> updateSelectedProfile();
        int row = 0;

        for (Iterator<SynchProfile> iter = synchProfiles.values().iterator(); iter.hasNext(); ) {
            SynchProfile profile = iter.next();
            String profileId = profile.getProfileId();

            // the explorer hides the ConfigManager and FS profiles,
            // the config manager shows only the ConfigManager profile.
            if( isFewsExplorer ? profileId.equals( "ConfigManager" ) || profileId.equals( "FS" ) :
                isConfigManager && !profileId.equals( "ConfigManager" ) ) {
                // In the explorer the ConfigManager and FS profiles are skipped. In the config
                // manager every profile except ConfigManager is skipped. Any other owner shows all
                // profiles.
                continue;
            }
            JRadioButton btn = new JRadioButton(profile.getProfileId());
            btn.setActionCommand(profile.getProfileId());
            btn.addActionListener(actionListener);
            // If the default profile was filtered out above, no profile starts selected and OK
            // will ask for one.
            if (profile.getProfileId().equalsIgnoreCase(SynchManagerFactory.getDefaultProfile().getProfileId()))
                btn.setSelected(true);
            profilesButtonGroup.add(btn);

            constraints.gridy = row;
            profilesPanel.add(btn, constraints);

            row++;
        }

        return profilesPanel;

    }

    private JPanel createCustomSyncPeriodPanel(SynchProfile defaultProfile) {
        JPanel customSynchPeriodPanel = new JPanel();
        TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        border.setTitle(getLanguage().getString("LoginDialog.9"));
        customSynchPeriodPanel.setBorder(border);
        customSynchPeriodPanel.setLayout(new FlowLayout());

        // Both choosers show day precision in a day-month-year pattern.
        startTimeChooser.setDateFormatString("dd-MM-yyyy");
        endTimeChooser.setDateFormatString("dd-MM-yyyy");

        setDataSynchPeriod(defaultProfile);

        customSynchPeriodPanel.add(new JLabel(getLanguage().getString("LoginDialog.7")));
        customSynchPeriodPanel.add(startTimeChooser);

        customSynchPeriodPanel.add(new JLabel(getLanguage().getString("LoginDialog.8")));
        customSynchPeriodPanel.add(endTimeChooser);

        return customSynchPeriodPanel;
    }

    private JPanel createCombinedPanel(SynchProfile defaultProfile) {

        JPanel combinedPanel = new JPanel();
        // One row with as many columns as added panels; currently it holds only the date range
        // panel.
        combinedPanel.setLayout(new GridLayout(1, 0));

        JPanel customSyncPeriodPanel = createCustomSyncPeriodPanel(defaultProfile);
        combinedPanel.add(customSyncPeriodPanel);

        return combinedPanel;
    }

    /**
     * The choosers are enabled only for customizable profiles, and dates are set only then. A
     * fixed profile leaves whatever dates were already there.
     */
    private void setDataSynchPeriod(SynchProfile defaultProfile) {

        startTimeChooser.setEnabled(defaultProfile.isCustomizable());
        endTimeChooser.setEnabled(defaultProfile.isCustomizable());

        if(defaultProfile.isCustomizable()) {

            long startDate = defaultProfile.getStartDateSynchPeriod();
            startTimeChooser.setDate(new Date(startDate));

            long endDate = defaultProfile.getEndDateSyncPeriod();
            endTimeChooser.setDate(new Date(endDate));
        }
    }

    /**
     * Builds a one-column bordered panel holding a single unchecked check box. The box is local,
     * so its state can only be reached through the returned panel.
     */
    private static JPanel createBlobSyncPanel() {

        JPanel blobSyncPanel = new JPanel();
        TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        blobSyncPanel.setBorder(border);
        blobSyncPanel.setLayout(new GridLayout(0, 1));

        JCheckBox synchronizeBlobInBackground = new JCheckBox(getLanguage().getString("LoginDialog.10"));

        blobSyncPanel.add(synchronizeBlobInBackground);

        return blobSyncPanel;

    }

    private JPanel createSynchPeriodPanel(SynchProfile defaultProfile) {
        JPanel maxSynchPeriodPanel = new JPanel();
        TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        border.setTitle(getLanguage().getString("LoginDialog.3"));
        maxSynchPeriodPanel.setBorder(border);
        maxSynchPeriodPanel.setLayout(new GridLayout(0, 2));

        this.timeUnitComboBox = createTimeUnitComboBox();
        // The multiplier starts at 1 and `setMaxSynchPeriod` overrides it from the default
        // profile.
        this.multiplierNumberField = new NumberField(1, 1, 1000, 1);
        this.multiplierNumberField.setValue(1);

        maxSynchPeriodPanel.add(timeUnitComboBox);
        maxSynchPeriodPanel.add(multiplierNumberField);

        // Needs the combo and number field created above, because it enables them and writes into
        // them.
        setMaxSynchPeriod(defaultProfile);

        return maxSynchPeriodPanel;
    }

    /**
     * Returned empty; `displayOptionalActivities` adds one check box per activity.
     */
    private static JPanel createSynchActivitiesPanel() {
        JPanel activPanel = new JPanel();
        TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        border.setTitle(getLanguage().getString("LoginDialog.4"));
        activPanel.setBorder(border);
        activPanel.setLayout(new GridBagLayout());
        return activPanel;
    }

    /**
     * Only these four units can be chosen; OK maps the selected item's text back with
     * `TimeUnit.get`.
     */
    private static JComboBox createTimeUnitComboBox() {
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(TimeUnit.MINUTE);
        comboBox.addItem(TimeUnit.HOUR);
        comboBox.addItem(TimeUnit.DAY);
        comboBox.addItem(TimeUnit.WEEK);
        return comboBox;
    }

    private void setMaxSynchPeriod(SynchProfile profile) {
        if (!profile.isCustomizable()) {
            this.timeUnitComboBox.setEnabled(false);
            this.multiplierNumberField.setEnabled(false);
        } else {
            this.timeUnitComboBox.setEnabled(true);
            this.multiplierNumberField.setEnabled(true);
        }
        //set default values for this profile
        if (profile.getMaxSynchPeriod() > 0) {
            TimeSpan timespan = new TimeSpan(profile.getMaxSynchPeriod(), TimeUnit.HOUR);
            this.timeUnitComboBox.setSelectedItem(timespan.getTimeUnit());
            this.multiplierNumberField.setValue(timespan.getMultiplier());
        } else {
            this.timeUnitComboBox.setSelectedItem(TimeUnit.DAY);
            this.multiplierNumberField.setValue(1L);
        }
    }

    private void displayOptionalActivities(SynchProfile profile) {
        // Clears the old boxes and the map together, so stale activities from a previous profile
        // never reach OK.
        activitiesPanel.removeAll();
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(2, 2, 2, 2);
        this.activitiesCheckBoxes = new HashMap<String, JCheckBox>();

        int row = 0;

        List<SynchActivity> optionalActivities = profile.getOptionalActivities();

        if (optionalActivities != null && !optionalActivities.isEmpty()) {
            for (Iterator<SynchActivity> iter = profile.getOptionalActivities().iterator(); iter.hasNext(); ) {
                SynchActivity activity = iter.next();
                // New boxes start unchecked. A repeated activity id adds a second box, but the map
                // keeps only the last one, so only that box is read on OK.
                JCheckBox checkbox = new JCheckBox(activity.getActivityId());
                activitiesCheckBoxes.put(activity.getActivityId(), checkbox);
                constraints.gridy = row;
                activitiesPanel.add(checkbox, constraints);
                row++;
            }
        }
    }

    /**
     * Disables depth first, so a panel's border title and every nested child turn grey as well.
     */
    private void disableComponent(Component component) {
        component.setEnabled(false);
        if (component instanceof Container) {
            Container container = (Container) component;
            if (container.getComponentCount() > 0) {
                for (int i = 0, n = container.getComponentCount(); i < n; i++) {
                    disableComponent(container.getComponent(i));
                }
            }
        }
    }

    private void updateSelectedProfile() {
        // Only called from a profile button's action, so a selection exists at this point.
        String profileId = profilesButtonGroup.getSelection().getActionCommand();

        SynchProfile profile = synchProfiles.get(profileId);

        // Chooses the same branch as `init`, so only the controls that were built get updated.
        if (FewsInstance.isSynchronization2Environment()) {
            setDataSynchPeriod(profile);
        } else {
            setMaxSynchPeriod(profile);
        }

        if (profile.getOptionalActivities() != null && !profile.getOptionalActivities().isEmpty()) {
            displayOptionalActivities(profile);
            this.contentPanelConstr.gridx = 0;
            this.contentPanelConstr.gridy = 3;
            // `Container.add` removes a component already held by the panel before adding it
            // again, so repeated switches do not duplicate row 3.
            this.contentPanel.add(activitiesPanel, contentPanelConstr);
        } else {
            // Called even with no activities so the check box map is emptied, leaving OK nothing
            // to collect.
            displayOptionalActivities(profile);
            this.contentPanel.remove(activitiesPanel);
        }
        // Re-packs because adding or removing the activities row changes the height of the
        // non-resizable dialog.
        pack();
    }

    //getters
    public String getMcId() {
        return mcId;
    }

    public String getMcName() {
        return mcName;
    }

    public String getProfileId() {
        return profileId;
    }


    public boolean isCanceled() {
        return canceled;
    }

    public List<String> getActivityIds() {
        return activityIds;
    }

    public long getMaxSynchPeriod() {
        return maxSynchPeriod;
    }

    public long getStartDateSyncPeriod() {
        // Reads the chooser's current date directly, so the value reflects the dialog state at
        // close even when OK was not pressed.
        return startTimeChooser.getDate().getTime();
    }

    public long getEndDateSyncPeriod() {
        return endTimeChooser.getDate().getTime();
    }

    private static Messages getLanguage() {
        // Loads the bundle on first use, because static panel builders may run before any
        // constructor has loaded it.
        if (messages == null)
            initLanguage();
        return messages;
    }

    public void setFewsExplorer( boolean fewsExplorer ) {
        // `isFewsExplorer` is read only while the profile panel is built, which happens inside the
        // constructor.
        isFewsExplorer = fewsExplorer;
    }
}
