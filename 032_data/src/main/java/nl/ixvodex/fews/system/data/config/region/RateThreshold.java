/*
 * Holds one immutable rate threshold: an id, a name, a position index, an upIntId and a downIntId,
 * and a season. It can be built from a parsed DeprecatedRateThresholdComplexType, which always
 * gets Season.ALL_YEAR, or from explicit values. In both cases the entry hash passed to Entry
 * comes from the id alone.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class RateThreshold extends Entry<RateThreshold> implements Threshold, Identifiable {

    public static final Clasz<RateThreshold> clasz = Clasz.get(RateThreshold.class);

    private final String id, name;
    private final int index, upIntId, downIntId;
    private final Season season;

    public RateThreshold(final DeprecatedRateThresholdComplexType type, final int index) {
        // Arguments.require.notNull(type) is evaluated before the toSuper argument, so the check
        // on type runs before type.getId() is called for the hash.
        super(Arguments.require.notNull(type).toSuper(Entry.hash(type.getId())));
        this.id = type.getId();
        // A missing name becomes an empty string, so getName never returns null for this object.
        this.name = TextUtils.defaultIfNull(type.getName(), "");
        this.index = index;
        this.upIntId = type.getUpIntId();
        this.downIntId = type.getDownIntId();
        // The castor type carries no season, so thresholds built from it apply all year.
        this.season = Season.ALL_YEAR;
    }

    public RateThreshold(final String id, final String name, final int index, final int upIntId, final int downIntId, final Season season) {
        super(Entry.hash(id));
        this.id = id;
        this.name = TextUtils.defaultIfNull(name, "");
        this.index = index;
        this.upIntId = upIntId;
        this.downIntId = downIntId;
        this.season = season;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public int getUpIntId() {
        return this.upIntId;
    }

    @Override
    public int getDownIntId() {
        return this.downIntId;
    }

    public Season getSeason() {
        return this.season;
    }

}
