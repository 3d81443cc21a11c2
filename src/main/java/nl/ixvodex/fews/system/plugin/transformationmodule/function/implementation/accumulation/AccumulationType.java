/*
 * Names the two accumulation kinds; the sum functions pass SUM.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

public enum AccumulationType {
    SUM, MEAN;
}
