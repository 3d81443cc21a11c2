package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileSeries;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Flattens each time series array's LongitudinalProfileSeries into consecutive chart series. Chart
 * series index runs 0..seriesCount-1. Per-array styling and datum arrays are indexed by time
 * series array index. The Y range is kept twice: local (heights as measured) and global (heights
 * plus datum or Z).
 */
public class TimeSeriesLongitudinalModel implements TimeSeriesChartBeanModel, IntervalXYDataset, XYDataset, TableXYDataset, RangeInfo
{
  private final List<DatasetChangeListener> datasetChangeListeners = new ArrayList<DatasetChangeListener>();

  private final List<LongitudinalProfileSeries> profileSeriesList = new ArrayList<LongitudinalProfileSeries>();

  private boolean datumLocal = true;
  private int seriesCount = 0;
  private int itemsCount = 0;
  private float minValueLocal = Float.NaN;
  private float maxValueLocal = Float.NaN;
  private float minValueGlobal = Float.NaN;
  private float maxValueGlobal = Float.NaN;

  // caption config etc are stored here per profile series. The main concept is that of a xydataset series which is one Y value line.
  // So we have to translate in this class all these per xydataset properties from their 'surrogate' profiseries
  private String[] longProfileSeriesName = new String[0];
  private Color[] longProfileSeriesColor = new Color[0];
  private Shape[] longProfileSeriesShape = new Shape[0];
  private Stroke[] longProfileSeriesStroke = new Stroke[0];
  private boolean[] timeSeriesHasDatum = new boolean[0];
  private double[] localDatums = new double[0];

  // translation arrays to see which series belongs to which ProfileSeries object
  // For each profile series the first chart series index
  private int[] seriesIndices = new int[0];
  private int[] profileSeriesIndices = new int[0]; // for each chart series index this gives the GP series obj index 0..n
  private int[] seriesIndicesInsideProfileSeries = new int[0]; // for each chart series index gives index from 0.. depending on if selected series index is inside gp series obj

