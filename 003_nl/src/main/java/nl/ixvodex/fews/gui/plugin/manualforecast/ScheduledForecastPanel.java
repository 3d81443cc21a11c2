/*
 * Swing panel, laid out with absolute coordinates, in which a user sets a begin and end time, a
 * repeat interval and a time-zero shift, and which turns those choices into either one
 * ScheduledTask or an array of TaskProperties, one per run. The constructor fills both date fields
 * and both unit lists and leaves every input field and list disabled until
 * enableDisableScheduleFields turns them on. createScheduledTaskType checks the period, interval
 * and run count against the workflow descriptor's limits. createTaskPropertiesArray snaps times to
 * the time step and walks from begin to end, asking a TaskPropertiesCreator for each run. Both
 * methods show a message dialog and return null when the input is rejected.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public class ScheduledForecastPanel extends JPanel
{
	/**
	 * Static, so each newly constructed panel replaces the format used by every panel's
	 * customizeDateFields and by the error message in createTaskPropertiesArray.
	 */
	private static FastDateFormat dateFormat = null;
	/**
	 * Passed as the third argument to both multiplier fields.
	 */
	private static final int maxIntNumber = 9999;

	private final JLabel periodBegLabel = new JLabel();
	private final DateField periodBegTextField = new DateField();
	private final JLabel periodEndLabel = new JLabel();
	private final DateField periodEndTextField = new DateField();
	private final JLabel intervalLabel = new JLabel();
	private final JLabel shiftT0Label = new JLabel();
	private final JComboBox shiftComboBox = new JComboBox();
	private final JComboBox intervalComboBox = new JComboBox();

	/**
	 * Differs from the shift field only in its second argument, 1 here and 0 there; the
	 * constructor initialises this one to 1 and the shift to 0.
	 */
	private final NumberField intervalMultiplierTextField =
		new NumberField(1, 1, maxIntNumber, 1);

	private final NumberField shiftMultiplierTextField =
		new NumberField(1, 0, maxIntNumber, 1);

	private final JComponent rootComponent;
	/**
	 * Captured once in the constructor; when true, both change listeners return at once, so begin
	 * and end are not kept in order and the interval controls are not re-evaluated on edits.
	 */
	private final boolean clientTypeStandAlone;
	/**
	 * Read only by createTaskPropertiesArray, to snap times and to set the minimum interval;
	 * setTimeStep replaces it without touching the date fields' resolution.
	 */
	private TimeStep timeStep;

