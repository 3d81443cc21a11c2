/*
 * Models sixteen archive task kinds as singleton instances, each carrying an integer code and a
 * descriptive label. During class loading the constants are built first, then init() registers
 * each one under its label in a shared Hashtable. valueOf() resolves a label through that table,
 * and enumerate() returns all sixteen stored values. getType() and toString() give back what the
 * private constructor stored, so code and label stay fixed for each instance.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The suppression covers the raw Hashtable puts in init().
 */
@SuppressWarnings("unchecked")
public class ArchiveTaskTypes implements Serializable
{
    /**
     * Codes run from 0 to 15 in declaration order, one per constant, with no repeats.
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
    public static final int VALUE_12_TYPE = 12;
    public static final int VALUE_13_TYPE = 13;
    public static final int VALUE_14_TYPE = 14;
    public static final int VALUE_15_TYPE = 15;

    /**
     * Each label here doubles as the lookup key in init(). The two must stay identical, including
     * case, for valueOf(toString()) to round-trip.
     */
    public static final ArchiveTaskTypes VALUE_0 = new ArchiveTaskTypes(VALUE_0_TYPE,
                                                                        "harvester internal catalogue");

    public static final ArchiveTaskTypes VALUE_1 = new ArchiveTaskTypes(VALUE_1_TYPE,
                                                                        "external netcdf storage harvester task");

    public static final ArchiveTaskTypes VALUE_2 = new ArchiveTaskTypes(VALUE_2_TYPE,
                                                                        "netCDF storage aggregate data task");

    public static final ArchiveTaskTypes VALUE_3 = new ArchiveTaskTypes(VALUE_3_TYPE,
                                                                        "incremental harvester internal catalogue");

    public static final ArchiveTaskTypes VALUE_4 = new ArchiveTaskTypes(VALUE_4_TYPE,
                                                                        "immediate harvester task");

    public static final ArchiveTaskTypes VALUE_5 = new ArchiveTaskTypes(VALUE_5_TYPE,
                                                                        "file sweeper");

    public static final ArchiveTaskTypes VALUE_6 = new ArchiveTaskTypes(VALUE_6_TYPE,
                                                                        "historical events exporter");

    public static final ArchiveTaskTypes VALUE_7 = new ArchiveTaskTypes(VALUE_7_TYPE,
                                                                        "system metrics calculator");

    public static final ArchiveTaskTypes VALUE_8 = new ArchiveTaskTypes(VALUE_8_TYPE,
                                                                        "amalgamate");

    public static final ArchiveTaskTypes VALUE_9 = new ArchiveTaskTypes(VALUE_9_TYPE,
                                                                        "metadata updater");

    public static final ArchiveTaskTypes VALUE_10 = new ArchiveTaskTypes(VALUE_10_TYPE,
                                                                         "clear internal catalogue");

    public static final ArchiveTaskTypes VALUE_11 = new ArchiveTaskTypes(VALUE_11_TYPE,
                                                                         "data management tool");

    public static final ArchiveTaskTypes VALUE_12 = new ArchiveTaskTypes(VALUE_12_TYPE,
                                                                         "remove data from archive");

    public static final ArchiveTaskTypes VALUE_13 = new ArchiveTaskTypes(VALUE_13_TYPE,
                                                                         "remove netcdf cache files");

    public static final ArchiveTaskTypes VALUE_14 = new ArchiveTaskTypes(VALUE_14_TYPE,
                                                                         "merge new data into archive");

    public static final ArchiveTaskTypes VALUE_15 = new ArchiveTaskTypes(VALUE_15_TYPE,
                                                                         "remove obsolete data from catalogue");


    /**
     * Must come after all sixteen constants. Otherwise init() would run while they are still null,
     * and the Hashtable would throw a NullPointerException during class initialization.
     */
    private static Hashtable _memberTable = init();

    /**
     * The -1 and null defaults never survive, because the constructor assigns both fields for
     * every instance.
     */
    private int type = -1;
    private String stringValue = null;


    private ArchiveTaskTypes(int type,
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
        // Yields sixteen values in the Hashtable's internal order, which is unrelated to the
        // codes, so sort by getType() if order matters.
        return _memberTable.elements();
    }

    public int getType()
    {
        return this.type;
    }

    /**
     * Capitalization differs between keys: "netCDF storage aggregate data task" uses mixed case,
     * while "external netcdf storage harvester task" is all lower case. Input must use each key's
     * own spelling exactly, because the lookup ignores nothing.
     */
    private static Hashtable init()
    {
        Hashtable members = new Hashtable();
        members.put("harvester internal catalogue", VALUE_0);
        members.put("external netcdf storage harvester task", VALUE_1);
        members.put("netCDF storage aggregate data task", VALUE_2);
        members.put("incremental harvester internal catalogue", VALUE_3);
        members.put("immediate harvester task", VALUE_4);
        members.put("file sweeper", VALUE_5);
        members.put("historical events exporter", VALUE_6);
        members.put("system metrics calculator", VALUE_7);
        members.put("amalgamate", VALUE_8);
        members.put("metadata updater", VALUE_9);
        members.put("clear internal catalogue", VALUE_10);
        members.put("data management tool", VALUE_11);
        members.put("remove data from archive", VALUE_12);
        members.put("remove netcdf cache files", VALUE_13);
        members.put("merge new data into archive", VALUE_14);
        members.put("remove obsolete data from catalogue", VALUE_15);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * The label must match a key exactly. For example, "amalgamate" returns VALUE_8 with getType()
     * 8, while "Amalgamate" throws IllegalArgumentException.
     */
    public static ArchiveTaskTypes valueOf(String string)
    {
        Object obj = null;
        // Hashtable.get rejects a null key, so null skips the lookup and ends in the same
        // exception, with 'null' in the message.
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ArchiveTaskTypes";
            throw new IllegalArgumentException(err);
        }
        // The cast holds because every value stored in the table is an instance of this class.
        return (ArchiveTaskTypes) obj;
    }

}
