/*
 * Describes a read-only window for time series: a filter picks the series it covers, and a
 * relative period, resolved against the current time, gives the window. Instances come from the
 * config through createFromCastor or the public constructor. The NONE instance, with a
 * never-period and no filter, stands for no configured window. Callers ask getReadOnlyPeriod for
 * each series.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.TimeZone;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ReadOnlyPeriodComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public class ReadOnlyPeriod implements None {
    public static final Clasz<ReadOnlyPeriod> clasz = Clasz.get(ReadOnlyPeriod.class);

    /**
     * Shared empty instance. isNone recognises it by identity, so an instance built through the
     * public constructor never counts as none, even with the same field values.
     */
    static final ReadOnlyPeriod NONE = new ReadOnlyPeriod();
    private static final Logger log = LogManager.getLogger();

    private final RelativePeriod relativePeriod;
    private final TimeSeriesFilter timeSeriesFilter;

    private ReadOnlyPeriod() {
        relativePeriod = RelativePeriod.NEVER;
        timeSeriesFilter = TimeSeriesFilter.NONE;
    }

    public ReadOnlyPeriod(TimeSeriesFilter timeSeriesFilter, RelativePeriod relativePeriod) {
        // Both parts are required, so a missing filter or period is rejected here at construction
        // time.
        Arguments.require.notNull(timeSeriesFilter).notNull(relativePeriod);
        this.timeSeriesFilter = timeSeriesFilter;
        this.relativePeriod = relativePeriod;
    }

    public RelativePeriod getRelativePeriod() {
        return relativePeriod;
    }

    public TimeSeriesFilter getTimeSeriesFilter() {
        return timeSeriesFilter;
    }

    public static ReadOnlyPeriod createFromCastor(ReadOnlyPeriodComplexType readOnlyPeriod, RegionConfig regionConfig, TimeZone timeZone, ConfigFile file) throws Exception {
        Arguments.require.notNull(readOnlyPeriod);
        TimeSeriesFilter timeSeriesFilter = TimeSeriesFilter.createFromCastor(
                readOnlyPeriod.getTimeSeries().getTimeSeriesFilterGroup(),
                regionConfig, timeZone, file);
        // The start is fixed at Long.MIN_VALUE, so only the end comes from the configured relative
        // time.
        RelativePeriod relativePeriod = RelativePeriod.create(
                Long.MIN_VALUE,
                CastorUtils.createRelativeTimeFromCastor(readOnlyPeriod.getRelativeTime(), file));
        return new ReadOnlyPeriod(timeSeriesFilter, relativePeriod);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReadOnlyPeriod)) return false;

        ReadOnlyPeriod that = (ReadOnlyPeriod) o;
        // Both fields are compared with fastEquals, and hashCode below mixes the same two fields.
        return this.relativePeriod.fastEquals(that.relativePeriod) && this.timeSeriesFilter.fastEquals(that.timeSeriesFilter);
    }

    @Override
    public int hashCode() {
        return relativePeriod.hashCode() + 31 * timeSeriesFilter.hashCode();
    }

    public Period getReadOnlyPeriod(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, long currentTime) {
        // The filter tests only the header. Unmatched series get Period.NEVER, and the relative
        // period is resolved afresh on each call against currentTime.
        if (timeSeriesFilter.appliesTo(timeSeriesArray.getHeader())) {
            return relativePeriod.toPeriod(currentTime);
        }
        return Period.NEVER;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
