package nl.ixvodex.fews.castor;

/**
 * Class LegendToolTipsConfigComplexType.
 */
public class LegendToolTipsConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeSeries;

    private java.lang.String _toolTip;


      //----------------/
     //- Constructors -/
    //----------------/

    public LegendToolTipsConfigComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeSeries'.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public java.lang.String getTimeSeries(
    ) {
        return this._timeSeries;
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
