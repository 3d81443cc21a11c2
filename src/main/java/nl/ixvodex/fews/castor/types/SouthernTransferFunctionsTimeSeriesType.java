package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SouthernTransferFunctionsTimeSeriesType.
 */
public class SouthernTransferFunctionsTimeSeriesType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _memberTable.
     */
    /**
     * The values are the names of the parameter types the post-adapter gives its series.
     */
    public static final int INSTANTANEOUS_TYPE = 0;

    public static final SouthernTransferFunctionsTimeSeriesType INSTANTANEOUS = new SouthernTransferFunctionsTimeSeriesType(INSTANTANEOUS_TYPE, "instantaneous");

    public static final int ACCUMULATIVE_TYPE = 1;

    public static final SouthernTransferFunctionsTimeSeriesType ACCUMULATIVE = new SouthernTransferFunctionsTimeSeriesType(ACCUMULATIVE_TYPE, "accumulative");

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

    private SouthernTransferFunctionsTimeSeriesType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SouthernTransferFunctionsTimeSeriesType
     * 
     * @return an Enumeration over all possible instances of
     * SouthernTransferFunctionsTimeSeriesType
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
        members.put("instantaneous", INSTANTANEOUS);
        members.put("accumulative", ACCUMULATIVE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SouthernTransferFunctionsTimeSeriesType
     * 
     * @return the String representation of this SouthernTransferFunctionsTimeSeriesType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SouthernTransferFunctionsTimeSeriesType based on the
     * given String value.
     * 
     * @param string
     * @return the SouthernTransferFunctionsTimeSeriesType value of parameter 'string'
     */
    public static SouthernTransferFunctionsTimeSeriesType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SouthernTransferFunctionsTimeSeriesType";
            throw new IllegalArgumentException(err);
        }
        return (SouthernTransferFunctionsTimeSeriesType) obj;
    }

}
