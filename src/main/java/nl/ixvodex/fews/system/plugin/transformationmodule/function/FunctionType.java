/*
 * Lists the kinds of transformation function by how they handle time and arrays.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function;

public enum FunctionType{
    SINGLE_TIME,
    MULTIPLE_TIME,
    MULTIPLE_TIME_MULTIPLE_ARRAY_INPUT_MULTIPLE_ARRAY_OUTPUT,
    MULTIPLE_TIME_MULTIPLE_ARRAY_INPUT_VARIABLE_OUTPUT
}
