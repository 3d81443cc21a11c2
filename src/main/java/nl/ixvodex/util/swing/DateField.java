package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;

import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * DateField extends the capabilities of JSpinner. Instead of simple increase/decrease
 * based on the calendar field at the editing cursor position, the date
 * is moved along the time step (onSpin) when the minute field is edited.
 * Furthermore it is restricted to holding a valid time of the time step;
 * the previous valid time is used when the current date is not on the time step.
 */
public class DateField extends JSpinner {
	private SimpleDateFormat dateFormat;
	private TimeStep timeStep;
	private SpinnerDateModel dateModel;
	private JSpinner.DateEditor editor;

	/**
	 * Custom SpinnerDateModel which increases/decreases the date on spin:
	 */
	private class CustomSpinnerModel extends SpinnerDateModel {

		/**
		 * get next with timestep added (if calendar field is MINUTE) or rounded to the nearest time step
		 * with one unit of the calendar field added otherwise
		 * 
		 * @see javax.swing.SpinnerDateModel#getNextValue()
		 */
		@Override
		public Object getNextValue() {
			// Create calendar instance and initialise
			Calendar cal = Calendar.getInstance();
			// getDate is overridden below, so the start point is already snapped onto the time
			// step.
			cal.setTime(getDate());
			// Add 1 to current field
			if (getCalendarField() == Calendar.MINUTE)
				cal.setTimeInMillis(timeStep.nextTime(cal.getTimeInMillis()));
			else {
				// For any field other than MINUTE, the date is first snapped to the nearest step
				// and then moved one unit of that field.
				cal.setTimeInMillis(timeStep.nearestTime(cal.getTimeInMillis()));
				cal.add(getCalendarField(), 1);
			}
			// Get next date
			Date next = cal.getTime();
			// Check max date
			return getEnd() != null && getEnd().compareTo(next) < 0 ? null : next;
		}

		/**
		 * get previous with timestep subtracted (if calendar field is MINUTE) or rounded to the nearest time step
		 * with one unit of the calendar field subtracted otherwise
		 * 
		 * @see javax.swing.SpinnerDateModel#getPreviousValue()
		 */
		@Override
		public Object getPreviousValue() {
			// Create calendar instance and initialise
			Calendar cal = Calendar.getInstance();
			// The stored value already lies on the step, because setValue snaps every value it
			// receives.
			cal.setTime(super.getDate());
			// Subtract 1 from current field
			if (getCalendarField() == Calendar.MINUTE)
				cal.setTimeInMillis(timeStep.previousTime(cal.getTimeInMillis()));
			else {
				cal.setTimeInMillis(timeStep.nearestTime(cal.getTimeInMillis()));
				cal.add(getCalendarField(), -1);
			}
			// Get previous date
			Date prev = cal.getTime();
			// Check min date
			return getStart() != null && getStart().compareTo(prev) > 0 ? null : prev;
		}

		/**
		 * Get date, moved to the previous time step if not a valid time (not on timestep)
		 */
		@Override
		public Date getDate() {
			// Routed through getValue so every reader gets the snapped date.
			return (Date) getValue();
		}

		@Override
		public Object getValue() {
			// The inherited constructor stores the current time directly, without setValue, so an
			// off-step value can reach this point and is snapped when read.
			Date date = super.getDate();
			if (!timeStep.isValidTime(date.getTime()))
				date = new Date(timeStep.previousTime(date.getTime()));
			return date;
		}

		@Override
		public void setValue(Object value) {
			// Anything that is not a Date, including null, is rejected.
			if (value != null && value instanceof Date) {
				Date date = (Date) value;
				if (!timeStep.isValidTime(date.getTime()))
					date = new Date(timeStep.previousTime(date.getTime()));
				super.setValue(date);
			} else
				throw new IllegalArgumentException("null value");
		}
	}

	public DateField() {
		setDefaultFont();
		dateFormat = new SimpleDateFormat();
		// timeStep must be assigned before setDateModel, because the model reads it on every
		// access.
		timeStep = SimpleEquidistantTimeStep.TEN_MINUTES; // default value 10 minutes
		setDateModel();
	}

	/**
	 * Constructs DateField for a given date format and time step
	 * 
	 * @param dateFormat
	 * @param timeStep
	 */
	public DateField(SimpleDateFormat dateFormat, TimeStep timeStep) {
		setDefaultFont();
		this.dateFormat = dateFormat;
		this.timeStep = timeStep;
		setDateModel();
	}

	private void setDefaultFont() {
		// Set the font to that used by JLabels
		Font font = UIManager.getFont("Label.font");
		if (font != null)
			setFont(font);
	}
	
	private void setDateModel() {
		// Each call builds a fresh model and editor, which discards the previous value; callers
		// must restore the value themselves.
		dateModel = new CustomSpinnerModel();
		setModel(dateModel);
		editor = new JSpinner.DateEditor(this, dateFormat.toPattern());
		// The new editor's alignment is read before installation and reapplied afterwards, so
		// installing it cannot change the alignment.
		int alignment = editor.getTextField().getHorizontalAlignment();
		this.setEditor(editor);
		editor.getTextField().setHorizontalAlignment(alignment);		
	}
	
	/**
	 * Only regular time steps are accepted here, though the constructors do not check this.
	 */
	public void customize(SimpleDateFormat dateFormat, TimeStep timeStep) {
		if (dateFormat == null)
			throw new IllegalArgumentException("dateFormat == null");
		if (timeStep == null)
			throw new IllegalArgumentException("timeStep == null");
		if (!timeStep.isRegular())
			throw new IllegalArgumentException("!timeStep.Regular()");

		// The time is read from the old model before it is replaced. It is then set again, so it
		// snaps to the previous valid time of the new step.
		long time = getTime();

		this.dateFormat = dateFormat;
		this.timeStep = timeStep;

		setDateModel();
		
		setTime(time);
	}

	public long getTime() {
		return dateModel.getDate().getTime();
	}

	public void setTime(long displayTime) {
		dateModel.setValue(new Date(displayTime));
	}

	@Override
	public void setForeground(Color c) {
		// Colours only the inner text field. If that field is missing, the colour is dropped.
		JFormattedTextField textFld = getTextField(this);
		if (textFld != null)
			textFld.setForeground(c);
	}

	public void setBackground(Color c) {
		JFormattedTextField textFld = getTextField(this);
		if (textFld != null)
			textFld.setBackground(c);
	}

	/**
	 * Static convenience method to retrieve the inner text field
	 * 
	 * @param spinner
	 * @return the text field, or null if the editor isn't a DefaultEditor
	 */
	static public JFormattedTextField getTextField(JSpinner spinner) {
		JComponent editor = spinner.getEditor();
		// Any other editor type yields null and a message on stderr.
		if (editor instanceof DefaultEditor) {
			return ((DefaultEditor) editor).getTextField();
		} else {
			System.err.println("Unexpected editor type: " + spinner.getEditor().getClass() + " isn't a descendant of DefaultEditor");
			return null;
		}
	}
}
