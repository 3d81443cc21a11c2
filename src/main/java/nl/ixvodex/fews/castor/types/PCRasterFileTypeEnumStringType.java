/*
 * Maps five fixed file-type names to shared instances, each with an int code from 0 to 4 and its
 * text form. The constants are built first during class initialization. Then init() indexes them
 * by their text in a static table, which valueOf() and enumerate() read. toString() returns that
 * same text, so it round-trips through valueOf().
 */
package nl.ixvodex.fews.castor.types;

public class PCRasterFileTypeEnumStringType implements java.io.Serializable {
    public static final int PCRASTERTIMESERIES_TYPE = 0;
    public static final PCRasterFileTypeEnumStringType PCRASTERTIMESERIES = new PCRasterFileTypeEnumStringType(PCRASTERTIMESERIES_TYPE, "pcrastertimeseries");
	
	public static final int PCRASTERMAPS_TYPE = 1;
    public static final PCRasterFileTypeEnumStringType PCRASTERMAPS = new PCRasterFileTypeEnumStringType(PCRASTERMAPS_TYPE, "pcrastermaps");

	public static final int PITIMESERIES_TYPE = 2;
    public static final PCRasterFileTypeEnumStringType PITIMESERIES = new PCRasterFileTypeEnumStringType(PITIMESERIES_TYPE, "pitimeseries");

	public static final int PIMAPSTACK_TYPE = 3;
    public static final PCRasterFileTypeEnumStringType PIMAPSTACK = new PCRasterFileTypeEnumStringType(PIMAPSTACK_TYPE, "pimapstack");
    
    public static final int PITIMESERIESSKIPFIRSTTIMESTEP_TYPE = 4;
    public static final PCRasterFileTypeEnumStringType PITIMESERIESSKIPFIRSTTIMESTEP = new PCRasterFileTypeEnumStringType(PITIMESERIESSKIPFIRSTTIMESTEP_TYPE, "pitimeseriesSkipFirstTimeStep");

    /**
     * Must stay below the constant declarations. Static initializers run in text order, so if
     * init() ran first it would put null values, which Hashtable rejects with a
     * NullPointerException, and class loading would fail.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private PCRasterFileTypeEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Returns the code from 0 to 4 fixed at construction, equal to the *_TYPE constant declared
     * with the same member.
     */
    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("pcrastertimeseries", PCRASTERTIMESERIES);
        members.put("pcrastermaps", PCRASTERMAPS);
        members.put("pitimeseries", PITIMESERIES);
        members.put("pimapstack", PIMAPSTACK);
        members.put("pitimeseriesSkipFirstTimeStep", PITIMESERIESSKIPFIRSTTIMESTEP);
        
        return members;
    }

    public String toString() {
        return this.stringValue;
    }

    /**
     * Lookup is exact and case-sensitive, so "pitimeseriesSkipFirstTimeStep" resolves but
     * "pitimeseriesskipfirsttimestep" throws. "pitimeseries" never matches the longer name by
     * prefix.
     */
    public static PCRasterFileTypeEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid PCRasterFileTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return (PCRasterFileTypeEnumStringType)obj;
    }
}
