/*
 * Declares one callback that receives an int calculation count.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

interface CalculationCountConsumer
{
    void setCalculationCount(int calculationCount);
}
