/*
 * Holds a duration as a time unit times a multiplier, optionally divided by a divider, and getLong
 * turns it into milliseconds. It is built from parsed configuration, from explicit values or from
 * a millisecond count.
 */
package nl.ixvodex.fews.util;

import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TimeUnit;

@Deprecated
public class TimeSpan
{
	private TimeUnit timeUnit;
	private long multiplier;
	private long divider;
	public TimeSpan(TimeSpanComplexType timeSpan, ConfigFile config) throws Exception
	{
		Arguments.require.notNull(timeSpan);
		// The config message is used when the unit name is unknown; multiplier and divider default
		// to 1.
		timeUnit = ObjectUtils.requireNonNull(TimeUnit.get(timeSpan.getUnit()), config.message("Property $ used for unit is invalid %s", timeSpan.getUnit()));
		multiplier = CastorUtils.parseInt(timeSpan.getMultiplier(), 1, "multiplier", config);
		divider = CastorUtils.parsePositiveInt(timeSpan.getDivider(), 1, "divider", config);
	}

	public TimeSpan(TimeUnit timeUnit, int multiplier, int divider)
	{
		Arguments.require.notNull(timeUnit);
		this.timeUnit = timeUnit;
		this.multiplier = multiplier;
		this.divider = divider;
	}

	public TimeSpan(long millis, TimeUnit millUnitRequired)
	{
		if (millis == 0)
		{
			this.timeUnit = TimeUnit.SECOND;
			this.multiplier = 0;
			// A zero span is stored as SECOND with multiplier 0, so getLong gives 0.
			this.divider = 0;
		}
		else
		{
			this.timeUnit = TimeUnit.getLargestUnit(millis, millUnitRequired);
			// The divider stays 0 here, which getLong treats as no division.
			this.multiplier = millis / this.timeUnit.getMillis();
		}
	}

	public long getLong()
	{
		long unitMillis = timeUnit.getMillis();
		// Integer division: a 3600000 ms unit with divider 4 gives 900000 ms per multiplier step.
		if (this.divider != 0)
			unitMillis /= this.divider;
		return unitMillis * multiplier;
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(timeUnit.toString());
		buffer.append(": ");
		// Prints "unit: multiplier", or "unit: 1/divider" when the multiplier is not positive.
		if (multiplier > 0) buffer.append(multiplier);
		else if (divider > 0)
		{
			buffer.append("1/");
			buffer.append(divider);
		}
		return buffer.toString();
	}

	public TimeUnit getTimeUnit()
	{
		return timeUnit;
	}

	public long getMultiplier()
	{
		return multiplier;
	}


	public long getDivider()
	{
		return divider;
	}
}
