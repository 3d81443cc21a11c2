/*
 * Builds an editable view of one synch profile as a vertical stack of rows, one per channel
 * filter, and writes each edit straight back into that filter object. Each row has a checkbox
 * bound to the filter's enabled flag. Max-age filters also get an amount spinner, a time-unit
 * combo box and an "Apply to All" button. The row builders record their widgets in shared lists,
 * which the bulk select methods and "Apply to All" read. While a profile is loading, the AutoOff
 * guard is set, and every listener returns early so building the widgets does not write back.
 */
package nl.ixvodex.fews.gui.login;

import static nl.ixvodex.fews.common.colors.PredefinedColor.GENERAL_BACKGROUND_SELECTED;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.getFirst;
import static nl.ixvodex.util.ObjectArrayUtils.indexOfReference;
import static nl.ixvodex.util.TimeUnit.DAY;
import static nl.ixvodex.util.TimeUnit.HOUR;
import static nl.ixvodex.util.TimeUnit.MINUTE;
import static nl.ixvodex.util.TimeUnit.MONTH;
import static nl.ixvodex.util.TimeUnit.WEEK;
import static nl.ixvodex.util.TimeUnit.YEAR;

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
import nl.ixvodex.util.TimeUnit;

import org.jdesktop.swingx.VerticalLayout;

public class ProfileEditorPanel extends JPanel
{

	/**
	 * Combo items are added in this order, and a selected index is mapped back through this array,
	 * so position is the only link between a combo entry and its unit; for example, index 3 is
	 * DAY.
	 */
	private static final TimeUnit[] TIME_UNITS = new TimeUnit[] { YEAR, MONTH, WEEK, DAY, HOUR, MINUTE };

	/**
	 * Set only inside try-with-resources blocks; each widget listener checks it and does nothing
	 * while it is set.
	 */
	private final AutoOff disableEvents = new AutoOff();

	/**
	 * Holds the checkbox of every row in creation order, config rows included; selectAll and
	 * deselectAll walk it.
	 */
	private final List<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();

	// Only the checkboxes of the configuration channels
	private final List<JCheckBox> configCheckBoxes = new ArrayList<JCheckBox>();

	/**
	 * These two lists hold one entry per max-age row, in the same order; "Apply to All" pushes
	 * values into each of them.
	 */
	private final List<JSpinner> spinners = new ArrayList<JSpinner>();
	private final List<JComboBox<String>> unitComboBoxes = new ArrayList<JComboBox<String>>();

	public ProfileEditorPanel()
	{
		setBorder(new TitledBorder(""));
		setLayout(new VerticalLayout());
	}

	/**
	 * The lists are cleared first so bulk actions cannot reach rows of the previous profile. A
	 * null profile hides the panel and leaves it empty, so containsConfig then returns false. When
	 * forecastingSynchTestProfile is true, the XML config, map layer and icon groups get no rows.
	 */
	public void loadProfileEditorPanel(SynchProfileComplexType profile, boolean forecastingSynchTestProfile)
	{
		removeAll();
		checkBoxes.clear();
		configCheckBoxes.clear();
		spinners.clear();
		unitComboBoxes.clear();

		try (AutoOff ignored = disableEvents.set())
		{
			setVisible(profile != null);
			if (profile == null)
			{
				return;
			}
			removeAll();
			if (!forecastingSynchTestProfile)
			{
				// Config groups are typed as AnyAgeChannelFilterComplexType, so they get
				// checkbox-only rows that are also counted as config.
				forEach(profile.getXmlConfig(), (AnyAgeChannelFilterComplexType c) -> add(createConfigChannelEditorRow(c)));
			}
			forEach(profile.getColdStates(), (AnyAgeChannelFilterComplexType c) -> add(createConfigChannelEditorRow(c)));
			forEach(profile.getModuleDataSets(), (AnyAgeChannelFilterComplexType c) -> add(createConfigChannelEditorRow(c)));
			if (!forecastingSynchTestProfile)
			{
				forEach(profile.getMapLayers(), (AnyAgeChannelFilterComplexType c) -> add(createConfigChannelEditorRow(c)));
			}
			if (!forecastingSynchTestProfile)
			{
				forEach(profile.getIcons(), (AnyAgeChannelFilterComplexType c) -> add(createConfigChannelEditorRow(c)));
			}
			forEach(profile.getReportTemplates(), (AnyAgeChannelFilterComplexType c) -> add(createConfigChannelEditorRow(c)));
			forEach(profile.getReportImages(), (AnyAgeChannelFilterComplexType c) -> add(createConfigChannelEditorRow(c)));

			// Java picks the createChannelEditorRow overload from each array's static element
			// type. Forecast-triggered series get a checkbox only, and the other four groups also
			// get an age spinner and a unit box.
			forEach(profile.getContinuousTimeSeries(), (MaxAgeSynchLevelRequiredChannelFilterComplexType c) -> add(createChannelEditorRow(c)));
			forEach(profile.getForecastTriggeredTimeSeries(), (AnyAgeSynchLevelRequiredChannelFilterComplexType c) -> add(createChannelEditorRow(c)));
			forEach(profile.getWarmStates(), (MaxAgeChannelFilterComplexType c) -> add(createChannelEditorRow(c)));
			forEach(profile.getLogEntries(), (MaxAgeChannelFilterComplexType c) -> add(createChannelEditorRow(c)));
			forEach(profile.getThresholdEvents(), (MaxAgeNoSynchLevelChannelFilterComplexType c) -> add(createChannelEditorRow(c)));
		}
	}

