/*
 * Kinds of transformation process, by which period and limit-variable conditions apply.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

public enum TransformationProcessType
{
    NO_CONDITION,
    PERIOD_CONDITION,
    LIMIT_VARIABLE_AND_PERIOD_CONDITION,
    LIMIT_VARIABLE_CONDITION
}
