/*
 * Maps each marker style name, such as "square" or "+", to one shared constant that carries an int
 * code from 0 to 8. The constructor is private, so the public constants are the only instances.
 * init fills a Hashtable keyed by the same strings the constants return from toString, and valueOf
 * and enumerate both read that table. Passing a constant's toString result to valueOf therefore
 * gives back the same instance, e.g. valueOf("+") returns VALUE_7, whose getType is 7.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class MarkerStyleEnumStringType implements Serializable {
    /**
     * Starts at -1, but the only constructor always overwrites it, so every instance holds one of
     * the VALUE_n_TYPE codes.
     */
    private int type = -1;

    private String stringValue = null;

    public static final int VALUE_0_TYPE = 0;

    public static final MarkerStyleEnumStringType VALUE_0
            = new MarkerStyleEnumStringType(VALUE_0_TYPE, "none");

    public static final int VALUE_1_TYPE = 1;

    public static final MarkerStyleEnumStringType VALUE_1
            = new MarkerStyleEnumStringType(VALUE_1_TYPE, "square");

    public static final int VALUE_2_TYPE = 2;

    public static final MarkerStyleEnumStringType VALUE_2
            = new MarkerStyleEnumStringType(VALUE_2_TYPE, "diamond");

    public static final int VALUE_3_TYPE = 3;

    public static final MarkerStyleEnumStringType VALUE_3
            = new MarkerStyleEnumStringType(VALUE_3_TYPE, "triangleup");

    public static final int VALUE_4_TYPE = 4;

    public static final MarkerStyleEnumStringType VALUE_4
            = new MarkerStyleEnumStringType(VALUE_4_TYPE, "triangledown");

    public static final int VALUE_5_TYPE = 5;

    public static final MarkerStyleEnumStringType VALUE_5
            = new MarkerStyleEnumStringType(VALUE_5_TYPE, "circle");

    public static final int VALUE_6_TYPE = 6;

    public static final MarkerStyleEnumStringType VALUE_6
            = new MarkerStyleEnumStringType(VALUE_6_TYPE, "x");

    public static final int VALUE_7_TYPE = 7;

    public static final MarkerStyleEnumStringType VALUE_7
            = new MarkerStyleEnumStringType(VALUE_7_TYPE, "+");

    public static final int VALUE_8_TYPE = 8;

    public static final MarkerStyleEnumStringType VALUE_8
            = new MarkerStyleEnumStringType(VALUE_8_TYPE, "rectangle");


    /**
     * The string given here must equal the key used for the same constant in init, or
     * valueOf(toString()) would fail for it.
     */
    private MarkerStyleEnumStringType(final int type, final String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Values come in the Hashtable's internal order, not by code 0 to 8, so callers needing a
     * stable order must sort by getType.
     */
    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    public static MarkerStyleEnumStringType valueOf(final String string) {
        Object obj = null;

        // Hashtable.get throws on a null key, so null is screened here and reported through the
        // same IllegalArgumentException as an unknown name. Matching is exact and case-sensitive,
        // so "Square" is rejected.
        if (string != null) {
            obj = _memberTable.get(string);
        }

        if (obj == null) {
            String err = "'" + string + "' is not a valid MarkerStyleEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return ((MarkerStyleEnumStringType)obj);
    }

    public String toString() {
        return this.stringValue;
    }

    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();

        members.put("none", VALUE_0);

        members.put("square", VALUE_1);

        members.put("diamond", VALUE_2);

        members.put("triangleup", VALUE_3);

        members.put("triangledown", VALUE_4);

        members.put("circle", VALUE_5);

        members.put("x", VALUE_6);

        members.put("+", VALUE_7);

        members.put("rectangle", VALUE_8);

        return members;
    }

    /**
     * Declared after every constant because static fields initialize in textual order; placed
     * above them, init would pass null values, and Hashtable.put would throw NullPointerException
     * while the class loads.
     */
    private static java.util.Hashtable _memberTable = init();

}
