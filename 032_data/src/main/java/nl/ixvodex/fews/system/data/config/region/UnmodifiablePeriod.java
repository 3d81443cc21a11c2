/*
 * Pairs a time series filter with a relative period and turns the pair into an absolute read-only
 * period for a given time series at a given time. Instances come either from createFromCastor,
 * which reads both parts from configuration, or from the private NONE sentinel, whose period is
 * RelativePeriod.NEVER and whose filter is TimeSeriesFilter.NONE. Equality and hashing combine
 * both parts.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ReadOnlyPeriodComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

@Immutable
public final class UnmodifiablePeriod implements None, FastEquals<UnmodifiablePeriod> {
    public static final Clasz<UnmodifiablePeriod> clasz = Clasz.get(UnmodifiablePeriod.class);

    /**
     * The sentinel isNone recognises by reference comparison, so only this one instance reports
     * none.
     */
    private static final UnmodifiablePeriod NONE = new UnmodifiablePeriod();

    private final TimeSeriesFilter timeSeriesFilter;
    private final RelativePeriod relativePeriod;

    @NoneConstructor(ReferencesOtherNones.YES)
    private UnmodifiablePeriod() {
        relativePeriod = RelativePeriod.NEVER;
        timeSeriesFilter = TimeSeriesFilter.NONE;
    }

    private UnmodifiablePeriod(final TimeSeriesFilter timeSeriesFilter, final RelativePeriod relativePeriod) {
        Arguments.require.notNull(timeSeriesFilter).notNull(relativePeriod);
        this.timeSeriesFilter = timeSeriesFilter;
        this.relativePeriod = relativePeriod;
    }

    /**
     * Builds the filter from the configured filter group and the relative period with
     * Long.MIN_VALUE as its first argument and the configured relative time as its second; any
     * exception from either parse reaches the caller.
     */
    public static UnmodifiablePeriod createFromCastor(final ReadOnlyPeriodComplexType period, final RegionConfig regionConfig, final TimeZone displayTimeZone, final ConfigFile configFile) throws Exception {
        Arguments.require.notNull(period);
        final TimeSeriesFilter timeSeriesFilter = TimeSeriesFilter.createFromCastor(period.getTimeSeries().getTimeSeriesFilterGroup(), regionConfig, displayTimeZone, configFile);
        final RelativePeriod relativePeriod = RelativePeriod.create(Long.MIN_VALUE, CastorUtils.createRelativeTimeFromCastor(period.getRelativeTime(), configFile));
        return new UnmodifiablePeriod(timeSeriesFilter, relativePeriod);
    }

    public RelativePeriod getRelativePeriod() {
        return relativePeriod;
    }

    public TimeSeriesFilter getTimeSeriesFilter() {
        return timeSeriesFilter;
    }

    /**
     * Identity first, then both parts through their own fastEquals.
     */
    public boolean fastEquals(final @Nullable UnmodifiablePeriod period) {
        return this == period || period != null
                && relativePeriod.fastEquals(period.relativePeriod)
                && timeSeriesFilter.fastEquals(period.timeSeriesFilter);
    }

    public boolean equals(final @Nullable Object object) {
        return object instanceof UnmodifiablePeriod && fastEquals((UnmodifiablePeriod) object);
    }

    public int hashCode() {
        return relativePeriod.hashCode() + 31 * timeSeriesFilter.hashCode();
    }

    /**
     * Gives Period.NEVER when the filter does not match the series header, otherwise the relative
     * period anchored at nowTaf.
     */
    public Period getReadOnlyPeriod(final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, final long nowTaf) {
        return timeSeriesFilter.appliesTo(timeSeriesArray.getHeader())
                // If filter applies, create period using this filter
                ? relativePeriod.toPeriod(nowTaf)
                // But return empty period in case filter does not apply
                : Period.NEVER;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
