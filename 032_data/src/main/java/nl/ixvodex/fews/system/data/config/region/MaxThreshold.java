/*
 * Holds one immutable max threshold: a string id, a display name, an integer id and a season. It
 * is built either from a deprecated parsed configuration element or directly from the four values.
 * Both the up and the down integer ids return the same single intId, so callers asking for either
 * direction get the same value.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.DeprecatedMaxThresholdComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class MaxThreshold implements Threshold {
    public static final Clasz<MaxThreshold> clasz = Clasz.get(MaxThreshold.class);
    private final String id;
    private final String name;
    private final int intId;
    private final Season season;

    /**
     * The id is interned on its own, and the name is interned with the id as second argument. The
     * season is always ALL_YEAR on this path because no season is read from the element.
     */
    public MaxThreshold(final DeprecatedMaxThresholdComplexType maxThreshold) {
        Arguments.require.notNull(maxThreshold);
        id = TextUtils.intern(maxThreshold.getId());
        name = TextUtils.intern(maxThreshold.getName(), id);
        intId = maxThreshold.getIntId();
        season = Season.ALL_YEAR;
    }

    /**
     * Unlike the constructor above, this one runs no null checks and stores the values exactly as
     * given.
     */
    public MaxThreshold(final String id, final String name, final int intId, final Season season){
        this.id = id;
        this.name = name;
        this.intId = intId;
        this.season = season;
    }

    @Override
    public String getId() { return id; }
    @Override
    public String getName() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    @Override
    public int getUpIntId() { return intId; }

    @Override
    public int getDownIntId() {
        return intId;
    }

    public Season getSeason() {
        return season;
    }
}