  public TimeSeriesLongitudinalModel(final TimeSeriesArrays timeSeriesArrays, final ChartListeners chartListeners, final long displayTimeStamp)
  {
    // Every element must be a non-scalar series, or construction fails.
    if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays == null");
    if (chartListeners == null) throw new NullPointerException("argument listeners == null");
    if (timeSeriesArrays.containsScalars()) throw new IllegalArgumentException("timeSeriesArrays containsScalars !");
    int maxSeriesPerProfileSeries = 0;

    // All per-array arrays have one slot per time series array, filled at the same index i.
    longProfileSeriesName = new String[timeSeriesArrays.size()];
    longProfileSeriesColor = new Color[timeSeriesArrays.size()];
    longProfileSeriesShape = new Shape[timeSeriesArrays.size()];
    longProfileSeriesStroke = new Stroke[timeSeriesArrays.size()];
    timeSeriesHasDatum = new boolean[timeSeriesArrays.size()];
    localDatums = new double[timeSeriesArrays.size()];
    minValueLocal = Float.POSITIVE_INFINITY;
    maxValueLocal = Float.NEGATIVE_INFINITY;
    minValueGlobal = Float.POSITIVE_INFINITY;
    maxValueGlobal = Float.NEGATIVE_INFINITY;

    boolean anyProfileSeriesHasZ = false;
    final UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser();

    for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
    {
      TimeSeriesArray array = timeSeriesArrays.get(i);

      // COLORS
      // Colour priority is explicit series colour, then preferred colour, then a newly released
      // unique colour.
      Color color = chartListeners.fireGetSeriesColor(array);
      if (color == null)
      {
        color = chartListeners.fireGetPreferredSeriesColor(array);
        if (color == null)
        {
          color = uniqueColorReleaser.getUniqueColor();
        }
      }
      double localDatum = getLocalDatum(array);

      // Sentinel returned by getLocalDatum when there is no datum. It must match the constant
      // returned there.
      if (localDatum == -9.223372036854776E18)
      {
        timeSeriesHasDatum[i] = false;
        localDatums[i] = 0;
      }
      else
      {
        timeSeriesHasDatum[i] = true;
        localDatums[i] = localDatum;
      }

      longProfileSeriesColor[i] = color;

      // CAPTION
      longProfileSeriesName[i] = chartListeners.fireGetSeriesCaption(array);

      // SHAPES
      longProfileSeriesShape[i] = chartListeners.fireGetSeriesShape(array);

      // LINE STYLING
      final String lineStyle = chartListeners.fireGetSeriesLineStyle(array);
      final double lineWidth = chartListeners.fireGetSeriesLineWidth(array);
      longProfileSeriesStroke[i] = SeriesShapes.getStroke(lineStyle, (float) lineWidth);

      // A series object supplied by the listeners is reused. Otherwise one is built from the array
      // and its branch.
      LongitudinalProfileSeries profileSeries = (LongitudinalProfileSeries) chartListeners.fireGetSeriesObject(array);
      if (profileSeries == null)
      {
        profileSeries = new LongitudinalProfileSeries(array, chartListeners.fireGetSeriesBranch(array));
      }
      profileSeriesList.add(profileSeries);

      seriesCount += profileSeries.getSeriesCount(); // total count over all series
      maxSeriesPerProfileSeries = Math.max(maxSeriesPerProfileSeries, profileSeries.getSeriesCount());

      float arrayMinValue = array.getMinReliableOrDoubtful();
      // Infinite extremes are turned into NaN so that a fixed min or max can take their place.
      if (Float.isInfinite(arrayMinValue)) arrayMinValue = Float.NaN;
      float arrayMaxValue = array.getMaxReliableOrDoubtful();
      if (Float.isInfinite(arrayMaxValue)) arrayMaxValue = Float.NaN;

      float fixedMin = profileSeries.getMinValue();
      float fixedMax = profileSeries.getMaxValue();

      if (!Float.isNaN(fixedMin))
      {
        if (Float.isNaN(arrayMinValue))
        {
          arrayMinValue = fixedMin;
        }
        arrayMinValue = Math.min(arrayMinValue, fixedMin);
      }
      if (!Float.isNaN(fixedMax))
      {
        if (Float.isNaN(arrayMaxValue))
        {
          arrayMaxValue = fixedMax;
        }
        arrayMaxValue = Math.max(arrayMaxValue, fixedMax);
      }
      // Math.min and Math.max propagate NaN. An array with no values and no fixed bound therefore
      // leaves the local range NaN, until a later Z series resets it.
      minValueLocal = Math.min(minValueLocal, arrayMinValue);
      maxValueLocal = Math.max(maxValueLocal, arrayMaxValue);

      if (profileSeries.hasZ()) // we have Z values
      {
        if (Float.isNaN(minValueLocal))
        {
          minValueGlobal = (float) profileSeries.getMinZ();
          minValueLocal = minValueGlobal;
        }
        else
        {
          // The datum level itself is always included. Example: local min 2 with minZ 10 gives
          // min(12, 10) = 10.
          minValueGlobal = (float) Math.min(minValueLocal + profileSeries.getMinZ(), profileSeries.getMinZ());
        }

        if (Float.isNaN(maxValueLocal))
        {
          maxValueGlobal = (float) profileSeries.getMaxZ();
          maxValueLocal = maxValueGlobal;
        }
        else
        {
          maxValueGlobal = (float) Math.max(maxValueLocal + profileSeries.getMaxZ(), profileSeries.getMaxZ());
        }

        // Without a datum, Y values are not shifted, so the local range is widened to the global
        // one.
        if (timeSeriesHasDatum[i] == false)
        {
          minValueLocal = minValueGlobal;
          maxValueLocal = maxValueGlobal;
        }
        anyProfileSeriesHasZ = true;
      }
      else //no z series, just a depth profile
      {
        // Same rule with the location datum. Example: local range 2..3 with datum 10 gives global
        // range 10..13.
        minValueGlobal = (float) Math.min(minValueGlobal, Math.min(minValueLocal + localDatums[i], localDatums[i]));
        maxValueGlobal = (float) Math.max(maxValueGlobal, Math.max(maxValueLocal + localDatums[i], localDatums[i]));
      }

      // Long.MIN_VALUE means no display time. The profile series is then left at its current time.
      if (displayTimeStamp != Long.MIN_VALUE)
      {
        profileSeries.update(displayTimeStamp);
      }
    }
    if (anyProfileSeriesHasZ == true)
    {
      // Forces zero into the range whenever Z values are plotted, even if all values are positive.
      minValueLocal = Math.min(minValueLocal, -0.01f); // make sure sea-level is shown
    }
    // remap everything to a 'flat' series index, what the surrogate methods in our model can understand
    seriesIndices = new int[profileSeriesList.size()];
    // Example: profiles with 2 and 3 series give seriesIndices [0,2], profileSeriesIndices
    // [0,0,1,1,1] and seriesIndicesInsideProfileSeries [0,1,0,1,2].
    profileSeriesIndices = new int[seriesCount];
    seriesIndicesInsideProfileSeries = new int[seriesCount];
    int count = 0;
    for (int i = 0; i < profileSeriesList.size(); i++)
    {
      LongitudinalProfileSeries profileSeries = profileSeriesList.get(i);
      seriesIndices[i] = count;
      for (int j = 0; j < profileSeries.getSeriesCount(); j++)
      {
        // TableXYDataset expects one item count, so the longest series sets it. Shorter series
        // return NaN beyond their end.
        itemsCount = Math.max(itemsCount, profileSeries.getSeriesLength(j));

        profileSeriesIndices[count] = i;
        seriesIndicesInsideProfileSeries[count] = j;
        count++;
      }
    } // we remapped all the profileseries data to a 1 dim linear array of xydatasets as index for each chartseries value

    update(); // notify the listeners
  }

