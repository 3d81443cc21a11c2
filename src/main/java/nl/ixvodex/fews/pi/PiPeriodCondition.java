/*
 * Holds a time condition that is either an absolute Period or a yearly recurring Season, together
 * with the time zone it was defined in. createFromCastor reads the Castor binding, picks the
 * variant from whichever choice is filled in, and getCastorObject writes it back. The constructors
 * set only PERIOD or SEASON, and keep exactly one of period and season non-null. contains,
 * getEndTimePeriod and isOverlap pick their logic by which of those two is set.
 */
package nl.ixvodex.fews.pi;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.PeriodConditionComplexType;
import nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoiceSequence2;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TimeZoneUtils;

public final class PiPeriodCondition {

    // -------------------------------------------------------------------------
    // Static Fields
    // -------------------------------------------------------------------------

    public enum Type { PERIOD, SEASON, MONTH_DAY, MONTH, DAY }

    /**
     * Shared instance from the no-argument constructor: Period.ANY_TIME in GMT. All fields are
     * final, so one instance can serve every caller.
     */
    public static final PiPeriodCondition ANY_PERIOD = new PiPeriodCondition();

    // -------------------------------------------------------------------------
    // Static Factory Methods
    // -------------------------------------------------------------------------

    @SuppressWarnings({"deprecation"})
    public static PiPeriodCondition createFromCastor(PeriodConditionComplexType periodConditionCastor) throws IOException {
        if (periodConditionCastor == null)
            throw new IllegalArgumentException("castor == null");
        // The zone is used both to read the Castor date-times below and to be stored, so the same
        // zone is used again when the object is written back by getCastorObject.
        TimeZone timeZone;
        // The Castor type carries the zone as a numeric value that createTimeZoneFromDouble turns
        // into a TimeZone. When no zone is given, GMT is used.
        if (periodConditionCastor.hasTimeZone())
            timeZone = TimeZoneUtils.createTimeZoneFromDouble(periodConditionCastor.getTimeZone());
        else
           timeZone = TimeZoneUtils.GMT;

        PeriodConditionComplexTypeChoice choice = periodConditionCastor.getPeriodConditionComplexTypeChoice();
        // The choices are tested in order: start/end pair, validAfterDate, validBeforeDate, then
        // start/end month-day pair. The first non-null one decides the result, and if none is set
        // the method ends in the IOException below.
        if (choice.getPeriodConditionComplexTypeChoiceSequence() != null) {
            DateTimeComplexType periodStartCastor = choice.getPeriodConditionComplexTypeChoiceSequence().getStartDate();
            DateTimeComplexType periodEndCastor = choice.getPeriodConditionComplexTypeChoiceSequence().getEndDate();
            long startTime = PiCastorUtils.getDateTime(periodStartCastor, timeZone);
            long endTime = PiCastorUtils.getDateTime(periodEndCastor, timeZone);
            return new PiPeriodCondition(new Period(startTime, endTime), timeZone);
        } else if (choice.getValidAfterDate() != null) {
            DateTimeComplexType periodAfterPeriodStartCastor = choice.getValidAfterDate();
            long startTime = PiCastorUtils.getDateTime(periodAfterPeriodStartCastor, timeZone);
            // An open end is stored as Long.MAX_VALUE. getCastorObject looks for this sentinel to
            // write the condition back as validAfterDate.
            return new PiPeriodCondition(new Period(startTime, Long.MAX_VALUE), timeZone);
        } else if (choice.getValidBeforeDate() != null) {
            DateTimeComplexType periodBEforePeriodEndCastor = choice.getValidBeforeDate();
            long endTime = PiCastorUtils.getDateTime(periodBEforePeriodEndCastor, timeZone);
            // An open start is stored as Long.MIN_VALUE, which getCastorObject turns back into
            // validBeforeDate.
            return new PiPeriodCondition(new Period(Long.MIN_VALUE, endTime), timeZone);
        } else if (choice.getPeriodConditionComplexTypeChoiceSequence2() != null) {
            PeriodConditionComplexTypeChoiceSequence2 seasonPeriodConditionCastor = choice.getPeriodConditionComplexTypeChoiceSequence2();
            short daySeasonStart = seasonPeriodConditionCastor.getStartMonthDay().getDay();
            short monthSeasonStart = seasonPeriodConditionCastor.getStartMonthDay().getMonth();
            short daySeasonEnd = seasonPeriodConditionCastor.getEndMonthDay().getDay();
            short monthSeasonEnd = seasonPeriodConditionCastor.getEndMonthDay().getMonth();

            // Only the day and month of each bound are kept, so the resulting Season repeats every
            // year in the given zone.
            return new PiPeriodCondition(Season.getInstance("id", timeZone, monthSeasonStart, daySeasonStart, monthSeasonEnd, daySeasonEnd), timeZone);
        }
        throw new IOException("Cannot create PiPeriodCondition from  PeriodConditionComplexType, period type is unknown ! " +
                " The supported types are: " +
                " startDate-endDate, validBeforeDate, validAfterDate, startMonthDay-endMonthDay");
    }

     // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    private final TimeZone timeZone;
    /**
     * The type always matches which of period or season is non-null. The getters and queries rely
     * on that pairing.
     */
    private final Type type;           // PERIOD or SEASON
    private final Period period;       // type = PERIOD
    private final Season season;       // type = SEASON

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    public PiPeriodCondition() {
        this.period = Period.ANY_TIME;
        this.season = null;
        this.type = Type.PERIOD;
        this.timeZone = TimeZoneUtils.GMT;
    }

