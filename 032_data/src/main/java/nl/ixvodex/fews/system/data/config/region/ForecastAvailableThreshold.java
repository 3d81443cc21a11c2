/*
 * Holds one forecastAvailable threshold as an immutable Threshold. It can be built from a parsed
 * config element or from explicit values, and its single integer id serves as both the upward and
 * the downward integer id.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.DeprecatedForecastAvailableThresholdComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class ForecastAvailableThreshold implements Threshold {

    private final String id;
    private final String name;
    private final int intId;

    /**
     * When the config element has no name, the id is used as the name.
     */
    ForecastAvailableThreshold(final DeprecatedForecastAvailableThresholdComplexType type) {
        Arguments.require.notNull(type);
        this.id = type.getId();
        this.name = TextUtils.defaultIfNull(type.getName(), id);
        this.intId = type.getIntId();
    }

    ForecastAvailableThreshold(final String id, final String name, final int intId) {
        Arguments.require.notNull(id).notNull(name);
        this.id = id;
        this.name = name;
        this.intId = intId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    /**
     * Returns the same value as getDownIntId and getIntId.
     */
    @Override
    public int getUpIntId() {
        return intId;
    }

    @Override
    public int getDownIntId() {
        return intId;
    }
}