  /**
   * Returns the first chart series index of the given time series array, or -1 when the index is out of range.
   */
  public int getFirstSeriesIndex(int timeSeriesArrayIndex)
  {
    if (timeSeriesArrayIndex < 0 || timeSeriesArrayIndex > seriesIndices.length - 1) return -1;
    return seriesIndices[timeSeriesArrayIndex];
  }

  /**
   * Returns the number of chart series of the given time series array, or -1 when the index is out of range.
   */
  public int getProfileSeriesCount(int timeSeriesArrayIndex)
  {
    if (timeSeriesArrayIndex < 0 || timeSeriesArrayIndex > profileSeriesList.size() - 1) return -1;
    return profileSeriesList.get(timeSeriesArrayIndex).getSeriesCount();
  }

  // Implementation of XYDataset methods done by translating to local models and their methods --------------------

  public Object getSeriesHeader(int series)
  {
    if (!isValidSeriesIndex(series)) return null;
    int profileSeriesIndex = profileSeriesIndices[series];
    int seriesIndex = seriesIndicesInsideProfileSeries[series];
    return profileSeriesList.get(profileSeriesIndex).getSeriesKey(seriesIndex);
  }

  public Color getSeriesColor(int series)
  {
    if (!isValidSeriesIndex(series)) return null;
    int profileSeriesIndex = profileSeriesIndices[series];
    int seriesIndex = seriesIndicesInsideProfileSeries[series];

    // Inner index 0 is the array's own series and uses the configured colour. Higher indices are
    // styled by the profile series.
    if (seriesIndex < 1)
    {
      return longProfileSeriesColor[profileSeriesIndex];
    }
    return profileSeriesList.get(profileSeriesIndex).getSeriesColor(seriesIndex);
  }

  public Shape getSeriesShape(int series)
  {
    if (!isValidSeriesIndex(series))
    {
      return SeriesShapes.getShape("empty", 0);
    }
    int profileSeriesIndex = profileSeriesIndices[series];
    int seriesIndex = seriesIndicesInsideProfileSeries[series];

    if (seriesIndex < 1)
    {
      return longProfileSeriesShape[profileSeriesIndex];
    }

    // Only the first series of each profile draws shapes.
    return SeriesShapes.getShape("empty", 0);
  }

  public Stroke getSeriesStroke(int series)
  {
    if (!isValidSeriesIndex(series)) return SeriesShapes.getDefaultStroke();
    int profileSeriesIndex = profileSeriesIndices[series];
    int seriesIndex = seriesIndicesInsideProfileSeries[series];
    if (seriesIndex < 1)
    {
      return longProfileSeriesStroke[profileSeriesIndex];
    }
    return profileSeriesList.get(profileSeriesIndex).getSeriesStroke(seriesIndex);
  }

  public DomainOrder getDomainOrder()
  {
    return DomainOrder.NONE;
  }

  public int getItemCount(int series)
  {
    return getProfileSeriesItemCount(series);
  }

  public Number getX(int series, int item)
  {
    return packDouble(getXValue(series, item));
  }

  public double getXValue(int series, int item)
  {
    return getProfileSeriesXValue(series, item);
  }

  public Number getY(int series, int item)
  {
    return packDouble(getYValue(series, item));
  }

  public double getYValue(int series, int item)
  {
    return getProfileSeriesYValue(series, item);
  }

  public int getSeriesCount()
  {
    return seriesCount;
  }

  public String getSeriesKey(int series)
  {
    return getProfileSeriesName(series);
  }

  public int indexOf(Comparable comparable)
  {
    throw new UnsupportedOperationException("indexOf(Comparable seriesKey) not supported yet !");
  }

