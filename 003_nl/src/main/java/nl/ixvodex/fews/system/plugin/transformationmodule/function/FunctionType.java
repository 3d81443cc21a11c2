/*
 * Lists the kinds of transformation function, as six constants, for code elsewhere to switch on.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function;

public enum FunctionType {
    SINGLE_TIME,
    AGGREGATION,
    MULTIPLE_TIME_TO_MULTIPLE_TIME,
    MULTIPLE_TIME_TO_SINGLE_TIME,
    SPATIAL_NATIVE_FORTRAN,
    INTERPOLATION_SPATIAL;
}
