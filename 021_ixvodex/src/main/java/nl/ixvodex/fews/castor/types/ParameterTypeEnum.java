/*
 * Defines three fixed members, instantaneous (0), accumulative (1) and mean (2), as shared
 * instances. init() indexes them by string so valueOf() can parse a key, and toString() returns it
 * unchanged.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ParameterTypeEnum implements Serializable {
    public static final int INSTANTANEOUS_TYPE = 0;
    public static final ParameterTypeEnum INSTANTANEOUS = new ParameterTypeEnum(INSTANTANEOUS_TYPE, "instantaneous");

    public static final int ACCUMULATIVE_TYPE = 1;
    public static final ParameterTypeEnum ACCUMULATIVE = new ParameterTypeEnum(ACCUMULATIVE_TYPE, "accumulative");

    public static final int MEAN_TYPE = 2;
    public static final ParameterTypeEnum MEAN = new ParameterTypeEnum(MEAN_TYPE, "mean");

    /**
     * Declared after the constants so that init() sees them already built rather than null.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;

    private ParameterTypeEnum(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Returns 0, 1 or 2, matching the *_TYPE constants.
     */
    public int getType() {
        return this.type;
    }

    /**
     * Each key must equal its member's constructor string to keep valueOf(x.toString()) == x.
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("instantaneous", INSTANTANEOUS);
        members.put("accumulative", ACCUMULATIVE);
        members.put("mean", MEAN);
        return members;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }

    public static ParameterTypeEnum valueOf(String string) {
        Object obj = null;

        if (string != null) {
            obj = _memberTable.get(string);
        }

        // Covers null, empty and unknown strings alike, e.g. "Mean" fails because keys are
        // case-sensitive.
        if (obj == null) {
            String err = "'" + string + "' is not a valid " + "ParameterTypeEnum";
            throw new IllegalArgumentException(err);
        }

        return (ParameterTypeEnum)obj;
    }

}
