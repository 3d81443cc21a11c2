package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class PcrDataExchangeEnumStringType.
 */
public class PcrDataExchangeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The file type
     */
    public static final int FILE_TYPE = 0;

    /**
     * The instance of the file type
     */
    public static final PcrDataExchangeEnumStringType FILE = new PcrDataExchangeEnumStringType(FILE_TYPE, "file");

    /**
     * The memory type
     */
    public static final int MEMORY_TYPE = 1;

    /**
     * The instance of the memory type
     */
    public static final PcrDataExchangeEnumStringType MEMORY = new PcrDataExchangeEnumStringType(MEMORY_TYPE, "memory");

    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private final int type;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private PcrDataExchangeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of PcrDataExchangeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * PcrDataExchangeEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("file", FILE);
        members.put("memory", MEMORY);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * PcrDataExchangeEnumStringType
     * 
     * @return the String representation of this PcrDataExchangeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new PcrDataExchangeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the PcrDataExchangeEnumStringType value of parameter 'string'
     */
    public static PcrDataExchangeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid PcrDataExchangeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (PcrDataExchangeEnumStringType) obj;
    }

}
