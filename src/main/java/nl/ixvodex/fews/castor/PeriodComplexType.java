package nl.ixvodex.fews.castor;

/**
 * Class PeriodComplexType.
 */
public class PeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.Date _endDate;

    private nl.ixvodex.fews.castor.SingleSeasonGroup _singleSeasonGroup;

    private java.util.Date _startDate;

    private nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence _transformationRunPeriodComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeriodComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PeriodComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'endDate'.
     * 
     * @return the value of field 'EndDate'.
     */
    public java.util.Date getEndDate(
    ) {
        return this._endDate;
    }

    /**
     * Returns the value of field 'singleSeasonGroup'.
     * 
     * @return the value of field 'SingleSeasonGroup'.
     */
    public nl.ixvodex.fews.castor.SingleSeasonGroup getSingleSeasonGroup(
    ) {
        return this._singleSeasonGroup;
    }

    /**
     * Returns the value of field 'startDate'.
     * 
     * @return the value of field 'StartDate'.
     */
    public java.util.Date getStartDate(
    ) {
        return this._startDate;
    }

    /**
     * Returns the value of field 'transformationRunPeriodComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'TransformationRunPeriodComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence getTransformationRunPeriodComplexTypeChoiceSequence(
    ) {
        return this._transformationRunPeriodComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'endDate'.
     * 
     * @param endDate the value of field 'endDate'.
     */
    public void setEndDate(
            final java.util.Date endDate) {
        this._endDate = endDate;
    }

    /**
     * Sets the value of field 'singleSeasonGroup'.
     * 
     * @param singleSeasonGroup the value of field 'singleSeasonGroup'.
     */
    public void setSingleSeasonGroup(
            final nl.ixvodex.fews.castor.SingleSeasonGroup singleSeasonGroup) {
        this._singleSeasonGroup = singleSeasonGroup;
    }

    /**
     * Sets the value of field 'startDate'.
     * 
     * @param startDate the value of field 'startDate'.
     */
    public void setStartDate(
            final java.util.Date startDate) {
        this._startDate = startDate;
    }

    /**
     * Sets the value of field 'transformationRunPeriodComplexTypeChoiceSequence'.
     * 
     * @param transformationRunPeriodComplexTypeChoiceSequence the value of field 'transformationRunPeriodComplexTypeChoiceSequence'.
     */
    public void setTransformationRunPeriodComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence transformationRunPeriodComplexTypeChoiceSequence) {
        this._transformationRunPeriodComplexTypeChoiceSequence = transformationRunPeriodComplexTypeChoiceSequence;
    }

}
