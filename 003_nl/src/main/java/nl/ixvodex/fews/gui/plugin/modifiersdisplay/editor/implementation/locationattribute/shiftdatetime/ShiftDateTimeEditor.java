/*
 * Builds a Swing panel that edits one date-time attribute for the locations of a shift-date-time
 * modifier type, together with the modifier's valid time. The framework passes in the time series,
 * date format, time zero, modifier type, modifier and attribute definitions through the setters,
 * and all of them must be set before run() builds the controls. setTimeSeries derives the editable
 * period, which run, the spinner's change listener and validateUserInput all check.
 * getEditorResult turns the chosen time into result entries, and getValidTime reads the second
 * chooser.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.shiftdatetime;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayNonMergableLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.AttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeDefsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeSeriesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeZeroConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidTimeProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ValidatableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ShiftDateTimeModifierType;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ShiftDateTimeEditor extends JPanel
    implements AttributeEditor, TimeZeroConsumer, TimeSeriesConsumer, DateFormatConsumer, ValidTimeProvider, ValidatableEditor, AttributeDefsConsumer {

	private ShiftDateTimeModifierType modifierType = null;
	private TimeSeriesArrays timeSeriesArrays = null;
	private DisplayNonMergableLocationAttributeModifier modifier = null;
	private SimpleDateFormat dateFormat = null;
	private long timeZero = 0;
	private JDateChooser timeChooser = null;
	private JDateChooser validTimeChooser = null;
	/**
	 * Null until setTimeSeries runs, yet validateUserInput, run and the change listener all
	 * dereference it.
	 */
	private Period editablePeriod = null;
	/**
	 * Starts true so the change listener ignores the date changes that run() makes while building
	 * the choosers; run clears it as its last step.
	 */
	private boolean disableEvents = true;
	/**
	 * The last time that passed the editable-period check; the listener restores the spinner to it
	 * when a choice falls outside the period, and run seeds it with the default time.
	 */
	private long currentTime = Long.MIN_VALUE;
	private AttributeDefs attributeDefs;

	@Override
	public void setAttributeDefs(AttributeDefs attributeDefs) {
		this.attributeDefs = attributeDefs;
	}

    @Override
    public boolean validateUserInput() {
        // Checks the main chooser's date against the period computed in setTimeSeries; on failure
        // it shows a message dialog over the top window and returns false.
        if (editablePeriod.contains(timeChooser.getDate().getTime()))
            return true;
        else {
            String message = Messages.get("ShiftDateTimeEditor.TimeNotInEditablePeriodError");
            Window window = WindowUtils.findTopWindow();
            JOptionPane.showMessageDialog(window, message);
            return false;
        }
    }


    @Override
    public void setDateFormat(SimpleDateFormat dateFormat) {
	    this.dateFormat = dateFormat;
    }

    @Override
    public void setTimeZero(long timeZero) {
	    this.timeZero = timeZero;
    }

    @Override
    public void setTimeSeries(TimeSeriesArrays timeSeriesArrays) {
	    this.timeSeriesArrays = timeSeriesArrays;
        // start ends up as the latest first reliable-or-doubtful time and end as the earliest last
        // one, so the period is the span all contributing series share; series spanning 10..50 and
        // 20..60 give start 20 and end 50.
        long start = Long.MIN_VALUE;
        long end = Long.MAX_VALUE;
        for (int j = 0; j < this.timeSeriesArrays.size(); ++j) {
            TimeSeriesArray timeSeriesArray = this.timeSeriesArrays.get(j);
            int firstIndex = timeSeriesArray.indexOfReliableOrDoubtful(0);
            int lastIndex = timeSeriesArray.lastIndexOfReliableOrDoubtful();
            // A series with no reliable or doubtful value reports -1 and is skipped, so it does
            // not narrow the period.
            if ((firstIndex == -1) || (lastIndex == -1))
                continue;
            if (start < timeSeriesArray.getTime(firstIndex))
                start = timeSeriesArray.getTime(firstIndex);
            if (end > timeSeriesArray.getTime(lastIndex))
                end = timeSeriesArray.getTime(lastIndex);
        }
        // Both bounds keep their sentinel values only when no series contributed. Then, or when the
        // spans do not overlap, nothing is editable.
        if ((start == Long.MIN_VALUE) || (end == Long.MAX_VALUE) || (start > end))
            editablePeriod = Period.NEVER;
        else
            editablePeriod = new Period(start, end);
    }

    @Override
    public void setEditorType(ModifierType modifierType) {
	    // The cast throws ClassCastException for any other modifier type.
	    this.modifierType = (ShiftDateTimeModifierType) modifierType;
    }

    @Override
    public ModifierType getEditorType() {
        return modifierType;
    }

    @Override
    public boolean isEdited() {
	    // Reports edited unconditionally, whatever the chooser holds.
	    return true;
    }

    @Override
    public long getValidTime() {
	    return validTimeChooser.getDate().getTime();
    }

    @Override
    public EditorResults getEditorResult() {
	    // Produces one date-time entry per location of the modifier type, each with the same
	    // chosen time and the attribute definition looked up by the type's attribute id.
	    long newTime = timeChooser.getDate().getTime();
	    Locations locations = modifierType.getLocations();
	    LocationAttributeEditorResults result = new LocationAttributeEditorResults();
	    for (int i = 0; i < locations.size(); i++)
		    result.addDateTimeAttributeModifier(newTime, attributeDefs.get(modifierType.getAttributeId()), locations.get(i));
	    return result;
    }

    @Override
    public void setModifier(Modifier modifier) {
	    this.modifier = (DisplayNonMergableLocationAttributeModifier) modifier;
    }

	private JDateChooser createTimeChooser(JSpinnerDateEditor editor) {
		// Both the constructor and the setter take the pattern of dateFormat, so setDateFormat
		// must come before run.
		JDateChooser chooser = new JDateChooser(null, null, dateFormat.toPattern(), editor);
		chooser.setDateFormatString(dateFormat.toPattern());
		return chooser;
	}

	public void run() {
		JLabel specificationLabel = new JLabel(modifierType.getCustomLabel());
		JSpinnerDateEditor dateEditor =
				new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeSeriesArrays.getCommonTimeStep()), dateFormat);
		timeChooser = createTimeChooser(dateEditor);
		// A choice outside the editable period is rejected with a message and the spinner is set
		// back to currentTime; a choice inside it becomes the new currentTime.
		dateEditor.addChangeListener((ChangeEvent event) -> {
            if (disableEvents)
                return;
            long newTime = timeChooser.getDate().getTime();
            if (editablePeriod.contains(newTime))
                currentTime = newTime;
            else {
                String message = Messages.get("ShiftDateTimeEditor.TimeNotInEditablePeriodError");
                Window window = WindowUtils.findTopWindow();
                JOptionPane.showMessageDialog(window, message);
                dateEditor.setDate(new Date(currentTime));
            }
        });
        long defaultTime = getDefaultTimeModifier();
		currentTime = defaultTime;
		timeChooser.setDate(new Date(defaultTime));
		String editablePeriodMessage;
		// The identity check works because setTimeSeries assigns the Period.NEVER constant itself
		// when nothing is editable.
		if (editablePeriod == Period.NEVER) {
			editablePeriodMessage = Messages.get("ShiftDateTimeEditor.NoEditablePeriodAvailable");
		} else {
			editablePeriodMessage = Messages.get("ShiftDateTimeEditor.EditablePeriod") + " " +
					dateFormat.format(new Date(editablePeriod.getStartTime())) + " - " +
					dateFormat.format(new Date(editablePeriod.getEndTime()));
		}
		JLabel editablePeriodLabel = new JLabel(editablePeriodMessage);
		String validTimeCaption = Messages.get("PropertiesPanel.ValidTime");
		JLabel timeChooserLabel = new JLabel(validTimeCaption);
		validTimeChooser = createTimeChooser(
				new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeSeriesArrays.getCommonTimeStep()), dateFormat));
		validTimeChooser.setDate(new Date(determineValidTime()));
		SpringLayout layout = new SpringLayout();
		setLayout(layout);
		layout.putConstraint(SpringLayout.WEST, specificationLabel, 5, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, specificationLabel, 5, SpringLayout.NORTH, this);
		add(specificationLabel);
		layout.putConstraint(SpringLayout.WEST, timeChooser, 5, SpringLayout.EAST, specificationLabel);
		layout.putConstraint(SpringLayout.NORTH, timeChooser, 0, SpringLayout.NORTH, specificationLabel);
		add(timeChooser);
		layout.putConstraint(SpringLayout.WEST, editablePeriodLabel, 5, SpringLayout.EAST, timeChooser);
		layout.putConstraint(SpringLayout.NORTH, editablePeriodLabel, 0, SpringLayout.NORTH, timeChooser);
		add(editablePeriodLabel);
		layout.putConstraint(SpringLayout.EAST, timeChooserLabel, 5, SpringLayout.EAST, specificationLabel);
		layout.putConstraint(SpringLayout.NORTH, timeChooserLabel, 0, SpringLayout.NORTH, specificationLabel);
		add(specificationLabel);
		layout.putConstraint(SpringLayout.EAST, timeChooserLabel, 0, SpringLayout.EAST, specificationLabel);
		layout.putConstraint(SpringLayout.NORTH, timeChooserLabel, 5, SpringLayout.SOUTH, timeChooser);
		add(timeChooserLabel);
		layout.putConstraint(SpringLayout.WEST, validTimeChooser, 0, SpringLayout.WEST, timeChooser);
		layout.putConstraint(SpringLayout.NORTH, validTimeChooser, 5, SpringLayout.SOUTH, timeChooser);
		add(validTimeChooser);
		// Both choosers are disabled when nothing is editable or when the default time, for
		// example a stored value of an existing modifier, lies outside the editable period.
		if ((editablePeriod == Period.NEVER) || (!editablePeriod.contains(defaultTime)))
			disablePanel();
		// Enabling events only now keeps the setDate calls above from triggering the period check.
		disableEvents = false;
	}

	private void disablePanel() {
		validTimeChooser.setEnabled(false);
		timeChooser.setEnabled(false);
	}

	private long determineValidTime() {
		long result;
		// A new modifier gets time zero plus the configured offset, so time zero 1000 and offset
		// 600 give 1600; an existing one keeps its descriptor's valid time.
		if (modifier.isNewModifier())
			result = timeZero + modifierType.getOffSetValidTime();
		else
			result = modifier.getDescriptor().getValidTime();
		return result;
	}

	private long getDefaultTimeModifier() {
		if (!modifier.isNewModifier()) {
			// Reads the value stored for the first location only, so an existing modifier needs at
			// least one location.
			Location location = modifier.getLocations().get(0);
			AttributeDef attribute = attributeDefs.get(modifierType.getAttributeId());
			CompoundKey key = new CompoundKey(location, attribute);
			// If no value is stored for this key, the cast yields null and unboxing it to long
			// throws NullPointerException.
			return (Long) modifier.getModifiedAttributes().get(key);
		} else {
			long offSetEndTime = modifierType.getOffSetEndTime();
			// A new modifier starts from time zero plus the end offset, passed through the
			// configured time step's nextTime.
			return modifierType.getTimeStep().nextTime(timeZero + offSetEndTime);
		}
	}

	private void addModifierLabel() {
	}


}
