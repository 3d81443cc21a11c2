/*
 * Represents three statistic kinds, max, min and mean, as fixed instances with codes 0, 1 and 2.
 * At class load the constants are created and then filed by label in a Hashtable; valueOf() maps
 * text to an instance through it and enumerate() lists the stored values.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class StatisticsTypeString implements Serializable
{
    public static final int MAX_TYPE = 0;
    public static final int MIN_TYPE = 1;
    public static final int MEAN_TYPE = 2;

    public static final StatisticsTypeString MAX = new StatisticsTypeString(MAX_TYPE,
                                                                                    "max");

    public static final StatisticsTypeString MIN = new StatisticsTypeString(MIN_TYPE,
                                                                                    "min");

    public static final StatisticsTypeString MEAN = new StatisticsTypeString(MEAN_TYPE,
                                                                                      "mean");


    /**
     * Initialized after MAX, MIN and MEAN so that init() can store them; earlier placement would
     * hand Hashtable.put null values.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;


    private StatisticsTypeString(int type,
                                 String value)
    {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Enumarate methods are required for Castor Data Binding
     * 
     * @return enumeration
     */
    public static Enumeration enumerate()
    {
        return _memberTable.elements();
    }

    public int getType()
    {
        return this.type;
    }

    private static Hashtable init()
    {
        Hashtable members = new Hashtable();
        members.put("max", MAX);
        members.put("min", MIN);
        members.put("mean", MEAN);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * Exact, case-sensitive match: "mean" returns MEAN with getType() 2, while "MEAN", "average"
     * or null each throw IllegalArgumentException.
     */
    public static StatisticsTypeString valueOf(String string)
    {
        Object obj = null;
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid StatisticsTypeString";
            throw new IllegalArgumentException(err);
        }
        return (StatisticsTypeString) obj;
    }

}
