/*
 * Builds one row of controls per channel filter of a synch profile and writes each user change
 * straight back into that filter object. loadProfileEditorPanel rebuilds the panel and the four
 * component lists. The row builders register every check box, spinner and unit combo box in those
 * lists, which the bulk actions and the Apply to All buttons later walk. All listeners share the
 * disableEvents flag and return early while it is set, which loadProfileEditorPanel arranges for
 * the whole build. Config rows carry only an enabled check box; max-age rows add an age spinner, a
 * unit combo box and an Apply to All button.
 */
package nl.ixvodex.fews.gui.login;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType;
import nl.ixvodex.fews.castor.AnyAgeSynchLevelRequiredChannelFilterComplexType;
import nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType;
import nl.ixvodex.fews.castor.MaxAgeNoSynchLevelChannelFilterComplexType;
import nl.ixvodex.fews.castor.MaxAgeSynchLevelRequiredChannelFilterComplexType;
import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TimeUnit;

import org.jdesktop.swingx.VerticalLayout;

public class ProfileEditorPanel extends JPanel {
    /**
     * Order matters: createUnitComboBox adds labels in this order, so a combo box index is also an
     * index into this array. The unit listeners map the selection back through it, so index 3
     * gives DAY.
     */
    private static final TimeUnit[] TIME_UNITS = {TimeUnit.YEAR, TimeUnit.MONTH, TimeUnit.WEEK, TimeUnit.DAY, TimeUnit.HOUR, TimeUnit.MINUTE};

    /**
     * Guard shared by every listener here; while it is set, events from the controls are not
     * copied into the filters.
     */
    private final AutoOff disableEvents = new AutoOff();
    /**
     * Every enabled check box of the current profile, config rows included; walked by selectAll
     * and deselectAll.
     */
    private final List<JCheckBox> checkBoxes = new ArrayList<>();
    /**
     * Only the check boxes of config rows, the subset that deselectAllConfig clears and
     * containsConfig tests.
     */
    private final List<JCheckBox> configCheckBoxes = new ArrayList<>();
    /**
     * Age spinners of every max-age row, the targets of Apply to All.
     */
    private final List<JSpinner> spinners = new ArrayList<>();
    /**
     * Unit combo boxes of every max-age row, also set by Apply to All.
     */
    private final List<JComboBox<String>> unitComboBoxes = new ArrayList<>();

    public ProfileEditorPanel() {
        setBorder(new TitledBorder(""));
        setLayout(new VerticalLayout());
    }

    /**
     * Rebuilds the rows for a new profile; a null profile hides the panel and leaves it empty with
     * all lists cleared.
     */
    public void loadProfileEditorPanel(SynchProfileComplexType synchProfile) {
        // make sure all previously added components get removed
        removeAll();
        // The lists are cleared along with the components so bulk actions never reach controls of
        // a previously loaded profile.
        checkBoxes.clear();
        configCheckBoxes.clear();
        spinners.clear();
        unitComboBoxes.clear();
        // The guard stays set until the try block closes, which covers construction of every row.
        try (AutoOff ignored = disableEvents.set()) {
            setVisible(synchProfile != null);
            if (synchProfile == null) {
                return;
            }
            removeAll();
            // Rows appear in a fixed order: the seven config groups first, then the five groups
            // with synch-level or age settings. Each forEach passes the elements of one getter's
            // array to a row builder, and which createChannelEditorRow overload runs is fixed by
            // that array's element type.
            ObjectArrayUtils.forEach(synchProfile.getXmlConfig(), channelFilter -> add(createConfigChannelEditorRow(channelFilter)));
            ObjectArrayUtils.forEach(synchProfile.getColdStates(), coldState -> add(createConfigChannelEditorRow(coldState)));
            ObjectArrayUtils.forEach(synchProfile.getModuleDataSets(), moduleDataSets -> add(createConfigChannelEditorRow(moduleDataSets)));
            ObjectArrayUtils.forEach(synchProfile.getMapLayers(), mapLayers -> add(createConfigChannelEditorRow(mapLayers)));
            ObjectArrayUtils.forEach(synchProfile.getIcons(), icons -> add(createConfigChannelEditorRow(icons)));
            ObjectArrayUtils.forEach(synchProfile.getReportTemplates(), reportTemplate -> add(createConfigChannelEditorRow(reportTemplate)));
            ObjectArrayUtils.forEach(synchProfile.getReportImages(), reportImage -> add(createConfigChannelEditorRow(reportImage)));
            ObjectArrayUtils.forEach(synchProfile.getContinuousTimeSeries(), continuousTimeSeries -> add(createChannelEditorRow(continuousTimeSeries)));
            ObjectArrayUtils.forEach(synchProfile.getForecastTriggeredTimeSeries(), forecastTriggeredTimeSeries -> add(createChannelEditorRow(forecastTriggeredTimeSeries)));
            ObjectArrayUtils.forEach(synchProfile.getWarmStates(), warmState -> add(createChannelEditorRow(warmState)));
            ObjectArrayUtils.forEach(synchProfile.getLogEntries(), logEntry -> add(createChannelEditorRow(logEntry)));
            ObjectArrayUtils.forEach(synchProfile.getThresholdEvents(), thresholdEvent -> add(createChannelEditorRow(thresholdEvent)));
        }
    }

