package nl.ixvodex.fews.castor.archive.types;

import java.util.Hashtable;

/**
 * Kind of values in an archived netcdf file: scalar time series or grids. The texts are matched
 * exactly.
 */
@SuppressWarnings("all")
public class ValueType implements java.io.Serializable {
    /**
     * scalar
     */
    public static final int SCALAR_TYPE = 0;
    public static final ValueType SCALAR = new ValueType(SCALAR_TYPE, "scalar");

    /**
     * grid
     */
    public static final int GRID_TYPE = 1;
    public static final ValueType GRID = new ValueType(GRID_TYPE, "grid");

    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private java.lang.String stringValue = null;

    private ValueType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        return this.type;
    }

    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("scalar", SCALAR);
        members.put("grid", GRID);
        return members;
    }

    /**
     * Method toString
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf
     */
    public static ValueType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid ValueType";
            throw new IllegalArgumentException(err);
        }
        return (ValueType) obj;
    }

}
