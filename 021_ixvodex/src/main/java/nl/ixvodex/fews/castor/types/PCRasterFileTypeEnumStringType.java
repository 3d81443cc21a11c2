/*
 * Defines five fixed members in the type-safe constant pattern, each pairing an int code from 0 to
 * 4 with a string key. init() registers them in a Hashtable so valueOf() can turn a key back into
 * the shared instance, and toString() returns the key.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class PCRasterFileTypeEnumStringType implements Serializable {
    public static final int PCRASTERTIMESERIES_TYPE = 0;
    public static final PCRasterFileTypeEnumStringType PCRASTERTIMESERIES = new PCRasterFileTypeEnumStringType(PCRASTERTIMESERIES_TYPE, "pcrastertimeseries");

    public static final int PCRASTERMAPS_TYPE = 1;
    public static final PCRasterFileTypeEnumStringType PCRASTERMAPS = new PCRasterFileTypeEnumStringType(PCRASTERMAPS_TYPE, "pcrastermaps");

    public static final int PITIMESERIES_TYPE = 2;
    public static final PCRasterFileTypeEnumStringType PITIMESERIES = new PCRasterFileTypeEnumStringType(PITIMESERIES_TYPE, "pitimeseries");

    public static final int PIMAPSTACK_TYPE = 3;
    public static final PCRasterFileTypeEnumStringType PIMAPSTACK = new PCRasterFileTypeEnumStringType(PIMAPSTACK_TYPE, "pimapstack");

    public static final int PITIMESERIESSKIPFIRSTTIMESTEP_TYPE = 4;
    /**
     * Keys are matched exactly, so valueOf("pitimeseriesSkipFirstTimeStep") succeeds while the
     * all-lowercase "pitimeseriesskipfirsttimestep" throws IllegalArgumentException.
     */
    public static final PCRasterFileTypeEnumStringType PITIMESERIESSKIPFIRSTTIMESTEP = new PCRasterFileTypeEnumStringType(PITIMESERIESSKIPFIRSTTIMESTEP_TYPE, "pitimeseriesSkipFirstTimeStep");

    /**
     * Must stay below the five constants; declared earlier, init() would put null values and
     * Hashtable.put would throw NullPointerException while the class initialises.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;

    private PCRasterFileTypeEnumStringType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Values come back in Hashtable order, not by code.
     */
    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("pcrastertimeseries", PCRASTERTIMESERIES);
        members.put("pcrastermaps", PCRASTERMAPS);
        members.put("pitimeseries", PITIMESERIES);
        members.put("pimapstack", PIMAPSTACK);
        members.put("pitimeseriesSkipFirstTimeStep", PITIMESERIESSKIPFIRSTTIMESTEP);
        return members;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }

    public static PCRasterFileTypeEnumStringType valueOf(String string) {
        Object obj = null;

        // Guards Hashtable.get, which throws NullPointerException on a null key; a null string
        // therefore ends in the IllegalArgumentException below.
        if (string != null) {
            obj = _memberTable.get(string);
        }

        if (obj == null) {
            String err = "'" + string + "' is not a valid " + "PCRasterFileTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return (PCRasterFileTypeEnumStringType)obj;
    }

}
