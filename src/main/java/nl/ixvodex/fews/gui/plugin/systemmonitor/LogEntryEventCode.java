/*
 * Represents a configured event code by its id and an expiry span in milliseconds, built from the
 * castor configuration objects. Long.MIN_VALUE marks a code with no expiry time; NONE uses it with
 * the id "none". isNone compares by identity.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.EventCodeComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TimeUnit;

public class LogEntryEventCode implements None
	{
	public final static Clasz<LogEntryEventCode> clasz = Clasz.get(LogEntryEventCode.class);

	public final static LogEntryEventCode NONE = new LogEntryEventCode();

	private final String id;
	private final long expiryTimeSpanMillis;

	LogEntryEventCode() // for NONE
		{
		this.id = "none";
		this.expiryTimeSpanMillis = Long.MIN_VALUE;
		}

	LogEntryEventCode(final String id, final long expiryTimeSpanMillis)
		{
		this.id = id;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;
		}

	public String toString()
		{
		return id;
		}

	public String getId()
		{
		return id;
		}

	public long getExpiryTimeSpanMillis()
		{
		return expiryTimeSpanMillis;
		}

	public static LogEntryEventCode createFromCastor(final EventCodeComplexType castor, final ConfigFile configFile) throws Exception
		{
		final String id = castor.getId();
		final CalendarTimeSpanComplexType expiryTime = castor.getExpiryTime();
		// Stays Long.MIN_VALUE when the configuration gives no expiry time.
		long expiryTimeSpanMillis = Long.MIN_VALUE;
		if (expiryTime != null)
			expiryTimeSpanMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTime, configFile),100*TimeUnit.YEAR.getMaximumMillis());
		return new LogEntryEventCode(id, expiryTimeSpanMillis);
		}

	/**
	 * Keeps the input order and length; the first element that throws aborts the whole conversion,
	 * and a null array throws on its length.
	 */
	public static LogEntryEventCode[] createFromCastor(final EventCodeComplexType[] castorArray, final ConfigFile configFile) throws Exception
		{
		final LogEntryEventCode[] array = new LogEntryEventCode[castorArray.length];
		for (int i = 0; i < castorArray.length; i++)
			array[i] = createFromCastor(castorArray[i], configFile);
		return array;
		}

	public boolean isNone()
		{
		return this == NONE;
		}
	}
