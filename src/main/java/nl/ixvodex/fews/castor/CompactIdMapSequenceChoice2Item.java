/*
 * Holds three optional references, a location map, a location-id pattern map and a location-id
 * function map, each with a plain getter and setter and no checks. Its descriptor registers them
 * under a choice compositor, so one of the three is expected to be set at a time.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class CompactIdMapSequenceChoice2Item implements Serializable {
    private LocationIdMapComplexType _location;
    private LocationIdPatternMapComplexType _locationIdPattern;
    private LocationIdFunctionMapComplexType _locationIdFunction;

    public LocationIdMapComplexType getLocation() {
        return _location;
    }

    public LocationIdFunctionMapComplexType getLocationIdFunction() {
        return _locationIdFunction;
    }

    public LocationIdPatternMapComplexType getLocationIdPattern() {
        return _locationIdPattern;
    }

    public void setLocation(LocationIdMapComplexType vLocation) {
        _location = vLocation;
    }

    public void setLocationIdFunction(LocationIdFunctionMapComplexType vLocationIdFunction) {
        _locationIdFunction = vLocationIdFunction;
    }

    public void setLocationIdPattern(LocationIdPatternMapComplexType vLocationIdPattern) {
        _locationIdPattern = vLocationIdPattern;
    }
}
