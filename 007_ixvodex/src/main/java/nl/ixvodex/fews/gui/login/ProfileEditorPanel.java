/*
 * Builds one row of controls per channel filter of a synchronization profile and writes each
 * change straight back into that filter object. loadProfileEditorPanel rebuilds the rows and the
 * four lists that track their controls. selectAll, deselectAll, deselectAllConfig and the per-row
 * Apply to All buttons then act across those lists. Max-age rows get a checkbox, a spinner and a
 * unit combo box, while the others get only a checkbox. Listeners skip their writes while
 * disableEvents is set, which it is during a load.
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
	 * Order matters: unit combo box index i stands for TIME_UNITS[i], both when a box is filled
	 * and when a selection is written back, so index 2 stores WEEK's name.
	 */
	private static final TimeUnit[] TIME_UNITS = {
			TimeUnit.YEAR,
			TimeUnit.MONTH,
			TimeUnit.WEEK,
			TimeUnit.DAY,
			TimeUnit.HOUR,
			TimeUnit.MINUTE
	};

	private final AutoOff disableEvents = new AutoOff();
	private final List<JCheckBox> checkBoxes = new ArrayList<>();
	/**
	 * Subset of checkBoxes that holds only the rows built by createConfigChannelEditorRow.
	 */
	private final List<JCheckBox> configCheckBoxes = new ArrayList<>();
	/**
	 * spinners and unitComboBoxes get one entry per max-age row, added in the same order, and
	 * these are the lists Apply to All walks.
	 */
	private final List<JSpinner> spinners = new ArrayList<>();
	private final List<JComboBox<String>> unitComboBoxes = new ArrayList<>();

	public ProfileEditorPanel() {
		setBorder(new TitledBorder(""));
		setLayout(new VerticalLayout());
	}

	public void loadProfileEditorPanel(final SynchProfileComplexType selectedSynchProfile, final boolean excludeConfig) {
		// The lists are cleared along with the components, so the bulk actions never reach rows
		// left over from a previously loaded profile.
		removeAll();
		checkBoxes.clear();
		configCheckBoxes.clear();
		spinners.clear();
		unitComboBoxes.clear();
		try (AutoOff ignored = disableEvents.set()) {
			// A null profile hides the panel and leaves it empty.
			setVisible(selectedSynchProfile != null);
			if(selectedSynchProfile == null) return;
			removeAll();
			// excludeConfig skips only XML config, map layers and icons. Cold states, module data
			// sets, report templates and report images still get config rows, so containsConfig
			// can be true even when config is excluded.
			if(!excludeConfig) ObjectArrayUtils.forEach(selectedSynchProfile.getXmlConfig(), p -> add(createConfigChannelEditorRow(p)));
			ObjectArrayUtils.forEach(selectedSynchProfile.getColdStates(), p -> add(createConfigChannelEditorRow(p)));
			ObjectArrayUtils.forEach(selectedSynchProfile.getModuleDataSets(), p -> add(createConfigChannelEditorRow(p)));
			if(!excludeConfig) ObjectArrayUtils.forEach(selectedSynchProfile.getMapLayers(), p -> add(createConfigChannelEditorRow(p)));
			if(!excludeConfig) ObjectArrayUtils.forEach(selectedSynchProfile.getIcons(), p -> add(createConfigChannelEditorRow(p)));
			ObjectArrayUtils.forEach(selectedSynchProfile.getReportTemplates(), p -> add(createConfigChannelEditorRow(p)));
			ObjectArrayUtils.forEach(selectedSynchProfile.getReportImages(), p -> add(createConfigChannelEditorRow(p)));

			// Which createChannelEditorRow overload runs is fixed at compile time by each getter's
			// element type.
			ObjectArrayUtils.forEach(selectedSynchProfile.getContinuousTimeSeries(), p -> add(createChannelEditorRow(p)));
			ObjectArrayUtils.forEach(selectedSynchProfile.getForecastTriggeredTimeSeries(), p -> add(createChannelEditorRow(p)));
			ObjectArrayUtils.forEach(selectedSynchProfile.getWarmStates(), p -> add(createChannelEditorRow(p)));
			ObjectArrayUtils.forEach(selectedSynchProfile.getLogEntries(), p -> add(createChannelEditorRow(p)));
			ObjectArrayUtils.forEach(selectedSynchProfile.getThresholdEvents(), p -> add(createChannelEditorRow(p)));
		}
	}

	/**
	 * Checkbox-only row whose box is also registered as config; toggling it sets the filter's
	 * enabled flag.
	 */
	private JPanel createConfigChannelEditorRow(final AnyAgeChannelFilterComplexType channelSelectionType) {
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		final JCheckBox checkBox = new JCheckBox(channelSelectionType.getName(), channelSelectionType.getEnabled());
		checkBoxes.add(checkBox);
		configCheckBoxes.add(checkBox);
		// A fixed 500-pixel width keeps the controls that follow lined up across rows; the height
		// stays as the look and feel sizes it.
		checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
		checkBox.addActionListener(event -> {
			if(disableEvents.isSet()) return;
			channelSelectionType.setEnabled(checkBox.isSelected());
		});
		panel.add(checkBox);

		return panel;
	}

	/**
	 * Checkbox-only row like the config one, but its box is not listed in configCheckBoxes, so
	 * deselectAllConfig leaves it alone.
	 */
	@SuppressWarnings("Duplicates")
	private JPanel createChannelEditorRow(final AnyAgeSynchLevelRequiredChannelFilterComplexType channelSelectionType) {
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		final JCheckBox checkBox = new JCheckBox(channelSelectionType.getName(), channelSelectionType.getEnabled());
		checkBoxes.add(checkBox);
		checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
		checkBox.addActionListener(event -> {
			if(disableEvents.isSet()) return;
			channelSelectionType.setEnabled(checkBox.isSelected());
		});
		panel.add(checkBox);

		return panel;
	}

	/**
	 * Builds a row of checkbox, max-age spinner, unit box and Apply to All button; the other two
	 * max-age overloads build the same row for their own filter types.
	 */
	@SuppressWarnings("Duplicates")
	private JPanel createChannelEditorRow(final MaxAgeChannelFilterComplexType channelSelectionType) {
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		final JCheckBox checkBox = new JCheckBox(channelSelectionType.getName(), channelSelectionType.getEnabled());
		checkBoxes.add(checkBox);
		checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
		checkBox.addActionListener(event -> {
			if(disableEvents.isSet()) return;
			channelSelectionType.setEnabled(checkBox.isSelected());
		});
		panel.add(checkBox);

		// The model accepts 1 to 100000 in steps of 1, and a stored max age outside that range
		// makes SpinnerNumberModel's constructor throw IllegalArgumentException.
		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(channelSelectionType.getMaxAge(), 1, 100000, 1));
		spinner.addChangeListener(e -> {
			if (disableEvents.isSet()) return;
			channelSelectionType.setMaxAge((int) spinner.getValue());
		});
		panel.add(spinner);
		spinners.add(spinner);

		final JComboBox<String> comboBox = createUnitComboBox(channelSelectionType.getUnit());
		comboBox.addActionListener(e -> {
			if (disableEvents.isSet()) return;
			channelSelectionType.setUnit(TIME_UNITS[comboBox.getSelectedIndex()].getName());
		});
		panel.add(comboBox);
		unitComboBoxes.add(comboBox);

		panel.add(createApplyToAllButton(spinner, comboBox));

		return panel;
	}

	/**
	 * Copies this row's spinner value and unit index to every max-age row, this row included.
	 * Because setValue and setSelectedIndex fire the controls' own events and no load is running,
	 * each row's listener then stores the values in its own filter. For example, a row set to 3
	 * and Day gives every row 3 and index 3.
	 */
	private JButton createApplyToAllButton(final JSpinner spinner, final JComboBox<String> comboBox) {
		final JButton applyToAllButton = new JButton("Apply to All");
		applyToAllButton.addActionListener(e -> {
			spinners.forEach(s -> s.setValue(spinner.getValue()));
			unitComboBoxes.forEach(c -> c.setSelectedIndex(comboBox.getSelectedIndex()));
		});
		return applyToAllButton;
	}

	/**
	 * Fills the box with localized unit names in TIME_UNITS order, then selects the entry whose
	 * internal name equals selectedUnit. The caller adds its listener only afterwards, so this
	 * initial selection is not written back.
	 */
	private static JComboBox<String> createUnitComboBox(final String selectedUnit) {
		final JComboBox<String> comboBox = new JComboBox<>();

		for (TimeUnit timeUnit : TIME_UNITS) {
			comboBox.addItem(timeUnit.getLocaleName());
		}

		TimeUnit unit = ObjectArrayUtils.getFirst(TIME_UNITS, tu -> tu.getName().equals(selectedUnit));
		comboBox.setSelectedIndex(ObjectArrayUtils.indexOfReference(TIME_UNITS, unit));

		return comboBox;
	}

	@SuppressWarnings("Duplicates")
	private JPanel createChannelEditorRow(final MaxAgeSynchLevelRequiredChannelFilterComplexType channelSelectionType) {
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		final JCheckBox checkBox = new JCheckBox(channelSelectionType.getName(), channelSelectionType.getEnabled());
		checkBoxes.add(checkBox);
		checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
		checkBox.addActionListener(event -> {
			if(disableEvents.isSet()) return;
			channelSelectionType.setEnabled(checkBox.isSelected());
		});
		panel.add(checkBox);

		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(channelSelectionType.getMaxAge(), 1, 100000, 1));
		spinner.addChangeListener(e -> {
			if (disableEvents.isSet()) return;
			channelSelectionType.setMaxAge((int) spinner.getValue());
		});
		panel.add(spinner);
		spinners.add(spinner);

		final JComboBox<String> comboBox2 = createUnitComboBox(channelSelectionType.getUnit());
		comboBox2.addActionListener(e -> {
			if (disableEvents.isSet()) return;
			channelSelectionType.setUnit(TIME_UNITS[comboBox2.getSelectedIndex()].getName());
		});
		panel.add(comboBox2);
		unitComboBoxes.add(comboBox2);

		panel.add(createApplyToAllButton(spinner, comboBox2));

		return panel;
	}

	@SuppressWarnings("Duplicates")
	private JPanel createChannelEditorRow(final MaxAgeNoSynchLevelChannelFilterComplexType channelSelectionType) {
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		final JCheckBox checkBox = new JCheckBox(channelSelectionType.getName(), channelSelectionType.getEnabled());
		checkBoxes.add(checkBox);
		checkBox.setPreferredSize(new Dimension(500, checkBox.getPreferredSize().height));
		checkBox.addActionListener(event -> {
			if(disableEvents.isSet()) return;
			channelSelectionType.setEnabled(checkBox.isSelected());
		});
		panel.add(checkBox);

		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(channelSelectionType.getMaxAge(), 1, 100000, 1));
		spinner.addChangeListener(e -> {
			if (disableEvents.isSet()) return;
			channelSelectionType.setMaxAge((int) spinner.getValue());
		});
		panel.add(spinner);
		spinners.add(spinner);

		final JComboBox<String> comboBox = createUnitComboBox(channelSelectionType.getUnit());
		comboBox.addActionListener(e -> {
			if (disableEvents.isSet()) return;
			channelSelectionType.setUnit(TIME_UNITS[comboBox.getSelectedIndex()].getName());
		});
		panel.add(comboBox);
		unitComboBoxes.add(comboBox);

		panel.add(createApplyToAllButton(spinner, comboBox));

		return panel;
	}

	/**
	 * Checks every row, config and non-config alike, and stores enabled true in each filter.
	 */
	public void selectAll() {
		// setSelected fires no action event, so the listener is invoked directly to update the profile
		checkBoxes.forEach(cb -> {
			cb.setSelected(true);
			// Index 0 is the listener the row added when it was built; its lambda never reads the
			// event, so passing null is not a problem.
			cb.getListeners(ActionListener.class)[0].actionPerformed(null);
		});
	}

	public void deselectAll() {
		checkBoxes.forEach(cb -> {
			cb.setSelected(false);
			cb.getListeners(ActionListener.class)[0].actionPerformed(null);
		});
	}

	/**
	 * Unchecks only config rows, leaving time series, warm states, log entries and threshold
	 * events as they are.
	 */
	public void deselectAllConfig() {
		configCheckBoxes.forEach(cb -> {
			cb.setSelected(false);
			cb.getListeners(ActionListener.class)[0].actionPerformed(null);
		});
	}

	/**
	 * Also true for cold states, module data sets and reports, since those are built as config
	 * rows.
	 */
	public boolean containsConfig() {
		// True if any config row is currently built into this panel.
		return !configCheckBoxes.isEmpty();
	}
}
