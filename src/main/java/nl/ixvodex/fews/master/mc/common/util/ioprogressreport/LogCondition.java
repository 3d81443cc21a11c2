/*
 * Threshold rule for IO progress logging: isTriggered is true when count, byte size or failures
 * reach their thresholds, or the age exceeds its limit. NEVER and ALWAYS are recognized by
 * identity and skip the comparisons.
 */
package nl.ixvodex.fews.master.mc.common.util.ioprogressreport;

import java.io.Serializable;

public class LogCondition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int count;
	private final long byteSize;
	private final int failures;
	private final long lastReportAgeMillis;

	public static LogCondition NEVER = new LogCondition(Integer.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, Long.MAX_VALUE);
	public static LogCondition ALWAYS = new LogCondition(Integer.MIN_VALUE, Long.MIN_VALUE, Integer.MIN_VALUE, Long.MIN_VALUE);

	public LogCondition(int count, long byteSize, int failures, long lastReportAgeMillis)
	{
		this.count = count;
		this.byteSize = byteSize;
		this.failures = failures;
		this.lastReportAgeMillis = lastReportAgeMillis;
	}

	public static LogCondition forMillis(long lastReportAgeMillis)
	{
		// In practice only age can trigger, since the other thresholds are reached only at their
		// type's maximum value.
		return new LogCondition(Integer.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, lastReportAgeMillis);
	}

	@Override
    public String toString()
	{
		if (this == NEVER)
			return "never";

		if (this == ALWAYS)
			return "always";

		return "count >= " + count + " || byteSize >= " + byteSize + " || failures >= " + failures + " || lastReportAgeMillis > " + lastReportAgeMillis;
	}

	public boolean isTriggered(int count, long byteSize, int failures, long lastReportAgeMillis)
	{
		if (this == NEVER)
			return false;

		if (this == ALWAYS)
			return true;

		// A threshold of 100 items triggers at a count of 100, while an age limit of 5000 triggers
		// only from 5001.
		return count >= this.count
			|| byteSize >= this.byteSize
			|| failures >= this.failures
			|| lastReportAgeMillis > this.lastReportAgeMillis;
	}
}