    /**
     * Config row: a check box registered in both lists that toggles the filter's enabled flag.
     */
    private JPanel createConfigChannelEditorRow(AnyAgeChannelFilterComplexType channelFilter) {
        JPanel channelFilterPanel = new JPanel();
        channelFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JCheckBox checkBox = new JCheckBox(channelFilter.getName(), channelFilter.getEnabled());
        checkBoxes.add(checkBox);
        configCheckBoxes.add(checkBox);
        // The fixed 500 pixel width keeps the controls that follow in each row lined up under one
        // another.
        checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
        checkBox.addActionListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setEnabled(checkBox.isSelected());
        });
        channelFilterPanel.add(checkBox);
        return channelFilterPanel;
    }

    /**
     * Row with only an enabled check box; unlike config rows it is left out of configCheckBoxes,
     * so Deselect All Config does not touch it.
     */
    private JPanel createChannelEditorRow(AnyAgeSynchLevelRequiredChannelFilterComplexType channelFilter) {
        JPanel channelFilterPanel = new JPanel();
        channelFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        final JCheckBox checkBox = new JCheckBox(channelFilter.getName(), channelFilter.getEnabled());
        checkBoxes.add(checkBox);
        checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
        checkBox.addActionListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setEnabled(checkBox.isSelected());
        });
        channelFilterPanel.add(checkBox);
        return channelFilterPanel;
    }

    /**
     * Max-age row: enabled check box, age spinner, unit combo box and an Apply to All button, each
     * control writing its value into the filter.
     */
    private JPanel createChannelEditorRow(MaxAgeChannelFilterComplexType channelFilter) {
        JPanel channelFilterPanel = new JPanel();
        channelFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        final JCheckBox checkBox = new JCheckBox(channelFilter.getName(), channelFilter.getEnabled());
        checkBoxes.add(checkBox);
        checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
        checkBox.addActionListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setEnabled(checkBox.isSelected());
        });
        channelFilterPanel.add(checkBox);

        // Integer model with range 1 to 100000 and step 1. A stored maxAge outside that range
        // makes the model constructor throw IllegalArgumentException. The value always comes back
        // as an Integer, hence the cast in the listener.
        final JSpinner spinner =
                new JSpinner(new SpinnerNumberModel(channelFilter.getMaxAge(), 1, 100000, 1));
        spinner.addChangeListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setMaxAge((int) spinner.getValue());
        });
        channelFilterPanel.add(spinner);
        spinners.add(spinner);

        // The initial selection is made inside createUnitComboBox before this listener is
        // attached, so it is not written back.
        final JComboBox<String> comboBox = createUnitComboBox(channelFilter.getUnit());
        comboBox.addActionListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            // The selected index maps into TIME_UNITS; the filter stores the unit's getName
            // string, not the shown locale label.
            channelFilter.setUnit(TIME_UNITS[comboBox.getSelectedIndex()].getName());
        });
        channelFilterPanel.add(comboBox);
        unitComboBoxes.add(comboBox);

        channelFilterPanel.add(createApplyToAllButton(spinner, comboBox));
        return channelFilterPanel;
    }

    /**
     * Copies this row's age and unit to every max-age row. The copies go through setValue and
     * setSelectedIndex, which notify each target's listeners. Because the guard is not set here,
     * each target filter is updated as well. Enabled check boxes are left as they are.
     */
    private JButton createApplyToAllButton(JSpinner spinner, JComboBox<String> comboBox) {
        JButton button = new JButton("Apply to All");
        button.addActionListener(e -> {
            spinners.forEach(spinner1 -> spinner1.setValue(spinner.getValue()));
            unitComboBoxes.forEach(comboBox1 -> comboBox1.setSelectedIndex(comboBox.getSelectedIndex()));
        });
        return button;
    }

    /**
     * Labels come from getLocaleName, while the lookup matches getName against the stored string.
     * The first unit whose name equals value gives the selected index.
     */
    private static JComboBox<String> createUnitComboBox(String value) {
        JComboBox<String> comboBox = new JComboBox<>();
        for (TimeUnit timeUnit : TIME_UNITS) {
            comboBox.addItem(timeUnit.getLocaleName());
        }
        TimeUnit timeUnit = ObjectArrayUtils.getFirst(TIME_UNITS, unit -> unit.getName().equals(value));
        comboBox.setSelectedIndex(ObjectArrayUtils.indexOfReference(TIME_UNITS, timeUnit));
        return comboBox;
    }

    /**
     * Same controls and write-back as the MaxAgeChannelFilterComplexType row, for this filter
     * type.
     */
    private JPanel createChannelEditorRow(MaxAgeSynchLevelRequiredChannelFilterComplexType channelFilter) {
        JPanel channelFilterPanel = new JPanel();
        channelFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        final JCheckBox checkBox = new JCheckBox(channelFilter.getName(), channelFilter.getEnabled());
        checkBoxes.add(checkBox);
        checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
        checkBox.addActionListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setEnabled(checkBox.isSelected());
        });
        channelFilterPanel.add(checkBox);

        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(channelFilter.getMaxAge(), 1, 100000, 1));
        spinner.addChangeListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setMaxAge((int) spinner.getValue());
        });
        channelFilterPanel.add(spinner);
        spinners.add(spinner);

        final JComboBox<String> comboBox = createUnitComboBox(channelFilter.getUnit());
        comboBox.addActionListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setUnit(TIME_UNITS[comboBox.getSelectedIndex()].getName());
        });
        channelFilterPanel.add(comboBox);
        unitComboBoxes.add(comboBox);

        channelFilterPanel.add(createApplyToAllButton(spinner, comboBox));
        return channelFilterPanel;
    }

    /**
     * Same controls and write-back as the other max-age rows, for the no-synch-level filter type.
     */
    private JPanel createChannelEditorRow(MaxAgeNoSynchLevelChannelFilterComplexType channelFilter) {
        JPanel channelFilterPanel = new JPanel();
        channelFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        final JCheckBox checkBox = new JCheckBox(channelFilter.getName(), channelFilter.getEnabled());
        checkBoxes.add(checkBox);
        checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
        checkBox.addActionListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setEnabled(checkBox.isSelected());
        });
        channelFilterPanel.add(checkBox);

        final JSpinner spinner =
                new JSpinner(new SpinnerNumberModel(channelFilter.getMaxAge(), 1, 100000, 1));
        spinner.addChangeListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setMaxAge((int) spinner.getValue());
        });
        channelFilterPanel.add(spinner);
        spinners.add(spinner);

        final JComboBox<String> comboBox = createUnitComboBox(channelFilter.getUnit());
        comboBox.addActionListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            channelFilter.setUnit(TIME_UNITS[comboBox.getSelectedIndex()].getName());
        });
        channelFilterPanel.add(comboBox);
        unitComboBoxes.add(comboBox);

        channelFilterPanel.add(createApplyToAllButton(spinner, comboBox));
        return channelFilterPanel;
    }

    /**
     * setSelected does not send an ActionEvent, so the first action listener, the write-back one
     * added by the row builders, is called by hand to copy the new state into the filter. That
     * listener ignores its event, so null is passed.
     */
    public void selectAll() {
        checkBoxes.forEach(checkBox -> {
            checkBox.setSelected(true);
            checkBox.getListeners(ActionListener.class)[0].actionPerformed(null);
        });
    }

    /**
     * Uses the same manual listener call as selectAll, clearing every enabled flag.
     */
    public void deselectAll() {
        checkBoxes.forEach(checkBox -> {
            checkBox.setSelected(false);
            checkBox.getListeners(ActionListener.class)[0].actionPerformed(null);
        });
    }

    /**
     * Clears only config rows; other rows keep their state.
     */
    public void deselectAllConfig() {
        configCheckBoxes.forEach(checkBox -> {
            checkBox.setSelected(false);
            checkBox.getListeners(ActionListener.class)[0].actionPerformed(null);
        });
    }

    /**
     * True when the loaded profile produced at least one config row; false before any load or
     * after a null profile.
     */
    public boolean containsConfig() {
       return !configCheckBoxes.isEmpty();
    }
}
