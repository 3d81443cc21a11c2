/*
 * Holds the general settings of an objective analyzer display: a display name, an observed means
 * parameter id, an integer period begin and a RelativeTimeComplexType period length. Each value
 * has a plain getter and setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ObjectiveAnalyzerDisplayGeneralComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ObjectiveAnalyzerDisplayGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _displayName.
     */
    private java.lang.String _displayName;

    /**
     * Field _observedMeansParameterId.
     */
    private java.lang.String _observedMeansParameterId;

    /**
     * Field _periodBegin.
     */
    private int _periodBegin;

    /**
     * Field _periodLength.
     */
    private nl.ixvodex.fews.castor.RelativeTimeComplexType _periodLength;


      //----------------/
     //- Constructors -/
    //----------------/

    public ObjectiveAnalyzerDisplayGeneralComplexType() {
        // This public no-argument constructor is what
        // ObjectiveAnalyzerDisplayComplexTypeDescriptor passes as the factory for the general
        // element.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDisplayName() {
        return this._displayName;
    }

    public java.lang.String getObservedMeansParameterId() {
        return this._observedMeansParameterId;
    }

    /**
     * The period begin is an int, so an unset value reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    public int getPeriodBegin() {
        return this._periodBegin;
    }

    public nl.ixvodex.fews.castor.RelativeTimeComplexType getPeriodLength() {
        return this._periodLength;
    }

    public void setDisplayName(java.lang.String displayName) {
        this._displayName = displayName;
    }

    public void setObservedMeansParameterId(java.lang.String observedMeansParameterId) {
        this._observedMeansParameterId = observedMeansParameterId;
    }

    public void setPeriodBegin(int periodBegin) {
        this._periodBegin = periodBegin;
    }

    /**
     * Stores the given reference itself, so later changes to that object show up here, and null
     * clears the period length.
     */
    public void setPeriodLength(nl.ixvodex.fews.castor.RelativeTimeComplexType periodLength) {
        this._periodLength = periodLength;
    }
}
