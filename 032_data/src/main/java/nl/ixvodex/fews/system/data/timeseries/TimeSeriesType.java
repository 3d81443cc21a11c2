/*
 * Enumerates the kinds of stored time series, each with a display name, a fixed integer id and a
 * bit set built from Flags that the is-methods test. Two static indexes built from values() map a
 * display name or an integer id back to its type, and both lookups return null for input that
 * matches no constant.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompactIntMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

/**
 * Time series types.
 * 
*/
public enum TimeSeriesType
{
	/**
	 * HISTORICAL_EVENT and ANNOTATION carry the same flags as EXTERNAL_HISTORICAL, so every flag
	 * test answers alike for these three and only identity comparisons tell them apart.
	 */
	EXTERNAL_HISTORICAL("external historical", 0, Flags.EXTERNAL | Flags.HISTORICAL),
	EXTERNAL_FORECASTING("external forecasting", 1, Flags.EXTERNAL | Flags.FORECASTING),
	SIMULATED_HISTORICAL("simulated historical", 2, Flags.SIMULATED | Flags.HISTORICAL),
	SIMULATED_FORECASTING("simulated forecasting", 3, Flags.SIMULATED | Flags.FORECASTING),
	TEMPORARY("temporary", 4, Flags.TEMPORARY),
	HISTORICAL_EVENT("historical event", 5, Flags.EXTERNAL | Flags.HISTORICAL),
	TEMPORARY_EXTERNAL_FORECASTING("temporary external forecasting", 6, Flags.TEMPORARY | Flags.FORECASTING),
	ANNOTATION("annotation", 7, Flags.EXTERNAL | Flags.HISTORICAL);

	public static final Clasz<TimeSeriesType> clasz = Clasz.get(TimeSeriesType.class);
	/**
	 * Keyed by the hash of the display name field, not of the constant name, so get matches
	 * "external historical" but not "EXTERNAL_HISTORICAL".
	 */
	private static final UnmodifiableSet<TimeSeriesType> SET = new UnmodifiableSet<>(
			TimeSeriesType.values(), k -> k.name.hashCode());
	private static final CompactIntMap<TimeSeriesType> INT_MAP = new CompactIntMap<>(
			TimeSeriesType.values(), k -> k.getIntId());

	@Nullable
	public static TimeSeriesType get(String name)
	{
		// The check runs before name.hashCode() is called; a name that no constant carries yields
		// null from the set.
		Arguments.require.notNull(name);
		return SET.get(name.hashCode(), name, TimeSeriesType::nameEquals);
	}

	@Nullable
	public static TimeSeriesType getByIntId(int intId)
	{
		return INT_MAP.get(intId);
	}

	private boolean nameEquals(String name)
	{
		return TextUtils.equals(this.name, name);
	}


	/**
	 * Distinct powers of two, so a type's flags are an OR of any of them and each test masks a
	 * single bit.
	 */
	private interface Flags
	{
		int EXTERNAL = 1;
		int SIMULATED = 2;
		int HISTORICAL = 4;
		int FORECASTING = 8;
		int TEMPORARY = 16;
	}

	private final String name;
	private final int intId;
	private final int flags;

	TimeSeriesType(String name, int intId, int flags)
	{
		this.name = name;
		this.intId = intId;
		this.flags = flags;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}

	public int getIntId()
	{
		return intId;
	}

	public boolean isExternal()
	{
		return (flags & Flags.EXTERNAL) != 0;
	}

	public boolean isSimulated()
	{
		return (flags & Flags.SIMULATED) != 0;
	}

	public boolean isHistorical()
	{
		return (flags & Flags.HISTORICAL) != 0;
	}

	public boolean isForecast()
	{
		return (flags & Flags.FORECASTING) != 0;
	}

	public boolean isTemporary()
	{
		return (flags & Flags.TEMPORARY) != 0;
	}

	/**
	 * True for SIMULATED_HISTORICAL, SIMULATED_FORECASTING, TEMPORARY and
	 * TEMPORARY_EXTERNAL_FORECASTING.
	 */
	public boolean isSimulatedOrTemporary()
	{
		return (flags & Flags.SIMULATED) != 0 ||
				(flags & Flags.TEMPORARY) != 0;
	}

	public boolean hasExternalForecastTime()
	{
		return this == EXTERNAL_FORECASTING ||
				this == TEMPORARY_EXTERNAL_FORECASTING;
	}

	/**
	 * True for EXTERNAL_HISTORICAL, HISTORICAL_EVENT and ANNOTATION, the three types with both
	 * bits set.
	 */
	public boolean isExternalHistoricalOrEvent()
	{
		return isHistorical() && isExternal();
	}

	public boolean isSimulatedOrForecast()
	{
		return (flags & Flags.SIMULATED) != 0 ||
				(flags & Flags.FORECASTING) != 0;
	}

	/**
	 * Mixes an identity check with a flag test: true for SIMULATED_FORECASTING, TEMPORARY and
	 * TEMPORARY_EXTERNAL_FORECASTING.
	 */
	public boolean isSimulatedForecastingOrTemporary()
	{
		return this == SIMULATED_FORECASTING ||
				(flags & Flags.TEMPORARY) != 0;
	}
}
