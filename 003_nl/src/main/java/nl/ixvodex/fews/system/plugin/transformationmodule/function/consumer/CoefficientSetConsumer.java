/*
 * Lets a function receive its coefficient set, typed as a chosen subclass of
 * CoefficientSetBaseComplexType; the setter may throw.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;

public interface CoefficientSetConsumer<T extends CoefficientSetBaseComplexType> {
	void setCoefficientSet(T coefficientSetComplexType) throws Exception;
}