	/**
	 * Config row: checkbox only, registered in both checkBoxes and configCheckBoxes so
	 * deselectAllConfig and containsConfig can see it.
	 */
	private <T extends AnyAgeChannelFilterComplexType> JPanel createConfigChannelEditorRow(final T filter)
	{
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JCheckBox label = new JCheckBox(filter.getName(), filter.getEnabled());
		label.setToolTipText(getToolTip(filter.getName(), filter.getSynchLevel()));
		checkBoxes.add(label);
		configCheckBoxes.add(label);
		// The fixed width of 500 keeps the spinner and unit box that follow at the same x position
		// in every row.
		label.setPreferredSize(new Dimension(500, label.getPreferredSize().height));
		// This must stay the checkbox's first ActionListener, because selectAll and the deselect
		// methods call index 0 directly with a null event; the body never reads the event.
		label.addActionListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			filter.setEnabled(label.isSelected());
		});
		panel.add(label);
		return panel;
	}

	/**
	 * Row for filters with no max age: a bound checkbox and nothing else.
	 */
	private <T extends AnyAgeSynchLevelRequiredChannelFilterComplexType> JPanel createChannelEditorRow(final T filter)
	{
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JCheckBox label = new JCheckBox(filter.getName(), filter.getEnabled());
		label.setToolTipText(getToolTip(filter.getName(), filter.getSynchLevel()));
		checkBoxes.add(label);
		label.setPreferredSize(new Dimension(500, label.getPreferredSize().height));
		label.addActionListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			filter.setEnabled(label.isSelected());
		});
		panel.add(label);
		return panel;
	}

	private <T extends MaxAgeChannelFilterComplexType> JPanel createChannelEditorRow(final T filter)
	{
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JCheckBox label = new JCheckBox(filter.getName(), filter.getEnabled());
		label.setToolTipText(getToolTip(filter.getName(), filter.getSynchLevel()));
		checkBoxes.add(label);
		label.setPreferredSize(new Dimension(500, label.getPreferredSize().height));
		label.addActionListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			filter.setEnabled(label.isSelected());
		});
		panel.add(label);

		// Model range is 0 to 100000, step 1. SpinnerNumberModel throws IllegalArgumentException
		// if the stored max age lies outside that range.
		final JSpinner amount = new JSpinner(new SpinnerNumberModel(filter.getMaxAge(), 0, 100000, 1));
		amount.setBackground(GENERAL_BACKGROUND_SELECTED.getColor());

		amount.addChangeListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			// The value is always an Integer, because the model was built from int arguments and
			// "Apply to All" only copies values from other spinners of the same kind.
			filter.setMaxAge((Integer) amount.getValue());

		});
		panel.add(amount);
		spinners.add(amount);
		final JComboBox<String> unitComboBox = createUnitComboBox(filter.getUnit());

		unitComboBox.addActionListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			// The filter stores the unit's getName value, not the localized text shown in the box.
			filter.setUnit(TIME_UNITS[unitComboBox.getSelectedIndex()].getName());
		});
		panel.add(unitComboBox);
		unitComboBoxes.add(unitComboBox);

		final JButton applyToAllButton = createApplyToAllButton(amount, unitComboBox);
		panel.add(applyToAllButton);
		return panel;
	}

	/**
	 * Copies this row's amount and unit index into every row's spinner and combo, this row
	 * included. For example, 3 with DAY sets all spinners to 3 and all combos to index 3. The
	 * guard is not set here, so any listener fired by these setters writes the new value into its
	 * own filter.
	 */
	private JButton createApplyToAllButton(final JSpinner amount, final JComboBox<String> unitComboBox)
	{
		final JButton applyToAllButton = new JButton("Apply to All");
		applyToAllButton.addActionListener(e -> {
			spinners.forEach(spinner -> spinner.setValue(amount.getValue()));
			unitComboBoxes.forEach(box -> box.setSelectedIndex(unitComboBox.getSelectedIndex()));
		});
		return applyToAllButton;
	}

	/**
	 * Fills the box with localized unit names and preselects the unit whose getName equals s. For
	 * example, the name of HOUR selects index 4.
	 */
	private static JComboBox<String> createUnitComboBox(String s)
	{
		final JComboBox<String> combobox = new JComboBox<String>();
		for (final TimeUnit timeUnit : TIME_UNITS)
		{
			combobox.addItem(timeUnit.getLocaleName());
		}
		final TimeUnit selectedUnit = getFirst(TIME_UNITS, (TimeUnit u) -> u.getName().equals(s));
		combobox.setSelectedIndex(indexOfReference(TIME_UNITS, selectedUnit));
		return combobox;
	}

	/**
	 * Same row layout as the MaxAgeChannelFilterComplexType overload, selected for continuous time
	 * series.
	 */
	private <T extends MaxAgeSynchLevelRequiredChannelFilterComplexType> JPanel createChannelEditorRow(final T filter)
	{
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JCheckBox label = new JCheckBox(filter.getName(), filter.getEnabled());
		label.setToolTipText(getToolTip(filter.getName(), filter.getSynchLevel()));
		checkBoxes.add(label);
		label.setPreferredSize(new Dimension(500, label.getPreferredSize().height));
		label.addActionListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			filter.setEnabled(label.isSelected());
		});
		panel.add(label);

		final JSpinner amount = new JSpinner(new SpinnerNumberModel(filter.getMaxAge(), 0, 100000, 1));
		amount.setBackground(GENERAL_BACKGROUND_SELECTED.getColor());

		amount.addChangeListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			filter.setMaxAge((Integer) amount.getValue());

		});
		panel.add(amount);
		spinners.add(amount);

		final JComboBox<String> unitComboBox = createUnitComboBox(filter.getUnit());
		unitComboBox.addActionListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			filter.setUnit(TIME_UNITS[unitComboBox.getSelectedIndex()].getName());
		});

		panel.add(unitComboBox);
		unitComboBoxes.add(unitComboBox);
		final JButton applyToAllButton = createApplyToAllButton(amount, unitComboBox);
		panel.add(applyToAllButton);
		return panel;
	}

	/**
	 * Same row layout, but this filter type has no synch level, so the tooltip is looked up with
	 * level 0.
	 */
	private <T extends MaxAgeNoSynchLevelChannelFilterComplexType> JPanel createChannelEditorRow(final T filter)
	{
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JCheckBox label = new JCheckBox(filter.getName(), filter.getEnabled());
		label.setToolTipText(getToolTip(filter.getName(), 0));
		checkBoxes.add(label);
		label.setPreferredSize(new Dimension(500, label.getPreferredSize().height));
		label.addActionListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			filter.setEnabled(label.isSelected());
		});
		panel.add(label);

		final JSpinner amount = new JSpinner(new SpinnerNumberModel(filter.getMaxAge(), 0, 100000, 1));
		amount.setBackground(GENERAL_BACKGROUND_SELECTED.getColor());

		amount.addChangeListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			filter.setMaxAge((Integer) amount.getValue());

		});
		panel.add(amount);
		spinners.add(amount);

		final JComboBox<String> unitComboBox = createUnitComboBox(filter.getUnit());
		unitComboBox.addActionListener(e -> {
			if (disableEvents.isSet())
			{
				return;
			}
			filter.setUnit(TIME_UNITS[unitComboBox.getSelectedIndex()].getName());
		});

		panel.add(unitComboBox);
		unitComboBoxes.add(unitComboBox);
		final JButton applyToAllButton = createApplyToAllButton(amount, unitComboBox);
		panel.add(applyToAllButton);
		return panel;
	}

	/**
	 * setSelected fires no ActionEvent, so each row's listener is invoked by hand to copy the new
	 * state into its filter. Index 0 exists because every row builder adds one listener.
	 */
	public void selectAll()
	{
		checkBoxes.forEach(c -> {
			c.setSelected(true);
			c.getListeners(ActionListener.class)[0].actionPerformed(null);
		});
	}

	public void deselectAll()
	{
		checkBoxes.forEach(c -> {
			c.setSelected(false);
			c.getListeners(ActionListener.class)[0].actionPerformed(null);
		});
	}

	/**
	 * Touches only config rows; time-series and other rows keep their state.
	 */
	public void deselectAllConfig()
	{
		configCheckBoxes.forEach(c -> {
			c.setSelected(false);
			c.getListeners(ActionListener.class)[0].actionPerformed(null);
		});
	}

	/**
	 * True when the last load produced at least one config row.
	 */
	public boolean containsConfig()
	{
		return !configCheckBoxes.isEmpty();
	}

	/**
	 * Chooses text by substring match on the filter name, and the first matching branch wins. A
	 * ModuleDataSets name with a level other than 0 or 11 falls through with no text set.
	 */
	private String getToolTip(String name, int level)
	{
		String tooltip = "";
		if(name.contains("ModuleDataSets"))
		{
			if (level == 0)
				tooltip = "Inactive ModuleDataset files, which should be downloaded and activated directly after logging in and after each upload of a new version of the file (synch to OC). This is used in the Configuration manager when uploading the module dataset";
			else if(level == 11)
				tooltip = "Active ModuleDataset files, which should be downloaded and activated directly after logging in and after each upload of a new version of the file (synch to OC). This is used in the Configuration manager when uploading the module dataset";
		}
		else if(name.contains("Time Series astronomical and climatological"))
		{
			tooltip = "Used for data imported infrequently";
		}
		else if(name.contains("Log Entries manual"))
		{
			tooltip = "Created by forecaster and bulletin board notes";
		}
		else if(name.contains("Threshold events"))
		{
			tooltip = "All threshold crossing events as generated when you run ThresholdEventCrossing module in workflows where timeseries are generated";
		}
		return tooltip;
	}

}
