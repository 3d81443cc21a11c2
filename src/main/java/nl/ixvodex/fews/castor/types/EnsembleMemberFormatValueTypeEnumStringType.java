package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Base enumeration for describing ensemble member format value types.
**/
public class EnsembleMemberFormatValueTypeEnumStringType implements java.io.Serializable {


    // ----------------/
    // - Constants -----/
    // ----------------/
    public static final int INDEX_TYPE = 0;
    /**
     * Has the same "index" and "name" entries with codes 0 and 1 as
     * EnsembleMemberFormatEnumStringType, plus "hide" with code 2. Converting between the two
     * classes has to go through toString and valueOf. "hide" has no counterpart there, so that
     * class's valueOf would throw for it.
     */
    public static final nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType INDEX = new EnsembleMemberFormatValueTypeEnumStringType(INDEX_TYPE, "index");

    public static final int NAME_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType NAME = new EnsembleMemberFormatValueTypeEnumStringType(NAME_TYPE, "name");

    public static final int HIDE_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType HIDE = new EnsembleMemberFormatValueTypeEnumStringType(HIDE_TYPE, "hide");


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

    private EnsembleMemberFormatValueTypeEnumStringType(int type, java.lang.String value) {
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
        // Three elements in hashtable order, not necessarily index, name, hide.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this
     * EnsembleMemberFormatValueTypeEnumStringType
     * 
     * @return the type of this
     * EnsembleMemberFormatValueTypeEnumStringType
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
        // The constants are declared before _memberTable, so all three are non-null here.
        // Hashtable.put rejects null values with NullPointerException.
        Hashtable members = new Hashtable();
        members.put("index", INDEX);
        members.put("name", NAME);
        members.put("hide", HIDE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * EnsembleMemberFormatValueTypeEnumStringType
     * 
     * @return the String representation of this
     * EnsembleMemberFormatValueTypeEnumStringType
     */
    public java.lang.String toString(
    ) {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the
     * EnsembleMemberFormatValueTypeEnumStringType matching the
     * given String value.
     * 
     * @param string the String representation to look up
     * @return the EnsembleMemberFormatValueTypeEnumStringType value
     * of parameter 'string'
     */
    public static nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType valueOf(
            java.lang.String string) {
        java.lang.Object obj = null;
        // Null or any string other than "index", "name" or "hide" throws IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid EnsembleMemberFormatValueTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (EnsembleMemberFormatValueTypeEnumStringType) obj;
    }

}
