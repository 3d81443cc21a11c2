package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYZDataset;

/**
 * Creates time series profile XY interval z (rectangular deviation bars) data source for bean.
 * <p></p>This class, a {@link org.jfree.data.xy.IntervalXYDataset} implementation is not thread safe. The user
 * has to be sure that the chart is not changed on the one hand while it's data are read on
 * the another.
 * <p/><p/>
 * The user must also be sure that the underlying {@link TimeSeriesArrays} do
 * not change. Time series array data i.e. series of coverages can not change
 * ever (in the life time of the application), i.e. all its data have to be
 * freezed. It is assumed that geometry can not be updated.
 * <p/>
 * Time Series Arays data or coverages of time series arrays though can change.
 * They can be also frozen.
 */
@SuppressWarnings({"ForLoopReplaceableByForEach", "SuspiciousNameCombination"})
public class TimeSeriesProfileXYIntervalZModel implements TimeSeriesChartBeanModel, IntervalXYDataset, XYZDataset, RangeInfo {

  /**
   * Thread-safe list of time series arrays i.e. thread-safe set of {@link TimeSeriesArray}s.
   * Add or remove operations on this ste are not supported.
   */
  private final TimeSeriesArray[] arrays;

  /**
   * Stores profile sizes for each series
   */
  private final int[] profileSizes;

  // Null when the array has no required geometry. The geometry is then read per time step from
  // each coverage in getGeometry.
  private final ProfileGeometry[] profileGeometries;

  /**
   * Stores local datums for each series
   */
  private final double[] localDatums;

  /**
   * Indicates whether all series are equidistant. If so this field holds half step interval for each
   * series else it's value is zero.
   */
  private final long[] halfEquidistantMillis;

  /**
   * List of the chart dataset change listeners.
   */
  private final List datasetChangeListeners = new ArrayList();

  private final ChartOptions chartOptions;

  /**
   * Multiplier to use to get chainages in metre
   */
  private final double chainageMultiplier;

  /**
   * Values displayed in chart are local (datum Y) or  global (absolute Y).
   */
  private boolean datumLocal = true;
  /**
   * Determines whether values flagged as not reliable are displayed in chart or not.
   */
  private boolean showUnreliables = true;

  // CONSTRUCTION -----------------------------------------------------

