/*
 * A mutable holder of five long time differences: the minimum and maximum time-zero difference,
 * the dispatch difference, and the early and late differences. Equality and hashing are by value
 * over all five fields, so instances can act as map keys or be compared after editing. The shared
 * NONE sentinel has all five fields at zero but is recognised only by identity through isNone.
 * createCopy lets a caller edit a copy with the setters while leaving the source unchanged.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import nl.ixvodex.util.None;

/**
 * Class for holding information about the time difference between forecast events and task runs.
 */
public class SkillScorePeriods implements None
{
    /**
     * NONE has all fields at zero, yet it is told apart from other instances only by reference,
     * not by its values.
     */
    public static final SkillScorePeriods NONE = new SkillScorePeriods();

    private long minTimeZeroDifference;
    private long maxTimeZeroDifference;
    private long dispatchTimeDifference;
    private long earlyDifference;
    private long lateDifference;

    /**
     * Only NONE uses this constructor, since the constructor is private and fills every field with
     * zero.
     */
    private SkillScorePeriods()
    {
        this(0L, 0L, 0L, 0L, 0L);
    }

    public SkillScorePeriods(long minTimeZeroDifference, long maxTimeZeroDifference, long dispatchTimeDifference, long earlyDifference, long lateDifference)
    {
        this.minTimeZeroDifference = minTimeZeroDifference;
        this.maxTimeZeroDifference = maxTimeZeroDifference;
        this.dispatchTimeDifference = dispatchTimeDifference;
        this.earlyDifference = earlyDifference;
        this.lateDifference = lateDifference;
    }

    public long getMinTimeZeroDifference()
    {
        return minTimeZeroDifference;
    }

    public long getMaxTimeZeroDifference()
    {
        return maxTimeZeroDifference;
    }

    public long getDispatchTimeDifference()
    {
        return dispatchTimeDifference;
    }

    public void setMinTimeZeroDifference(long minTimeZeroDifference)
    {
        this.minTimeZeroDifference = minTimeZeroDifference;
    }

    public void setMaxTimeZeroDifference(long maxTimeZeroDifference)
    {
        this.maxTimeZeroDifference = maxTimeZeroDifference;
    }

    public void setDispatchTimeDifference(long dispatchTimeDifference)
    {
        this.dispatchTimeDifference = dispatchTimeDifference;
    }

    public long getEarlyDifference()
    {
        return earlyDifference;
    }

    public void setEarlyDifference(long earlyDifference)
    {
        this.earlyDifference = earlyDifference;
    }

    public long getLateDifference()
    {
        return lateDifference;
    }

    public void setLateDifference(long lateDifference)
    {
        this.lateDifference = lateDifference;
    }


    /**
     * The copy equals its source field by field but is a distinct object, so a copy of NONE is not
     * NONE according to isNone.
     */
    public final SkillScorePeriods createCopy()
    {
        return new SkillScorePeriods(minTimeZeroDifference, maxTimeZeroDifference, dispatchTimeDifference, earlyDifference, lateDifference);
    }

    /**
     * All five fields must be equal. A separately built all-zero instance therefore equals NONE
     * even though isNone on it returns false.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof SkillScorePeriods))
        {
            return false;
        }

        SkillScorePeriods that = (SkillScorePeriods) o;

        if (minTimeZeroDifference != that.minTimeZeroDifference)
        {
            return false;
        }
        if (maxTimeZeroDifference != that.maxTimeZeroDifference)
        {
            return false;
        }
        if (dispatchTimeDifference != that.dispatchTimeDifference)
        {
            return false;
        }
        if (earlyDifference != that.earlyDifference)
        {
            return false;
        }
        if (lateDifference != that.lateDifference)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Each long is folded into an int by XOR-ing its high and low 32 bits, and the results are
        // combined with multiplier 31. The same five fields are used as in equals, which keeps the
        // two consistent.
        int result = (int) (minTimeZeroDifference ^ (minTimeZeroDifference >>> 32));
        result = 31 * result + (int) (maxTimeZeroDifference ^ (maxTimeZeroDifference >>> 32));
        result = 31 * result + (int) (dispatchTimeDifference ^ (dispatchTimeDifference >>> 32));
        result = 31 * result + (int) (earlyDifference ^ (earlyDifference >>> 32));
        result = 31 * result + (int) (lateDifference ^ (lateDifference >>> 32));
        return result;
    }

    /**
     * This is an identity test, not a value test; see equals.
     */
    public boolean isNone()
    {
        return this == NONE;
    }
}
