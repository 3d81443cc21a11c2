package nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller;

import nl.ixvodex.util.Period;

/**
 * 
 * PeriodController
 * 
 *         A PeriodController allows updating the period and valid time of the
 *         ModifiersDisplay.
 * 
 */
@SuppressWarnings("UnusedDeclaration")
public interface PeriodController {

    /**
     * Set the period of the display times.
     */
    public void setPeriod(Period period);

    /**
     * Set the valid time.
     */
    public void setValidTime(long time);
}
