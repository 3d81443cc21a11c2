/*
 * Defines four name-modifier values, each a singleton pairing an int code 0 to 3 with an
 * underscore-separated name. Class loading builds the constants first and then a Hashtable from
 * name to instance. valueOf resolves a name through that table and toString gives the name back,
 * so names and instances convert in both directions.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class StandardNameModifierTypeEnum implements java.io.Serializable {

    /**
     * Codes follow declaration order. Being compile-time constants, they can be used as switch
     * labels for getType().
     */
    public static final  int DETECTION_MINIMUM_TYPE =       0;
    public static final  StandardNameModifierTypeEnum DETECTION_MINIMUM =
                 new StandardNameModifierTypeEnum(DETECTION_MINIMUM_TYPE,       "detection_minimum");

    public static final  int NUMBER_OF_OBSERVATIONS_TYPE =  1;
    public static final  StandardNameModifierTypeEnum NUMBER_OF_OBSERVATIONS =
                 new StandardNameModifierTypeEnum(NUMBER_OF_OBSERVATIONS_TYPE,  "number_of_observations");

    public static final  int STANDARD_ERROR_TYPE =          2;
    public static final  StandardNameModifierTypeEnum STANDARD_ERROR =
                 new StandardNameModifierTypeEnum(STANDARD_ERROR_TYPE,          "standard_error");

    public static final  int STATUS_FLAG_TYPE =             3;
    public static final  StandardNameModifierTypeEnum STATUS_FLAG =
                 new StandardNameModifierTypeEnum(STATUS_FLAG_TYPE,             "status_flag");

    /**
     * Its initializer must stay after the constants. Run earlier, it would hand null values to
     * Hashtable.put and abort class loading with NullPointerException.
     */
    private static java.util.Hashtable _memberTable = init();

    private int    type        = -1;
    private String stringValue = null;

    private StandardNameModifierTypeEnum(int type, String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * The enumeration's order comes from hashing, so it does not run 0 to 3.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    public int getType() {
        return this.type;
    } //-- int getType() 

    private static java.util.Hashtable init() {
        // Each key repeats the text given to its constructor, which keeps valueOf(x.toString())
        // returning x.
        Hashtable<String, StandardNameModifierTypeEnum> members = new Hashtable<String, StandardNameModifierTypeEnum>();
        members.put("detection_minimum",      DETECTION_MINIMUM);
        members.put("number_of_observations", NUMBER_OF_OBSERVATIONS);
        members.put("standard_error",         STANDARD_ERROR);
        members.put("status_flag",            STATUS_FLAG);
        return members;
    } //-- java.util.Hashtable init() 

    public String toString() {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * valueOf("status_flag") returns STATUS_FLAG with code 3. "statusFlag" or null raises
     * IllegalArgumentException naming the rejected text.
     */
    public static StandardNameModifierTypeEnum valueOf(String string) {
        java.lang.Object obj = null;
        if (string != null) 
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid StandardNameModifierTypeEnum";
            throw new IllegalArgumentException(err);
        }
        return (StandardNameModifierTypeEnum) obj;
    } //-- StandardNameModifierTypeEnum valueOf(java.lang.String) 

}
