/*
 * Shows and edits the properties of one modifier in a Swing panel: its name, the user-defined
 * description fields, a what-if scenario, start, end and valid times, plus the Apply and Apply-to
 * buttons. The controller pushes values in through setPeriod, setValidTime and
 * setExternalForecastTime. User edits in the three date spinners go back to the controller through
 * change listeners. The shared disableEvents flag keeps programmatic updates from echoing back as
 * user edits. setModifier must run before the callbacks and listeners that read the current
 * modifier, and each call rebuilds the whole SpringLayout. Apply saves through the main panel;
 * Apply-to lets the user pick segments and saves for all of them.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersEditorController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

public class ModifiersPropertiesPanel extends JPanel implements ModifiersPanelViewer {

    /**
     * Preferred size of the Apply button; init gives the Apply-to button the same height and a
     * width of 102.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(100,25);
    private final ModifiersMainPanel modifiersMainPanel;
    /**
     * Read in placeComponentsOnPanel to decide whether the Apply-to button is placed at all.
     */
    private ModifierDisplayConfig modifierDisplayConfig = null;
    private JDateChooser startTimeChooser = null;
    private JDateChooser endTimeChooser = null;
    private JDateChooser validTimeChooser = null;

    /**
     * getWhatIfScenarioDescriptor reads its selection; init replaces this instance and setModifier
     * refills it on every call.
     */
    private JComboBox<WhatIfScenarioDescriptor> scenarioComboBox = new JComboBox<WhatIfScenarioDescriptor>();
    private final JLabel startTimeLabel = new JLabel();
    private final JLabel endTimeLabel = new JLabel();
    private final JLabel validTimeLabel = new JLabel();
    private final JLabel scenarioLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameTextField = new JTextField();
    @SuppressWarnings("unchecked")
    private CompoundKey<String, String> [] userDefinedDescriptionFields = new CompoundKey[0];
    private JLabel [] userDefinedDescriptionLabels = new JLabel[0];
    private JTextField [] userDefinedDescriptionTextFields = new JTextField[0];
    private final JButton applyButton = new JButton();
    private final JButton applyToButton = new JButton();
    private JComponent customComponent = null;
    private final ModifiersEditorController controller;
    /**
     * Null until setModifier is called; setExternalForecastTime, setEditable's Apply-to check and
     * the undo path in the start and end listeners depend on it.
     */
    private Modifier modifier = null;
    /**
     * Starts true, so the date listeners ignore every change until initPeriodFields, setPeriod,
     * setValidTime, setExternalForecastTime or undoChange first resets it to false.
     */
    private boolean disableEvents = true;
    /**
     * Holds the merged series sets from the last Apply-to save; setModifier clears it.
     */
    private TimeSeriesSets timeSeriesSetsFromApplyToDialog = null;
    private DataStore dataStore;
    private FastDateFormat dateFormat;
    private SegmentSelection segmentSelection;
    private ModifierTypes modifierTypes;
    private final FewsEnvironment environment;
    /**
     * Set through setSelectedModifiersType; openApplyToDialog passes true to segment determination
     * only when it equals VALUES.
     */
    private TimeSeriesModifierType timeSeriesModifierType = null;
    private static final Messages MESSAGES = Messages.initLanguage ( ModifiersPanel.class.getPackage ().getName () , "messages" );


    public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
        Object obj =  scenarioComboBox.getSelectedItem();
        // Maps an empty selection to NONE, which is the state setModifier leaves for a new
        // modifier or when no list entry matches.
        if (obj == null) return WhatIfScenarioDescriptor.NONE;
        return (WhatIfScenarioDescriptor)obj;
    }
    @Override
    public void emptyCustomPanel() {
        // Only the field is cleared; the component stays on the panel until the next
        // placeComponentsOnPanel run, which happens in setModifier.
        this.customComponent = null;
    }

    @Override
    public void addCustomPanel(JComponent panel) {
        // Stored only; setModifier places it left of the Apply button on its next layout rebuild.
        this.customComponent = panel;
    }

    @Override
    public void setModifiersNode(SegmentNode modifiersNode) {
        // do nothing
    }

    @Override
    public void setSelectedModifiersType(TimeSeriesModifierType timeSeriesModifierType) {
        this.timeSeriesModifierType = timeSeriesModifierType;
    }

    @Override
    public void setExternalForecastTime(long time) {
        // a external forecast time exists, disable user modification of the valid time.
        // if a external forecast time exists it should override any option which has been set in the properties dialog.
        if(modifier.getModifierEditorType() instanceof TimeSeriesModifierEditorType && !((TimeSeriesModifierEditorType)modifier.getModifierEditorType()).isUseExternalForecastTime())
            return;

        if (time == Long.MAX_VALUE) // do not set external valid time because there is no external time
            return;

        // The chooser is set with the listeners muted and then hidden with its label, so the user
        // cannot change the externally supplied time; setModifier's setValidTimeVisible can show
        // it again.
        disableEvents = true;
        validTimeChooser.setDate(new Date(time));
        validTimeChooser.setVisible(false);
        validTimeLabel.setVisible(false);
        disableEvents = false;
    }

    @Override
    public void setValidTime(long millis) {
        disableEvents = true;
        // A disabled chooser keeps its current date, and the listeners stay muted either way.
        if (validTimeChooser.isEnabled())
            validTimeChooser.setDate(new Date(millis));
         disableEvents = false;
    }

    @Override
    public void setPeriod(Period period) {
        disableEvents = true;
        // Each chooser is only set when its date differs, which avoids redundant updates; the
        // listeners are muted during both steps.
        if (!period.getStartDate().equals(startTimeChooser.getDate())) {
            startTimeChooser.setDate(period.getStartDate());
        }
        if (!period.getEndDate().equals(endTimeChooser.getDate())) {
            endTimeChooser.setDate(period.getEndDate());
        }
        disableEvents = false;
    }

    public String getUserDefinedName() {
        // Leading and trailing blanks are dropped, so a name of only spaces comes back as an empty
        // string.
        return nameTextField.getText().trim();
    }

    public ModifiersPropertiesPanel(ModifiersMainPanel modifiersMainPanel, ModifiersEditorController controller,final FewsEnvironment fewsEnvironment, ModifierDisplayConfig modifierDisplayConfig) {
        super();
        // Only the controller and environment are checked; the main panel and display config are
        // stored as given.
        if (controller == null) throw new IllegalArgumentException("controller == null");
        if (fewsEnvironment == null) throw new IllegalArgumentException("fewsEnvironment == null");
        this.environment = fewsEnvironment;

        this.segmentSelection = fewsEnvironment.getSegmentSelection();
        this.dateFormat = environment.getDateFormat();
        this.dataStore = environment.getDataStore();
        this.modifierTypes = fewsEnvironment.getRegionConfig().getModifierTypes();
        this.modifierDisplayConfig = modifierDisplayConfig;
        this.modifiersMainPanel = modifiersMainPanel;
        this.controller = controller;
        // Both button actions validate the current start and end times first and do nothing when
        // the period is invalid.
        final ActionListener a1 = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (!ModifiersUtil.isStartEndTimeValid(startTimeChooser.getCalendar().getTimeInMillis(), endTimeChooser.getCalendar().getTimeInMillis())) {
                    return;
                }
                // Saves with null series sets, unlike saveTimeSeriesModForMultipleSegments, which
                // passes the sets it collected.
                ModifiersPropertiesPanel.this.modifiersMainPanel.saveModifier(null);
            }
        };
        applyButton.addActionListener(a1);
        final ActionListener a2 = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (!ModifiersUtil.isStartEndTimeValid(startTimeChooser.getCalendar().getTimeInMillis(), endTimeChooser.getCalendar().getTimeInMillis())) {
                    return;
                }
                openApplyToDialog();
            }
        };
        applyToButton.addActionListener(a2);
        // init must come first because it creates the date choosers; initLabelsFromMessageFile
        // then only fills in the texts.
        init();
        initLabelsFromMessageFile();
    }

    private void initLabelsFromMessageFile() {
        scenarioLabel.setText(MESSAGES.getString("PropertiesPanel.Scenario"));
        startTimeLabel.setText(MESSAGES.getString("PropertiesPanel.StartTime"));
        endTimeLabel.setText(MESSAGES.getString("PropertiesPanel.EndTime"));
        validTimeLabel.setText(MESSAGES.getString("PropertiesPanel.ValidTime"));
        nameLabel.setText(MESSAGES.getString("PropertiesPanel.Name"));
        applyButton.setText(MESSAGES.getString("PropertiesPanel.Apply"));
        // The message key is spelled AppyTo and must match the entry in the messages file.
        applyToButton.setText(MESSAGES.getString("PropertiesPanel.AppyTo"));
     }

    /**
     * Rebuilds the panel for a new modifier. The description arrays are rebuilt before their
     * values are filled and before placeComponentsOnPanel, because both use their lengths.
     */
    public void setModifier(final Modifier modifier) {
        this.modifier = modifier;
        this.timeSeriesSetsFromApplyToDialog = null;
        this.setBorder(BorderFactory.createTitledBorder(MESSAGES.getString("PropertiesPanel.Title") + ": " + modifier.getModifierEditorType().getName()));
        this.nameTextField.setText(modifier.getName());
        // 30 + 24 = 54 columns, the same width the description text fields get.
        this.nameTextField.setColumns(30 + 24);
        final boolean hasStartDate = modifierTypes.hasStartDate(modifier.getModifierTypeId());
        final boolean hasEndDate = modifierTypes.hasEndDate(modifier.getModifierTypeId());
        setStartAndEndDateVisible(hasStartDate, hasEndDate);
        setValidTimeVisible(modifierTypes.hasValidDate(modifier.getModifierTypeId()));
        setUserDefinedDescriptionFields(modifier.getModifierTypeId());
        setUserDefinedDescriptionsValues(modifier.getDescriptor().getUserDefinedDescriptions());
        // Editing is only possible in forecasting mode and when ModifiersUtil allows the selected
        // segment to change this modifier.
        setEditable(segmentSelection.isInForecastingMode() &&
                ModifiersUtil.modifyingIsAllowed(segmentSelection.getSelectedSegment(), modifier));
        initPeriodFields(this.modifier.getEnabledPeriod(), modifier);
        // Initialize the whatif scenario combobox with possible values and select the current value (when not a new modifier)
        this.scenarioComboBox.removeAllItems();
        ArrayList<WhatIfScenarioDescriptor> list = TaskRunPropertiesDialog.createWhatIfScenarioList(dataStore);
        for (WhatIfScenarioDescriptor d: list) {
            this.scenarioComboBox.addItem(d);
        }
        // Clearing the selection first means a new modifier, or one whose scenario is not in the
        // list, shows no scenario.
        this.scenarioComboBox.setSelectedItem(null);
        if (!modifier.isNewModifier()) {
            WhatIfScenarioDescriptor d = modifier.getDescriptor().getWhatIfScenarioDescriptor();
            for (int i = 0; i < this.scenarioComboBox.getItemCount(); i++) {
                WhatIfScenarioDescriptor dd = this.scenarioComboBox.getItemAt(i);
                // Compares by identity, so only the very same descriptor instance is selected; if
                // several match, the last one wins.
                if (dd == d) this.scenarioComboBox.setSelectedIndex(i);
            }
        }
        // Removes the previous layout's components, since placeComponentsOnPanel adds the newly
        // created labels and fields again.
        removeAll();
        // hasTime is true when any of start, end or valid time is shown; it adds one row to the
        // computed panel height.
        placeComponentsOnPanel(hasStartDate || hasEndDate || modifierTypes.hasValidDate(modifier.getModifierTypeId()));
    }

    @SuppressWarnings("unchecked")
    private void setUserDefinedDescriptionFields(final String modifierTypeId) {
        // Same source as the field set in the constructor, looked up again from the environment.
        final ModifierTypes modifierTypes = this.environment.getRegionConfig().getModifierTypes();
        this.userDefinedDescriptionFields = modifierTypes.getUserDefinedDescriptions(modifierTypes.getModifierType(modifierTypeId));
        this.userDefinedDescriptionLabels = new JLabel[userDefinedDescriptionFields.length];
        this.userDefinedDescriptionTextFields = new JTextField[userDefinedDescriptionFields.length];
        for (int i = 0, userDefinedDescriptionFieldsLength = userDefinedDescriptionFields.length; i < userDefinedDescriptionFieldsLength; i++) {
            // The label text comes from getKey1 and each text field starts empty at 54 columns.
            userDefinedDescriptionLabels[i] = new JLabel(userDefinedDescriptionFields[i].getKey1());
            userDefinedDescriptionTextFields[i] = new JTextField();
            userDefinedDescriptionTextFields[i].setColumns(54);
        }
    }

    private void setUserDefinedDescriptionsValues(final Properties properties) {
        for (int i = 0, userDefinedDescriptionFieldsLength = userDefinedDescriptionFields.length; i < userDefinedDescriptionFieldsLength; i++) {
            // Looks each configured key up in the stored properties; a key with no stored value
            // leaves its new, empty field blank.
            final int index = properties.indexOf(userDefinedDescriptionFields[i].getKey0());
            if (index != -1) {
                userDefinedDescriptionTextFields[i].setText(properties.getString(index));
            }
        }
    }

    public Properties getUserDefinedDescriptionsValues() {
        final Properties.Builder builder = new Properties.Builder();
        for (int i = 0, userDefinedDescriptionFieldsLength = userDefinedDescriptionFields.length; i < userDefinedDescriptionFieldsLength; i++) {
            // Every configured key is written, including fields whose text is empty.
            builder.addString(userDefinedDescriptionFields[i].getKey0(), userDefinedDescriptionTextFields[i].getText());
        }
        return builder.build();
    }

    public void setEditable(boolean editable) {
        applyButton.setVisible(editable);
        // Apply-to needs editing allowed, a modifier whose editor type enables the button, and a
        // selected segment other than NONE.
        boolean enableApplyToButton = editable && modifier != null && modifier.getModifierEditorType().isEnableApplyToButton()
                && segmentSelection != null && segmentSelection.getSelectedSegment() != SegmentNode.NONE;
        // only display the apply to button when configured to do display apply to button && the selected segment is not the topology root node.
        applyToButton.setVisible(enableApplyToButton && segmentSelection.getSelectedSegment().getGroupNode() != SegmentNode.NONE);
        nameTextField.setEnabled(editable);
    }

    private void init() {
        this.setBorder(BorderFactory.createTitledBorder(MESSAGES.getString("PropertiesPanel.Title")));
        // GridBagLayout is set only until placeComponentsOnPanel below replaces it with a
        // SpringLayout.
        this.setLayout(new GridBagLayout());
        applyButton.setPreferredSize(BUTTON_SIZE);
        applyToButton.setPreferredSize(new Dimension(100 + 2, BUTTON_SIZE.height));
        // Three separate fifteen-minute spinner models and editors: de0 belongs to the start
        // chooser, de1 to the end chooser and de2 to the valid chooser.
        final SpinnerTimeStepDateModel ad0 = new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES);
        final FewsSpinnerDateEditor de0 = new FewsSpinnerDateEditor(ad0, dateFormat);

        final SpinnerTimeStepDateModel ad1 = new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES);
        final FewsSpinnerDateEditor de1 = new FewsSpinnerDateEditor(ad1, dateFormat);

        final SpinnerTimeStepDateModel ad2 = new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES);
        final FewsSpinnerDateEditor de2 = new FewsSpinnerDateEditor(ad2, dateFormat);

        // The listeners are attached before the choosers exist; they only read the chooser fields
        // when an event fires.
        addChangeListenersToDateFields(de0,de1,de2);

        validTimeChooser = new JDateChooser((Date) null,null,environment.getDateFormat().toPattern(),de2);
        this.validTimeChooser.setDateFormatString(dateFormat.toPattern());

        endTimeChooser = new JDateChooser((Date) null,null , environment.getDateFormat().toPattern(),de1);
        this.endTimeChooser.setDateFormatString(dateFormat.toPattern());

        startTimeChooser = new JDateChooser((Date) null,null,environment.getDateFormat().toPattern(),de0);
        this.startTimeChooser.setDateFormatString(dateFormat.toPattern());

        this.scenarioComboBox = new JComboBox<WhatIfScenarioDescriptor>();

        // Initial layout: with no modifier yet, only the Apply button is placed and the height
        // gets no time row.
        placeComponentsOnPanel(false);
    }

    private void addChangeListenersToDateFields(JSpinnerDateEditor de0, JSpinnerDateEditor de1, JSpinnerDateEditor de2) {
        // Start edits: when the end chooser is hidden, the end follows the start, giving a single
        // point in time. An invalid period is reverted to the modifier's stored start; a valid one
        // goes to the controller.
        de0.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                if (disableEvents)
                    return;
                final long startTime = startTimeChooser.getCalendar().getTimeInMillis();
                long endTime = endTimeChooser.getCalendar().getTimeInMillis();
                if (!endTimeChooser.isVisible()) {
                    endTime = startTime;
                    endTimeChooser.setDate(new Date(endTime));
                }
                // For example, after a start edit, start 12:00 with a visible end 11:45 fails the
                // check, and the start chooser goes back to the stored start time.
                if (!ModifiersUtil.isStartEndTimeValid(startTime, endTime)) {
                    // undo the user's change because the resulting period is not valid.
                    undoChange(startTimeChooser, modifier.getDescriptor().getEnabledPeriod().getStartTime());
                    return;
                }
                controller.setPeriod(new Period(startTime, endTime));
            }
        });
        de1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                if (disableEvents)
                    return;
                long startTime = startTimeChooser.getCalendar().getTimeInMillis();
                final long endTime = endTimeChooser.getCalendar().getTimeInMillis();
                // End edits are checked against the current start; an invalid period reverts the
                // end chooser to the modifier's stored end time.
                if (!ModifiersUtil.isStartEndTimeValid(startTimeChooser.getCalendar().getTimeInMillis(), endTime)) {
                    // undo the user's change because the resulting period is not valid.
                    undoChange(endTimeChooser, modifier.getDescriptor().getEnabledPeriod().getEndTime());
                    return;
                }
                controller.setPeriod(new Period(startTime, endTime));
            }
        });
        de2.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                if (disableEvents)
                    return;
                // Valid time edits go to the controller without any range check.
                controller.setValidTime(validTimeChooser.getDate().getTime());
            }
        });
    }

    /**
     * Undo the a specific change to a given time  indicator (date chooser). The date chooser change listeners are
     * disabled during this change.
     * @param dateChooser a specific date chooser
     * @param time a time in milliseconds
     */
    private void undoChange(final JDateChooser dateChooser,final long time) {
        // Muting the listeners stops the restored date from being handled as a new user edit and
        // reverted or sent again.
        disableEvents = true;
        dateChooser.setDate(new Date(time));
        disableEvents = false;
    }

    /**
     * Helper method for create custom panel which place components on right postion by using a Spring layout.
     *
     */
    private void placeComponentsOnPanel(final boolean hasTime) {
        // Builds a SpringLayout where the widest of the labels becomes the anchor column. Every
        // other label is right-aligned to its east edge, and every field starts 5 pixels after it.
        // Rows stack downward from the name row; the time row holds start, end and valid choosers
        // side by side, and the buttons sit at the top right.
        final SpringLayout layout = new SpringLayout();
        this.setLayout(layout);
        // build array with all labels
        final int arraySize = userDefinedDescriptionLabels.length + 2;
        final Component [] array = new Component[arraySize];
        // Copies the description labels into the front slots; for two descriptions the array has 4
        // entries, with the name and start labels in the last two.
        System.arraycopy(userDefinedDescriptionLabels, 0, array, 0, array.length - 2);
        array[array.length - 2] = nameLabel;
        array[array.length - 1] = startTimeLabel;
        /**
         * Determine the longest label of the panel.
         */
        final Component c  = getLongestComponent(array);
        // The anchor is added once here, so the later checks against c stop it from being added
        // twice or pinned to itself.
        this.add(c);
        layout.putConstraint("West",c, 5, "West", this);
        layout.putConstraint("North", nameLabel, 5, "North", this);
        if (nameLabel != c) {
            layout.putConstraint("East", nameLabel, 0, "East", c);
            this.add(nameLabel);
        }
        layout.putConstraint("West", nameTextField, 5, "East", c);
        layout.putConstraint("North", nameTextField, 5, "North", this);
        this.add(nameTextField);
        //second place the user defined fields on the panel
        JComponent northTextField = nameLabel;
        if (userDefinedDescriptionFields.length > 0) {
            for (int counter = 0; counter < userDefinedDescriptionFields.length; counter++) {
                layout.putConstraint("North", userDefinedDescriptionLabels[counter], 10, "South", northTextField);
                if (userDefinedDescriptionLabels[counter] != c) {
                    layout.putConstraint("East", userDefinedDescriptionLabels[counter], 0, "East", c);
                    this.add(userDefinedDescriptionLabels[counter]);
                }
                layout.putConstraint("West", userDefinedDescriptionTextFields[counter], 5, "East", c);
                layout.putConstraint("North", userDefinedDescriptionTextFields[counter], 10, "South",
                        northTextField);
                this.add(userDefinedDescriptionTextFields[counter]);
                northTextField = userDefinedDescriptionLabels[counter];
            }
        }
        // Place the start time label on panel
        layout.putConstraint("North", startTimeLabel, 10, "South", northTextField);
        if (startTimeLabel != c) {
            layout.putConstraint("East", startTimeLabel, 0, "East", c);
            this.add(startTimeLabel);
        }
        layout.putConstraint("West", startTimeChooser, 5, "East",c);
        layout.putConstraint("North", startTimeChooser, 10, "South", northTextField);
        this.add(startTimeChooser);

        // End and valid labels and choosers chain to the right of the start chooser with 20-pixel
        // gaps before labels and 5 before choosers.
        layout.putConstraint("West", endTimeLabel, 20, "East",startTimeChooser);
        layout.putConstraint("North", endTimeLabel, 10, "South", northTextField);
        this.add(endTimeLabel);

        layout.putConstraint("West", endTimeChooser, 5, "East",endTimeLabel);
        layout.putConstraint("North", endTimeChooser, 10, "South", northTextField);
        this.add( endTimeChooser);

        layout.putConstraint("West", validTimeLabel, 20, "East",endTimeChooser);
        layout.putConstraint("North", validTimeLabel, 10, "South", northTextField);
        this.add(validTimeLabel);

        layout.putConstraint("West", validTimeChooser, 5, "East",validTimeLabel);
        layout.putConstraint("North", validTimeChooser, 10, "South", northTextField);
        this.add(validTimeChooser);

        // Placement depends on the display config and editor type; whether the button is actually
        // shown is decided separately in setEditable.
        boolean enableApplyToButton = modifierDisplayConfig.isShowApplyToButton() && modifier != null
                && modifier.getModifierEditorType().isEnableApplyToButton();
        if (enableApplyToButton) { // place apply to button
            // Apply-to sits 5 pixels from the right edge and Apply sits 5 pixels to its left.
            layout.putConstraint("East", applyToButton, -5, "East", this);
            layout.putConstraint("North", applyToButton, 5, "North", this);
            this.add(applyToButton);
            layout.putConstraint("East", applyButton, -5, "West", applyToButton);
            layout.putConstraint("North", applyButton, 5, "North", this);
            this.add(applyButton);
        }
        else { // only place apply button
            // Without Apply-to, the Apply button sits flush against the panel's right edge.
            layout.putConstraint("East", applyButton, 0, "East",this);
            layout.putConstraint("North", applyButton, 5, "North", this);
            this.add(applyButton);
        }
        // place custom panel left of apply button
        if(customComponent !=null) {
            // The custom component is placed 5 pixels left of Apply, aligned with its top.
            layout.putConstraint("East", customComponent, -5, "West", applyButton);
            layout.putConstraint("North", customComponent, 0, "North", applyButton);
            this.add(customComponent);
        }
        // compute the height of panel
        final int heightComponent =nameTextField.getPreferredSize().height + 5;  // + 5 = the spring gap
        // With a preferred height of 20 and two descriptions: 25 × 4 = 100, plus 30 when hasTime,
        // plus 5, giving 135.
        int height = heightComponent* (2 + userDefinedDescriptionFields.length);
        if (hasTime)
            height += heightComponent + 5;
        height +=5; // + 5 = the spring gap

        // Only the height matters here; the layout sets the components' horizontal positions.
        this.setPreferredSize(new Dimension(100, height));
     }

    /**
     * Get the longest component from a given array of components.
     * @param array array with component, values array can be null or empty.
     * @return Component or null if a null or empty array is given
     */
    private static Component getLongestComponent(final Component [] array) {
        // Uses a strict comparison, so among equally wide components the first wins; for widths
        // 40, 60, 60 the second is returned, and if all are 0 wide the first is.
        Component c = null;
        double width = 0;
        // compute the maximum width of all labels
        if (array == null || array.length == 0)
            return c;
        c = array[0];
        for (Component aComponent:array) {
            if( width< aComponent.getPreferredSize().getWidth()) {
                width = aComponent.getPreferredSize().getWidth();
                c = aComponent;
            }
        }
        return c;
    }

    /**
     * Maps open period bounds to visible dates with the listeners muted. A start of Long.MIN_VALUE
     * shows YEAR1800. An end of Long.MAX_VALUE shows YEAR3000 when the start is also open,
     * otherwise the start date, a zero-length period.
     */
    private void initPeriodFields(Period period, Modifier mod) {
        disableEvents = true;
        if (period.getStartTime() == Long.MIN_VALUE) {
            startTimeChooser.setDate(new Date(DateUtils.YEAR1800));
        }
        else {
            startTimeChooser.setDate(period.getStartDate());
        }
        if (period.getEndTime() != Long.MAX_VALUE) {
            endTimeChooser.setDate(period.getEndDate());
        }
        else {
            if (period.getStartTime() == Long.MIN_VALUE) {
                endTimeChooser.setDate(new Date(DateUtils.YEAR3000));
            }
            else {
                endTimeChooser.setDate(startTimeChooser.getDate());
            }

        }
        long t = mod.getDescriptor().getValidTime();
        // A valid time of Long.MAX_VALUE is shown as YEAR3000.
        if (t == Long.MAX_VALUE) validTimeChooser.setDate(new Date(DateUtils.YEAR3000));
        else validTimeChooser.setDate(new Date(t));
        disableEvents = false;
    }

    private void setStartAndEndDateVisible(boolean start, boolean end) {
        startTimeChooser.setVisible(start);
        endTimeChooser.setVisible(end);
        startTimeLabel.setVisible(start);
        endTimeLabel.setVisible(end);
    }

    private void setValidTimeVisible(boolean b) {
        validTimeChooser.setVisible(b);
        validTimeLabel.setVisible(b);
    }


    public long getValidTime() {
       // Reads the chooser's current date directly, which may differ from the modifier's stored
       // value.
       return validTimeChooser.getDate().getTime();
    }

    public Period getPeriod() {
       // Built from the shown dates, so an open start appears here as YEAR1800 rather than
       // Long.MIN_VALUE.
       return new Period(startTimeChooser.getDate().getTime(), endTimeChooser.getDate().getTime());
    }

    /**
     * Gathers, for every given segment, the config file names this modifier may edit and stores
     * them all on the parameter modifier before saving. A DataStoreException from any segment
     * stops the loop as a RuntimeException.
     */
    public void saveModuleParameterModForMultipleSegments(final SegmentNode selectedSegments[]) {
        final ArrayList<String> configFileNames = new ArrayList<String>();
        for(final SegmentNode segmentNode : selectedSegments) {
            try {
                configFileNames.addAll(ModifiersUtil.getConfigFileNameWhichAreEditableByMod(dataStore.
                                getConfig().getModuleConfigQuickScanner(), modifier, environment.getRegionConfig() ,
                        segmentNode.getProperties(),
                        segmentNode.getWorkflowDescriptor(),
                        segmentNode.getModuleInstanceDescriptors()));
            } catch (DataStoreException ex) {
                throw new RuntimeException(ex);
            }
        }
        ((DisplayParameterModifier) modifier).setModAppliesToConfigFiles(
                configFileNames.toArray(new String[configFileNames.size()]));
        modifiersMainPanel.saveModifier(null);
    }

    /**
     * Merges the series sets of the given nodes in their order into one collection; nodes with no
     * entry in the map are skipped and duplicates are kept.
     */
    public void saveTimeSeriesModForMultipleSegments(final SegmentNode nodes[], final Map<SegmentNode, TimeSeriesSets> timeSeriesSetsByNode) {
        final ArrayList<TimeSeriesSet> allTimeSeriesSets = new ArrayList<TimeSeriesSet>();
        for(final SegmentNode s : nodes) {
            TimeSeriesSets sets = timeSeriesSetsByNode.get(s);
            if (sets != null) {
                for (int j = 0; j < sets.size(); j++) {
                    allTimeSeriesSets.add(sets.get(j));
                }
            }
        }
        // Kept in the field as well as passed to the save; setModifier clears it again.
        timeSeriesSetsFromApplyToDialog = new TimeSeriesSets(allTimeSeriesSets);
        modifiersMainPanel.saveModifier(timeSeriesSetsFromApplyToDialog);
    }

    /**
     * Lets the user pick the segments the modifier applies to, marks deselected ones for removal,
     * renames the modifier after the selected ones and saves when anything changed. Every path
     * inside the try returns or throws, so the message at the end is shown only when no topology
     * is configured.
     */
    private void openApplyToDialog() {
        final Topology topology = environment.getRegionConfig().getTopology();
        if (topology.isTopologyConfigured()) {
            try {
                final ArrayList<SegmentNode> preSelectedSegments = new ArrayList<SegmentNode>();
                final ArrayList<SegmentNode> selectableSegments = new ArrayList<SegmentNode>();
                final Map<SegmentNode, TimeSeriesSets> timeSeriesSetsByNode =
                        ModifiersUtil.determinePreSelectedAndSelectableSegments(
                                preSelectedSegments,
                                selectableSegments,
                                segmentSelection.getSelectedSegment(),
                                modifier,
                                dataStore,
                                environment.getRegionConfig(),
                                environment.getSystemTime(),
                                timeSeriesModifierType != null && timeSeriesModifierType == TimeSeriesModifierType.VALUES,
                                environment.isShowLocationsOutsideVisibilityPeriod());
                // get(0) requires at least one pre-selected segment; the dialog then lists the
                // nodes one level above that segment's level.
                final int level = preSelectedSegments.get(
                        0).getNode().getLevel() - 1;   // get level on one level above the selected segments
                final ApplyToDialog applyToDialog = new ApplyToDialog(WindowUtils.findTopWindow(),
                        topology.getNodesAtLevel(level), selectableSegments, preSelectedSegments);

                applyToDialog.setVisible(true);
                // Any result other than OK leaves segments, name and modifier unchanged.
                if (applyToDialog.getOption() != JOptionPane.OK_OPTION) {
                    return;
                }

                final ArrayList<SegmentNode> selectedSegments = applyToDialog.getSelectedSegments();
                final StringBuilder name = new StringBuilder(modifier.getModifierTypeId().toUpperCase());
                boolean somethingHasChanged = false;
                // remove modifier from all deselected segments
                for (final SegmentNode segmentNode : selectableSegments) {
                    if (!selectedSegments.contains(segmentNode)) {
                        // Add modifier to removed list of segment node, in order to remove this modifier from config files on this segment node.
                        segmentNode.setRemovedModifierName(modifier.getName());
                        segmentNode.setModifierRemovedVerificationTime(DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis()));
                        somethingHasChanged = true;
                    }
                }
                // find out if there are selected a new segment , if not we don't save the modifier and there are not changes.
                // If there are a new segments selected we create a name for the modifier.
                for (final SegmentNode segmentNode : selectedSegments) {
                    name.append('_').append(segmentNode.getNode().getId());
                    if (selectableSegments.contains(segmentNode)) {
                        // modifier was already available on segment
                        continue;
                    }
                    somethingHasChanged = true;
                }

                // The name field is updated even when nothing changed and no save follows.
                nameTextField.setText(name.toString());
                if (!somethingHasChanged)
                    return;

                // Time-series modifiers save with the merged series sets, parameter modifiers with
                // the gathered config file names.
                if (modifier instanceof DisplayTimeSeriesModifier) {
                    saveTimeSeriesModForMultipleSegments(
                            selectedSegments.toArray(new SegmentNode[selectedSegments.size()]),
                            timeSeriesSetsByNode);
                    return;
                }else if (modifier instanceof DisplayParameterModifier) {
                    saveModuleParameterModForMultipleSegments(
                            selectedSegments.toArray(new SegmentNode[selectedSegments.size()]));
                    return;
                }
                // Any other modifier type reaching this point is reported as a RuntimeException.
                throw new RuntimeException("Unknow modifier type found, cannot start apply to dialog");
            }catch (DataStoreException ex) {
                throw new RuntimeException(ex);
            }
        }
        // Shown only when the topology is not configured.
        JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "No topology configured , 'apply to' is not relevant for your configuration.", "ModifiersDisplay", JOptionPane.INFORMATION_MESSAGE);
    }
}
