/*
 * Spinner date model whose values all fall on a regular TimeStep. Set values snap to the nearest
 * step time. Next and previous take the base spinner's increment and snap the result; if that
 * lands back on the current value, they move one more step along the TimeStep.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.util.Date;

import javax.swing.SpinnerDateModel;

import nl.ixvodex.util.timeseries.TimeStep;

public class SpinnerTimeStepDateModel extends SpinnerDateModel {

	private TimeStep timeStep;

	public SpinnerTimeStepDateModel(TimeStep timeStep) {
		if (timeStep == null)
			throw new IllegalArgumentException("timeStep == null");
		if (!timeStep.isRegular())
			throw new IllegalArgumentException("!timeStep.isRegular()");
		this.timeStep = timeStep;
		// Passes the inherited default value back through the overridden setValue so that it snaps
		// to the TimeStep.
		setValue(getValue());
	}

	@Override
	public Object getNextValue() {
		Date simNextDate = (Date) super.getNextValue();
		long timeStepNextDate = timeStep.nearestTime(simNextDate.getTime());
		// Snapping can undo a small spinner increment that stays near the current value, so
		// nextTime moves on to the following step time instead.
		if (timeStepNextDate == ((Date) getValue()).getTime()) timeStepNextDate = timeStep.nextTime(simNextDate.getTime());
		return new Date(timeStepNextDate);
	}

	@Override
	public Object getPreviousValue() {
		Date simPrevDate = (Date) super.getPreviousValue();
		long timeStepPrevDate = timeStep.nearestTime(simPrevDate.getTime());
		if (timeStepPrevDate == ((Date) getValue()).getTime()) timeStepPrevDate = timeStep.previousTime(simPrevDate.getTime());
		return new Date(timeStepPrevDate);
	}

	@Override
	public void setValue(Object value) {
		Date newDate = (Date) value;
		super.setValue(new Date(timeStep.nearestTime(newDate.getTime())));
	}
}
