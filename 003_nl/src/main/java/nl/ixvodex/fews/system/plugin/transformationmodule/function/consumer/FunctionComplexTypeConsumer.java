/*
 * Lets a function receive its parsed function configuration, typed as a chosen subclass of
 * FunctionBaseComplexType.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;

public interface FunctionComplexTypeConsumer<T extends FunctionBaseComplexType> {
	public void setFunctionComplexType(T functionComplexType) throws Exception;
}
