package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class GridPlotLegendPlacementEnumStringType.
 */
public class GridPlotLegendPlacementEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The bottom type
     */
    public static final int BOTTOM_TYPE = 0;

    /**
     * The instance of the bottom type
     */
    public static final GridPlotLegendPlacementEnumStringType BOTTOM = new GridPlotLegendPlacementEnumStringType(BOTTOM_TYPE, "bottom");

    /**
     * The left type
     */
    public static final int LEFT_TYPE = 1;

    /**
     * The instance of the left type
     */
    public static final GridPlotLegendPlacementEnumStringType LEFT = new GridPlotLegendPlacementEnumStringType(LEFT_TYPE, "left");

    /**
     * The right type
     */
    public static final int RIGHT_TYPE = 2;

    /**
     * The instance of the right type
     */
    public static final GridPlotLegendPlacementEnumStringType RIGHT = new GridPlotLegendPlacementEnumStringType(RIGHT_TYPE, "right");

    /**
     * The top type
     */
    public static final int TOP_TYPE = 3;

    /**
     * The instance of the top type
     */
    public static final GridPlotLegendPlacementEnumStringType TOP = new GridPlotLegendPlacementEnumStringType(TOP_TYPE, "top");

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

    private GridPlotLegendPlacementEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of GridPlotLegendPlacementEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * GridPlotLegendPlacementEnumStringType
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
        members.put("bottom", BOTTOM);
        members.put("left", LEFT);
        members.put("right", RIGHT);
        members.put("top", TOP);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * GridPlotLegendPlacementEnumStringType
     * 
     * @return the String representation of this GridPlotLegendPlacementEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new GridPlotLegendPlacementEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the GridPlotLegendPlacementEnumStringType value of parameter 'string'
     */
    public static GridPlotLegendPlacementEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid GridPlotLegendPlacementEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (GridPlotLegendPlacementEnumStringType) obj;
    }

}
