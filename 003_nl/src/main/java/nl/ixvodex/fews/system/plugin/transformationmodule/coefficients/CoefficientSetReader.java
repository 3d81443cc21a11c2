package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

/**
 * Implementations choose the coefficient set for one location and time. Several readers here
 * ignore the limit value.
 */
public interface CoefficientSetReader
{
    /**
     * Returns the CoefficientSet (containing the limits, a time indicating when the coefficient set becomes invalid and a CoefficientSetBaseComplexType
     * containg coefficient set) based on the locationId, a time and a limitVariable value (optional, can be NULL).
     * Returns null if no valid coefficient set could be found.
     */
    CoefficientSet retrieveCoefficientSetsChoiceGroup( String locationId, long time, Float limitVariable ) throws Exception;
}