public ScheduledForecastPanel(final FewsEnvironment env, final JComponent rootComp)
{
	this.timeStep = env.getSimpleEquidistantTimeStep();

	rootComponent = rootComp;
	setBorder(BorderFactory.createTitledBorder(""));
	setDoubleBuffered(false);
	setBounds(new Rectangle(15, 125, 415, 107));
	setLayout(null);

	dateFormat = env.getDateFormat();
	clientTypeStandAlone = env.getClientType().isStandAlone();

	long now = env.getSystemTime();
	// A stand-alone client starts at the system time; otherwise the start is the time step's next
	// time from the later of virtual time and system time.
	long date = (env.getClientType().isStandAlone()) ? now :
		env.getSimpleEquidistantTimeStep().nextTime( Math.max(VirtualTime.currentTimeMillis(), now));

	periodBegTextField.customize(dateFormat,SimpleEquidistantTimeStep.MINUTE);
	periodBegTextField.setTime(date);
	periodBegTextField.addChangeListener(new ChangeListener()
	{
		public void stateChanged(ChangeEvent e)
		{
			if (clientTypeStandAlone)
				{
					return;
				}
			// Pushes the end forward when the begin moves past it; the end listener mirrors this
			// by pulling the begin back, so the period is not left negative.
			if (periodEndTextField.getTime() < periodBegTextField.getTime())
				{
					periodEndTextField.setTime(periodBegTextField.getTime());
				}
			// Re-evaluated on each edit because the interval controls are only usable for a period
			// longer than zero.
			enableIntervalFields();
		}
	});
	periodEndTextField.customize(dateFormat,SimpleEquidistantTimeStep.MINUTE);

	// Stand-alone clients get a default period of one day (86,400,000 ms); otherwise the period
	// spans from the start to the step time after it.
	long duration = (env.getClientType().isStandAlone()) ? 86400000L :
		env.getSimpleEquidistantTimeStep().nextTime(date) - date;

	periodEndTextField.setTime(date + duration);
	periodEndTextField.addChangeListener(new ChangeListener()
	{
		public void stateChanged(ChangeEvent e)
		{
			if (clientTypeStandAlone)
				{
					return;
				}
			if (periodEndTextField.getTime() < periodBegTextField.getTime())
				{
					periodBegTextField.setTime(periodEndTextField.getTime());
				}
			enableIntervalFields();
		}
	});
	MnemonicUtils.setTextAndMnemonic(intervalLabel,Messages.get("ManualForecastDialog.Interval"));
	intervalLabel.setLabelFor(intervalMultiplierTextField);
	intervalLabel.setBounds(new Rectangle(16, 55, 120, 20));

	MnemonicUtils.setTextAndMnemonic(shiftT0Label,Messages.get("ManualForecastDialog.ShiftT0"));
	shiftT0Label.setBounds(new Rectangle(16, 79, 110, 20));
	shiftT0Label.setLabelFor(shiftMultiplierTextField);
	// The inputs start disabled; enableDisableScheduleFields enables them.
	periodBegTextField.setEnabled(false);
	periodBegTextField.setMinimumSize(new Dimension(63, 21));
	periodBegTextField.setBounds(new Rectangle(132, 7, 268, 20));
	periodEndTextField.setEnabled(false);
	periodEndTextField.setMinimumSize(new Dimension(63, 21));
	periodEndTextField.setBounds(new Rectangle(132, 31, 268, 20));
	intervalMultiplierTextField.setEnabled(false);
	intervalMultiplierTextField.setValue(1);
	intervalMultiplierTextField.setBounds(new Rectangle(350, 55, 50, 20));
	shiftMultiplierTextField.setValue(0);
	shiftMultiplierTextField.setEnabled(false);
	shiftMultiplierTextField.setBounds(new Rectangle(350, 79, 50, 20));
	intervalComboBox.setEnabled(false);
	intervalComboBox.setBounds(new Rectangle(132, 55, 200, 20));
	shiftComboBox.setEnabled(false);
	shiftComboBox.setBounds(new Rectangle(132, 79, 200, 20));
	intervalComboBox.setEnabled(false);
	intervalComboBox.setBounds(new Rectangle(132, 55, 200, 20));
	shiftComboBox.setEnabled(false);
	shiftComboBox.setBounds(new Rectangle(132, 79, 200, 20));

	MnemonicUtils.setTextAndMnemonic(periodBegLabel,Messages.get("ManualForecastDialog.StartTime"));
	periodBegLabel.setLabelFor(periodBegTextField);
	periodBegLabel.setBounds(new Rectangle(16, 7, 210, 20));

	MnemonicUtils.setTextAndMnemonic(periodEndLabel,Messages.get("ManualForecastDialog.EndTime"));
	periodEndLabel.setLabelFor(periodEndTextField);
	periodEndLabel.setBounds(new Rectangle(16, 31, 210, 20));
	// Both lists hold minute to year, with day preselected.
	displayTimeUnits(intervalComboBox, TimeUnit.DAY);
	displayTimeUnits(shiftComboBox, TimeUnit.DAY);

	this.add(periodBegLabel, null);
	this.add(periodBegTextField, null);
	this.add(periodEndLabel, null);
	this.add(periodEndTextField, null);
	this.add(intervalLabel, null);
	this.add(intervalComboBox, null);
	this.add(shiftT0Label, null);
	this.add(shiftComboBox, null);
	this.add(intervalMultiplierTextField, null);
	this.add(shiftMultiplierTextField, null);
}

