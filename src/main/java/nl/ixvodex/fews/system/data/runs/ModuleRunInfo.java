/*
 * Run settings for one module instance: default start and end times that start unbounded at
 * Long.MIN_VALUE and Long.MAX_VALUE, and a flag recording whether a cold state was exported.
 * getDefaultPeriod turns the two times into a Period, reusing one cached instance while the times
 * stay unchanged.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Period;

/**
 * Stores run information specific to a module instance in a task run.
 */
public class ModuleRunInfo
{
    private long defaultStartTime = Long.MIN_VALUE;
    private long defaultEndTime = Long.MAX_VALUE;
    private Period cachedDefaultPeriod = null;
    private boolean coldStateExported = false;

    /**
     * Reuses the cached Period while it still equals the current start and end; after a setter
     * changes either time, the next call builds and caches a new one.
     */
    public Period getDefaultPeriod()
    {
        Period res = cachedDefaultPeriod;
        if (res != null && res.equals(defaultStartTime, defaultEndTime)) return res;
        res = new Period(defaultStartTime, defaultEndTime);
        cachedDefaultPeriod = res;
        return res;
    }

    public long getDefaultStartTime()
    {
        return defaultStartTime;
    }

    public void setDefaultStartTime(long defaultStartTime)
    {
        this.defaultStartTime = defaultStartTime;
    }

    public long getDefaultEndTime()
    {
        return defaultEndTime;
    }

    public void setDefaultEndTime(long defaultEndTime)
    {
        this.defaultEndTime = defaultEndTime;
    }

    public boolean isColdStateExported()
    {
        return coldStateExported;
    }

    public void setColdStateExported(boolean coldStateExported)
    {
        this.coldStateExported = coldStateExported;
    }
}
