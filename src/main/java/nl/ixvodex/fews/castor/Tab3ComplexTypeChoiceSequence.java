package nl.ixvodex.fews.castor;

/**
 * Class Tab3ComplexTypeChoiceSequence.
 */
public class Tab3ComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.Tab3ColumnComplexType _columnAction;

    private nl.ixvodex.fews.castor.Tab3ColumnComplexType _columnLocationId;

    private nl.ixvodex.fews.castor.Tab3ColumnComplexType _columnLocationName;

    private nl.ixvodex.fews.castor.Tab3ColumnComplexType _columnParameter;

    private nl.ixvodex.fews.castor.Tab3ColumnComplexType _columnThreshold;

    private nl.ixvodex.fews.castor.Tab3ColumnComplexType _columnThresholdValue;

    private nl.ixvodex.fews.castor.Tab3ColumnComplexType _columnTime;

    private nl.ixvodex.fews.castor.Tab3ColumnComplexType _columnValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public Tab3ComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.Tab3ComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'columnAction'.
     * 
     * @return the value of field 'ColumnAction'.
     */
    public nl.ixvodex.fews.castor.Tab3ColumnComplexType getColumnAction(
    ) {
        return this._columnAction;
    }

    /**
     * Returns the value of field 'columnLocationId'.
     * 
     * @return the value of field 'ColumnLocationId'.
     */
    public nl.ixvodex.fews.castor.Tab3ColumnComplexType getColumnLocationId(
    ) {
        return this._columnLocationId;
    }

    /**
     * Returns the value of field 'columnLocationName'.
     * 
     * @return the value of field 'ColumnLocationName'.
     */
    public nl.ixvodex.fews.castor.Tab3ColumnComplexType getColumnLocationName(
    ) {
        return this._columnLocationName;
    }

    /**
     * Returns the value of field 'columnParameter'.
     * 
     * @return the value of field 'ColumnParameter'.
     */
    public nl.ixvodex.fews.castor.Tab3ColumnComplexType getColumnParameter(
    ) {
        return this._columnParameter;
    }

    /**
     * Returns the value of field 'columnThreshold'.
     * 
     * @return the value of field 'ColumnThreshold'.
     */
    public nl.ixvodex.fews.castor.Tab3ColumnComplexType getColumnThreshold(
    ) {
        return this._columnThreshold;
    }

    /**
     * Returns the value of field 'columnThresholdValue'.
     * 
     * @return the value of field 'ColumnThresholdValue'.
     */
    public nl.ixvodex.fews.castor.Tab3ColumnComplexType getColumnThresholdValue(
    ) {
        return this._columnThresholdValue;
    }

    /**
     * Returns the value of field 'columnTime'.
     * 
     * @return the value of field 'ColumnTime'.
     */
    public nl.ixvodex.fews.castor.Tab3ColumnComplexType getColumnTime(
    ) {
        return this._columnTime;
    }

    /**
     * Returns the value of field 'columnValue'.
     * 
     * @return the value of field 'ColumnValue'.
     */
    public nl.ixvodex.fews.castor.Tab3ColumnComplexType getColumnValue(
    ) {
        return this._columnValue;
    }

    /**
     * Sets the value of field 'columnAction'.
     * 
     * @param columnAction the value of field 'columnAction'.
     */
    public void setColumnAction(
            final nl.ixvodex.fews.castor.Tab3ColumnComplexType columnAction) {
        this._columnAction = columnAction;
    }

    /**
     * Sets the value of field 'columnLocationId'.
     * 
     * @param columnLocationId the value of field 'columnLocationId'.
     */
    public void setColumnLocationId(
            final nl.ixvodex.fews.castor.Tab3ColumnComplexType columnLocationId) {
        this._columnLocationId = columnLocationId;
    }

    /**
     * Sets the value of field 'columnLocationName'.
     * 
     * @param columnLocationName the value of field 'columnLocationName'.
     */
    public void setColumnLocationName(
            final nl.ixvodex.fews.castor.Tab3ColumnComplexType columnLocationName) {
        this._columnLocationName = columnLocationName;
    }

    /**
     * Sets the value of field 'columnParameter'.
     * 
     * @param columnParameter the value of field 'columnParameter'.
     */
    public void setColumnParameter(
            final nl.ixvodex.fews.castor.Tab3ColumnComplexType columnParameter) {
        this._columnParameter = columnParameter;
    }

    /**
     * Sets the value of field 'columnThreshold'.
     * 
     * @param columnThreshold the value of field 'columnThreshold'.
     */
    public void setColumnThreshold(
            final nl.ixvodex.fews.castor.Tab3ColumnComplexType columnThreshold) {
        this._columnThreshold = columnThreshold;
    }

    /**
     * Sets the value of field 'columnThresholdValue'.
     * 
     * @param columnThresholdValue the value of field 'columnThresholdValue'.
     */
    public void setColumnThresholdValue(
            final nl.ixvodex.fews.castor.Tab3ColumnComplexType columnThresholdValue) {
        this._columnThresholdValue = columnThresholdValue;
    }

    /**
     * Sets the value of field 'columnTime'.
     * 
     * @param columnTime the value of field 'columnTime'.
     */
    public void setColumnTime(
            final nl.ixvodex.fews.castor.Tab3ColumnComplexType columnTime) {
        this._columnTime = columnTime;
    }

    /**
     * Sets the value of field 'columnValue'.
     * 
     * @param columnValue the value of field 'columnValue'.
     */
    public void setColumnValue(
            final nl.ixvodex.fews.castor.Tab3ColumnComplexType columnValue) {
        this._columnValue = columnValue;
    }

}