    /**
     * Unlike the two-argument constructors, this one does not reject a null period and always uses
     * GMT.
     */
    public PiPeriodCondition(final Period period) {
        this.period = period;
        this.season = null;
        this.type = Type.PERIOD;
        this.timeZone = TimeZoneUtils.GMT;
    }

    public PiPeriodCondition(final Period period, final TimeZone timeZone) {
        if (period == null)
            throw new IllegalArgumentException("period == null");
        if (timeZone == null)
            throw new IllegalArgumentException("timeZone == null");
        this.period = period;
        this.season = null;
        this.type = Type.PERIOD;
        this.timeZone = timeZone;
    }

    public PiPeriodCondition(final Season season, final TimeZone timeZone) {
        if (season == null)
            throw new IllegalArgumentException("season == null");
        if (timeZone == null)
            throw new IllegalArgumentException("timeZone == null");
        this.period = null;
        this.season = season;
        this.type = Type.SEASON;
        this.timeZone = timeZone;
    }

    // -------------------------------------------------------------------------
    // Properties
    // -------------------------------------------------------------------------

    public Type getType() {
        return type;
    }

    /**
     * Calling this on a SEASON instance throws, because period is null there. Check isPeriod or
     * getType first.
     */
    public Period getPeriod() {
        if (period == null)
            throw new IllegalStateException("This PiPeriodCondition is not of Type.PERIOD !");
        return period;
    }

    public Season getSeason() {
        if (season == null)
            throw new IllegalStateException("This PiPeriodCondition is not of Type.SEASON !");
        return season;
    }

    /**
     * For a PERIOD the argument is ignored and the fixed end time is returned. For a SEASON,
     * season.getYear(time) selects the year, and the season's end in that year is returned.
     */
    public long getEndTimePeriod(long time) {
        return period != null ? period.getEndTime() : season.getEndTime(season.getYear(time));
    }

    // -------------------------------------------------------------------------
    // Queries
    // -------------------------------------------------------------------------

    public boolean isPeriod() {
        return type == Type.PERIOD;
    }

    public boolean isSeason() {
        return type == Type.SEASON;
    }

    /**
     * Dispatches on the non-null field, so a SEASON is tested with its own rule for the given
     * time, not with a fixed range.
     */
    public boolean contains(final long time) {
        return period != null ? period.contains(time) : season.contains(time);
    }

    public final boolean isOverlap(final PiPeriodCondition periodCondition) {
        if (periodCondition == null)
            throw new IllegalArgumentException("periodCondition == null");
        if (this.type == Type.PERIOD && periodCondition.type == Type.PERIOD)
            return getPeriod().isOverlap(periodCondition.getPeriod());
        // Only the start and end dates the two seasons give for the year 2007 are wrapped in
        // Periods and compared, so the result rests on the Period overlap of those dates.
        if (this.type == Type.SEASON && periodCondition.type == Type.SEASON) {
            // both seasons are compared within the same reference year
            Date periodcond1Start = season.getStartDate(2007);
            Date periodcond1End = season.getEndDate(2007);
            Date periodcond2Start = periodCondition.getSeason().getStartDate(2007);
            Date periodcond2end = periodCondition.getSeason().getEndDate(2007);
            return (new Period(periodcond1Start, periodcond1End).isOverlap(new Period(periodcond2Start, periodcond2end)));
        }
        // In both mixed cases the season is passed first, so hasOverlap needs just one argument
        // order.
        if (this.type == Type.SEASON && periodCondition.type == Type.PERIOD) {
            return hasOverlap(this.season, periodCondition.getPeriod());
        }
        if (this.type == Type.PERIOD && periodCondition.type == Type.SEASON) {
            return  hasOverlap(periodCondition.getSeason(), this.period);
        }

        // Reached only for type pairs other than the four handled above. Those report no overlap.
        return false;
    }

    // -------------------------------------------------------------------------
    // Castor
    // -------------------------------------------------------------------------

    public PeriodConditionComplexType getCastorObject() {
        PeriodConditionComplexType castor;
        if (this.type == Type.PERIOD) {
            // The sentinel checks run in order: a Long.MIN_VALUE start is tested first. A period
            // that has both a Long.MIN_VALUE start and a Long.MAX_VALUE end is therefore written
            // as validBeforeDate. Any other period is written with both bounds as a start/end
            // pair.
            if (this.period.getStartTime() == Long.MIN_VALUE)
                castor = PiCastorUtils.createValidBeforePeriodConditionComplexType(this.period.getEndTime(), this.timeZone);
            else if (this.period.getEndTime() == Long.MAX_VALUE)
                castor = PiCastorUtils.createValidAfterPeriodConditionComplexType(this.period.getStartTime(), this.timeZone);
            else
                castor = PiCastorUtils.createPeriodConditionComplexType(this.period.getStartTime(), this.period.getEndTime(), this.timeZone);
        } else if (this.type == Type.SEASON) {
            // The season is written back from its start and end month and day of month, with the
            // stored zone. This is the inverse of the month-day branch in createFromCastor.
            castor = PiCastorUtils.createSeasonalPeriodConditionComplexType(this.timeZone, season.getStartMonth(), season.getStartDayOfMonth(), season.getEndMonth(), season.getEndDayOfMonth());
        } else
            throw new UnsupportedOperationException("Period type " + this.type + " not supported yet !");

        return castor;
    }

    // -------------------------------------------------------------------------
    // Private Methods
    // -------------------------------------------------------------------------

    private static boolean hasOverlap(Season season, Period period)
    {
        // An overlap is reported when getCrossingPeriods returns a non-null array with at least
        // one element. A null result counts as no overlap. The call is made twice, once for the
        // null check and once for the length.
        return (season.getCrossingPeriods(period)!= null && season.getCrossingPeriods(period).length > 0);

    }
}
