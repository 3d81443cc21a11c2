package nl.ixvodex.fews.castor;

/**
 * Class ButtonComplexType.
 */
public class ButtonComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _toolTip;

    private java.lang.String _defaultForTopologyNodeIdPattern;

    private java.lang.String _groupId;

    private int _row;

    private int _column;

    private nl.ixvodex.fews.castor.TimeSeriesFilterGroup _timeSeriesFilterGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ButtonComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ButtonComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'column'.
     * 
     * @return the value of field 'Column'.
     */
    public int getColumn(
    ) {
        return this._column;
    }

    /**
     * Returns the value of field 'defaultForTopologyNodeIdPattern'.
     * 
     * @return the value of field 'DefaultForTopologyNodeIdPattern'.
     */
    public java.lang.String getDefaultForTopologyNodeIdPattern(
    ) {
        return this._defaultForTopologyNodeIdPattern;
    }

    /**
     * Returns the value of field 'groupId'.
     * 
     * @return the value of field 'GroupId'.
     */
    public java.lang.String getGroupId(
    ) {
        return this._groupId;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'row'.
     * 
     * @return the value of field 'Row'.
     */
    public int getRow(
    ) {
        return this._row;
    }

    /**
     * Returns the value of field 'timeSeriesFilterGroup'.
     * 
     * @return the value of field 'TimeSeriesFilterGroup'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterGroup getTimeSeriesFilterGroup(
    ) {
        return this._timeSeriesFilterGroup;
    }

    /**
     * Returns the value of field 'toolTip'.
     * 
     * @return the value of field 'ToolTip'.
     */
    public java.lang.String getToolTip(
    ) {
        return this._toolTip;
    }

}
