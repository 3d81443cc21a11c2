/*
 * A Swing panel that collects a scheduling period (begin and end date), a repeat interval and a T0
 * shift, and turns them into either a ScheduledTask or an array of TaskProperties. The constructor
 * sets both date fields to the same start time, fills both unit combo boxes with minute through
 * year with day selected, and leaves every input disabled until enableDisableScheduleFields
 * switches them on. Change listeners on both date fields call enableIntervalFields, which enables
 * the interval inputs only while end is after begin and the begin field is enabled.
 * createScheduledTaskType checks the period, interval and run count against the workflow
 * descriptor; createTaskPropertiesArray steps from begin to end, snapping each time onto timeStep.
 * On failure, both show a message dialog and return null.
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Uses a null layout, so every child is placed by the absolute bounds set in the constructor or in
 * initBatchedForecast.
 */
public class ScheduledForecastPanel extends JPanel
{
	private final JLabel periodBegLabel = new JLabel();
	private final DateField periodBegTextField = new DateField();
	private final JLabel periodEndLabel = new JLabel();
	private final DateField periodEndTextField = new DateField();
	private final JLabel intervalLabel = new JLabel();
	private final JLabel shiftT0Label = new JLabel();
	private final JComboBox shiftComboBox = new JComboBox();
	private final JComboBox intervalComboBox = new JComboBox();
	private final NumberField intervalMultiplierTextField = new NumberField(1, 1, 9999, 1);
	private final NumberField shiftMultiplierTextField = new NumberField(1, 0, 9999, 1);
	private static final Messages messages = Messages.initLanguage(ManualForecastDialog.class.getPackage().getName(), "messages");
	private static final int maxIntNumber = 9999;

	/**
	 * Static, so each new panel overwrites the format seen by every instance; customizeDateFields
	 * and the error dialog in createTaskPropertiesArray read it.
	 */
	private static FastDateFormat dateFormat = null;
	private final JComponent rootComponent;
	private final boolean clientTypeStandAlone;
	/**
	 * Starts as the environment's equidistant time step and can be replaced through setTimeStep.
	 * Only createTaskPropertiesArray reads it, to snap times and to set the minimum interval.
	 */
	private TimeStep timeStep;

