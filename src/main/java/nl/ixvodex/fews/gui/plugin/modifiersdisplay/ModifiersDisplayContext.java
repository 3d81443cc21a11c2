/*
 * Gives a modifiers display, through getters only, the time zero and run start time as long
 * values, the segment node, date format, time step, global datum, display options and validation
 * rule sets.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.text.DateFormat;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSets;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeStep;

public interface ModifiersDisplayContext {

    long getTimeZero();

    long getStartRunTime();

    SegmentNode getSegmentNode();

    DateFormat getDateFormat();

    TimeStep getTimeStep();

    String getGlobalDatum();

    TimeSeriesDisplayOptions getDisplayOptions();

    ValidationRuleSets getValidationRuleSets();

}
