package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationPeriodCondition;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.converter.Limits;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

/**
 * Read Coefficient Set functions from xml config, by converting the xml to a castor complex type which holds all information on each coefficientSet
 * in the xml file. The first function which is valid is just returned by the retrieveCoefficientSetsChoiceGroup() method.
 */
public class LocationAndPeriodDependentCoefficientSetFunctionsReader implements CoefficientSetReader {
    private static final Logger log = Logger.getLogger(LocationAndPeriodDependentCoefficientSetFunctionsReader.class);
    /**
     * Period lists are built once per location id; the overlap check runs only on the first lookup
     * for that location.
     */
    private Cache<String, ArrayList<TransformationPeriodCondition>> locationIdPeriodListCache = new Cache<String, ArrayList<TransformationPeriodCondition>>();
    /**
     * Keyed by period condition. The conditions are created per location in
     * getPeriodConditionList.
     */
    private Cache<TransformationPeriodCondition, CoefficientSetBaseComplexType> periodCoefficientSetCache = new Cache<TransformationPeriodCondition, CoefficientSetBaseComplexType>();
    private Locations locations = null;
    private StandardComplexTypeFactory standardComplexTypeFactory = null;

    public LocationAndPeriodDependentCoefficientSetFunctionsReader(CoefficientSetFunctionsBaseComplexType coefficientSetFunctionsBaseComplexType,
                                                                  Locations locations) throws WorkflowPluginException {
        this.locations = locations;
        this.standardComplexTypeFactory = new StandardComplexTypeFactory(coefficientSetFunctionsBaseComplexType);
    }

    /**
     * retrieve for the given location and time the correct set of coefficients.
     * if none of the coefficient sets is valid null is returned
     *
     * @param locationId locationId for which function needs to be found
     * @param time       coefficients will be assessed for this time period
     * @param limitVariableValue value of the limit variable, not used by this reader
     * @return valid coefficientSet
     * @throws nl.ixvodex.fews.system.plugin.WorkflowPluginException
     */
    @Override
    public CoefficientSet retrieveCoefficientSetsChoiceGroup(String locationId, long time, Float limitVariableValue) throws WorkflowPluginException {
        ArrayList<TransformationPeriodCondition> periodConditionList = getPeriodConditionList(locationId);

        //check for every period if it contains time, if so calculate the until
        for (int periodIndex = 0; periodIndex < periodConditionList.size(); periodIndex++) {
            TransformationPeriodCondition periodCondition = periodConditionList.get(periodIndex);
            if (periodCondition.contains(time)) {
                long validUntil = periodCondition.getEndTimePeriod(time);
                //if the time == validUntil, the coefficientSet is only valid for 1 timestep
                // if there is another coefficientSet defined for that period, we should take that one instead of this
                if (!(time == validUntil && overruleCoefficientSet(periodConditionList, periodIndex, time))) {
                    // period found so continue
                    CoefficientSetBaseComplexType coefficientSetComplexType = getStrandardComplexType(locationId, periodIndex, periodCondition);
                    // This reader selects on time only and ignores the limit value. The unbounded
                    // limits mean the range factory splits its ranges only on validUntil.
                    Limits limits = new Limits(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
                    return new CoefficientSet(coefficientSetComplexType, limits, validUntil);
                }
            }
        }
        // Null makes the range factory try the next time step.
        log.debug("No valid coefficientSet defined for location " + locationId + " and time " + new Date(time) + '.');
        return null;
    }

    private CoefficientSetBaseComplexType getStrandardComplexType(String locationId, int periodIndex, TransformationPeriodCondition periodCondition) throws WorkflowPluginException {
        CoefficientSetBaseComplexType res = periodCoefficientSetCache.get(periodCondition);
        if (res != null) return res;

        Location location = locations.get(locationId);
        // The set is built from the period's position in the list, so the list order must match
        // the factory's period order.
        res = (CoefficientSetBaseComplexType) standardComplexTypeFactory.createStandardComplexType(location, periodIndex);
        return periodCoefficientSetCache.cache(periodCondition, res);
    }

    private ArrayList<TransformationPeriodCondition> getPeriodConditionList(String locationId) throws WorkflowPluginException {
        ArrayList<TransformationPeriodCondition> res = locationIdPeriodListCache.get(locationId);
        if (res != null) return res;

        Location location = locations.get(locationId);
        Period[] periods = this.standardComplexTypeFactory.getPeriods(location);
        // With no periods configured, one period spanning the full long range makes every time
        // match.
        if (periods == null) {
            //no periods available, use one unbounded period
            periods = new Period[1];
            periods[0] = new Period(Long.MIN_VALUE, Long.MAX_VALUE);
        }

        res = new ArrayList<TransformationPeriodCondition>(periods.length);
        for (Period period : periods) {
            res.add(new TransformationPeriodCondition(period));
        }

        // check for overlap of periods
        boolean overlap = TransformationModuleUtils.hasOverlap(res);
        // Overlapping periods are a configuration error, thrown on first use of the location and
        // not at construction.
        if (overlap) {
            throw new WorkflowPluginException("Configuration error, periods for CoefficientSet for location " + locationId + " are overlapping.");
        }

        return locationIdPeriodListCache.cache(locationId, res);
    }

    /**
     * check if (within the time period) there is an other coefficient set configured at the moment in time
     *
     * @param periodConditionList    list of all period conditions
     * @param currentPeriodIndex     of the current coefficientSet
     * @param searchTime             time to check
     * @return                       true if there is a coefficientSet
     */
    private boolean overruleCoefficientSet(ArrayList<TransformationPeriodCondition> periodConditionList, int currentPeriodIndex, long searchTime) {
        // All other periods are searched, before and after the current one.
        for (int i = 0; i < periodConditionList.size(); i++) {
            if (i != currentPeriodIndex) {
                if (periodConditionList.get(i).contains(searchTime)) {
                    return true;
                }
            }
        }
        return false;
    }
}
