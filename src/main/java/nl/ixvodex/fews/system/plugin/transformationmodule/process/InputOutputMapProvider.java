/*
 * Builds an InputOutputMap from a function configuration of type T.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;

public interface InputOutputMapProvider<T extends FunctionBaseComplexType> {

    InputOutputMap createInputOutputMap(T configuration);
}
