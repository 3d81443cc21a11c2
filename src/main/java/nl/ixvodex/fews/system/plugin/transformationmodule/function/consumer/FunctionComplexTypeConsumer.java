package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;

/**
 * Functions that implement this interface will receive the function tag from the XML configuration.
 */
public interface FunctionComplexTypeConsumer {
    /**
     * May throw any exception, so callers must handle checked failures generically.
     */
    void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception;
}
