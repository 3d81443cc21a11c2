package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.LocationConditionComplexType;
import nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

/**
 * Allows the use of more than one coefficientSet defintion. Part of the locations can use coefficientSet A, another part can use B.
 * Coefficientsets can be specified using fixed periods (period coefficientsets) or by setting up ranges with only one dimension
 * which is chosen from, this is simular to the coefficientRange, but than with more dimensions for coefficientSetFunctions
 */
public class LocationDependentCoefficientSetReader implements CoefficientSetReader {
    /**
     * Maps a location id to the position of its item in the configuration array.
     */
    private final Map<String, Integer> locationMap = new HashMap<String, Integer>();
    private Map<Integer, CoefficientSetReader> coefficientMap = new HashMap<Integer, CoefficientSetReader>();

    public LocationDependentCoefficientSetReader(LocationDependentCoefficientSetComplexType[] locationDependentCoefficientSetComplexTypes,
                                                 TimeZone timeZone) throws WorkflowPluginException {
        int coefficientIndex = -1;
        for (LocationDependentCoefficientSetComplexType item : locationDependentCoefficientSetComplexTypes) {
            coefficientIndex++;
            for (LocationConditionComplexType location : item.getLocation()) {
                // A location listed under several items ends up with the last one, because put
                // overwrites earlier entries.
                locationMap.put(location.getLocationId(), coefficientIndex);
            }
            CoefficientSetReader reader = null;
            // Any periodCoefficientSet entries make the item period dependent; otherwise its
            // choice group is read as ranges.
            if (item.getLocationDependentCoefficientSetComplexTypeChoice().getPeriodCoefficientSetCount() > 0) {
                reader = new PeriodDependentCoefficientSetReader(item.getLocationDependentCoefficientSetComplexTypeChoice().getPeriodCoefficientSet(), timeZone);
            }
            else { //range dependent
                reader = new RangeDependentCoefficientSetReader(item.getLocationDependentCoefficientSetComplexTypeChoice().getCoefficientSetChoiceGroup());
            }
            coefficientMap.put(coefficientIndex, reader);
        }
    }

    @Override
    public CoefficientSet retrieveCoefficientSetsChoiceGroup(String location, long time, Float limitVariableValue) throws WorkflowPluginException {
        Integer index = locationMap.get(location);
        // An unlisted location fails the whole lookup. A null would only make the range factory
        // skip a step.
        if (index == null) {
            throw new WorkflowPluginException("Invalid configuration: no valid coefficientSet defined for locationId '" + location + "'.");
        }

        CoefficientSetReader reader = coefficientMap.get(index);
        // The limit value is passed on unchanged, so only range-dependent readers select on it.
        return reader.retrieveCoefficientSetsChoiceGroup(location, time, limitVariableValue);
    }
}