  public Number getStartX(int series, int item)
  {
    return packDouble(getStartXValue(series, item));
  }

  public double getStartXValue(int series, int item)
  {
    return getProfileSeriesStartXValue(series, item);
  }

  public Number getEndX(int series, int item)
  {
    return packDouble(getEndXValue(series, item));
  }

  public double getEndXValue(int series, int item)
  {
    return getProfileSeriesEndXValue(series, item);
  }

  public Number getStartY(int series, int item)
  {
    return packDouble(getStartYValue(series, item));
  }

  public double getStartYValue(int series, int item)
  {
    // Intervals start at zero, so bars rise from zero to the Y value.
    return 0;
  }

  public Number getEndY(int series, int item)
  {
    return getY(series, item);
  }

  public double getEndYValue(int series, int item)
  {
    return getYValue(series, item);
  }

  public double getRangeLowerBound(boolean includeInterval)
  {
    if (datumLocal) return minValueLocal;
    else return minValueGlobal;
  }

  public double getRangeUpperBound(boolean includeInterval)
  {
    if (datumLocal) return maxValueLocal;
    else return maxValueGlobal;
  }

  public Range getRangeBounds(boolean includeInterval)
  {
    double lower = getRangeLowerBound(includeInterval);
    // A NaN lower bound yields no range rather than an invalid one.
    if (Double.isNaN(lower)) return null;
    double upper = getRangeUpperBound(includeInterval);
    return new Range(lower, upper);
  }

  public void addChangeListener(DatasetChangeListener datasetChangeListener)
  {
    datasetChangeListeners.add(datasetChangeListener);
  }

  public void removeChangeListener(DatasetChangeListener datasetChangeListener)
  {
    datasetChangeListeners.remove(datasetChangeListener);
  }

  public DatasetGroup getGroup()
  {
    return null;
  }

  public void setGroup(DatasetGroup datasetGroup)
  {
  }

  /**
   * Notifies all registered listeners that the dataset has changed.
   */
  public void update()
  {
    for (Iterator i = datasetChangeListeners.iterator(); i.hasNext();)
    {
      DatasetChangeListener listener = (DatasetChangeListener) i.next();
      // Each listener gets its own event with this model as source and dataset.
      listener.datasetChanged(new DatasetChangeEvent(this, this));
    }
  }

  public void setIncludeUnreliableValuesInRange(boolean withDoubtfulAndUnreliable)
  {
    // not used by this model
  }

  /**
   * This impacts the Y values given. So the Y values are either plotted as measured, or related to 0 + the datum->height value
   */
  public void setDatumIsLocal(boolean local)
  {
    // Only affects values and ranges read afterwards. Call update() to redraw.
    this.datumLocal = local;
  }

  public Object getSeries(int series)
  {
    if (!isValidSeriesIndex(series)) return null;
    int profileSeriesIndex = profileSeriesIndices[series];
    int seriesIndex = seriesIndicesInsideProfileSeries[series];
    return profileSeriesList.get(profileSeriesIndex).getSeries(seriesIndex);
  }

  // INTERNAL USE -------------------

  private Double packDouble(double value)
  {
    if (Double.isNaN(value))
    {
      // NaN is returned as null, so the chart sees a missing value instead of a number.
      return null;
    }
    return value;
  }

  public int getItemCount()
  {
    return itemsCount;
  }

  private String getProfileSeriesName(int chartSeriesIndex)
  {
    // The private helpers do not validate the index. A value outside 0..seriesCount-1 throws
    // ArrayIndexOutOfBoundsException.
    int profileSeriesIndex = profileSeriesIndices[chartSeriesIndex];
    int seriesIndex = seriesIndicesInsideProfileSeries[chartSeriesIndex];
    if (seriesIndex < 1)
    {
      return longProfileSeriesName[profileSeriesIndex];
    }
    return profileSeriesList.get(profileSeriesIndex).getSeriesName(seriesIndex);
  }

  private int getProfileSeriesItemCount(int chartSeriesIndex)
  {
    int profileSeriesIndex = profileSeriesIndices[chartSeriesIndex];
    int seriesIndex = seriesIndicesInsideProfileSeries[chartSeriesIndex];
    return profileSeriesList.get(profileSeriesIndex).getSeriesLength(seriesIndex);
  }

