/*
 * Wraps a transformation's validity window, either a fixed period of absolute times or a yearly
 * season, together with the time zone used to build it. The configuration constructor turns a
 * period condition into a period, an open-ended period or a season. The query methods test
 * membership, compute end times and run periods, and compare two conditions for overlap or for one
 * starting where another ends. When both a period and a season are set, the period takes
 * precedence in contains, getEndTimePeriod, getRunPeriods and toString.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.PeriodConditionComplexType;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;

/**
 *
 * This class stores period or season. Both period and season are defined by time zone.
 */

public class TransformationPeriodCondition {
	private Period period = null;
	private Season season = null;
	/**
	 * Defaults to GMT in the Period and Season constructors; the configuration constructor
	 * requires it explicitly.
	 */
	private TimeZone timeZone = null;

	public boolean isSeason(){
		if (season != null){
			return true;
		}
		return false;
	}

	public boolean isPeriod(){
		if (period != null){
			return true;
		}
		return false;
	}

	public Period getPeriod() {
		return period;
	}

	public void setPeriod(Period period) {
		this.period = period;
	}

	public Season getSeason() {
		return season;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	/**
	 * Create a period
	 */
	public TransformationPeriodCondition(Period period) {
		if (period == null){
			throw new IllegalArgumentException("TransformationPeriodCondition: period is null.");
		}
		this.period=period;
		this.timeZone=DateUtils.GMT;
	}

	/**
	 * Create a season
	 */
	public TransformationPeriodCondition(Season season){
		if (season == null){
			throw new IllegalArgumentException("TransformationPeriodCondition: season is null.");
		}
		this.season=season;
		this.timeZone=DateUtils.GMT;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * The checks below run in sequence, so a later period form replaces an earlier one:
	 * validBefore overrides validAfter, which overrides a start/end pair.
	 */
	public TransformationPeriodCondition(PeriodConditionComplexType periodConditionComplexType, TimeZone timeZone){
		if (periodConditionComplexType == null){
			throw new IllegalArgumentException("TransformationPeriodCondition: periodConditionComplexType is null.");
		}
		if (timeZone == null){
			throw new IllegalArgumentException("TransformationPeriodCondition: timeZone is null.");
		}
		this.timeZone = timeZone;
		if (periodConditionComplexType.getPeriodConditionComplexTypeSequence() != null){
			final DateTimeComplexType startDateTimeComplexType = periodConditionComplexType.getPeriodConditionComplexTypeSequence().getStartDateTime();
			final DateTimeComplexType endDateTimeComplexType = periodConditionComplexType.getPeriodConditionComplexTypeSequence().getEndDateTime();
			period = new Period(CastorUtils.getDateTime(startDateTimeComplexType, timeZone),CastorUtils.getDateTime(endDateTimeComplexType, timeZone));
		}
		if (periodConditionComplexType.getValidAfterDateTime() != null){
			// Long.MAX_VALUE as end makes the period open-ended after the given time;
			// Long.MIN_VALUE below does the same before a time.
			period = new Period(CastorUtils.getDateTime(periodConditionComplexType.getValidAfterDateTime(), timeZone), Long.MAX_VALUE);
		}
		if (periodConditionComplexType.getValidBeforeDateTime() != null){
			period = new Period(Long.MIN_VALUE, CastorUtils.getDateTime(periodConditionComplexType.getValidBeforeDateTime(), timeZone));
		}
		// The season is set independently of the period, so a condition can end up with both or,
		// if nothing is configured, with neither.
		if (periodConditionComplexType.getSeason() != null){
			SeasonConditionComplexType seasonConditionComplexType = periodConditionComplexType.getSeason();
			int startDay = seasonConditionComplexType.getStartMonthDay().getDay();
			int startMonth = seasonConditionComplexType.getStartMonthDay().getMonth();
			int endDay = seasonConditionComplexType.getEndMonthDay().getDay();
			int endMonth = seasonConditionComplexType.getEndMonthDay().getMonth();
			season = new Season("id", timeZone, startMonth, startDay, endMonth, endDay);
		}
	}

	/**
	 * If the argument is a period, this condition is tested for a start at that period's end. A
	 * period cannot match a season's end. When both are seasons, the season start and end times
	 * are compared within one fixed year.
	 */
	public boolean hasAnyStartTimeOverlappingWithAnyEndTime(TransformationPeriodCondition transformationPeriodCondition){
		// is this a period or a season?
		if (transformationPeriodCondition.isPeriod()){
			return hasStartTimeAt(transformationPeriodCondition.getPeriod().getEndTime());
		}else if (isPeriod()){
			return false;
		}else {
			int year = 2008;
			if (season.getStartTime( year ) == transformationPeriodCondition.getSeason().getEndTime( year )){
				return true;
			}
			return false;
		}
	}

	private boolean hasStartTimeAt(long endTime){
		if (this.isPeriod()){
			if (period.getStartTime()==endTime){
				return true;
			}
			return false;
		}else{
			// For a season, the year is taken from the given end time, so the season start is
			// checked in that same year.
			int year = season.getYear( endTime );
			if (season.getStartTime( year ) == endTime){
				return true;
			}
			return false;
		}
	}

	public long getEndTimePeriod(long time) {
		if (period != null){
			return period.getEndTime();
		}else{
			// The year containing time selects which yearly occurrence of the season gives the
			// end.
			return season.getEndTime( season.getYear(time) );
		}
	}

	public boolean contains(long time){
		if (period != null){
			return period.contains(time);
		}else{
			return season.contains(time);
		}
	}

	/**
	 * Mixed season and period cases are delegated to hasOverlap, with the season always passed
	 * first.
	 */
	public boolean isOverLap(TransformationPeriodCondition transformationPeriod) {
		if (this.isPeriod() && transformationPeriod.isPeriod()){
			return this.getPeriod().isOverlap(transformationPeriod.getPeriod());
		}else if (this.isSeason() && transformationPeriod.isSeason()){
			// Both seasons are turned into periods within one common fixed year and compared as
			// plain periods.
			final Date startDateA = season.getStartDate(2007);
			final Date endDateA = season.getEndDate(2007);
			final Date startDateB = transformationPeriod.getSeason().getStartDate(2007);
			final Date endDateB = transformationPeriod.getSeason().getEndDate(2007);

			Period periodA = new Period(startDateA,endDateA);
			Period periodB = new Period(startDateB,endDateB);

			return periodA.isOverlap(periodB);
		}else if (this.isSeason() && transformationPeriod.isPeriod()){
			return hasOverlap(season, transformationPeriod.getPeriod());
		}else if (this.isPeriod() && transformationPeriod.isSeason()){
			return hasOverlap(transformationPeriod.getSeason(), period);
		}
		return false;
	}

	private boolean hasOverlap(Season season, Period period){
		// Overlap means the season has at least one crossing period with the given period.
		return (season.getCrossingPeriods(period) != null && season.getCrossingPeriods(period).length > 0);
	}

	public boolean hasPeriod() {
		return period != null;
	}

	public boolean hasSeason() {
		return season != null;
	}

	/**
	 * Return commons between period and input period or between season and input period
	 */
	public Period[] getRunPeriods(Period inputPeriod){
		// A period yields exactly one element, its common part with the input; a season may yield
		// several, as returned by getCommonPeriods.
		if (hasPeriod()){
			Period[] runPeriods = new Period[1];
			runPeriods[0] = getPeriod().getCommon(inputPeriod);
			return runPeriods;
		}
		return getSeason().getCommonPeriods(inputPeriod);
	}

	/**
	 * Return human readable String representation of the object.
	 */
	@Override
	public String toString(){
		if(hasPeriod()){
			return getPeriod().toString();
		}else {
			return getSeason().toString();
		}
	}
}
