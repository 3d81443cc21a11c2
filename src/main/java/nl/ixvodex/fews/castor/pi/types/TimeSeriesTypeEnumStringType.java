package nl.ixvodex.fews.castor.pi.types;

import java.util.Hashtable;

/**
 * Five series kinds with codes 0 to 4 in declaration order. The texts differ from those of
 * TimeSeriesType, which holds accumulative, instantaneous and mean.
 */
@SuppressWarnings("all")
public class TimeSeriesTypeEnumStringType implements java.io.Serializable {
    /**
     * external historical
     */
    public static final int VALUE_0_TYPE = 0;
    public static final TimeSeriesTypeEnumStringType VALUE_0 = new TimeSeriesTypeEnumStringType(VALUE_0_TYPE, "external historical");


    /**
     * external forecasting
     */
    public static final int VALUE_1_TYPE = 1;
    public static final TimeSeriesTypeEnumStringType VALUE_1 = new TimeSeriesTypeEnumStringType(VALUE_1_TYPE, "external forecasting");


    /**
     * simulated historical
     */
    public static final int VALUE_2_TYPE = 2;
    public static final TimeSeriesTypeEnumStringType VALUE_2 = new TimeSeriesTypeEnumStringType(VALUE_2_TYPE, "simulated historical");


    /**
     * simulated forecasting
     */
    public static final int VALUE_3_TYPE = 3;
    public static final TimeSeriesTypeEnumStringType VALUE_3 = new TimeSeriesTypeEnumStringType(VALUE_3_TYPE, "simulated forecasting");


    /**
     * temporary
     */
    public static final int VALUE_4_TYPE = 4;
    public static final TimeSeriesTypeEnumStringType VALUE_4 = new TimeSeriesTypeEnumStringType(VALUE_4_TYPE, "temporary");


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


    private TimeSeriesTypeEnumStringType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }


    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // The enumeration follows Hashtable order, not the codes 0 to 4.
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
        // Keys contain one space and must match the constructor text exactly. Putting a key twice
        // would replace the earlier constant and hide it from valueOf and enumerate.
        Hashtable members = new Hashtable();
        members.put("external historical", VALUE_0);
        members.put("external forecasting", VALUE_1);
        members.put("simulated historical", VALUE_2);
        members.put("simulated forecasting", VALUE_3);
        members.put("temporary", VALUE_4);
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
    public static TimeSeriesTypeEnumStringType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            // No trimming or case folding is done, so "external historical " with a trailing space
            // is rejected.
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid TimeSeriesTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (TimeSeriesTypeEnumStringType) obj;
    }


}