/**
 * Replaces the minute resolution set in the constructor with the given time step, using the shared
 * static date format.
 */
public void customizeDateFields(final TimeStep ts)
{
	periodBegTextField.customize(dateFormat,ts);
	periodEndTextField.customize(dateFormat,ts);
}

/**
 * The shift row is only hidden, so createScheduledTaskType still reads its multiplier (initially
 * 0) and unit.
 */
public void initBatchedForecast()
{
	// change labels in correct positions to match batched forecast
	MnemonicUtils.setTextAndMnemonic(periodBegLabel,Messages.get("ManualForecastDialog.StartT0"));
	MnemonicUtils.setTextAndMnemonic(periodEndLabel,Messages.get("ManualForecastDialog.EndT0"));
	shiftT0Label.setVisible(false);
	shiftMultiplierTextField.setVisible(false);
	shiftComboBox.setVisible(false);
	periodBegLabel.setBounds(new Rectangle(16, 13, 110, 20));
	periodEndLabel.setBounds(new Rectangle(16, 39, 110, 20));
	intervalLabel.setBounds(new Rectangle(16, 65, 110, 20));
	periodBegTextField.setBounds(new Rectangle(132, 13, 270, 20));
	periodEndTextField.setBounds(new Rectangle(132, 39, 270, 20));
	intervalComboBox.setBounds(new Rectangle(132, 65, 160, 20));
	intervalMultiplierTextField.setBounds(new Rectangle(310, 65, 92, 20));
}
public void setTimeStep(TimeStep timeStep)
{
	this.timeStep = timeStep;
}
/**
 * Returns the scheduling interval as the multiplier followed by the selected time unit.
 */
public String getScheduledForecastIntervalMessage()
{
	return  intervalMultiplierTextField.getIntNumber() + " " +
		intervalComboBox.getSelectedItem();
}

/**
 * Returns the shift of the time zero as the multiplier followed by the selected time unit.
 */
public String getScheduledForecastShiftTimeZeroMessage()
{
	return shiftMultiplierTextField.getIntNumber() +
			" " + shiftComboBox.getSelectedItem();
}

public void setEndTime(final long endTime)
{
	periodEndTextField.setTime(endTime);
}

/**
 * The interval controls are enabled only when the end is strictly after the begin and the begin
 * field is enabled; begin equal to end, as for a batched forecast, keeps them off.
 */
private void enableIntervalFields()
{
	boolean e = periodEndTextField.getTime() > periodBegTextField.getTime() &&
				 periodBegTextField.isEnabled();
	intervalComboBox.setEnabled(e);
	intervalMultiplierTextField.setEnabled(e);
}

public long getBeginTime()
{
	return periodBegTextField.getTime();
}

public long getEndTime()
{
	return periodEndTextField.getTime();
}

/**
 * enableIntervalFields must run after the begin field's state is set, because it reads
 * periodBegTextField.isEnabled().
 */
public void enableDisableScheduleFields(boolean e)
{
	periodBegTextField.setEnabled(e);
	periodEndTextField.setEnabled(e);
	shiftComboBox.setEnabled(e);
	shiftMultiplierTextField.setEnabled(e);
	periodBegLabel.setEnabled(e);
	periodEndLabel.setEnabled(e);
	intervalLabel.setEnabled(e);
	shiftT0Label.setEnabled(e);
	enableIntervalFields();
}
	
public DateField getPeriodBegTextField()
{
	return periodBegTextField;
}

/**
 * Returns the time-zero shift multiplier, not the interval multiplier.
 */
public int getMultiplier()
{
	return shiftMultiplierTextField.getIntNumber();
}

