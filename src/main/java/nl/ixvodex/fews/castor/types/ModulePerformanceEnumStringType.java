package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ModulePerformanceEnumStringType.
 */
public class ModulePerformanceEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The meansquareerror type
     */
    public static final int MEANSQUAREERROR_TYPE = 0;

    /**
     * The instance of the meansquareerror type
     */
    public static final ModulePerformanceEnumStringType MEANSQUAREERROR = new ModulePerformanceEnumStringType(MEANSQUAREERROR_TYPE, "meansquareerror");

    /**
     * The peakmeansquareerror type
     */
    public static final int PEAKMEANSQUAREERROR_TYPE = 1;

    /**
     * The instance of the peakmeansquareerror type
     */
    public static final ModulePerformanceEnumStringType PEAKMEANSQUAREERROR = new ModulePerformanceEnumStringType(PEAKMEANSQUAREERROR_TYPE, "peakmeansquareerror");

    /**
     * The peakmse type
     */
    public static final int PEAKMSE_TYPE = 2;

    /**
     * The instance of the peakmse type
     */
    public static final ModulePerformanceEnumStringType PEAKMSE = new ModulePerformanceEnumStringType(PEAKMSE_TYPE, "peakmse");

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

    private ModulePerformanceEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ModulePerformanceEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * ModulePerformanceEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this ModulePerformanceEnumStringType
     * 
     * @return the type of this ModulePerformanceEnumStringType
     */
    public int getType() {
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("meansquareerror", MEANSQUAREERROR);
        members.put("peakmeansquareerror", PEAKMEANSQUAREERROR);
        members.put("peakmse", PEAKMSE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ModulePerformanceEnumStringType
     * 
     * @return the String representation of this ModulePerformanceEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ModulePerformanceEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the ModulePerformanceEnumStringType value of parameter 'string'
     */
    public static ModulePerformanceEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ModulePerformanceEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ModulePerformanceEnumStringType) obj;
    }

}
