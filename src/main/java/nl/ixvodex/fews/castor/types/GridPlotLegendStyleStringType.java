package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class GridPlotLegendStyleStringType.
 */
public class GridPlotLegendStyleStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The bar type
     */
    public static final int BAR_TYPE = 0;

    /**
     * The instance of the bar type
     */
    public static final GridPlotLegendStyleStringType BAR = new GridPlotLegendStyleStringType(BAR_TYPE, "bar");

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

    private GridPlotLegendStyleStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of GridPlotLegendStyleStringType
     * 
     * @return an Enumeration over all possible instances of
     * GridPlotLegendStyleStringType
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
        members.put("bar", BAR);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * GridPlotLegendStyleStringType
     * 
     * @return the String representation of this GridPlotLegendStyleStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new GridPlotLegendStyleStringType based on the
     * given String value.
     * 
     * @param string
     * @return the GridPlotLegendStyleStringType value of parameter 'string'
     */
    public static GridPlotLegendStyleStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid GridPlotLegendStyleStringType";
            throw new IllegalArgumentException(err);
        }
        return (GridPlotLegendStyleStringType) obj;
    }

}
