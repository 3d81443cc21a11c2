/*
 * Holds one forecast-available threshold value from configuration: a period, the threshold it
 * belongs to, and pairs of observed and forecast parameters. createFromCastor converts the
 * relative period bounds to a Period, checks each pair against the known parameters while grouping
 * forecast ids by observed id, and collects the distinct forecast ids. The getters then tell which
 * forecast parameters pair with a given observed one.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.ForecastAvailableValueComplexType;
import nl.ixvodex.fews.castor.ParameterPairComplexType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;

import org.exolab.castor.xml.ValidationException;

public class ForecastAvailableThresholdValue {

    private final String id, description;
    private final ForecastAvailableThreshold forecastAvailableThreshold;
    private final Period period;
    private final HashMap<String, Set<String>> matchingObservedForecastParameters;
    private final HashSet<String> forecastParameters;

	public static ForecastAvailableThresholdValue createFromCastor(ForecastAvailableValueComplexType castor, ThresholdGroups thresholdGroups, Parameters parameters)
    	throws ValidationException {

		if(castor==null)
			throw new IllegalArgumentException("Argument 'castor' is null.");
		if(thresholdGroups==null)
			throw new IllegalArgumentException("Argument 'thresholdGroups' is null.");
		// Begin and end are converted separately, and the Period is built from the two converted
		// times.
		long periodBegin = CastorUtils.getRelativeTimeFromCastor(castor.getPeriodBegin());
		long periodEnd = CastorUtils.getRelativeTimeFromCastor(castor.getPeriodEnd());
		Period period = new Period(periodBegin, periodEnd);
		// Pairs are checked here, before the threshold lookup, so a bad pair is reported even when
		// the threshold is also missing.
		HashMap<String, Set<String>> matchingPars = getMatchingParameterIds(castor.getParameterPairs(), parameters);
		HashSet<String> uniqueForecastPars = createUniqueForecastParameterSet(castor.getParameterPairs());
		ForecastAvailableThreshold forAvailableThreshold = thresholdGroups.getForecastAvailableThreshold();
		// A missing threshold fails validation, quoting the configured threshold id.
		if(forAvailableThreshold==null)
			throw new ValidationException("Unknown (case sensitive) forecastAvailable threshold id '"
					+ castor.getForecastAvailableThresholdId()
					+ "' in ThresholdValueSets.xml");
				
		return new ForecastAvailableThresholdValue(castor.getForecastAvailableThresholdId(),
				castor.getDescription(), period, forAvailableThreshold, uniqueForecastPars,  matchingPars);
	}


   /**
    * Only id is checked; the set and map are stored as given, not copied, so later changes by the
    * caller show through the getters.
    */
   public ForecastAvailableThresholdValue(String id, String description, Period period, 
		   ForecastAvailableThreshold forecastAvailableThreshold, HashSet<String> forecastParameters, 
		   HashMap<String, Set<String>> matchingObservedForecastParameters) {
		if(id==null)
			throw new IllegalArgumentException("id");
		this.description = description;
		this.forecastAvailableThreshold = forecastAvailableThreshold;
		this.forecastParameters = forecastParameters;
		this.id = id;
		this.matchingObservedForecastParameters = matchingObservedForecastParameters;
		this.period = period;
		
    }
	
	public String getForecastAvailableThresholdId() {
		return id;
	}

	public ForecastAvailableThreshold getForecastAvailableThresholdThreshold() {
		return forecastAvailableThreshold;
	}

	public long getPeriodBegin() {
		return period.getStartTime();
	}

	public long getPeriodEnd() {
		return period.getEndTime();
	}

	/**
	 * An unknown observed id gives a fresh empty set; a known one returns the stored set itself,
	 * so changing it changes this value.
	 */
	public Set<String> getMatchingForecastParameterIds(String obsParameterId) {
		Set<String> forPars = matchingObservedForecastParameters.get(obsParameterId);
		if (forPars == null) {
			return new HashSet<String>();
		}
		return forPars;
	}
	
	public Set<String> getForecastParameterIds() {
		return forecastParameters;
	}

	/**
	 * Runs after getMatchingParameterIds has checked every pair, so it only collects the distinct
	 * forecast ids.
	 */
	private static HashSet<String> createUniqueForecastParameterSet(ParameterPairComplexType[] castor) {
		HashSet<String> set = new HashSet<String>();
		for (ParameterPairComplexType castorPar : castor) {
			set.add(castorPar.getParameterIdFor());
		}
		return set;
	}

	/**
	 * Groups forecast ids by observed id and fails on the first pair whose observed or forecast id
	 * is unknown or whose two ids are equal. Example: pairs (A,B), (A,C) and (D,B) give A to {B,C}
	 * and D to {B}, while a pair (A,A) fails.
	 */
	private static HashMap<String, Set<String>> getMatchingParameterIds(ParameterPairComplexType[] castor, Parameters parameters) 
		throws ValidationException {
		HashMap<String, Set<String>> map = new HashMap<String, Set<String>>();
		
		for (ParameterPairComplexType castorPar : castor) {
			String parIdObs = castorPar.getParameterIdObs();
			String parIdFor = castorPar.getParameterIdFor();
			Parameter parObs = parameters.get(parIdObs);
			Parameter parFor = parameters.get(parIdFor);
			if (parObs == null) {
				throw new ValidationException("ForecastAvailableThresholdValue: Wrong observed parameter Id in parameterPairs: " + parIdObs);
			}
			if (parFor == null) {
				throw new ValidationException("ForecastAvailableThresholdValue: Wrong forecast parameter Id in parameterPairs: " + parIdFor);
			}
			if (parIdObs.equals(parIdFor)) {
				throw new ValidationException("ForecastAvailableThresholdValue: parameters in the pair are equal: " + parIdObs + " - " + parIdFor);
			}
			Set<String> set = map.get(parIdObs);
			if (set == null) {
				set = new HashSet<String>();
				map.put(parIdObs, set);
			}
			set.add(parIdFor);
		}
		return map;
	}


	
	public String getDescription() {
		return description;
	}
}
