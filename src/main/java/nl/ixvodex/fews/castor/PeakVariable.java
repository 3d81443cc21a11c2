package nl.ixvodex.fews.castor;

/**
 * Class PeakVariable.
 */
public class PeakVariable implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativeTimeComplexType _influencePeriodAfter;

    private nl.ixvodex.fews.castor.RelativeTimeComplexType _influencePeriodBefore;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeakVariable() {
        super();
    } //-- nl.ixvodex.fews.castor.PeakVariable()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'influencePeriodAfter'.
     * 
     * @return the value of field 'InfluencePeriodAfter'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getInfluencePeriodAfter(
    ) {
        return this._influencePeriodAfter;
    }

    /**
     * Returns the value of field 'influencePeriodBefore'.
     * 
     * @return the value of field 'InfluencePeriodBefore'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getInfluencePeriodBefore(
    ) {
        return this._influencePeriodBefore;
    }

    /**
     * Returns the value of field 'variableId'.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        return this._variableId;
    }

    /**
     * Sets the value of field 'influencePeriodAfter'.
     * 
     * @param influencePeriodAfter the value of field 'influencePeriodAfter'.
     */
    public void setInfluencePeriodAfter(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType influencePeriodAfter) {
        this._influencePeriodAfter = influencePeriodAfter;
    }

    /**
     * Sets the value of field 'influencePeriodBefore'.
     * 
     * @param influencePeriodBefore the value of field 'influencePeriodBefore'.
     */
    public void setInfluencePeriodBefore(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType influencePeriodBefore) {
        this._influencePeriodBefore = influencePeriodBefore;
    }

    /**
     * Sets the value of field 'variableId'.
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(
            final java.lang.String variableId) {
        this._variableId = variableId;
    }

}
