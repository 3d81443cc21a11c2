/*
 * Builds a Swing form that lets the user choose between a single forecast run at time zero and a
 * scheduled series of runs, and enter a name and a description. The constructor resets the public
 * static fields, lays out the controls in initGui, fills defaults from the optional
 * WorkflowDescriptor in initValues, and then disables the schedule fields; the two radio buttons
 * toggle those fields afterwards. Callers read the user's choices through the getters, and
 * getTaskType turns them into a SingleTask or a checked ScheduledTask. When a scheduled setup
 * breaks a limit, getTaskType shows an information dialog and returns null. Without a descriptor
 * the limits fall back to no maximum and a zero minimum.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class PrtfSynchPanel extends JPanel {
	/**
	 * These fields are static, so every instance shares them; each constructor resets all four,
	 * and within this class only name is read back, as the starting text of the name field.
	 */
	public static TaskType task;
	public static String description;
	public static String name;
	public static boolean approve;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * The constructor always replaces this value; it becomes the date of the single task and the
	 * base for the default end time.
	 */
	private long timeZero = System.currentTimeMillis();

	private Messages messages =PrtfMessages.getLanguage();

	private JRadioButton rbNotScheduled = new JRadioButton();
	private JRadioButton rbScheduled = new JRadioButton();
	private JPanel pnlScheduled = new JPanel();
	private JLabel periodBegLabel = new JLabel();
	private JLabel periodEndLabel = new JLabel();
	private DateField periodBegTextField = new DateField();
	private DateField periodEndTextField = new DateField();
	private JLabel intervalLabel =new JLabel();
	private JLabel shiftT0Label = new JLabel();

	private JComboBox intervalComboBox = new JComboBox();
	private JComboBox shiftComboBox=new JComboBox();
	private ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Bound shared by both multiplier fields.
	 */
	private static int maxIntNumber = 9999;

	private NumberField intervalMultiplierTextField= new NumberField(1, 1, maxIntNumber ,1);
	private NumberField shiftMultiplierTextField= new NumberField( 1, 0 , maxIntNumber,1);

	/**
	 * May be null; the getMax/getMin helpers then supply unlimited or zero limits instead of the
	 * descriptor's values.
	 */
	private WorkflowDescriptor validationDescriptor;

	private JLabel lblDescription = new JLabel();
	private JTextArea txtDescription = new JTextArea();
	private JTextField txtName = new JTextField();
	private JLabel lblName=new JLabel();

	/**
	 * initGui must run before initValues, because initValues searches the combo items that initGui
	 * adds. The final call disables the schedule fields so they match the single-forecast button,
	 * which initGui preselects. A null dateFormat keeps the "yyyy-MM-dd HH:mm" default.
	 */
	public PrtfSynchPanel(long timeZero, SimpleDateFormat dateFormat, WorkflowDescriptor validationDescriptor) {
		task = null;
		approve = false;
		description = null;
		name = "Approved PRTF WhatIfScenario";
		this.timeZero = timeZero;
		this.validationDescriptor=validationDescriptor;
		if(dateFormat != null) this.dateFormat = dateFormat;
		initGui();
		initValues();
		enableDisableScheduleFields(false);
	}

	private void initValues() {
		// Without a descriptor, scheduling stays enabled, the interval keeps its GUI defaults
		// (day, multiplier 1) and the name field gets the default name.
		if (validationDescriptor == null) {
			txtName.setText(name);
			return;
		}
		rbScheduled.setEnabled(validationDescriptor.isSchedulingAllowed());
		long defaultSchedulingPeriod = validationDescriptor.getDefaultSchedulingPeriod();
		// For example, a default period of 86,400,000 ms puts the end field one day after
		// timeZero; a period of zero or less makes the end equal to timeZero.
		if (defaultSchedulingPeriod > 0) periodEndTextField.setTime(timeZero + defaultSchedulingPeriod);
		else periodEndTextField.setTime(timeZero);

		long minSchedulingInterval = validationDescriptor.getMinSchedulingInterval();
		TimeSpan timeSpan;
		// A positive minimum interval becomes the preselected interval; otherwise the span is one
		// day.
		if (minSchedulingInterval > 0) timeSpan = new TimeSpan(minSchedulingInterval, TimeUnit.HOUR);
		else timeSpan = new TimeSpan(86400000L, TimeUnit.DAY);

		// Selects the combo entry whose unit length matches the span's unit; if none matches, the
		// day entry chosen by displayTimeUnits stays selected.
		for (int i = 0; i < intervalComboBox.getItemCount(); i++) {
			TimeUnitWrapper wrapper = (TimeUnitWrapper) intervalComboBox.getItemAt(i);
			if (wrapper.getTimeUnit().getMillis() == timeSpan.getTimeUnit().getMillis()) {
				intervalComboBox.setSelectedIndex(i);
				break;
			}
		}
		// The multiplier is narrowed to int before it fills the field.
		intervalMultiplierTextField.setValue(new Integer((int) timeSpan.getMultiplier()));
		txtName.setText(name);

	}

	/**
	 * Sets the texts and mnemonics from message keys. Each schedule row gets its label pinned to
	 * the west edge and its field pinned to the east edge of a bordered subpanel, and each row
	 * sits below the row above it. The outer layout then stacks the radio buttons, the schedule
	 * panel, the name panel and the description panel with 5 px gaps.
	 */
	private void initGui() {

		SpringLayout layout = new SpringLayout();
		setLayout(layout);

		// The group keeps exactly one of the two modes selected.
		buttonGroup.add(rbNotScheduled);
		buttonGroup.add(rbScheduled);

		// Single forecast is the starting mode, which matches the disabled schedule fields set by
		// the constructor.
		rbNotScheduled.setSelected(true);
		rbNotScheduled.setText(messages.getString("PrtfSynchPanel.Singleforecast"));
		rbNotScheduled.setMnemonic(messages.getMnemonic("PrtfSynchPanel.Singleforecast"));
		rbNotScheduled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableDisableScheduleFields(false);
			}
		});

		rbScheduled.setText(messages.getString("PrtfSynchPanel.Scheduledforecast"));
		rbScheduled.setMnemonic(messages.getMnemonic("PrtfSynchPanel.Scheduledforecast"));
		rbScheduled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableDisableScheduleFields(true);
			}
		});

		SpringLayout subLayout = new SpringLayout();
		// In Swing, disabling a panel does not disable its children, so
		// enableDisableScheduleFields switches each child individually.
		pnlScheduled.setEnabled(false);
		pnlScheduled.setBorder(BorderFactory.createEtchedBorder());
		pnlScheduled.setLayout(subLayout);
		pnlScheduled.setPreferredSize(new Dimension(250, 115));

		periodBegLabel.setHorizontalAlignment(SwingConstants.LEFT);
		periodBegLabel.setText(messages.getString("PrtfSynchPanel.StartTime"));
		periodBegLabel.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.StartTime"));
		periodBegLabel.setLabelFor(periodBegTextField);

		periodBegTextField.setPreferredSize(new Dimension(150,20));
		periodBegTextField.customize(dateFormat, SimpleEquidistantTimeStep.FIFTEEN_MINUTES);

		periodEndLabel.setHorizontalAlignment(SwingConstants.LEFT);
		periodEndLabel.setText(messages.getString("PrtfSynchPanel.EndTime"));
		periodEndLabel.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.EndTime"));
		periodEndLabel.setLabelFor(periodEndTextField);

		periodEndTextField.setPreferredSize(new Dimension(150,20));
		periodEndTextField.customize(dateFormat, SimpleEquidistantTimeStep.FIFTEEN_MINUTES);

		intervalLabel.setText( messages.getString("PrtfSynchPanel.Interval"));
		intervalLabel.setDisplayedMnemonic( messages.getMnemonic("PrtfSynchPanel.Interval"));
		intervalLabel.setLabelFor(intervalMultiplierTextField);

		intervalComboBox.setPreferredSize(new Dimension(100,20));
		intervalMultiplierTextField.setValue(new Integer(1));
		intervalMultiplierTextField.setPreferredSize(new Dimension(45,20));
		// Adds the four units to the combo and preselects day.
		displayTimeUnits(intervalComboBox);

		shiftT0Label.setText(messages.getString("PrtfSynchPanel.ShiftT0"));
		shiftT0Label.setDisplayedMnemonic( messages.getMnemonic("PrtfSynchPanel.ShiftT0"));
		shiftT0Label.setLabelFor(shiftMultiplierTextField);

		shiftComboBox.setPreferredSize(new Dimension(100,20));
		// Starting at 0 makes getTimeZeroShift return 0 until the user changes it.
		shiftMultiplierTextField.setValue(new Integer(0));
		shiftMultiplierTextField.setPreferredSize(new Dimension(45,20));
		displayTimeUnits(shiftComboBox);

		pnlScheduled.add(periodBegTextField);
		// Labels are offset 7 px and fields 5 px from the same anchor, so each label sits 2 px
		// lower than its field.
		subLayout.putConstraint(SpringLayout.EAST,  periodBegTextField, -5, SpringLayout.EAST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, periodBegTextField, 5, SpringLayout.NORTH, pnlScheduled);

		pnlScheduled.add(periodBegLabel);
		subLayout.putConstraint(SpringLayout.WEST, periodBegLabel, 5, SpringLayout.WEST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, periodBegLabel, 7, SpringLayout.NORTH, pnlScheduled);

		pnlScheduled.add(periodEndTextField);
		subLayout.putConstraint(SpringLayout.EAST,  periodEndTextField, -5, SpringLayout.EAST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, periodEndTextField, 5, SpringLayout.SOUTH, periodBegTextField);

		pnlScheduled.add(periodEndLabel);
		subLayout.putConstraint(SpringLayout.WEST, periodEndLabel, 5, SpringLayout.WEST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, periodEndLabel, 7, SpringLayout.SOUTH, periodBegTextField);

		pnlScheduled.add(intervalMultiplierTextField);
		subLayout.putConstraint(SpringLayout.EAST,  intervalMultiplierTextField, -5, SpringLayout.EAST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, intervalMultiplierTextField, 5, SpringLayout.SOUTH, periodEndTextField);

		pnlScheduled.add(intervalComboBox);
		// The unit combo is anchored to the left of its multiplier field, so each row reads label,
		// unit, multiplier.
		subLayout.putConstraint(SpringLayout.EAST,  intervalComboBox, -5, SpringLayout.WEST, intervalMultiplierTextField);
		subLayout.putConstraint(SpringLayout.NORTH, intervalComboBox, 5, SpringLayout.SOUTH, periodEndTextField);

		pnlScheduled.add(intervalLabel);
		subLayout.putConstraint(SpringLayout.WEST, intervalLabel, 5, SpringLayout.WEST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, intervalLabel, 7, SpringLayout.SOUTH, periodEndTextField);

		pnlScheduled.add(shiftMultiplierTextField);
		subLayout.putConstraint(SpringLayout.EAST,  shiftMultiplierTextField, -5, SpringLayout.EAST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, shiftMultiplierTextField, 5, SpringLayout.SOUTH, intervalComboBox);

		pnlScheduled.add(shiftComboBox);
		subLayout.putConstraint(SpringLayout.EAST,  shiftComboBox, -5, SpringLayout.WEST, shiftMultiplierTextField);
		subLayout.putConstraint(SpringLayout.NORTH, shiftComboBox, 5, SpringLayout.SOUTH, intervalComboBox);

		pnlScheduled.add(shiftT0Label );
		subLayout.putConstraint(SpringLayout.WEST, shiftT0Label , 5, SpringLayout.WEST, pnlScheduled);
		subLayout.putConstraint(SpringLayout.NORTH, shiftT0Label , 7, SpringLayout.SOUTH, intervalComboBox);


		lblName.setText(messages.getString("PrtfSynchPanel.Name"));
		lblName.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.Name"));
		lblName.setLabelFor(txtName);

		JPanel pnlName = new JPanel();
		pnlName.setLayout(new BorderLayout());
		pnlName.add(lblName, BorderLayout.NORTH);
		pnlName.add(txtName, BorderLayout.CENTER);
		pnlName.setPreferredSize(new Dimension(250,40));

		lblDescription.setText(messages.getString("PrtfSynchPanel.Description"));
		lblDescription.setDisplayedMnemonic(messages.getMnemonic("PrtfSynchPanel.Description"));
		lblDescription.setLabelFor(txtDescription);

		txtDescription.setLineWrap(true);
		JScrollPane scrollpane = new JScrollPane(txtDescription);
		scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		JPanel pnlDescription = new JPanel();
		pnlDescription.setLayout(new BorderLayout());
		pnlDescription.add(lblDescription, BorderLayout.NORTH);
		pnlDescription.add(scrollpane, BorderLayout.CENTER);
		pnlDescription.setPreferredSize(new Dimension(250,75));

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
		layout.putConstraint(SpringLayout.NORTH, pnlName, 5, SpringLayout.SOUTH, pnlScheduled);;

		add(pnlDescription);
		layout.putConstraint(SpringLayout.WEST, pnlDescription, 5, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, pnlDescription, 5, SpringLayout.SOUTH, pnlName);
	}

	/**
	 * Covers only the direct children of the schedule panel; the radio buttons, name and
	 * description always stay editable.
	 */
	private void enableDisableScheduleFields(boolean onoff) {
		Component[] components = pnlScheduled.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component component = components[i];
			component.setEnabled(onoff);
		}
	}
	/**
	 * Adds minute, hour, day and week in that order. The same day instance that was added is
	 * passed to setSelectedItem, so it matches the list entry.
	 */
	private void displayTimeUnits(JComboBox comboBox) {
		comboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
		comboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
		TimeUnitWrapper day=new TimeUnitWrapper(TimeUnit.DAY);
		comboBox.addItem(day);
		comboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
		comboBox.setSelectedItem(day);
	}

	public boolean isScheduleForecast() {
		return rbScheduled.isSelected();
	}
	/**
	 * Reads the field whatever mode is selected; isScheduleForecast tells whether the value
	 * applies.
	 */
	public long getScheduleStartTime() {
		return periodBegTextField.getTime(); 
	}
	public long getScheduleEndTime() {
		return periodEndTextField.getTime(); 
	}

	/**
	 * @return Period from Beginning to Ending date values.  If beginning > ending, a Period of zero is returned
	 */
	public Period getSchedulingPeriod(){
		Period period=null;
		long periodBeg= periodBegTextField.getTime();
		long periodEnd= periodEndTextField.getTime();
		// Unlike createSchedulingPeriod, this method never returns null; for example, begin 12:00
		// with end 10:00 gives the empty period 12:00–12:00.
		if(periodEnd>periodBeg )period= new Period(periodBeg,periodEnd);
		else period= new Period(periodBeg,periodBeg);
		return period;
	}

	public long getSchedulingInterval(){
        // For example, a unit of 3,600,000 ms with multiplier 3 gives 10,800,000 ms.
        return createSpanFromUnitAndMultiplier( intervalComboBox, intervalMultiplierTextField );
	}

	public long getTimeZeroShift(){
        return createSpanFromUnitAndMultiplier( shiftComboBox, shiftMultiplierTextField );
	}

	/**
	 * @return the selected time unit in millis times the multiplier, or 0 if the multiplier is 0 or no unit is selected
	 */
	private long createSpanFromUnitAndMultiplier(JComboBox unitComboBox,
			NumberField multiplierTextField) {
		// A zero multiplier returns early, before the unit is read.
		if( multiplierTextField.getLongNumber() == 0) return 0;
		TimeUnitWrapper selectedTimeUnit = (TimeUnitWrapper) unitComboBox.getSelectedItem();
		if( selectedTimeUnit== null) return 0;
		long multiplier = multiplierTextField.getLongNumber();
		// Checked only when the JVM runs with assertions enabled.
		assert multiplier >= 1;
		return multiplier * selectedTimeUnit.getTimeUnit().getMillis(); 
	}
	public String getDescription() {
		return txtDescription.getText();
	}
	/**
	 * Overrides Component.getName, so it returns the name text field's content and not the
	 * component's name.
	 */
	public String getName() {
		return txtName.getText();
	}

	/**
	 * In scheduled mode the checks run in this order: the end must be after the start, the
	 * duration must not exceed the maximum, the interval must reach the minimum and be positive,
	 * the run count must not exceed the maximum, and the interval and shift must both be shorter
	 * than the period. Each failure shows a dialog and leads to null. In single mode the result is
	 * a task at timeZero.
	 */
	public TaskType getTaskType() {
		if( isScheduleForecast()){
			ScheduledTask scheduledTaskType=null;
			Period schedulingPeriod=createSchedulingPeriod();
			if(schedulingPeriod!=null   ){

				// Without a descriptor the maximum is Long.MAX_VALUE, so this check cannot fail.
				if( schedulingPeriod.getDuration() > getMaxSchedulingPeriod()){
					// The TimeSpan is built only to show the limit in the message text.
					TimeSpan timeSpan = new TimeSpan(getMaxSchedulingPeriod(), TimeUnit.HOUR);
					JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.schedulingPeriodTooLong")+timeSpan, messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
					return null;
				}
				long schedulingInterval=createSpanFromUnitAndMultiplier( intervalComboBox, intervalMultiplierTextField );
				if( schedulingInterval < getMinSchedulingInterval()){
					TimeSpan timeSpan = new TimeSpan(getMinSchedulingInterval(), TimeUnit.HOUR);
					JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.schedulingIntervalTooShort")+timeSpan, messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
					return null;
				}
				// A zero interval (multiplier 0 or no unit selected) goes to the else branch,
				// which also keeps the division below from dividing by zero.
				if ( schedulingInterval  > 0 ){
					// Integer division: a 10-day period with a 1-day interval counts as 10 runs,
					// and a 10.5-day period also counts as 10.
					if( schedulingPeriod.getDuration()/schedulingInterval > getMaxNumberOfRuns()){
						JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.tooManyRuns")+getMaxNumberOfRuns(), messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
						return null;
					}
					long schedulingTime0Shift=createSpanFromUnitAndMultiplier( shiftComboBox, shiftMultiplierTextField );
					// The comparisons are strict, so a 1-day interval over a period of exactly 1
					// day is rejected.
					if(       schedulingInterval<(schedulingPeriod.getEndTime()-schedulingPeriod.getStartTime())
							&& schedulingTime0Shift<(schedulingPeriod.getEndTime()-schedulingPeriod.getStartTime())
					){// interval and shift must both be shorter than the scheduling period
						scheduledTaskType = new ScheduledTask(schedulingPeriod, schedulingInterval,schedulingTime0Shift, true, true);
					}else {
						JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.0"), messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.1"), messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
				}
			}else {
				JOptionPane.showMessageDialog(this, messages.getString("PrtfSynchPanel.3"), messages.getString("PrtfSynchPanel.PrtfForecast"), JOptionPane.INFORMATION_MESSAGE);
			}
			// Still null here if any check after the period check failed.
			return scheduledTaskType;
		}
		return new SingleTask(new Date(timeZero));
	}

	/**
	 * Returns null when the end equals or precedes the start; getTaskType treats null as an
	 * invalid period.
	 */
	private Period createSchedulingPeriod() {
		Period period=null;
		long periodBeg= periodBegTextField.getTime();
		long periodEnd= periodEndTextField.getTime();
		if(periodEnd>periodBeg ){//else, return null
			period= new Period(periodBeg,periodEnd);
		}
		return period;
	}

	private long getMaxSchedulingPeriod() {
		// No descriptor means no upper limit on the duration.
		if( validationDescriptor==null )return Long.MAX_VALUE;
		return validationDescriptor.getMaxSchedulingPeriod();
	}

	private long getMinSchedulingInterval() {
		// No descriptor means any positive interval is accepted.
		if(validationDescriptor==null) return 0 ;
		return validationDescriptor.getMinSchedulingInterval();
	}

	private long getMaxNumberOfRuns() {
		// No descriptor means no limit on the number of runs.
		if(validationDescriptor==null) return Long.MAX_VALUE ;
		return validationDescriptor.getMaxNumberRuns();
	}

}
