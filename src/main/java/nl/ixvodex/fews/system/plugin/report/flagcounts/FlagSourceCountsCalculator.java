package nl.ixvodex.fews.system.plugin.report.flagcounts;

import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Class to determine flag source counts table. The typical usage is to call method {@code determineFlagSourceCounts}
 * on an existing time series. The counts can be acquired with various calls to {@code getCount}.
 * <p/>
 * A flag source is an integer identifier corresponding to the ordinal of a value of {@link nl.ixvodex.util.timeseries.FlagSource}.
 * <p/>
 * A reliability 'values' are defined as integer values ranging from 0 to 3: 0 for reliable, 1 for doubtful,
 * 2 for unreliable, 3 for missings. The values are denoted as RELIABILITY_<i>Capitalized value text</i>. For example,
 * RELIABILITY_RELIABLE has value 0.
 */
public class FlagSourceCountsCalculator
{
  /** Counts per reliability and flag source. */
  private int counts[][];

  /** Counts per reliability summed over flag sources. */
  private int countsPerReliability[];

  /** Counts per flag source summed over reliability. */
  private int countsPerValidationRule[];

  /**
   * Values counted since the last reset. Because increaseCounts bumps all four tallies together,
   * this always equals the sum of countsPerReliability and the sum of countsPerValidationRule.
   */
  private int grandTotal;

  /** A 'flag source' parameter with this value denotes all flag sources. */
  public static final int FLAG_SOURCE_ANY = -1;

  /** Reliable values. */
  public static final int RELIABILITY_RELIABLE = 0;

  /** Doubtful values. */
  public static final int RELIABILITY_DOUBTFUL = 1;

  /** Unreliable values that are not missing. */
  public static final int RELIABILITY_NON_MISSING_UNRELIABLE = 2;

  /** Missing values. */
  public static final int RELIABILITY_MISSING = 3;

  /** A 'reliability' parameter with this value denotes all reliabilities. */
  public static final int RELIABILITY_ANY = -1;

  /** Total number of known flag sources. */
  public static final int NUMBER_OF_FLAGSOURCES = FlagSource.values().length;

  /**
   * Calculates the flag source counts, taking into account the reliability and the flag source. Flag sources outside
   * the known range are skipped.
   *
   * @param inputTimeSeriesArray the time series to count.
   */
  public void determineFlagSourceCounts(TimeSeriesArray inputTimeSeriesArray)
  {
    // A null series is rejected, but an empty series is valid and leaves every count at zero.
    if (inputTimeSeriesArray == null)
    {
      throw new IllegalArgumentException("inputTimeSeriesArray is null.");
    }

    // Reset comes before the empty check, so a reused calculator never reports counts left over
    // from a previous series.
    resetCounts();

    if (inputTimeSeriesArray.size() == 0)
    {
      return;
    }

    int reliability = -1;
    byte flag = 0, flagSource = 0;
    for (int i = 0; i < inputTimeSeriesArray.size(); i++)
    {
      flag = inputTimeSeriesArray.getFlag(i);
      // Order matters: missing is tested first, so a missing value with an unreliable flag counts
      // only as missing, and unreliable wins over doubtful. Each counted value lands in exactly
      // one reliability class.
      if (inputTimeSeriesArray.isMissingValue(i))
      {
        // Missing value.
        reliability = RELIABILITY_MISSING;
      }
      else if (TimeSeriesArray.isUnreliable(flag))
      {
        // Non-missing unreliable value.
        reliability = RELIABILITY_NON_MISSING_UNRELIABLE;
      }
      else if (TimeSeriesArray.isDoubtful(flag))
      {
        // Doubtful value.
        reliability = RELIABILITY_DOUBTFUL;
      }
      else
      {
        // Reliable value.
        if (TimeSeriesArray.isReliable(flag))
        {
          reliability = RELIABILITY_RELIABLE;
        }
        else
        {
          // A flag that is neither unreliable, doubtful nor reliable aborts the count, and the
          // counts gathered up to index i stay in the fields.
          throw new IllegalArgumentException("Unknown flag " + flag + " in time series '" + inputTimeSeriesArray.getHeader() + "' for index " + i);
        }
      }

      // Increase counts.
      flagSource = inputTimeSeriesArray.getFlagSource(i);
      // Flag sources at or above NUMBER_OF_FLAGSOURCES are left out of every tally, including the
      // grand total, so getTotalCount can be lower than the series size.
      if (flagSource < NUMBER_OF_FLAGSOURCES) increaseCounts(reliability, flagSource);

    }
  }

