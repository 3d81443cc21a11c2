package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;

/**
 * Functions that implement this interface will receive the coefficient set tag from the XML configuration.
 */
public interface CoefficientSetConsumer {
    /**
     * May throw any exception, so callers must handle checked failures generically.
     */
    void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception;
}
