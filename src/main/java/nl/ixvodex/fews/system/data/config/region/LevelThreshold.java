/*
 * An immutable level threshold identified by its id, with a name, a short name, a position in an
 * indexed list, int ids for upward and downward crossings, a warning level for each direction and
 * a season. Equality through fastEquals and the Entry hash both depend only on the id. The NONE
 * singleton carries a null id and placeholder values, and isNone detects it by identity.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class LevelThreshold extends Entry<LevelThreshold> implements Threshold, Identifiable, None
{
    public static final Clasz<LevelThreshold> clasz = Clasz.get(LevelThreshold.class);
    /**
     * Shared placeholder for "no threshold". It is compared by identity, never by id.
     */
    public static final LevelThreshold NONE = new LevelThreshold();

    @NullForNone private final String id;
    private final String name;
    /**
     * -1 marks a threshold outside an indexed list, as in NONE and the seven-argument constructor.
     */
    private final int index;
    private final int upIntId;
    private final int downIntId;
    private final ThresholdWarningLevel upWarningLevel;
    private final ThresholdWarningLevel downWarningLevel;
    private final String shortName;
    private final Season season;

    @NoneConstructor(ReferencesOtherNones.YES)
    private LevelThreshold()
    {
        // NONE has no id to hash, so it uses the fixed hash 0.
        super(0);
        id = null;
        name = "none";
        index = -1;
        shortName = "none";
        upIntId = -1;
        downIntId = -1;
        upWarningLevel = ThresholdWarningLevel.NONE;
        downWarningLevel = ThresholdWarningLevel.NONE;
        season = Season.ALL_YEAR;
    }

    /**
     * A threshold outside the region's indexed list (index -1), valid all year; without a short
     * name the name is used.
     */
    public LevelThreshold(String id, String name, String shortName, int upIntId, int downIntId,
                          ThresholdWarningLevel upWarningLevel, ThresholdWarningLevel downWarningLevel)
    {
        this(id, name, -1, shortName == null ? name : shortName, upIntId, downIntId, upWarningLevel, downWarningLevel, Season.ALL_YEAR);
    }

    public LevelThreshold(String id, String name, int index, String shortName, int upIntId, int downIntId,
                          ThresholdWarningLevel upWarningLevel, ThresholdWarningLevel downWarningLevel, Season season)
    {
        // The arguments are checked before super runs, and the hash is derived from the id so it
        // agrees with fastEquals.
        super(Arguments.require.
                notNull(id).
                notNull(name).
                notNull(shortName).
                notNull(upWarningLevel).
                notNull(downWarningLevel).
                toSuper(Entry.hash(id)));
        this.id = id;
        this.name = name;
        this.index = index;
        this.shortName = shortName;
        this.upIntId = upIntId;
        this.downIntId = downIntId;
        this.upWarningLevel = upWarningLevel;
        this.downWarningLevel = downWarningLevel;
        this.season = season;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    @NullForNone
    public String getId() {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public int getIndex()
    {
        return index;
    }

    public String getShortName()
    {
        return shortName;
    }

    @Override
    public int getUpIntId()
    {
        return upIntId;
    }

    @Override
    public int getDownIntId()
    {
        return downIntId;
    }

    public ThresholdWarningLevel getUpWarningLevel()
    {
        return upWarningLevel;
    }

    public ThresholdWarningLevel getDownWarningLevel()
    {
        return downWarningLevel;
    }

    public boolean isUpCrossingThreshold()
    {
        // A threshold counts as up-crossing when its up warning is at least as severe as its down
        // warning. With equal severities both this and isDownCrossingThreshold return true.
        return upWarningLevel.getSeverity() >= downWarningLevel.getSeverity();
    }

    public boolean isDownCrossingThreshold()
    {
        return downWarningLevel.getSeverity() >= upWarningLevel.getSeverity();
    }

    @Override
    public boolean fastEquals(@Nullable LevelThreshold o)
    {
        if (this == o) return true;
        if (o == null) return false;
        // Only ids are compared, so thresholds with the same id but different names or levels
        // count as equal.
        return TextUtils.equals(id, o.id);
    }

    public Season getSeason()
    {
        return season;
    }

    public boolean isNone()
    {
        return this == NONE;
    }
}
