package nl.ixvodex.fews.castor.pi.types;

import java.util.Hashtable;

/**
 * Three time series types with codes 0 to 2. valueOf(t.toString()) returns the same shared
 * instance t.
 */
@SuppressWarnings("all")
public class TimeSeriesType implements java.io.Serializable {
    /**
     * accumulative
     */
    public static final int ACCUMULATIVE_TYPE = 0;
    public static final TimeSeriesType ACCUMULATIVE = new TimeSeriesType(ACCUMULATIVE_TYPE, "accumulative");


    /**
     * instantaneous
     */
    public static final int INSTANTANEOUS_TYPE = 1;
    public static final TimeSeriesType INSTANTANEOUS = new TimeSeriesType(INSTANTANEOUS_TYPE, "instantaneous");


    /**
     * mean
     */
    public static final int MEAN_TYPE = 2;
    public static final TimeSeriesType MEAN = new TimeSeriesType(MEAN_TYPE, "mean");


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


    private TimeSeriesType(final int type, final java.lang.String str) {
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
        // This runs only after ACCUMULATIVE, INSTANTANEOUS and MEAN exist, because the table field
        // is declared below them. A null value here would make Hashtable.put throw.
        Hashtable members = new Hashtable();
        members.put("accumulative", ACCUMULATIVE);
        members.put("instantaneous", INSTANTANEOUS);
        members.put("mean", MEAN);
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
    public static TimeSeriesType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            obj = _memberTable.get(str);
        }
        // Reached for null and for unknown or differently cased text, such as "Mean".
        if (obj == null) {
            String err = "'" + str + "' is not a valid TimeSeriesType";
            throw new IllegalArgumentException(err);
        }
        return (TimeSeriesType) obj;
    }


}
