/*
 * Spinner date model whose value sits on a regular TimeStep: each value that is set is moved to
 * the nearest step time. Stepping first moves by the calendar field, then snaps, and forces a full
 * step when the snap would fall back onto the current value.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.util.Date;

import javax.swing.SpinnerDateModel;

import nl.ixvodex.util.timeseries.TimeStep;

public class SpinnerTimeStepDateModel extends SpinnerDateModel
{
    private TimeStep timeStep;

    public SpinnerTimeStepDateModel(TimeStep timeStep)
    {
        if (timeStep == null)
            throw new IllegalArgumentException("timeStep == null");
        if (!timeStep.isRegular())
            throw new IllegalArgumentException("!timeStep.isRegular()");
        this.timeStep = timeStep;
        // The superclass constructor stores the current time without calling this setValue, so it
        // is passed through here to snap it.
        setValue(getValue());
    }

    public Object getNextValue()
    {
        Date newDate = (Date)super.getNextValue();
        long newTime = timeStep.nearestTime(newDate.getTime());
        // Example: one minute ahead on an hourly step snaps back to the current hour, so nextTime
        // is used instead.
        if (newTime == ((Date)getValue()).getTime())
            newTime = timeStep.nextTime(newDate.getTime());

        return new Date(newTime);
    }

    public Object getPreviousValue()
    {
        Date newDate = (Date)super.getPreviousValue();
        long newTime = timeStep.nearestTime(newDate.getTime());
        if (newTime == ((Date)getValue()).getTime())
            newTime = timeStep.previousTime(newDate.getTime());

        return new Date(newTime);
    }

    public void setValue(Object value)
    {
        Date newTime = (Date)value;
        super.setValue(new Date(timeStep.nearestTime(newTime.getTime())));
    }
}
