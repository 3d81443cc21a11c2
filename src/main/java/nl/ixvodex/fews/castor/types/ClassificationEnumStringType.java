/*
 * Defines four classification levels as shared instances with codes 0 to 3 and capitalized text
 * forms. Class loading builds them first and then indexes them by text in a private table, which
 * valueOf reads to map text back to the instance.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
* Class ClassificationEnumStringType.
*/
public class ClassificationEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field CONFIDENTIAL_TYPE
     */
    public static final int CONFIDENTIAL_TYPE = 0;

    /**
     * Field CONFIDENTIAL
     */
    public static final ClassificationEnumStringType CONFIDENTIAL = new ClassificationEnumStringType(CONFIDENTIAL_TYPE, "Confidential");

    /**
     * Field RESTRICTED_TYPE
     */
    public static final int RESTRICTED_TYPE = 1;

    /**
     * Field RESTRICTED
     */
    public static final ClassificationEnumStringType RESTRICTED = new ClassificationEnumStringType(RESTRICTED_TYPE, "Restricted");

    /**
     * Field INTERNAL_TYPE
     */
    public static final int INTERNAL_TYPE = 2;

    /**
     * Field INTERNAL
     */
    public static final ClassificationEnumStringType INTERNAL = new ClassificationEnumStringType(INTERNAL_TYPE, "Internal");

    /**
     * Field PUBLIC_TYPE
     */
    public static final int PUBLIC_TYPE = 3;

    /**
     * Field PUBLIC
     */
    public static final ClassificationEnumStringType PUBLIC = new ClassificationEnumStringType(PUBLIC_TYPE, "Public");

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


      //----------------/
     //- Constructors -/
    //----------------/

    private ClassificationEnumStringType(int type, java.lang.String value) {
        super();
        // Replaces the -1 default with the constant's code, so CONFIDENTIAL.getType() is 0 and
        // PUBLIC.getType() is 3.
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.ClassificationEnumStringType(int, java.lang.String)


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate()
    {
        // Returns the four table values in Hashtable order, which need not match the code order 0
        // to 3.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return int
     */
    public int getType()
    {
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     * 
     * 
     * 
     * @return Hashtable
     */
    private static java.util.Hashtable init()
    {
        // Runs only after the four constants exist, because _memberTable is declared below them; a
        // null value here would make Hashtable.put throw NullPointerException during class
        // loading.
        Hashtable members = new Hashtable();
        // Keys keep their leading capital, and lookup is case-sensitive: "Confidential" resolves,
        // but "confidential" and "CONFIDENTIAL" do not.
        members.put("Confidential", CONFIDENTIAL);
        members.put("Restricted", RESTRICTED);
        members.put("Internal", INTERNAL);
        members.put("Public", PUBLIC);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return String
     */
    @Override
    public java.lang.String toString()
    {
        // Gives back the capitalized key text, so valueOf(RESTRICTED.toString()) returns
        // RESTRICTED.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.ClassificationEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // A null argument skips the lookup and, like an unknown string, reaches the exception
        // below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // For null the message reads 'null' is not a valid ClassificationEnumStringType.
            String err = "'" + string + "' is not a valid ClassificationEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast always succeeds since only init fills the table, and only with instances of
        // this class.
        return (ClassificationEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ClassificationEnumStringType valueOf(java.lang.String) 

}
