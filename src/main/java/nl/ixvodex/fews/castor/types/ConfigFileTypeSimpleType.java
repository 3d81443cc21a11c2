/*
 * Lists seven file kinds (NONE, XML, HTML, ZIP, MAPS, IMAGES and TXT) as shared constants with
 * codes 0 to 6, in the type-safe enumeration style. The constants are created in declaration
 * order, then init() stores each one in _memberTable under its upper-case name. valueOf reads that
 * table and toString returns the same name, so text written from a constant parses back to the
 * same object.
 */
package nl.ixvodex.fews.castor.types;

public class ConfigFileTypeSimpleType implements java.io.Serializable {
    public final static int NONE_TYPE = 0;

    public final static ConfigFileTypeSimpleType NONE
        = new ConfigFileTypeSimpleType(NONE_TYPE, "NONE");

    public final static int XML_TYPE = 1;

    public final static ConfigFileTypeSimpleType XML
        = new ConfigFileTypeSimpleType(XML_TYPE, "XML");

    public final static int HTML_TYPE = 2;

    public final static ConfigFileTypeSimpleType HTML
        = new ConfigFileTypeSimpleType(HTML_TYPE, "HTML");

    public final static int ZIP_TYPE = 3;

    public final static ConfigFileTypeSimpleType ZIP
        = new ConfigFileTypeSimpleType(ZIP_TYPE, "ZIP");

    public final static int MAPS_TYPE = 4;

    public final static ConfigFileTypeSimpleType MAPS
        = new ConfigFileTypeSimpleType(MAPS_TYPE, "MAPS");

    public final static int IMAGES_TYPE = 5;

    public final static ConfigFileTypeSimpleType IMAGES
        = new ConfigFileTypeSimpleType(IMAGES_TYPE, "IMAGES");

    public final static int TXT_TYPE = 6;

    public final static ConfigFileTypeSimpleType TXT
        = new ConfigFileTypeSimpleType(TXT_TYPE, "TXT");

    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This is declared below the constants so they are already assigned when init() runs.
     * Hashtable.put would throw NullPointerException for any constant that was still null.
     */
    private static java.util.Hashtable _memberTable = init();

    private ConfigFileTypeSimpleType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Values come back in Hashtable order, which need not follow the order of the code.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("NONE", NONE);
        members.put("XML", XML);
        members.put("HTML", HTML);
        members.put("ZIP", ZIP);
        members.put("MAPS", MAPS);
        members.put("IMAGES", IMAGES);
        members.put("TXT", TXT);
        return members;
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Only exact upper-case names match. "XML" returns XML, while "xml", "Xml" or null throw
     * IllegalArgumentException naming the rejected text.
     */
    public static ConfigFileTypeSimpleType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid ConfigFileTypeSimpleType";
            throw new IllegalArgumentException(err);
        }
        return (ConfigFileTypeSimpleType) obj;
    }
}
