/*
 * Holds a maximum threshold: an id, a display name and a numeric id. It is built either from a
 * deprecated castor type or from plain values. The single numeric id is returned for both the up
 * and the down direction.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.DeprecatedMaxThresholdComplexType;

import org.exolab.castor.xml.ValidationException;

public class MaxThreshold
    implements Threshold
{
    private String id;
    private String name;
    private int intId;

    public MaxThreshold(DeprecatedMaxThresholdComplexType maxThreshold) throws ValidationException {
        // A null castor object is rejected at once rather than failing on the first getter.
        if (maxThreshold == null)
            throw new IllegalArgumentException("Argument 'maxThreshold' is null.");
        this.id = maxThreshold.getId();
        this.name = maxThreshold.getName();
        this.intId = maxThreshold.getIntId();
    }

    public MaxThreshold(String id, String name, int intId) {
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
        if (name != null)
            return name;
        // A missing name is reported as an empty string, never as null.
        return new String("");
    }

    public int getIntId() {
        return intId;
    }

    /**
     * Both directional ids return intId, so a max threshold has the same id upward and downward.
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
