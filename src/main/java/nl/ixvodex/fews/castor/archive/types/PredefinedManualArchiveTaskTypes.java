/*
 * Fixed set of five named manual archive task kinds, each a singleton carrying an int code and a
 * display string. Static initialization creates the constants first and then a table of them keyed
 * by display string. valueOf uses that table to map text back to a constant, and enumerate uses it
 * to list the constants.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class PredefinedManualArchiveTaskTypes implements Serializable {

    public final static int VALUE_0_TYPE = 0;
    public final static PredefinedManualArchiveTaskTypes VALUE_0 = new PredefinedManualArchiveTaskTypes(VALUE_0_TYPE, "metadata updater");
    public final static int VALUE_1_TYPE = 1;
    public final static PredefinedManualArchiveTaskTypes VALUE_1 = new PredefinedManualArchiveTaskTypes(VALUE_1_TYPE, "clear internal catalogue");
    public final static int VALUE_2_TYPE = 2;
    public final static PredefinedManualArchiveTaskTypes VALUE_2 = new PredefinedManualArchiveTaskTypes(VALUE_2_TYPE, "data management tool");
    public final static int VALUE_3_TYPE = 3;
    public final static PredefinedManualArchiveTaskTypes VALUE_3 = new PredefinedManualArchiveTaskTypes(VALUE_3_TYPE, "remove data from archive");
    public final static int VALUE_4_TYPE = 4;
    public final static PredefinedManualArchiveTaskTypes VALUE_4 = new PredefinedManualArchiveTaskTypes(VALUE_4_TYPE, "remove netcdf cache files");

    /**
     * This field must stay below the constants because static fields initialize in textual order
     * and Hashtable rejects null values, so running init any earlier would throw while the class
     * loads.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;

    private PredefinedManualArchiveTaskTypes(int type, String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * Elements come out in Hashtable hash order, not in declaration or type-code order.
     */
    public static Enumeration enumerate() {
        return (_memberTable.elements());
    }

    public int getType() {
        return type;
    }

    /**
     * Each key must match its constant's display string exactly, so that valueOf(c.toString())
     * returns c.
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("metadata updater", VALUE_0);
        members.put("clear internal catalogue", VALUE_1);
        members.put("data management tool", VALUE_2);
        members.put("remove data from archive", VALUE_3);
        members.put("remove netcdf cache files", VALUE_4);
        return members;
    }

    public String toString() {
        return stringValue;
    }

    /**
     * Lookup is exact and case-sensitive: "remove data from archive" yields VALUE_3 (type 3),
     * while "Remove Data From Archive", an unknown string or null throws IllegalArgumentException,
     * so the method never returns null.
     */
    public static PredefinedManualArchiveTaskTypes valueOf(String string) {
        PredefinedManualArchiveTaskTypes enumeration = null;
        Object obj = null;
        if (string != null)
            obj = _memberTable.get(string);
        if (obj != null) {
            enumeration = (PredefinedManualArchiveTaskTypes) obj;
        }
        else {
            String err =
                    "'" + string
                            + "' is not a valid PredefinedManualArchiveTaskTypes";
            throw new IllegalArgumentException(err);
        }
        return enumeration;
    }
}