  /**
   * Creates time series profile XY interval z (rectangular deviation bars) model for bean.
   *
   * @param timeSeriesProfileArrays of time series profile arrays in this model
   * @param chartOptions chart options for this model
   * @throws IllegalArgumentException if <code>timeSeriesProfileArrays == null</code> or
   * when any of the argument time series arrays is not of the {@link TimeSeriesArray.Type#COVERAGE}
   */
  public TimeSeriesProfileXYIntervalZModel(TimeSeriesArrays timeSeriesProfileArrays,
      ChartOptions chartOptions) {
    if (timeSeriesProfileArrays == null) throw new IllegalArgumentException("timeSeriesProfileArrays == null");
    if (chartOptions == null) throw new IllegalArgumentException("listener == null");

    // Chainages are multiplied by this in every Y accessor and in the range bounds.
    this.chainageMultiplier = chartOptions.getChainageMultiplier();

    arrays = new TimeSeriesArray[timeSeriesProfileArrays.size()];
    localDatums = new double[timeSeriesProfileArrays.size()];
    profileSizes = new int[timeSeriesProfileArrays.size()];
    profileGeometries = new ProfileGeometry[timeSeriesProfileArrays.size()];
    halfEquidistantMillis = new long[timeSeriesProfileArrays.size()];
    // cash the underlying time series arrays for performance
    for (int i = 0, n = timeSeriesProfileArrays.size(); i < n; i++) {
      final TimeSeriesArray timeSeriesProfileArray = timeSeriesProfileArrays.get(i);
      arrays[i] = timeSeriesProfileArray;
      if (timeSeriesProfileArray.getType() != TimeSeriesArray.Type.COVERAGE) {
        throw new IllegalArgumentException(
            "timeSeriesProfileArray.getType() != TimeSeriesArray.Type.COVERAGE");
      }
      // The required geometry is preferred. Only when it is null is the first geometry definition
      // used, and only to validate the array and take the profile size.
      ProfileGeometry profileGeometry = (ProfileGeometry)timeSeriesProfileArray.getRequiredGeometry();

      if (profileGeometry == null) {
        //  fall back to the first geometry definition
        profileGeometry = (ProfileGeometry)timeSeriesProfileArray.getFirstGeometryDefinition();
      }

      if (profileGeometry == null) {
        throw new IllegalArgumentException(
            "timeSeriesProfileArray.getRequiredGeometry() == null");

          // todo: have to check whether the particular coverage geometry is of correct type(s) !
      } else if (profileGeometry.getType() != GeometryType.PROFILE) {
        throw new IllegalArgumentException(
            "timeSeriesProfileArray.getRequiredGeometry().getType() != GeometryType.PROFILE");
      }

      // Datum offset applied to Y values only when datumLocal is false.
      this.localDatums[i] = getLocalDatum(timeSeriesProfileArray);

      // initialize cached values of equidistant step
      final TimeStep timeStep = timeSeriesProfileArray.getTimeStep();
      // Zero marks a non-equidistant step. For example, an hourly step stores 1800000, half the
      // step in milliseconds.
      halfEquidistantMillis[i] = timeStep.isEquidistantMillis() ? timeStep.getStepMillis()/2 : 0;
      // Stores the required geometry even when the fallback was used above, so this entry can be
      // null and getGeometry then goes per coverage.
      profileGeometries[i] = (ProfileGeometry)timeSeriesProfileArray.getRequiredGeometry();
      // Every coverage of the array is indexed with this one size. Item = time index * profileSize
      // + position.
      profileSizes[i] = profileGeometry.size();
    }
    this.chartOptions = chartOptions;
  }

  public DomainOrder getDomainOrder() {
    return DomainOrder.NONE;
  }

  // DATASET IMPLEMENTATION -----------------------------------------------------

  public int getSeriesCount() {
    return arrays.length;
  }

  public Comparable getSeriesKey(int series) {
    return chartOptions.getSeriesCaption(arrays[series]);
  }

  public int indexOf(Comparable seriesKey) {
    throw new UnsupportedOperationException("indexOf(Comparable seriesKey) not supported yet !");
  }

  public void addChangeListener(DatasetChangeListener listener) {
    datasetChangeListeners.add(listener);
  }

  public void removeChangeListener(DatasetChangeListener listener) {
    datasetChangeListeners.remove(listener);
  }

  public DatasetGroup getGroup() {
    return null;
  }

  public void setGroup(DatasetGroup group) {
  }

  // TimeSeriesChartBeanModel extra methods implementation -----------------

  public void update() {
    for (int i = 0, n = datasetChangeListeners.size(); i < n; i++) {
      final DatasetChangeListener datasetChangeListener = (DatasetChangeListener)datasetChangeListeners.get(i);
      datasetChangeListener.datasetChanged(new DatasetChangeEvent(this, this));
    }
  }

  public void setDatumIsLocal(boolean local) {
    datumLocal = local;
  }

  public void setShowUnreliableValuesInChart(boolean show) {
    showUnreliables = show;
  }

  public void setIncludeUnreliableValuesInRange(boolean include) {
    // ignore
  }

  // SERIES DATA IMPLEMENTATION -------------------------------------------------

  public int getItemCount(int series) {
    // One item per profile position per time step. For example, 5 positions over 3 times give 15
    // items.
    return profileSizes[series] * arrays[series].size();
  }

  public Number getX(int series, int item) {
    return packDouble(getXValue(series, item));
  }

