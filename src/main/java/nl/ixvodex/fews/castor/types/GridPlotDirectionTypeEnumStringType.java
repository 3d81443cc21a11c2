package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class GridPlotDirectionTypeEnumStringType.
 */
public class GridPlotDirectionTypeEnumStringType implements java.io.Serializable {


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
    public static final GridPlotDirectionTypeEnumStringType FROM = new GridPlotDirectionTypeEnumStringType(FROM_TYPE, "from");

    /**
     * The to type
     */
    public static final int TO_TYPE = 1;

    /**
     * The instance of the to type
     */
    public static final GridPlotDirectionTypeEnumStringType TO = new GridPlotDirectionTypeEnumStringType(TO_TYPE, "to");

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

    private GridPlotDirectionTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of GridPlotDirectionTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * GridPlotDirectionTypeEnumStringType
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
        members.put("to", TO);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * GridPlotDirectionTypeEnumStringType
     * 
     * @return the String representation of this GridPlotDirectionTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new GridPlotDirectionTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the GridPlotDirectionTypeEnumStringType value of parameter 'string'
     */
    public static GridPlotDirectionTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid GridPlotDirectionTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (GridPlotDirectionTypeEnumStringType) obj;
    }

}
