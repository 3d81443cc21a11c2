/*
 * Defines the kinds of relation between a parent and a child node as four shared instances, each
 * with an int code and an upper-case string. The Hashtable built by init maps those strings to the
 * constants. valueOf uses it for parsing and enumerate walks its values. toString returns the same
 * string.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class DataRelationSimpleType implements Serializable
{
/**
 * The codes run from 0 to 3 in declaration order, one per constant.
 */
public static final int ROOTNODE_TYPE = 0;

/**
 * ROOTNODE relation
 */
public static final DataRelationSimpleType ROOTNODE = new DataRelationSimpleType(ROOTNODE_TYPE,
                                                                                 "ROOTNODE");

public static final int ONETOONE_TYPE = 1;

/**
 * One to one relation between parent and child node
 */
public static final DataRelationSimpleType ONETOONE = new DataRelationSimpleType(ONETOONE_TYPE,
                                                                                 "ONETOONE");

public static final int ONETOMANY_TYPE = 2;

/**
 * One to many relation between (one) parent and (many) child node
 */
public static final DataRelationSimpleType ONETOMANY = new DataRelationSimpleType(ONETOMANY_TYPE,
                                                                                  "ONETOMANY");

public static final int MANYTOMANY_TYPE = 3;

/**
 * Many to many relation between (many) parent and (many) child node
 */
public static final DataRelationSimpleType MANYTOMANY = new DataRelationSimpleType(MANYTOMANY_TYPE,
                                                                                   "MANYTOMANY");

/**
 * Placed after the four constants so that they exist when init puts them into the Hashtable. A
 * null value there would throw during class loading.
 */
private static Hashtable _memberTable = init();

private int type = -1;

private String stringValue = null;

private DataRelationSimpleType(int type,
                               String value) {
    super();
    this.type = type;
    this.stringValue = value;
}

/**
 * Method enumerate
 */
public static Enumeration enumerate() {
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
private static Hashtable init() {

    Hashtable members = new Hashtable();

    members.put("ROOTNODE",
        ROOTNODE);
    members.put("ONETOONE",
        ONETOONE);
    members.put("ONETOMANY",
        ONETOMANY);
    members.put("MANYTOMANY",
        MANYTOMANY);

    return members;

}

/**
 * Method toString
 */
public String toString() {
    return this.stringValue;
}

/**
 * Method valueOf
 */
public static DataRelationSimpleType valueOf(String string) {
    Object obj = null;
    // Skipping the lookup for null avoids a NullPointerException from Hashtable.get, so null is
    // rejected below with IllegalArgumentException.
    if (string != null)
        obj = _memberTable.get(string);
    if (obj == null) {
        String err = "'" + string +
                     "' is not a valid DataRelationSimpleType";
        throw new IllegalArgumentException(err);
    }
    // The cast is always valid because init puts only instances of this class into the table.
    return (DataRelationSimpleType) obj;
}
}
