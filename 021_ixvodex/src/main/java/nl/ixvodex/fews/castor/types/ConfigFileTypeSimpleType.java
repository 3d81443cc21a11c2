/*
 * Enumerates the kinds of configuration file as shared instances that each pair an int code with
 * an upper-case string. The six constants are built first, then a Hashtable keyed by those strings
 * is filled. valueOf resolves text against it and enumerate exposes its values. toString returns
 * the key, so converting to a string and back yields the same instance.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ConfigFileTypeSimpleType implements java.io.Serializable {

    /**
     * The codes run from 0 to 5 in declaration order, one per constant.
     */
    public static final int NONE_TYPE = 0;

    /**
     * No specific input
     */
    public static final ConfigFileTypeSimpleType NONE = new ConfigFileTypeSimpleType(
        NONE_TYPE, "NONE");

    public static final int XML_TYPE = 1;

    /**
     * For XML files
     */
    public static final ConfigFileTypeSimpleType XML = new ConfigFileTypeSimpleType(
        XML_TYPE, "XML");

    public static final int HTML_TYPE = 2;

    /**
     * For HTML files
     */
    public static final ConfigFileTypeSimpleType HTML = new ConfigFileTypeSimpleType(
        HTML_TYPE, "HTML");

    public static final int ZIP_TYPE = 3;

    /**
     * For ZIP files
     */
    public static final ConfigFileTypeSimpleType ZIP = new ConfigFileTypeSimpleType(
        ZIP_TYPE, "ZIP");

    public static final int MAPS_TYPE = 4;

    /**
     * For map files
     */
    public static final ConfigFileTypeSimpleType MAPS = new ConfigFileTypeSimpleType(
        MAPS_TYPE, "MAPS");

    public static final int IMAGES_TYPE = 5;

    /**
     * For image files
     */
    public static final ConfigFileTypeSimpleType IMAGES = new ConfigFileTypeSimpleType(
        IMAGES_TYPE, "IMAGES");

    /**
     * This field must stay below the constants: init stores them in a Hashtable, which throws on
     * null values during class initialization.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;

    private java.lang.String stringValue = null;

    private ConfigFileTypeSimpleType(int type, java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } // -- types.ConfigFileTypeSimpleType(int, java.lang.String)

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        return this.type;
    } // -- int getType()

    /**
     * Method init
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        // Keys are upper case only, so valueOf("xml") throws while valueOf("XML") returns XML.
        members.put("NONE", NONE);
        members.put("XML", XML);
        members.put("HTML", HTML);
        members.put("ZIP", ZIP);
        members.put("MAPS", MAPS);
        members.put("IMAGES", IMAGES);
        return members;
    } // -- java.util.Hashtable init()

    /**
     * Method toString
     */
    public String toString() {
        return this.stringValue;
    } // -- java.lang.String toString()

    /**
     * Method valueOf
     */
    public static ConfigFileTypeSimpleType valueOf(java.lang.String string) {
        Object obj = null;
        if (string != null) {
            // Without this guard a null argument would make Hashtable.get throw
            // NullPointerException instead of the IllegalArgumentException below.
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "'" + string + "' is not a valid ConfigFileTypeSimpleType";
            throw new IllegalArgumentException(err);
        }
        return (ConfigFileTypeSimpleType) obj;
    } // -- types.ConfigFileTypeSimpleType
      // valueOf(java.lang.String)

}