  /**
   * Calculates the flag source counts, taking into account the reliability and the flag source. A NaN value counts
   * as missing.
   *
   * @param values      array with values.
   * @param flags       array with flag values.
   * @param flagSources array with flag source values.
   */
  public void determineFlagSourceCounts(final double[] values, final byte[] flags, final byte[] flagSources)
  {
    // All three arrays must be non-null and of equal length, with index i in each describing the
    // same value.
    if (values == null)
    {
      throw new IllegalArgumentException("values is null.");
    }

    if (flags == null)
    {
      throw new IllegalArgumentException("flags is null.");
    }

    if (flagSources == null)
    {
      throw new IllegalArgumentException("flagSources is null.");
    }

    if (flags.length != values.length)
    {
      throw new IllegalArgumentException("flags array should have the same length as values array.");
    }

    if (flagSources.length != values.length)
    {
      throw new IllegalArgumentException("flagSources array should have the same length as values array.");
    }

    resetCounts();

    if (values.length == 0)
    {
      return;
    }

    int reliability = -1;
    byte flag = 0;
    // Unlike the series overload, flag sources are not range-checked here, so one outside
    // 0..NUMBER_OF_FLAGSOURCES-1 ends in ArrayIndexOutOfBoundsException.
    for (int i = 0; i < values.length; i++)
    {
      flag = flags[i];
      // NaN is the missing marker here, whereas the series overload asks the series itself.
      if (Double.isNaN(values[i]))
      {
        // Missing value.
        reliability = RELIABILITY_MISSING;
      }
      else if (TimeSeriesArray.isUnreliable(flag))
      {
        // Non-missing unreliable value.
        reliability = RELIABILITY_NON_MISSING_UNRELIABLE;
      }
      else if (TimeSeriesArray.isDoubtful(flag))
      {
        // Doubtful value.
        reliability = RELIABILITY_DOUBTFUL;
      }
      else
      {
        // Reliable value.
        if (TimeSeriesArray.isReliable(flag))
        {
          reliability = RELIABILITY_RELIABLE;
        }
        else
        {
          throw new IllegalArgumentException("Unknown flag " + flag + " in flags array for index " + i);
        }
      }

      // Increase counts.
      increaseCounts(reliability, flagSources[i]);
    }
  }

  /**
   * Resets the total counts and also the counts per reliability and flag source.
   */
  private void resetCounts()
  {
    // Counts per reliability and flag source.
    counts = new int[4][NUMBER_OF_FLAGSOURCES];

    // Values are automatically initialized as 0.
    // Initialize counts per reliability.
    countsPerReliability = new int[4];

    // Initialize counts per validation rule.
    countsPerValidationRule = new int[NUMBER_OF_FLAGSOURCES];

    // Initialize grand total.
    grandTotal = 0;
  }

  /**
   * Update the counts per reliability and flag source in case of the current time value.
   *
   * @param reliability the reliability class of the value.
   * @param flagSource  the flag source. See class {@link nl.ixvodex.util.timeseries.FlagSource} for more information.
   */
  private void increaseCounts(final int reliability, final int flagSource)
  {
    // reliability must be 0..3 and flagSource 0..NUMBER_OF_FLAGSOURCES-1. The cell is incremented
    // first, so a bad index throws before any tally changes.
    counts[reliability][flagSource]++;
    countsPerReliability[reliability]++;
    countsPerValidationRule[flagSource]++;
    grandTotal++;
  }

  /**
   * Returns the number of values as specified by the parameters.
   *
   * @param reliability reliability class, one of <tt>RELIABILITY_RELIABLE</tt>, <tt>RELIABILITY_DOUBTFUL</tt>,
   *                    <tt>RELIABILITY_NON_MISSING_UNRELIABLE</tt>, <tt>RELIABILITY_MISSING</tt> or
   *                    <tt>RELIABILITY_ANY</tt>.
   * @param flagSource  flag source as defined in class {@link nl.ixvodex.util.timeseries.FlagSource}, or
   *                    <tt>FLAG_SOURCE_ANY</tt>.
   * @return the number of values as specified by the parameters.
   */
  public int getCount(int reliability, int flagSource)
  {
    // Either argument may be the -1 wildcard. For example, 3 reliable values from source 2, 1
    // doubtful from source 4 and 1 missing from source 0 give getCount(0, 2) = 3,
    // getCount(RELIABILITY_ANY, 4) = 1 and getCount(-1, -1) = 5. Before the first
    // determineFlagSourceCounts call, only the double wildcard works (it returns 0); anything else
    // hits null arrays.
    if ((reliability == RELIABILITY_ANY) && (flagSource == FLAG_SOURCE_ANY))
    {
      return getTotalCount();
    }

    if (reliability == RELIABILITY_ANY)
    {
      return countsPerValidationRule[flagSource];
    }

    if (flagSource == FLAG_SOURCE_ANY)
    {
      return countsPerReliability[reliability];
    }

    return counts[reliability][flagSource];
  }

  /**
   * The total number of values.
   *
   * @return the total number of values.
   */
  public int getTotalCount()
  {
    return grandTotal;
  }

}
