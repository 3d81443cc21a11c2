/*
 * Combines extremes and markers gathered from many series into one summary that belongs to no time
 * series set, location or filter. Each of ten component infos is held as given, or as NONE when
 * null, and each value getter reads its figure from the component that owns it, so a value and its
 * time come from the same source. The combined min, max and warning getters compare the history
 * and forecast components and return the winner's value, time or info. createFor only copies, and
 * memory accounting counts this object alone.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;

/**
 * Identity fields are fixed to the NONE markers and the main ensemble member, so only the flags
 * and the component infos differ between instances.
 */
@Immutable
final class GlobalTimeSeriesInfo extends FlagsTimeSeriesInfo {
  public static final Clasz<GlobalTimeSeriesInfo> clasz = Clasz.get(GlobalTimeSeriesInfo.class);

  /**
   * Each field is the info of the series that supplied that figure; none is null after
   * construction, because both constructors store NONE in place of a missing one.
   */
  private final TimeSeriesInfo firstValueInfo;
  private final TimeSeriesInfo lastValueInfo;
  private final TimeSeriesInfo maxHistoryWarningLevelInfo;
  private final TimeSeriesInfo minHistoryValueInfo;
  private final TimeSeriesInfo maxHistoryValueInfo;
  private final TimeSeriesInfo maxForecastWarningLevelInfo;
  private final TimeSeriesInfo minForecastValueInfo;
  private final TimeSeriesInfo maxForecastValueInfo;
  private final TimeSeriesInfo lastExternalForecastInfo;
  private final TimeSeriesInfo firstTimeOfValidityTimeSeriesInfo;

  /**
   * Takes the flags and the ten source infos in field order; any null argument becomes NONE, so
   * the getters can call through without null checks.
   */
  GlobalTimeSeriesInfo(final int flags,
                       final TimeSeriesInfo firstValueInfo,
                       final TimeSeriesInfo lastValueInfo,
                       final TimeSeriesInfo maxHistoryWarningLevelInfo,
                       final TimeSeriesInfo minHistoryValueInfo,
                       final TimeSeriesInfo maxHistoryValueInfo,
                       final TimeSeriesInfo maxForecastWarningLevelInfo,
                       final TimeSeriesInfo minForecastValueInfo,
                       final TimeSeriesInfo maxForecastValueInfo,
                       final TimeSeriesInfo lastExternalForecastInfo,
                       final TimeSeriesInfo firstTimeOfValidityTimeSeriesInfo) {
    super(TimeSeriesSet.AnyLocation.NONE, Location.NONE, Location.NONE, EnsembleMember.MAIN, FilterModuleInstanceSetResult.NONE, flags);
    this.firstValueInfo = noneIfNull(firstValueInfo);
    this.lastValueInfo = noneIfNull(lastValueInfo);
    this.maxHistoryWarningLevelInfo = noneIfNull(maxHistoryWarningLevelInfo);
    this.minHistoryValueInfo = noneIfNull(minHistoryValueInfo);
    this.maxHistoryValueInfo = noneIfNull(maxHistoryValueInfo);
    this.maxForecastWarningLevelInfo = noneIfNull(maxForecastWarningLevelInfo);
    this.minForecastValueInfo = noneIfNull(minForecastValueInfo);
    this.maxForecastValueInfo = noneIfNull(maxForecastValueInfo);
    this.lastExternalForecastInfo = noneIfNull(lastExternalForecastInfo);
    this.firstTimeOfValidityTimeSeriesInfo = noneIfNull(firstTimeOfValidityTimeSeriesInfo);
  }

  private static TimeSeriesInfo noneIfNull(@Nullable final TimeSeriesInfo timeSeriesInfo) {
    return timeSeriesInfo != null ? timeSeriesInfo : NONE;
  }

  /**
   * Builds a summary from flags only: every component is NONE, so each value getter returns
   * whatever NONE reports for that figure.
   */
  GlobalTimeSeriesInfo(final int flags) {
    super(TimeSeriesSet.AnyLocation.NONE, Location.NONE, Location.NONE, EnsembleMember.MAIN, FilterModuleInstanceSetResult.NONE, flags);
    this.firstValueInfo = NONE;
    this.lastValueInfo = NONE;
    this.maxHistoryWarningLevelInfo = NONE;
    this.minHistoryValueInfo = NONE;
    this.maxHistoryValueInfo = NONE;
    this.maxForecastWarningLevelInfo = NONE;
    this.minForecastValueInfo = NONE;
    this.maxForecastValueInfo = NONE;
    this.lastExternalForecastInfo = NONE;
    this.firstTimeOfValidityTimeSeriesInfo = NONE;
  }

