package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class GridPlotArrowSymbolEnumStringType.
 */
public class GridPlotArrowSymbolEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The flow type
     */
    public static final int FLOW_TYPE = 0;

    /**
     * The instance of the flow type
     */
    public static final GridPlotArrowSymbolEnumStringType FLOW = new GridPlotArrowSymbolEnumStringType(FLOW_TYPE, "flow");

    /**
     * The wind type
     */
    public static final int WIND_TYPE = 1;

    /**
     * The instance of the wind type
     */
    public static final GridPlotArrowSymbolEnumStringType WIND = new GridPlotArrowSymbolEnumStringType(WIND_TYPE, "wind");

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

    private GridPlotArrowSymbolEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of GridPlotArrowSymbolEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * GridPlotArrowSymbolEnumStringType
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
        members.put("flow", FLOW);
        members.put("wind", WIND);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * GridPlotArrowSymbolEnumStringType
     * 
     * @return the String representation of this GridPlotArrowSymbolEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new GridPlotArrowSymbolEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the GridPlotArrowSymbolEnumStringType value of parameter 'string'
     */
    public static GridPlotArrowSymbolEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid GridPlotArrowSymbolEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (GridPlotArrowSymbolEnumStringType) obj;
    }

}
