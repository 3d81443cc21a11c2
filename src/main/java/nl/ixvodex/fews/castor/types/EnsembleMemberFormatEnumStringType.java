package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Base enumeration for describing ensemble member format types.
**/
public class EnsembleMemberFormatEnumStringType implements java.io.Serializable {


    // ----------------/
    // - Constants -----/
    // ----------------/
    public static final int INDEX_TYPE = 0;
    /**
     * Codes 0 and 1, with strings "index" and "name". EnsembleMemberFormatValueTypeEnumStringType
     * uses the same strings and codes but is a separate class, so its instances cannot stand in
     * for these.
     */
    public static final nl.ixvodex.fews.castor.types.EnsembleMemberFormatEnumStringType INDEX = new EnsembleMemberFormatEnumStringType(INDEX_TYPE, "index");

    public static final int NAME_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.EnsembleMemberFormatEnumStringType NAME = new EnsembleMemberFormatEnumStringType(NAME_TYPE, "name");


    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private int type = -1;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private EnsembleMemberFormatEnumStringType(int type, java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.
     * 
     * @return an Enumeration over all possible elements of this
     * enumerated type
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Two elements in hashtable order, not necessarily index then name.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this
     * EnsembleMemberFormatEnumStringType
     * 
     * @return the type of this EnsembleMemberFormatEnumStringType
     */
    public int getType(
    ) {
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init(
    ) {
        // Depends on INDEX and NAME being declared above _memberTable. Otherwise Hashtable.put
        // would receive null and throw NullPointerException.
        Hashtable members = new Hashtable();
        members.put("index", INDEX);
        members.put("name", NAME);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * EnsembleMemberFormatEnumStringType
     * 
     * @return the String representation of this
     * EnsembleMemberFormatEnumStringType
     */
    public java.lang.String toString(
    ) {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the
     * EnsembleMemberFormatEnumStringType matching the given String
     * value.
     * 
     * @param string the String representation to look up
     * @return the EnsembleMemberFormatEnumStringType value of
     * parameter 'string'
     */
    public static nl.ixvodex.fews.castor.types.EnsembleMemberFormatEnumStringType valueOf(
            java.lang.String string) {
        java.lang.Object obj = null;
        // Exact, case-sensitive match: "Index", "" or null throws IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid EnsembleMemberFormatEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (EnsembleMemberFormatEnumStringType) obj;
    }

}
