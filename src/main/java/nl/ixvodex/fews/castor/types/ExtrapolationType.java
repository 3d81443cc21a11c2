/*
 * Maps the strings non, maxmin and linear to three singleton constants with codes 0, 1 and 2.
 * init() keys the constants by their strings once they exist, and valueOf turns text into a
 * constant.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ExtrapolationType implements java.io.Serializable {
    public final static int NON_TYPE = 0;
    public final static ExtrapolationType NON = new ExtrapolationType(0,"non");

    public final static int MAXMIN_TYPE = 1;
    public final static ExtrapolationType MAXMIN = new ExtrapolationType(1,"maxmin");

    public final static int LINEAR_TYPE = 2;
    public final static ExtrapolationType LINEAR = new ExtrapolationType(2,"linear");

    private int type = -1;
    private java.lang.String stringValue = null;

    /**
     * Placed after the constants; above them it would hand nulls to Hashtable.put, which throws.
     */
    private static java.util.Hashtable _memberTable = init();

    private ExtrapolationType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("non", NON);
        members.put("maxmin", MAXMIN);
        members.put("linear", LINEAR);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Exact match only: valueOf("linear") returns LINEAR, whose getType() is 2, while
     * valueOf("Linear") or null throws IllegalArgumentException.
     */
    public static ExtrapolationType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ExtrapolationType";
            throw new IllegalArgumentException(err);
        }
        return (ExtrapolationType) obj;
    }
}
