package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class GridPlotArrowDirectionEnumStringType.
 */
public class GridPlotArrowDirectionEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The from type
     */
    public static final int FROM_TYPE = 0;

    /**
     * The instance of the from type
     */
    public static final GridPlotArrowDirectionEnumStringType FROM = new GridPlotArrowDirectionEnumStringType(FROM_TYPE, "from");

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

    private GridPlotArrowDirectionEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of GridPlotArrowDirectionEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * GridPlotArrowDirectionEnumStringType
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
        members.put("from", FROM);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * GridPlotArrowDirectionEnumStringType
     * 
     * @return the String representation of this GridPlotArrowDirectionEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new GridPlotArrowDirectionEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the GridPlotArrowDirectionEnumStringType value of parameter 'string'
     */
    public static GridPlotArrowDirectionEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid GridPlotArrowDirectionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (GridPlotArrowDirectionEnumStringType) obj;
    }

}
