package nl.ixvodex.fews.castor;

/**
 * Class ForecastProductInfoDisplayComplexType.
 */
public class ForecastProductInfoDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ForecastTimeComplexType _productSelection;

    private nl.ixvodex.fews.castor.ForecastTimeComplexType _forecastTime;

    private nl.ixvodex.fews.castor.ConfidenceComplexType _confidence;

    private nl.ixvodex.fews.castor.types.ClassificationEnumStringType _classification;

    private nl.ixvodex.fews.castor.ForecastProductInfoColumnsComplexType _columns;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastProductInfoDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastProductInfoDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classification'.
     * 
     * @return the value of field 'Classification'.
     */
    public nl.ixvodex.fews.castor.types.ClassificationEnumStringType getClassification(
    ) {
        return this._classification;
    }

    /**
     * Returns the value of field 'columns'.
     * 
     * @return the value of field 'Columns'.
     */
    public nl.ixvodex.fews.castor.ForecastProductInfoColumnsComplexType getColumns(
    ) {
        return this._columns;
    }

    /**
     * Returns the value of field 'confidence'.
     * 
     * @return the value of field 'Confidence'.
     */
    public nl.ixvodex.fews.castor.ConfidenceComplexType getConfidence(
    ) {
        return this._confidence;
    }

    /**
     * Returns the value of field 'forecastTime'.
     * 
     * @return the value of field 'ForecastTime'.
     */
    public nl.ixvodex.fews.castor.ForecastTimeComplexType getForecastTime(
    ) {
        return this._forecastTime;
    }

    /**
     * Returns the value of field 'productSelection'.
     * 
     * @return the value of field 'ProductSelection'.
     */
    public nl.ixvodex.fews.castor.ForecastTimeComplexType getProductSelection(
    ) {
        return this._productSelection;
    }

    /**
     * Sets the value of field 'classification'.
     * 
     * @param classification the value of field 'classification'.
     */
    public void setClassification(
            final nl.ixvodex.fews.castor.types.ClassificationEnumStringType classification) {
        this._classification = classification;
    }

    /**
     * Sets the value of field 'columns'.
     * 
     * @param columns the value of field 'columns'.
     */
    public void setColumns(
            final nl.ixvodex.fews.castor.ForecastProductInfoColumnsComplexType columns) {
        this._columns = columns;
    }

    /**
     * Sets the value of field 'confidence'.
     * 
     * @param confidence the value of field 'confidence'.
     */
    public void setConfidence(
            final nl.ixvodex.fews.castor.ConfidenceComplexType confidence) {
        this._confidence = confidence;
    }

    /**
     * Sets the value of field 'forecastTime'.
     * 
     * @param forecastTime the value of field 'forecastTime'.
     */
    public void setForecastTime(
            final nl.ixvodex.fews.castor.ForecastTimeComplexType forecastTime) {
        this._forecastTime = forecastTime;
    }

    /**
     * Sets the value of field 'productSelection'.
     * 
     * @param productSelection the value of field 'productSelection'.
     */
    public void setProductSelection(
            final nl.ixvodex.fews.castor.ForecastTimeComplexType productSelection) {
        this._productSelection = productSelection;
    }

}
