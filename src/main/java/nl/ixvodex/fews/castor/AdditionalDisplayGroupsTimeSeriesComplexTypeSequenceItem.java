package nl.ixvodex.fews.castor;

/**
 * Class AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem.
 */
public class AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LineElements _lineElements;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lineElements'.
     * 
     * @return the value of field 'LineElements'.
     */
    public nl.ixvodex.fews.castor.LineElements getLineElements(
    ) {
        return this._lineElements;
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
     * Sets the value of field 'lineElements'.
     * 
     * @param lineElements the value of field 'lineElements'.
     */
    public void setLineElements(
            final nl.ixvodex.fews.castor.LineElements lineElements) {
        this._lineElements = lineElements;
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
