package nl.ixvodex.fews.gui.plugin.timeseries;

import javax.swing.Icon;

import nl.ixvodex.util.timeseries.TimeStep;

/**
 * An interval of the interval statistics dialog's combo box: the time step that divides the
 * period, whether the intervals are calendar units (each interval its own column) or not (the
 * intervals are folded onto the days of the week or the months of the year), the text shown.
 */
class IntervalComboItem {
    private final TimeStep timeStep;
    private final boolean calendarUnits;
    private final String name;
    private final Icon icon;

    IntervalComboItem(TimeStep timeStep, boolean calendarUnits, String name, Icon icon) {
        this.timeStep = timeStep;
        this.calendarUnits = calendarUnits;
        this.name = name;
        this.icon = icon;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public boolean isCalendarUnits() {
        return calendarUnits;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return name;
    }
}