  /**
   * Each value and time getter reads from a single component, so the pair describes the same
   * source series; for example getFirstValueTime never comes from lastValueInfo.
   */
  @Override
  public float getFirstValue() {
    return firstValueInfo.getFirstValue();
  }

  @Override
  public long getFirstValueTime() {
    return firstValueInfo.getFirstValueTime();
  }

  @Override
  public float getLastValue() {
    return lastValueInfo.getLastValue();
  }

  @Override
  public long getLastValueTime() {
    return lastValueInfo.getLastValueTime();
  }

  @Override
  public TimeSeriesInfo getLastExternalForecastInfo() {
    return lastExternalForecastInfo;
  }

  @Override
  public TimeSeriesInfo getMaxHistoryWarningLevelInfo() {
    return maxHistoryWarningLevelInfo;
  }

  @Override
  public TimeSeriesInfo getMinHistoryValueInfo() {
    return minHistoryValueInfo;
  }

  @Override
  public TimeSeriesInfo getMaxHistoryValueInfo() {
    return maxHistoryValueInfo;
  }

  @Override
  public TimeSeriesInfo getMaxForecastWarningLevelInfo() {
    return maxForecastWarningLevelInfo;
  }

  @Override
  public TimeSeriesInfo getMinForecastValueInfo() {
    return minForecastValueInfo;
  }

  @Override
  public TimeSeriesInfo getMaxForecastValueInfo() {
    return maxForecastValueInfo;
  }

  @Override
  public TimeSeriesInfo getFirstValueInfo() {
    return firstValueInfo;
  }

  @Override
  public TimeSeriesInfo getLastValueInfo() {
    return lastValueInfo;
  }

  @Override
  public ThresholdWarningLevel getMaxHistoryWarningLevel() {
    return maxHistoryWarningLevelInfo.getMaxHistoryWarningLevel();
  }

  @Override
  public float getMinHistoryValue() {
    return minHistoryValueInfo.getMinHistoryValue();
  }

  @Override
  public float getMaxHistoryValue() {
    return maxHistoryValueInfo.getMaxHistoryValue();
  }

  @Override
  public long getMinHistoryValueTime() {
    return minHistoryValueInfo.getMinHistoryValueTime();
  }

  @Override
  public long getMaxHistoryValueTime() {
    return maxHistoryValueInfo.getMaxHistoryValueTime();
  }

  @Override
  public ThresholdWarningLevel getMaxForecastWarningLevel() {
    return maxForecastWarningLevelInfo.getMaxForecastWarningLevel();
  }

  @Override
  public float getMinForecastValue() {
    return minForecastValueInfo.getMinForecastValue();
  }

  @Override
  public float getMaxForecastValue() {
    return maxForecastValueInfo.getMaxForecastValue();
  }

  @Override
  public long getMinForecastValueTime() {
    return minForecastValueInfo.getMinForecastValueTime();
  }

  @Override
  public long getMaxForecastValueTime() {
    return maxForecastValueInfo.getMaxForecastValueTime();
  }

  @Override
  public long getLastExternalForecastTime() {
    return lastExternalForecastInfo.getLastExternalForecastTime();
  }

  /**
   * Picks the history level only when its severity is strictly higher; on equal severity the
   * forecast level wins, e.g. history severity 2 against forecast severity 2 returns the forecast
   * level.
   */
  @Override
  public ThresholdWarningLevel getMaxWarningLevel() {
    return getMaxHistoryWarningLevel().getSeverity() > getMaxForecastWarningLevel().getSeverity()
      ? getMaxHistoryWarningLevel()
      : getMaxForecastWarningLevel();
  }

  /**
   * Uses the same strict comparison as getMaxWarningLevel, so the info returned matches the level
   * that method returns.
   */
  @Override
  public TimeSeriesInfo getMaxWarningLevelInfo() {
    return getMaxHistoryWarningLevel().getSeverity() > getMaxForecastWarningLevel().getSeverity()
      ? maxHistoryWarningLevelInfo
      : maxForecastWarningLevelInfo;
  }

