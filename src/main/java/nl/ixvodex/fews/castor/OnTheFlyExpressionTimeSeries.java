package nl.ixvodex.fews.castor;

/**
 * Class OnTheFlyExpressionTimeSeries.
 */
public class OnTheFlyExpressionTimeSeries implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeriesDefinitionComplexType _onTheFlyExpressionTimeSeriesDefinition;


      //----------------/
     //- Constructors -/
    //----------------/

    public OnTheFlyExpressionTimeSeries() {
        super();
    } //-- nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeries()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'onTheFlyExpressionTimeSeriesDefinition'.
     * 
     * @return the value of field 'OnTheFlyExpressionTimeSeriesDefinition'.
     */
    public nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeriesDefinitionComplexType getOnTheFlyExpressionTimeSeriesDefinition(
    ) {
        return this._onTheFlyExpressionTimeSeriesDefinition;
    }

    /**
     * Sets the value of field 'onTheFlyExpressionTimeSeriesDefinition'.
     * 
     * @param onTheFlyExpressionTimeSeriesDefinition the value of field 'onTheFlyExpressionTimeSeriesDefinition'.
     */
    public void setOnTheFlyExpressionTimeSeriesDefinition(
            final nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeriesDefinitionComplexType onTheFlyExpressionTimeSeriesDefinition) {
        this._onTheFlyExpressionTimeSeriesDefinition = onTheFlyExpressionTimeSeriesDefinition;
    }

}
