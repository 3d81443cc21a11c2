/*
 * A Swing panel that lets the user choose between a single forecast at time zero and a scheduled
 * forecast, and that holds a name and a description for the forecast. For a scheduled forecast it
 * takes a start and end time, a repeat interval and a time-zero shift. The constructor builds the
 * widgets in initGui before initValues fills defaults from the optional WorkflowDescriptor,
 * because initValues searches combo entries that initGui adds. getTaskType turns the input into a
 * SingleTask or a validated ScheduledTask and shows a dialog, returning null, when a limit is
 * broken. The static fields are reset by every constructor and shared by all instances.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class PrtfSynchPanel extends JPanel {
	/**
	 * Kept unless the constructor receives a non-null format; it must be final before initGui,
	 * which hands it to both date fields.
	 */
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);
	/**
	 * Always overwritten by the constructor argument; it is the base of the default end time and
	 * the time of a single task.
	 */
	private long timeZero = VirtualTime.currentTimeMillis();
	private Messages messages = PrtfMessages.getLanguage();
	private JRadioButton rbNotScheduled = new JRadioButton();
	private JRadioButton rbScheduled = new JRadioButton();
	private JPanel pnlScheduled = new JPanel();
	private JLabel periodBegLabel = new JLabel();
	private JLabel periodEndLabel = new JLabel();
	private DateField periodBegTextField = new DateField();
	private DateField periodEndTextField = new DateField();
	private JLabel intervalLabel = new JLabel();
	private JLabel shiftT0Label = new JLabel();
	private JComboBox intervalComboBox = new JComboBox();
	private JComboBox shiftComboBox = new JComboBox();
	private ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Shared upper bound for both multiplier fields.
	 */
	private static int maxIntNumber = 9999;
	private NumberField intervalMultiplierTextField = new NumberField(1, 1, maxIntNumber, 1);
	private NumberField shiftMultiplierTextField = new NumberField(1, 0, maxIntNumber, 1);
	// Holds the values specified by the main form. They are
	// used for validating the user input while running a scheduled forecast.
	private WorkflowDescriptor validationDescriptor;

	private JLabel lblDescription = new JLabel();
	private JTextArea txtDescription = new JTextArea();
	private JTextField txtName = new JTextField();
	private JLabel lblName = new JLabel();

	/**
	 * Resets the shared static fields before building the panel; name gets the default text that
	 * initValues later puts in the name field.
	 */
	public PrtfSynchPanel(final long timeZero, final FastDateFormat dateFormat, final WorkflowDescriptor validationDescriptor) {
		super();
		task = null;
		approve = false;
		description = null;
		name = "Approved PRTF WhatIfScenario";

		this.timeZero = timeZero;
		this.validationDescriptor = validationDescriptor;
		if (dateFormat != null)
			this.dateFormat = dateFormat;
		initGui();
		initValues();
		// Starts with the schedule fields disabled, matching the single-forecast radio button that
		// initGui selects.
		enableDisableScheduleFields(false);
	}

	/**
	 * With no descriptor only the name is filled and every schedule field keeps the default set in
	 * initGui. Otherwise the descriptor decides whether scheduling can be chosen, the default end
	 * time and the starting interval.
	 */
	private void initValues() {
		if (validationDescriptor == null) {
			txtName.setText(name);
			return;
		}
		rbScheduled.setEnabled(validationDescriptor.isSchedulingAllowed());
		final long defaultSchedulingPeriod = validationDescriptor.getDefaultSchedulingPeriod();
		// A positive default period sets the end to timeZero plus that period; otherwise the end
		// equals timeZero. The start field is not set here.
		if (defaultSchedulingPeriod > 0)
			periodEndTextField.setTime(timeZero + defaultSchedulingPeriod);
		else
			periodEndTextField.setTime(timeZero);
		final long minSchedulingInterval = validationDescriptor.getMinSchedulingInterval();
		final TimeSpan timeSpan;
		// The minimum interval is wrapped as an hour-based span; without a positive minimum a
		// one-day span is used instead.
		if (minSchedulingInterval > 0)
			timeSpan = new TimeSpan(minSchedulingInterval, TimeUnit.HOUR);
		else
			timeSpan = new TimeSpan(86400000L, TimeUnit.DAY);

		// Selects the combo entry whose unit length matches the span's unit. If none matches, the
		// day entry chosen by displayTimeUnits stays selected.
		for (int i = 0; i < intervalComboBox.getItemCount(); i++) {
			final TimeUnitWrapper wrapper = (TimeUnitWrapper) intervalComboBox.getItemAt(i);
			if (wrapper.getTimeUnit().getMillis() == timeSpan.getTimeUnit().getMillis()){
				intervalComboBox.setSelectedIndex(i);
				break;
			}
		}

		// The multiplier is cast to int before it goes into the field.
		intervalMultiplierTextField.setValue(new Integer((int) timeSpan.getMultiplier()));
		txtName.setText(name);
	}

	/**
	 * Builds both SpringLayouts. In the schedule box, fields are pinned 5 px from the east edge
	 * and labels 5 px from the west edge. Each row hangs below the row above, and labels sit 7 px
	 * down where fields sit 5 px down.
	 */
	private void initGui() {
		final SpringLayout layout = new SpringLayout();
		setLayout(layout);

		// The button group keeps the two radio buttons exclusive; their listeners switch the
		// schedule fields on or off.
		buttonGroup.add(rbNotScheduled);
		buttonGroup.add(rbScheduled);
		rbNotScheduled.setSelected(true);
		rbNotScheduled.setText(messages.getString("PrtfSynchPanel.Singleforecast"));
		rbNotScheduled.setMnemonic(messages.getMnemonic("PrtfSynchPanel.Singleforecast"));
		rbNotScheduled.addActionListener(e -> enableDisableScheduleFields(false));
		rbScheduled.setText(messages.getString("PrtfSynchPanel.Scheduledforecast"));
		rbScheduled.setMnemonic(messages.getMnemonic("PrtfSynchPanel.Scheduledforecast"));
		rbScheduled.addActionListener(e -> enableDisableScheduleFields(true));

		final SpringLayout subLayout = new SpringLayout();
		// Disables only the container itself; its child fields are switched separately by
		// enableDisableScheduleFields.
		pnlScheduled.setEnabled(false);
		pnlScheduled.setBorder(BorderFactory.createEtchedBorder());
		pnlScheduled.setLayout(subLayout);
		pnlScheduled.setPreferredSize(new Dimension(250, 115));

		periodBegLabel.setHorizontalAlignment(SwingConstants.LEFT);
		periodBegLabel.setText(messages.getString("PrtfSynchPanel.StartTime"));
		periodBegLabel.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.StartTime"));
		periodBegLabel.setLabelFor(periodBegTextField);
		periodBegTextField.setPreferredSize(new Dimension(150, 20));
		// Both date fields share the panel's date format and a fifteen-minute step.
		periodBegTextField.customize(dateFormat, SimpleEquidistantTimeStep.FIFTEEN_MINUTES);

		periodEndLabel.setHorizontalAlignment(SwingConstants.LEFT);
		periodEndLabel.setText(messages.getString("PrtfSynchPanel.EndTime"));
		periodEndLabel.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.EndTime"));
		periodEndLabel.setLabelFor(periodEndTextField);
		periodEndTextField.setPreferredSize(new Dimension(150, 20));
		periodEndTextField.customize(dateFormat, SimpleEquidistantTimeStep.FIFTEEN_MINUTES);

		intervalLabel.setText(messages.getString("PrtfSynchPanel.Interval"));
		intervalLabel.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.Interval"));
		intervalLabel.setLabelFor(intervalMultiplierTextField);
		intervalComboBox.setPreferredSize(new Dimension(100, 20));
        // The interval starts at a multiplier of 1; initValues may replace it when a descriptor is
        // given.
        intervalMultiplierTextField.setValue(new Integer(1));
		intervalMultiplierTextField.setPreferredSize(new Dimension(45, 20));
		// Must run here so the combo already holds its units when initValues looks for a match.
		displayTimeUnits(intervalComboBox);

		shiftT0Label.setText(messages.getString("PrtfSynchPanel.ShiftT0"));
		shiftT0Label.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.ShiftT0"));
		shiftT0Label.setLabelFor(shiftMultiplierTextField);
		shiftComboBox.setPreferredSize(new Dimension(100, 20));
		// A shift multiplier of 0 makes createSpanFromUnitAndMultiplier return 0, so by default
		// time zero is not shifted.
		shiftMultiplierTextField.setValue(new Integer(0));
		shiftMultiplierTextField.setPreferredSize(new Dimension(45, 20));
		displayTimeUnits(shiftComboBox);

		pnlScheduled.add(periodBegTextField);
		subLayout.putConstraint(SpringLayout.EAST, periodBegTextField, -5, SpringLayout.EAST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, periodBegTextField, 5, SpringLayout.NORTH, pnlScheduled);
		pnlScheduled.add(periodBegLabel);
		subLayout.putConstraint(SpringLayout.WEST, periodBegLabel, 5, SpringLayout.WEST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, periodBegLabel, 7, SpringLayout.NORTH, pnlScheduled);
		pnlScheduled.add(periodEndTextField);
		subLayout.putConstraint(SpringLayout.EAST, periodEndTextField, -5, SpringLayout.EAST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, periodEndTextField, 5, SpringLayout.SOUTH, periodBegTextField);
		pnlScheduled.add(periodEndLabel);
		subLayout.putConstraint(SpringLayout.WEST, periodEndLabel, 5, SpringLayout.WEST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, periodEndLabel, 7, SpringLayout.SOUTH, periodBegTextField);
		pnlScheduled.add(intervalMultiplierTextField);
		subLayout.putConstraint(SpringLayout.EAST, intervalMultiplierTextField, -5, SpringLayout.EAST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, intervalMultiplierTextField, 5, SpringLayout.SOUTH, periodEndTextField);
		pnlScheduled.add(intervalComboBox);
		// The unit combo is anchored to the left edge of its multiplier field, so each unit sits
		// just before its number on the same row.
		subLayout.putConstraint(SpringLayout.EAST, intervalComboBox, -5, SpringLayout.WEST, intervalMultiplierTextField);
		subLayout.putConstraint(SpringLayout.NORTH, intervalComboBox, 5, SpringLayout.SOUTH, periodEndTextField);
		pnlScheduled.add(intervalLabel);
		subLayout.putConstraint(SpringLayout.WEST, intervalLabel, 5, SpringLayout.WEST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, intervalLabel, 7, SpringLayout.SOUTH, periodEndTextField);
		pnlScheduled.add(shiftMultiplierTextField);
		subLayout.putConstraint(SpringLayout.EAST, shiftMultiplierTextField, -5, SpringLayout.EAST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, shiftMultiplierTextField, 5, SpringLayout.SOUTH, intervalComboBox);
		pnlScheduled.add(shiftComboBox);
		subLayout.putConstraint(SpringLayout.EAST, shiftComboBox, -5, SpringLayout.WEST, shiftMultiplierTextField);
		subLayout.putConstraint(SpringLayout.NORTH, shiftComboBox, 5, SpringLayout.SOUTH, intervalComboBox);
		pnlScheduled.add(shiftT0Label);
		subLayout.putConstraint(SpringLayout.WEST, shiftT0Label, 5, SpringLayout.WEST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, shiftT0Label, 7, SpringLayout.SOUTH, intervalComboBox);

		lblName.setText(messages.getString("PrtfSynchPanel.Name"));
		lblName.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.Name"));
		lblName.setLabelFor(txtName);

		final JPanel pnlName = new JPanel();
		pnlName.setLayout(new BorderLayout());
		pnlName.add(lblName, BorderLayout.NORTH);
		pnlName.add(txtName, BorderLayout.CENTER);
		pnlName.setPreferredSize(new Dimension(250, 40));

		lblDescription.setText(messages.getString("PrtfSynchPanel.Description"));
		lblDescription.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.Description"));
		lblDescription.setLabelFor(txtDescription);
		txtDescription.setLineWrap(true);
		final JScrollPane scrollpane = new JScrollPane(txtDescription);
		scrollpane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		final JPanel pnlDescription = new JPanel();
		pnlDescription.setLayout(new BorderLayout());
		pnlDescription.add(lblDescription, BorderLayout.NORTH);
		pnlDescription.add(scrollpane, BorderLayout.CENTER);
		pnlDescription.setPreferredSize(new Dimension(250, 75));

        // The outer layout stacks the two radio buttons, the schedule box, the name panel and the
        // description panel top to bottom, 5 px apart.
        add(rbNotScheduled);
        layout.putConstraint(SpringLayout.WEST, rbNotScheduled, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, rbNotScheduled, 5, SpringLayout.NORTH, this);
        add(rbScheduled);
        layout.putConstraint(SpringLayout.WEST, rbScheduled, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, rbScheduled, 5, SpringLayout.SOUTH, rbNotScheduled);
        add(pnlScheduled);
        layout.putConstraint(SpringLayout.WEST, pnlScheduled, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, pnlScheduled, 5, SpringLayout.SOUTH, rbScheduled);
        add(pnlName);
        layout.putConstraint(SpringLayout.WEST, pnlName, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, pnlName, 5, SpringLayout.SOUTH, pnlScheduled);
        add(pnlDescription);
        layout.putConstraint(SpringLayout.WEST, pnlDescription, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, pnlDescription, 5, SpringLayout.SOUTH, pnlName);
	}

	/**
	 * Only the direct children of the schedule box are switched; the box's own enabled state is
	 * left as set in initGui.
	 */
	private void enableDisableScheduleFields(final boolean onoff) {
		final Component[] components = pnlScheduled.getComponents();
		for (int i = 0; i < components.length; i++) {
			final Component component = components[i];
			component.setEnabled(onoff);
		}
	}

	/**
	 * Adds minute, hour, day and week entries and preselects the same day instance that was added.
	 */
	private void displayTimeUnits(final JComboBox comboBox) {
		comboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
		comboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
		final TimeUnitWrapper day = new TimeUnitWrapper(TimeUnit.DAY);
		comboBox.addItem(day);
		comboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
		comboBox.setSelectedItem(day);
	}

	public boolean isScheduleForecast() {
		return rbScheduled.isSelected();
	}

	public long getScheduleStartTime() {
		return periodBegTextField.getTime();
	}

	public long getScheduleEndTime() {
		return periodEndTextField.getTime();
	}

	/**
	 * Unlike createSchedulingPeriod this never returns null: if the end is not after the start,
	 * the period is cut to zero length at the start, so a start of 10:00 with an end of 09:00
	 * gives 10:00 to 10:00.
	 */
	public Period getSchedulingPeriod() {
		Period period = null;
		final long periodBeg = periodBegTextField.getTime();
		final long periodEnd = periodEndTextField.getTime();
		if (periodEnd > periodBeg)
			period = new Period(periodBeg, periodEnd);
		else
			period = new Period(periodBeg, periodBeg);
		return period;
	}

	public long getSchedulingInterval() {
		return createSpanFromUnitAndMultiplier(intervalComboBox, intervalMultiplierTextField);
	}

	public long getTimeZeroShift() {
		return createSpanFromUnitAndMultiplier(shiftComboBox, shiftMultiplierTextField);
	}

	/**
	 * Helper method to extract an amount of milliseconds from
	 * given combobox and textfield with multiplier.
	 *
	 * @param unitComboBox the comboBox with time units
	 * @param multiplierTextField the textField with multiplier
	 * @return the corresponding amount of milliseconds
	 */
	private long createSpanFromUnitAndMultiplier(final JComboBox unitComboBox, final NumberField multiplierTextField) {
		// A zero multiplier or an empty selection yields 0 ms. Otherwise the unit length is
		// multiplied, so 3 with the hour entry gives three times the hour's millisecond length.
		if (multiplierTextField.getLongNumber() == 0)
			return 0L;
		final TimeUnitWrapper selectedTimeUnit = (TimeUnitWrapper)unitComboBox.getSelectedItem();
		if (selectedTimeUnit == null)
			return 0L;
		final long multiplier = multiplierTextField.getLongNumber();
		// Only checked when assertions are enabled; the zero case has already returned above.
		assert (multiplier >= 1);
		return selectedTimeUnit.getTimeUnit().getMillis() * multiplier;
	}

	public String getDescription() {
		return txtDescription.getText();
	}

	/**
	 * Overrides Component.getName, so callers get the name text typed by the user instead of the
	 * component's own name.
	 */
	@Override
	public String getName() {
		return txtName.getText();
	}

	/**
	 * On any failed check a message dialog is shown and null is returned, so callers must treat
	 * null as invalid input. The checks run in order: period present, period length, minimum
	 * interval, run count, then the interval and shift against the period length.
	 */
	public TaskType getTaskType() {
		if (isScheduleForecast()) {
			ScheduledTask scheduledTaskType = null;
			final Period schedulingPeriod = createSchedulingPeriod();
			if (schedulingPeriod != null) {
				// The limit is compared in raw milliseconds; the dialog shows it wrapped as an
				// hour-based span.
				if (schedulingPeriod.getDuration() > getMaxSchedulingPeriod()) {
					final TimeSpan timeSpan = new TimeSpan(getMaxSchedulingPeriod(), TimeUnit.HOUR);
					JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.schedulingPeriodTooLong") +
						timeSpan, messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
					return null;
				}
				final long schedulingInterval = createSpanFromUnitAndMultiplier(intervalComboBox, intervalMultiplierTextField);
				// Without a descriptor the minimum is 0, so any interval passes this check.
				if (schedulingInterval < getMinSchedulingInterval()) {
					final TimeSpan timeSpan = new TimeSpan(getMinSchedulingInterval(), TimeUnit.HOUR);
					JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.schedulingIntervalTooShort") +
						timeSpan, messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
					return null;
				}
				// An interval of 0, from a zero multiplier, skips the run-count check and gets its
				// own message below.
				if (schedulingInterval > 0) {
					// Integer division counts whole intervals in the period: 48 hours with a
					// 6-hour interval gives 8, which fails only if the maximum is below 8.
					if (schedulingPeriod.getDuration() / schedulingInterval > getMaxNumberOfRuns()) {
						JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.tooManyRuns") +
							getMaxNumberOfRuns(), messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
						return null;
					}
					final long schedulingTime0Shift = createSpanFromUnitAndMultiplier(shiftComboBox, shiftMultiplierTextField);
					// Both the interval and the shift must be strictly shorter than the period, so
					// a 24-hour period with a 24-hour interval is rejected and null is returned
					// after the message.
					if (schedulingInterval < schedulingPeriod.getEndTime() - schedulingPeriod.getStartTime() &&
							schedulingTime0Shift < schedulingPeriod.getEndTime() - schedulingPeriod.getStartTime())
						scheduledTaskType = new ScheduledTask(schedulingPeriod, schedulingInterval, null, schedulingTime0Shift, true, true);
					else
						JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.0"), messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
				}
				else
					JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.1"), messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
			}
			else
				JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.3"), messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);

			return scheduledTaskType;
		}
		else {
			// A single forecast ignores every schedule field and runs at timeZero.
			return new SingleTask(new Date(timeZero));
		}
	}

	/**
	 * Creates a Period object from the value of the period begin time date field and
	 * period end time date field.
	 *
	 * @return null if period end time is not after period begin time, otherwise a new Period object.
	 */
	private Period createSchedulingPeriod() {
		// Returns null unless the end is strictly after the start; getTaskType then reports the
		// missing period.
		Period period = null;
		final long periodBeg = periodBegTextField.getTime();
		final long periodEnd = periodEndTextField.getTime();
		if (periodEnd > periodBeg)
			period = new Period(periodBeg, periodEnd);
		return period;
	}

	/**
	 * Without a descriptor there is no effective upper limit on the period length.
	 */
	private long getMaxSchedulingPeriod() {
		if (validationDescriptor == null)
			return Long.MAX_VALUE;
		return validationDescriptor.getMaxSchedulingPeriod();
	}

	/**
	 * Without a descriptor the minimum interval is 0, which only rejects negative spans.
	 */
	private long getMinSchedulingInterval() {
		if (validationDescriptor == null)
			return 0;
		return validationDescriptor.getMinSchedulingInterval();
	}

	/**
	 * Without a descriptor the run count is effectively unlimited.
	 */
	private long getMaxNumberOfRuns() {
		if (validationDescriptor == null)
			return Long.MAX_VALUE;
		return validationDescriptor.getMaxNumberRuns();
	}

	/**
	 * Static fields shared across all instances and reset by each constructor. Within this class
	 * only name is read, as the default text of the name field.
	 */
	public static TaskType task = null;
	public static String description = null;
	public static String name;
	public static boolean approve = false;
}
