package nl.ixvodex.fews.castor;

/**
 * Class ForecastProductInfoColumnsComplexType.
 */
public class ForecastProductInfoColumnsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.ClassificationEnumStringType _classification;

    private nl.ixvodex.fews.castor.ForecastTimeComplexType _comment;

    private nl.ixvodex.fews.castor.types.ConfidenceEnumStringType _confidence;

    private nl.ixvodex.fews.castor.ForecastTimeComplexType _disapproved;

    private nl.ixvodex.fews.castor.ForecastTimeComplexType _forecastTime;

    private nl.ixvodex.fews.castor.ForecastTimeComplexType _modificationTime;

    private nl.ixvodex.fews.castor.ForecastTimeComplexType _name;

    private nl.ixvodex.fews.castor.ForecastTimeComplexType _productTime;

    private nl.ixvodex.fews.castor.ForecastTimeComplexType _user;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastProductInfoColumnsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastProductInfoColumnsComplexType()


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
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public nl.ixvodex.fews.castor.ForecastTimeComplexType getComment(
    ) {
        return this._comment;
    }

    /**
     * Returns the value of field 'confidence'.
     * 
     * @return the value of field 'Confidence'.
     */
    public nl.ixvodex.fews.castor.types.ConfidenceEnumStringType getConfidence(
    ) {
        return this._confidence;
    }

    /**
     * Returns the value of field 'disapproved'.
     * 
     * @return the value of field 'Disapproved'.
     */
    public nl.ixvodex.fews.castor.ForecastTimeComplexType getDisapproved(
    ) {
        return this._disapproved;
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
     * Returns the value of field 'modificationTime'.
     * 
     * @return the value of field 'ModificationTime'.
     */
    public nl.ixvodex.fews.castor.ForecastTimeComplexType getModificationTime(
    ) {
        return this._modificationTime;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public nl.ixvodex.fews.castor.ForecastTimeComplexType getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'productTime'.
     * 
     * @return the value of field 'ProductTime'.
     */
    public nl.ixvodex.fews.castor.ForecastTimeComplexType getProductTime(
    ) {
        return this._productTime;
    }

    /**
     * Returns the value of field 'user'.
     * 
     * @return the value of field 'User'.
     */
    public nl.ixvodex.fews.castor.ForecastTimeComplexType getUser(
    ) {
        return this._user;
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
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(
            final nl.ixvodex.fews.castor.ForecastTimeComplexType comment) {
        this._comment = comment;
    }

    /**
     * Sets the value of field 'confidence'.
     * 
     * @param confidence the value of field 'confidence'.
     */
    public void setConfidence(
            final nl.ixvodex.fews.castor.types.ConfidenceEnumStringType confidence) {
        this._confidence = confidence;
    }

    /**
     * Sets the value of field 'disapproved'.
     * 
     * @param disapproved the value of field 'disapproved'.
     */
    public void setDisapproved(
            final nl.ixvodex.fews.castor.ForecastTimeComplexType disapproved) {
        this._disapproved = disapproved;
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
     * Sets the value of field 'modificationTime'.
     * 
     * @param modificationTime the value of field 'modificationTime'.
     */
    public void setModificationTime(
            final nl.ixvodex.fews.castor.ForecastTimeComplexType modificationTime) {
        this._modificationTime = modificationTime;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final nl.ixvodex.fews.castor.ForecastTimeComplexType name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'productTime'.
     * 
     * @param productTime the value of field 'productTime'.
     */
    public void setProductTime(
            final nl.ixvodex.fews.castor.ForecastTimeComplexType productTime) {
        this._productTime = productTime;
    }

    /**
     * Sets the value of field 'user'.
     * 
     * @param user the value of field 'user'.
     */
    public void setUser(
            final nl.ixvodex.fews.castor.ForecastTimeComplexType user) {
        this._user = user;
    }

}
