/*
 * Eight named scheduled archive task kinds, each a singleton holding an int code from 0 to 7 and a
 * display string. After the constants are created, a table keyed by display string is built.
 * valueOf looks constants up by that text and enumerate lists them. Deserialization is routed back
 * through valueOf so that only these eight instances circulate.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class PredefinedScheduledArchiveTaskTypes implements Serializable {

    public final static int VALUE_0_TYPE = 0;
    public final static PredefinedScheduledArchiveTaskTypes VALUE_0 = new PredefinedScheduledArchiveTaskTypes(VALUE_0_TYPE, "harvester internal catalogue");
    public final static int VALUE_1_TYPE = 1;
    public final static PredefinedScheduledArchiveTaskTypes VALUE_1 = new PredefinedScheduledArchiveTaskTypes(VALUE_1_TYPE, "external netcdf storage harvester task");
    public final static int VALUE_2_TYPE = 2;
    public final static PredefinedScheduledArchiveTaskTypes VALUE_2 = new PredefinedScheduledArchiveTaskTypes(VALUE_2_TYPE, "netCDF storage aggregate data task");
    public final static int VALUE_3_TYPE = 3;
    public final static PredefinedScheduledArchiveTaskTypes VALUE_3 = new PredefinedScheduledArchiveTaskTypes(VALUE_3_TYPE, "incremental harvester internal catalogue");
    public final static int VALUE_4_TYPE = 4;
    public final static PredefinedScheduledArchiveTaskTypes VALUE_4 = new PredefinedScheduledArchiveTaskTypes(VALUE_4_TYPE, "file sweeper");
    public final static int VALUE_5_TYPE = 5;
    public final static PredefinedScheduledArchiveTaskTypes VALUE_5 = new PredefinedScheduledArchiveTaskTypes(VALUE_5_TYPE, "historical events exporter");
    public final static int VALUE_6_TYPE = 6;
    public final static PredefinedScheduledArchiveTaskTypes VALUE_6 = new PredefinedScheduledArchiveTaskTypes(VALUE_6_TYPE, "system metrics calculator");
    public final static int VALUE_7_TYPE = 7;
    public final static PredefinedScheduledArchiveTaskTypes VALUE_7 = new PredefinedScheduledArchiveTaskTypes(VALUE_7_TYPE, "amalgamate");

    /**
     * This field is declared after the constants because static initializers run top to bottom and
     * Hashtable.put throws on a null value, so an earlier position would make class loading fail.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;

    private PredefinedScheduledArchiveTaskTypes(int type, String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * Order follows the Hashtable's hashing, not the type codes.
     */
    public static Enumeration enumerate() {
        return (_memberTable.elements());
    }

    public int getType() {
        return type;
    }

    /**
     * Key casing matters: VALUE_2 is stored under "netCDF storage aggregate data task" while
     * VALUE_1 uses lower-case "netcdf".
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("harvester internal catalogue", VALUE_0);
        members.put("external netcdf storage harvester task", VALUE_1);
        members.put("netCDF storage aggregate data task", VALUE_2);
        members.put("incremental harvester internal catalogue", VALUE_3);
        members.put("file sweeper", VALUE_4);
        members.put("historical events exporter", VALUE_5);
        members.put("system metrics calculator", VALUE_6);
        members.put("amalgamate", VALUE_7);
        return members;
    }

    public String toString() {
        return stringValue;
    }

    /**
     * Swaps a freshly deserialized copy for the matching constant, so identity checks such as ==
     * stay valid across serialization. A stream carrying a display string that is not in the table
     * makes deserialization fail with IllegalArgumentException.
     */
    private Object readResolve() {
        return valueOf(this.stringValue);
    }

    /**
     * Only an exact string match succeeds: "file sweeper" returns VALUE_4 with type 4, whereas
     * "netcdf storage aggregate data task" or null throws IllegalArgumentException, and the
     * message names the rejected value.
     */
    public static PredefinedScheduledArchiveTaskTypes valueOf(String string) {
        PredefinedScheduledArchiveTaskTypes enumeration = null;
        Object obj = null;
        if (string != null)
            obj = _memberTable.get(string);
        if (obj != null) {
            enumeration = (PredefinedScheduledArchiveTaskTypes) obj;
        }
        else {
            String err =
                    "'" + string
                            + "' is not a valid PredefinedScheduledArchiveTaskTypes";
            throw new IllegalArgumentException(err);
        }
        return enumeration;
    }
}
