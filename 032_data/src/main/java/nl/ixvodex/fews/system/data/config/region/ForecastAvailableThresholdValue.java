/*
 * Holds one configured forecast-available threshold value: the referenced threshold id, a period,
 * and pairs that link observed parameter ids to forecast parameter ids. createFromCastor converts
 * the period bounds, checks every pair against the region parameters, and builds two views of the
 * pairs: a map from each observed id to its forecast ids, and the set of all forecast ids. Both
 * views are built once at load time and are only read afterwards through the getters.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ForecastAvailableValueComplexType;
import nl.ixvodex.fews.castor.ParameterPairComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class ForecastAvailableThresholdValue implements MemorySizeProvider {

    public static final Clasz<ForecastAvailableThresholdValue> clasz = Clasz.get(ForecastAvailableThresholdValue.class);

    private final String id;
    private final Period period;
    /**
     * Keyed by observed parameter id; each value holds every forecast id paired with that observed
     * id.
     */
    private final HashMap<String, Set<String>> matchingObservedForecastParameters;
    private final HashSet<String> forecastParameters;

    /**
     * Any invalid pair or a missing forecastAvailable threshold aborts loading with an error from
     * the config file. Pair errors are raised first because the pairs are checked before the
     * threshold groups.
     */
    public static ForecastAvailableThresholdValue createFromCastor(final ForecastAvailableValueComplexType type,
                                                                   final ThresholdGroups groups,
                                                                   final RegionParameters parameters,
                                                                   final ConfigFile file) throws Exception {

        Arguments.require.notNull(type).notNull(groups);

        final long periodBeginTime = CastorUtils.getRelativeTimeFromCastor(type.getPeriodBegin(), file);
        final long periodEndTime = CastorUtils.getRelativeTimeFromCastor(type.getPeriodEnd(), file);

        final HashMap<String, Set<String>> matchingParameterIds = getMatchingParameterIds(type.getParameterPairs(), parameters, file);
        final HashSet<String> forecastParametersSet = createUniqueForecastParameterSet(type.getParameterPairs());

        // Fails loading when the threshold groups hold no forecastAvailable threshold; the
        // configured id appears only in the error text.
        if (groups.getForecastAvailableThreshold() == null)
            throw file.error("Unknown (case sensitive) forecastAvailable threshold id " +
                    "'%s' in ThresholdValueSets.xml", type.getForecastAvailableThresholdId());

        final Period period = new Period(periodBeginTime, periodEndTime);

        return new ForecastAvailableThresholdValue(type.getForecastAvailableThresholdId(), period,
                forecastParametersSet, matchingParameterIds);
    }

    private ForecastAvailableThresholdValue(final String id, final Period period,
                                            final HashSet<String> forecastParameterIds,
                                            final HashMap<String, Set<String>> matchingParameterIds) {
        Arguments.require.notNull(id);
        forecastParameters = ObjectUtils.unsafe(forecastParameterIds);
        this.id = id;
        matchingObservedForecastParameters = ObjectUtils.unsafe(matchingParameterIds);
        this.period = period;
    }

    public String getForecastAvailableThresholdId() {
        return id;
    }

    public long getPeriodBegin() {
        return period.getStartTime();
    }

    public long getPeriodEnd() {
        return period.getEndTime();
    }

    /**
     * Returns the stored set for an observed id that has pairs, or a fresh empty set otherwise, so
     * callers never get null; for example, an unpaired id yields an empty set.
     */
    public Set<String> getMatchingForecastParameterIds(final String parameterIdObs) {
        final Set<String> parameterIdsFor = matchingObservedForecastParameters.get(parameterIdObs);
        if(parameterIdsFor == null) {
            return new HashSet<String>();
        }
        return parameterIdsFor;
    }

    public Set<String> getForecastParameterIds() {

        return forecastParameters;
    }

    /**
     * Duplicate forecast ids across pairs collapse into one entry; for example, pairs (A,X),
     * (B,X), (B,Y) give {X, Y}.
     */
    private static HashSet<String> createUniqueForecastParameterSet(final ParameterPairComplexType[] parameterPairs) {
        final HashSet<String> forecastParameterIds = new HashSet<String>();
        for(final ParameterPairComplexType parameterPair : parameterPairs)
            forecastParameterIds.add(parameterPair.getParameterIdFor());
        return forecastParameterIds;
    }

    /**
     * Checks each pair in order and fails on the first bad one: an unknown observed id, then an
     * unknown forecast id, then identical ids. Pairs that share an observed id are merged; for
     * example, (A,X), (A,Y), (B,X) give {A: {X, Y}, B: {X}}.
     */
    private static HashMap<String, Set<String>> getMatchingParameterIds(final ParameterPairComplexType[] parameterPairs,
                                                                        final RegionParameters parameters,
                                                                        final ConfigFile file) throws Exception {
        final HashMap<String, Set<String>> matchingParameterIds = new HashMap<String, Set<String>>();

        for(final ParameterPairComplexType parameterPair : parameterPairs) {
            final String observedParameterId = parameterPair.getParameterIdObs();
            final String forecastParameterId = parameterPair.getParameterIdFor();
            final Parameter observedParameter = parameters.get(observedParameterId);
            final Parameter forecastParameter = parameters.get(forecastParameterId);
            if(observedParameter == null)
                throw file.error("ForecastAvailableThresholdValue: Wrong observed parameter Id in parameterPairs: %s",
                        observedParameterId);
            if(forecastParameter == null)
                throw file.error("ForecastAvailableThresholdValue: Wrong forecast parameter Id in parameterPairs: %s",
                        forecastParameterId);
            if(TextUtils.equals(observedParameterId, forecastParameterId))
                throw file.error("ForecastAvailableThresholdValue: parameters in the pair are equal: %s - %s", observedParameterId, forecastParameterId);

            // computeIfAbsent creates the set on the first pair for this observed id and reuses it
            // afterwards, so duplicate pairs add nothing.
            Set<String> forecastParameters = matchingParameterIds.computeIfAbsent(observedParameterId, key -> new HashSet<>());
            forecastParameters.add(forecastParameterId);
        }
        return matchingParameterIds;
    }

    /**
     * Counts only this object's shallow size, or 0 when it was already counted, so the period, map
     * and set are not included.
     */
    @Override
    public long getMemorySize() {
        return MemorySizeUtils.isAlreadyCounted(this) ? 0L : clasz.getShallowMemorySize();
    }
}
