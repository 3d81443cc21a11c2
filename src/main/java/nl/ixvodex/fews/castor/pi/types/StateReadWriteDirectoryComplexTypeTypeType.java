/*
 * Maps the two texts "file" and "directory" to two shared constants, whose toString gives back the
 * text and whose valueOf turns that text into the same constant, rejecting anything else with
 * IllegalArgumentException.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.util.Hashtable;

/**
 * Kind of a state location: a single file or a directory. The texts are matched exactly.
 */
@SuppressWarnings("all")
public class StateReadWriteDirectoryComplexTypeTypeType implements java.io.Serializable {
    /**
     * file
     */
    public static final int FILE_TYPE = 0;
    public static final StateReadWriteDirectoryComplexTypeTypeType FILE = new StateReadWriteDirectoryComplexTypeTypeType(FILE_TYPE, "file");

    /**
     * directory
     */
    public static final int DIRECTORY_TYPE = 1;
    public static final StateReadWriteDirectoryComplexTypeTypeType DIRECTORY = new StateReadWriteDirectoryComplexTypeTypeType(DIRECTORY_TYPE, "directory");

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

    private StateReadWriteDirectoryComplexTypeTypeType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // Yields FILE and DIRECTORY in Hashtable order, not by their type numbers 0 and 1.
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
        // FILE and DIRECTORY are declared above _memberTable, so both are set before this runs;
        // Hashtable.put throws on a null value, so a constant declared below _memberTable would
        // make class loading fail.
        Hashtable members = new Hashtable();
        members.put("file", FILE);
        members.put("directory", DIRECTORY);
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
    public static StateReadWriteDirectoryComplexTypeTypeType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            // Hashtable.get throws on a null key, so null skips the lookup and ends in the
            // IllegalArgumentException below, as does "File" or an empty string.
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid StateReadWriteDirectoryComplexTypeTypeType";
            throw new IllegalArgumentException(err);
        }
        return (StateReadWriteDirectoryComplexTypeTypeType) obj;
    }

}