	/**
	 * Constructor of Panel to Schedule Forecast Runs
	 */
	public ScheduledForecastPanel(FewsEnvironment environment, final JComponent rootComponent)
	{
		super();
		this.timeStep = environment.getSimpleEquidistantTimeStep();
		this.rootComponent = rootComponent;

		this.setBorder(BorderFactory.createTitledBorder(""));
		this.setDoubleBuffered(false);
		this.setBounds(new Rectangle(15, 125, 415, 107));
		this.setLayout(null);

		dateFormat = environment.getDateFormat();
		clientTypeStandAlone = environment.getClientType().isStandAlone();

		// initialize time fields
		long systemTime = environment.getSystemTime();
		// A stand-alone client starts at the system time. Any other client starts at the time
		// step's nextTime of the later of the virtual clock and the system time.
		long currentTime = environment.getClientType().isStandAlone() ? systemTime :
				environment.getSimpleEquidistantTimeStep().nextTime(Math.max(VirtualTime.currentTimeMillis(), systemTime));

		periodBegTextField.customize(dateFormat, SimpleEquidistantTimeStep.MINUTE);
		periodBegTextField.setTime(currentTime);
		// Editing either date re-evaluates whether the interval inputs may be used.
		periodBegTextField.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				enableIntervalFields();
			}
		});
		periodEndTextField.customize(dateFormat, SimpleEquidistantTimeStep.MINUTE);
		periodEndTextField.setTime(currentTime);
		periodEndTextField.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				enableIntervalFields();
			}

		});

		// initialize other fields and layout components

		intervalLabel.setText(messages.getString("ManualForecastDialog.Interval"));
		intervalLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.Interval"));
		intervalLabel.setLabelFor(intervalMultiplierTextField);
		intervalLabel.setBounds(new Rectangle(16, 55, 120, 20));

		shiftT0Label.setText(messages.getString("ManualForecastDialog.ShiftT0"));
		shiftT0Label.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.ShiftT0"));
		shiftT0Label.setBounds(new Rectangle(16, 79, 110, 20));
		shiftT0Label.setLabelFor(shiftMultiplierTextField);

		// All inputs start disabled, and enableDisableScheduleFields is what turns them on. The
		// interval combo and multiplier are enabled only later, through enableIntervalFields.
		periodBegTextField.setEnabled(false);
		periodBegTextField.setMinimumSize(new Dimension(63, 21));
		periodBegTextField.setBounds(new Rectangle(132, 7, 268, 20));
		periodEndTextField.setEnabled(false);
		periodEndTextField.setMinimumSize(new Dimension(63, 21));
		periodEndTextField.setBounds(new Rectangle(132, 31, 268, 20));
		intervalMultiplierTextField.setEnabled(false);

		intervalMultiplierTextField.setValue(1);
		intervalMultiplierTextField.setBounds(new Rectangle(350, 55, 50, 20));
		// A shift multiplier of 0 makes createSpanFromUnitAndMultiplier return 0 whatever unit is
		// selected, so T0 is unshifted by default.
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

		periodBegLabel.setText(messages.getString("ManualForecastDialog.StartTime"));
		periodBegLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.StartTime"));
		periodBegLabel.setLabelFor(periodBegTextField);
		periodBegLabel.setBounds(new Rectangle(16, 7, 210, 20));
		periodEndLabel.setText(messages.getString("ManualForecastDialog.EndTime"));
		periodEndLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.EndTime"));
		periodEndLabel.setLabelFor(periodEndTextField);
		periodEndLabel.setBounds(new Rectangle(16, 31, 210, 20));
		// Both combos default to the day unit.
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
	 * Changes only how the two date fields format and step. The timeStep field used by
	 * createTaskPropertiesArray is changed separately, through setTimeStep.
	 */
	public void customizeDateFields(TimeStep timeStep)
	{
		periodBegTextField.customize(dateFormat, timeStep);
		periodEndTextField.customize(dateFormat, timeStep);
	}

	/**
	 * Relabels the dates as T0 bounds, hides the shift controls and repositions the rest. The
	 * hidden shift multiplier keeps its value and is still read by getMultiplier and
	 * createScheduledTaskType.
	 */
	public void initBatchedForecast() // text fields for scheduled forecast to schedule forecasts for every batch task
	{
		periodBegLabel.setText(messages.getString("ManualForecastDialog.StartT0"));
		periodEndLabel.setText(messages.getString("ManualForecastDialog.EndT0"));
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

	public void setTimeStep(final TimeStep timeStep)
	{
		this.timeStep = timeStep;
	}


	public String getScheduledForecastIntervalMessage()
	{
		// Joins the multiplier and the selected item's toString with a space, for example 3
		// followed by the text of the hour wrapper.
		return intervalMultiplierTextField.getIntNumber() + " " + intervalComboBox.getSelectedItem();
	}

	public String getScheduledForecastShiftTimeZeroMessage()
	{
		return shiftMultiplierTextField.getIntNumber() + " " + shiftComboBox.getSelectedItem();
	}

	public void setEndTime(long time)
	{
		periodEndTextField.setTime(time);
	}

	private void enableIntervalFields()
	{
		// Equal begin and end times keep the interval inputs disabled, as does a disabled begin
		// field.
		boolean enabled = periodEndTextField.getTime() > periodBegTextField.getTime() &&
				periodBegTextField.isEnabled();
		intervalComboBox.setEnabled(enabled);
		intervalMultiplierTextField.setEnabled(enabled);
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
	 * The interval combo and multiplier are not set directly here. enableIntervalFields runs last
	 * because it reads the begin field's enabled state set just above.
	 */
	public void enableDisableScheduleFields(boolean isScheduleForecastEnabled)
	{
		periodBegTextField.setEnabled(isScheduleForecastEnabled);
		periodEndTextField.setEnabled(isScheduleForecastEnabled);
		shiftComboBox.setEnabled(isScheduleForecastEnabled);
		shiftMultiplierTextField.setEnabled(isScheduleForecastEnabled);
		periodBegLabel.setEnabled(isScheduleForecastEnabled);
		periodEndLabel.setEnabled(isScheduleForecastEnabled);
		intervalLabel.setEnabled(isScheduleForecastEnabled);
		shiftT0Label.setEnabled(isScheduleForecastEnabled);
		enableIntervalFields();
	}

	public DateField getPeriodBegTextField()
	{
		return periodBegTextField;
	}

	public int getMultiplier()
	{
		// Returns the shift multiplier, not the interval multiplier.
		return shiftMultiplierTextField.getIntNumber();
	}

	public void setTimeSpan(final TimeSpan timeSpan)
	{
			// Matches the unit by getMaximumMillis and selects the first match. If no item
			// matches, the current selection stays, but the multiplier below is still applied.
			for (int i = 0; i < intervalComboBox.getItemCount(); i++)
		{
			if (((TimeUnitWrapper) intervalComboBox.getItemAt(i)).getTimeUnit().getMaximumMillis() == timeSpan.getTimeUnit().getMaximumMillis())
			{
				intervalComboBox.setSelectedIndex(i);
				break;
			}
		}
		// The long multiplier is cast to int, so the field receives only its low 32 bits.
		intervalMultiplierTextField.setValue((int) timeSpan.getMultiplier());
	}

	/**
	 * Checks run in this order: period exists, period length against the descriptor's maximum,
	 * interval against its minimum, interval positive, then run count. Each failure shows an
	 * information dialog and returns null.
	 */
	public ScheduledTask createScheduledTaskType(WorkflowDescriptor wfDesc)
	{
		ScheduledTask scheduledTaskType = null;
		Period period = createSchedulingPeriod();
		if (period != null)
		{
			// check min (0 for single run), max runs,

			if (period.getDuration() > wfDesc.getMaxSchedulingPeriod())
			{
				TimeSpan maxSchedulingPeriod = new TimeSpan(wfDesc.getMaxSchedulingPeriod(), TimeUnit.HOUR);
				JOptionPane.showMessageDialog(rootComponent,
						messages.getString("ManualForecastDialog.schedulingPeriodTooLong") + maxSchedulingPeriod,
				            messages.getString("ManualForecastDialog.ManualForecast"),
				            JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			// Zero when the multiplier is 0 or no unit is selected. A zero interval that passes
			// the minimum check reaches the ManualForecastDialog.1 dialog further down.
			long interval = createSpanFromUnitAndMultiplier(intervalComboBox, intervalMultiplierTextField);
			if (interval < wfDesc.getMinSchedulingInterval())
			{
				TimeSpan minSchedulingInterval = new TimeSpan(wfDesc.getMinSchedulingInterval(), TimeUnit.HOUR);
				JOptionPane.showMessageDialog(rootComponent,
						messages.getString("ManualForecastDialog.schedulingIntervalTooShort") + minSchedulingInterval,
				            messages.getString("ManualForecastDialog.ManualForecast"),
				            JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			if (interval > 0)
			{
				// Integer division drops the remainder. For example, a 50-hour period with a
				// 6-hour interval counts as 8 runs, which passes when the maximum is 8.
				if ((period.getDuration() / interval) > wfDesc.getMaxNumberRuns())
				{
					JOptionPane.showMessageDialog(rootComponent,
                             messages.getString("ManualForecastDialog.tooManyRuns")
                                     + wfDesc.getMaxNumberRuns(),
				            messages.getString("ManualForecastDialog.ManualForecast"),
				            JOptionPane.INFORMATION_MESSAGE);
					return null;
				}
				long shiftTimeZero = createSpanFromUnitAndMultiplier(shiftComboBox, shiftMultiplierTextField);
				// Both bounds are inclusive. A shift of 0 always satisfies the second one.
				boolean isPeriodMoreInterval = period.getEndTime() - period.getStartTime() >= interval;
				boolean isPeriodMoreTimeZero = period.getEndTime() - period.getStartTime() >= shiftTimeZero;
				// A zero-length period still becomes a single run with interval 0 even when the
				// chosen interval exceeds it. For example, begin equal to end with a 1-day
				// interval falls into that branch.
				boolean isPeriodZero = period.getDuration() == 0;
				if (isPeriodMoreInterval && isPeriodMoreTimeZero)
				{
					scheduledTaskType = new ScheduledTask(period, interval, null, null, shiftTimeZero, true, true);
				}
				else if (isPeriodZero)
				{
					scheduledTaskType = new ScheduledTask(period, 0, null, null, shiftTimeZero, true, true);
				}
				else
				{
					// A non-zero period shorter than the interval or the shift leaves
					// scheduledTaskType null after the dialog.
					JOptionPane.showMessageDialog(rootComponent, messages.getString("ManualForecastDialog.0"),
				            messages.getString("ManualForecastDialog.ManualForecast"),
				            JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(rootComponent, messages.getString("ManualForecastDialog.1"),
				        messages.getString("ManualForecastDialog.ManualForecast"),
				        JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else
		{
			// Reached when createSchedulingPeriod found the end time before the begin time.
			JOptionPane.showMessageDialog(rootComponent,
			        messages.getString("ManualForecastDialog.3"),
			        messages.getString("ManualForecastDialog.ManualForecast"),
			        JOptionPane.INFORMATION_MESSAGE);
		}
		return scheduledTaskType;
	}

	/**
	 * Returns the period between begin and end time, or null when the end time lies before the begin time.
	 */
	private Period createSchedulingPeriod()
	{
		long begTime = periodBegTextField.getTime();
		long endTime = periodEndTextField.getTime();
		Period schedulingPeriod = null;
		// Equal times give a zero-length period, which createScheduledTaskType turns into a single
		// run.
		if (endTime >= begTime)
		{
			schedulingPeriod = new Period(begTime, endTime);
		}
		return schedulingPeriod;
	}

	/**
	 * The span in milliseconds is the unit's getMaximumMillis times the multiplier. For example, a
	 * unit reporting 3,600,000 with a multiplier of 3 gives 10,800,000. A multiplier of 0 or no
	 * selection returns 0 before any multiplication.
	 */
	private static long createSpanFromUnitAndMultiplier(JComboBox combo, NumberField multiplierNumberField)
	{
		if (multiplierNumberField.getLongNumber() == 0)
		{
			return 0;
		}
		else
		{
			TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper) combo.getSelectedItem();
			if (timeUnitWrapper == null)
			{
				return 0;
			}
			else
			{
				long multiplier = multiplierNumberField.getLongNumber();
				assert multiplier >= 1;
				return timeUnitWrapper.getTimeUnit().getMaximumMillis() * multiplier;
			}
		}
	}

	private static void displayTimeUnits(JComboBox combo, TimeUnit timeUnit)
	{
		// Clearing first means repeated calls rebuild the list rather than append duplicates.
		combo.removeAllItems();
		TimeUnitWrapper minuteTimeUnitWrapper = new TimeUnitWrapper(TimeUnit.MINUTE);
		combo.addItem(minuteTimeUnitWrapper);
		TimeUnitWrapper requestedTimeUnitWrapper = null;
		// Units are compared by name, so the requested TimeUnit need not be the same instance as
		// the constant.
		if (timeUnit.getName().equals(TimeUnit.MINUTE.getName()))
		{
			requestedTimeUnitWrapper = minuteTimeUnitWrapper;
		}
		TimeUnitWrapper hourTimeUnitWrapper = new TimeUnitWrapper(TimeUnit.HOUR);
		combo.addItem(hourTimeUnitWrapper);
		if (timeUnit.getName().equals(TimeUnit.HOUR.getName()))
		{
			requestedTimeUnitWrapper = hourTimeUnitWrapper;
		}
		TimeUnitWrapper dayTimeUnitWrapper = new TimeUnitWrapper(TimeUnit.DAY);
		combo.addItem(dayTimeUnitWrapper);
		if (timeUnit.getName().equals(TimeUnit.DAY.getName()))
		{
			requestedTimeUnitWrapper = dayTimeUnitWrapper;
		}
		TimeUnitWrapper weekTimeUnitWrapper = new TimeUnitWrapper(TimeUnit.WEEK);
		combo.addItem(weekTimeUnitWrapper);
		if (timeUnit.getName().equals(TimeUnit.WEEK.getName()))
		{
			requestedTimeUnitWrapper = weekTimeUnitWrapper;
		}
		TimeUnitWrapper monthTimeUnitWrapper = new TimeUnitWrapper(TimeUnit.MONTH);
		combo.addItem(monthTimeUnitWrapper);
		if (timeUnit.getName().equals(TimeUnit.MONTH.getName()))
		{
			requestedTimeUnitWrapper = monthTimeUnitWrapper;
		}
		TimeUnitWrapper yearTimeUnitWrapper = new TimeUnitWrapper(TimeUnit.YEAR);
		combo.addItem(yearTimeUnitWrapper);
		if (timeUnit.getName().equals(TimeUnit.YEAR.getName()))
		{
			requestedTimeUnitWrapper = yearTimeUnitWrapper;
		}
		// If no name matches, the selection is whatever the combo's model chose when the items
		// were added.
		if (requestedTimeUnitWrapper != null)
		{
			combo.setSelectedItem(requestedTimeUnitWrapper);
		}
	}

  /**
   * The returned taskPropertiesArray may be null
   */
  public TaskProperties[] createTaskPropertiesArray(TaskPropertiesCreator taskPropertiesCreator)
  {
    // An off-step begin time is moved back to the previous valid step, and so is the end time
    // below.
    long beginTime = periodBegTextField.getTime();
    if (!timeStep.isValidTime(beginTime))
      beginTime = timeStep.previousTime(beginTime);
		long endTime = periodEndTextField.getTime();
    if (!timeStep.isValidTime(endTime))
      endTime = timeStep.previousTime(endTime);
    long interval = createSpanFromUnitAndMultiplier(intervalComboBox, intervalMultiplierTextField);
    // Rejects intervals shorter than one full step of timeStep. For example, an hourly step
    // refuses a 30-minute interval before any TaskProperties is built.
    if (interval < timeStep.getMaximumStepMillis())
    {
      JOptionPane.showMessageDialog(this,
      "Interval should be at least the cardinal time step length of " + new nl.ixvodex.util.TimeSpan(timeStep.getMaximumStepMillis()));
      return null;
    }
    TaskProperties[] taskPropertiesArray = null;
    // If snapping makes begin equal to end, no array is built and the dialog below shows both
    // snapped times.
    if (beginTime < endTime)
    {
      ArrayList taskPropertiesList = new ArrayList();
      FastGregorianCalendar calendar = new FastGregorianCalendar(TimeZone.getDefault(), Locale.US);
      // -1 selects fixed-millisecond stepping by interval. Any other value makes the loop use
      // calendar arithmetic on that field.
      int calendarFieldNumber = getCalendarFieldNumber(intervalComboBox);
			// Never updated in the loop, so every creator call receives the snapped first begin
			// time as its third argument.
			long prevModelRunTimeDate = beginTime;
			long prevTime = beginTime;
			int multiplier = intervalMultiplierTextField.getIntNumber();
			int uptimeInterval = multiplier;
      // The end is inclusive. Begin 00:00, end 12:00 and a 6-hour interval give entries at 00:00,
      // 06:00 and 12:00.
      for (; beginTime <= endTime; )
      {
				TaskProperties taskProperties = taskPropertiesCreator.createTaskProperties(true, beginTime, prevModelRunTimeDate);
				// One null from the creator discards all entries gathered so far and returns null.
				if(taskProperties==null)
					return null;
         taskPropertiesList.add(taskProperties);
        if (calendarFieldNumber != -1)
        {
          // Reset calendar to startTime and add multiplier*uptime
					calendar.setTimeInMillis(prevTime);
					calendar.add(calendarFieldNumber, uptimeInterval);
          beginTime = calendar.getTimeInMillis();
					uptimeInterval += multiplier;
        }
        else
          beginTime += interval;
        // Each new time is also moved back onto the step grid before the loop tests it against
        // endTime.
        if (!timeStep.isValidTime(beginTime))
          beginTime = timeStep.previousTime(beginTime);
      }
      // Converts the raw list into a typed TaskProperties array.
      taskPropertiesArray = (TaskProperties[]) TaskProperties.clasz.newArrayFrom(taskPropertiesList);
    }
    else
    {
      JOptionPane.showMessageDialog(this, messages.getString("ManualForecastDialog.7")
              + messages.getString("ManualForecastDialog.StartT0")
              + "=" + dateFormat.format(new Date(beginTime))
              + messages.getString("ManualForecastDialog.EndT0")
              + "=" + dateFormat.format(new Date(endTime)),
              messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
    }
    return taskPropertiesArray;
  }

  /**
   * Units whose getMaximumMillis is at most 86,400,000 give -1 and are stepped by fixed
   * milliseconds. Longer units, such as week, month and year, use their calendar field number.
   */
  private static int getCalendarFieldNumber(JComboBox combo)
  {
    TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper) combo.getSelectedItem();
    if (timeUnitWrapper == null)
      return -1;
    else if (timeUnitWrapper.getTimeUnit().getMaximumMillis() <= 24 * 3600 * 1000) // day
      return -1;
    else
      return timeUnitWrapper.getTimeUnit().getCalendarFieldNumber();
  }
}