  // todo: decide whether to inverse the meaning of DataPoint.x and DataPoint.y because this chart
  // todo: has horizontal axis for time!
  public double getXValue(int series, int item) {
    final TimeSeriesArray array = arrays[series];
    if (array.isEmpty()) {
      return Double.NaN;
    }
    final int profileSize = profileSizes[series];
    // For example, with profileSize 5, item 12 falls on time index 2, at position 12 % 5 = 2.
    final int profile = item / profileSize;
    return array.getTime(profile);
  }

  public Number getY(int series, int item) {
    return packDouble(getYValue(series, item));
  }

  // todo: decide whether to inverse the meaning of DataPoint.x and DataPoint.y because this chart
  // todo: has horizontal axis for time!
  public double getYValue(int series, int item) {
    final ProfileGeometry profileGeometry = getGeometry(series, item);
    if (profileGeometry == null) {
      return Double.NaN;
    }
    final int position = item % profileSizes[series];
    double chainage = profileGeometry.getChainage(position);
    // The chainage is scaled first, then shifted by the datum only in global mode.
    chainage *= chainageMultiplier;
    if (!datumLocal) {
	      chainage += localDatums[series];
	  }
	return chainage;
  }

  public Number getStartX(int series, int item) {
    return packDouble(getStartXValue(series, item));
  }

  public double getStartXValue(int series, int item) {
    final TimeSeriesArray array = arrays[series];
    if (array.isEmpty()) {
      return Double.NaN;
    }
    final int profileSize = profileSizes[series];
    final int profile = item / profileSize;
    final long profileTime = array.getTime(profile);
    final long halfEquidistantInterval = halfEquidistantMillis[series];
    // With an equidistant step, each bar spans half a step on either side of its time.
    if (halfEquidistantInterval != 0) {
      // we use equidistant step size to determine start time
      return profileTime - halfEquidistantInterval;
    } else if (profile > 0) {
      // start on the half interval between this and previous
      final long previousTime = array.getTime(profile - 1);
      // Midpoint of two longs, rounded down by integer division. For example, times 0 and 600000
      // give a start of 300000.
      return (profileTime + previousTime) / 2;
    }
    // else we cannot calculate for single non-equidistant time series. return start time as start time
    return profileTime;
  }

  public Number getEndX(int series, int item) {
    return packDouble(getEndXValue(series, item));
  }

  public double getEndXValue(int series, int item) {
    final TimeSeriesArray array = arrays[series];
    if (array.isEmpty()) {
      return Double.NaN;
    }
    final int profileSize = profileSizes[series];
    final int profile = item / profileSize;
    final long profileTime = array.getTime(profile);
    final long halfEquidistantInterval = halfEquidistantMillis[series];
    if (halfEquidistantInterval != 0) {
      // we use equidistant step size to determine end time
      return profileTime + halfEquidistantInterval;
    } else if (profile != array.size() - 1) {
      // end on the half interval between this and next
      final long nextTime = array.getTime(profile + 1);
      return (profileTime + nextTime) / 2;
    }
    // else we cannot calculate for the last non-equidistant time series value. return profile time as end time
    return profileTime;
  }

  public Number getStartY(int series, int item) {
    return packDouble(getStartYValue(series, item));
  }

  public double getStartYValue(int series, int item) {
    final int position = item % profileSizes[series];
    final ProfileGeometry profileGeometry = getGeometry(series, item);
    if (profileGeometry == null) {
      return Double.NaN;
    }

    double chainage = profileGeometry.getChainage(position);
    chainage *= chainageMultiplier;

    final double startChainage;
    // Half the gap to the neighbouring chainage. For example, chainages 0, 100, 250 give position
    // 1 a start of 100 - 50 = 50.
    if (position > 0) {
      // start on the half interval between this and previous
      double previousChainage = profileGeometry.getChainage(position - 1);
      previousChainage *= chainageMultiplier;
      startChainage = chainage - (Math.abs(previousChainage - chainage)) / 2;
    } else {
      // start on the half interval between this and next
      double nextChainage = profileGeometry.getChainage(Math.min(position + 1, profileGeometry.size() - 1));
      nextChainage *= chainageMultiplier;
      // Math.abs makes the half-gap the same whether chainages rise or fall along the profile.
      startChainage = chainage - (Math.abs(nextChainage - chainage)) / 2;
    }
    return datumLocal ? startChainage : startChainage + localDatums[series];
  }

