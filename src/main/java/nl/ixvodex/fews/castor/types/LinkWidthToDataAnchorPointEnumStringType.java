/*
 * Maps "left", "right" and "center" to three shared instances with codes 0, 1 and 2, and back.
 * Constants are created first, init stores them in _memberTable by string, valueOf resolves input
 * through the table, and toString returns the same string. The table must stay declared after the
 * constants, since static initialization runs in textual order and Hashtable does not accept null
 * values.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class LinkWidthToDataAnchorPointEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * LEFT
     */
    public static final int LEFT_TYPE = 0;

    /**
     * left
     */
    public static final LinkWidthToDataAnchorPointEnumStringType LEFT = new LinkWidthToDataAnchorPointEnumStringType(LEFT_TYPE, "left");

    /**
     * RIGHT
     */
    public static final int RIGHT_TYPE = 1;

    /**
     * right
     */
    public static final LinkWidthToDataAnchorPointEnumStringType RIGHT = new LinkWidthToDataAnchorPointEnumStringType(RIGHT_TYPE, "right");

    /**
     * CENTER
     */
    public static final int CENTER_TYPE = 2;

    /**
     * center
     */
    public static final LinkWidthToDataAnchorPointEnumStringType CENTER = new LinkWidthToDataAnchorPointEnumStringType(CENTER_TYPE, "center");

    //------------------------------/
    //- Constructors -/
    //------------------------------/

    private LinkWidthToDataAnchorPointEnumStringType(int type, String value) {
        // The field initializers (-1 and null) run after this call and are overwritten by the next
        // two lines.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- LinkWidthToDataAnchorPointEnumStringType(int, String)


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * enumeration
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Order follows the table's hashing, not necessarily LEFT, RIGHT, CENTER.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return the type of this
     * LinkWidthToDataAnchorPointEnumStringType
     */
    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     * 
     * 
     * 
     */
    private static java.util.Hashtable init(
    ) {
        Hashtable members = new Hashtable();
        // Keys are lowercase, though the javadoc of LEFT_TYPE reads LEFT, so valueOf("LEFT")
        // throws while valueOf("left") returns LEFT.
        members.put("left", LEFT);
        members.put("right", RIGHT);
        members.put("center", CENTER);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return the String representation of this
     * LinkWidthToDataAnchorPointEnumStringType
     */
    @Override
    public String toString(
    ) {
        // Returns the lookup key, so valueOf(RIGHT.toString()) gives back RIGHT with code 1.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.LinkWidthToDataAnchorPointEnumStringType valueOf(
            java.lang.String string) {
        LinkWidthToDataAnchorPointEnumStringType enumStringType = null;
        // Null is not passed to Hashtable.get, which would throw NullPointerException, and is
        // rejected below instead.
        if (string != null) {
            // "center" returns CENTER with code 2; "Center" returns null and leads to the
            // exception.
            enumStringType = (LinkWidthToDataAnchorPointEnumStringType) _memberTable.get(string);
        }
        if (enumStringType == null) {
            String err = "'" + string + "' is not a valid LinkWidthToDataAnchorPointEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return enumStringType;
    } //-- nl.ixvodex.fews.castor.types.LinkWidthToDataAnchorPointEnumStringType valueOf(java.lang.String) 


      //-----------/
     //- Members -/
    //-----------/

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


}
