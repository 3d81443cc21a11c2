package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeSequenceChoice.
 */
public class FilterComplexTypeSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _validationIconsViewPeriod;

    private boolean _validationIconsVisible;

    /**
     * keeps track of state for field: _validationIconsVisible
     */
    private boolean _hasValidationIconsVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterComplexTypeSequenceChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.FilterComplexTypeSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValidationIconsVisible(
    ) {
        this._hasValidationIconsVisible= false;
    }

    /**
     * Returns the value of field 'validationIconsViewPeriod'.
     * 
     * @return the value of field 'ValidationIconsViewPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getValidationIconsViewPeriod(
    ) {
        return this._validationIconsViewPeriod;
    }

    /**
     * Returns the value of field 'validationIconsVisible'.
     * 
     * @return the value of field 'ValidationIconsVisible'.
     */
    public boolean getValidationIconsVisible(
    ) {
        return this._validationIconsVisible;
    }

    /**
     * Method hasValidationIconsVisible.
     * 
     * @return true if at least one ValidationIconsVisible has been added
     */
    public boolean hasValidationIconsVisible(
    ) {
        return this._hasValidationIconsVisible;
    }

    /**
     * Sets the value of field 'validationIconsViewPeriod'.
     * 
     * @param validationIconsViewPeriod the value of field 'validationIconsViewPeriod'.
     */
    public void setValidationIconsViewPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType validationIconsViewPeriod) {
        this._validationIconsViewPeriod = validationIconsViewPeriod;
    }

    /**
     * Sets the value of field 'validationIconsVisible'.
     * 
     * @param validationIconsVisible the value of field 'validationIconsVisible'.
     */
    public void setValidationIconsVisible(
            final boolean validationIconsVisible) {
        this._validationIconsVisible = validationIconsVisible;
        this._hasValidationIconsVisible = true;
    }

}