  /**
   * With no forecast minimum the history minimum is used directly; otherwise history wins only if
   * strictly lower, so a tie (1.5 vs 1.5) or a NaN on either side yields the forecast minimum.
   */
  @Override
  public float getMinValue() {
    if (minForecastValueInfo == NONE) return getMinHistoryValue();
    return getMinHistoryValue() < getMinForecastValue() ? getMinHistoryValue() : getMinForecastValue();
  }

  /**
   * Repeats the test of getMinValue so the time belongs to the component whose value was chosen.
   */
  @Override
  public long getMinValueTime() {
    if (minForecastValueInfo == NONE) return getMinHistoryValueTime();
    return getMinHistoryValue() < getMinForecastValue() ? getMinHistoryValueTime() : getMinForecastValueTime();
  }

  /**
   * Same test again, returning the info of the chosen component.
   */
  @Override
  public TimeSeriesInfo getMinValueInfo() {
    if (minForecastValueInfo == NONE) return minHistoryValueInfo;
    return getMinHistoryValue() < getMinForecastValue() ? minHistoryValueInfo : minForecastValueInfo;
  }

  /**
   * Mirror of getMinValue with a strict greater-than: history 4.0 against forecast 3.0 returns
   * 4.0, while 4.0 against 4.0 returns the forecast value.
   */
  @Override
  public float getMaxValue() {
    if (maxForecastValueInfo == NONE) return getMaxHistoryValue();
    return getMaxHistoryValue() > getMaxForecastValue() ? getMaxHistoryValue() : getMaxForecastValue();
  }

  /**
   * Time follows the same test as getMaxValue, keeping value and time from one component.
   */
  @Override
  public long getMaxValueTime() {
    if (maxForecastValueInfo == NONE) return getMaxHistoryValueTime();
    return getMaxHistoryValue() > getMaxForecastValue() ? getMaxHistoryValueTime() : getMaxForecastValueTime();
  }

  /**
   * Info follows the same test as getMaxValue as well.
   */
  @Override
  public TimeSeriesInfo getMaxValueInfo() {
    if (maxForecastValueInfo == NONE) return maxHistoryValueInfo;
    return getMaxHistoryValue() > getMaxForecastValue() ? maxHistoryValueInfo : maxForecastValueInfo;
  }

  /**
   * Time of validity is read from the component stored as the first with a time of validity.
   */
  @Override
  public long getTimeOfValidity() {
    return firstTimeOfValidityTimeSeriesInfo.getTimeOfValidity();
  }

  @Override
  public TimeSeriesInfo getFirstTimeOfValidityInfo() {
    return firstTimeOfValidityTimeSeriesInfo;
  }

  /**
   * The set, both locations and shareFlagDate are not used: the copy keeps the NONE identity and
   * shares the same flags and component infos.
   */
  @Override
  public GlobalTimeSeriesInfo createFor(final TimeSeriesSet.AnyLocation timeSeriesSet, final Location location, final Location originalLocation, final boolean shareFlagDate) {
    return new GlobalTimeSeriesInfo(getFlags(), firstValueInfo, lastValueInfo, maxHistoryWarningLevelInfo, minHistoryValueInfo, maxHistoryValueInfo, maxForecastWarningLevelInfo, minForecastValueInfo, maxForecastValueInfo, lastExternalForecastInfo, firstTimeOfValidityTimeSeriesInfo);
  }

  /**
   * Counts only this object's shallow size; component infos are not added here.
   */
  @Override
  public long getMemorySize() {
    // Returns 0 when MemorySizeUtils.isAlreadyCounted reports this object, so the object is
    // counted once.
    if (MemorySizeUtils.isAlreadyCounted(this)) {
      return 0;
    }
    return clasz.getShallowMemorySize();
  }

  // Implementation

  @Override
  boolean inside(final int startIndex,
                 final int endIndex,
                 final float minValue,
                 final float maxValue,
                 final float firstValue,
                 final float lastValue,
                 final float firstWithoutSign,
                 final long firstTime,
                 final long lastTime,
                 final long timeOfValidity,
                 final long externalForecastTime) {
    // The combined summary passes no range test: the result is false whatever indexes, values or
    // times are passed.
    return false;
  }
}