  /**
   * X series are always chainage values, which were not impacted by any datum or Zvalue. We only have one X series.
   */
  private double getProfileSeriesXValue(int chartSeriesIndex, int item)
  {
    int profileSeriesIndex = profileSeriesIndices[chartSeriesIndex];
    return profileSeriesList.get(profileSeriesIndex).getChainage(item);
  }

  private double getProfileSeriesYValue(int chartSeriesIndex, int item)
  {
    int profileSeriesIndex = profileSeriesIndices[chartSeriesIndex];
    int seriesIndex = seriesIndicesInsideProfileSeries[chartSeriesIndex];

    // Items past the series' own length exist because itemsCount is the longest series.
    if (item >= profileSeriesList.get(profileSeriesIndex).getSeriesLength(seriesIndex))
    {
      return Double.NaN; // no value beyond the length of this series
    }
    double res = profileSeriesList.get(profileSeriesIndex).getValue(seriesIndex, item);

    boolean zSeries = profileSeriesList.get(profileSeriesIndex).isZseries(seriesIndex);
    if (zSeries) // we need to show Z data
    {
      if (timeSeriesHasDatum[profileSeriesIndex] == false)
      {
        return res; // no relation to datum or Z values, it is what it is
      }
      // In local mode Z elements are drawn at zero, the level that local heights refer to.
      if (datumLocal) // then dots just at Zero for an element
      {
        return 0;
      }
      else
      {
        return res; // Z value is just a z value
      }
    }
    else
    {
      if (timeSeriesHasDatum[profileSeriesIndex] == false)
      {
        return res; // no relation to datum or Z values
      }
      // Local mode shows height above the reference, so the stored value is used unchanged.
      if (datumLocal) // then just height above instead of altitude
      {
        return res;
      }
      else
      {
        double z;
        // Per-item Z takes precedence over the single location datum.
        if (profileSeriesList.get(profileSeriesIndex).hasZ())
        {
          z = profileSeriesList.get(profileSeriesIndex).getZ(item);
        }
        else
        {
          z = localDatums[profileSeriesIndex];
        }
        // A NaN Z leaves the value unshifted rather than making the point missing.
        if (Double.isNaN(z))
        {
          return res; // no relation to Z or datum
        }
        else
        {
          return res + z;
        }
      }
    }
  }


  public double getProfileSeriesStartXValue(int series, int item)
  {
    double value = getProfileSeriesXValue(series, item);
    // The first item starts at its own chainage.
    if (item - 1 < 0)
    {
      return value;
    }
    double prevValue = getProfileSeriesXValue(series, item - 1);
    // The interval starts halfway to the previous chainage. Example: chainages 100 and 200 give a
    // start of 150 for item 1.
    return value - ((value - prevValue) / 2.0);
  }


  public double getProfileSeriesEndXValue(int series, int item)
  {
    int profileSeriesIndex = profileSeriesIndices[series];
    int seriesIndex = seriesIndicesInsideProfileSeries[series];
    LongitudinalProfileSeries profileSeries = profileSeriesList.get(profileSeriesIndex);
    double value = profileSeries.getChainage(item);
    // The last item of the series ends at its own chainage.
    if (item + 1 >= profileSeries.getSeriesLength(seriesIndex))
    {
      return value;
    }
    double nextValue = getProfileSeriesXValue(series, item + 1);
    // The interval ends halfway to the next chainage. Example: chainages 100 and 200 give an end
    // of 150 for item 0.
    return value + ((nextValue - value) / 2.0);
  }

  private boolean isValidSeriesIndex(int series)
  {
    boolean valid = true;
    if (series < 0 || series >= profileSeriesIndices.length)
    {
      valid = false;
    }
    return valid;
  }

  /**
   * Returns the datum of the location in display units, or Long.MIN_VALUE (as double) when there is none.
   */
  private static double getLocalDatum(TimeSeriesArray floatArray)
  {
    TimeSeriesHeader header = floatArray.getHeader();
    if (header instanceof FewsTimeSeriesHeader)
    {
      FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
      boolean hasDatum = fewsHeader.getParameter().getGroup().hasDatum();
      if (hasDatum)
      {
        // The datum is the location's Z, converted to display units when the parameter group has a
        // display conversion.
        float datum = (float) fewsHeader.getLocation().getGeoPoint().getZ();
        UnitConversion displayUnitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();

        if (displayUnitConversion == null)
        {
          return datum;
        }
        else
        {
          return displayUnitConversion.convert(datum);
        }
      }
    }
    // Long.MIN_VALUE widened to double. It is compared against the literal in the constructor.
    return -9223372036854775808L;
  }

}