  public Number getEndY(int series, int item) {
    return packDouble(getEndYValue(series, item));
  }

  public double getEndYValue(int series, int item) {
    final int profileSize = profileSizes[series];
    final ProfileGeometry profileGeometry = getGeometry(series, item);
    if (profileGeometry == null) {
      return Double.NaN;
    }
    final int position = item % profileSize;
    double chainage = profileGeometry.getChainage(position);
    chainage *= chainageMultiplier;
    final double endChainage;
    // For example, chainages 0, 100, 250 give position 1 an end of 100 + 150 / 2 = 175.
    if (position < profileSize - 1) {
      // end on the half interval between this and next
      double nextChainage = profileGeometry.getChainage(position + 1);
      nextChainage *= chainageMultiplier;
      endChainage = chainage + (Math.abs(nextChainage - chainage)) / 2;
    } else {
      // end on the half interval between this and previous
      double nextChainage = profileGeometry.getChainage(Math.max(position - 1, 0));
      nextChainage *= chainageMultiplier;
      endChainage = chainage + (Math.abs(nextChainage - chainage)) / 2;
    }
    return datumLocal ? endChainage : endChainage + localDatums[series];
  }

  // Returns the shared geometry when there is one. Otherwise it returns the geometry of the
  // coverage at the item's time index, or null when the array is empty or that coverage is null.
  private ProfileGeometry getGeometry(int series, int item) {
    final ProfileGeometry singleProfileGeometry = profileGeometries[series];
    if (singleProfileGeometry != null) {
      return singleProfileGeometry;
    }
    final TimeSeriesArray array = arrays[series];
    if (array.isEmpty()) {
      return null;
    }
    final Coverage coverage = array.getCoverage(item / profileSizes[series]);
    if (coverage == null) {
      return null;
    }
    return (ProfileGeometry)coverage.getGeometry();
  }

  public Object getSeries(int series) {
    return arrays[series];
  }

  // Z DATA SERIES METHODS ----------------------------------------------------

  public Number getZ(int series, int item) {
    return packDouble(getZValue(series, item));
  }

  /**
   * If this time series cannot read (does not support reading) coverages, this method returns
   * <code>Double.NaN</code>.
   */
  public double getZValue(int series, int item) {
    // An empty array, a missing coverage or a read failure all give NaN, so the cell is reported
    // as missing.
    try {
      final TimeSeriesArray array = arrays[series];
      if (array.isEmpty()) {
        return Double.NaN;
      }
      final int profileSize = profileSizes[series];
      final int profile = item / profileSize;
      Coverage<ProfileGeometry> coverage = array.getCoverage(profile);
      if (coverage == null) {
        return Double.NaN;
      }
      coverage.setInstantCompressionEnabled(false);
      // The cell index is the item's position within its profile.
      return coverage.getCellValue(item % profileSize);
    }
    catch (IOException e) {
      return Double.NaN;
    }
  }

  // RANGEINFO IMPLEMENTATION ---------------------------------------------

