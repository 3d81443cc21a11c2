package nl.ixvodex.fews.castor;

/**
 * Class SelectionCriteriaComplexType.
 */
public class SelectionCriteriaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SelectionPeriodComplexType _period;

    private nl.ixvodex.fews.castor.SelectionTagsComplexType _tags;

    private nl.ixvodex.fews.castor.SelectionThresholdComplexType _thresholds;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _travelTimes;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionCriteriaComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionCriteriaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'period'.
     * 
     * @return the value of field 'Period'.
     */
    public nl.ixvodex.fews.castor.SelectionPeriodComplexType getPeriod(
    ) {
        return this._period;
    }

    /**
     * Returns the value of field 'tags'.
     * 
     * @return the value of field 'Tags'.
     */
    public nl.ixvodex.fews.castor.SelectionTagsComplexType getTags(
    ) {
        return this._tags;
    }

    /**
     * Returns the value of field 'thresholds'.
     * 
     * @return the value of field 'Thresholds'.
     */
    public nl.ixvodex.fews.castor.SelectionThresholdComplexType getThresholds(
    ) {
        return this._thresholds;
    }

    /**
     * Returns the value of field 'travelTimes'.
     * 
     * @return the value of field 'TravelTimes'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getTravelTimes(
    ) {
        return this._travelTimes;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'period'.
     * 
     * @param period the value of field 'period'.
     */
    public void setPeriod(
            final nl.ixvodex.fews.castor.SelectionPeriodComplexType period) {
        this._period = period;
    }

    /**
     * Sets the value of field 'tags'.
     * 
     * @param tags the value of field 'tags'.
     */
    public void setTags(
            final nl.ixvodex.fews.castor.SelectionTagsComplexType tags) {
        this._tags = tags;
    }

    /**
     * Sets the value of field 'thresholds'.
     * 
     * @param thresholds the value of field 'thresholds'.
     */
    public void setThresholds(
            final nl.ixvodex.fews.castor.SelectionThresholdComplexType thresholds) {
        this._thresholds = thresholds;
    }

    /**
     * Sets the value of field 'travelTimes'.
     * 
     * @param travelTimes the value of field 'travelTimes'.
     */
    public void setTravelTimes(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType travelTimes) {
        this._travelTimes = travelTimes;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
