package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A fixed set of three instances. The private constructor keeps outside code from adding values,
 * and valueOf maps the lowercase names back to these constants.
 */
public class McOSType implements Serializable
{
    public static final int WINDOWS_TYPE = 0;
    /** The type WINDOWS. */
    public static final McOSType WINDOWS = new McOSType(WINDOWS_TYPE, "windows");
    
    public static final int LINUX_TYPE = 1;
    /** The type LINUX. */
    public static final McOSType LINUX = new McOSType(LINUX_TYPE, "linux");
    
    public static final int HPUX_TYPE = 2;
    /** The type HPUX. */
    public static final McOSType HPUX = new McOSType(HPUX_TYPE, "hpux");
    
    /** Internal map holding the enumeration. */
    private static Hashtable _memberTable = init();
    
    /** Internal type variable. */
    private int type = -1;
    
    /** Internal string value. */
    private String stringValue = null;
    
    /**
     * private constructor.
     *
     * @param type the type used.
     * @param value the strinvalue for this enum
     */
    private McOSType(final int type, final String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * method used to be able to enumerate this enumerated object.
     *
     * @return Enumeration
     */
    public static Enumeration enumerate() { return _memberTable.elements(); }

    /**
     * method that returns the type of this enumerated type object.
     *
     * @return type
     */
    public int getType() { return this.type; }

    /**
     * method that initializes the enumerated object and all of its
     * values.
     *
     * @return Hashtable
     */
    private static Hashtable init() {
        // This runs from _memberTable's initializer, which is declared after the constants, so
        // they are already assigned. Declared earlier, Hashtable.put would get null values and
        // throw, and the class would fail to load.
        Hashtable members = new Hashtable();
        members.put("windows", WINDOWS);
        members.put("linux", LINUX);
        members.put("hpux", HPUX);
        return members;
    }

    /**
     * method that returns this enumerated obejct as a string.
     *
     * @return stringvalue
     */
    @Override
    public String toString() { return this.stringValue; }

    /**
     * method used to create this enum based on the string value.
     *
     * @param string the string value
     * @return McOSType
     */
    public static McOSType valueOf(final String string) {
        Object obj = null;
        // Hashtable rejects a null key, so null skips the lookup and ends in the
        // IllegalArgumentException instead. Matching is case-sensitive, so "Linux" is rejected.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // -- value is not an enumerated value
            String err = "'" + string + "' is not a valid McOSType";
            throw new IllegalArgumentException(err);
        }
        return (McOSType) obj;
    }

}
