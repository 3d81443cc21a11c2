/*
 * Holds a module's default run period and a flag for whether a cold state was exported. Each
 * setter replaces the volatile Period with a new one built from the new end plus the other,
 * current end.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Period;

public final class ModuleRunTime {

	private volatile Period defaultPeriod = Period.ANY_TIME;
	private volatile boolean coldStateExported = false;

	public Period getDefaultPeriod() {
		return defaultPeriod;
	}

	public long getDefaultStartTime() {
		return defaultPeriod.getStartTime();
	}

	public void setDefaultStartTime(long defaultStartTime) {
		// An unchanged value returns without locking. Inside the lock, the other end is read and
		// the Period replaced as one step with respect to the other setter, so concurrent start
		// and end updates keep each other's value.
		if (defaultPeriod.getStartTime() == defaultStartTime) return;
		synchronized (this) {
			defaultPeriod = Period.create(defaultStartTime, defaultPeriod.getEndTime());
		}
	}

	public long getDefaultEndTime() {
		return defaultPeriod.getEndTime();
	}

	public void setDefaultEndTime(final long defaultEndTime) {
		if (defaultPeriod.getEndTime() == defaultEndTime) return;
		synchronized (this) {
			defaultPeriod = Period.create(defaultPeriod.getStartTime(), defaultEndTime);
		}
	}


	public boolean isColdStateExported() {
		return coldStateExported;
	}

	public void setColdStateExported(boolean coldStateExported) {
		this.coldStateExported = coldStateExported;
	}

}
