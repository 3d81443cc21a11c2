/*
 * Lets the user pick a warm state search interval with two date choosers, whose spinners step by
 * the environment's equidistant time step. The two change listeners keep the start no later than
 * the end, and disableEvents stops each correcting setDate from triggering the other listener.
 * Each accepted change becomes a WarmStateSelection relative to timeZero, which is sent to every
 * registered listener. setTimeZero should be called before setStateSelection, because the stored
 * relative period is turned back into dates against timeZero.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class WarmStatePanel extends TaskPropertiesComponentPanel
{
	/**
	 * Long.MIN_VALUE until setTimeZero is called; both conversions between dates and relative
	 * periods use it as their reference.
	 */
	private long timeZero = Long.MIN_VALUE;
	private JDateChooser startTimeChooser;
	private JDateChooser endTimeChooser;
	/**
	 * True while one chooser is being corrected from the other's listener, so the correction
	 * neither re-enters that listener nor fires a second change.
	 */
	private boolean disableEvents;


	public WarmStatePanel()
	{
		init();
	}

	@Override
	public void commitEdit()
	{

	}

	private void init()
	{
		setLayout(new GridBagLayout());


		final String warmStatePeriod = Messages.get("warmstate.searchinterval");
		final TitledBorder border = BorderFactory.createTitledBorder(warmStatePeriod);
		setBorder(border);
		UIManager.getDefaults().put("TitledBorder.titleColor", UIManager.getColor("TitledBorder.titleColor"));

		FewsEnvironment environment = FewsInstance.getEnvironment();
		TimeStep equiStep = environment.getSimpleEquidistantTimeStep();
		FewsSpinnerDateEditor startEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(equiStep), environment.getDateFormat());
		// Both choosers show and parse dates with the environment's date pattern.
		startTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(),  startEditor);
		startTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());

		FewsSpinnerDateEditor endEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(equiStep), environment.getDateFormat());
		endTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(),  endEditor);
		endTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());

		JLabel sltimeBeginLabel = MnemonicUtils.createLabel(Messages.get("state.start"));
		JLabel sltimeEndLabel = MnemonicUtils.createLabel(Messages.get("state.end"));

		// finally add start/end ...
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.ipadx = 3;
		constraints.ipady = 3;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		this.add(sltimeBeginLabel, constraints);
		constraints.gridx = 1;
		this.add(startTimeChooser, constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		this.add(sltimeEndLabel, constraints);
		constraints.gridx = 1;
		this.add(endTimeChooser, constraints);

		startTimeChooser.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent propertyChangeEvent)
			{
				if(propertyChangeEvent.getPropertyName().equals("date") && !disableEvents)
				{
					Date newDate = (Date) propertyChangeEvent.getNewValue();
					// Keeps start no later than end: moving the start past the end drags the end
					// along. An end date that is not yet set takes the start date.
					if(endTimeChooser.getDate() == null || endTimeChooser.getDate().before(newDate))
					{
						disableEvents = true;
						endTimeChooser.setDate(newDate);
						disableEvents = false;
					}
					fireTaskPropertyChanged();

				}
			}
		});

		endTimeChooser.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent propertyChangeEvent)
			{
				if(propertyChangeEvent.getPropertyName().equals("date") && !disableEvents)
				{
					Date newDate = (Date) propertyChangeEvent.getNewValue();
					// Mirrors the start listener: moving the end before the start pulls the start
					// back to it. fireTaskPropertyChanged runs after the correction, so listeners
					// see both updated dates.
					if(newDate.before(startTimeChooser.getDate()))
					{
						disableEvents = true;
						startTimeChooser.setDate(newDate);
						disableEvents = false;
					}
					fireTaskPropertyChanged();

				}
			}
		});

	}


	/**
	 * Builds the selection from the dates the choosers hold at this moment, relative to timeZero,
	 * and hands the same object to each listener.
	 */
	@Override
	void fireTaskPropertyChanged()
	{
		Date startTime = startTimeChooser.getDate();
		Date endTime = endTimeChooser.getDate();
		Period period = new Period(startTime, endTime);
		RelativePeriod relativePeriod = period.toRelativePeriod(timeZero);
		WarmStateSelection warmStateSelection = new WarmStateSelection(relativePeriod);
		TaskPropertiesComponentListener[] listeners = getTaskPropertiesComponentListeners();
		for(TaskPropertiesComponentListener listener : listeners)
		{
			listener.setStateSelection(warmStateSelection);
		}

	}

	/**
	 * Enabling or disabling the panel also applies to each direct child, i.e. the labels and
	 * choosers.
	 */
	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		Component[] allComponents = getComponents();
		for(Component component : allComponents)
		{
			component.setEnabled(b);
		}
	}

	public void setTimeZero(long timeZero)
	{
		// timeZero is assigned before the dates change, because each setDate fires the listeners
		// and they read it. The default window is the 24 hours (86,400,000 ms) ending at time
		// zero; e.g. a time zero of 12:00 gives 12:00 the day before through 12:00.
		this.timeZero = timeZero;
		startTimeChooser.setDate(new Date(this.timeZero - 86400000L));
		endTimeChooser.setDate(new Date(this.timeZero));
	}

	/**
	 * Returns null when the end is before the start; equal dates give a zero-length period.
	 */
	public WarmStateSelection getWarmStateSelection()
	{
		WarmStateSelection selection = null;

		long startDateTime = startTimeChooser.getDate().getTime();
		long endDateTime = endTimeChooser.getDate().getTime();


		if(endDateTime>=startDateTime)
		{

			Period period = new Period(startDateTime, endDateTime);
			RelativePeriod relativePeriod = period.toRelativePeriod(timeZero);
			selection = new WarmStateSelection(relativePeriod);
		}
		return selection;
	}

	public void setStateSelection(StateSelection stateSelection)
	{

		// The relative search period is anchored at the current timeZero before the choosers are
		// set, so the same selection shows different dates after time zero changes.
		RelativePeriod searchPeriod = stateSelection.getWarmStateRelativeSearchPeriod();

		Period warmStateSearchPeriod = searchPeriod.getPeriod(timeZero);

		startTimeChooser.setDate(warmStateSearchPeriod.getStartDate());
		endTimeChooser.setDate(warmStateSearchPeriod.getEndDate());
	}

	WarmStatePanel copy()
	{
		WarmStatePanel copy = new WarmStatePanel();
		// setTimeZero first sets the default window; the two setDate calls after it overwrite that
		// window with this panel's dates.
		copy.setTimeZero(timeZero);
		copy.startTimeChooser.setDate(this.startTimeChooser.getDate());
		copy.endTimeChooser.setDate(this.endTimeChooser.getDate());

		return copy;

	}

	public void setSelectedStatePeriod(long startTime, long endTime)
	{
		// Times are absolute milliseconds. The start is set first, so a start later than the
		// current end drags the end along before the end is set.
		startTimeChooser.setDate(new Date(startTime));
		endTimeChooser.setDate(new Date(endTime));
	}
}
