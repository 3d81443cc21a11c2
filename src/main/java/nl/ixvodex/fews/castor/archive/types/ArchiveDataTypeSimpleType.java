/*
 * Defines a fixed set of twelve archive data kinds as singleton instances, each pairing an integer
 * code with the label used in text form. Class initialization builds the twelve constants first,
 * then init() files each one under its label in a shared lookup table. valueOf() reads that table
 * to turn a label back into its instance, enumerate() hands out every stored value, and getType()
 * and toString() return the code and the label. The constructor is private, so this class creates
 * no instances beyond these twelve.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The unchecked warnings come from putting entries into the raw Hashtable in init(), which has no
 * type arguments.
 */
@SuppressWarnings("unchecked")
public class ArchiveDataTypeSimpleType implements Serializable
{
    /**
     * Codes run from 0 to 11 in declaration order with no gaps or repeats, and each constant below
     * receives exactly one of them.
     */
    public static final int VALUE_0_TYPE = 0;
    public static final int VALUE_1_TYPE = 1;
    public static final int VALUE_2_TYPE = 2;
    public static final int VALUE_3_TYPE = 3;
    public static final int VALUE_4_TYPE = 4;
    public static final int VALUE_5_TYPE = 5;
    public static final int VALUE_6_TYPE = 6;
    public static final int VALUE_7_TYPE = 7;
    public static final int VALUE_8_TYPE = 8;
    public static final int VALUE_9_TYPE = 9;
    public static final int VALUE_10_TYPE = 10;
    public static final int VALUE_11_TYPE = 11;

    /**
     * The label passed here must match, character for character, the key under which init() stores
     * the same instance; otherwise valueOf(x.toString()) would throw for that constant.
     */
    public static final ArchiveDataTypeSimpleType VALUE_0 = new ArchiveDataTypeSimpleType(VALUE_0_TYPE,
                                                                                          "observed timeseries");

    public static final ArchiveDataTypeSimpleType VALUE_1 = new ArchiveDataTypeSimpleType(VALUE_1_TYPE,
                                                                                          "simulated timeseries");

    public static final ArchiveDataTypeSimpleType VALUE_2 = new ArchiveDataTypeSimpleType(VALUE_2_TYPE,
                                                                                          "external forecast timeseries");

    public static final ArchiveDataTypeSimpleType VALUE_3 = new ArchiveDataTypeSimpleType(VALUE_3_TYPE,
                                                                                          "rating curves");

    public static final ArchiveDataTypeSimpleType VALUE_4 = new ArchiveDataTypeSimpleType(VALUE_4_TYPE,
                                                                                          "modifiers");

    public static final ArchiveDataTypeSimpleType VALUE_5 = new ArchiveDataTypeSimpleType(VALUE_5_TYPE,
                                                                                          "forecaster notes");

    public static final ArchiveDataTypeSimpleType VALUE_6 = new ArchiveDataTypeSimpleType(VALUE_6_TYPE,
                                                                                          "reports");

    public static final ArchiveDataTypeSimpleType VALUE_7 = new ArchiveDataTypeSimpleType(VALUE_7_TYPE,
                                                                                          "model states");

    public static final ArchiveDataTypeSimpleType VALUE_8 = new ArchiveDataTypeSimpleType(VALUE_8_TYPE,
                                                                                          "products");

    public static final ArchiveDataTypeSimpleType VALUE_9 = new ArchiveDataTypeSimpleType(VALUE_9_TYPE,
                                                                                          "snapshot");

    public static final ArchiveDataTypeSimpleType VALUE_10 = new ArchiveDataTypeSimpleType(VALUE_10_TYPE,
                                                                                           "logfiles");

    public static final ArchiveDataTypeSimpleType VALUE_11 = new ArchiveDataTypeSimpleType(VALUE_11_TYPE,
                                                                                           "configuration");


    /**
     * This field must stay below every constant. Static fields initialize in textual order, so if
     * it moved up, init() would read null constants and Hashtable.put would throw a
     * NullPointerException while the class loads.
     */
    private static Hashtable _memberTable = init();

    /**
     * The -1 and null defaults are overwritten by the constructor for every instance.
     */
    private int type = -1;
    private String stringValue = null;


    private ArchiveDataTypeSimpleType(int type,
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
        // The order of the returned values follows the Hashtable's hashing, not the declaration
        // order, so callers must not expect code 0 to come first.
        return _memberTable.elements();
    }

    public int getType()
    {
        return this.type;
    }

    /**
     * Keys are the exact labels. A duplicate key would silently replace the earlier entry and
     * leave one constant unreachable through valueOf().
     */
    private static Hashtable init()
    {
        Hashtable members = new Hashtable();
        members.put("observed timeseries", VALUE_0);
        members.put("simulated timeseries", VALUE_1);
        members.put("external forecast timeseries", VALUE_2);
        members.put("rating curves", VALUE_3);
        members.put("modifiers", VALUE_4);
        members.put("forecaster notes", VALUE_5);
        members.put("reports", VALUE_6);
        members.put("model states", VALUE_7);
        members.put("products", VALUE_8);
        members.put("snapshot", VALUE_9);
        members.put("logfiles", VALUE_10);
        members.put("configuration", VALUE_11);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * Lookup is exact and case-sensitive. For example, "rating curves" returns VALUE_3, whose
     * getType() is 3, while "Rating Curves" or a trailing space finds nothing and throws.
     */
    public static ArchiveDataTypeSimpleType valueOf(String string)
    {
        Object obj = null;
        // The null check is needed because Hashtable.get throws a NullPointerException on a null
        // key. Skipping the lookup lets null fall through to the IllegalArgumentException, whose
        // message then reads 'null' is not a valid ArchiveDataTypeSimpleType.
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ArchiveDataTypeSimpleType";
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail, because init() stores only instances of this class.
        return (ArchiveDataTypeSimpleType) obj;
    }

}
