/*
 * Holds three optional references, a parameter map, a parameter-id function map and a location
 * map, with plain getters and setters and no checks. Its descriptor treats them as a choice, so
 * normally only one of them is filled.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class CompactIdMapSequenceChoiceItem implements Serializable {
    private ParameterIdMapComplexType _parameter;
    private ParameterIdFunctionMapComplexType _parameterIdFunction;
    private LocationIdMapComplexType _location;

    public LocationIdMapComplexType getLocation() {
        return _location;
    }

    public void setLocation(LocationIdMapComplexType vLocation) {
        _location = vLocation;
    }

    public ParameterIdMapComplexType getParameter() {
        return _parameter;
    }

    public ParameterIdFunctionMapComplexType getParameterIdFunction() {
        return _parameterIdFunction;
    }

    public void setParameter(ParameterIdMapComplexType vParameter) {
        _parameter = vParameter;
    }

    public void setParameterIdFunction(ParameterIdFunctionMapComplexType vParameterIdFunction) {
        _parameterIdFunction = vParameterIdFunction;
    }
}