  /**
   * Returns the lower bound of the range of values in the object series.
   *
   * @param includeInterval ignored - set true for all kind of series
   *
   * @return lower bound of the range of values in the object series.
   */
  public double getRangeLowerBound(boolean includeInterval) {
    double min = Double.POSITIVE_INFINITY;
    // Taken over all series and all time steps. The local datum is added only when datumLocal
    // is false.
    for (int series = 0; series < profileGeometries.length; series++) {
      final ProfileGeometry singleProfileGeometry = profileGeometries[series];
      final double datum = datumLocal ? 0 : localDatums[series];
      if (singleProfileGeometry != null) {
        // assuming that minimum chainage is at the first position along the profile
        final double firstChainage = singleProfileGeometry.getChainage(0) * chainageMultiplier + datum;
        if (firstChainage < min) {
          min = firstChainage;
        }
      } else {
        // cannot use default methods since we need first position in a profile
        final TimeSeriesArray array = arrays[series];
        for (int i = 0, n = array.size(); i < n; i++) {
          final Coverage coverage = array.getCoverage(i);
          if (coverage == null) {
            continue;
          }
          // assuming that minimum chainage is at the first position along the profile
          final double firstChainage =
              ((ProfileGeometry)coverage.getGeometry()).getChainage(0) * chainageMultiplier + datum;
          if (firstChainage < min) {
            min = firstChainage;
          }
        }
      }
    }
    // NaN when no series has a geometry or a non-null coverage.
    return (min == Double.POSITIVE_INFINITY) ? Double.NaN : min;
  }

  /**
   * Returns the upper bound of the range of values in the object series.
   *
   * @param includeInterval ignored - set true for all kind of series
   *
   * @return upper bound of the range of values in the object series.
   */
  public double getRangeUpperBound(boolean includeInterval) {
    double max = Double.NEGATIVE_INFINITY;
    for (int series = 0; series < profileGeometries.length; series++) {
      final ProfileGeometry singleProfileGeometry = profileGeometries[series];
      final double datum = datumLocal ? 0 : localDatums[series];
      if (singleProfileGeometry != null) {
        // assuming that maximum chainage is at the last position along the profile
        final double lastChainage = singleProfileGeometry.getChainage(singleProfileGeometry.size() - 1) * chainageMultiplier + datum;
        if (lastChainage > max) {
          max = lastChainage;
        }
      } else {
        // cannot use default methods since we need last position in a profile
        final TimeSeriesArray array = arrays[series];
        for (int i = 0, n = array.size(); i < n; i++) {
          final Coverage coverage = array.getCoverage(i);
          if (coverage == null) {
            continue;
          }
          // assuming that maximum chainage is at the last position along the profile
          final double lastChainage = ((ProfileGeometry)coverage.getGeometry()).getChainage(
              coverage.getGeometry().size() - 1) * chainageMultiplier + datum;
          if (lastChainage > max) {
            max = lastChainage;
          }
        }
      }
    }
    // NaN when no series has a geometry or a non-null coverage.
    return max == Double.NEGATIVE_INFINITY ? Double.NaN : max;
  }

  public Range getRangeBounds(boolean includeInterval) {
    return new Range(getRangeLowerBound(includeInterval), getRangeUpperBound(includeInterval));
  }

  // PRIVATE METHODS ------------------------------------------------------------

  /**
   * Packs double value to its object package class in order to return null
   * for the <code>Double.NaN</code> values.
   *
   * @param value double value to pack
   * @return packed double value as <code>Double</code> object packed
   *         version o returned value or <code>null</code> if <code>value</code>
   *         above is <code>Double.NaN</code>
   */
  @SuppressWarnings({"ReturnOfNull"})
  private static Double packDouble(double value) {
    return Double.isNaN(value) ? null : new Double(value);
  }

  private static double getLocalDatum(TimeSeriesArray timeSeries) {
    TimeSeriesHeader header = timeSeries.getHeader();
    // Headers that are not FEWS headers, and parameter groups without a datum, give a zero offset,
    // so local and global Y values coincide.
    if (!(header instanceof FewsTimeSeriesHeader)) return 0f;

    FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
    if (!fewsHeader.getParameter().getGroup().hasDatum()) return 0f;
    // The location's Z value is narrowed to float before unit conversion.
    float localDatum = (float)fewsHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();

    UnitConversion unitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
    // Without a display unit conversion, the datum is returned in its stored unit.
    return unitConversion == null ? localDatum : unitConversion.convert(localDatum);
  }
}
