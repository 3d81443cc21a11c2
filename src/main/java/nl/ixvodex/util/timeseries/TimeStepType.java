package nl.ixvodex.util.timeseries;

/**
 * The kinds of time step, as written before a marshalled time step.
 */
public enum TimeStepType {
    COMPLEX_EQUIDISTANT, TIMES_OF_DAY_DAYLIGHT_SAVING,
    /** a step without fixed pattern, see TimeStep.isRegular() */
    IRREGULAR
}
