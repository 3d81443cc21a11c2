package nl.ixvodex.fews.castor;

/**
 * Class EditorTimeSeriesDisplayComplexType.
 */
public class EditorTimeSeriesDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;

    private java.lang.String _graphCaption;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorTimeSeriesDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EditorTimeSeriesDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'graphCaption'.
     * 
     * @return the value of field 'GraphCaption'.
     */
    public java.lang.String getGraphCaption(
    ) {
        return this._graphCaption;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Sets the value of field 'graphCaption'.
     * 
     * @param graphCaption the value of field 'graphCaption'.
     */
    public void setGraphCaption(
            final java.lang.String graphCaption) {
        this._graphCaption = graphCaption;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

}
