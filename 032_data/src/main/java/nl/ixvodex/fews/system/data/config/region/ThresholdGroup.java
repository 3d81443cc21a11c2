/*
 * Immutable group of thresholds identified by an id. Level and rate thresholds are each held
 * twice: in an id-keyed EntrySet for lookup by id, and in an array ordered by each threshold's own
 * index. The group also holds at most one max threshold and a required default threshold. Lookups
 * by id, by threshold type or by runtime class all go through those sets and the single max slot.
 * The group doubles as a ThresholdGroupList containing only itself, so code that expects a list of
 * groups can take one group directly; NONE is an empty such list.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

@Immutable
public final class ThresholdGroup extends Entry<ThresholdGroup> implements ThresholdGroupList, Identifiable, None {
    public static final Clasz<ThresholdGroup> clasz = Clasz.get(ThresholdGroup.class);
    /**
     * Sentinel for no group: id "none", index -1, no default threshold, empty sets and arrays, and
     * size 0 as a list.
     */
    public static final ThresholdGroup NONE = new ThresholdGroup();

    @NullForNone
    private final String id;
    private final int index;
    private final String name;
    private final DefaultThreshold defaultThreshold;
    private final EntrySet<LevelThreshold> levelThresholdSet;
    private final LevelThreshold[] levelThresholds;
    private final EntrySet<RateThreshold> rateThresholdsSet;
    private final RateThreshold[] rateThresholds;
    private final @Nullable MaxThreshold maxThreshold;

    @NoneConstructor(ReferencesOtherNones.NO)
    private ThresholdGroup() {
        // NONE gets hash 0; real groups hash their id.
        super(0);
        this.id = "none";
        this.index = -1;
        this.name = id;
        this.defaultThreshold = null;
        this.levelThresholdSet = new EntrySet<LevelThreshold>(Clasz.get(LevelThreshold.class));
        this.levelThresholds = Clasz.get(LevelThreshold.class).emptyArray();
        this.rateThresholdsSet = new EntrySet<RateThreshold>(Clasz.get(RateThreshold.class));
        this.rateThresholds = Clasz.get(RateThreshold.class).emptyArray();
        this.maxThreshold = null;
    }

    public ThresholdGroup(
            final String id,
            final int index,
            final String name,
            final EntrySet<LevelThreshold> levelThresholdSet,
            final EntrySet<RateThreshold> rateThresholdsSet,
            final @Nullable MaxThreshold maxThreshold,
            final DefaultThreshold defaultThreshold) {
        // The null checks run before Entry.hash(id) is evaluated, so a null id fails the argument
        // check rather than the hashing.
        super(Arguments.require.notNull(id).notNull(name).notNull(levelThresholdSet).notNull(rateThresholdsSet).notNull(defaultThreshold).toSuper(Entry.hash(id)));
        this.id = id;
        this.index = index;
        this.name = name;
        this.levelThresholdSet = ObjectUtils.unsafe(levelThresholdSet);
        this.levelThresholds = LevelThreshold.clasz.newArray(levelThresholdSet.size());
        // Each threshold is stored at its own getIndex(), so the indices in the set must be
        // exactly 0..size-1. For example, three thresholds with indices 0, 2 and 5 throw
        // ArrayIndexOutOfBoundsException at 5 and leave slot 1 null.
        levelThresholdSet.forEach(levelThreshold -> levelThresholds[levelThreshold.getIndex()] = levelThreshold);
        this.rateThresholdsSet = ObjectUtils.unsafe(rateThresholdsSet);
        this.rateThresholds = RateThreshold.clasz.newArray(rateThresholdsSet.size());
        // The same indexing rule as for level thresholds applies here.
        rateThresholdsSet.forEach(rateThreshold -> rateThresholds[rateThreshold.getIndex()] = rateThreshold);
        this.maxThreshold = maxThreshold;
        this.defaultThreshold = defaultThreshold;
    }

    @Override
    @NullForNone
    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    int getLevelThresholdsCount() {
        return levelThresholds.length;
    }

    int getRateThresholdsCount() {
        return rateThresholds.length;
    }

    /**
     * A group holds at most one max threshold, so the count is 0 or 1.
     */
    int getMaxThresholdsCount() {
        if (maxThreshold != null) return 1;
        else return 0;
    }

    public @Nullable LevelThreshold getLevelThreshold(final String id) {
        return levelThresholdSet.get(id);
    }

    public @Nullable RateThreshold getRateThreshold(final String id) {
        return rateThresholdsSet.get(id);
    }

    public @Nullable MaxThreshold getMaxThreshold(final String id) {
        // The single max threshold is returned only when its id matches the requested one.
        if (maxThreshold == null || !TextUtils.equals(maxThreshold.getId(), id)) return null;
        else return maxThreshold;
    }

    /**
     * Dispatches on runtime type and matches by id only, so a different instance with the same id
     * counts as contained; any other Threshold implementation gives false.
     */
    public boolean contains(final Threshold threshold) {
        final String id = threshold.getId();
        if (threshold instanceof LevelThreshold) {
            return getLevelThreshold(id) != null;
        } else if (threshold instanceof RateThreshold) {
            return getRateThreshold(id) != null;
        } else if (threshold instanceof MaxThreshold) {
            return getMaxThreshold(id) != null;
        } else {
            return false;
        }
    }

    /**
     * FORECAST_AVAILABLE_THRESHOLD has no stored threshold here and yields null; a type constant
     * the switch does not handle throws IllegalArgumentException.
     */
    public @Nullable Threshold getThreshold(final String id, final ThresholdEvent.ThresholdType thresholdType) {
        switch (thresholdType) {
            case LEVEL_THRESHOLD:
                return levelThresholdSet.get(id);
            case RATE_THRESHOLD:
                return rateThresholdsSet.get(id);
            case MAX_THRESHOLD:
                if (maxThreshold == null || !TextUtils.equals(maxThreshold.getId(), id)) return null;
                else return maxThreshold;
            case FORECAST_AVAILABLE_THRESHOLD:
                return null;
            default:
                throw new IllegalArgumentException(String.format("Unknown ThresholdType %s", thresholdType));
        }
    }

    /**
     * Returns the position in the index-ordered array, which for a member equals the threshold's
     * own index.
     */
    public int indexOfLevelThreshold(final LevelThreshold levelThreshold) {
        return ObjectArrayUtils.indexOf(levelThresholds, levelThreshold);
    }

    public UnmodifiableList<LevelThreshold> getLevelThresholdsList() {
        // A list view over the internal array, so its order follows the threshold indices.
        return LevelThreshold.clasz.listUnsafe(levelThresholds);
    }

    UnmodifiableList<RateThreshold> getRateThresholdsList() {
        return RateThreshold.clasz.listUnsafe(rateThresholds);
    }

    UnmodifiableList<MaxThreshold> getMaxThresholdsList() {
        if (maxThreshold == null) return MaxThreshold.clasz.emptyList();
        else return MaxThreshold.clasz.list(maxThreshold);
    }

    public DefaultThreshold getDefaultThreshold() {
        return defaultThreshold;
    }

    @Override
    public String toString() {
        // NONE prints as "NONE" rather than its id "none".
        if (this == NONE) return "NONE";
        return id;
    }

    @Override
    public int size() {
        // As a list, a real group holds exactly itself and NONE holds nothing.
        if (this == NONE) return 0;
        else return 1;
    }

    @Override
    public ThresholdGroup get(final int index) {
        // Only index 0 is accepted, and it returns this even for NONE, whose size is 0.
        Arguments.require.equals(0, index);
        return this;
    }

    @Override
    public boolean contains(final ThresholdGroup other) {
        // Matches by id only, so any group with the same id counts as present.
        return TextUtils.equals(id, other.id);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
