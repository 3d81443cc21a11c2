/*
 * Supplies coefficient sets that depend on both location and time, taking their definitions from a
 * functions configuration held by a StandardComplexTypeFactory. For each location, the factory's
 * periods become a list of period conditions, built on the first request and cached by location
 * id. retrieveCoefficientSetsChoiceGroup finds the period that contains the requested time and
 * returns a set whose complex type is built once per period condition and then cached. A location
 * without periods gets one period covering all time, and overlapping periods are rejected as a
 * configuration error.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexType;
import nl.ixvodex.fews.castor.ExpressionCoefficientFunctionsComplexType;
import nl.ixvodex.fews.castor.ExpressionCoefficientSetFunctionsComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationPeriodCondition;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.Limits;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocationAndPeriodDependentCoefficientSetFunctionsReader implements CoefficientSetReader, CoefficientIdsProvider, MemorySizeProvider  {

	public static final Clasz<LocationAndPeriodDependentCoefficientSetFunctionsReader> clasz = Clasz.get(LocationAndPeriodDependentCoefficientSetFunctionsReader.class);

	private static final Logger log = LogManager.getLogger();
	/**
	 * Keyed by location id; each list holds that location's periods in the order the factory
	 * returned them.
	 */
	private Cache<String, ArrayList<TransformationPeriodCondition>> locationIdPeriodListCache;
	/**
	 * Keyed only by period condition; the location id and time used to build an entry are not part
	 * of the key.
	 */
	private Cache<TransformationPeriodCondition, CoefficientSetBaseComplexType> periodCoefficientSetCache;
    private final RegionLocations locations;
    private final StandardComplexTypeFactory standardComplexTypeFactory;

    public LocationAndPeriodDependentCoefficientSetFunctionsReader(TaskRunDescriptor taskRunDescriptor, CoefficientSetFunctionsBaseComplexType coefficientsFunctionalComplexType, RegionLocations locations) throws Exception {
        this.locationIdPeriodListCache = new Cache<>();
        this.periodCoefficientSetCache = new Cache<>();
        this.locations = locations;
        this.standardComplexTypeFactory = new StandardComplexTypeFactory(taskRunDescriptor, coefficientsFunctionalComplexType);
    }

	@Override
	public long getMemorySize()
	{
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(standardComplexTypeFactory);
	}


	/**
	 * Scans the location's periods in order and uses the first one that contains time. If time
	 * equals the end that this period reports for it, and another period also contains time, this
	 * match is passed over so the other period wins. Returns null, after a debug message, when no
	 * period contains time; value is not used.
	 */
	public CoefficientSet retrieveCoefficientSetsChoiceGroup(String locationId, long time, Float value) throws Exception {
		ArrayList<TransformationPeriodCondition> coefficientPeriodConditions = getPeriodConditionList(locationId);
		for (int index = 0; index < coefficientPeriodConditions.size(); index++) {
			TransformationPeriodCondition transformationPeriodCondition = coefficientPeriodConditions.get(index);
			if (transformationPeriodCondition.contains(time)) {
				long endTime = transformationPeriodCondition.getEndTimePeriod(time);
				// The overrule scan runs only when time is exactly on the period end, which keeps
				// the check cheap for times inside a period.
				if (time != endTime || !overruleCoefficientSet(coefficientPeriodConditions, index, time)) {
					CoefficientSetBaseComplexType standardComplexType = getStandardComplexType(locationId, time, transformationPeriodCondition);
					// The limits span all floats, from negative to positive infinity, and the set
					// carries the matching period's end time.
					Limits limits = new Limits(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
					return new CoefficientSet(standardComplexType, limits, endTime);			
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("No valid coefficientSet defined for location " + locationId + " and time " + new Date(time) + ".");
		}
		return null;
	}

	@Override
	public String[] getCoefficientIds() {
		// The cast requires the factory to hold an ExpressionCoefficientSetFunctionsComplexType;
		// any other functions type throws ClassCastException.
		ExpressionCoefficientSetFunctionsComplexType type = (ExpressionCoefficientSetFunctionsComplexType) standardComplexTypeFactory.getFunctionsComplexType();
		ExpressionCoefficientFunctionsComplexType[] coefficients = type.getCoefficient();

		// Collecting into a UniqueList drops repeated coefficient ids.
		UniqueList<String> coefficientIds = new UniqueList<>(coefficients.length);
		for (ExpressionCoefficientFunctionsComplexType coefficient : coefficients) {
			coefficientIds.add(coefficient.getId());
		}
		return Clasz.strings.newArrayFrom(coefficientIds);
	}

	/**
	 * The complex type is built from the location and time of the first request that lands in this
	 * period, and later requests for the same condition reuse it.
	 */
	private CoefficientSetBaseComplexType getStandardComplexType(String locationId, long time, TransformationPeriodCondition transformationPeriodCondition) throws Exception {
		CoefficientSetBaseComplexType coefficientSetBaseComplexType = periodCoefficientSetCache.get(transformationPeriodCondition);
		if (coefficientSetBaseComplexType != null) {
			return coefficientSetBaseComplexType;
		}
		Location location = locations.get(locationId);
		coefficientSetBaseComplexType = (CoefficientSetBaseComplexType) standardComplexTypeFactory.createStandardComplexType(location, time);
		return periodCoefficientSetCache.cache(transformationPeriodCondition, coefficientSetBaseComplexType, 12);
	}

	private ArrayList<TransformationPeriodCondition> getPeriodConditionList(String locationId) throws Exception {
		ArrayList<TransformationPeriodCondition> periodConditionList = locationIdPeriodListCache.get(locationId);
		if (periodConditionList != null) {
			return periodConditionList;
		}
		
		Location location = locations.get(locationId);
		Period[] coefficientScheduleFromLocation = standardComplexTypeFactory.getPeriods(location);
		// With no schedule, one period from Long.MIN_VALUE to Long.MAX_VALUE is used, so every
		// time matches it.
		if (coefficientScheduleFromLocation == null) {
			coefficientScheduleFromLocation = new Period[] { new Period(Long.MIN_VALUE, Long.MAX_VALUE) };
		}
	
		periodConditionList = new ArrayList<>(coefficientScheduleFromLocation.length);
		for (Period period: coefficientScheduleFromLocation) {
			periodConditionList.add(new TransformationPeriodCondition(period));
		}
	
		// The overlap check runs when a location's list is first built. An overlapping list throws
		// before it is cached, so every later call for that location builds and checks it again.
		if (TransformationModuleUtils.hasOverlap(periodConditionList)) {
			throw new Exception("Configuration error, periods for CoefficientSet for location " + locationId + " are overlapping.");
		}
		return locationIdPeriodListCache.cache(locationId, periodConditionList, 12);
	}

	/**
	 * Returns true when any period other than the one at startIndex also contains time.
	 */
	private boolean overruleCoefficientSet(ArrayList<TransformationPeriodCondition> coefficientPeriodConditions, int startIndex, long time) {
		for (int index = 0; index < coefficientPeriodConditions.size(); index++) {
			if (index != startIndex && coefficientPeriodConditions.get(index).contains(time)) {
				return true;
			}
		}
		return false;
	}

}