public void setTimeSpan(final TimeSpan timeSpan)
{
	// Matches units by millisecond length rather than by identity, since the list holds its own
	// wrappers; if no unit matches, the current selection stays but the multiplier is still
	// applied.
	for (int i = 0; i < intervalComboBox.getItemCount(); i++)
	{
		TimeUnitWrapper maxTimeUnit = (TimeUnitWrapper) intervalComboBox.getItemAt(i);
		if (maxTimeUnit.getTimeUnit().getMaximumMillis() == timeSpan.getTimeUnit().getMaximumMillis())
		{
			intervalComboBox.setSelectedIndex(i);
			break;
		}
	}
	// The cast to int drops any value beyond int range.
	intervalMultiplierTextField.setValue((int) timeSpan.getMultiplier());

}
/**
 * Returns a schedule or null, and every rejection shows a dialog. The checks run in order: the
 * period exists, it is not longer than the workflow maximum, the interval is not below the
 * workflow minimum, the interval is positive, and the run count is within the maximum.
 */
public ScheduledTask createScheduledTaskType(final WorkflowDescriptor wrkFlowDesc)
{
	ScheduledTask schedule = null;
	Period schPeriod = createSchedulingPeriod();

	if (schPeriod != null)
	{
		if (schPeriod.getDuration() > wrkFlowDesc.getMaxSchedulingPeriod())
		{
			TimeSpan timeSpan = new TimeSpan(wrkFlowDesc.getMaxSchedulingPeriod(), TimeUnit.HOUR);
			JOptionPane.showMessageDialog(rootComponent,
				Messages.get("ManualForecastDialog.schedulingPeriodTooLong") +
				timeSpan,
				Messages.get("ManualForecastDialog.ManualForecast"),
				JOptionPane.INFORMATION_MESSAGE);
			return null;
		}

		long interval = createSpanFromUnitAndMultiplier(intervalComboBox,
																	   intervalMultiplierTextField);
		if (interval < wrkFlowDesc.getMinSchedulingInterval())
		{
			TimeSpan timeSpan = new TimeSpan(wrkFlowDesc.getMinSchedulingInterval(), TimeUnit.HOUR);
			JOptionPane.showMessageDialog(rootComponent,
				Messages.get("ManualForecastDialog.schedulingIntervalTooShort") +
				timeSpan,
				Messages.get("ManualForecastDialog.ManualForecast"),
				JOptionPane.INFORMATION_MESSAGE);
			return null;
		}

		if (interval > 0)
		{
			// The run count is the integer quotient of duration by interval; for example, a
			// two-day period with a one-hour interval gives 48, which is rejected if the maximum
			// is 24.
			if (schPeriod.getDuration()/interval > wrkFlowDesc.getMaxNumberRuns())
			{
				JOptionPane.showMessageDialog(rootComponent,
					Messages.get("ManualForecastDialog.tooManyRuns") +
					wrkFlowDesc.getMaxNumberRuns(),
					Messages.get("ManualForecastDialog.ManualForecast"),
					JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			final long shiftMillis = createSpanFromUnitAndMultiplier(shiftComboBox,
   			                                                            shiftMultiplierTextField);
			// The period must be at least one interval and one shift long; because the interval is
			// positive here, a period whose end equals its start fails this and can only match the
			// batched branch.
			boolean validScheduleDuration =
				(schPeriod.getEndTime() - schPeriod.getStartTime()) >= interval &&
					(schPeriod.getEndTime() - schPeriod.getStartTime()) >= shiftMillis;
			// A zero-duration period yields one task with interval 0.
			boolean batchedForecastSelected = schPeriod.getDuration() == 0;
			if (validScheduleDuration)
			{
				schedule = new ScheduledTask(schPeriod, interval, null,
					null, shiftMillis, true, true);
			}
			else if (batchedForecastSelected)
			{
				schedule = new ScheduledTask(schPeriod, 0, null,
					null, shiftMillis, true, true);
			}
			else
			{
				// Reached when the period is shorter than the interval or the shift but not
				// zero-length.
				JOptionPane.showMessageDialog(rootComponent,
					Messages.get("ManualForecastDialog.0"),
					Messages.get("ManualForecastDialog.ManualForecast"),
					JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else
		{
			// Reached when the interval is 0, because the multiplier is 0 or no unit is selected.
			JOptionPane.showMessageDialog(rootComponent,
				Messages.get("ManualForecastDialog.1"),
				Messages.get("ManualForecastDialog.ManualForecast"),
				JOptionPane.INFORMATION_MESSAGE);
		}
	}
	else
	{
		// Reached when the end lies before the begin.
		JOptionPane.showMessageDialog(rootComponent,
			Messages.get("ManualForecastDialog.3"),
			Messages.get("ManualForecastDialog.ManualForecast"),
			JOptionPane.INFORMATION_MESSAGE);
	}
	return schedule;
}

/**
 * Yields null only when the end is before the begin; equal times give a zero-length period.
 */
private Period createSchedulingPeriod()
{
	long startDate = periodBegTextField.getTime();
	long endDate = periodEndTextField.getTime();
	Period period = null;
	if (endDate >= startDate)
	{
		period = new Period(startDate, endDate);
	}
	return period;
}


/**
 * Zero when the multiplier is 0 or no unit is selected; otherwise the multiplier times the unit's
 * maximum length in ms, so 3 with a unit of 3,600,000 ms gives 10,800,000.
 */
private static long createSpanFromUnitAndMultiplier(final JComboBox tunitCombo,
		final NumberField multiplierTextField)
{
	if (multiplierTextField.getLongNumber() == 0)
	{
		return 0;
	}
	else
	{
		TimeUnitWrapper tunit =
			(TimeUnitWrapper) tunitCombo.getSelectedItem();
		if (tunit == null)
		{
			return 0;
		}
		else
		{
			long multiplier = multiplierTextField.getLongNumber();
			assert multiplier >= 1;
			return multiplier * tunit.getTimeUnit().getMaximumMillis();
		}
	}
}

/**
 * Rebuilds the list with six units in ascending order and selects the one whose name matches; if
 * none matches, the first item added (minute) stays selected, as a Swing combo box selects the
 * first item added to an empty list.
 */
private static void displayTimeUnits(final JComboBox combo,
	TimeUnit initialTimeUnit)
{
	combo.removeAllItems();
	TimeUnitWrapper tu = new TimeUnitWrapper(TimeUnit.MINUTE);
	combo.addItem(tu);
	TimeUnitWrapper wrapperToBeSelected = null;
	if (initialTimeUnit.getName().equals(TimeUnit.MINUTE.getName()))
	{
		wrapperToBeSelected = tu;
	}
	tu = new TimeUnitWrapper(TimeUnit.HOUR);
	combo.addItem(tu);
	if (initialTimeUnit.getName().equals(TimeUnit.HOUR.getName()))
	{
		wrapperToBeSelected = tu;
	}
	tu = new TimeUnitWrapper(TimeUnit.DAY);
	combo.addItem(tu);
	if (initialTimeUnit.getName().equals(TimeUnit.DAY.getName()))
	{
		wrapperToBeSelected = tu;
	}
	tu = new TimeUnitWrapper(TimeUnit.WEEK);
	combo.addItem(tu);
	if (initialTimeUnit.getName().equals(TimeUnit.WEEK.getName()))
	{
		wrapperToBeSelected = tu;
	}
	tu = new TimeUnitWrapper(TimeUnit.MONTH);
	combo.addItem(tu);
	if (initialTimeUnit.getName().equals(TimeUnit.MONTH.getName()))
	{
		wrapperToBeSelected = tu;
	}
	tu = new TimeUnitWrapper(TimeUnit.YEAR);
	combo.addItem(tu);
	if (initialTimeUnit.getName().equals(TimeUnit.YEAR.getName()))
	{
		wrapperToBeSelected = tu;
	}
	if (wrapperToBeSelected != null)
	{
		combo.setSelectedItem(wrapperToBeSelected);
	}
}

/**
 * Each run gets its own start but the same t0, the snapped begin; a null from the creator aborts
 * the whole array and returns null without a message.
 */
public TaskProperties[] createTaskPropertiesArray(TaskPropertiesCreator taskPropertiesCreator)
{
	long start = periodBegTextField.getTime();
	// Begin and end times that fall off the time-step grid are moved back to the previous valid
	// time, so the first run may come before the entered begin.
	if (!timeStep.isValidTime(start))
		start = timeStep.previousTime(start);
	long end = periodEndTextField.getTime();
	if (!timeStep.isValidTime(end))
		end = timeStep.previousTime(end);
	long interval = createSpanFromUnitAndMultiplier(intervalComboBox,
			intervalMultiplierTextField);
	// For example, with an hourly time step a 30-minute interval is rejected.
	if (interval < timeStep.getMaximumStepMillis())
	{
		JOptionPane.showMessageDialog(this,"Interval should be at least the cardinal time step length of "
																				+ new nl.ixvodex.util.TimeSpan(timeStep.getMaximumStepMillis()));
		return null;
	}
	TaskProperties[] tasksProperties = null;
	// A strict check, so equal begin and end, which createScheduledTaskType accepts, are rejected
	// here.
	if (start < end)
	{
		ArrayList taskPropertiesArray = new ArrayList();
		FastGregorianCalendar cal = new FastGregorianCalendar(TimeZone.getDefault(), Locale.US);
		int calendarFieldNumber = getCalendarFieldNumber(intervalComboBox);

		long t0 = start;
		long newStart = start;
		// index is the per-run multiplier; multiplicator grows by it each run (index, 2×index,
		// 3×index, ...).
		int index = intervalMultiplierTextField.getIntNumber();
		int multiplicator = index;
		// Includes the end: a begin of 00:00, an end of 06:00 and a 3-hour interval give runs at
		// 00:00, 03:00 and 06:00.
		while (start <= end)
		{
			// create task properties for run with the current start and reference time t0
			TaskProperties taskProperties = taskPropertiesCreator.createTaskProperties(true, start, t0);
			if (taskProperties == null)
				return null;
			taskPropertiesArray.add(taskProperties);
			// calculate the start of the next run
			if (calendarFieldNumber != -1)
			{
				// Offsets are always added to the original start, not to the previous result, so
				// each run's date comes from a single calendar addition.
				cal.setTimeInMillis(newStart);
				cal.add(calendarFieldNumber, multiplicator);
				start = cal.getTimeInMillis();
				multiplicator += index;
			}
			else
			{
				// Units of a day or shorter add fixed milliseconds.
				start += interval;
			}
			// Keeps every computed start on the time-step grid before the loop test.
			if (!timeStep.isValidTime(start))
				start = timeStep.previousTime(start);
		}
		tasksProperties = (TaskProperties[]) TaskProperties.clasz.newArrayFrom(taskPropertiesArray);
	}
	else
	{
		JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.7") +
																				Messages.get("ManualForecastDialog.StartT0") + "=" + dateFormat.format(new Date(start)) +
																				Messages.get("ManualForecastDialog.EndT0") + "=" + dateFormat.format(new Date(end)),
											Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
	}
	return tasksProperties;
}

/**
 * Returns -1, meaning fixed millisecond stepping, when no unit is selected or the unit is at most
 * one day (86,400,000 ms) long; longer units return their calendar field for calendar arithmetic.
 */
private static int getCalendarFieldNumber(JComboBox combo)
{
	TimeUnitWrapper tunit = (TimeUnitWrapper) combo.getSelectedItem();
	if (tunit == null)
		return -1;
	// units up to a day are stepped by fixed millis, longer units by calendar field
	if (tunit.getTimeUnit().getMaximumMillis() <= 86400000L)
		return -1;
	return tunit.getTimeUnit().getCalendarFieldNumber();
}
}
