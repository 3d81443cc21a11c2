/*
 * Keeps a display time and a start/end period relative to it, and edits them in a Swing panel of
 * check boxes, relative spinners, date choosers and unit combo boxes. The panel is built lazily by
 * load(); before that, the update and set methods change only the stored fields. Each widget
 * listener marks its row as manual and recomputes the linked widget from displayTime. Programmatic
 * widget writes run while disableEvents is set, so the listeners return early and do not echo them
 * back. apply() commits the check boxes and choosers into the manual flags, relativePeriod and the
 * absolute period, then notifies applyListener; cancel() rewrites the widgets from the committed
 * state.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public final class SetTimesPanel extends JPanel {
	private static final Logger log = Logger.getLogger(SetTimesPanel.class);
	private static final Messages MESSAGES = Messages.initLanguage(SetTimesPanel.class.getPackage().getName(), "messages");
	/**
	 * Combo box items are added in this order, so a combo box's selected index maps straight back
	 * into this array.
	 */
	private static final TimeUnit[] TIME_UNITS = {TimeUnit.YEAR, TimeUnit.MONTH, TimeUnit.WEEK, TimeUnit.DAY, TimeUnit.HOUR, TimeUnit.MINUTE};
	private final JCheckBox startCheckBox = new JCheckBox(MESSAGES.getString("Global.StartTime"));
	private final JSpinner startSpinner = new JSpinner();
	private JDateChooser startDateChooser = null;
	private final JComboBox startTimeUnitComboBox = new JComboBox();
	private final JCheckBox displayTimeCheckBox = new JCheckBox(MESSAGES.getString("Global.DisplayTime"));
	private JDateChooser displayTimeChooser = null;
	private final JCheckBox endCheckBox = new JCheckBox(MESSAGES.getString("Global.EndTime"));
	private final JSpinner endSpinner = new JSpinner();
	private JDateChooser endDateChooser = null;
	private final JComboBox endTimeUnitComboBox = new JComboBox();
	/**
	 * Gives the date choosers their pattern and, in today() and isToday(), the calendar used to
	 * compute day boundaries.
	 */
	private final FastDateFormat dateFormat;

	private JPanel startFields = null;
	private JPanel endFields = null;
	private JPanel displayTimeFields;
	private boolean hideDisplayTimeFields = false;

	private boolean displayTimeManual = false;
	/**
	 * Committed display time. The offsets in relativePeriod are measured from it; it holds
	 * Long.MIN_VALUE until a time is supplied.
	 */
	private volatile long displayTime = Long.MIN_VALUE;
	/**
	 * Last time passed to updateDisplayTime, stored even when that call ignores it; today() builds
	 * its day from this value.
	 */
	private volatile long defaultDisplayTime = Long.MIN_VALUE;
	/**
	 * Committed manual flags; the check boxes hold the uncommitted choice until apply() copies
	 * them here.
	 */
	private volatile boolean startManual = false;
	private volatile boolean endManual = false;
	/**
	 * Offsets from displayTime. The derived absolute period is recomputed whenever either one
	 * changes.
	 */
	private volatile RelativePeriod relativePeriod = RelativePeriod.NEVER;
	private volatile Period period = Period.NEVER;
	private ActionListener applyListener = null;
	/**
	 * Reentrancy guard: set while widgets are written from code, and checked by every listener and
	 * setManual overload.
	 */
	private final AutoOff disableEvents = new AutoOff();

	/**
	 * Passes when neither start nor end is checked; otherwise compares the two choosers' absolute
	 * dates and shows a warning on failure.
	 */
	private boolean validatePeriod(){
		if(!startCheckBox.isSelected() && !endCheckBox.isSelected())
			return true;
		if(startDateChooser.getDate().getTime() <= endDateChooser.getDate().getTime())
			return true;
		JOptionPane.showMessageDialog(App.getMainWindow(),
				"Start time should not be after end time",
				"Start time after end time",JOptionPane.WARNING_MESSAGE);

		return false;
	}

	/**
	 * Discards edits: puts the check boxes back to the committed flags, rewrites the widgets from
	 * the committed period and display time, then hides the window.
	 */
	void cancel() {
		setManual(startCheckBox, startSpinner, startTimeUnitComboBox, startManual);
		setManual(displayTimeCheckBox, displayTimeChooser , displayTimeManual);
		setManual(endCheckBox, endSpinner, endTimeUnitComboBox, endManual);
		update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
		update(displayTimeChooser, displayTime);
		update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
		WindowUtils.getContainingWindow(this).setVisible(false);
	}

	/**
	 * displayTime is updated before the offsets are computed, so a new manual display time is the
	 * base for them. Example: with displayTime 12:00 and the start chooser at 10:00, the relative
	 * start becomes -7,200,000 ms. A side left unchecked keeps its previous offset. applyListener
	 * is called without a check, so it must be set before this runs.
	 */
	private void apply() {
		if( !validatePeriod())
			return;
		displayTimeManual = displayTimeCheckBox.isSelected();
		startManual = startCheckBox.isSelected();
		endManual = endCheckBox.isSelected();
		if( displayTimeManual )
			displayTime = displayTimeChooser.getDate().getTime();
		relativePeriod = RelativePeriod.create(
				startManual ? startDateChooser.getDate().getTime() - displayTime : relativePeriod.getRelativeStartTime(),
				endManual ? endDateChooser.getDate().getTime() - displayTime : relativePeriod.getRelativeEndTime());
		period = relativePeriod.toPeriod(displayTime);
		update(displayTimeChooser, displayTime);
		update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
		update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
		applyListener.actionPerformed(new ActionEvent(this, 0, "apply"));
	}

	SetTimesPanel(FastDateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * The start chooser is created only in load(), so a non-null value marks the panel as built.
	 */
	public boolean isLoaded() { return startDateChooser != null; }

	public void load() {
		assert !isLoaded();

		setLayout(new VerticalLayout());

		// initialise fields
		startDateChooser = createDateChooser(dateFormat);
		// The choosers must exist before the row builders run, because the listeners those
		// builders install read displayTimeChooser.
		displayTimeChooser = createDateChooser(dateFormat);
		endDateChooser = createDateChooser(dateFormat);

		startFields = initRelativeTimeFields(startCheckBox, startSpinner, startDateChooser, startTimeUnitComboBox);
		displayTimeFields = initDisplayTime();
		// Reads the flag set by hideDisplayTimeFields(), so that call only takes effect before
		// load().
		displayTimeFields.setVisible(!hideDisplayTimeFields);
		endFields = initRelativeTimeFields(endCheckBox, endSpinner, endDateChooser, endTimeUnitComboBox);

		initButtonPanel();

		// update GUI
		long offset = displayTime - displayTimeChooser.getDate().getTime();
		update(displayTimeChooser, displayTime);
		update(startDateChooser, startDateChooser.getDate().getTime() + offset);
		update(endDateChooser, endDateChooser.getDate().getTime() + offset);
		update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
		update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());

		// restore fields
		if(startManual)
			setManual(startCheckBox, startSpinner, startTimeUnitComboBox, startManual);
		if(displayTimeManual)
			setManual(displayTimeCheckBox,displayTimeChooser, true);
		if(endManual)
			setManual(endCheckBox, endSpinner, endTimeUnitComboBox, endManual);
	}

	/**
	 * Reset clears the manual state and notifies the listener. OK applies and hides the window.
	 * Cancel restores the committed state and is not bound to Esc. Apply commits without closing.
	 */
	private void initButtonPanel(){
		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addButton(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				reset();
				applyListener.actionPerformed(new ActionEvent(SetTimesPanel.this, 0, "reset"));
			}
		}, MESSAGES.getString("Global.Reset"),MESSAGES.getMnemonic("Global.Reset"));

		buttonPanel.addOkButton(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				apply();
				WindowUtils.getContainingWindow(SetTimesPanel.this).setVisible(false);
			}
		});

		buttonPanel.addCancelButtonWithoutEscKeyStroke(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				cancel();
			}
		});
		buttonPanel.addApplyButton(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				apply();
			}
		});

		add(buttonPanel);
	}

	/**
	 * Builds the display-time row: check box, date chooser and a button that switches to today's
	 * day.
	 */
	private JPanel initDisplayTime() {
		displayTimeCheckBox.setPreferredSize(new Dimension(150,(int)displayTimeCheckBox.getPreferredSize().getHeight()));
		displayTimeCheckBox.addActionListener(new ActionListenerDecorator(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event)
			{
				setManual(displayTimeCheckBox, displayTimeChooser, displayTimeCheckBox.isSelected());
			}
		}));
		displayTimeChooser.addPropertyChangeListener("date", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if( disableEvents.isSet() )
					return;
				// Moves both relative choosers by the same step as the display time. Example:
				// moving the display time from 12:00 to 14:00 moves a 10:00 start to 12:00.
				// displayTime itself changes at once, before any apply.
				long offset = ((Date) event.getNewValue()).getTime() - ((Date) event.getOldValue()).getTime();
				displayTime = ((Date) event.getNewValue()).getTime();
				update(startDateChooser, startDateChooser.getDate().getTime() + offset);
				update(endDateChooser, endDateChooser.getDate().getTime() + offset);
				setManual(displayTimeCheckBox, displayTimeChooser, true);
			}
		});
		JTextField jTextField = ((JSpinner.DefaultEditor) ((JSpinnerDateEditor) displayTimeChooser.getDateEditor().getUiComponent()).getEditor()).getTextField();
		// Clicking the text field switches the row to manual, even though setManual disabled that
		// field.
		jTextField.addMouseListener(new MouseClickedAdapter(event -> setManual(displayTimeCheckBox, displayTimeChooser, true)));
		setManual(displayTimeCheckBox, displayTimeChooser, false);

		JButton todayButton = new JButton(MESSAGES.getString("Global.Today"));
		todayButton.addActionListener(new ActionListenerDecorator(
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent event){
						today();
						applyListener.actionPerformed(new ActionEvent(SetTimesPanel.this, 0, "today"));
					}
				}));

		JPanel mainjPanel = SwingUtils.alignHorizontal(displayTimeCheckBox, displayTimeChooser,todayButton );

		add(mainjPanel);

		return mainjPanel;
	}

	/**
	 * The rows for start and end share this builder. Changing the spinner, the unit or the check
	 * box sets the chooser to displayTime plus the spinner value times the unit's millis. Changing
	 * the chooser date sets the spinner back from its distance to the display chooser.
	 */
	private JPanel initRelativeTimeFields(final JCheckBox checkBox, final JSpinner spinner, final JDateChooser dateChooser, final JComboBox timeUnitComboBox) {
		for( TimeUnit timeUnit : TIME_UNITS )
			timeUnitComboBox.addItem(timeUnit.getLocaleName());
		// Day is the unit a row starts with.
		timeUnitComboBox.setSelectedIndex(ObjectArrayUtils.indexOfReference(TIME_UNITS,TimeUnit.DAY));

		timeUnitComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(disableEvents.isSet())
					return;
				setManual(checkBox, spinner, timeUnitComboBox, true);
				// Example: spinner -3 with unit DAY puts the chooser at displayTime - 3 ×
				// DAY.getMinimumMillis().
				update(dateChooser, displayTime + ((Number) spinner.getValue()).longValue() * TIME_UNITS[timeUnitComboBox.getSelectedIndex()].getMinimumMillis());
			}
		});

		checkBox.addActionListener(new ActionListenerDecorator(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if(disableEvents.isSet())
					return;
				setManual(checkBox, spinner, timeUnitComboBox, checkBox.isSelected());
				update(dateChooser, displayTime + ((Number) spinner.getValue()).longValue() * TIME_UNITS[timeUnitComboBox.getSelectedIndex()].getMinimumMillis());
			}
		}));
		checkBox.setPreferredSize(new Dimension(150,(int)checkBox.getPreferredSize().getHeight()));

		JTextField jTextField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		jTextField.addMouseListener(new MousePressedAdapter(event -> setManual(checkBox, spinner, timeUnitComboBox, true)));

		spinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event){
				if(disableEvents.isSet())
					return;
				setManual(checkBox, spinner, timeUnitComboBox, true);
				update(dateChooser, displayTime + ((Number) spinner.getValue()).longValue() * TIME_UNITS[timeUnitComboBox.getSelectedIndex()].getMinimumMillis());
			}
		});

		dateChooser.addPropertyChangeListener("date", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event){
				if(disableEvents.isSet())
					return;
				setManual(checkBox, spinner, timeUnitComboBox, true);
				// Measured against the display chooser's date, not the displayTime field, and
				// converted to units by update().
				update(spinner, dateChooser, timeUnitComboBox, dateChooser.getDate().getTime() - displayTimeChooser.getDate().getTime());
			}
		});

		timeUnitComboBox.addMouseListener(new MousePressedAdapter(event -> setManual(checkBox, spinner, timeUnitComboBox, true)));

		// replace the date editor of the chooser by the relative spinner
		Component component = dateChooser.getComponents()[1];
		spinner.setPreferredSize(component.getPreferredSize());
		dateChooser.remove(component);
		dateChooser.add(spinner, 0);

		setManual(checkBox, spinner, timeUnitComboBox, false);

		JPanel mainjPanel = SwingUtils.alignHorizontal(checkBox, dateChooser, timeUnitComboBox);

		add(mainjPanel);

		return mainjPanel;
	}

	/**
	 * The chooser and its spinner editor use the same pattern as dateFormat.
	 */
	private static JDateChooser createDateChooser(FastDateFormat dateFormat) {
		JDateChooser dateChooser = new JDateChooser(null, null, dateFormat.toPattern(), new FewsSpinnerDateEditor(new SpinnerDateModel(), dateFormat));
		dateChooser.setDateFormatString(dateFormat.toPattern());
		return dateChooser;
	}

	/**
	 * Returns without effect while the guard is set, so a call made while a guarded write is in
	 * progress leaves the row as it is. Setting the guard here stops the setSelected call from
	 * running the check box listener again. Only the text field and the unit box are enabled or
	 * disabled.
	 */
	private void setManual(JCheckBox checkBox, JSpinner spinner, JComboBox timeUnitComboBox, boolean manual){
		if(disableEvents.isSet())
			return;
		try(AutoOff e = disableEvents.set()) {
			checkBox.setSelected(manual);
			JTextField textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
			textField.setEnabled(manual);
			timeUnitComboBox.setEnabled(manual);
		}
	}

	/**
	 * Same guard logic as the row overload; only the chooser's spinner text field is enabled or
	 * disabled.
	 */
	private void setManual(JCheckBox checkBox, JDateChooser dateChooser, boolean manual){
		if(disableEvents.isSet())
			return;
		try(AutoOff e = disableEvents.set()) {
			checkBox.setSelected(manual);
			JTextField textField = ((JSpinner.DefaultEditor) ((JSpinnerDateEditor) dateChooser.getDateEditor().getUiComponent()).getEditor()).getTextField();
			textField.setEnabled(manual);
		}
	}

	public long getDisplayTime() { return displayTime; }
	public RelativePeriod getRelativePeriod() { return relativePeriod; }
	public Period getPeriod(){ return period; }

	/**
	 * The new time is ignored while the display time is manual; in that case it is only kept for
	 * today(). The widgets move only if the panel is loaded and the box is unchecked. Returns true
	 * only when displayTime changed.
	 */
	public boolean updateDisplayTime(long newTime) {
		assert ThreadUtils.isEventDispatchThread();
		defaultDisplayTime = newTime;
		if(displayTime == newTime)
			return false;
		if(displayTimeManual )
			return false;

		if(isLoaded() && !displayTimeCheckBox.isSelected() ) {
			long offset = newTime - displayTimeChooser.getDate().getTime();
			update(displayTimeChooser, newTime);
			update(startDateChooser, startDateChooser.getDate().getTime() + offset);
			update(endDateChooser, endDateChooser.getDate().getTime() + offset);
		}
		displayTime = newTime;
		period = relativePeriod.toPeriod(displayTime);
		return true;
	}

	/**
	 * Only sides that are not manual are compared and shown. If any of them changed, the whole new
	 * period is stored, and the period is then recomputed.
	 */
	public boolean updateRelativePeriod(RelativePeriod newRelativePeriod) {
		assert ThreadUtils.isEventDispatchThread();
		if(relativePeriod.equals(newRelativePeriod))
			return false;

		boolean modified = false;
		if(!startManual  && relativePeriod.getRelativeStartTime() != newRelativePeriod.getRelativeStartTime()) {
			if(isLoaded() && !startCheckBox.isSelected())
				update(startSpinner, startDateChooser, startTimeUnitComboBox, newRelativePeriod.getRelativeStartTime());
			modified = true;
		}
		if(!endManual && relativePeriod.getRelativeEndTime() != newRelativePeriod.getRelativeEndTime()) {
			if(isLoaded() && !endCheckBox.isSelected())
				update(endSpinner, endDateChooser, endTimeUnitComboBox, newRelativePeriod.getRelativeEndTime());
			modified = true;
		}
		if(!modified)
			return false;

		relativePeriod = newRelativePeriod;
		period = relativePeriod.toPeriod(displayTime);
		return true;
	}

	/**
	 * Guarded so that the choosers' date listeners ignore this write.
	 */
	private void update(JDateChooser dateChooser, long time) {
		try( AutoOff autoOff = disableEvents.set() )
		{
			dateChooser.setDate( new Date( time ) );
		}
	}

	/**
	 * The spinner gets the offset in whole units, truncated toward zero by long division. Example:
	 * -5,400,000 ms with a 3,600,000 ms unit gives -1. The chooser gets the display chooser's date
	 * plus the exact offset, so the display chooser must already be current.
	 */
	private void update(JSpinner spinner, JDateChooser dateChooser, JComboBox timeUnitComboBox, long time) {
		TimeUnit timeUnit = TIME_UNITS[timeUnitComboBox.getSelectedIndex()];
		try( AutoOff autoOff = disableEvents.set() )
		{
			spinner.setValue( time / timeUnit.getMinimumMillis() );
			dateChooser.setDate( new Date( displayTimeChooser.getDate().getTime() + time ) );
		}
	}

	public void setApplyListener(ActionListener applyListener) { this.applyListener = applyListener; }

	/**
	 * Does nothing, not even notify, when no side is manual. The widgets keep their values; only
	 * the check boxes and flags are cleared.
	 */
	void reset() {
		assert ThreadUtils.isEventDispatchThread();
		if(!startManual && !displayTimeManual && !endManual)
			return;
		if(isLoaded()) {
			setManual(startCheckBox, startSpinner, startTimeUnitComboBox, false);
			setManual(endCheckBox, endSpinner, endTimeUnitComboBox, false);
			setManual(displayTimeCheckBox, displayTimeChooser,false);
		}

		startManual = false;
		displayTimeManual = false;
		endManual = false;
		applyListener.actionPerformed(new ActionEvent(SetTimesPanel.this, 0, "reset"));
	}

	/**
	 * Marks all three parts as manual. The start unit is switched to HOUR inside the guard, so its
	 * listener does not move the chooser.
	 */
	void today() {
		assert ThreadUtils.isEventDispatchThread();
		displayTimeManual = true;
		startManual = true;
		endManual = true;

		try( AutoOff autoOff = disableEvents.set() )
		{
			startTimeUnitComboBox.setSelectedIndex(ObjectArrayUtils.indexOfReference(TIME_UNITS,TimeUnit.HOUR));
		}

		setManual(startCheckBox, startSpinner, startTimeUnitComboBox, true);
		setManual(endCheckBox, endSpinner, endTimeUnitComboBox, true);
		setManual(displayTimeCheckBox, displayTimeChooser, true);

		// The calendar from dateFormat is changed in place. It is truncated to midnight of the
		// default display time's day and moved on one day. Formats without the K part then step
		// back 1000 ms, before that next midnight.
		Calendar calendar = dateFormat.getCalendar();
		calendar.setTimeInMillis(defaultDisplayTime);
		DateUtils.setTime(calendar, 0, 0, 0, 0);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		displayTime = dateFormat.isContainsKPart() ? calendar.getTimeInMillis() : calendar.getTimeInMillis() - 1000;
		relativePeriod = new RelativePeriod(-86399000, 0);
		period = relativePeriod.toPeriod(displayTime);
		update(displayTimeChooser, displayTime);
		update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
		update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
	}

	/**
	 * True only when all three parts are manual, the offsets match the ones today() sets, and
	 * displayTime equals 23:59:59.000 of the current virtual day.
	 */
	public boolean isToday() {
		if(!relativePeriod.equals(-86399000,0))
			return false;
		if(!displayTimeManual)
			return false;
		if(!startManual)
			return false;
		if(!endManual)
			return false;
		Calendar calendar = dateFormat.getCalendar();
		calendar.setTimeInMillis(VirtualTime.currentTimeMillis());
		DateUtils.setTime(calendar, 23, 59, 59, 0);
		return displayTime == calendar.getTimeInMillis();
	}

	/**
	 * Stored even before load(), so load() restores it. The chooser is written only if setManual
	 * managed to check the box.
	 */
	void setManualDisplayTime(long time) {
		displayTime = time;
		displayTimeManual = true;

		if(!isLoaded())
			return;
		setManual(displayTimeCheckBox, displayTimeChooser,true);
		if(displayTimeCheckBox.isSelected())
			update(displayTimeChooser, displayTime);
	}

	boolean setManualRelativePeriod(RelativePeriod newRelativePeriod) {
		return setRelativePeriod(newRelativePeriod, true);
	}

	void resetRelativePeriod(RelativePeriod newRelativePeriod) {
		setRelativePeriod(newRelativePeriod, false);
	}

	/**
	 * Manual and reset variants share this method. Returns false when both flags and the period
	 * already match, and true once the state changed, whether or not the widgets exist.
	 */
	private boolean setRelativePeriod(RelativePeriod newRelativePeriod, boolean manual) {
		assert ThreadUtils.isEventDispatchThread();
		if(startManual == manual && endManual == manual && relativePeriod.equals(newRelativePeriod))
			return false;

		startManual = manual;
		endManual = manual;
		relativePeriod = newRelativePeriod;
		period = relativePeriod.toPeriod(displayTime);
		if(!isLoaded())
			return true;
		setManual(startCheckBox, startSpinner, startTimeUnitComboBox, manual);
		setManual(endCheckBox, endSpinner, endTimeUnitComboBox, manual);
		update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
		update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
		return true;
	}

	boolean isRelativePeriodManual() { return startManual || endManual; }
	boolean isRelativeStartManual() { return startManual; }
	boolean isRelativeEndManual() { return endManual; }
	public boolean isManual() { return startManual || endManual || displayTimeManual; }

	/**
	 * Must be called before load(), which reads the flag once.
	 */
	void hideDisplayTimeFields(){
		hideDisplayTimeFields = true;
	}

	/**
	 * Builds the panel on demand, because the unit box is only filled in load().
	 */
	TimeUnit getStartTimeUnit()
	{
		if(!isLoaded())
			load();
		return TIME_UNITS[startTimeUnitComboBox.getSelectedIndex()];
	}

	/**
	 * Same lazy load as getStartTimeUnit, for the end row's unit box.
	 */
	TimeUnit getEndTimeUnit()
	{
		if(!isLoaded())
			load();
		return TIME_UNITS[endTimeUnitComboBox.getSelectedIndex()];
	}
}
